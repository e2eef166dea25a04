/*
 * Base activity for settings screens. Its overrides only delegate to the superclass, plus a
 * getSupportActionBar() call whose result is not used.
 */
package yo.host.ui.options;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class AbstractSettingsActivity extends ActionBarActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
