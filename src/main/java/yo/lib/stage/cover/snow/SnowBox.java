package yo.lib.stage.cover.snow;

import java.util.ArrayList;

import rs.lib.color.CtvUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.pixi.Texture;

import yo.lib.model.weather.model.Precipitation;
import yo.lib.stage.StagePartBox;
import yo.lib.stage.model.LightModel;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Falling snow over the stage while the moment's precipitation is snow. Flakes of the core snow
 * texture fall, sway and drift with the wind, and come back at the top when they leave the box;
 * nearer flakes are bigger and faster. They are lit as snow in the air.
 */
public class SnowBox extends StagePartBox {
	/**
	 * Flakes per million square pixels at density 1.
	 */
	private static final float FLAKES_PER_MPX = 150;
	/**
	 * Caps the count on big screens. At density 2 the cap is reached at about 2 million square
	 * pixels.
	 */
	private static final int MAX_FLAKE_COUNT = 600;

	/**
	 * Fall speed in pixels per second of the nearest flakes.
	 */
	private static final float FALL_SPEED = 90;

	/**
	 * Pixels per second of drift for each m/s of wind, for the nearest flakes.
	 */
	private static final float WIND_PIXELS_PER_METER = 15;

	/**
	 * Light and air of the flakes are taken at this distance (meters).
	 */
	private static final float DISTANCE = 50;

	private static class Flake {
		Sprite sprite;
		float x;
		float y;
		/** 0.3 (far) to 1 (near) */
		float nearness;
		float swayPhase;
	}

	private DisplayObjectContainer myContent = new DisplayObjectContainer();
	private ArrayList<Flake> myFlakes = new ArrayList<Flake>();
	private float myDensity = 0;
	private float myWindSpeed = 0;
	private boolean myIsFlakesValid = false;

	private EventListener onTick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Ticks arrive only while the box plays; tick() itself does nothing while the snow is
			// hidden.
			tick(myModel.ticker.lastDeltaMs);
		}
	};

	public SnowBox(YoStageModel m) {
		super(m);
		myContent.setVisible(false);
		addChild(myContent);
	}

	@Override
	protected void doDisposeBox() {
		// The listener is removed in case the box is disposed while still playing.
		myModel.ticker.onTick.remove(onTick);
	}

	@Override
	protected void doStageChange(DeltaEvent e) {
		YoStageModelDelta delta = (YoStageModelDelta) e.delta;
		// A weather change can switch the snow on or off and change the density and wind. A light
		// change alone only recolors flakes that are shown.
		if (delta.all || delta.weather) update();
		else if (delta.light && myContent.isVisible()) updateLight();
	}

	@Override
	protected void doContentVisible(boolean value) {
		// Hidden snow is not kept current, so it is refreshed when the content shows.
		if (value) update();
	}

	@Override
	protected void doContentPlay(boolean value) {
		if (value) myModel.ticker.onTick.add(onTick);
		else myModel.ticker.onTick.remove(onTick);
	}

	@Override
	protected void doLayout() {
		// The flake count follows the area.
		myIsFlakesValid = false;
		// While hidden, the flakes are rebuilt by the next update().
		if (myContent.isVisible()) validateFlakes();
	}

	private void update() {
		Precipitation precipitation = myModel.momentModel.weather.sky.precipitation;
		boolean visible = precipitation.have() && "snow".equals(precipitation.mode);
		myContent.setVisible(visible);
		if (!visible) return;

		float density = 1;
		if ("light".equals(precipitation.intensity)) density = 0.4f;
		else if ("heavy".equals(precipitation.intensity)) density = 2;
		// Flakes are rebuilt only when the density really changes, so repeated weather updates
		// leave them in place.
		if (myDensity != density) {
			myDensity = density;
			myIsFlakesValid = false;
		}

		myWindSpeed = myModel.getWindSpeed2d();
		// Unknown wind is taken as calm.
		if (Float.isNaN(myWindSpeed)) myWindSpeed = 0;

		validateFlakes();
		updateLight();
	}

	/**
	 * Without the snow texture there are no flakes. For example 1080x1920 at density 1 gives 311
	 * flakes.
	 */
	private void validateFlakes() {
		if (myIsFlakesValid) return;
		// Marked valid before the texture check, so a missing texture is not retried until the
		// layout or density changes.
		myIsFlakesValid = true;
		myContent.removeChildren();
		myFlakes.clear();

		BaseTexture base = myModel.getCoreTextures().snowTextureTask == null ? null : myModel.getCoreTextures().snowTextureTask.getTexture();
		if (base == null) return;
		Texture texture = new Texture(base, new Rectangle(0, 0, base.getWidth(), base.getHeight()));

		// Rounded, then capped; a box of zero size gives no flakes.
		int count = Math.min(MAX_FLAKE_COUNT, Math.round(myDensity * FLAKES_PER_MPX * myWidth * myHeight / 1000000));
		for (int i = 0; i < count; i++) {
			Flake flake = new Flake();
			flake.sprite = new Sprite(texture);
			// The pivot is at the center, so scaling by nearness keeps the flake centered on x and
			// y.
			flake.sprite.setPivotX(flake.sprite.getWidth() / 2);
			flake.sprite.setPivotY(flake.sprite.getHeight() / 2);
			// Uniform from 0.3 to 1; the same factor scales the size, the fall and the drift.
			flake.nearness = 0.3f + (float) Math.random() * 0.7f;
			flake.sprite.setScaleX(flake.nearness);
			flake.sprite.setScaleY(flake.nearness);
			flake.x = (float) Math.random() * myWidth;
			flake.y = (float) Math.random() * myHeight;
			flake.swayPhase = (float) (Math.random() * Math.PI * 2);
			myFlakes.add(flake);
			myContent.addChild(flake.sprite);
		}
		placeFlakes();
		updateLight();
	}

	private void tick(long deltaMs) {
		if (!myContent.isVisible()) return;
		// Milliseconds become seconds, so the speeds stay per second.
		float dt = deltaMs / 1000f;
		float margin = 10;
		for (int i = 0, n = myFlakes.size(); i < n; i++) {
			Flake flake = myFlakes.get(i);
			// Two radians per second, so one full sway takes about 3.1 seconds.
			flake.swayPhase += dt * 2;
			flake.y += FALL_SPEED * flake.nearness * dt;
			// Sway adds up to 10 pixels per second either way. For example, 2 m/s of wind drifts
			// the nearest flakes 30 pixels per second.
			flake.x += (myWindSpeed * WIND_PIXELS_PER_METER + 10 * (float) Math.sin(flake.swayPhase)) * flake.nearness * dt;
			// A flake out of the box comes back on the other side.
			if (flake.y > myHeight + margin) flake.y -= myHeight + 2 * margin;
			// Flakes only fall, so y wraps at the bottom only, while x can leave on either side
			// with the wind. Shifting by the size plus both margins places the flake just outside
			// the opposite edge.
			if (flake.x > myWidth + margin) flake.x -= myWidth + 2 * margin;
			else if (flake.x < -margin) flake.x += myWidth + 2 * margin;
		}
		placeFlakes();
	}

	private void placeFlakes() {
		for (int i = 0, n = myFlakes.size(); i < n; i++) {
			Flake flake = myFlakes.get(i);
			flake.sprite.setX(flake.x);
			flake.sprite.setY(flake.y);
		}
	}

	private void updateLight() {
		// The scratch vector of the thread's stage, used at once by fill().
		float[] v = Stage.getThreadInstance().v;
		// One transform for all flakes, taken at DISTANCE meters.
		myModel.findColorTransform(v, DISTANCE, LightModel.MATERIAL_AIR_SNOW);
		CtvUtil.fill(myContent, v);
	}
}
