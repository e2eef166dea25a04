/*
 * Holds a root display object and routes size changes and render requests through a
 * DeferredAction, so they take effect when that action runs rather than at the call. When it runs,
 * a pending size is pushed to the root through DisplayUtil.hackSetSize, then the root is asked to
 * render.
 */
package rs.lib.display;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.thread.DeferredAction;

public class RenderArea extends DisplayObjectContainer {
    private DisplayObject myRootDisplayObject;
    private DeferredAction myValidateAction;
    private Runnable validate = new Runnable() {
        @Override
        public void run() {
            // The size flag stays set while there is no root, so a size set before
            // setRootDisplayObject reaches the root on the first validation after it.
            if(myIsSizeInvalid && myRootDisplayObject != null){
                myIsSizeInvalid = false;
                notifyContextResize(myWidth, myHeight);
            }
            if(myRootDisplayObject != null) myRootDisplayObject.requestRender();
        }
    };

    boolean myIsSizeInvalid = false;
    /**
     * Starts at 50 by 50, so a setSize with these values marks nothing.
     */
    private float myWidth = 50;
    private float myHeight = 50;

    public RenderArea () {
        name = "renderArea";
        myValidateAction = new DeferredAction(validate, "RenderArea");
    }

    public void dispose() {
    }

    public void setSize(float width, float height) {
        if(myWidth != width || myHeight != height) {
            myWidth = width;
            myHeight = height;
            myIsSizeInvalid = true;
            invalidate();
        }
    }

    public void invalidateRender () {
        invalidate();
    }

    private void invalidate () {
        myValidateAction.invalidate();
    }

    public void apply () {
        myValidateAction.apply();
    }

    public void setRootDisplayObject(DisplayObject value) {
        if (myRootDisplayObject != value) {
            myRootDisplayObject = value;
            invalidateRender();
        }
    }

    private void notifyContextResize(float width, float height) {
        DisplayUtil.hackSetSize(myRootDisplayObject, width, height);
    }

    public DisplayObject getRootDisplayObject() {
        return myRootDisplayObject;
    }
}
