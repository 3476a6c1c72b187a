package com.lge.band.activities;

import static com.lge.band.activities.SmsBand.APP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.guide.GuideCompleteFragment;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.instruction.ReqRegisterPrimary;
import com.lge.band.protocol.instruction.ResRegisterPrimary;
import com.lge.band.provider.info.BandContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/** J8 add a band and J9 replace a caretaker, with the band's replies delivered as SMS. */
@RunWith(RobolectricTestRunner.class)
public class RegisterBandTest {
    private static final String BAND = "01012345678";
    private static final String TYPED = "010-1234-5678";

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void next(Activity screen) {
        screen.findViewById(R.id.second_button).performClick();
        SmsBand.idle();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        Intent started = shadowOf(APP).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** From the introduction through the guide pages to the register SMS. */
    private static AddBandGuideActivity sendRegisterCode() throws Exception {
        Robolectric.buildActivity(IntroductionActivity.class, new Intent().putExtra("isInitialGuide", true))
                .setup().get().findViewById(R.id.next_button).performClick();
        AddBandGuideActivity guide = open(AddBandGuideActivity.class);
        for (int page = 0; page < 3; page++) {
            next(guide);
        }
        type(guide, R.id.guide_input_name, "Mina");
        type(guide, R.id.guide_input_number, TYPED);
        next(guide);
        enterCode(guide);
        return guide;
    }

    private static void enterCode(Activity guide) throws Exception {
        type(guide, R.id.register_code_input_entry, "123456");
        next(guide);
        SmsBand.runServices();
    }

    /** The band answers the last request the app sent, echoing its index. */
    private static void bandAnswers(RegisterFailType fail, GuardianType type) throws Exception {
        long idx = new ReqRegisterPrimary(APP, SmsBand.lastSent().getText()).getIdx();
        SmsBand.receive(BAND, new ResRegisterPrimary(1, (int) idx, true, true, type, fail, false, false,
                262, 1, 1, GuardianType.PRIMARY, Locale.ENGLISH).pack(APP, BAND));
    }

    private static AlertDialog dialogSays(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(APP.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        SmsBand.idle();
    }

    /** The complete page says the band's name and enables Done, which opens the main screen on the band. */
    private static void doneOpensBand(FragmentActivity guide, String[] band) {
        String text = null;
        for (Fragment page : guide.getSupportFragmentManager().getFragments()) {
            if (page instanceof GuideCompleteFragment) {
                text = ((TextView) page.getView().findViewById(R.id.guide_basic_description)).getText().toString();
            }
        }
        assertTrue(text, text.contains("Mina"));
        assertTrue(guide.findViewById(R.id.second_button).isEnabled());
        next(guide);
        Intent main = shadowOf(APP).getNextStartedActivity();
        assertEquals(Long.parseLong(band[0]), main.getLongExtra("bandId", -1));
        assertEquals("com.lge.band.main.BandMainActivity",
                APP.getPackageManager().resolveActivity(main, 0).activityInfo.name);
    }

    @Test
    public void addedBandIsStoredSavedAsContactAndShown() throws Exception {
        // the phone's address book has no one with the band's number yet
        shadowOf(APP.getContentResolver()).setCursor(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(TYPED)), new BaseCursor() {
                    @Override
                    public boolean moveToFirst() {
                        return false;
                    }

                    @Override
                    public void close() {
                    }
                });
        AddBandGuideActivity guide = sendRegisterCode();
        assertEquals(TYPED, SmsBand.lastSent().getDestinationAddress());

        bandAnswers(RegisterFailType.NONE, GuardianType.PRIMARY);
        String[] band = DatabaseHelper.getBandIdName(APP, BAND);
        assertEquals("Mina", band[1]);
        assertEquals("PRIMARY", DatabaseHelper.getRank(APP, BAND));
        Cursor settings = APP.getContentResolver().query(BandContract.Data.CONTENT_URI, null, "band_id = ?",
                new String[] {band[0]}, null);
        assertEquals(3, settings.getCount());
        settings.close();
        assertEquals(3, shadowOf(APP.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
        assertFalse(BandSharedPreference.get(APP).getBoolean("isFirst", true));
        doneOpensBand(guide, band);
    }

    @Test
    public void refusedOrUnansweredRegisterGoesBackToTheCode() throws Exception {
        AddBandGuideActivity guide = sendRegisterCode();
        bandAnswers(RegisterFailType.INCORRECT_REGISTER_CODE, GuardianType.PRIMARY);
        click(dialogSays(R.string.registration_incomplete_code_error), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", ((TextView) guide.findViewById(R.id.register_code_input_entry)).getText().toString());

        enterCode(guide);
        bandAnswers(RegisterFailType.OBSOLETE_REGISTER_CODE, GuardianType.PRIMARY);
        click(dialogSays(R.string.registration_incomplete_code_changed), AlertDialog.BUTTON_POSITIVE);
        assertEquals(APP.getString(R.string.register_input_register_code_changed_desc),
                ((TextView) guide.findViewById(R.id.guide_register_code_msg)).getText().toString());

        enterCode(guide);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FeatureConfig.getWaitTime(APP, BAND, true) + 1000));
        click(dialogSays(R.string.registration_incomplete_network_fail), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(null, DatabaseHelper.getBandId(APP, BAND));
    }

    @Test
    public void fullBandReplacesACaretakerByItsDigits() throws Exception {
        sendRegisterCode();
        bandAnswers(RegisterFailType.FULL_GUARDIAN_NUM, GuardianType.PRIMARY);
        click(dialogSays(R.string.over_limit_desc), AlertDialog.BUTTON_POSITIVE);

        ReRegisterGuideActivity replace = open(ReRegisterGuideActivity.class);
        next(replace);
        type(replace, R.id.guide_replace_number, "010 5555-6666");
        next(replace);
        enterCode(replace);
        assertEquals("01055556666", new ReqRegisterPrimary(APP, SmsBand.lastSent().getText()).getReplaceNum());

        bandAnswers(RegisterFailType.NONE, GuardianType.SECONDARY);
        doneOpensBand(replace, DatabaseHelper.getBandIdName(APP, BAND));
        assertTrue(replace.isFinishing());
    }

    @Test
    public void guideRefusesAnEmptyNameOrAMalformedNumber() {
        AddBandGuideActivity guide = Robolectric.buildActivity(AddBandGuideActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            next(guide);
        }
        type(guide, R.id.guide_input_number, TYPED);
        next(guide);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(APP.getString(R.string.warning_enter_name),
                ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());

        type(guide, R.id.guide_input_name, "Mina");
        type(guide, R.id.guide_input_number, "12#34");
        next(guide);
        dialogSays(R.string.registration_incomplete_num_error);
        assertTrue(guide.findViewById(R.id.guide_input_number).isShown());
    }
}
