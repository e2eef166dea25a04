package android.support.v4.preference;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the PreferenceFragment backport on the support Fragment (no registry here serves
 * it). Inflates preference XML with the platform's android.preference classes and shows the
 * screen in a ListView. The platform's PreferenceManager keeps its constructor, its XML
 * inflation and its screen/lifecycle hooks hidden, so they are reached by reflection.
 */
public abstract class PreferenceFragment extends Fragment {

	/**
	 * First request code the manager hands to preferences that start activities for a result.
	 */
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager myPreferenceManager;
	private PreferenceScreen myPreferenceScreen;
	private ListView myList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			c.setAccessible(true);
			myPreferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
		}
		catch (InvocationTargetException e) {
			throw rethrow(e);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is built in code here. The backport inflates a preference list layout and
		// restores the screen's saved state, which this stub does neither of.
		myList = new ListView(getActivity());
		myList.setId(android.R.id.list);
		bind();
		return myList;
	}

	@Override
	public void onDestroyView() {
		myList = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the dialogs preferences may still show.
		callManager("dispatchActivityDestroy", new Class<?>[0]);
	}

	public PreferenceManager getPreferenceManager() {
		return myPreferenceManager;
	}

	public PreferenceScreen getPreferenceScreen() {
		return myPreferenceScreen;
	}

	/**
	 * Inflates the XML into the current screen (a new one the first time) and shows it.
	 */
	public void addPreferencesFromResource(int preferencesResId) {
		PreferenceScreen screen = (PreferenceScreen)callManager("inflateFromResource", new Class<?>[] {android.content.Context.class, int.class, PreferenceScreen.class}, getActivity(), preferencesResId, myPreferenceScreen);
		// The manager must know the screen: dependencies between preferences are looked up there.
		callManager("setPreferences", new Class<?>[] {PreferenceScreen.class}, screen);
		myPreferenceScreen = screen;
		bind();
	}

	public Preference findPreference(CharSequence key) {
		return myPreferenceManager.findPreference(key);
	}

	private void bind() {
		if (myList != null && myPreferenceScreen != null) {
			myPreferenceScreen.bind(myList);
		}
	}

	private Object callManager(String name, Class<?>[] types, Object... args) {
		try {
			Method m = PreferenceManager.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(myPreferenceManager, args);
		}
		catch (InvocationTargetException e) {
			throw rethrow(e);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lets an exception thrown inside a hidden method (e.g. a bad preference XML) through as it is.
	 */
	private static RuntimeException rethrow(InvocationTargetException e) {
		Throwable cause = e.getCause();
		return cause instanceof RuntimeException ? (RuntimeException)cause : new RuntimeException(cause);
	}
}
