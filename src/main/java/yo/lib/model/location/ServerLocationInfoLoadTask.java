/*
 * Downloads a location's details from the server as XML and turns them into a LocationInfo
 * registered in the shared LocationInfoCollection. doStart builds the request URL before the base
 * task starts loading. doDomComplete fails the task when the response holds an error element or
 * lacks an l child. doFinish then merges the l node into an existing LocationInfo with the same
 * normalized id and calls apply, or creates and stores a new one. getInfo returns null until
 * doFinish has set the result.
 */
package yo.lib.model.location;

import android.net.Uri;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import rs.lib.D;
import rs.lib.IndexedArray;
import rs.lib.locale.RsLocale;
import rs.lib.task.TaskEvent;
import rs.lib.util.StringUtil;
import rs.lib.xml.XmlLoadTask;
import rs.lib.xml.XmlUtil;

import yo.lib.model.server.YoServer;

public class ServerLocationInfoLoadTask extends XmlLoadTask {
	private LocationInfo myInfo;
	private ServerLocationInfoRequest myRequest;

	public ServerLocationInfoLoadTask (ServerLocationInfoRequest request) {
        super(null);
        myRequest = request;
		setLabel("Loading location details...");
	}
		
	@Override
	protected void doStart () {
		// The URL is built here rather than in the constructor, so it reflects the server version,
		// params and locale at start time.
		myUrlString = createUrlRequest(myRequest);
		if (D.TRACE_DOWNLOAD_URLS) D.p("ServerLocationInfoLoadTask, url="+myUrlString);
		super.doStart();
	}
	
	@Override
	protected void doDomComplete (Document dom) {
		Exception e = findServerSideError(dom.getDocumentElement());
		if (e != null) {
			errorFinish(e);
			return;
		}
		
		done();
	}
	
	@Override
	protected void doFinish(TaskEvent e) {
		super.doFinish(e);
		
		if (!myIsNeed) {
			// already have that info, get it from the collection
			String id = myRequest.getId();
			myInfo = LocationInfoCollection.geti().get(id);
			return;
		}
		
		if (!myIsCancelled && myError == null) {
			Document dom = getDom();
			// When the l child is absent, findServerSideError has already failed the task.
			Element lNode = XmlUtil.getChild(dom.getDocumentElement(), "l", false);
			String id = LocationUtil.normalizeId(XmlUtil.getAttribute(lNode, "id"));
			LocationInfo info = LocationInfoCollection.geti().get(id);
			if (info != null) {
				ServerLocationInfo sInfo = info.getServerInfo();
				sInfo.readServerNode(lNode);
				info.apply();				
			}
			else {
				ServerLocationInfo sInfo = new ServerLocationInfo(lNode);
				info = new LocationInfo(sInfo);
				LocationInfoCollection.geti().put(info);
			}
			myInfo = info;
		}
	}
	
	/**
	 * The id takes precedence over coordinates. With version 1 and id X, the query is
	 * ?request=world&version=1&detail=full&id=X followed by the server params. Version 0 omits the
	 * version parameter. From version 2 on, detail is dropped and lang is appended whenever the
	 * locale yields one.
	 */
	private static String createUrlRequest(ServerLocationInfoRequest request) {
		YoServer server = YoServer.geti();
		StringBuilder outb = new StringBuilder();
		outb.append(server.getServerScriptUrl()).append("?").append("request=world");
		int version = YoServer.geti().version;
		if (version != 0) outb.append("&version=" + version);
		
		if (version < 2) {
			outb.append("&detail=full");
		}
		if (request.getId() != null) {
			String encodedId = Uri.encode(request.getId());
			outb.append("&id=").append(encodedId);
		}
		else if (request.haveCoordinates()) {
			// latitude and longitude work together
			outb.append("&lat=").append(request.getLatitude());
			outb.append("&lon=").append(request.getLongitude());
		}
		else D.severe("poor ServerLocationInfoRequest");
		
		if (request.isForceUpdate()) {
			// no caching 
			String noCache = StringUtil.generateNoCacheString();
			outb.append("&no_cache=").append(noCache);			
		}
		
		IndexedArray params = server.getParams();
		for (Object key: params.getKeys()) {
			outb.append("&").append(key).append("=").append(params.getItem(key));
		}
        if (version >= 2) {
            String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
            if (lang != null) {
                outb.append("&lang=" + lang);
            }
        }
		return outb.toString();
	}
	
	/**
	 * Checks if dom document contains a server side error.
	 * 
	 * @return null if no server error was found or error to report
	 */
	private Exception findServerSideError(Element domRoot) {
		Exception e = null;
		if (domRoot == null) {
			return new Exception("domRoot is null");
		}
		// Only the first error element's text is reported, prefixed with the id attribute of the
		// error child, and the whole DOM is logged.
		if (domRoot.getElementsByTagName("error").getLength() != 0) {
			String errorString = domRoot.getElementsByTagName("error").item(0).getTextContent();
			StringBuilder outb = new StringBuilder();
			outb.append("id=").append(XmlUtil.getAttribute(domRoot, "error", "id")).append(", ");
			outb.append(errorString);
			e = new Exception(outb.toString());
			D.severe("dom...\n" + XmlUtil.format(domRoot));
		}
		else {
			Element lNode = XmlUtil.getChild(domRoot, "l", false);
			if (lNode == null) {
				return new Exception("l node missing"); 
			}
		}
		
		return e;
		
	}
	
	public LocationInfo getInfo() {
		return myInfo;
	}
	
	public ServerLocationInfoRequest getRequest() {
		return myRequest;
	}
	
}
