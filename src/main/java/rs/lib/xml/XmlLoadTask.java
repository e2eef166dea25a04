package rs.lib.xml;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Document;

import rs.lib.task.Task;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * HTTP GET of an XML document on a background thread; the result comes back on the thread that
 * started the task (or on the loading thread when that one has no controller).
 */
public class XmlLoadTask extends Task {
	protected String myUrlString;

	/**
	 * Subclasses clear it when the data is already at hand, then the task finishes at once.
	 */
	protected boolean myIsNeed = true;

	private Document myDom;

	public XmlLoadTask(String url) {
		myUrlString = url;
	}

	@Override
	protected void doStart() {
		if (!myIsNeed) {
			done();
			return;
		}
		// Taken on the starting thread before the loader runs, so the result can be sent back
		// there.
		final IThreadController thread = RsThreadManager.getCurrentThreadController();
		// Copied, so the loader uses the URL as it was at start.
		final String url = myUrlString;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Document dom = null;
				Exception error = null;
				try {
					dom = load(url);
				} catch (Exception e) {
					// Any exception, parse errors included, becomes the task's error.
					error = e;
				}
				final Document finalDom = dom;
				final Exception finalError = error;
				Runnable finish = new Runnable() {
					@Override
					public void run() {
						onLoadFinish(finalDom, finalError);
					}
				};
				if (thread != null) {
					thread.queueEvent(finish);
				} else {
					finish.run();
				}
			}
		}).start();
	}

	private static Document load(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int status = connection.getResponseCode();
			// Any status other than 200 counts as a failure, even another 2xx.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + status + ", url=" + url);
			}
			return XmlUtil.createBuilder().parse(connection.getInputStream());
		} finally {
			// Runs after parse() has read the stream, on success and on failure alike.
			connection.disconnect();
		}
	}

	private void onLoadFinish(Document dom, Exception error) {
		// a cancelled task is already finished
		if (isFinished()) return;
		if (error != null) {
			errorFinish(error);
			return;
		}
		// Stored before doDomComplete(), so a subclass can already read getDom() there.
		myDom = dom;
		doDomComplete(dom);
	}

	/**
	 * Subclasses may check the document and call errorFinish() instead.
	 */
	protected void doDomComplete(Document dom) {
		done();
	}

	/**
	 * The label is a human readable description; it names the task in logs.
	 */
	public void setLabel(String label) {
		setName(label);
	}

	public Document getDom() {
		return myDom;
	}
}
