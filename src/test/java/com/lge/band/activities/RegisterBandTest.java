/*
 * Robolectric tests of adding a band through the guide screens and of replacing a caretaker, with
 * FakeBand playing the band over SMS. sendRegisterCode walks the introduction and guide pages and
 * types a name, number and code. sent() waits for the app's outgoing SMS, checks where it went and
 * parses it as ReqRegisterPrimary. bandAnswers replies with that index and a chosen failure type.
 * Each path is then judged by the dialog shown, the stored rows and the next activity. The helpers
 * consume shared queues of started activities and the last sent SMS, so each call must match one
 * app action.
 */
package com.lge.band.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.guide.GuideCompleteFragment;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.instruction.ReqRegisterPrimary;
import com.lge.band.protocol.instruction.ResRegisterPrimary;
import com.lge.band.provider.info.BandContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Add a band and replace a caretaker, with the band's replies delivered as SMS. */
@RunWith(RobolectricTestRunner.class)
public class RegisterBandTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private FakeBand mBand;

    @Before
    public void setUp() throws Exception {
        // The band is not stored here, so the register flow under test is what creates its record.
        mBand = new FakeBand(mApp, "+85291234567");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * second_button is Next on every guide page; idling lets the page change finish before the
     * next step.
     */
    private static void next(Activity screen) {
        screen.findViewById(R.id.second_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Consumes one started intent and builds that activity with it, so the intent's extras reach
     * the screen.
     */
    private <T extends Activity> T open(Class<T> screen) {
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** From the introduction through the guide pages to the register SMS. */
    private AddBandGuideActivity sendRegisterCode() throws Exception {
        Robolectric.buildActivity(IntroductionActivity.class, new Intent().putExtra("isInitialGuide", true))
                .setup().get().findViewById(R.id.next_button).performClick();
        AddBandGuideActivity guide = open(AddBandGuideActivity.class);
        // Three pages come before the name and number inputs.
        for (int page = 0; page < 3; page++) {
            next(guide);
        }
        type(guide, R.id.guide_input_name, "Mina");
        type(guide, R.id.guide_input_number, mBand.number);
        next(guide);
        enterCode(guide);
        return guide;
    }

    private void enterCode(Activity guide) {
        type(guide, R.id.register_code_input_entry, "123456");
        next(guide);
        mBand.pump();
    }

    /** The register request the app sent to the band, to its number as the user typed it. */
    private ReqRegisterPrimary sent() throws InterruptedException {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Polls for up to 200 × 10 ms, about two seconds, without idling the looper. If nothing
        // was sent, the next line throws on null.
        for (int i = 0; i < 200 && sms.getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(10);
        }
        // Normalizing removes formatting, so the destination compares equal to the stored
        // "+85291234567".
        assertEquals(mBand.number, PhoneNumberUtils.normalizeNumber(sms.getLastSentTextMessageParams().getDestinationAddress()));
        String text = sms.getLastSentTextMessageParams().getText();
        // Clearing means the next sent() waits for a new message instead of rereading this one.
        sms.clearLastSentTextMessageParams();
        return new ReqRegisterPrimary(mApp, text);
    }

    /** The band answers the request the app sent, echoing its index. */
    private void bandAnswers(RegisterFailType fail, GuardianType type) throws Exception {
        // The fail and type arguments choose the branch the app takes; the index ties the reply to
        // the request.
        mBand.send(new ResRegisterPrimary(1, (int) sent().getIdx(), true, true, type, fail, false, false,
                454, 0, 2, GuardianType.PRIMARY, Locale.US).pack(mApp, mBand.number));
    }

    private AlertDialog dialogSays(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The complete page names the band and enables Done, which opens the main screen on the band. */
    private void doneOpensBand(FragmentActivity guide) {
        // Keeps the description of the last GuideCompleteFragment found. If none is attached, text
        // stays null and the assertion throws.
        String text = null;
        for (Fragment page : guide.getSupportFragmentManager().getFragments()) {
            if (page instanceof GuideCompleteFragment) {
                text = ((TextView) page.getView().findViewById(R.id.guide_basic_description)).getText().toString();
            }
        }
        assertTrue(text, text.contains("Mina"));
        next(guide);
        Intent main = shadowOf(mApp).getNextStartedActivity();
        // The main screen must open on the id the database now holds for this number; the -1
        // default makes a missing extra fail.
        assertEquals(Long.parseLong(DatabaseHelper.getBandId(mApp, mBand.number)), main.getLongExtra("bandId", -1));
        assertEquals("com.lge.band.main.BandMainActivity",
                mApp.getPackageManager().resolveActivity(main, 0).activityInfo.name);
    }

    @Test
    public void addedBandIsStoredSavedAsContactAndShown() throws Exception {
        AddBandGuideActivity guide = sendRegisterCode();
        // the system runs the contact service the guide starts; the address book has no one with this number
        shadowOf(mApp.getContentResolver()).setCursor(new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public void close() {
            }
        });

        bandAnswers(RegisterFailType.NONE, GuardianType.PRIMARY);
        assertEquals("Mina", DatabaseHelper.getBandName(mApp, mBand.number));
        assertEquals("PRIMARY", DatabaseHelper.getRank(mApp, mBand.number));
        Cursor settings = mApp.getContentResolver().query(BandContract.Data.CONTENT_URI, null, "band_id = ?",
                new String[] {DatabaseHelper.getBandId(mApp, mBand.number)}, null);
        // The new band gets three settings rows in BandContract.Data under its id.
        assertEquals(3, settings.getCount());
        settings.close();
        // Three batched operations against the contacts authority are the contact the app saves
        // for the band.
        assertEquals(3, shadowOf(mApp.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
        // Completing registration clears isFirst, which is what routes later starts to the main
        // screen.
        assertFalse(BandSharedPreference.get(mApp).getBoolean("isFirst", true));
        doneOpensBand(guide);
    }

    @Test
    public void refusedOrUnansweredRegisterGoesBackToTheCode() throws Exception {
        AddBandGuideActivity guide = sendRegisterCode();
        bandAnswers(RegisterFailType.INCORRECT_REGISTER_CODE, GuardianType.PRIMARY);
        click(dialogSays(R.string.registration_incomplete_code_error), AlertDialog.BUTTON_POSITIVE);
        // An incorrect code empties the code field for another try.
        assertEquals("", ((TextView) guide.findViewById(R.id.register_code_input_entry)).getText().toString());

        enterCode(guide);
        bandAnswers(RegisterFailType.OBSOLETE_REGISTER_CODE, GuardianType.PRIMARY);
        click(dialogSays(R.string.registration_incomplete_code_changed), AlertDialog.BUTTON_POSITIVE);
        // An obsolete code instead shows the changed-code message on the code page.
        assertEquals(mApp.getString(R.string.register_input_register_code_changed_desc),
                ((TextView) guide.findViewById(R.id.guide_register_code_msg)).getText().toString());

        enterCode(guide);
        // Consumes the request without answering it.
        sent();
        // Passing the wait time by a second yields the network-failure dialog, and no band row is
        // stored.
        ShadowLooper.idleMainLooper(FeatureConfig.getWaitTime(mApp, mBand.number, true) + 1000, TimeUnit.MILLISECONDS);
        click(dialogSays(R.string.registration_incomplete_network_fail), AlertDialog.BUTTON_NEGATIVE);
        assertNull(DatabaseHelper.getBandId(mApp, mBand.number));
    }

    @Test
    public void fullBandReplacesACaretakerByItsDigits() throws Exception {
        sendRegisterCode();
        bandAnswers(RegisterFailType.FULL_GUARDIAN_NUM, GuardianType.PRIMARY);
        // A full band leads, once accepted, to the replacement guide.
        click(dialogSays(R.string.over_limit_desc), AlertDialog.BUTTON_POSITIVE);

        ReRegisterGuideActivity replace = open(ReRegisterGuideActivity.class);
        next(replace);
        // The number is typed with a space and a dash; the request carries "+85298887777", so
        // formatting is removed before sending.
        type(replace, R.id.guide_replace_number, "+852 9888-7777");
        next(replace);
        type(replace, R.id.register_code_input_entry, "123456");
        next(replace);
        mBand.pump();
        ReqRegisterPrimary request = sent();
        assertEquals("+85298887777", request.getReplaceNum());

        mBand.send(new ResRegisterPrimary(1, (int) request.getIdx(), true, true, GuardianType.SECONDARY,
                RegisterFailType.NONE, false, false, 454, 0, 2, GuardianType.PRIMARY, Locale.US).pack(mApp, mBand.number));
        doneOpensBand(replace);
        assertTrue(replace.isFinishing());
    }

    @Test
    public void guideRefusesAnEmptyNameOrAMalformedNumber() {
        // Built directly because this test sends no SMS.
        AddBandGuideActivity guide = Robolectric.buildActivity(AddBandGuideActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            next(guide);
        }
        type(guide, R.id.guide_input_number, mBand.number);
        next(guide);
        // An empty name gives a toast instead of moving on.
        assertEquals(mApp.getString(R.string.warning_enter_name),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        type(guide, R.id.guide_input_name, "Mina");
        // "12#34" contains '#', which the guide refuses with a dialog while the number page stays
        // shown.
        type(guide, R.id.guide_input_number, "12#34");
        next(guide);
        dialogSays(R.string.registration_incomplete_num_error);
        assertTrue(guide.findViewById(R.id.guide_input_number).isShown());
    }
}
