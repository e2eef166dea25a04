/*
 * Turns each child of each group in the loaded season tree into a VerticalStick and sways them
 * with a force taken from a DynamicWindModel. Wind changes and weather or full stage-model changes
 * recompute the force, then push it, the play state and the color transform to every stick.
 * Light-only changes refresh just the color. The part's dob follows the landscape parallax, and
 * its content is centered on the land and scaled by the land scale; sticks are built when content
 * attaches and disposed when it detaches.
 */
package yo.lib.stage.landscape.parts;

import java.util.ArrayList;
import java.util.List;

import rs.lib.D;
import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.physics.PhysicsUtil;
import rs.lib.physics.VerticalStick;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Stage;

import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.util.DynamicWindModel;

public class FlowerForegroundPart extends SeasonBook {
	/**
	 * Distance passed to findColorTransform when coloring the sticks.
	 */
	private static final float DISTANCE = 10;
	private EventListener onWindSpeedChange = new EventListener() {
		public void onEvent (Event e) {
			update();
		}
	};
	/**
	 * Cached result of computeWindForce(); update() refreshes it and getStickForce() returns it.
	 */
	float myWindForce = 0;
	private float myParallaxDistance = 100;
	/**
	 * One VerticalStick per flower dob, filled by attachSticks() and emptied by detachSticks().
	 */
	ArrayList mySticks = new ArrayList();
	private ArrayList myGroupXs = new ArrayList();
	private DynamicWindModel myWindModel = new DynamicWindModel();

	public FlowerForegroundPart (String name) {
		super(name);
	}

	protected void doDispose () {
		super.doDispose();
		myWindModel.dispose();
		myWindModel = null;
	}

	protected void doAttach () {
		// The wind model gets the stage model, listener and play state before super.doAttach()
		// attaches any already loaded season tree.
		myWindModel.setStageModel(stageModel);
		myWindModel.onChange.add(onWindSpeedChange);
		myWindModel.setPlay(isPlay());
		super.doAttach();
		reflectParallax();
	}

	protected void doDetach () {
		myWindModel.onChange.remove(onWindSpeedChange);
		super.doDetach();
	}

	protected void doContentAttach () {
		this.attachSticks();
		this.update();
		this.layout();
	}

	protected void doContentDetach () {
		this.detachSticks();
		this.myGroupXs.clear();
	}

	protected void doStageModelChange (YoStageModelDelta delta) {
		super.doStageModelChange(delta);
		// The superclass handles day changes; weather needs a new force and color, light only new
		// color.
		if(delta.all || delta.weather) this.update(); else if(delta.light) this.updateLight();
	}

	protected void doReflectParallax () {
		float landScale = myLandscape.getLand().getDob().getScaleX();
		// Example: a projected point of (20, -10) with land scale 0.5 puts the dob at (10, -5).
		Point point = this.getLandscape().projectParallax(this.myParallaxDistance);
		DisplayObject dob = this.getDob();
		dob.setX(point.x * landScale);
		dob.setY(point.y * landScale);
	}

	protected void doPlay (boolean value) {
		super.doPlay(value);
		myWindModel.setPlay(value);
	}

	protected void doLayout () {
		if(this.getContentDob() != null) {
			this.layoutSticks();
		}
	}

	private void layoutSticks () {
		Landscape landscape = this.getLandscape();
		float w = landscape.getLand().getWidth();
		// Centers the scaled land across the landscape and puts the content origin at the
		// landscape bottom; e.g. landscape width 800, land width 1000 and scale 0.5 give x = 400 -
		// 250 = 150.
		this.getContentDob().setX(landscape.getWidth() / 2 - w * landscape.getLandScale() / 2);
		this.getContentDob().setY(landscape.getHeight());
		float s = landscape.getLandScale();
		this.getContentDob().setScaleX(s);
		this.getContentDob().setScaleY(s);
	}

	private void update () {
		this.myWindForce = this.computeWindForce();
		this.updateSticks();
	}

	private void updateSticks () {
		boolean play = this.isPlay();
		Stage stage = Stage.getThreadInstance();
		float[] ctvFactor = stage.v;
		// findColorTransform receives the array borrowed from the thread's stage, and that same
		// array is then copied onto every stick sprite.
		stageModel.findColorTransform(ctvFactor, DISTANCE);
		
		int n = this.mySticks.size();
		for(int i = 0; i < n; i++) {
			VerticalStick stick = (VerticalStick)this.mySticks.get(i);
			stick.setPlay(play);
			if(!play) stick.reset();
			stick.setForce(myWindForce);
			CtvUtil.fill(stick.getSprite(), ctvFactor);
		}
	}

	private void updateLight () {
		Stage stage = Stage.getThreadInstance();
		float[] ctvFactor = stage.v;
		stageModel.findColorTransform(ctvFactor, DISTANCE);
		
		int n = this.mySticks.size();
		for(int i = 0; i < n; i++) {
			VerticalStick stick = (VerticalStick)this.mySticks.get(i);
			CtvUtil.fill(stick.getSprite(), ctvFactor);
		}
	}

	private void attachSticks () {
		List groups = this.getContentDob().children;
		int n = groups.size();
		for(int i = 0; i < n; i++) {
			// Content children are cast to containers; each child of a group becomes one stick,
			// and null children are logged and skipped.
			DisplayObjectContainer group = (DisplayObjectContainer)groups.get(i);
			int gn = group.children.size();
			for(int j = 0; j < gn; j++) {
				DisplayObject child = group.getChildAt(j);
				if(child == null) {
					D.severe("FlowerForegroundPart.attachSticks()");
				} else {
					VerticalStick stick = this.createStick(child);
					this.mySticks.add(stick);
				}
			}
		}
	}

	private VerticalStick createStick (DisplayObject dob) {
		VerticalStick s = new VerticalStick(dob);
		s.setName(dob.name);
		// Each stick gets a random tension in [4, 12), so the sticks respond differently to the
		// same force.
		s.setTensionK((float)(4 + 8 * Math.random()));
		s.setSpeedDragFactor(0.9f);
		return s;
	}

	private void detachSticks () {
		int n = this.mySticks.size();
		for(int i = 0; i < n; i++) {
			VerticalStick s = (VerticalStick)this.mySticks.get(i);
			s.dispose();
		}
		this.mySticks.clear();
	}

	final float computeWindForce () {
		float windSpeed = myWindModel.getSpeed();
		// A NaN speed from the wind model gives zero force instead of passing NaN to the sticks.
		float force = Float.isNaN(windSpeed) ? 0 : PhysicsUtil.computeWindForce(windSpeed, 1.5F);
		return force;
	}

	/**
	 * Returns the force from the last update(), not a fresh computation.
	 */
	final float getStickForce () {
		return myWindForce;
	}
	
	/**
	 * Only stored; it takes effect on the next parallax reflection, such as the one in doAttach().
	 */
	public void setParallaxDistance (float d) {
		myParallaxDistance = d;
	}
}
