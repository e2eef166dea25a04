/*
 * Shows a preferences screen for choosing a unit system (one of the presets or "custom") and, for
 * each measured aspect, the unit it uses. onCreate puts a fragment into the content area; the
 * fragment loads the preference layout, adds one list per entry of Aspects.ALL, and on start fills
 * every list from the unit system currently selected in UnitManager. Picking a preset refills the
 * aspect lists and disables them. Only while "custom" is picked can an aspect change, and that
 * change is written straight into the custom unit system. On pause, the picked system is selected
 * in UnitManager and the custom system's apply() is called.
 */
package yo.host.ui.options;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.preference.PreferenceFragment;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import rs.lib.unit.Aspects;
import rs.lib.unit.UnitManager;
import rs.lib.unit.UnitMap;
import rs.lib.unit.UnitSystem;
import rs.lib.unit.Units;

import yo.app.lib.R;

/**
 * Provides user interface to change units.
 *
 */
public class UnitsSettingsActivity extends AbstractSettingsActivity {
    private static final String KEY_ASPECTS = "key_aspects";
	/**
	 * Unit system ids, matched by index to the names built in getCurrentUnitEntries; both arrays
	 * have six slots, so adding a system means changing both.
	 */
	static final String[] CURRENT_UNIT_VALUES = new String[6];
	static final String[] ASPECT_TITLES;
	
	private static final String KEY_UNITS_CURRENT = "key_units_current";

	static {
        CURRENT_UNIT_VALUES[0] = "custom";
        CURRENT_UNIT_VALUES[1] = "us";
        CURRENT_UNIT_VALUES[2] = "metric";
        CURRENT_UNIT_VALUES[3] = "uk";
        CURRENT_UNIT_VALUES[4] = "finland";
        CURRENT_UNIT_VALUES[5] = "russia";

        // Matched to Aspects.ALL by position in fillPreferencesItems, so the order must follow
        // that list and there must be at least as many titles as aspects; each string is also the
        // key passed to RsLocale.get.
        ASPECT_TITLES = new String[] {
                "Temperature",
                "Wind speed:",
                "Pressure",
                "Distance",
                "Rain/Snow rate"
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyFragment myFragment = new MyFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(android.R.id.content, myFragment);
        transaction.commit();
        setTitle(RsLocale.get("Units"));
    }

    /**
     * Finds the current system's id in CURRENT_UNIT_VALUES and returns the localized name at the
     * same index, e.g. id "metric" gives index 2 and RsLocale.get("Metric"); an id not in the
     * table gives an empty string.
     */
    public static String getCurrentUnitsName() {
		UnitSystem unitSystem = UnitManager.geti().getUnitSystem();
		int index = ArrayUtils.indexOf(CURRENT_UNIT_VALUES, unitSystem.getId());
		return index == -1 ? "" : getCurrentUnitEntries()[index];
	}

    public static class MyFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.units_settings);
            fillPreferencesItems();
        }

        @Override
        public void onStart() {
            super.onStart();
            UnitSystem unitSystem = UnitManager.geti().getUnitSystem();
            fillWithUnitSystem(unitSystem);
        }

        @Override
        public void onPause() {
            // Commits the picked system before the screen goes away, so a choice takes effect as
            // soon as the user leaves.
            apply();
            super.onPause();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            boolean consumed = false;
            if (KEY_UNITS_CURRENT.equalsIgnoreCase(key)) {
                UnitSystem system = UnitManager.geti().getUnitSystem((String) newValue);
                fillWithUnitSystem(system);
                consumed = true;
            } else if (Aspects.ALL.contains(key)) {
                ListPreference unitList = (ListPreference) findPreference(KEY_UNITS_CURRENT);
                if (unitList.getValue().equalsIgnoreCase("custom")) {
                    UnitManager.geti().getUnitSystem("custom").setUnit(key, (String) newValue);
                    ListPreference listPreference = (ListPreference)preference;
                    CharSequence[] entryValues = listPreference.getEntryValues();
                    // The summary is the display entry at the same index as the picked id; here it
                    // is not passed through RsLocale.get, unlike in fillWithUnitSystem.
                    int valueIndex = ArrayUtils.indexOf(entryValues, newValue);
                    CharSequence summary = listPreference.getEntries()[valueIndex];
                    preference.setSummary(summary);
                    consumed = true;
                }
            }
            return consumed;
        }

        /**
         * Must run before fillWithUnitSystem, which finds the aspect lists by key. Each list's
         * values are the unit ids of the aspect's UnitMap group in the map's key order, and its
         * entries are the matching postfixes from Units.getPostfix; its key is the aspect id,
         * which is how onPreferenceChange recognizes it.
         */
        private void fillPreferencesItems() {
            ListPreference listPreference = (ListPreference) findPreference(KEY_UNITS_CURRENT);
            listPreference.setOnPreferenceChangeListener(this);
            listPreference.setEntries(getCurrentUnitEntries());
            listPreference.setEntryValues(CURRENT_UNIT_VALUES);

            PreferenceCategory aspectsCategory = (PreferenceCategory) findPreference(KEY_ASPECTS);
            int aspectsCount = Aspects.ALL.size();
            for(int i = 0; i < aspectsCount; i++) {
                String aspect =  Aspects.ALL.get(i);

                ListPreference aspectList = new CustomListPreference(getActivity());
                Map<String, ?> units = UnitMap.geti().getGroup(aspect);
                String[] unitIds = new String[units.size()];
                // The array already has the exact size, so the keys fill it in place in the same
                // order that the entries loop below reads.
                units.keySet().toArray(unitIds);
                CharSequence[] entries = new String[units.size()];
                for(int j = 0; j < unitIds.length; j++) {
                    entries[j] = Units.getPostfix(unitIds[j]);
                }
                aspectList.setEntries(entries);
                aspectList.setEntryValues(unitIds);
                aspectList.setOnPreferenceChangeListener(this);
                aspectList.setKey(aspect);
                String aspectTitle = RsLocale.get(ASPECT_TITLES[i]);
                aspectList.setTitle(aspectTitle);
                aspectsCategory.addPreference(aspectList);
            }
        }

        private void apply() {
            ListPreference unitList = (ListPreference) findPreference(KEY_UNITS_CURRENT);
            UnitManager.geti().selectUnitSystem(unitList.getValue());
            D.p("After selecting Unit System, value=" + unitList.getValue());
            UnitSystem unitSystem = UnitManager.geti().getUnitSystem("custom");
            unitSystem.apply();
        }

        /**
         * Shows a system without selecting it in UnitManager. The system list's title becomes its
         * name, falling back to the first entry, "Custom", when the id is not listed. Each aspect
         * list gets the system's unit with that unit's localized postfix as summary.
         */
        private void fillWithUnitSystem(UnitSystem unitSystem) {
            ListPreference unitList = (ListPreference) findPreference(KEY_UNITS_CURRENT);
            int index = unitList.findIndexOfValue(unitSystem.getId());
            if (index == -1) index = 0;
            unitList.setTitle(unitList.getEntries()[index].toString());
            for(int i = 0; i < Aspects.ALL.size(); i++) {
                String aspectId = Aspects.ALL.get(i);
                ListPreference aspectList = (ListPreference) findPreference(aspectId);
                aspectList.setValue(unitSystem.getUnit(aspectId));
                // The system's unit must be one of the aspect's group ids, since this index is
                // used directly on the entries.
                int valueIndex = aspectList.findIndexOfValue(unitSystem.getUnit(aspectId));
                CharSequence summary = aspectList.getEntries()[valueIndex];
                String localizedSummary = RsLocale.get(summary.toString());
                aspectList.setSummary(localizedSummary);
            }

            // Aspect lists can be edited only for the custom system; preset systems are shown
            // read-only.
            boolean enableEditing = unitSystem.getId().equalsIgnoreCase("custom");
            for(String aspect : Aspects.ALL) {
                Preference preference = findPreference(aspect);
                preference.setEnabled(enableEditing);
            }
        }
    }

    /**
     * Localized names in the same order as CURRENT_UNIT_VALUES.
     */
    static String[] getCurrentUnitEntries() {
        String[] result = new String[6];
        result[0] = RsLocale.get("Custom");

        String localizedName = RsLocale.get("USA");
        // When the lookup gives back "USA" itself and the system language is English, a longer
        // label is shown; any other language keeps the looked-up name.
        if ("USA".equals(localizedName)) {
            String currentLanguage = RsLocale.getLocaleLang(RsLocale.getSystemLocale());
            if ("en".equals(currentLanguage)) {
                localizedName = "Imperial (USA)";
            }
        }

        result[1] = localizedName;

        result[2] = RsLocale.get("Metric");
        result[3] = RsLocale.get("UK");
        result[4] = RsLocale.get("Finland");
        result[5] = RsLocale.get("Russia");
        return result;
    }
}
