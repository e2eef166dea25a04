package yo.host.ui.options;

import android.content.Context;
import android.preference.ListPreference;

/**
 * List of the units of one aspect. Its value lives in the unit system, so nothing is kept in the
 * shared preferences.
 */
public class CustomListPreference extends ListPreference {

	/**
	 * Only the context constructor exists, so no XML attributes are read.
	 */
	public CustomListPreference(Context context) {
		super(context);
		setPersistent(false);
	}
}
