/*
 * Handles the end of a weather load for a WeatherRequestAutoUpdater. It detaches itself from the
 * task and clears the updater's current task. It then reads the cached node's error id to adjust
 * the retry count and asks the updater to check again.
 */
package yo.lib.model.weather;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonUtil;
import rs.lib.task.TaskEvent;

class WeatherTaskFinishListener implements EventListener {

    final WeatherRequestAutoUpdater updater;

    WeatherTaskFinishListener(WeatherRequestAutoUpdater updater) {

        this.updater = updater;
    }

    @Override
    public void onEvent(Event e) {
        WeatherLoadTask task = (WeatherLoadTask)((TaskEvent)e).getTask();
        task.onFinishSignal.remove(this);
        updater.myWeatherTask = null;
        JSONObject requestNode = WeatherManager.geti().getRequestNode(task.getRequest().locationId, task.getRequest().requestId, false);
        String errorId = null;
        if (requestNode != null) {
            JSONObject errorNode = JsonUtil.getJson(requestNode, "error");
            errorId = JsonUtil.getAttribute(errorNode, "id");
        } else {
            D.severe("onWeatherUpdate, cache node missing");
        }
        // A cancelled load leaves the retry count unchanged; an error id in the cached node raises
        // it, and any other finish resets it to zero.
        if (task.isCancelled()) {
            updater.validate();
        } else if (errorId != null){
            updater.myRetryCount++;
            updater.validate();
        } else {
            updater.myRetryCount = 0;
            updater.validate();
        }
    }
}
