/*
 * Draws lightning for bolts reported by the stage's thunder model. While visible, the box listens
 * to four bolt events: start creates one Lightening per bolt flavor, flash start sets its type and
 * starts it, flash end hides it, and finish removes and disposes it. The texture atlas loads
 * asynchronously the first time a bolt needs it. A bolt that starts before the atlas has loaded
 * gets no Lightening, so its later events find nothing and are skipped. Layout scales each
 * Lightening to about 105% of the box height, sometimes shrunk at random.
 */
package yo.lib.stage.sky.lightening;

import java.util.HashMap;
import java.util.Set;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Point;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.texture.TextureAtlas;
import rs.lib.texture.TextureAtlasLoadTask;

import yo.lib.stage.model.ThunderModel;
import yo.lib.stage.sky.SkyPartBox;
import yo.lib.stage.sky.model.SkyModel;

public class LighteningBox extends SkyPartBox {

	private static final String TEXTURE_PATH = "stage/sky/lightening";
	/**
	 * Number of horizontal frames, named h1 to h7.
	 */
	private static final int N_SAMPLES = 7;

	TextureAtlas myAtlas;
	TextureAtlasLoadTask myPreloadTask;
	
	private EventListener onBoltStart = new EventListener() {

		@Override
		public void onEvent(Event event) {
			Bolt bolt = (Bolt) event.getData();
			Lightening lightening = null;
			String flavor = bolt.getFlavor();
			// One Lightening per flavor; another start with a flavor already present is ignored.
			if (!myBoltToLightening.containsKey(flavor)) {
				if (myAtlas == null) {
					// The load finishes later, so this bolt is skipped for its whole life.
					preload();
					return;
				}
				lightening = new Lightening(bolt, myAtlas);
				myBoltToLightening.put(flavor, lightening);
				// Placed at top center; invalidate triggers doLayout to scale it.
				lightening.getBody().setGlobalPosition(new Point(myWidth / 2, 0));
				addChild(lightening);
				invalidate();
			}
		}
	};
	
	private EventListener onBoltFlashStart = new EventListener() {

		@Override
		public void onEvent(Event event) {
			Bolt bolt = (Bolt) event.getData();
			String flavor = bolt.getFlavor();
			Lightening lightening = (Lightening) myBoltToLightening.get(flavor);
			if (null != lightening) {
				int boltType =lightening.getBolt().getType();
				if(boltType == BoltBox.BOLT_TYPE_HORISONTAL)
				{
					lightening.setType(Lightening.TYPE_HORISONTAL);
					
					GOTOAndStop gotoClip = lightening.getClip();
					if(gotoClip != null)
					{
						// cycle through the horizontal frames h1..hN_SAMPLES
						myLightningFrameIndex++;
						// The index is shared by all bolts and starts at 1, so the first
						// horizontal flash shows h2; after h7 it wraps to h1.
						if(myLightningFrameIndex == N_SAMPLES + 1)
							myLightningFrameIndex = 1;
						
						String frame = "h" + myLightningFrameIndex;
						gotoClip.gotoAndStop(frame);
					}
				}
				else
				{
					lightening.setType(Lightening.TYPE_VERTICAL);
				
					lightening.show();
					// X lands within 80 of the center; y lifts the bolt by 4 to 14 percent of its
					// body height.
					double x = (myWidth/2.0) + ((Math.random() * 2 - 1) * 80);
					double y = -(lightening.getBody().getHeight() * (0.04 + Math.random() * 0.10));
					lightening.setX((float) x);
					lightening.setY((float) y);
				}				
				lightening.start();
			}
		}
	};
	
	private EventListener onBoltFlashEnd = new EventListener() {

		@Override
		public void onEvent(Event event) {
			Bolt bolt = (Bolt) event.getData();
			String flavor = bolt.getFlavor();
			Lightening lightening = (Lightening) myBoltToLightening.get(flavor);
			if (null != lightening) {
				lightening.hide();
			}
		}
	};

	private EventListener onBoltFinish = new EventListener() {

		@Override
		public void onEvent(Event event) {
			Bolt bolt = (Bolt) event.getData();
			String flavor = bolt.getFlavor();
			if (myBoltToLightening.containsKey(flavor)) {
				// Removed from the map before it is detached and disposed.
				Lightening lightening = (Lightening) myBoltToLightening.remove(flavor);
				removeChild(lightening);
				lightening.dispose();
			}
		}
	};
	
	private Task.OnFinishListener onPreloadFinish = new Task.OnFinishListener(){

		@Override
		public void onFinish(TaskEvent e) {
			if(myPreloadTask.isSuccess())
			{
				myAtlas = myPreloadTask.getAtlas();	
			}
			myPreloadTask = null;
			invalidate();
		}
	};
	
	int myLightningFrameIndex = 1;
	/**
	 * Maps bolt flavor to its live Lightening.
	 */
	HashMap myBoltToLightening = new HashMap();

	public LighteningBox(SkyModel model) {
		super(model);
	}

	@Override
	protected void doContentVisible(boolean value) {
		ThunderModel thunderModel = myModel.stageModel.thunder;
		// Listening only while visible means a hidden box creates and starts no lightning.
		if (value) {
			thunderModel.onStart.add(onBoltStart);
			thunderModel.onFlashStart.add(onBoltFlashStart);
			thunderModel.onFlashEnd.add(onBoltFlashEnd);
			thunderModel.onFinish.add(onBoltFinish);
		} else {
			thunderModel.onStart.remove(onBoltStart);
			thunderModel.onFlashStart.remove(onBoltFlashStart);
			thunderModel.onFlashEnd.remove(onBoltFlashEnd);
			thunderModel.onFinish.remove(onBoltFinish);
		}
	}

	@Override
	protected void doLayout() {
		Set<String> keys = myBoltToLightening.keySet();
		for (String flavor: keys) {
			Lightening lightening = (Lightening) myBoltToLightening.get(flavor);
			// Example: height 500 gives 525 / body height. With 40% chance the scale is cut by up
			// to 0.5, chosen anew on each layout.
			float ls = (myHeight + myHeight*0.05f) / lightening.getBody().getHeight();
					
			if(Math.random() < 0.4f)
				ls -= Math.random()/2;

			lightening.setScaleX(ls);
			lightening.setScaleY(ls);

			// Lifts the bolt by a tenth of its body height so its top starts above the box.
			lightening.setY(-lightening.getBody().getHeight() * 0.1f);
		}
	}
	
	final void preload() {

		// At most one load runs at a time; the atlas is read from the stage's clip directory plus
		// the lightening path, using the stage renderer.
		if (null == myPreloadTask) {
			String resourcesDir = myModel.stageModel.clipDir;
			String resourceDir = resourcesDir + "/" +TEXTURE_PATH;
			myPreloadTask = new TextureAtlasLoadTask(stage.renderer, resourceDir);
			myPreloadTask.onFinishCallback = onPreloadFinish;
			myPreloadTask.start();
		}
	}
}
