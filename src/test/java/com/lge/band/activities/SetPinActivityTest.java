/*
 * Robolectric test of SetPinActivity. enter() types a PIN and submits it through Save when
 * enabled, else through the keyboard's Done action, so even a short PIN reaches the screen's
 * checks. message() reads the prompt line the screen rewrites after each entry. The test walks a
 * short PIN, the show-PIN toggle, a first entry, a mismatching confirmation and a matching one.
 */
package com.lge.band.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PIN screen: four digits or more, entered twice alike, shown on demand. */
@RunWith(RobolectricTestRunner.class)
public class SetPinActivityTest {
    /**
     * JUnit makes one instance per test method, so each test gets a fresh screen.
     */
    private final SetPinActivity screen = Robolectric.setupActivity(SetPinActivity.class);

    /** Types the PIN and touches Save, or the keyboard's Done while Save is disabled. */
    private void enter(String pin) {
        EditText entry = (EditText) screen.findViewById(R.id.password_entry);
        entry.setText(pin);
        Button save = (Button) screen.findViewById(R.id.save_button);
        if (save.isEnabled())
            save.performClick();
        else
            entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String message() {
        return ((TextView) screen.findViewById(R.id.password_input_msg)).getText().toString();
    }

    @Test
    public void shortOrDifferingPinIsRefusedAndAGoodOneAccepted() {
        enter("123");
        // Three digits keep Save disabled and show the length notice.
        assertFalse(screen.findViewById(R.id.save_button).isEnabled());
        assertEquals(screen.getString(R.string.pin_length_noti), message());

        screen.findViewById(R.id.visible_check).performClick();
        EditText entry = (EditText) screen.findViewById(R.id.password_entry);
        // With the toggle on, the input type is plain number without the password variation, so
        // the digits show.
        assertEquals(InputType.TYPE_CLASS_NUMBER, entry.getInputType());
        enter("1234");
        assertEquals(screen.getString(R.string.confirm_pin), message());
        enter("1235");
        assertEquals(screen.getString(R.string.not_match_pin), message());
        // A mismatch shows a notice but leaves the screen open.
        assertFalse(screen.isFinishing());

        // After the mismatch, entering 1234 finishes the screen with RESULT_OK.
        enter("1234");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
