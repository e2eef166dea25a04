/*
 * Holds a location's parsed weather forecast. It reads the forecast JSON node cached by the
 * weather manager, or a debug node, into a chain of forecast points and builds an hour-by-hour
 * index over them. It then answers lookups of the point, weather or interpolated temperature for a
 * GMT time. Listeners on the weather manager forward matching load tasks through onNewTask, copy
 * the link from received forecast requests, and reload when the resolved provider differs from the
 * one the data came from. updateData resets all derived state and reparses, then rebuilds the grid
 * and the expiration timer; dispose must be called to unregister the listeners.
 */
package yo.lib.model.location.weather;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.time.DateRange;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherRequestAutoUpdater;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.WeatherLink;
import yo.lib.model.yodata.YoNumber;

public final class ForecastWeather {
   /**
    * 50400 seconds is 14 hours; data whose updateTime is older than this is flagged expired by
    * updateExpired or by the timer it starts.
    */
   private static final long EXPIRATION_AGE_SEC = 50400L;
   public String error;
   /**
    * Public so other code can register it; the forecast is only recomputed once the location's
    * latitude is known, not NaN.
    */
   public EventListener onLocationInfoReady = new EventListener() {
      public void onEvent(Event event) {
         if(!Float.isNaN(ForecastWeather.this.myLocation.latitude)) {
            ForecastWeather.this.onLocationChange();
         }

      }
   };
   /**
    * Forwards a task launch only when its request targets this location's resolved id with the
    * "forecast" command.
    */
   private EventListener onLoadTaskLaunch = new EventListener() {
      public void onEvent(Event event) {
         WeatherLoadTask task = (WeatherLoadTask)((DeltaEvent)event).delta;
         if(task.getRequest().getId().equals(ForecastWeather.this.getResolvedId()) && task.getRequest().getCommand().equals("forecast")) {
            ForecastWeather.this.onNewTask.dispatch(event);
         }

      }
   };
   /**
    * Accepts only successful "forecast" requests whose provider id equals the one findProviderId
    * resolves now.
    */
   private EventListener onWeatherReceived = new EventListener() {
      public void onEvent(Event event) {
         WeatherRequest request = (WeatherRequest)((DeltaEvent)event).delta;
         if(!request.isError() && request.getCommand().equals("forecast") && RsUtil.equal(request.providerId, ForecastWeather.this.findProviderId())) {
            ForecastWeather.this.myWeatherLink.copyFrom(request.getWeatherLink());
         }

      }
   };
   /**
    * A global provider change only triggers a non-forced reload when the provider resolved for
    * this location differs from the one recorded by the last parse.
    */
   private EventListener onGlobalProviderChange = new EventListener() {
      public void onEvent(Event event) {
         String providerId = WeatherManager.geti().resolveForecastProviderId(ForecastWeather.this.myLocation.getResolvedId(), ForecastWeather.this.findProviderId());
         if(!RsUtil.equal(ForecastWeather.this.myDataProviderId, providerId)) {
            ForecastWeather.this.reload(false);
         }

      }
   };
   private EventListener tickExpired = new EventListener() {
      public void onEvent(Event event) {
         ForecastWeather.this.setExpired(true);
      }
   };
   /**
    * Index of the next unused pooled point in myForecastPointCache; updateData resets it to 0, so
    * each parse reuses pooled objects from the start.
    */
   public int myForecastPointCacheTail = 0;
   Location myLocation;
   private String myDataProviderId;
   private Object myData = null;
   private boolean myIsAutoUpdate = false;
   private boolean myIsExpired = false;
   /**
    * Spans from the first point's start to the last point's end; hour lookups are measured from
    * its start.
    */
   private DateRange myTimeRange;
   // forecast point index for every hour, counted from the start of the first point
   private List myHourGrid;
   private Date myFinishTime;
   /**
    * When non-null, updateData parses this node instead of the weather manager's cached forecast.
    */
   public JSONObject myDebugJson;
   private Map myRequestParams;
   private Date myUpdateTime;
   private YoNumber myTempYoNumber = new YoNumber();
   public ArrayList<ForecastPoint> forecastPoints;
   /**
    * Pool of ForecastPoint objects; forecastPoints holds references into it, so a reparse
    * overwrites the fields of points handed out earlier.
    */
   public ArrayList myForecastPointCache;
   WeatherRequestAutoUpdater myAutoUpdater;
   private String myUserPageUrl;
   private WeatherLink myWeatherLink;
   private Timer myExpirationTimer;
   public Signal onChange;
   public Signal onNewTask;

   /**
    * Registers three listeners on the weather manager singleton and one on the expiration timer;
    * dispose removes all four.
    */
   public ForecastWeather(Location location) {
      this.myLocation = location;
      this.forecastPoints = new ArrayList();
      this.myForecastPointCache = new ArrayList();
      this.myAutoUpdater = new WeatherRequestAutoUpdater();
      this.myAutoUpdater.name = "forecast/" + this.myLocation.name;
      this.myRequestParams = new HashMap();
      this.myWeatherLink = new WeatherLink();
      WeatherManager.geti().onNewTask.add(this.onLoadTaskLaunch);
      WeatherManager.geti().onWeatherReceived.add(this.onWeatherReceived);
      WeatherManager.geti().onProviderChange.add(this.onGlobalProviderChange);
      // One-shot timer; updateExpired sets the real delay before each start.
      this.myExpirationTimer = new Timer(1000L, 1);
      this.myExpirationTimer.onTick.add(this.tickExpired);
      this.onChange = new Signal();
      this.onNewTask = new Signal();
   }

   /**
    * After this, forecastPoints and myRequestParams are null, so have, toString and
    * createLoadRequest must not be called; link and auto-updater disposal is queued to the main
    * thread.
    */
   public void dispose() {
      WeatherManager.geti().onNewTask.remove(this.onLoadTaskLaunch);
      WeatherManager.geti().onWeatherReceived.remove(this.onWeatherReceived);
      WeatherManager.geti().onProviderChange.remove(this.onGlobalProviderChange);
      this.myExpirationTimer.onTick.remove(this.tickExpired);
      this.myExpirationTimer.stop();
      this.myExpirationTimer = null;
      this.forecastPoints = null;
      this.myForecastPointCache = null;
      this.myRequestParams = null;
      RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
         public void run() {
            ForecastWeather.this.myWeatherLink.dispose();
            ForecastWeather.this.myAutoUpdater.dispose();
         }
      });
   }

   /**
    * updateData runs before the provider comparison so myDataProviderId reflects the newly read
    * node; updateData does not clear that id, so with no cached node the comparison uses the id
    * from the previous parse.
    */
   public void onLocationChange() {
      // createLoadRequest throws when the location has no resolved id.
      this.myAutoUpdater.setRequest(this.createLoadRequest());
      this.updateData();
      String providerId = WeatherManager.geti().resolveForecastProviderId(this.myLocation.getResolvedId(), this.findProviderId());
      if(!RsUtil.equal(this.myDataProviderId, providerId)) {
         this.reload(false);
      }

   }

   /**
    * Does nothing when no YoServer instance exists; the isLoading check runs inside the posted
    * runnable, so a forecast load already in progress for this id when it runs is not started
    * again.
    */
   public void reload(boolean forceUpdate) {
      if(YoServer.geti() != null) {
         final WeatherRequest request = this.createLoadRequest();
         request.setForceUpdate(forceUpdate);
         RsSystemContext.geti().getHandler().post(new Runnable() {
            public void run() {
               if(!WeatherManager.geti().isLoading(ForecastWeather.this.getResolvedId(), "forecast")) {
                  (new WeatherLoadTask(request)).start();
               }

            }
         });
      }
   }

   /**
    * Copies the current params into a new map for the request, so later changes to myRequestParams
    * do not alter it; a null params map makes putAll throw.
    */
   public WeatherRequest createLoadRequest() {
      String resolvedId = this.getResolvedId();
      if(resolvedId == null) {
         throw new RuntimeException("id is null");
      } else {
         WeatherRequest request = new WeatherRequest(resolvedId, "forecast");
         request.params = new HashMap();
         request.params.putAll(this.myRequestParams);
         String providerId = this.findProviderId();
         // When no provider is resolved, the request keeps its default providerId.
         if(providerId != null) {
            request.providerId = providerId;
         }

         return request;
      }
   }

   /**
    * Clears the flag, then either expires immediately or schedules the timer. Example: updated 10
    * hours ago gives ageSec 36000, delayMs 14400000, timer delay 14401000 ms; updated 15 hours ago
    * gives a negative delay and the flag is set now. A null or future update time leaves it
    * unexpired with no timer.
    */
   private void updateExpired() {
      this.setExpired(false);
      this.myExpirationTimer.stop();
      Date updateTime = this.getUpdateTime();
      if(updateTime != null) {
         // Age in whole seconds, truncated toward zero.
         long ageSec = (long)((float)(TimeUtil.createGmt().getTime() - updateTime.getTime()) / 1000.0F);
         if(ageSec >= 0L) {
            long delayMs = (EXPIRATION_AGE_SEC - ageSec) * 1000L;
            if(delayMs < 0L) {
               this.setExpired(true);
            } else {
               // The extra second makes the tick land after the expiry boundary.
               this.myExpirationTimer.setDelay(delayMs + 1000L);
               this.myExpirationTimer.setRepeatCount(1);
               this.myExpirationTimer.start();
            }
         }
      }
   }

   /**
    * Dispatches a change only on an actual transition; the event's delta is an empty placeholder
    * object.
    */
   public void setExpired(boolean value) {
      if(this.myIsExpired != value) {
         this.myIsExpired = value;
         DeltaEvent event = new DeltaEvent("change", new Object());
         this.onChange.dispatch(event);
      }
   }

   public boolean isExpired() {
      return this.myIsExpired;
   }

   /**
    * Clears every derived field and starts a fresh point list before parsing; with no resolved id
    * or no node the forecast stays empty, and the expired flag and timer keep their previous
    * state.
    */
   final void updateData() {
      this.myData = null;
      this.error = null;
      this.myHourGrid = null;
      this.myTimeRange = null;
      this.myFinishTime = null;
      this.forecastPoints = new ArrayList();
      this.myForecastPointCacheTail = 0;
      if(this.getResolvedId() != null) {
         JSONObject json = null;
         if(this.myDebugJson != null) {
            json = this.myDebugJson;
            this.readForecastNode(json);
         } else {
            // Reading and parsing the cached node happen while holding the weather manager's
            // monitor.
            synchronized(WeatherManager.geti()) {
               json = WeatherManager.geti().getRequestNode(this.getResolvedId(), "forecast", false);
               if(json != null) {
                  this.readForecastNode(json);
               }
            }
         }

         if(json != null) {
            this.buildHourGrid();
            this.updateExpired();
         }
      }
   }

   /**
    * Records the error id but still parses the rest of the node. Points are chained so each one
    * ends where the next kept one starts; the last one's end comes from the "finish" attribute of
    * the last array element read.
    */
   private void readForecastNode(JSONObject parent) {
      JSONObject n = JsonUtil.getJson(parent, "error", false);
      if(n != null) {
         this.error = JsonUtil.getAttribute(n, "id");
      }

      this.myDataProviderId = JsonUtil.getAttribute(JsonUtil.getJson(parent, "provider"), "id");
      // When the location has no explicit forecast provider, the provider that produced this data
      // is written into its server info.
      if(this.myLocation.getForecastProviderId() == null) {
         LocationInfo info = this.myLocation.getInfo();
         if(info != null) {
            info.getServerInfo().setForecastProviderId(this.myDataProviderId);
         } else {
            D.severeStackTrace("info is null, locationId=" + this.myLocation.getLocationId() + ", resolvedId=" + this.myLocation.getResolvedId());
         }
      }

      JSONObject jLink = JsonUtil.getJson(parent, "link");
      this.myWeatherLink.readJson(jLink);
      this.myUserPageUrl = JsonUtil.getAttribute(JsonUtil.getJson(parent, "link"), "url");
      this.myUpdateTime = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(JsonUtil.getJson(parent, "updateTime"), "value"));
      JSONObject jIntervals = JsonUtil.getJson(parent, "intervals", false);
      JSONArray jFrames = JsonUtil.getArray(jIntervals, "interval", false);
      if(jFrames != null) {
         System.currentTimeMillis();
         boolean prevHour = true;
         int count = jFrames.length();
         ForecastPoint prev = null;
         JSONObject current = null;

         for(int i = 0; i < count; ++i) {
            try {
               // A JSONException logs and ends the loop, keeping the points already read.
               current = (JSONObject)jFrames.get(i);
            } catch (JSONException e) {
               D.severe(e);
               break;
            }

            // Elements marked "unknown" are skipped; the kept points on either side are chained
            // directly, so the earlier one's end covers the gap.
            String unknown = JsonUtil.getAttribute(current, "unknown");
            if(unknown == null) {
               ForecastPoint point = this.requestForecastPointFromNode(current);
               if(prev != null) {
                  prev.setEnd(TimeUtil.clone(point.getStart()));
                  prev.setNext(point);
                  if(prevHour) {
                     prevHour = false;
                  }
               }

               this.forecastPoints.add(point);
               prev = point;
            }
         }

         if(D.debug) {
            ;
         }

         // current is the last array element read, which may be an "unknown" one; prev is the last
         // kept point. If every element was "unknown", prev is null and the list is empty while
         // current is not, so this block is skipped.
         if(current != null && prev != null) {
            prev.setEnd(TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(current, "finish")));
            ForecastPoint first = this.forecastPoints.get(0);
            if(first.getStart() != null && prev.getEnd() != null) {
               this.myTimeRange = new DateRange(TimeUtil.clone(first.getStart()), TimeUtil.clone(prev.getEnd()));
               // The overall finish time is read from the intervals node itself, separate from the
               // last point's end.
               this.myFinishTime = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(jIntervals, "finish"));
            } else {
               D.severe("ForecastWeather.updateData(), start or end time is missing");
            }
         }
      }

   }

   /**
    * For each point, appends its index once per whole hour it spans, counted as the difference of
    * hour counts. Example: points 00:00-03:00 and 03:00-04:00 give grid [0, 0, 0, 1]. The loop
    * stops at the first point whose start is after its end.
    */
   private void buildHourGrid() {
      int forecastPointCount = this.forecastPoints.size();
      if(forecastPointCount != 0) {
         this.myHourGrid = new ArrayList();
         long firstHour = TimeUtil.getHourCount(this.forecastPoints.get(0).getStart());
         // Caps the parsed forecast at 500 points.
         if(forecastPointCount > 500 || forecastPointCount < 0) {
            throw new RuntimeException("forecastPointCount is too big, value=" + forecastPointCount);
         }

         for(int i = 0; i < forecastPointCount; ++i) {
            ForecastPoint point = this.forecastPoints.get(i);
            Date from = point.getStart();
            if(D.beta && from.getYear() == 1970) {
               throw new RuntimeException("unexpected year, from=" + from + ", location=" + this.myLocation.getLocationId() + ", name=" + this.myLocation.getInfo().getName() + ", from text=" + point.getStartText());
            }

            Date to = point.getEnd();
            if(from.getTime() > to.getTime()) {
               D.severe("forecast interval, from > to");
               break;
            }

            long fromIndex = TimeUtil.getHourCount(from);
            long toIndex = TimeUtil.getHourCount(to);
            // Grid position where this point's first hour should land; a mismatch with the grid
            // size is only logged.
            long expectedIndex = fromIndex - firstHour;
            if(expectedIndex != (long)this.myHourGrid.size()) {
               D.severe("ForecastWeather.buildHourGrid(), index mismatched, expectedIndex=" + expectedIndex + ", grid.length=" + this.myHourGrid.size());
            }

            long nhours = toIndex - fromIndex;
            // A point spanning over 100 hours adds no grid entries (and throws in beta builds), so
            // later points log index mismatches.
            if(nhours > 100L) {
               if(D.beta) {
                  throw new RuntimeException("nhours is too big, value=" + nhours + ", from=" + from + ", from.text=" + point.getStartText() + ", parsed=" + TimeUtil.parseIsoDateAndTime(point.getStartText()) + ", to=" + to + ", location=" + this.myLocation.getLocationId() + ", name=" + this.myLocation.getInfo().getName());
               }
            } else {
               this.pushPointIndexToHourGrid(nhours, (long)i);
            }
         }
      }

   }

   /**
    * Adds nhours copies of the index; zero or negative nhours adds nothing.
    */
   private void pushPointIndexToHourGrid(long nhours, long pointIndex) {
      for(int i = 0; (long)i < nhours; ++i) {
         this.myHourGrid.add(Long.valueOf(pointIndex));
      }

   }

   /**
    * Returns null until a grid has been built by updateData.
    */
   public ForecastPoint findForecastPointForGmt(Date gmtTs) {
      ForecastPoint res = null;
      if(this.myHourGrid != null) {
         int index = this.findForecastPointIndexForGmt(gmtTs);
         if(index != -1) {
            res = this.forecastPoints.get(index);
         }
      }

      return res;
   }

   public ForecastPoint findForecastPointForGmtMs(long gmtTs) {
      int index = this.findForecastPointIndexForGmtMs(gmtTs);
      return index == -1?null:this.forecastPoints.get(index);
   }

   /**
    * Interpolates toward the next point by the fraction of this point's interval elapsed: for
    * 12:00-15:00 queried at 13:00 the ratio is 1/3. Reuses one YoNumber field instead of
    * allocating; returns NaN when no point covers the time.
    */
   public float findTemperatureForGmt(Date date) {
      float temp;
      ForecastPoint p = this.findForecastPointForGmt(date);
      if(p == null) {
         temp = Float.NaN;
      } else {
         Weather t = p.getWeather();
         YoNumber tempNumber = this.myTempYoNumber;
         tempNumber.setValue(t.temperature.getValue());
         // The last point has no next, so its own temperature is returned unchanged.
         if(p.getNext() != null) {
            float ratio = (float)(date.getTime() - p.getStart().getTime()) / (float)(p.getEnd().getTime() - p.getStart().getTime());
            tempNumber.interpolate(p.getNext().getWeather().temperature, ratio);
         }

         temp = tempNumber.value;
      }

      return temp;
   }

   public Weather findWeatherForGmt(Date date) {
      ForecastPoint fp = this.findForecastPointForGmt(date);
      return fp == null?null:fp.getWeather();
   }

   public int findForecastPointIndexForGmt(Date gmtTs) {
      int index = -1;
      if(gmtTs != null) {
         index = this.findForecastPointIndexForGmtMs(gmtTs.getTime());
      }

      return index;
   }

   /**
    * Floors the hours elapsed since the range start and reads that grid slot. Example: start
    * 06:00, query 08:30 gives h = 2. Times before the start or past the last slot return -1.
    */
   public int findForecastPointIndexForGmtMs(long gmtTs) {
      int index = -1;
      if(this.myTimeRange != null) {
         int h = (int)Math.floor((gmtTs - this.myTimeRange.start.getTime()) / 1000.0F / 60.0F / 60.0F);
         if(h >= 0 && h <= this.myHourGrid.size() - 1) {
            index = ((Long)this.myHourGrid.get(h)).intValue();
         }
      }

      return index;
   }

   public Object getData() {
      return this.myData;
   }

   /**
    * True once at least one point has been parsed.
    */
   public boolean have() {
      return this.forecastPoints.size() != 0;
   }

   public Date getUpdateTime() {
      return this.myUpdateTime;
   }

   /**
    * A geo-location uses its geo info's provider, other locations use their entry in the info
    * collection; either way a null falls back to the manager's global forecast provider.
    */
   public String findProviderId() {
      String requestInfo = null;
      LocationInfo info = LocationInfoCollection.geti().get(this.myLocation.getResolvedId());
      if(this.myLocation.isGeoLocation()) {
         requestInfo = this.myLocation.getGeoLocationInfo().getForecastProviderId();
      } else if(info != null) {
         requestInfo = info.getForecastProviderId();
      }

      if(requestInfo == null) {
         requestInfo = WeatherManager.geti().getForecastProviderId();
      }

      return requestInfo;
   }

   public String getDataProviderId() {
      return this.myDataProviderId;
   }

   /**
    * Fills a pooled point from the node: start text and parsed start, weather via reflectJson,
    * then a precipitation amount sets the rate and, only when no intensity was given, an intensity
    * mapped from that rate. A start parsed as 1970 throws, aborting the whole parse.
    */
   private ForecastPoint requestForecastPointFromNode(JSONObject node) {
      ForecastPoint point = this.requestForecastPoint();
      String start = JsonUtil.getAttribute(node, "start");
      point.setStartText(start);
      point.setStart(TimeUtil.parseIsoDateAndTime(start));
      if(point.getStart().getYear() == 1970) {
         throw new RuntimeException("parseIsoDateAndTime() produced 1970 year");
      } else {
         point.getWeather().reflectJson(node);
         JSONObject skyNode = JsonUtil.getJson(node, "sky/precipitation", false);
         if(skyNode != null) {
            Precipitation wepNode = point.getWeather().sky.precipitation;
            JSONObject amountNode = JsonUtil.getJson(skyNode, "amount");
            if(amountNode != null && JsonUtil.getAttribute(amountNode, "value") != null) {
               float value = JsonUtil.getFloat(amountNode, "value");
               if(!Float.isNaN(value)) {
                  if(wepNode.intensity == null) {
                     wepNode.intensity = WeatherUtil.mapRainRateToIntensity(value);
                  }

                  wepNode.rate = value;
               }
            }
         }

         // apply runs after the precipitation fields are set so it sees the final values.
         point.getWeather().apply();
         return point;
      }
   }

   /**
    * Returns the pooled point at the tail or allocates and pools a new one; the tail advances
    * either way, so after a clean parse it equals the number of points read.
    */
   private ForecastPoint requestForecastPoint() {
      ForecastPoint point;
      if(this.myForecastPointCacheTail < this.myForecastPointCache.size()) {
         point = (ForecastPoint)this.myForecastPointCache.get(this.myForecastPointCacheTail);
      } else {
         point = new ForecastPoint();
         this.myForecastPointCache.add(point);
      }

      ++this.myForecastPointCacheTail;
      return point;
   }

   public String getUserPageUrl() {
      return this.myUserPageUrl;
   }

   public DateRange getTimeRangeGmt() {
      return this.myTimeRange;
   }

   public Date getFinishTime() {
      return this.myFinishTime;
   }

   final String getResolvedId() {
      return this.myLocation.getResolvedId();
   }

   /**
    * Stores the map by reference; it is copied only when the next request is created.
    */
   public void setRequestParams(Map requestParams) {
      this.myRequestParams = requestParams;
   }

   /**
    * The flag changes at once, but the updater is enabled or disabled later on the main thread.
    */
   public void setAutoUpdate(final boolean value) {
      if(this.myIsAutoUpdate != value) {
         this.myIsAutoUpdate = value;
         RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            public void run() {
               ForecastWeather.this.myAutoUpdater.setEnabled(value);
            }
         });
      }

   }

   public WeatherRequestAutoUpdater getAutoUpdater() {
      return this.myAutoUpdater;
   }

   /**
    * Reparses immediately; passing null switches back to the weather manager's cached node.
    */
   public void setDebugJson(JSONObject json) {
      this.myDebugJson = json;
      this.updateData();
   }

   public WeatherLink getWeatherLink() {
      return this.myWeatherLink;
   }

   @Override
   public String toString() {
      // One block per point: its list index, then its shallow description, separated by blank
      // lines.
      StringBuilder out = new StringBuilder();

      for(int i = 0; i < this.forecastPoints.size(); ++i) {
         ForecastPoint point = this.forecastPoints.get(i);
         out.append(i).append("  ").append(point.toStringShallow()).append("\n\n");
      }

      return out.toString();
   }
}
