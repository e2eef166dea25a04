/*
 * Draws a row of moving car lights over the ramp symbol. Attaching inserts a sibling container
 * just above the ramp's display object, with the same position and scale. It fills that container
 * with 20 lights, plus one more when dark, placed at random x between MIN_X and MAX_X. A timer
 * ticking FPS times a second moves each light by its dx and wraps it to the opposite bound. Every
 * light or weather change discards and respawns all lights, so their colours follow day and night,
 * and the timer runs only while the part plays.
 */
package yo.lib.landscape.airport.city;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.color.ColorUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class Ramp extends LandscapePart {
	private static final int[] DAY_COLORS = new int[]{0x10670e, 0x2b268b, 0x2b268b, 0, 0, 0x8762a3, 0xaa2610, 0xaa2610, 0xaa2610, 0xcb390c, 0x8d5e0d};
	private static float FPS = 25;
	/**
	 * Horizontal bounds in the lights container's local units; a light crossing either bound
	 * reappears at the other one.
	 */
	static float MIN_X = 40 / 3f;
	static float MAX_X = 2040 / 3f;
	public static String CAR_LIGHT_ID = "ramp_car_light";
	
	public Ramp() {
		super("ramp_mc");
		setParallaxDistance(1500);
	}


	/**
	 * Holds every light currently in myCarLightsSprite; clearCarLights replaces it with a new list
	 * instead of emptying it.
	 */
	ArrayList myCarLights;
	private DisplayObjectContainer myCarLightsSprite;
	
	protected void doAttach()
	{
		DisplayObjectContainer parent = getDob().parent;
		DisplayObjectContainer carLightsSprite = new DisplayObjectContainer(); 
		carLightsSprite.name = "carLights_" + getDob().name;
		// Index plus one keeps the lights drawn directly above the ramp and below any later
		// siblings.
		parent.addChildAt(carLightsSprite, parent.children.indexOf(getDob()) + 1);
		carLightsSprite.setX(getDob().getX());
		carLightsSprite.setY(getDob().getY());
		carLightsSprite.setScaleX(myDob.getScaleX());
		carLightsSprite.setScaleY(myDob.getScaleY());
		myCarLightsSprite = carLightsSprite;
		myCarLights = new ArrayList();
		update();
		// The tick listener is added only after update() has built the light list that it
		// iterates.
		myTimer.onTick.add(tick);
		validateTimer();
	}
	
	protected void doDetach() 
	{
		myTimer.stop();
		clearCarLights();
		// Removes the container that doAttach inserted, so a later attach builds a fresh one.
		myCarLightsSprite.parent.removeChild(myCarLightsSprite);
		myTimer.onTick.remove(tick);
	}
	
	protected void doPlay(boolean value)
	{
		validateTimer();
	}

	protected void doStageModelChange(YoStageModelDelta delta)
	{
		if (delta.all || delta.weather) {
			update();
		}
		else if (delta.light) {
			updateLight();
		}
	}
	
	private void update()
	{
		updateLight();
	}
	
	private void updateLight()
	{
		// The ramp and its lights are tinted as if at different distances, 1500 and 500.
		setDistanceColorTransform(myDob, 1500);
		setDistanceColorTransform(myCarLightsSprite, 500);
		boolean dark = stageModel.light.isDarkForHuman();
		
		clearCarLights();
		saturate(dark);

	}
	
	private RampCarLight spawnCarLight(String symbolId, boolean dark)
	{
		RampCarLight carLight = new RampCarLight(getDpiScale() * 2, getDpiScale() * 2);
		myCarLightsSprite.addChild(carLight);
		carLight.directionRight = Math.random() < 0.5;
		// Base speed is 0.2 to 0.6, with a 10% chance of 1, then scaled by DPI; for example random
		// 0.5 at DPI 2 gives (0.2 + 0.2) * 2 = 0.8, negated for leftward lights.
		float dx = (float)(0.2 + Math.random() * 0.4);
		if (Math.random() < 0.1) dx = 1;
		dx *= getDpiScale();
		carLight.dx = carLight.directionRight ? dx : -dx;
		myCarLights.add(carLight);
		// When dark the colour depends only on direction; by day it is a random DAY_COLORS entry
		// passed through applyBrightness with 0.2.
		carLight.setColor(dark ? (carLight.directionRight ? 0xffffff : 0xFF0000) : ColorUtil.applyBrightness(RandomUtil.intArrayValue(DAY_COLORS), 0.2f));
		return carLight;
	}
	
	private void clearCarLights()
	{
		for (int i = 0; i < myCarLights.size(); i++) {
			RampCarLight carLight = (RampCarLight)myCarLights.get(i);
			carLight.parent.removeChild(carLight);
		}
		myCarLights = new ArrayList();
	}
	
	private void saturate(boolean dark)
	{
		clearCarLights();
		
		// 20 ordinary lights always, so the container holds 21 lights when dark and 20 otherwise.
		int n = 20;
		for (int i = 0; i < n; i++) {
			RampCarLight carLight = spawnCarLight("light_" + (i + 1) + "_mc", dark);
			carLight.setX(RandomUtil.range2(MIN_X, MAX_X));
			carLight.setY(0);
		}
		
		if (dark) {
			RampCarLight carLight2 = spawnCarLight("police_mc", dark);
			carLight2.setX(RandomUtil.range2(MIN_X, MAX_X));
			carLight2.setY(0);
		}
	}
	

	private EventListener tick = new EventListener() {
		public void onEvent(Event e)
		{
			for(int i = 0; i < myCarLights.size(); i++)
			{
				RampCarLight carLight = (RampCarLight)myCarLights.get(i);
				// Each tick moves a light by dx divided by D.slowFactor, so a larger slow factor
				// makes the lights move more slowly.
				carLight.setX(carLight.getX() + carLight.dx / D.slowFactor);
				if (carLight.getX() > MAX_X) carLight.setX(MIN_X);
				else if (carLight.getX() < MIN_X) carLight.setX(MAX_X);
			}
		}
	};
	
	private void validateTimer()
	{
		myTimer.setPlay(isPlay());
	}

	/**
	 * The interval is 1000 / 25 = 40 ms, multiplied by D.slowFactor.
	 */
	private Timer myTimer = new Timer((long)(1000 / FPS * D.slowFactor));

}
