/*
 * Loads one sprite tree per season from a URL built from dir and the season id, and attaches its
 * root under the part's dob as the content. The first tree comes through a preload task
 * contributed to a composite task. Later, day changes go through onPossibleSeasonChange() and
 * requestSeasonLoad(), which keep one load at a time and swap trees on success. Season ids are
 * mapped through the climate before loading, subclasses hook in around attach and detach, and
 * onChange fires after each successful load.
 */
package yo.lib.stage.landscape.parts;

import org.json.JSONException;

import rs.lib.D;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.texture.SimpleSpriteTreeLoadTask;
import rs.lib.texture.SpriteTree;
import rs.lib.texture.SpriteTreeLoadTask;
import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.ClimateUtil;
import yo.lib.stage.IHitPointChecker;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

public class SeasonBook extends LandscapePart implements IHitPointChecker {
	/**
	 * Gives the URL of a season's sprite tree; seasons with equal URLs share one tree.
	 */
	public interface SeasonToUrl {
		String get(String seasonId);
	}

	/**
	 * Creates the task that loads a season's sprite tree.
	 */
	public interface SeasonToLoadTask {
		SpriteTreeLoadTask create(PixiRenderer renderer, String seasonId);
	}
	
	protected SpriteTree mySeasonSpriteTree;
	public String dir = null;
	public Signal onChange = new Signal();
	
	/**
	 * URL of the attached tree; compared with new URLs so seasons sharing a tree cause no reload.
	 */
	String mySeasonUrl;
	SpriteTreeLoadTask mySeasonLoadTask;
	Exception mySeasonLoadError;
	String mySeasonId = null;
	String myLoadingSeasonUrl;
	/**
	 * Non-null only while a load is pending, and then used instead of mySeasonId in season checks.
	 */
	String myLoadingSeasonId = null;
	
	private String myClimateId = null;

	
	private Task.OnFinishListener onSeasonPreload = new Task.OnFinishListener() {
		public void onFinish (TaskEvent e) {
			Task task = e.getTask();
			myLoadingSeasonId = null;
			myLoadingSeasonUrl = null;
			mySeasonLoadTask = null;
			
			if(task.isSuccess()) {
				// Only the first successful preload installs a tree; it records the model's
				// current season id rather than the id that was loaded.
				if(mySeasonId == null) {
					mySeasonId = getLandscape().getStageModel().momentModel.day.getSeasonId();
					mySeasonUrl = getSeasonUrlForId(mySeasonId);
					mySeasonSpriteTree = ((SpriteTreeLoadTask)task).getSpriteTree();
					// a book not attached yet gets its tree in doAttach()
					if(myIsAttached) attachSeason();
				}
				onChange.dispatch();
			}
			
		}
	};

	private Task.OnFinishListener onSeasonLoad = new Task.OnFinishListener() {
		public void onFinish (TaskEvent e) {
			Task task = e.getTask();
			mySeasonLoadTask = null;
			if(task.isSuccess()) {
				// The old content is detached before the tree is replaced, because detachSeason()
				// removes the current content dob.
				detachSeason();
				mySeasonSpriteTree = ((SpriteTreeLoadTask)task).getSpriteTree();
				mySeasonUrl = myLoadingSeasonUrl;
				attachSeason();
				mySeasonId = myLoadingSeasonId;
				myLoadingSeasonId = null;
				onChange.dispatch();
			} else {
				// On failure the current tree stays, and clearing the loading id lets the next day
				// change retry.
				myLoadingSeasonId = null;
			}
		}
	};

	public SeasonBook(String name) {
		this(name, null);
	}
	
	public SeasonBook(String name, String baseUrl) {
		super(name, baseUrl);
		// The content dob is not made automatically; attachSeason() sets it from the tree root.
		myIsAutoContentDob = false;
	}

	protected void doDispose () {
		if(mySeasonLoadTask != null) {
			mySeasonLoadTask.cancel();
			mySeasonLoadTask = null;
		}
		if(this.mySeasonSpriteTree != null) {
			this.mySeasonSpriteTree.dispose();
			this.mySeasonSpriteTree = null;
		}
	}

	protected void doContributePreloadTask (CompositeTask task, YoStageModel stageModel) {
		String seasonId = stageModel.momentModel.day.getSeasonId();
		// A preload needs a known season; a null id fails at once with the moment model in the
		// message.
		if(seasonId == null) throw new RuntimeException("seasonId is null, momentModel...\n" + stageModel.momentModel);
		mySeasonLoadTask = createSeasonLoadTask(stageModel, seasonId);
		mySeasonLoadTask .onFinishCallback = onSeasonPreload;
		myLoadingSeasonId = seasonId;
		myLoadingSeasonUrl = getSeasonUrlForId(seasonId);
		task.add(mySeasonLoadTask, true);
	}

	protected void doInit () {
	}

	protected void doStart () {
		this.setDpiScale(this.getLandscape().getDpiScale());
	}

	protected void doStageModelChange (YoStageModelDelta delta) {
		// Changes while detached are logged and dropped; doAttach() rechecks the season instead.
		if(!myIsAttached) {
			D.severe("SeasonBook, model change event when not attached");
			return;
		}
		if(delta.all || delta.day) this.onPossibleSeasonChange();
	}

	protected void doAttach () {
		if(mySeasonSpriteTree != null) {
			if(mySeasonSpriteTree.getRoot() == null) throw new RuntimeException("SeasonBook.doAttach(), spriteTree.getRoot() is null, skipped, mySeasonId=" + mySeasonId + ", path=" + myPath);
			this.attachSeason();
			// The season may have changed while detached, so it is rechecked right after
			// attaching.
			this.onPossibleSeasonChange();
		}
	}

	protected void doDetach () {
		this.detachSeason();
	}

	final void attachSeason () {
		// Needs a loaded tree; invalidating and applying the landscape makes it take in the new
		// content.
		DisplayObjectContainer seasonDob = mySeasonSpriteTree.getRoot();
		((DisplayObjectContainer)this.getDob()).addChild(seasonDob);
		this.setContentDob(seasonDob);
		this.doAfterAttachSeason();
		this.getLandscape().invalidate();
		this.getLandscape().apply();
	}

	final void detachSeason () {
		// The hook runs while the old content dob is still set.
		this.doBeforeDetachSeason();
		if(this.myContentDob != null) {
			((DisplayObjectContainer)this.getDob()).removeChild(myContentDob);
			this.setContentDob(null);
		}
	}
	
	protected void doAfterAttachSeason () {
	}

	protected void doBeforeDetachSeason () {
	}

	protected DisplayObject createDobForKey (String name) {
		if(!this.myIsAttached) throw new RuntimeException("SeasonBook is not attached");
		if(mySeasonSpriteTree == null) throw new RuntimeException("myCurrentSpriteTree is null, name=" + name + ", seasonBook is attached");
		DisplayObject dob = null;
		try {
			// A JSONException is printed and null returned, so callers can get a null dob.
			dob = mySeasonSpriteTree.buildDobForKey(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dob;
	}

	public boolean hitTestPoint(float x, float y) {
		return false;
	}

	private void onPossibleSeasonChange () {
		String seasonId = this.stageModel.momentModel.day.getSeasonId();
		// With a load pending, the pending season is compared; otherwise the attached season is.
		if(myLoadingSeasonId != null) {
			if(RsUtil.equal(myLoadingSeasonId, seasonId)) return;
		} else {
			if(RsUtil.equal(mySeasonId, seasonId)) return;
		}
		String seasonUrl = this.getSeasonUrlForId(seasonId);
		// A different season whose URL equals the attached one needs no load, as a custom
		// delegateSeasonToUrl can map several ids to one tree.
		if(RsUtil.equal(mySeasonUrl, seasonUrl)) return;
		myLoadingSeasonUrl = seasonUrl;
		this.requestSeasonLoad(seasonId);
	}

	private void requestSeasonLoad (String seasonId) {
		// One load at a time: a pending load for another season is cancelled before the new task
		// replaces it.
		if(myLoadingSeasonId != null) {
			if(RsUtil.equal(myLoadingSeasonId, seasonId)) return;
			if(!RsUtil.equal(myLoadingSeasonId, seasonId)) {
				this.mySeasonLoadTask.cancel();
				D.p("Season loading cancelled, myLoadingSeasonId=" + myLoadingSeasonId +  ", seasonId=" + seasonId);
			}
		}
		myLoadingSeasonId = seasonId;
		mySeasonLoadTask = this.createSeasonLoadTask(this.stageModel, seasonId);
		mySeasonLoadTask.onFinishCallback = this.onSeasonLoad;
		mySeasonLoadTask.start();
	}

	final String getSeasonUrlForId (String seasonId) {
		return this.delegateSeasonToUrl.get(seasonId);
	}

	private String adjustSeasonIdToClimate (String seasonId) {
		if(myClimateId != null) {
			// Maps the id from the default climate to myClimateId; a null result, or no climate
			// set, keeps the original id.
			String climateSeasonId = ClimateUtil.reflectSeasonId(ClimateUtil.DEFAULT, myClimateId, seasonId);
			if(climateSeasonId != null) seasonId = climateSeasonId;
		}
		return seasonId;
	}

	public SeasonToUrl delegateSeasonToUrl = new SeasonToUrl() {
		public String get (String seasonId) {
			if(dir == null) throw new RuntimeException("dir is null");
			String baseUrl = dir;
			if(!baseUrl.endsWith("/")) baseUrl += "/";
			// Example: dir "textures" and season "winter" give "textures/winter"; a dir already
			// ending in "/" gets no second slash.
			return baseUrl + seasonId;
		}		
	};
	
	public SeasonToLoadTask delegateSeasonToLoadTask = new SeasonToLoadTask() {
		public SpriteTreeLoadTask create (PixiRenderer renderer, String seasonId) {
			SpriteTreeLoadTask task = new SimpleSpriteTreeLoadTask(renderer, delegateSeasonToUrl.get(seasonId));
			task.setName("SeasonBook.delegateSeasonToLoadTask " + getLandscape().info);
			return task;
		}		
	};

	private SpriteTreeLoadTask createSeasonLoadTask (YoStageModel stageModel, String seasonId) {
		// Only the task sees the climate-adjusted id; mySeasonUrl and myLoadingSeasonUrl are built
		// from the unadjusted id.
		String climateSeasonId = this.adjustSeasonIdToClimate(seasonId);
		return this.delegateSeasonToLoadTask.create(stageModel.renderer, climateSeasonId);
	}

	public void setClimateId (String id) {
		// Affects only loads started afterwards; the attached tree is not reloaded.
		myClimateId = id;
	}

	public Exception getSeasonLoadError () {
		return mySeasonLoadError;
	}

	public String debugSeasonId;
	
}
