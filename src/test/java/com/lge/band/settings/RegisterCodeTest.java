/*
 * Tests the settings menu's three jobs: changing the register code, resetting the band and
 * deleting it. Each test stores a 454/0 band and drives the menu through helpers: enter types a
 * code and presses a button, changeCode runs the current, new and repeated code entries, and
 * delete confirms removal and checks the request. The SMS the band received is rebuilt into a
 * request, then answered or left to time out. Checks read the band's row, DatabaseHelper's band
 * lookup, or that no SMS left when the input is refused.
 */
package com.lge.band.settings;

import static com.lge.band.protocol.GuardianType.PRIMARY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.protocol.PasswordFailType;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.protocol.RegisterType;
import com.lge.band.protocol.instruction.ReqRegisterPrimary;
import com.lge.band.protocol.instruction.ReqResetDevice;
import com.lge.band.protocol.instruction.ReqSetPassword;
import com.lge.band.protocol.instruction.ResRegisterPrimary;
import com.lge.band.protocol.instruction.ResResetDevice;
import com.lge.band.protocol.instruction.ResSetPassword;
import com.lge.band.protocol.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/** Change the register code, reset the band, delete the band: the settings menu's jobs. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCodeTest {
    private static final Locale EN = Locale.US;

    /**
     * Sets the text directly and clicks the button, then idles the main looper so the work posted
     * by the click runs before the caller looks for the next screen.
     */
    private static void enter(Activity screen, int field, int button, String code) {
        ((EditText) screen.findViewById(field)).setText(code);
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** From the menu: the current code 123456, the new code 654321, then the new code again. */
    private static ChangeRegisterCodeActivity changeCode(SettingsBand kid, String again) {
        // open() returns the settings screen, and the menu item is clicked through its shadow.
        shadowOf(kid.open()).clickMenuItem(R.id.change_register_code);
        EnterRegisterCodeActivity current = kid.started(EnterRegisterCodeActivity.class);
        enter(current, R.id.register_code_input_entry, R.id.next_button, "123456");
        // The entry screen starts the change screen for a result, so the intent comes from that
        // screen's shadow rather than from the application.
        ChangeRegisterCodeActivity change = kid.started(ChangeRegisterCodeActivity.class,
                shadowOf(current).getNextStartedActivityForResult().intent);
        enter(change, R.id.register_code_entry, R.id.ok_button, "654321");
        // The same field and button take the new code and then its repeat; the value of again
        // decides whether the two match.
        enter(change, R.id.register_code_entry, R.id.ok_button, again);
        return change;
    }

    @Test
    public void newCodeTypedTwiceIsSentAndMarkedChanged() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        ChangeRegisterCodeActivity change = changeCode(kid, "654321");
        ReqSetPassword sent = new ReqSetPassword(kid.app, kid.band.receive());
        assertEquals("654321", sent.getNewPassword());
        // The 123456 typed on the entry screen travels in the request as the old password.
        assertEquals("123456", sent.getOldPassword());
        kid.answer(new ResSetPassword(1, (int) sent.getIdx(), PasswordFailType.NONE, true, PRIMARY, EN));
        // A null mimeType makes stored() read the band's own row, where register_code_changed
        // becomes 1 once the band accepts.
        assertEquals("1", kid.stored(null, "register_code_changed"));
        assertTrue(change.isFinishing());
        // opened again from the menu, the code screen is in its changed mode
        shadowOf(kid.screen).clickMenuItem(R.id.change_register_code);
        EnterRegisterCodeActivity again = kid.started(EnterRegisterCodeActivity.class);
        // The hidden first description section is how the changed mode shows.
        assertEquals(View.GONE, again.findViewById(R.id.first_desc_section).getVisibility());
    }

    @Test
    public void twoCodesThatDifferAreRefused() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        ChangeRegisterCodeActivity change = changeCode(kid, "654320");
        // 654321 followed by 654320 must not match, and the screen says so.
        assertEquals(kid.app.getString(R.string.not_match_register_code),
                ((TextView) change.findViewById(R.id.register_code_input_msg)).getText().toString());
        // Pumping first lets any queued send go out, so the null shows the mismatch sent nothing.
        kid.band.pump();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void hardwareEnterSendsTheNewCodeOnce() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        // Starts from the mismatch state, so the change screen and its field are still open.
        EditText code = (EditText) changeCode(kid, "654320").findViewById(R.id.register_code_entry);
        code.setText("654321");
        // Both the down and the up of Enter are dispatched, yet exactly one request is expected.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("654321", new ReqSetPassword(kid.app, kid.band.receive()).getNewPassword());
        // Polls up to 100 times, 10 ms apart, for a second message after receive() took the first;
        // the loop stops early if one appears, and the assertion below then fails.
        for (int i = 0; i < 100 && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() == null; i++) {
            kid.band.pump(); // a second send leaves on the sender's worker thread
            Thread.sleep(10);
        }
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void resetBandIsDeletedOnceTheBandConfirms() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        shadowOf(kid.open()).clickMenuItem(R.id.reset);
        Intent opened = shadowOf(kid.screen).getNextStartedActivityForResult().intent;
        BandResetActivity reset = kid.started(BandResetActivity.class, opened);
        enter(reset, R.id.register_code_input_entry, R.id.next_button, "123456");
        // Confirms the reset in the dialog that the code entry opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ReqResetDevice sent = new ReqResetDevice(kid.app, kid.band.receive());
        // The code typed on the reset screen goes out as the request's password.
        assertEquals("123456", sent.getPassword());
        kid.answer(new ResResetDevice(1, (int) sent.getIdx(), PasswordFailType.NONE, PRIMARY, EN));
        assertTrue(reset.isFinishing());
        // The reset screen's own result code is handed to settings, which then removes the band.
        shadowOf(kid.screen).receiveResult(opened, shadowOf(reset).getResultCode(), null);
        SettingsBand.settle();
        // A null id for the number means the phone no longer keeps the band.
        assertNull(DatabaseHelper.getBandId(kid.app, SettingsBand.NUMBER));
    }

    /** Deletes through the menu and its confirmation. */
    private static ReqRegisterPrimary delete(SettingsBand kid) throws Exception {
        shadowOf(kid.open()).clickMenuItem(R.id.delete_band);
        // Runs the click's posted work so the confirmation dialog exists before its button is
        // pressed.
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ReqRegisterPrimary sent = new ReqRegisterPrimary(kid.app, kid.band.receive());
        // Deletion travels as a register request whose type is DELETE.
        assertEquals(RegisterType.DELETE, sent.getRegisterType());
        return sent;
    }

    @Test
    public void deletedBandIsRemovedWhenTheBandAgrees() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        ReqRegisterPrimary sent = delete(kid);
        kid.answer(new ResRegisterPrimary(1, (int) sent.getIdx(), true, true, PRIMARY, RegisterFailType.NONE, false,
                true, 454, 0, 2, PRIMARY, EN));
        assertNull(DatabaseHelper.getBandId(kid.app, SettingsBand.NUMBER));
        // Once the band is gone, the settings screen closes itself.
        assertTrue(kid.screen.isFinishing());
    }

    @Test
    public void unansweredDeleteOffersToDeleteOnThePhoneOnly() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        delete(kid);
        // Advances the clock past the app's wait time plus one second, so the pending delete times
        // out.
        kid.noAnswer();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(kid.app.getString(R.string.cannot_remove_desc), shadowOf(offer).getMessage().toString());
        // Accepting the offer deletes the band on the phone only.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsBand.settle();
        assertNull(DatabaseHelper.getBandId(kid.app, SettingsBand.NUMBER));
    }
}
