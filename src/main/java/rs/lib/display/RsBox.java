/*
 * A container that keeps its own width and height and derives two flags from the tree. Content is
 * visible when the box is visible, has a parent and a stage, and its RsBox parent's content is
 * visible. Content plays when content is visible, play is on and the RsBox parent's content plays.
 * Changes are pushed down to RsBox children, and subclasses react through doContentVisible,
 * doContentPlay and doLayout. invalidate queues the box with the stage's box manager, which later
 * calls validate; layout runs only while content is visible.
 */
package rs.lib.display;

import rs.lib.D;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Rectangle;

public class RsBox extends DisplayObjectContainer {

    private Signal myOnAfterLayout;

    /**
     * False between invalidate and the next validate.
     */
    private boolean myIsValid = true;
    public float myWidth = 50;
    protected float myHeight = 50;
    /**
     * Set by setSize and cleared after a layout, so doLayout can tell whether the size changed
     * since the last layout.
     */
    protected boolean myWasResized = false;
    protected boolean myIsDisposed = false;
    protected boolean myIsPlay = true;
    protected boolean myIsContentVisible = false;
    protected boolean myIsContentPlay = false;
    public Signal onResize = new Signal();

    /**
     * Disposal is only flagged: the box stays in the tree, but validate, the manager's tree walk
     * and the parents' child passes all skip it.
     */
    public final void dispose() {
        myIsDisposed = true;
        doDisposeBox();
    }
    protected void doDisposeBox () {
    }

    @Override
    public void doStageAdded() {
        validateContentVisible();
        validateContentPlay();
    }

    @Override
    public void doStageRemoved() {
        validateContentVisible();
        validateContentPlay();
    }

    @Override
    public void setVisible(boolean value) {
        super.setVisible(value);
        validateContentVisible();
    }


    public void setBounds(float x, float y, float width, float height) {
        // A NaN width or height is logged, and the whole call, position included, is ignored.
        if(Float.isNaN(width)){
            D.severe("width is NaN " + getClass().getName() + ", skipped");
        } else if(Float.isNaN(height)){
            D.severe("height is NaN " + getClass().getName() + ", skipped");
        } else if(getX() != x || getY() != y || myWidth != width || myHeight != height) {
            setX(x);
            setY(y);
            setSize(width, height);
        }
    }

    public void setBounds2(Rectangle value) {
        setBounds(value.x, value.y, value.width, value.height);
    }

    public void setSize(float width, float height) {
        if(this.myWidth != width || this.myHeight != height) {
            this.myWasResized = true;
            this.myWidth = width;
            this.myHeight = height;
            // An interactive box without a hit area gets one covering its new size; an existing
            // hit area is resized with its origin kept.
            if(this.isInteractive() && this.hitArea == null){
                this.hitArea = new Rectangle(0, 0, width, height);
            }
            if(hitArea != null){
                hitArea.width = width;
                hitArea.height = height;
            }
            // Layout is requested only while content is visible; a hidden box is invalidated when
            // it becomes visible again, in setContentVisible.
            if(myIsContentVisible) {
                this.invalidate();
            }
            // onResize fires on every size change, whether the box is visible or not.
            onResize.dispatch(null);
        }
    }
    public void setWidth(float value) {
        setSize(value, myHeight);
    }
    public void setHeight(float value) {
        setSize(myWidth, value);
    }
    protected void doLayout() {
    }

    public float getWidth() {
        return myWidth;
    }

    public float getHeight() {
        return myHeight;
    }

    public void setPlay(boolean value) {
        if(myIsPlay != value){
            myIsPlay = value;
            validateContentPlay();
        }
    }
    public boolean isPlay() {
        return myIsPlay;

    }

    protected void validateContentVisible() {
        // Example: a visible box under a hidden RsBox parent gets false, since the parent's
        // content is not visible.
        boolean visible = isVisible() && this.parent != null && this.stage != null;
        if(this.parent instanceof RsBox){
            RsBox p = (RsBox) this.parent;
            visible = visible && p.isContentVisible();
        }
        if(myIsContentVisible != visible) {
            // The box's own flag is set first, so children read the new parent value; play is
            // recomputed last because it depends on visibility.
            setContentVisible(visible);
            validateChildrenContentVisible();
            validateContentPlay();
        }
    }

    protected void setContentVisible(boolean value) {
        if(this.myIsContentVisible != value) {
            this.myIsContentVisible = value;
            doContentVisible(value);
            // Becoming visible invalidates the box, so a layout skipped while it was hidden is
            // done now.
            if(value) this.invalidate();
        }
    }

    protected void doContentVisible(boolean value) {

    }

    private void validateChildrenContentVisible() {
        int n = this.children.size();
        for(int i = 0; i < n; ++i) {
            DisplayObject child = getChildAt(i);
            if(child instanceof RsBox) {
                RsBox box = (RsBox)child;
                // Disposed children are skipped; later siblings are still validated.
                if(box.myIsDisposed) continue;
                box.validateContentVisible();
            }
        }

    }

    public boolean isContentVisible() {
        return this.myIsContentVisible;

    }

    private void validateContentPlay() {
        // Example: play on but content hidden gives false, so doContentPlay(false) is called if
        // content was playing.
        boolean value = myIsContentVisible && myIsPlay;
        if(this.parent instanceof RsBox){
            RsBox p = (RsBox) this.parent;
            value = value && p.myIsContentPlay;
        }
        if(myIsContentPlay != value) {
            setContentPlay(value);
            validateChildrenContentPlay();
        }
    }

    protected void setContentPlay(boolean value) {
        if(this.myIsContentPlay != value) {
            this.myIsContentPlay = value;
            this.doContentPlay(value);
        }
    }

    private void validateChildrenContentPlay() {
        int n = this.children.size();
        for(int i = 0; i < n; ++i) {
            DisplayObject child = getChildAt(i);
            if(child instanceof RsBox) {
                RsBox box = (RsBox)child;
                if(box.myIsDisposed) continue;
                box.validateContentPlay();
            }
        }
    }

    protected void doContentPlay(boolean value) {
    }

    public void setScale(float value) {
        // Only scale X is compared, so if X already equals the value a differing Y scale is left
        // as it is.
        if (getScaleX() != value) {
            setScaleX(value);
            setScaleY(value);
        }
    }

    public float getScale() {
        return getScaleX();
    }

    public void invalidate() {
        this.myIsValid = false;
        // Without a stage the box is only marked; it gets queued after being added, because
        // setContentVisible(true) invalidates again.
        if(stage != null){
            stage.getBoxManager().invalidateBox(this);
        }

    }

    void validate() {
        // A call from a thread other than the box's own is logged with a stack trace, but
        // validation still goes on.
        if(this.thread != Thread.currentThread()){
            D.severeStackTrace("RsBox.validate() bad thread=" + Thread.currentThread() + ", myThread=" + this.thread);
        }

        // Disposed boxes stay invalid. The flag is cleared before doValidate, so an invalidate
        // during layout queues the box again.
        if(!this.myIsValid && !this.myIsDisposed) {
            this.myIsValid = true;
            this.doValidate();
        }
    }

    protected void doValidate() {
        // Validation while hidden does no layout, and myWasResized stays set until a visible
        // layout.
        if(myIsContentVisible){
            doLayout();
            this.myWasResized = false;
            if(myOnAfterLayout != null) myOnAfterLayout.dispatch(null);
        }
    }

    public void apply() {
        validate();
    }

    public boolean isDisposed() {
        return myIsDisposed;
    }

    public Signal getOnAfterLayout() {
        // Created on first request, so doValidate dispatches only after someone has asked for the
        // signal.
        if(myOnAfterLayout == null){
            myOnAfterLayout = new Signal();
        }
        return myOnAfterLayout;
    }
}
