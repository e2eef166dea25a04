/*
 * The root stage box. It creates its own YoStageModel, the sky model, the sun glow box and a
 * container for the landscape, and init() adds the cover box, initialises the sky and glow, and
 * takes the horse atlas tasks. One landscape is hosted at a time, with the stub landscape used for
 * null or when attach fails. Layout sizes the landscape to the stage, centres it vertically when
 * it is shorter, and clips the stage and cover box to the overlap. Horse and cow animation sources
 * are built on demand from their atlas tasks and cached per index. Without a selected landscape,
 * doLayout only logs an error.
 */
package yo.lib.stage;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.Range;
import rs.lib.display.MovieClipSetSource;
import rs.lib.display.RsBox;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Texture;
import rs.lib.sound.RsSoundManager;
import rs.lib.texture.TextureAtlas;
import rs.lib.texture.TextureAtlasLoadTask;
import rs.lib.util.RsUtil;
import rs.lib.util.StringUtil;

import yo.lib.animals.horse.Horse;
import yo.lib.animals.horse.Horse.TrackInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.cover.CoverBox;
import yo.lib.stage.landscape.ILandscapeHost;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.StubLandscape;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.sky.ClassicSky;
import yo.lib.stage.sky.model.SkyModel;
import yo.lib.stage.sky.space.SunGlowBox;

public final class YoStage extends StagePartBox implements ILandscapeHost {
	private RsBox myLandscapeContainer;

	/**
	 * Models other then YoStageModel
	 */
	private SkyModel mySkyModel;
	
	/*
	 * Display objects other then YoStagePart
	 */
	private SunGlowBox mySunGlowBox;
	
	/*
	 * Created on the first getClassicSky() call
	 */
	private ClassicSky myClassicSky;

	private Landscape myLandscape;
	
	/**
	 * Error had place during load / setup of the landscape
	 */
	private Exception myLandscapeError;

	private StubLandscape myStubLandscape;
	public Signal onLandscapeChange = new Signal();
	
	/**
	 * X and Y rotation of screen parallax, passed to the landscape.
	 */
	private Point myParallaxRotation = new Point(0, 0);
	
	/**
	 * Desired landscape horizontal scroll position, passed to the landscape.
	 * 0.5 by default.
	 */
	private float myScrollXRatio = 0.5f;
	
	public YoStage(MomentModel momentModel, PixiRenderer renderer, Range todRange, RsSoundManager soundManager) {
		super(new YoStageModel(momentModel, renderer, todRange, soundManager));
		// Back-link so the model can reach its stage.
		myModel.stage = this;
		
		mySkyModel = new SkyModel(myModel);
		if (mySkyModel != null) {
			mySkyModel.useHackScreenGap = false;
		}
		
		myLandscapeContainer = new RsBox();
		// The landscape container is added before the sun glow box, and the cover box is added
		// after both in init(), which fixes their child order.
		addChild(myLandscapeContainer);

		
		mySunGlowBox = new SunGlowBox(myModel);
		mySunGlowBox.setSkyModel(mySkyModel);
		addChild(mySunGlowBox);
	}
	
	
	public void init() {
		myCoverBox = new CoverBox(myModel);
		addChild(myCoverBox);

		// getClassicSky() creates the sky on its first call, so this also builds it.
		getClassicSky().init();
		getSunGlowBox().init();
		
		// Tasks that failed are logged and not stored, so a later requestHorseSource() for that
		// index reports a missing task and returns null.
		for(int i = 0; i < Horse.ROLE_COUNT; i++) {
			TextureAtlasLoadTask loadTask = myModel.getCoreTextures().horseAtlasTasks[i];
			if (loadTask != null) {
				if (loadTask.getError() == null) {
					setHorseAtlasTask(i, loadTask);
				}
				else {
					D.severe("Horse load error...\n" + loadTask.getError());
				}
			}
		}		
	}
	
	private CoverBox myCoverBox;


	/**************
	 *** SAFETY ***
	 **************/

	@Override
	protected void doDisposeBox () {
		// The landscape is disposed before the model, because the model is disposed last and
		// myModel is null afterwards.
		removeChild(myLandscapeContainer);

		if (myLandscape != null) {
			myLandscape.dispose();
			myLandscape = null;
		}

		removeChild(mySunGlowBox);
		mySunGlowBox.dispose();
		mySunGlowBox = null;
		
		if (myCoverBox != null) {
			removeChild(myCoverBox);
			myCoverBox.dispose();
			myCoverBox = null;
		}
		
		mySkyModel.dispose();
		
		myModel.dispose();
		myModel = null;
	}

	/***************
	 *** PLAYING ***
	 ***************/
	@Override
	protected void doContentPlay(boolean v) {
		// Play state goes to the model first, which also reaches the model's sound, and then to
		// the landscape if one is attached.
		myModel.setPlay(v);

		if (myLandscape != null) {
			myLandscape.setPlay(v);
		}
	}
	

	/**************
	 *** LAYOUT ***
	 **************/
	
	
	@Override
	protected void doContentVisible (boolean v) {
		if (v) {
			invalidate();
		}
	}

	
	/**
	 * Lays out only the landscape and clips the stage to it
	 */
	@Override
	protected void doLayout () {
		if (myLandscape == null) {
			D.severe("LandscapeHost.doLayout(), landscape missing");
			return;
		}
		
		// The landscape check comes first, so a missing landscape is logged even while the content
		// is hidden.
		if (!isContentVisible()) return;

		myLandscape.setViewport(myWidth, myHeight);
		myLandscape.apply();
		
		/* vertically center if landscape height is less the YoStage height */
		if (myLandscape.getHeight() < myHeight) {
			// Example: with a stage 600 high and a landscape 400 high, y = 300 - 200 = 100.
			myLandscape.setY(myHeight / 2f - myLandscape.getHeight() / 2f);
		}
		else {
			myLandscape.setY(0);
		}
		
		// Scroll and parallax are reapplied after setViewport, since
		// reflectScrollAndParallaxToLandscape() skips a landscape whose width is still 0.
		reflectScrollAndParallaxToLandscape();


		Rectangle clipRect1 = new Rectangle(0, 0, myWidth, myHeight);
		Rectangle lRect = new Rectangle(myLandscape.getX(), myLandscape.getY(), myLandscape.getWidth(), myLandscape.getHeight());
		// Example: an 800 x 600 stage and a 1000 x 400 landscape at (0, 100) give a clip of (0,
		// 100, 800, 400). When the two rectangles do not overlap, the cover box keeps its old
		// bounds.
		Rectangle clipRect = clipRect1.intersection(lRect);
		if (myCoverBox != null && clipRect != null) {
			myCoverBox.setBounds2(clipRect);
		}
		setClipRect(clipRect);
	}


	/**********************
	 *** LANDSCAPE HOST ***
	 *********************/
	
	
	public void selectLandscape (Landscape landscape) {
		if (landscape == null) {
			// Null selects the stub landscape, so myLandscape is never left empty by this method.
			landscape = getStubLandscape();
		}
		
		if (myLandscape == landscape) return;
		
		if (myLandscape != null) {
			myLandscapeContainer.removeChild(myLandscape);
			try {
				// The stub is cached and reused, so it is only detached; any other outgoing
				// landscape is detached and disposed. Errors here are logged and the swap goes on.
				if (myLandscape == getStubLandscape()) {
					getStubLandscape().detach();
				}
				else {
					myLandscape.detach();
					myLandscape.dispose();
				}
			}
			catch (Exception e) {
				D.severe("YoStage, landscape.detach(), error..." + e + ", stack trace...\n" + RsUtil.formatStackTrace(e));
			}
		}
		
		try {
			landscape.attach(this, landscape.info);
		}
		catch (Exception e) {
			D.severe("YoStage, landscape.attach(), error..." + e + ", stack trace...\n" + RsUtil.formatStackTrace(e));
			// If attaching fails, the stub is attached instead with the single-argument attach,
			// and it becomes the current landscape.
			landscape = getStubLandscape();
			landscape.attach(this);
		}
		myLandscape = landscape;
		// The model, play state, container and listeners are updated only after attach succeeds or
		// falls back, so they always see the landscape that is actually attached.
		myModel.setLandscapeModel(landscape);
		landscape.setPlay(myIsContentPlay);
		myLandscapeContainer.addChild(landscape);
		onLandscapeChange.dispatch(null);
		// Layout runs at once only when visible; otherwise doContentVisible() invalidates the next
		// time the content is shown.
		if (isContentVisible()) {
			invalidate();
			apply();
		}
	}

	public void setLandscapeError(Exception error) {
		// RsUtil.equal is used so that listeners hear only real changes, including a change to or
		// from null.
		if (!RsUtil.equal(myLandscapeError, error)) {
			myLandscapeError = error;
			onLandscapeChange.dispatch(null);
		}
	}
	
	public Exception getLandscapeError() {
		return myLandscapeError;
	}

	/**************
	 *** GETTERS***
	 *************/

	@Override
	public YoStageModel getStageModel() {
		return myModel;
	}
	
	@Override
	public ClassicSky getClassicSky() {
		if (myClassicSky == null) {
			myClassicSky = new ClassicSky(mySkyModel);
		}
		return myClassicSky;
	}
	
	public SunGlowBox getSunGlowBox() {
		return mySunGlowBox;
	}
	
	@Override
	public SkyModel getSkyModel() {
		return mySkyModel;
	}
	
	public Landscape getLandscape() {
		return myLandscape;
	}
	
	
	/**************
	 *** HORSES ***
	 **************/

	private TextureAtlasLoadTask[] myHorseAtlasTasks = new TextureAtlasLoadTask[2];
	/**
	 * Index 0 holds the horse atlas and index 1 the cow atlas, matching createHorseSource() and
	 * YoStageCoreTextures.
	 */
	public void setHorseAtlasTask(int index, TextureAtlasLoadTask t) {
		myHorseAtlasTasks[index] = t;
	}
	
	MovieClipSetSource[] myHorseSources = new MovieClipSetSource[2]; 
	
	@Override
	public MovieClipSetSource getHorseSource(int index) {
		return myHorseSources[index];
	}
	@Override
	public void requestHorseSource(final int index, final MovieClipSetSource.Callback callback) {
		// A cached source is handed back synchronously, before any task is checked.
		if (myHorseSources[index] != null) {
			callback.onReady(myHorseSources[index]);
			return;
		}
		final TextureAtlasLoadTask technologyTask = myHorseAtlasTasks[index];
		if (technologyTask == null) {
			D.severe("YoStage.requestHorseSource(), atlas task missing, index=" + index);
			callback.onReady(null);
			return;
		}
		if (technologyTask.isFinished()) {
			requestHorseSource(index, technologyTask, callback);
			return;
		}
		// An unfinished task gets a finish listener, and it is started only if it is not already
		// running, so a request made during loading does not restart it.
		technologyTask.onFinishSignal.add(new EventListener() {
			
			@Override
			public void onEvent(Event e) {
				requestHorseSource(index, technologyTask, callback);
			}
		});
		if (!technologyTask.isRunning()) {
			technologyTask.start();
		}
	}
	
	final void requestHorseSource(final int index, TextureAtlasLoadTask task, final MovieClipSetSource.Callback callback) {
		task.requestAtlas(new TextureAtlasLoadTask.Callback() {
			
			@Override
			public void onReady(TextureAtlas atlas) {
				// The source is cached before the callback runs, so later requests get it
				// synchronously.
				myHorseSources [index] = createHorseSource(index, atlas);
				
				callback.onReady(myHorseSources[index]);
			}
		});
	}
	
	final MovieClipSetSource createHorseSource(int index, TextureAtlas atlas) {
		MovieClipSetSource source = null;
		// A null atlas produces a null source, which is cached and passed to the callback as it
		// is.
		if (atlas != null) {
			
			
			ArrayList<MovieClip> list = new ArrayList<MovieClip>();
			TrackInfo[] tracks = null;

			if (index == 0) tracks = Horse.HORSE_TRACKS_INFO;
			else if (index == 1) tracks = Horse.COW_TRACKS_INFO;
			
			for(int i = 0; i < tracks.length; i++) {
				TrackInfo ti = tracks[i];
				Texture[] textures = new Texture[ti.nframes];
				for(int j = 0; j < textures.length; j++) {
					// Frame textures are looked up as the track name, an underscore and the
					// zero-padded frame index, counting from 0 to nframes - 1.
					textures[j] = atlas.createTexture (ti.name + "_" + StringUtil.zeroPad(j));
				}
				
				MovieClip mc = new MovieClip(textures);
				mc.name = ti.name;
	            
				float scale = 1f;
	            String dpiId = textures[0].getBaseTexture().dpiId;
	            if (dpiId != null) {
	            	// The scale is the atlas dpi relative to mdpi; for example, if
	            	// getScaleForDpiId gave 2 for the atlas and 1 for mdpi, the scale would be 2,
	            	// and the horse factor of 0.5 below would make it 1.
	            	scale = DeviceProfile.getScaleForDpiId(dpiId) / DeviceProfile.getScaleForDpiId("mdpi");
	            }
	            
	            if (index == 0) {
	    			float dpiScale = 0.5f;
		    		scale = scale * dpiScale;
	            	// With a horse scale of 1, the pivot is at (28.5, 56).
	            	mc.setPivotX(57 * scale / 2f);
	    			mc.setPivotY(112 * scale / 2f);
	    			if (ti.name == "turn") {
	    				mc.setPivotX(mc.getPivotX() + 22 * scale / 2f);
	    			}
	    		}
	    		else if (index == 1) {
	    			float dpiScale = 0.25f;
	    			scale = scale * dpiScale;
	    			// With a cow scale of 0.5, the pivot is at (29.5, 40).
	    			mc.setPivotX(59 * scale);
	    			mc.setPivotY(80 * scale);
	    			if (ti.name == "turn") {
	    				mc.setPivotX(mc.getPivotX() +  32 * scale);
	    				mc.setPivotY(mc.getPivotY() -  2 * scale);
	    			}
	    		}
				list.add(mc);
			}
			
			MovieClip[] clips = list.toArray(new MovieClip[list.size()]);
			source = new MovieClipSetSource(clips);
		}
		return source;
	}
	
	/***************************
	 *** PARALLAX and SCROLL ***
	 ***************************/
	public void setParallaxRotation(float parallaxRotationX, float parallaxRotationY) {
		// Unchanged values return early, so the landscape and sun glow are not touched.
		if (myParallaxRotation.x == parallaxRotationX && myParallaxRotation.y == parallaxRotationY) return;
		
		myParallaxRotation.x = parallaxRotationX;
		myParallaxRotation.y = parallaxRotationY;
		
		reflectScrollAndParallaxToLandscape();
	}
	
	/* 
	 * Sets landscape scroll position
	 */
	public void setScrollXRatio(float value) {
		if (myScrollXRatio != value) {
			myScrollXRatio = value;
			reflectScrollAndParallaxToLandscape();
		}
	}
	
	public float getScrollXRatio() {
		return myScrollXRatio;
	}

	/**
	 * The landscape scroll position as a ratio, as setScrollXRatio takes it.
	 */
	public void setScrollX(float value) {
		setScrollXRatio(value);
	}
	
	
	private void reflectScrollAndParallaxToLandscape() {
		// With no landscape or a zero width, the values stay stored here and are applied from
		// doLayout() once the landscape has a size.
		if (myLandscape == null || myLandscape.getWidth() == 0) return;
		
		myLandscape.setParallaxRotation(myParallaxRotation.x, myParallaxRotation.y);
		myLandscape.setScrollXRatio(myScrollXRatio);
		// The sun glow follows the sky model's position after the landscape has taken the new
		// scroll and parallax.
		mySunGlowBox.setX(mySkyModel.getX());
		mySunGlowBox.setY(mySkyModel.getY());
		
	}
	

	/******************
	 *** LANDSCAPES ***
	 ******************/
	public StubLandscape getStubLandscape() {
		// A single stub is created lazily and kept, which lets selectLandscape() recognise it by
		// identity.
		if (myStubLandscape == null) {
			myStubLandscape = new StubLandscape(myModel);
		}
		return myStubLandscape;
	}


	public CoverBox getCoverBox() {
		return myCoverBox;
	}

}
