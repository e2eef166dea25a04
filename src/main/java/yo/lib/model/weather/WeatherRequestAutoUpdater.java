/*
 * Keeps the cached result of one weather request fresh, working only on the main thread. run(true)
 * creates a Timer, registers a receiver for connectivity and screen-unlock broadcasts, and calls
 * validate. validate either joins a load already running for the same location and request id,
 * sends a new WeatherLoadTask, or arms the timer for the moment the cached node becomes due. When
 * a load finishes, WeatherTaskFinishListener adjusts myRetryCount and calls validate again, so the
 * cycle repeats until run(false). myRetryCount picks the backoff step after failed loads, and
 * success, unlock or reconnection reset it to zero.
 */
package yo.lib.model.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

public class WeatherRequestAutoUpdater {
    //----------------------------------------
    // Static properties
    //----------------------------------------
    private static List RETRY_INTERVALS = Arrays.asList(new Integer[]{5, 10, 60, 300, 900, 1800});
    //----------------------------------------

    private Timer myTimer;
    /**
     * Used only in trace output here.
     */
    public String name;
    /**
     * Assigned through setRequest on the main thread; validate does nothing while it is null, and
     * sendRequest relies on it being set.
     */
    WeatherRequest myRequest;
    /**
     * The load this updater is waiting on, either its own or one found in WeatherManager; validate
     * returns early while it is non-null, and the finish listener clears it.
     */
    WeatherLoadTask myWeatherTask;
    /**
     * Fires when the delay armed by validate elapses, so the cached node is checked again and sent
     * if it is due.
     */
    private EventListener tick = new EventListener() {
        public void onEvent(Event e) {
            validate();
        }
    };
    private EventListener onWeatherTaskFinish = new WeatherTaskFinishListener(this);
    /**
     * Screen unlock resets the backoff and rechecks at once; connectivity changes are handled in
     * onConnectivityAction. The filter in run() registers USER_PRESENT.
     */
    private BroadcastReceiver myBroadcastReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (D.TRACE_WEATHER_AUTO_UPDATE) D.p("WeatherRequestAutoUpdater, action=" + action);
            if (action.equals("android.intent.action.USER_PRESENT")) {
                if (D.TRACE_WEATHER_AUTO_UPDATE) D.p("reset retryCount");
                myRetryCount = 0;
                validate();
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                WeatherRequestAutoUpdater.this.onConnectivityAction(context);
            }
        }
    };
    /**
     * Copied onto the request just before each load in sendRequest.
     */
    public boolean noCache = false;
    private boolean myIsRunning = false;
    int myRetryCount = 0;
    /**
     * Last known connectivity, refreshed by validate and by onConnectivityAction, which acts only
     * when the value flips.
     */
    private boolean myIsConnected = false;

    public void dispose() {
        if (D.TRACE_WEATHER_AUTO_UPDATE)D.p("WeatherRequestAutoUpdater.dispose(), name="+name);
        // Like run and validate, this must be called on the main thread; it only stops the
        // updater.
        if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("not a main thread");
        run(false);
    }
    private Context myReceiverContext;

    public void run(boolean b) {
        if (D.TRACE_WEATHER_AUTO_UPDATE) D.p("WeatherRequestAutoUpdater.validate(), run(), b=" + b + ", name="+name);
        Context context = RsSystemContext.geti().getContext();
        if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("not a main thread");
        // Calls that repeat the current state do nothing, so run(false) before any run(true) never
        // touches the still-null timer or unregisters a receiver that was never registered.
        if (myIsRunning != b) {
            myIsRunning = b;
            if (!b) {
                // Stopping the timer and detaching tick ends the validate calls; the receiver is
                // unregistered from the same context it was registered with.
                myTimer.stop();
                myTimer.onTick.remove(tick);
                myReceiverContext.unregisterReceiver(myBroadcastReceived);
            } else {
                // The timer survives stop and restart; only the tick listener is added again.
                if (myTimer == null) {
                    myTimer = new Timer(1000);
                }
                myTimer.onTick.add(tick);
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                myReceiverContext = context;
                context.registerReceiver(myBroadcastReceived, filter);
                // Checks at once instead of waiting for the first broadcast or tick.
                validate();
            }
        }
    }

    public void setEnabled(boolean value) {
        run(value);
    }

    //----------------------------------------
    // Implementation
    //----------------------------------------

    final void validate() {
        if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("not a main thread");
        if (D.TRACE_WEATHER_AUTO_UPDATE)D.p("WeatherRequestAutoUpdater.validate(), name="+name+", running="+myIsRunning);
        // The timer exists only once the updater is running, so this return also keeps the myTimer
        // calls below from seeing null.
        if (!myIsRunning)return;

        myIsConnected = RsSystemContext.geti().isConnected();
        if (!myIsConnected) return;

        if (myRequest == null)return;

        Date nextUpdateTime = null;
        // The timer is stopped before the in-flight check, so no tick arrives during a load; the
        // finish listener's validate call arms it again.
        myTimer.stop();
        String location = myRequest.locationId;
        String requestId = myRequest.requestId;
        String providerId = myRequest.providerId;
        if (myWeatherTask != null) {
            return;
        }
        // Joins a load that is already running for the same location and request id instead of
        // starting a duplicate.
        WeatherLoadTask task = WeatherManager.geti().findLoadTask(location, requestId);
        if (task != null) {
            task.onFinishSignal.add(onWeatherTaskFinish);
            myWeatherTask = task;
            return;
        }
        JSONObject requestNode = WeatherManager.geti().getRequestNode(location, requestId, false);
        if (requestNode != null) {
            // provider ids must be equal or request is invalid
            String savedProviderId = JsonUtil.getAttribute(requestNode, "providerId");
            // A cached node from another provider is replaced at once, whatever its age.
            boolean providerValid = RsUtil.equal(savedProviderId, providerId);
            if (!providerValid) {
                sendRequest();
                return;
            }
            long ageSec = RequestNodeAccess.getHttpCacheAgeSec(requestNode);
            Date downloadTime = RequestNodeAccess.parseDownloadTimeGmt(requestNode);
            if (downloadTime != null) {
                JSONObject errorNode = JsonUtil.getJson(requestNode, "error");
                if (errorNode != null) {
                    long retryDelaySec;
                    // Backoff after a failed load, in seconds: counts 0 and 1 both use index 0 (5
                    // s), count 3 uses index 2 (60 s), and count 10 is clamped to the last index
                    // (1800 s).
                    if (myRetryCount == 0) {
                        retryDelaySec = (Integer)RETRY_INTERVALS.get(0);
                    } else {
                        int i = myRetryCount - 1;
                        if (i > RETRY_INTERVALS.size() - 1) {
                            i = RETRY_INTERVALS.size() - 1;
                        }
                        retryDelaySec = (Integer)RETRY_INTERVALS.get(i);
                    }
                    nextUpdateTime = TimeUtil.clone(downloadTime);
                    nextUpdateTime.setTime(nextUpdateTime.getTime() + retryDelaySec * 1000);
                } else {
                    // A successful node is next due after a delay that RequestNodeAccess derives
                    // from its HTTP cache age.
                    long updateDelaySec = RequestNodeAccess.getUpdateDelaySec(ageSec);
                    nextUpdateTime = TimeUtil.clone(downloadTime);
                    nextUpdateTime.setTime(nextUpdateTime.getTime() + updateDelaySec * 1000);
                }
            } else {
                // nextUpdateTime stays null here, so the request is sent at once below.
                D.severe("WeatherRequestAutoUpdater.getNextUpdateTime(), downloadTime missing");
            }
        }
        // Also reached with null when no cached node exists for the location and request id.
        if (nextUpdateTime == null) {
            sendRequest();
            return;
        } else {
            Date now = TimeUtil.createGmt();
            // In milliseconds: a node due 5 s after download, checked 2 s after it, arms the timer
            // for 3000; a zero or negative delay sends immediately.
            long delay = nextUpdateTime.getTime() - now.getTime();
            if (D.TRACE_WEATHER_AUTO_UPDATE)D.p("WeatherRequestAutoUpdater.validate(), name="+name+", delay=" + delay / 1000 / 60 + " min, delay=" + delay);
            if (delay <= 0) {
                sendRequest();
                return;
            }
            myTimer.setDelay(delay);
            myTimer.start();
        }

    }

    private void sendRequest() {
        if (D.TRACE_WEATHER_AUTO_UPDATE) D.p("WeatherRequestAutoUpdater.sendRequest(), name="+name +", request...\n" +myRequest+", retryCount=" + myRetryCount);
        // The same request object is reused, so the flag is set again before every load.
        myRequest.setNoCache(noCache);
        WeatherLoadTask task = new WeatherLoadTask(myRequest);
        myWeatherTask = task;
        // The listener is attached before start so it is in place whenever the finish signal
        // fires.
        task.onFinishSignal.add(onWeatherTaskFinish);
        task.start();
    }
    public void setRequest(final WeatherRequest request) {
        // The assignment and the check are queued to the main thread, so the thread check in
        // validate holds even when the caller is on another thread.
        RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                myRequest = request;
                validate();
            }
        });
    }

    final void onConnectivityAction(Context context) {
        ConnectivityManager m = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = m.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        // Only a change in state acts; coming back online also clears the backoff so the next
        // check uses the shortest retry step.
        if (myIsConnected != isConnected) {
            if (D.TRACE_WEATHER_AUTO_UPDATE)D.p("WeatherRequestAutoUpdater.myBroadcastReceiver.onReceive(), connected=" + isConnected);
            myIsConnected = isConnected;
            if (myIsConnected) {
                myRetryCount = 0;
            }
            validate();
        }
    }
}
