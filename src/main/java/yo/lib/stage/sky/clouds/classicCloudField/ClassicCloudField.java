/*
 * Fills a box with cloud sprites from a texture atlas and scrolls them sideways on a timer,
 * wrapping each cloud to the opposite edge. A size or density change marks the whole layout
 * invalid. The next validation pass then clears the children and adds clouds until their summed
 * scaled area passes a target, then applies the color vector. A separate flag lets a color-only
 * invalidation re-apply just the color vector. Each cloud's pseudo-depth sets both its scale and
 * its speed through scale = identityScaleZ / z, so deeper clouds draw smaller and move slower.
 */
package yo.lib.stage.sky.clouds.classicCloudField;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.RandomIndexPicker;
import rs.lib.Range;
import rs.lib.color.CtvUtil;
import rs.lib.display.RsBox;
import rs.lib.display.RsDisplayObject;
import rs.lib.event.EventListener;
import rs.lib.pixi.Texture;
import rs.lib.texture.TextureAtlas;
import rs.lib.util.RsUtil;
import rs.lib.util.StringUtil;
import rs.lib.util.Timer;

public class ClassicCloudField extends RsBox {
	/**
	 * Added to the timer's tick in the constructor; each tick moves every active cloud one step.
	 */
	private EventListener tick = new CloudTickListener(this);
	private boolean myB1 = false;

	/**
	 * Shared array: filled into each cloud as it is requested and into plain cloud images by
	 * updateLight; getColorTransformVector hands out this same array.
	 */
	private float[] myColorTransformVector = CtvUtil.createVector();

	private float myCloudDensity = 0.5f;

	/**
	 * Units per second at scale 1; the negative default moves clouds left.
	 */
	private float mySpeed = -12;
	/**
	 * The product scale * z, so that getScaleForZ(z) = myIdentityScaleZ / z; with the default 1, z
	 * = 1 gives scale 1.
	 */
	private float myIdentityScaleZ = 1;

	private boolean myIsAllValid = false;
	private boolean myIsColorTransformValid = false;

	public boolean debugLayout = false;

	private TextureAtlas myAtlas;
	private String myTextureNamePrefix;
	private RandomIndexPicker myCloudRandomIndexPicker;

	/**
	 * Package-visible so the tick listener can walk it; holds the active clouds in generation
	 * order.
	 */
	ArrayList myClouds;
	/**
	 * Every cloud ever created, in creation order; position i is reused for the i-th cloud of each
	 * regeneration.
	 */
	private ArrayList myCloudCache;

	private Range myZRange;
	private Timer myTimer;
	private AmelieClouds myAmelieClouds;

	public ClassicCloudField(TextureAtlas atlas, String namePrefix, int numClouds) {
		myAtlas = atlas;
		myTextureNamePrefix = namePrefix;
		myCloudRandomIndexPicker = new RandomIndexPicker(numClouds,numClouds,numClouds);
		
		name = "ClassicCloudField";
		myClouds = new ArrayList();
		myCloudCache = new ArrayList();

		myZRange = new Range(1000, 20000);
		
		myTimer = new Timer(25);
		myTimer.onTick.add(tick);
		
		myAmelieClouds = new AmelieClouds(this);
	}

	public void setSize(float width, float height) {
		// Regeneration re-randomizes every cloud, so it is triggered only when the size really
		// changes.
		if(myWidth != width || myHeight != height)
			invalidateAll();

		super.setSize(width, height);
	}

	/**
	 * A full rebuild already applies the color vector, so it marks both parts valid; otherwise
	 * only a pending color change is applied.
	 */
	protected void doValidate() {
		if(!myIsAllValid) {
			updateAll();
			myIsAllValid = true;
			myIsColorTransformValid = true;
		} else {

			if(!myIsColorTransformValid) {
				myIsColorTransformValid = true;
				updateLight();
			}
		}
	}
	
	protected void doContentPlay(boolean value) {
		// Clouds move only while content plays.
		myTimer.setPlay(value);
	}

	public void invalidateAll() {
		myIsAllValid = false;
		invalidate();
	}

	private void updateAll() {
		// A fresh active list restarts requestCloud's cache index at zero, so generation reuses
		// the cached clouds from the start.
		clear();
		generateAll();
		updateLight();
	}

	private void generateAll() {
		if(debugLayout)
			generateDebugLayout();
		else
			generateAllByDensity();
	}

	private void generateAllByDensity() {
		float area = 0;
		// Zero density leaves the field empty, since updateAll has just cleared it.
		if(myCloudDensity == 0)
			return;

		if(Float.isNaN(myCloudDensity)) {
			D.severe("MaggieCloudField.createClouds(), myCloudDensity missing");
			return;
		}
			

		// Example: 800 x 400 at density 0.5 gives 800*400*5*0.5 = 800000 square units of scaled
		// cloud area.
		float targetArea = myWidth*myHeight*5 * myCloudDensity;
		int k = 0;
		while(true) {
			ClassicCumulusCloud cloud = requestCloud();
			if (cloud == null) {
				D.severe("Cloud was not generated");
				return;
				
			}
			// Depth is set before placement because width and height depend on the scale it sets.
			cloud.setPseudoZ(myZRange.getStart() + (float) Math.random() * (myZRange.getEnd() - myZRange.getStart()));
			myClouds.add(cloud);
			randomizeCloudLocationAndAvoidOverlap(cloud);
			
			float cloudWidth = cloud.getWidth();
			float cloudHeight = cloud.getHeight();
			float cloudArea = cloudWidth * cloudHeight;
			
			area +=  cloudArea;
			// The cloud that crosses the target is kept, so the total area slightly overshoots it.
			if(area  > targetArea)
				break;

			// at most 200 clouds are generated
			k++;
			if(k==200) {
				D.severe("createAllForDensity(), too many clouds, index="+k);
				D.severe("MaggieCloudField, infinite loop detected on clouds generation");
				return;
			}
		}
	
	}
	private void randomizeCloudLocationAndAvoidOverlap(ClassicCumulusCloud cloud)
	{
		//TODO: avoid overlapping clouds
		randomizeCloudLocation(cloud);
	}
	private void randomizeCloudLocation(ClassicCumulusCloud cloud){
		float cloudWidth = cloud.getWidth();
		float cloudHeight = cloud.getHeight();
		// X is uniform in [-w, myWidth + w), so a cloud may start fully off either side; width 800
		// with a 100-wide cloud gives [-100, 900).
		float cloudX =(float) ((-cloudWidth) + (myWidth + cloudWidth * 2) * Math.random());
		// Y runs from -2h/3 upward over myHeight - h/3; height 400 with h 120 gives [-80, 360).
		// Math.max pins y at -2h/3 when the cloud is taller than three times the field.
		float cloudY = (float) (-cloudHeight * 2 / 3 + Math.max(0, (myHeight + cloudHeight * 2 / 3 - cloudHeight) * Math.random()));
		cloud.setX(cloudX);
		cloud.setY(cloudY);
	}

	private ClassicCumulusCloud requestCloud() {
		ClassicCumulusCloud cloud;

		int len = myClouds.size();
		// The cache slot at the current active count is reused, so callers must add the returned
		// cloud to myClouds before the next request, or the same cached cloud comes back.
		if(myCloudCache.size() > len) {
			cloud = (ClassicCumulusCloud) myCloudCache.get(len);
			cloud.setVisible(true);
		} else {
			cloud = createCloud();
			if(cloud == null)
				return null;
			// Names are 1-based by cache position.
			cloud.name = "cloud_" + (myCloudCache.size() + 1);
			myCloudCache.add(cloud);
		}
		CtvUtil.fill(cloud, myColorTransformVector);
		addChild(cloud);
		return cloud;
	}

	private ClassicCumulusCloud createCloud()
	{
		int index = this.myCloudRandomIndexPicker.getNextIndex();
		// Texture name is the prefix plus the zero-padded picked index; a missing texture gives
		// null, which ends density generation.
		String strIndex = StringUtil.zeroPad(index);
		String name = myTextureNamePrefix + strIndex;
		Texture texture = myAtlas.createTexture(name);
		
		ClassicCumulusCloud cloud = null;
		if(texture == null) {
			D.severe("ClassicCloudField.createCloud(), texture is null, skipped");
		} else {
			cloud = new ClassicCumulusCloud(this, texture);
		}
		return cloud;
	}

	private void clear() {
		removeChildren();
		// A new list rather than clearing, so a list obtained earlier from getClouds keeps the old
		// clouds; cached clouds stay in myCloudCache.
		myClouds = new ArrayList();
	}
	
	public AmelieClouds getAmelieClouds() {
		return this.myAmelieClouds;
	}

	/**
	 * A cloud the filter accepts, picked as the amelie clouds pick one to morph; null when none fits.
	 */
	public RsDisplayObject pickRandomCloud(RsDisplayObject.Filter filter) {
		return myAmelieClouds.pickMorphCloud(filter);
	}

	/**
	 * The smokes (shape clips) on the cloud with this id, or null when it has none.
	 */
	public ArrayList<RsDisplayObject> getSmokesById(int id) {
		// Linear scan of active clouds; the first match with an attached amelie cloud yields a
		// one-element list.
		for (int i = 0; i < myClouds.size(); i++) {
			ClassicCumulusCloud cloud = (ClassicCumulusCloud) myClouds.get(i);
			if (cloud.getId() == id && cloud.getAmelieCloud() != null) {
				ArrayList<RsDisplayObject> smokes = new ArrayList<RsDisplayObject>();
				smokes.add(cloud.getAmelieCloud());
				return smokes;
			}
		}
		return null;
	}

	/**
	 * Spawns a shape clip in the cloud; returns the cloud's smokes, empty when no clip could be made.
	 */
	public ArrayList<RsDisplayObject> addSmokesToCloud(RsDisplayObject cloud) {
		// The argument must be a ClassicCumulusCloud or the cast throws; its smokes are then
		// looked up by id.
		myAmelieClouds.spawnInCloud((ClassicCumulusCloud) cloud, -1);
		ArrayList<RsDisplayObject> smokes = getSmokesById(cloud.getId());
		return smokes != null ? smokes : new ArrayList<RsDisplayObject>();
	}

	/**
	 * Clouds with no smokes that overlap the field.
	 */
	public ArrayList<RsDisplayObject> getFreeCloudsIntersections() {
		ArrayList<RsDisplayObject> free = new ArrayList<RsDisplayObject>();
		for (int i = 0; i < myClouds.size(); i++) {
			ClassicCumulusCloud cloud = (ClassicCumulusCloud) myClouds.get(i);
			// Axis-aligned overlap with [0, width] x [0, height]; strict comparisons exclude
			// clouds that only touch an edge.
			if (cloud.getAmelieCloud() == null && cloud.getX() < myWidth && cloud.getX() + cloud.getWidth() > 0
					&& cloud.getY() < myHeight && cloud.getY() + cloud.getHeight() > 0) {
				free.add(cloud);
			}
		}
		return free;
	}

	final void tickCloud(ClassicCumulusCloud cloud) {
		// The timer delay, read as milliseconds, is the step length, so each tick moves a fixed
		// amount whatever time has really passed.
		float dTime = (myTimer.getDelay() / 1000.0f);
		float speed = dTime * mySpeed;
			
		// Speed uses the same depth factor as size; with mySpeed -12, a 25 ms delay and scale 1, a
		// cloud moves -0.3 per tick.
		float scale = getScaleForZ(cloud.getPseudoZ());
		speed *= scale;
		float newX = cloud.getX() + speed;
	
		// A cloud whose right edge would pass 0 jumps to the right edge; one whose left edge would
		// pass myWidth jumps to -width.
		if(cloud.getX()+cloud.getWidth() + speed < 0)
			newX = myWidth;
		else if(cloud.getX() + speed > myWidth)
			newX = -cloud.getWidth();

		if(newX != cloud.getX())
			cloud.setX(newX);

	}

	public float getScaleForZ(float cloudZ) {
		// A z of 0 gives an infinite scale under float division.
		return myIdentityScaleZ  / cloudZ;
	}
	
	public void coupleScaleAndZ(float scale, float z)
	{
		// Example: coupleScaleAndZ(1, 1000) gives 1000, so z 1000 draws at scale 1 and z 20000 at
		// 0.05.
		myIdentityScaleZ = scale * z;
	}

	public ArrayList getClouds() {
		return myClouds;
	}

	public float getSpeed() {
		return mySpeed;
	}

	public void setSpeed(float value) {
		// Takes effect on the next tick, since tickCloud reads mySpeed each time.
		if(mySpeed != value)
			mySpeed = value;
	}
	
	public void setUpdateInterval(long value) {
		myTimer.setDelay(value);
	}

	public long getUpdateInterval() {
		return myTimer.getDelay();
	}
	
	public void setDensity(float value) {
		// NaN passes both comparisons and is stored, so generateAllByDensity then reports it and
		// creates no clouds.
		if(value < 0 || value > 1) {
			D.severe("Illegal argument value, density = " + value);
			return;
		}
		
		if(myCloudDensity != value) {
			myCloudDensity = value;
			invalidateAll();
		}
	}

	public void setZRange(Range value) {
		// The new range only affects depths picked at the next full regeneration.
		if(!RsUtil.equal(myZRange, value))
			myZRange = value;
	}


	private void generateDebugLayout() {
		float x = 0;
		float y = 0;
		// Places 50 clouds at z = identity / 2, so each is drawn at scale 2. They are tiled left
		// to right in steps of half a cloud width, starting a new row half a cloud height lower
		// after passing the right edge.
		for(int i = 0; i < 50; i++) {
			ClassicCumulusCloud cloud = requestCloud();
			float z = myIdentityScaleZ / 2;
			cloud.setPseudoZ(z);
			cloud.setX(x);
			cloud.setY(y);
			x += cloud.getWidth() / 2;
			if(x > myWidth) {
				x = 0;
				y += cloud.getHeight() / 2;
			}
			myClouds.add(cloud);
		}
	}

	private void updateLight() {
		int len = myClouds.size();

		for(int i = 0; i < len; i++) {
			ClassicCumulusCloud cloud = (ClassicCumulusCloud) myClouds.get(i);
			// Clouds with an attached amelie cloud keep their current tint.
			if(cloud.getAmelieCloud() == null) {
				CtvUtil.fill(cloud.image, myColorTransformVector);
			}
		}
	}

	public float[] getColorTransformVector() {
		return myColorTransformVector;
	}
	
	public void invalidateColorTransform() {
		// doValidate then only re-runs updateLight, without regenerating the clouds.
		myIsColorTransformValid = false;
		invalidate();
	}

	public boolean getB1() {
		return myB1;
	}

	public void setB1(boolean value) {
		myB1 = value;
		// Re-applies the color vector at once rather than at the next validation.
		updateLight();
	}

	public TextureAtlas getAtlas() {
		return myAtlas;
	}
}
