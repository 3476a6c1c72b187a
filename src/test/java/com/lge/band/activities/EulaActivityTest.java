/*
 * Robolectric tests of EulaActivity, which shows the terms dialog first and the usage-consent
 * dialog once the terms are accepted. agree() ticks and confirms whichever dialog is latest, then
 * idles the main looper so the next dialog or activity start exists before the checks. Agreement
 * flags are read back from BandSharedPreference.
 */
package com.lge.band.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.lge.band.BandSharedPreference;
import com.lge.band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The terms of use, then the usage consent; both stored, declining stores nothing. */
@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    /** Ticks "I agree" in the shown dialog and presses OK, which is off until then. */
    private static void agree(AlertDialog dialog) {
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // OK starts disabled and only the tick row enables it, so both checks pin that order.
        assertFalse(ok.isEnabled());
        dialog.findViewById(R.id.check_agree_section).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Idling runs the work the click posted, such as showing the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothAgreementsAreStoredThenTheIntroductionOpens() {
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();
        SharedPreferences prefs = BandSharedPreference.get(activity);

        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.terms_of_use), shadowOf(terms).getTitle().toString());
        agree(terms);
        assertTrue(prefs.getBoolean("eula_agreed", false));
        // After the first dialog only eula_agreed is set; usage consent waits for the second.
        assertFalse(prefs.getBoolean("usage_agreed", false));

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.privacy_policy), shadowOf(consent).getTitle().toString());
        agree(consent);
        assertTrue(prefs.getBoolean("usage_agreed", false));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isInitialGuide", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelEndsTheAppAndStoresNothing() {
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // The box is ticked before cancelling, so the test shows that cancel stores nothing even
        // after agreeing.
        terms.findViewById(R.id.check_agree_section).performClick();
        terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(BandSharedPreference.get(activity).getBoolean("eula_agreed", false));
    }
}
