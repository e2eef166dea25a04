/*
 * Lays out a land part and the host's sky model inside a viewport, and turns the scroll ratio and
 * device rotation into parallax shifts for its parts. The expected order is init with a stage
 * model and info, then createPreloadTask, then attach to a host, which subscribes to info, option
 * and stage-model changes; detach removes those subscriptions. doLayout works out the land scale,
 * the land's vertical position and the sky's size. It then recomputes the scroll shift and walks
 * the part tree so each part reflects the values from projectParallax. Subclasses hook in through
 * the empty do* methods, and the sun shine-through level is sampled against the skyLine.
 */
package yo.lib.stage.landscape;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.Range;
import rs.lib.display.DisplayUtil;
import rs.lib.display.RsBox;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.Point;
import rs.lib.task.CompositeTask;
import rs.lib.task.Task;

import yo.lib.stage.model.ILandscapeModel;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.sky.model.SkyModel;

public class Landscape extends RsBox implements ILandscapeModel {
	/**
	 * The listeners are kept as fields so that detach can remove the same instances that attach
	 * added.
	 */
	private EventListener onStageModelChange = new EventListener () {public void onEvent (Event event) {doStageModelChange((YoStageModelDelta)event.getData());}};
	protected YoStageModel myStageModel;
	private EventListener onInfoChange = new EventListener () { public void onEvent (Event event) {doInfoChange((LandscapeInfoDelta)event.getData());}};
	public LandscapeInfo info;
	public String dir;
	public String textureDpiDir;

	private EventListener onOptionsChange = new EventListener () { public void onEvent (Event event) {doOptionsChange();}};
	public Signal onContentErrorChange = new Signal();
	
	protected float myDpiScale = 1;
	protected float myLandScale = 1;
	
	public SkyLine skyLine = null;
	
	/**
	 * Largest land shift from device rotation, in unscaled pixels. Layout reserves this much land
	 * on each side (x) and below the viewport (y), so a rotation shift does not uncover an edge.
	 */
	private Point myParallaxRotationLandMaxShiftVector = new Point(40, 10);
	/**
	 * The current rotation shift, set by setParallaxRotation as sin(angle) times the maximum.
	 */
	private Point myParallaxRotationLandShiftVector = new Point(0, 0);
	
	/**
	 * Share of the scroll shift that is applied as parallax.
	 */
	private float myParallaxPercentOfScroll = 0;
	
	/**
	 * This is projection of exect land position to 2d screen. 
	 * Screen is located at myParallaxFocalLength from camera and land is located at 
	 *  myParallaxDistanceToLand
	 */
	private float myParallaxFocalLength = 1;
	private float myParallaxDistanceToLand = 500;
	
	/**
	 * Scroll position in land units; projectParallax returns it negated as the base x shift.
	 */
	private float myScrollX = 0;
	/**
	 * The part of the scroll that passes through parallax; projectParallax multiplies it by the
	 * depth factor.
	 */
	private float myParallaxScrollLandShiftX = 0;
	/**
	 * 0.5 centres the land, because updateScrollShift multiplies the scroll range by (ratio -
	 * 0.5).
	 */
	private float myScrollXRatio = 0;
	
	/**
	 * projectParallax returns this same instance on every call, so callers must read or copy it
	 * before calling again.
	 */
	private Point myParallaxProjectResult = new Point();
	private Point myTempPoint = new Point();
	private float myViewportWidth = 200;
	private float myViewportHeight = 200;
	
	protected LandscapeRootPart myRootPart;
	protected LandPart myLandPart;

	private Exception myContentError;
	
	protected ILandscapeHost myHost;
	

	
	
	
	public Landscape()
	{
		// Content starts paused; doContentPlay passes later play changes to the root part.
		myIsPlay = false;
		myRootPart = new LandscapeRootPart(this);
		myLandPart = new LandPart("land");
		myRootPart.add(myLandPart);
	}


	/**
	 * info must be non-null, because dir is read from it at once. The scales are reset before the
	 * subclass's doInit runs.
	 */
	public final void init(YoStageModel model, LandscapeInfo landscapeInfo) {
		myStageModel = model;
		info = landscapeInfo;
		dir = info.getDirUrl();

		myDpiScale = 1;
		myLandScale = 1;

		myRootPart.init();
		doInit();
	}
	
	protected void doInit() {
		
	}
	
	public final Task createPreloadTask(YoStageModel spaceModel) {
		CompositeTask task = new CompositeTask();
		task.setName(task.getName() + "Landscape, " + name);
		myRootPart.contributePreloadTask(task, spaceModel);
		doContributePreloadTask(task, spaceModel);
		return task;
	}
	
	@Override
	protected void doContentPlay(boolean value) {
		myRootPart.setPlay(value);
		
	}


	public final void attach(ILandscapeHost host) {
		attach(host, null);
	}

	public final void attach(ILandscapeHost host, LandscapeInfo landscapeInfo) {
		// Invalidating first makes the next layout run against the new host. A non-null
		// landscapeInfo replaces the info from init, and the listeners are added to that info.
		// init must have run, because getStageModel() is dereferenced.
		myHost = host;
		
		invalidate();

		doAttach();
		
		myRootPart.attach();
		
		if (landscapeInfo != null) {
			info = landscapeInfo;
		}
		if (info != null) {
			info.onChange.add(onInfoChange);
			info.getOptions().onChange.add(onOptionsChange);
		}
		
		getStageModel().onChange.add(onStageModelChange);
	}
	

	public final void detach() {

		getStageModel().onChange.remove(onStageModelChange);
		if (info != null) {
			info.onChange.remove(onInfoChange);
			info.getOptions().onChange.remove(onOptionsChange);
		}

		myRootPart.detach();
		
		// The host is cleared before doDetach, so subclass detach code sees getHost() as null.
		myHost = null;

		doDetach();
		
				
	}

	@Override
	protected void doDisposeBox() {
		myRootPart.dispose();
		
		doDispose();
	}
	
	protected void doDispose() {
		myRootPart.dispose();
	}


	protected void doContributePreloadTask(CompositeTask tasks, YoStageModel spaceModel) {
		
	}
	
	protected void doAttach() {
	}
	
	protected void doDetach() {

	}
	
	protected void doStageModelChange(YoStageModelDelta d) {
		
	}
	
	public final void setViewport(float width, float height) {
		// An unchanged size does nothing. A NaN size is logged and ignored, and the previous
		// viewport is kept.
		if (myViewportWidth != width || myViewportHeight != height) {
			if (!Float.isNaN(width) && !Float.isNaN(height)) {
				myViewportWidth = width;
				myViewportHeight = height;
				invalidate();
			}
			else {
				D.severe("Landscape.setViewWidth(), unexpected input, viewportWidth=" + width + ", viewportHeight=" + height);
			}
		}
	}

	public float getViewportWidth() {
		return myViewportWidth;
	}

	public float getViewportHeight() {
		return myViewportHeight;
	}
	
	@Override
	protected void doLayout() {
		if(!isContentVisible()) return;

		//can be null if layout is called after dispose
		if(getHost() == null) return;
		if(!getLand().isAttached()) return;
		
		boolean isWidthLowerThanHeight = myViewportWidth < myViewportHeight;
		
		// without a sized land only the sky is laid out
		boolean isLayoutLandscapeSky = this instanceof StubLandscape || getLand().getWidth() == -1 || getLand().getHeight() == -1;
		
		SkyModel sky = getHost().getSkyModel();
		if(isLayoutLandscapeSky) {
			if(sky != null) {
				// The sky is scaled so its default width covers the longer viewport side. Its
				// height is info's horizon level if set (not -1), otherwise the viewport height in
				// sky units.
				float s = Math.max(myViewportWidth, myViewportHeight) / SkyModel.DEFAULT_WIDTH;
				sky.setScale(s);
				sky.setLocation(0, 0);
				float vh = myViewportHeight/s;
				int h = info.getHorizonLevel();
				float horizon = (h != -1) ? h : vh;
				sky.setSize(myViewportWidth/s, horizon);
			}

			// In the sky-only case the box takes the viewport size, and resize fires only when
			// that size changes.
			boolean isChange = myWidth != myViewportWidth || myHeight != myViewportHeight;
			if(isChange) {
				myWidth = myViewportWidth;
				myHeight = myViewportHeight;
				onResize.dispatch(null);
			}
			return;
		}
		
		myLandScale = 1;
		int width, height, y;
		if (wantSky()) {
			float landRealWidth = myLandPart.getWidth();
			// parallax takes additional pixels of land width in the left and right
			float landDestWidth = (isWidthLowerThanHeight) ? landRealWidth : landRealWidth - myParallaxRotationLandMaxShiftVector.x * 2;
			landDestWidth *= myDpiScale;

			 // width of the sky equals to the land width,
			// and the destination sky width is constant
			float skyDestWidth = getStageModel().getWidthRange().getEnd();

			// Scales the land so its width matches the stage model's maximum width. In landscape
			// orientation the parallax margins are left out first: with land 1000 px, margin 40
			// and dpi 1, the dest width is 920, and an end width of 1840 gives scale 2.
			myLandScale = skyDestWidth/landDestWidth;
			
			if (isWidthLowerThanHeight) {
				// in portrait the given X range of the land fills the viewport width
				Range portraitPercentWidth = info.getPortraitXRange();
				if (portraitPercentWidth != null) {
					// In portrait the X range fills the viewport width, replacing the scale above:
					// viewport 600 with a range of 100..400 gives scale 2.
					myLandScale = myViewportWidth/(portraitPercentWidth.getEnd() - portraitPercentWidth.getStart());
				}
			}

			width = (int)(myLandPart.getWidth() * myLandScale);
			int landHeight = (int)(myLandPart.getHeight() * myLandScale);
			height = landHeight;
			
			int skyHeight = (int)myViewportHeight;
			int horizonY = myLandPart.getSkyHorizonLevel();
			
			if (horizonY != -1) {
				horizonY *= myLandScale;	
				// Sky height is the distance from the viewport top to the scaled horizon, with the
				// land aligned to the bottom. With viewport 800, land height 500 and horizon 100,
				// it is 400.
				skyHeight = skyHeight - landHeight + horizonY;
				
				if (myLandPart.getSkyLevelRange() != null) {
					// The sky height is clamped to the horizon plus the scaled sky level range.
					int horizonMin = (int)(horizonY + myLandPart.getSkyLevelRange().getStart() * myLandScale);
					int horizonMax = (int)(horizonY + myLandPart.getSkyLevelRange().getEnd() * myLandScale);
					
					if (skyHeight < horizonMin) {
						skyHeight = horizonMin;
					}
					if (skyHeight > horizonMax) {
						skyHeight = horizonMax;
					}

				}
				
				// The box height is the land below the horizon plus the sky above it.
				height = landHeight - horizonY + skyHeight;
			}
			
			// The land's bottom is aligned to the viewport bottom and pushed down by the scaled
			// vertical margin. That margin stays hidden until rotation shifts the land up.
			y = (int)(myViewportHeight - landHeight + myParallaxRotationLandMaxShiftVector.y * myDpiScale * myLandScale);
	
			// The sky is made tall enough to cover both vertical rotation extremes, but it never
			// reaches past the horizon line's y.
			int skyMaxHeight = (int)(skyHeight + myParallaxRotationLandMaxShiftVector.y * myDpiScale * myLandScale * 2);
			int ymax = y + horizonY;
			if (skyMaxHeight > ymax) {
				skyMaxHeight = ymax;
			}
						
						
			if(sky != null) {
				// The sky's default width is scaled to span the box width.
				float s = width/SkyModel.DEFAULT_WIDTH;
	
				sky.setScale(s);
	
				sky.setSize(width/s, skyMaxHeight/s);
			
				// The sun azimuth width is the stage model's minimum width, converted to sky
				// units.
				sky.setSunAzimuthWidth(getStageModel().getWidthRange().getStart()/s);
			}
		}
		else {
			// parallax takes additional pixels of land width in the left and right
			float viewportW = myViewportWidth;
			// Without a sky the land covers the viewport and its margins, using the larger of the
			// two scales. Example: a 400x800 portrait viewport (no x margin), a 1000x1000 land and
			// a y margin of 10 give scaleW 0.4 and scaleH 0.82, so the scale is 0.82.
			float viewportH = myViewportHeight + myParallaxRotationLandMaxShiftVector.y * myDpiScale * 2;

			float landW = (isWidthLowerThanHeight) ? viewportW : viewportW + myParallaxRotationLandMaxShiftVector.x * myDpiScale * 2;
			float scaleW = landW/myLandPart.getWidth();

			float scaleH = viewportH/myLandPart.getHeight();

			myLandScale = Math.max(scaleW, scaleH);

			width = (int)(myLandPart.getWidth() * myLandScale);
			height = (int)(myLandPart.getHeight() * myLandScale);
	
			y = (int)(myViewportHeight - height + myParallaxRotationLandMaxShiftVector.y * myDpiScale);
		}
		

		
		myLandPart.getDob().setX(0);
		myLandPart.getDob().setY(y);
		
		myLandPart.getDob().setScaleX(myLandScale);
		myLandPart.getDob().setScaleY(myLandScale);
		
		// The new size is stored before the root part is laid out, so parts see it there. The
		// resize event fires afterwards and only when the size changed.
		boolean isChange = myWidth != width || myHeight != height;
		if(isChange) {
			myWidth = width;
			myHeight = height;			
		}
		
		if(myRootPart.isStarted()) myRootPart.layout();

		if(isChange) {
			Event e = new Event("resize");
			onResize.dispatch(e);
		}
			
		// The scroll shift depends on the new scale and viewport, so it is recomputed before
		// parallax is pushed to the parts.
		updateScrollShift();
		onParallaxChange();
	}
	
	protected void doInfoChange(LandscapeInfoDelta delta) {
		
	}
	
	protected void doOptionsChange() {
		
	}

	//
	// ILandscapeModel
	//

	@Override
	public boolean wantSky() {
		return true;
	}
	
	@Override
	public boolean wantSkyMist() {
		return true;
	}
	
	@Override
	public boolean wantMist() {
		return false;
	}

	@Override
	public float getSunShineThroughLevel(float x, float y, float radius) {
		return doGetSunShineThroughLevel(x, y, radius);
	}
	
	/**
	 * Samples 8 points on a circle of the given radius around (x, y) in global coordinates. A
	 * point that is not at least a pixel above the horizon counts as covered. Other points are
	 * mapped into land coordinates, shifted by the sky's parallax, scaled by 0.75 and tested
	 * against skyLine. The result is the uncovered fraction: 2 covered points give 0.75.
	 */
	protected float doGetSunShineThroughLevel(float x, float y, float radius) {
		int count = 8;
		int coveredSunPoints = 0;
		Point sunPoint = myTempPoint;
		
		sunPoint.x =0;
		sunPoint.y = myLandPart.getSkyHorizonLevel();
		
		// horizon line in global coordinates
		Point point = DisplayUtil.localToGlobal(myLandPart.getDob(), sunPoint);			
		
		float worldY = point.y;
		for (int i = 0; i < count; i++) {
			// points below the horizon count as covered
			boolean isCovered = true;
			float angle = (float)(i * Math.PI*2/count);
			
			point.x = (float)(x + radius * Math.sin(angle));
			point.y = (float)(y + radius * Math.cos(angle));
			
			if (Math.ceil(point.y) <= worldY - 1) {
				point = DisplayUtil.globalToLocal(myLandPart.getDob(), point);
				
				// shift point by parallax
				Point pp = projectParallax(getHost().getSkyModel().getDistance());
				point.x -= pp.x;
				point.y -= pp.y;
				
				point.x *=0.75;
				point.y *=0.75;
				
				// Without a skyLine, points above the horizon count as uncovered.
				isCovered = skyLine != null ? skyLine.isCovered(point) : false;
			}

			if (isCovered) {
				coveredSunPoints++;
			}			
		}
		return 1 - (float)coveredSunPoints / (float)count;
	}
	


	/**
	 * No event fires; the new value applies at the next projectParallax call.
	 */
	public void setParallaxFocalLength(float length) {
		if (myParallaxFocalLength != length) {
			myParallaxFocalLength = length;
		}
	}
	
	public void setParallaxDistanceToLand(float distance) {
		if (myParallaxDistanceToLand != distance) {
			myParallaxDistanceToLand = distance;
		}
		
	}
	
	public void setParallaxRotation(float ax, float ay) {
		// Angles are in radians. With the default maximum, ax = π/2 gives an x shift of 40, and
		// any change is pushed to the parts at once.
		float x = (float)(Math.sin(ax) * myParallaxRotationLandMaxShiftVector.x);
		float y = (float)(Math.sin(ay) * myParallaxRotationLandMaxShiftVector.y);
		
		if (myParallaxRotationLandShiftVector.x != x || myParallaxRotationLandShiftVector.y != y) {
			myParallaxRotationLandShiftVector.x = x;
			myParallaxRotationLandShiftVector.y = y;
			onParallaxChange();
		}
		
		
	}
	
	public void setParallaxRotationLandMaxShift(float x, float y) {
		// No relayout happens; the new margins apply at the next doLayout or updateScrollShift.
		myParallaxRotationLandMaxShiftVector.x = x;
		myParallaxRotationLandMaxShiftVector.y = y;
	}

	public void setScrollXRatio(float value) {
		if (myScrollXRatio != value) {
			myScrollXRatio = value;
			updateScrollShift();
			onParallaxChange();
		}
	}

	public float getScrollXRatio() {
		return myScrollXRatio;
	}
	
	public void setParallaxPercentOfScroll(float value) {
		// Nothing is recomputed until the next scroll ratio change or layout.
		myParallaxPercentOfScroll = value;			
	}
	
	public float getParallaxXRatio() {
		return myScrollXRatio;
	}
	
	protected void onParallaxChange() {
		deepProcessParallaxChange(myRootPart);
	}
	
	/**
	 * Descends only through parts that have no display object or report parallax set in a
	 * descendant. The first part outside that rule reflects parallax for its whole subtree, and
	 * the walk stops there.
	 */
	private void deepProcessParallaxChange(LandscapePart part) {
		if(part == null) return;
		boolean isSet =	part.isParallaxSetInDescendant() || part.getDob() == null;
		if(!isSet) {
			part.reflectParallax();
			return;
		}
			
		ArrayList<LandscapePart> children = part.myChildren;
		for(int i = 0, n = children.size(); i < n; i++) {
			deepProcessParallaxChange(children.get(i));
		}
				
	}
	
	public Point projectParallax() {
		return projectParallax(Float.NaN);
	}

	/**
	 * With NaN only the scroll shift is returned. Otherwise dDx = (land distance + focal) / (focal
	 * + distance) scales the rotation and scroll parallax. With land 500, focal 1 and distance
	 * 1001, dDx is 0.5, so the object moves half as far as the land.
	 */
	public Point projectParallax(float distance) {
		Point v = myParallaxProjectResult;

		v.x = -myScrollX;
		v.y = 0;

		if (!Float.isNaN(distance)) {
			// parallax factor of the given distance relative to the land
			float dDx = (myParallaxDistanceToLand + myParallaxFocalLength) / (myParallaxFocalLength + distance);

			v.x -= myParallaxRotationLandShiftVector.x * myDpiScale * dDx;
			v.y -= myParallaxRotationLandShiftVector.y * myDpiScale * dDx;

			v.x -= dDx * myParallaxScrollLandShiftX;
		}
		
		return v;
	}

	protected void updateScrollShift() {
		// Nothing is done until the box is on a stage and the land has a display object; a land
		// width of -1 resets both shifts.
		if (stage == null) return;
		if (myLandPart == null) return;
		if (myLandPart.getDob() == null) return;
		
		float realLandW = myLandPart.getWidth();
		if (realLandW == -1) {
			myParallaxScrollLandShiftX = 0;
			myScrollX = 0;
		}
		else {
			realLandW *= myDpiScale;

			// full scrolling range in pixels
			float sx = realLandW * myLandScale  - myViewportWidth;
			if (sx < 0) sx = 0;

			// additional pixels on each side for parallax
			sx -= myParallaxRotationLandMaxShiftVector.x * myDpiScale * myLandScale * 2;
			if (sx < 0) sx = 0;

			sx *= (myScrollXRatio - 0.5f);

			// shift for whole land
			myParallaxScrollLandShiftX = myParallaxPercentOfScroll * sx / myLandScale;
			// scroll shift
			myScrollX = (sx * (1 - myParallaxPercentOfScroll) + (realLandW * myLandScale / 2 - myViewportWidth / 2)) / myLandScale;
		}
	}




	public void specialEvent(String eventName) {
		myRootPart.specialEvent(eventName);
	}
	
	public final ILandscapeHost getHost() {
		return myHost;
	}
	
	
	
	public final LandscapeRootPart getRootPart() {
		return myRootPart;
	}
	
	public final LandPart getLand() {
		return myLandPart;
	}
	
	public final YoStageModel getStageModel() {
		return myStageModel;
	}
	
	public void setDpiScale(float scale) {
		// Nothing is invalidated; layout uses the new scale at its next run.
		myRootPart.setDpiScale(scale);
		myDpiScale = scale;
	}
	
	public float getDpiScale() {
		return myDpiScale;
	}

	public String getTextureDir() {
		String dir = this.dir; 
		// textureDpiDir, if set, is appended to dir as a subdirectory.
		if(textureDpiDir != null) dir += "/" + textureDpiDir;
		return dir ;
	}
	
	public float getLandScale() {
		return myLandScale;
	}

	protected void setContentError(Exception e) {
		// The same exception twice does not dispatch again; listeners read the value through
		// getContentError.
		if(myContentError == e) return;
		myContentError = e;
		onContentErrorChange.dispatch(null);
	}

	public Exception getContentError() {
		return myContentError;
	}
	
	@Override
	public String toString() {
		return super.toString() + ", info...\n" + info;
	}


}
