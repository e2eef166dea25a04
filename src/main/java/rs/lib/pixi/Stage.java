package rs.lib.pixi;

import android.view.MotionEvent;

import java.util.HashMap;

import rs.lib.color.CtvUtil;
import rs.lib.controls.RsControlManager;
import rs.lib.display.FontManager;
import rs.lib.display.RsBoxManager;
import rs.lib.event.Signal;
import rs.lib.thread.IThreadController;
import rs.lib.time.Ticker;

public class Stage extends DisplayObjectContainer {



    public float[] v=CtvUtil.createVector();
    public float[] v1=CtvUtil.createVector();
    public float[] v2=CtvUtil.createVector();
    public PixiRenderer renderer;
    public IThreadController threadController;
    public Signal onResize=new Signal();
    protected final float[] myBackgroundColor = {1,1,1};
    private InteractionManager myInteractionManager;
    private Ticker myTicker;
    private FontManager myFontManager;
    private RsControlManager myControlManager;
    private RsBoxManager myBoxManager;
    private int myWidth;
    private int myHeight;
    private boolean myIsPortraitOrientation;
	/**
	 * Maps the owning thread to its Stage so getThreadInstance() can find it; dispose() must be
	 * called to remove the entry, or the map keeps the Stage reachable.
	 */
	private static HashMap ourThreadToInstance = new HashMap();
	
	
	public Stage(PixiRenderer renderer)
	{

		this.renderer=renderer;
		// Registered under the inherited thread field; getThreadInstance() only finds this stage
		// when it is called from that same thread.
		ourThreadToInstance.put(thread, this);	
		

		myInteractive=true;
		myInteractionManager=new InteractionManager(this);
		
		myTicker = new Ticker();
		myFontManager = new FontManager();
		myControlManager = new RsControlManager();
		myBoxManager = new RsBoxManager();
	}

	public void dispose() {
		ourThreadToInstance.remove(thread);
	}
	
	public void onTouchEvent( MotionEvent motionEvent, long currentTime ) {
		myInteractionManager.onTouchEvent(motionEvent, currentTime);
	}
	
	public void setBackgroundColor( int value )
	{
		// Converts packed 0xRRGGBB to 0..1 floats, e.g. 0x336699 gives 0.2, 0.4, 0.6; the top byte
		// is ignored.
		myBackgroundColor[0] = ((value >> 16) & 0xff) / 255.f;
		myBackgroundColor[1] = ((value >> 8) & 0xff) / 255.f;
		myBackgroundColor[2] = (value & 0xff) / 255.f;
	}
	
	@Override
	protected void updateTransform()
	{
		// Only children are updated; the stage itself keeps its own transform.
		int i;
		
		for (i=0; i < children.size(); i++)
			((DisplayObject) children.get(i)).updateTransform();
	}
	
	public void setSize( int width, int height ) {
		// onResize fires only when the size actually changes. Equal width and height counts as
		// landscape.
		if (myWidth != width || myHeight != height) {
			myWidth = width;
			myHeight = height;
			myIsPortraitOrientation = width < height;
			onResize.dispatch(null);
		}
	}
	
	public int getWidth() {
		return myWidth;
	}
	
	public int getHeight() {
		return myHeight;
	}
	
	@Override
	public void addChild(DisplayObject child) {
		super.addChild(child);
		// Children added here get this stage set on them; removeChild() clears it again.
		child.setStage(this);
	}
	
	/**
	 * Adds a child to the container at a specified index.
	 * @param child The child to add
	 * @param index The index to place the child in
	 */
	@Override
	public void addChildAt(DisplayObject child, int index) {
		super.addChildAt(child, index);
		child.setStage(this);
	}

	/**
	 * Removes a child from the container.
	 * 
	 * @param child
	 *            The DisplayObject to remove
	 */
	@Override
	public void removeChild(DisplayObject child) {
		super.removeChild(child);
		child.setStage(null);
	}

	/**
	 * Returns control manager used by stage.
	 */
	public RsControlManager getControlManager() {
		return myControlManager;
	}
	
	/**
	 * Returns box manager used by stage.
	 */
	public RsBoxManager getBoxManager() {
		return myBoxManager;
	}
	
	/**
	 * Return true if stage is taller than wider, false otherwise.
	 * @return
	 */
	public Boolean isPortraitOrientation() {
		return myIsPortraitOrientation;
	}
	
	public FontManager getFontManager() {
		return myFontManager;
	}
	
	public Ticker getTicker() {
		return myTicker;
	}

	/**
	 * Runs the task once on the stage's thread, when the frame being drawn has been rendered (at
	 * the renderer's tick that ends the frame).
	 */
	public void runWhenFrameEnds(Runnable task) {
		renderer.getThreadController().postDelayed(task, 0);
	}
	
	/**
	 * Return stage associated with this thread.
	 * @return null if no stage associated with this thread.
	 */
	public static synchronized Stage getThreadInstance() {
		return (Stage) ourThreadToInstance.get(Thread.currentThread());
	}
}
