/*
 * Keeps a tree of landscape parts, each of which may bind to a display object in the stage tree
 * and pass work down to its children. Calls are meant to come in order: init runs doInit depth
 * first, contributePreloadTask lets each part add subtasks, start runs doStart, and attach and
 * detach bind or release display objects top-down. Dispose then tears the subtree down. Landscape,
 * DPI scale and parallax distance are inherited from ancestors when not set, and each is cached
 * until a setter clears it. Subclasses plug in through the protected do* hooks.
 */
package yo.lib.stage.landscape;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.sound.RsSoundManager;
import rs.lib.task.CompositeTask;
import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

public class LandscapePart {
	protected String myPath;
	private String myAnchor;
	/**
	 * Holds LandscapePart instances, and their order sets the order of init, start, attach and
	 * specialEvent handling.
	 */
	public ArrayList myChildren;
	public LandscapePart myParent;
	public Landscape myLandscape;
	public YoStageModel stageModel;
	
	
	/**
	 * These are applied only to a display object this part creates itself, multiplied by
	 * getDpiScale; NaN leaves that coordinate as created.
	 */
	public float vectorX = Float.NaN;
	public float vectorY = Float.NaN;
	
	protected boolean myIsInitiallized = false;
	protected boolean myIsStarted = false;
	
	public boolean myIsAttached = false;
	private boolean myIsVisible = true;
	
	/**
	 * NaN means the part inherits the scale from its parent; myDpiScaleCache holds that inherited
	 * value until deepInvalidateDpiScaleCache clears it.
	 */
	protected float myDpiScale = Float.NaN;
	private float myDpiScaleCache = Float.NaN;
	
	/**
	 * Part or content display object  
	 */
	protected DisplayObject myDob;
	
	/**
	 * Non-null if part had created display object itself
	 * (will be removed from its parent on detach)
	 */
	protected DisplayObject myCreatedDob;
	
	protected boolean myIsDisposed = false;
	
	protected DisplayObjectContainer myContentDob;
	
	/**
	 * When true, getContentDob falls back to myDob and then to the parent's content, and attach
	 * attaches children itself; when false, only an explicit setContentDob provides content.
	 */
	protected boolean myIsAutoContentDob = true;


	
	/**
	 * Parallax distance set on this part, NaN if inherited from ancestors
	 */
	protected float myParallaxDistance = Float.NaN;
	
	/**
	 * Is parallax distance set on any part in any subtree
	 * of this part.
	 */
	private boolean myIsParallaxSetInDescendant = false;
	
	/**
	 * myIsParallaxSetInDescendant cache
	 */
	private boolean myIsParallaxSetInDescendantValid = false; 
	
	/**
	 * Caches the result of requestDobParallaxDistance; the valid flag is kept separate because a
	 * cached NaN is a legal result.
	 */
	private float myDobParallaxDistance = Float.NaN;
	private boolean myIsDobParallaxDistanceValid = false;

	/**
	 * Position of the dob when it was attached; parallax shifts are added to it and detachDob
	 * restores it.
	 */
	protected Point myInitialLocation;
	

	public LandscapePart() {
		this(null);
	}
	
	public LandscapePart(String path) {
		this(path, null);
	}
	
	public LandscapePart(String path, String anchor)
	{
		myPath = path;
		myAnchor = anchor;
		myChildren = new ArrayList();
  }

	/**
	 * Runs doInit on this part, then init on each child in list order, depth first.
	 */
	public void init() {
		myIsInitiallized = true;
		doInit();
		int n = myChildren.size();
		for(int i = 0; i < n; i++)
		{
			LandscapePart lp = (LandscapePart) myChildren.get(i);
			lp.init();
		}
  }

	protected void doInit() {
  }
	
	/**
	 * Walks the tree depth first, parent before children, so every part can add subtasks to the
	 * same composite preload task.
	 */
	public void contributePreloadTask(CompositeTask preloadTask, YoStageModel stageModel) {
		doContributePreloadTask(preloadTask, stageModel);
		
		int n = myChildren.size();
		for(int i = 0; i < n; i++)
		{
			LandscapePart lp = (LandscapePart) myChildren.get(i);
			lp.contributePreloadTask(preloadTask, stageModel);
		}
  }
	
	protected void doContributePreloadTask(CompositeTask preloadTask, YoStageModel stageModel) {
  }

	/**
	 * Needs a non-null parent. After its own doStart the part binds only its own dob, and only if
	 * the parent is attached and has content; hidden parts instead hide a stage object of the same
	 * path. Each child then starts, and because this part is now attached, the child can attach
	 * itself in turn.
	 */
	void start()
	{
		if(myIsStarted)
		{
			D.severe("LandscapePart.start(), second time call");
			return;
		}
		startShallow();
		
		if(myParent.isAttached() && (myParent.getContentDob() != null))
		{
			if(myIsVisible)
			{
	    	attachShallow();
			}else {
				hideStageDob();
			}
		}
		
		int n = myChildren.size();
		for(int i = 0; i < n; i++)
		{
			LandscapePart lp = (LandscapePart) myChildren.get(i);
			if(!(lp.isStarted()))
			{
				lp.start();
			}
		}
	}
	
	private void startShallow()
	{
		if(myIsStarted)
		{
			D.severe("LandscapePart.startShallow(), second time call");
			return;
		}
		// The stage model is cached before doStart so that hooks and color helpers can use the
		// stageModel field.
		stageModel = getLandscape().getStageModel();
		
		doStart();
		myIsStarted = true;
	}
	
	/**
	 * Teardown order is detach, dispose children, hook, then unlink from the parent. The parent's
	 * remove shrinks its children list, which is what lets removeAll keep taking index 0.
	 */
	public void dispose()
	{
		if(myIsAttached)
		{
			detach();
		}
		removeAll();
		doDispose();
		
		if(myParent != null)
		{
			myParent.remove(this);
			myParent = null;
		}
		
		myLandscape = null;
		myIsDisposed = true;
	}
	
	
	protected void doStart() { 
  }

	protected void doDispose() { }

	/**
	 * Starts the part shallowly if it has not started yet, so attach also works on a part that was
	 * never started. Children are attached only when content exists and auto content mode is on,
	 * and doAfterAttach runs after them.
	 */
	void attach()
	{
		if(myIsStarted == false)
		{
			startShallow();
		}
		
		if(myIsAttached)
		{
			D.severe("LandscapePart.attach(), second call");
			return;
		}

		attachShallow();
		
		if(getContentDob() != null && myIsAutoContentDob)
		{
			doContentAttach();
			attachChildren();
		}
		doAfterAttach();
	}
		
	private void attachShallow()
	{
		if(myIsAttached)
		{
			D.severe("LandscapePart.attachShallow(), second call");
			return;
		}
		
		// The flag is set before attachDob and doAttach so that both already see the part as
		// attached.
		myIsAttached = true;
		
		attachDob();
		doAttach();
	}
	
	

	/**
	 * Undoes attach in reverse: the flag is cleared first, children are detached, then this part's
	 * hook runs and its dob is released.
	 */
	void detach()
	{
		if(!myIsAttached)
		{
			D.severe("LandscapePart.detach(), part instanceof not attached");
			return;
		}
		myIsAttached = false;
		detachChildren();
		
		doDetach();
		
		if(myDob != null)
		{
			detachDob();
		}
	}
	
	protected void doAttach() {}
	protected void doAfterAttach() {}
	protected void doDetach() { }
	protected void doContentAttach() { }
	protected void doContentDetach() { }
	
	/**
	 * Visible children that are not yet attached get attached; invisible ones hide any stage
	 * object at their path so it does not show through.
	 */
	protected final void attachChildren()
	{
		int n = myChildren.size();
		for(int i = 0; i < n; i++)
		{
			LandscapePart lp = (LandscapePart) myChildren.get(i);
			if(lp.isVisible())
			{
				if(lp.isAttached() == false)
				{
					lp.attach();
				}
			}else {
				lp.hideStageDob();
			}
		}
	}

	protected final void detachChildren()
	{
		int n = myChildren.size();
		// Iterates over a snapshot, since detach hooks of children may change myChildren while the
		// loop runs.
		ArrayList tmpList = new ArrayList(n);
		for(int i = 0; i < n; i++)
		{
			LandscapePart om = (LandscapePart)myChildren.get(i);
			tmpList.add(om);
		}
			
		for(int i = 0; i < n; i++)
		{
			LandscapePart lp = (LandscapePart) tmpList.get(i);
			if(lp.isAttached()) lp.detach();
		}
	}

	/**
	 * A non-null myDob means this part is already bound, so a second bind is refused.
	 */
	protected void attachDob()
	{
		if(myDob != null)
		{
			D.severe("LandscapePart.attachDob(), sprite instanceof already attached");
			return;
		}
		
		doAttachDob();	
	}
	
	
	
	/**
	 * Resolves myPath against the parent's content. For "a/b/tree", the container at "a/b" is
	 * found and "tree" is looked up in it. An existing child is reused and made visible but is not
	 * owned. Otherwise a new dob is created and owned, placed by vectorX and vectorY times DPI
	 * scale, and inserted either at the end or at the anchor's index. A null path binds nothing,
	 * and the part then draws into its parent's content.
	 */
	protected void doAttachDob()
	{
		if(myPath == null)
		{
			return;
		}
		
		DisplayObjectContainer parent = myParent.getContentDob();
		String name = myPath;
		DisplayObject dobInStage = null;

		final int w = myPath.lastIndexOf("/");
		if (w != -1) {
			name = myPath.substring(w + 1);
			dobInStage = DisplayUtil.findDisplayObject(parent, myPath.substring(0, w));
			if(dobInStage instanceof DisplayObjectContainer == false)
			{
				D.severe("LandscapePart.doAttachDob(), parent instanceof not container");
				return;
			}
			parent = (DisplayObjectContainer)dobInStage; 
		}
			
		
		
		DisplayObject dob = parent.getChildByName(name);
		if( dob != null)
		{
			dob.setVisible(true);
			myDob = dob;
		}else {
			dob = doCreateDob();
			myCreatedDob = dob;
			myDob = dob;

			final float vx = this.vectorX;
			final float vy = this.vectorY;
			

			
	
			// NaN check
			if (vx == vx) {
				dob.setX(vx * getDpiScale());
			}
			if(vy == vy) {
				dob.setY(vy * getDpiScale());
			}
			dob.name = name;
			
			
			if(myAnchor == null) {
				parent.addChild(dob);
			}else {
				DisplayObject anchorDob = parent.getChildByName(myAnchor);
				
				// If no anchor is found, the index defaults to size-1, so the new dob goes just
				// below the current topmost child.
				int anchorIndex = parent.children.size() - 1;
				if(anchorDob == null)
				{
					D.severe("LandscapePart.embedDob(), anchor not found, myPath="+myPath+", myAnchor="+myAnchor);
				}else {
					anchorIndex = parent.children.indexOf(anchorDob);
					if(anchorIndex == -1) {
						D.severe("LandscapePart, anchorIndex = -1, myPath="+myPath+", myAnchor="+myAnchor);
						anchorIndex = parent.children.size() - 1;
					}
				}
				// Inserting at the anchor's own index places the new dob directly beneath the
				// anchor in draw order.
				parent.addChildAt(dob, anchorIndex);
				
			}
		}
		
		// The position is recorded after the vector offset, so it serves as the baseline for
		// parallax and for restoring the dob on detach.
		setInitialLocation(dob.getX(), dob.getY());
	}
	
	
	
	/**
	 * By default the part creates an empty container so that children can draw into it; subclasses
	 * can return other display objects.
	 */
	protected DisplayObject doCreateDob() {
		return new DisplayObjectContainer();
	}

	
	/**
	 * Restoring the initial location returns a reused stage object to its unshifted position
	 * before the reference is dropped.
	 */
	private void detachDob()
	{
		if(myDob == null)
		{
			D.severe("LandscapePart.detachDob(), sprite is not attached");
			return;
		}
		
		
		doDetachDob();
		if(myInitialLocation != null)
		{
			myDob.setX(myInitialLocation.x);
			myDob.setY(myInitialLocation.y);
		}
		myDob = null;
	}
	
	
	protected void doDetachDob()
	{
		
		// Only dobs this part created are removed from the stage tree; dobs that were found and
		// reused stay in place.
		if(myCreatedDob != null && myCreatedDob.parent != null)
		{
			myCreatedDob.parent.removeChild(myCreatedDob);
		}
		myCreatedDob = null;
	}

	/**
	 * The child catches up to the parent's lifecycle: it is initialized if the parent is, and
	 * started, which may attach it, if the parent has started.
	 */
	public void add(LandscapePart part)
	{
		myChildren.add(part);
		part.myParent = this;
		if(myIsInitiallized && !(part.myIsInitiallized))
		{
			part.init();
		}
		if(myIsStarted && !(part.myIsStarted))
		{
			part.start();
		}
	}

	/**
	 * Only takes the child out of the list; the child's myParent and attachment are left as they
	 * are, and dispose handles those.
	 */
	public void remove(LandscapePart part)
	{
		if(part.myParent == this)
		{
			int i = myChildren.indexOf(part);
			if(i != -1)
			{
				myChildren.remove(i);
			}else {
				D.severe("LandscapePart.remove(), child not found in parent array.");
			}
		}
	}
	
	
	public void removeAll()
	{
		// Each child's dispose removes it from this list through remove. The counter stops the
		// loop after 1000 passes if a child never leaves.
		int safeLoopCount = 1000;
		while( myChildren.size() != 0)
		{
			LandscapePart part = (LandscapePart) myChildren.get(0);
			part.dispose();
			safeLoopCount--;
			if(safeLoopCount < 0) {
				D.severe("infinite loop in LandscapePart");
				break;
			}
		}
		myChildren = new ArrayList();
	}
	
////////////////////////////////////
//	Virtual stuff
////////////////////////////////////
	

	public void setPlay(boolean mode)
	{
		doPlay(mode);
		
		int n = myChildren.size();
		for(int i = 0; i < n; i++)
		{
			LandscapePart lp = (LandscapePart) myChildren.get(i);
			if(lp.isAttached())
			{
				lp.setPlay(mode);
			}
		}
	}

	public boolean isPlay()
	{
		return getLandscape().isPlay();
	}


	protected void doPlay(boolean mode)
	{
		
	}
	
	/**
	 * A detached part skips the whole subtree below it; each child checks its own attachment.
	 */
	void stageModelChange(YoStageModelDelta delta)
	{
		if(myIsAttached)
		{
			doStageModelChange(delta);
			
			int n = myChildren.size();
			for(int i = 0; i < n; i++)
			{
				LandscapePart lp = (LandscapePart) myChildren.get(i);
				lp.stageModelChange(delta);
			}
		}
	}
	
	protected void doStageModelChange(YoStageModelDelta delta)
	{
		
	}

	/**
	 * This part gets the event first, then children in order; the first one that returns true
	 * stops the walk, and true is passed back up.
	 */
	public boolean specialEvent(String event)
	{
		if(doSpecialEvent(event) == false)
		{
			int n = myChildren.size();
			for(int i = 0; i < n; i++)
			{
				LandscapePart lp = (LandscapePart)myChildren.get(i);
				if(lp.specialEvent(event))
				{
					return true;
				}
			}
			return false;
		}
		else {
			return true;
		}
	}
	
	protected boolean doSpecialEvent(String event)
	{
		return false;
	}
	
	
	/**
	 * This part always lays out, but only children that are both attached and visible lay out
	 * their subtrees.
	 */
	public void layout() {
		doLayout();
		
		int n = myChildren.size();
		for(int i = 0; i < n; i++)
		{
			LandscapePart lp = (LandscapePart) myChildren.get(i);
			if(lp.isAttached() && lp.isVisible()) {
				lp.layout();
			}
		}
  }

	protected void doLayout() {
  }
	
	/**
	 * Asks each ancestor in turn and returns null once the root has no parent to ask.
	 */
	protected DisplayObject createDobForKey(String key) {
		return myParent == null ? null : myParent.createDobForKey(key);
	}
	
	
	
	
	public ILandscapeHost getLandscapeHost() {
		return myLandscape.getHost();
	}
	
	/**
	 * Changing the content detaches children from the old container and reattaches them to the new
	 * one, but only while this part is attached.
	 */
	public void setContentDob(DisplayObjectContainer dob) {
		if(myContentDob != dob) {
			if(myContentDob != null) {
				detachChildren();
				doContentDetach();
			}
			myContentDob = dob;
			if(myContentDob != null && myIsAttached) {
				doContentAttach();
				attachChildren();
			}
		}
	}
	
	/**
	 * In auto mode the lookup goes explicit content, then own dob, then the parent's content,
	 * walking up the tree as needed. A holder that is not a container yields null.
	 */
	public DisplayObjectContainer getContentDob() {
		if(!myIsAutoContentDob) {
			return myContentDob;
		}else {
			DisplayObject holder = myContentDob == null ? myDob : myContentDob;
			if(holder == null) {
				holder = myParent.getContentDob();
			}
			return !(holder instanceof DisplayObjectContainer) ? null : (DisplayObjectContainer)holder;
		}
	}
	
	public DisplayObject getDob() {
		return myDob;
	}
	
	public boolean isStarted() {
		return myIsStarted;
	}
	
	public boolean isAttached() {
		return myIsAttached;
	}
	
	protected void setLandscape(Landscape landscape) {
		myLandscape =landscape;
	}
	
	/**
	 * Copies the landscape from the nearest ancestor that has one and caches it; returns null if
	 * no ancestor has one.
	 */
	public Landscape getLandscape()
	{
		if(myLandscape == null)
		{
			if(this.myParent == null)
			{
				return null;
			}
			myLandscape = this.myParent.getLandscape();
		}
		return myLandscape;
	}
	
	/**
	 * Showing a part attaches it only if the parent is attached, so a non-null parent is required.
	 * Hiding detaches the part and also hides the stage object at its path, because a reused
	 * object stays in the tree after detach.
	 */
	public void setVisible(boolean value) {
		if(myIsVisible != value) {
			myIsVisible = value;
			if(myIsVisible){
				if(this.myParent.isAttached()) {
					attach();
				}
			}else {
				if(isAttached()) {
					detach();
					hideStageDob();
					
				}
			}
		}
	}
	
	public boolean isVisible() {
		return myIsVisible;
	}
	
	
	/**
	 * 
	 * @param dob Sprite to apply the color transform to.
	 * @param distance
	 */
	protected void setDistanceColorTransformForImage(Sprite dob, float distance)
	{
		setDistanceColorTransformForImage(dob, distance, "ground");
	}
	
	
	/**
	 * Uses the thread's shared Stage vector as scratch space, filled by the stage model for this
	 * distance and type; stageModel has to be set, which happens in startShallow.
	 */
	protected void setDistanceColorTransformForImage(Sprite dob, float distance, String type)
	{
		if(dob == null)
		{
			D.severe("setDistanceColorTransform(), im=null");
			return;
		}
		final float[] vector = Stage.getThreadInstance().v;
		stageModel.findColorTransform(vector, distance, type);
		dob.setColorTransform(vector);
	}
	
	/**
	 * A building of the content: "body_mc" tinted for the distance, "snow_mc" shown in winter and
	 * the lights shown at night, each tinted as well; missing children are skipped.
	 */
	protected void updateBuilding(float distance, String lightsName) {
		// Needs a content container, since getChildByName is called on it without a null check.
		DisplayObjectContainer content = getContentDob();
		DisplayObject body = content.getChildByName("body_mc");
		if (body != null) setDistanceColorTransform(body, distance);

		DisplayObject snow = content.getChildByName("snow_mc");
		if (snow != null) {
			boolean isWinter = RsUtil.equal(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER);
			snow.setVisible(isWinter);
			if (isWinter) setDistanceColorTransform(snow, distance, "snow");
		}

		DisplayObject lights = content.getChildByName(lightsName);
		if (lights != null) {
			boolean isNight = stageModel.light.isDarkForHuman();
			lights.setVisible(isNight);
			if (isNight) setDistanceColorTransform(lights, distance, "light");
		}
	}

	/**
	 * @param dob Display object of type Sprite or container (would be applied recursively to visible children).
	 * @param distance
	 */
	protected void setDistanceColorTransform(DisplayObject dob, float distance)
	{
		setDistanceColorTransform(dob, distance, "ground");
	}
	
	/**
	 * Sprites are tinted directly and containers are walked recursively. Hidden children and
	 * everything below them are skipped, and other display object types are left unchanged.
	 */
	protected void setDistanceColorTransform(DisplayObject dob, float distance, String type)
	{
		if(dob instanceof Sprite)
		{
			setDistanceColorTransformForImage((Sprite)dob, distance, type);
		}else if(dob instanceof DisplayObjectContainer)
		{
			DisplayObjectContainer containerDob = (DisplayObjectContainer)dob;
			for(int i = 0; i < containerDob.children.size(); i++)
			{
				DisplayObject childDob = containerDob.getChildAt(i);
				if(childDob.isVisible())
				{
					setDistanceColorTransform(childDob, distance, type);
				}
			}
		}
	}

	private void hideStageDob() {
		if(myPath != null) {
			// Looks up the full path from the parent's content in a single call, unlike
			// doAttachDob, which splits off the last segment.
			DisplayObject dob = DisplayUtil.findDisplayObject(myParent.getContentDob(), myPath);
			if(dob != null) {
				dob.setVisible(false);
			}
		}
	}
	
	public void setDpiScale(float dpiScale) {
		if(myDpiScale != dpiScale) {
			myDpiScale = dpiScale;
			deepInvalidateDpiScaleCache();
		}
	}
	
	/**
	 * A part with no own scale asks its parent recursively and caches the answer. Any ancestor's
	 * setDpiScale clears that cache.
	 */
	public float getDpiScale() {
		if(!Float.isNaN(myDpiScale)) {
			return myDpiScale;
		}else {
			if(Float.isNaN(myDpiScaleCache)) {
				myDpiScaleCache = myParent.getDpiScale();
			}
			return myDpiScaleCache;
		}
	}

	/**
	 * Clears the cache across the whole subtree, including parts that have their own scale, for
	 * which the cache goes unused.
	 */
	private void deepInvalidateDpiScaleCache() {
		myDpiScaleCache = Float.NaN;
		
		int n = myChildren.size();
		for(int i = 0; i < n; i++) {
			LandscapePart part = (LandscapePart)myChildren.get(i);
			part.deepInvalidateDpiScaleCache();
		}
	}
	
	///////////// parallax
	
	public void reflectParallax() {
		doReflectParallax();
	}

	/**
	 * The dob's position is its initial location plus the landscape's projection of the inherited
	 * parallax distance. This relies on myLandscape already being set.
	 */
	protected void doReflectParallax() {
		DisplayObject dob = getDob(); 
		
		if(dob != null) {
			
			final float parallaxDistance = requestDobParallaxDistance();
			Point shift = myLandscape.projectParallax(parallaxDistance);
			if (myInitialLocation != null) {
				dob.setX(myInitialLocation.x + shift.x);
				dob.setY(myInitialLocation.y + shift.y);
			} else {
				dob.setX(shift.x);
				dob.setY(shift.y);
			}
			
		}
	}
	
	/**
	 * The walk goes down only into children that inherit a distance (own value NaN) and hold a
	 * valid cache. Children with their own distance keep their cache, and an already invalid cache
	 * stops the walk.
	 */
	private static void deepResetDobParallaxDistance(LandscapePart part) {
		part.myDobParallaxDistance = Float.NaN;
		part.myIsDobParallaxDistanceValid = false;
		
		ArrayList myChildren = part.myChildren;
		int n = myChildren.size();
		for(int i = 0; i < n; i++) {
			LandscapePart child = (LandscapePart)myChildren.get(i);
			if(Float.isNaN(child.myParallaxDistance) && child.myIsDobParallaxDistanceValid) {
				deepResetDobParallaxDistance(child);
			}
		}
	}

	/**
	 * Since NaN != NaN, setting NaN on a part that already has NaN still resets the caches.
	 */
	public void setParallaxDistance(float parallaxDistance) {
		if(myParallaxDistance != parallaxDistance) {
			myParallaxDistance = parallaxDistance;
			deepResetDobParallaxDistance(this);
		}
	}


	public float getParallaxDistance() {
		return myParallaxDistance;
	}
	
	/**
	 * Walks up until it finds a non-NaN own distance or reaches the root part. For example, NaN
	 * here, NaN in the parent and 1000 in the grandparent gives 1000, and that result is cached.
	 * If no part up to the root has a distance, the result is NaN.
	 */
	protected float requestDobParallaxDistance() {
		float result = Float.NaN;
		if (myIsDobParallaxDistanceValid) {
			result = myDobParallaxDistance;
		} else {
			result = myParallaxDistance;

			// inherit the distance from the nearest ancestor that has one set
			LandscapeRootPart rootPart = this.myLandscape.getRootPart();
			LandscapePart part = this;
			while (Float.isNaN(result) && part != rootPart) {
				part = part.myParent;
				result = part.myParallaxDistance;
			}
			myIsDobParallaxDistanceValid = true;
			myDobParallaxDistance = result;
		}
		return result;
	}


	public boolean isParallaxSetInDescendant() {
		if(!myIsParallaxSetInDescendantValid) {
			int n = myChildren.size();
			boolean isParllaxSet = false;
			for(int i = 0; i < n; i++) {
				LandscapePart child = (LandscapePart)myChildren.get(i);
				// A child counts if it has its own distance or, recursively, has a descendant that
				// does; the first match ends the scan.
				isParllaxSet = !(Float.isNaN(child.myParallaxDistance) && !child.isParallaxSetInDescendant());
				if(isParllaxSet) {
					break;
				}
			}
			myIsParallaxSetInDescendant = isParllaxSet;
			myIsParallaxSetInDescendantValid = true;
		}
		return myIsParallaxSetInDescendant;
	}
	
	public void setInitialLocation(float x, float y) {
		// The Point is reused after the first call instead of being allocated again.
		if(myInitialLocation == null) {
			myInitialLocation = new Point(x, y);
		}else {
			myInitialLocation.x = x;
			myInitialLocation.y = y;
		}
	}
	
	public LandscapePart getParent() {
		return myParent;
	}
	
	public RsSoundManager getSoundManager() {
		return getLandscape().getStageModel().soundManager;
	}
	

}
