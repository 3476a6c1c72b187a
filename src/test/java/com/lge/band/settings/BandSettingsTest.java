package com.lge.band.settings;

import static com.lge.band.settings.SettingsBand.APP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lge.band.R;
import com.lge.band.widget.CheckProgressPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen's own jobs: location search (J21). */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {

    @Test
    public void locationSearchIsSwitchedOffAndOnForTheBand() {
        SettingsBand kid = new SettingsBand(454, 0);
        shadowOf(kid.open()).clickMenuItem(R.id.location_search);
        LocationSearchSettingActivity screen = SettingsBand.started(LocationSearchSettingActivity.class);
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
                screen.getFragmentManager().findFragmentById(android.R.id.content);
        CheckProgressPreference on = (CheckProgressPreference) fragment.findPreference("locationSearchOn");
        assertTrue(on.isChecked());
        fragment.getPreferenceScreen().onItemClick(null, null, 0, 0);
        assertFalse(on.isChecked());
        assertEquals("0", kid.stored(null, "enable_location"));
    }
}
