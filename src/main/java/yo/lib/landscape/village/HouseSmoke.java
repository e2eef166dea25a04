/*
 * Runs the house's chimney smoke. A fire monitor holds three daily on/off windows. For the first
 * five minutes after the class loads, smoke also runs on a live moment. checkLife joins these with
 * the play state. validateLife applies the result either by a smooth fade or at once by clearing
 * and refilling puffs, as mySmoothSwitch chooses. The listeners set that flag true, while a full
 * or weather change sets it false. Wind, temperature and seasonal tint come from the stage model.
 */
package yo.lib.landscape.village;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.lib.event.EventListener;
import rs.lib.pixi.Texture;
import rs.lib.time.LocalTimeMonitor;
import rs.lib.time.LocalTimeMonitorEvent;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.effects.smoke.Smoke;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Chimney smoke that runs during fire hours, or briefly after HouseSmoke was first loaded when
 * the moment is live.
 */
public class HouseSmoke extends LandscapePart
{
  /**
   * Used when the weather temperature is NaN.
   */
  private static final float DEFAULT_TEMPERATURE = 10.0F;
  private static boolean debugPlayAlways = false;
  /**
   * Five minutes, in milliseconds.
   */
  private static final long START_AGE_MS = 300000L;
  /**
   * Static, so it is set once per class load and shared by every instance.
   */
  private static final long ourFirstLoadMs = System.currentTimeMillis();
  private LocalTimeMonitor myFireMonitor;
  private Smoke mySmoke;
  private Timer myProgramStartTimer;

  private EventListener tickProgramStartOver = new ProgramStartOverListener(this);

  private EventListener onFireChange = new FireChangeListener(this);
  /**
   * True makes validateLife fade the smoke in or out instead of switching it at once.
   */
  boolean mySmoothSwitch = false;

  public HouseSmoke() {
    super("smoke");
  }

  protected void doStart() {
    this.myFireMonitor = new LocalTimeMonitor();
    // Fire is "on" from hour 8 to 9, from 14 to just past 15, and from 19 to 20.
    List events = new ArrayList(Arrays.asList(new LocalTimeMonitorEvent[] { new LocalTimeMonitorEvent(8.0F, "on"), new LocalTimeMonitorEvent(9.0F, "off"), new LocalTimeMonitorEvent(14.0F, "on"), new LocalTimeMonitorEvent(15.083F, "off"), new LocalTimeMonitorEvent(19.0F, "on"), new LocalTimeMonitorEvent(20.0F, "off") }));

    this.myFireMonitor.setEvents((ArrayList) events);
    this.myFireMonitor.setMoment(stageModel.momentModel.moment);

    Texture[] textures = this.myLandscape.getStageModel().getCoreTextures().landscapeShareAtlasTask.getAtlas().createTextures("puff2");

    Smoke smoke = new Smoke();

    smoke.setPuffTextures(textures);
    float s = getDpiScale();

    // Scaled by DPI, so with s = 2 the smoke sits at x = 408.
    smoke.setX(204.0F * s);
    smoke.setY(0.0F);

    smoke.setScaleX(s);
    smoke.setScaleY(s);

    this.mySmoke = smoke;
  }

  protected void doDispose() {
    if (this.myProgramStartTimer != null) {
      this.myProgramStartTimer.onTick.remove(this.tickProgramStartOver);
      this.myProgramStartTimer.stop();
      this.myProgramStartTimer = null;
    }

    if (this.myFireMonitor != null) {
      this.myFireMonitor.dispose();
      this.myFireMonitor = null;
    }

    if (this.mySmoke != null) {
      this.mySmoke.dispose();
      this.mySmoke = null;
    }
  }

  protected void doAttach() {
    getContentDob().addChild(this.mySmoke);
    this.myFireMonitor.onEvent.add(this.onFireChange);
    update();
  }

  protected void doDetach() {
    getContentDob().removeChild(this.mySmoke);
    this.myFireMonitor.onEvent.remove(this.onFireChange);
  }

  protected void doPlay(boolean isPlay)
  {
    validateLife();
  }

  /**
   * Weather or full changes switch at once, without fading. A light change only retints the smoke.
   */
  protected void doStageModelChange(YoStageModelDelta delta) {
    if ((delta.all) || (delta.weather)) {
      this.mySmoothSwitch = false;
      update();
    } else if (delta.light) {
      updateLight();
    }
  }

  private void update() {
    float windSpeed = this.stageModel.getWindSpeed2d();
    if (Float.isNaN(windSpeed)) {
      windSpeed = 0.0F;
    }

    float temperature = this.stageModel.getWeather().temperature.getValue();
    if (Float.isNaN(temperature)) {
      temperature = DEFAULT_TEMPERATURE;
    }
    this.mySmoke.setTemperature(temperature);
    updateLight();
    // Only a real wind change rebuilds the plume, and only when smoke should run, so the visible
    // puffs match the new wind at once.
    if (this.mySmoke.getWindSpeed() != windSpeed) {
      this.mySmoke.setWindSpeed(windSpeed);

      if (checkLife()) {
        this.mySmoke.clearPuffs();
        this.mySmoke.saturate();
      }
    }
    validateLife();
  }

  private void updateLight() {
    // Smoke takes the "snow" tint in winter and the "ground" tint otherwise, at the house's
    // distance.
    String colorTransformType = this.stageModel.getDay().getSeasonId() == SeasonMap.SEASON_WINTER ? "snow" : "ground";

    this.stageModel.findColorTransform(this.mySmoke.ctv, HousePart.DISTANCE, colorTransformType);
    this.mySmoke.ctvUpdated();
  }

  final void validateLife() {
    boolean life = checkLife();
    // Does nothing when the smoke is already in the wanted state, so repeated calls are cheap.
    if (this.mySmoke.isPlay() == life) return;
    if (this.mySmoothSwitch) {
      if (life)
      this.mySmoke.smoothPlay();
      else {
        this.mySmoke.smoothStop();
      }
    }
    else {
      // An abrupt switch clears old puffs. When starting, it saturates the smoke before play.
      this.mySmoke.clearPuffs();
      if (life) this.mySmoke.saturate();
      this.mySmoke.setPlay(life);
    }
  }

  private boolean checkLife() {
    // Because of short-circuiting, validateProgramStart runs only while the fire state is not
    // "on".
    return (isPlay()) && (((RsUtil.equal(this.myFireMonitor.getState(), "on")) || ((validateProgramStart()) && (this.stageModel.moment.isLive())) || (debugPlayAlways)));
  }

  private boolean validateProgramStart()
  {
    // The value compared here is the time elapsed since HouseSmoke was first loaded, against
    // START_AGE_MS.
    long diff = System.currentTimeMillis() - ourFirstLoadMs;
    // Once the start period has passed, the timer is released and the start condition stops
    // counting.
    if (diff > START_AGE_MS) {
      if (this.myProgramStartTimer != null) {
        this.myProgramStartTimer.onTick.remove(this.tickProgramStartOver);
        this.myProgramStartTimer.stop();
        this.myProgramStartTimer = null;
      }
      return false;
    }

    if (this.myProgramStartTimer == null) {
      // Fires 200 ms after the period ends. For example, at diff = 60000 the delay is 240200 ms.
      // Its listener then fades the smoke out smoothly.
      this.myProgramStartTimer = new Timer(START_AGE_MS - diff + 200L);
      this.myProgramStartTimer.onTick.add(this.tickProgramStartOver);
      this.myProgramStartTimer.start();
    }
    return true;
  }
}
