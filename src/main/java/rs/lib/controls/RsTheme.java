package rs.lib.controls;

import java.util.HashMap;

/**
 * Styles controls when they initialize: handlers are registered per control class, optionally
 * only for controls of a given name. A control gets one handler: the one of its nearest class
 * that has any, the named one when its name matches, else the unnamed one.
 */
public class RsTheme {

	/**
	 * Class to a map of control name (null for any name) to handler.
	 */
	private final HashMap myClassToHandlers = new HashMap();

	public void addInitializer(InitHandler handler, Class controlClass) {
		addInitializer(handler, controlClass, null);
	}

	public void addInitializer(InitHandler handler, Class controlClass, String name) {
		HashMap handlers = (HashMap)myClassToHandlers.get(controlClass);
		if (handlers == null) {
			handlers = new HashMap();
			myClassToHandlers.put(controlClass, handlers);
		}
		// A second handler for the same class and name replaces the first; a null name keeps the
		// handler for any name.
		handlers.put(name, handler);
	}

	public void initControl(RsControl control) {
		Class c = control.getClass();
		// A class whose handlers do not match the name is passed over for its superclass.
		while (c != null) {
			HashMap handlers = (HashMap)myClassToHandlers.get(c);
			if (handlers != null) {
				InitHandler handler = null;
				if (control.name != null) handler = (InitHandler)handlers.get(control.name);
				if (handler == null) handler = (InitHandler)handlers.get(null);
				if (handler != null) {
					handler.init(control);
					// Only one handler runs; handlers of superclasses are not applied. When no
					// class matches, the control is left unstyled.
					return;
				}
			}
			c = c.getSuperclass();
		}
	}

	/**
	 * Styles one kind of control.
	 */
	public static abstract class InitHandler {
		public abstract void init(RsControl control);
	}
}
