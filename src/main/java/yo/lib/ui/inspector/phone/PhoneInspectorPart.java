/*
 * Provides the base lifecycle for inspector parts. attach stores the host, lets the subclass build
 * its view, fills the view via update and only then adds it to the container. detach reverses
 * this, and a non-null host marks a part as attached.
 */
package yo.lib.ui.inspector.phone;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

public abstract class PhoneInspectorPart {

    protected PhoneInspector myHost;

    public void attach (PhoneInspector host, DisplayObjectContainer container) {
        myHost = host;
        doAttach();
        update();
        container.addChild(getView());
    }

    public void detach () {
        doDetach();
        DisplayObject v = getView();
        v.parent.removeChild(v);
        myHost = null;
    }

    public boolean isAttached () {
        return myHost != null;
    }

    public abstract void doAttach ();
    public abstract void doDetach ();
    public abstract void update ();
    public abstract DisplayObject getView ();
}
