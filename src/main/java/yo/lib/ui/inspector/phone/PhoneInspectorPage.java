package yo.lib.ui.inspector.phone;

import rs.lib.controls.RsControl;

/**
 * A page of the phone inspector, showing the weather of the inspector's moment model.
 */
public class PhoneInspectorPage extends RsControl {
	/**
	 * The inspector that owns this page; set once, when the page is made.
	 */
	protected PhoneInspector myHost;

	public PhoneInspectorPage(PhoneInspector host) {
		myHost = host;
	}
}
