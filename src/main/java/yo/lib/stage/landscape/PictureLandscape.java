/*
 * Shows a single photo as the landscape. It adds an optional classic sky and, inside the land, a
 * LandSeasonBook whose every season resolves to the same photo and optional mask through
 * PictureSeasonLoadTask. The book's dob is tinted with the ambient light color at init, whenever
 * the book changes and on light or full stage model changes. Parallax is set with no rotation
 * shift, a focal length of 1 and a land distance of 1000.
 */
package yo.lib.stage.landscape;

import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.PixiRenderer;
import rs.lib.texture.SpriteTreeLoadTask;

import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.landscape.parts.SeasonBook;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.sky.ClassicSkyLandscapePart;

public class PictureLandscape extends Landscape {

	@Override
	protected void doDispose()
	{
		// Detaches the listener that doInit added, before the base class disposes.
		mySeasonBook.onChange.remove(onSeasonBookChange);
		super.doDispose();
	}
  
	LandSeasonBook mySeasonBook;
	
	public PictureLandscape() {
		super();
		setParallaxRotationLandMaxShift(0, 0);
		setParallaxFocalLength(1);
		setParallaxDistanceToLand(1000);
	}

	@Override
	protected void doInit() {

		LandscapePart lp = null;
		if(info.wantSky()) {
			// The sky is anchored on "land", so its created dob is inserted beneath the land child
			// in draw order.
			lp = new ClassicSkyLandscapePart("sky", "land");
			myRootPart.add(lp);
		}
		
		mySeasonBook = new LandSeasonBook("landSeasonBook");
		mySeasonBook.delegateSeasonToUrl = myDelegateSeasonToUrl;
		mySeasonBook.delegateSeasonToLoadTask = myDelegateSeasonToLoadTask;
		
		// The same distance of 1000 that the constructor sets as the land distance.
		mySeasonBook.setParallaxDistance(1000);
		mySeasonBook.onChange.add(onSeasonBookChange);
		getLand().add(mySeasonBook);
		
		updateLight();
	}
	
	/**
	 * Every season id resolves to the one photo URL.
	 */
	private SeasonBook.SeasonToUrl myDelegateSeasonToUrl = new SeasonBook.SeasonToUrl() {
		
		@Override
		public String get(String seasonId) {
			return info.getPhotoUrl();
		}
	};
	
	/**
	 * Returns no task when the info has no photo URL; a null mask URL is passed through as it is.
	 */
	private SeasonBook.SeasonToLoadTask myDelegateSeasonToLoadTask = new SeasonBook.SeasonToLoadTask() {
		
		@Override
		public SpriteTreeLoadTask create(PixiRenderer renderer, String seasonId) {
			LandscapeInfo info = PictureLandscape.this.info;
			String photoUrl = info.getPhotoUrl();
			if (photoUrl == null) {
				return null;
			}
			String maskUrl = info.getMaskUrl();
			PictureSeasonLoadTask task = new PictureSeasonLoadTask(PictureLandscape.this.myStageModel.renderer, photoUrl, maskUrl);
			return task;
		}
	};
	
	private EventListener onSeasonBookChange = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			updateLight();
		}
	};
	
	/**
	 * A reused buffer that is refilled by each updateLight call.
	 */
	private float[] colorTransform = CtvUtil.createVector();
	
	/**
	 * Turns the ambient ARGB color into a color transform vector and fills it into the season
	 * book's dob.
	 */
	private void updateLight() {
		int argb = getStageModel().light.getAmbientLightColor();
		DisplayObject dob = mySeasonBook.getDob();
		CtvUtil.colorLightTranform(colorTransform, argb);
		CtvUtil.fill(dob, colorTransform);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// Only full or light changes retint; other deltas leave the photo as it is.
		if(delta.all || delta.light) {
			updateLight();
		}
	}
	
	@Override
	public boolean wantSky() {
		return info.wantSky();
	}

	
	
}
