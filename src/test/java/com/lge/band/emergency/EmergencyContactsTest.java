/*
 * Robolectric tests of EmergencyContactsActivity for a band stored as primary by FakeBand. A test
 * provider under the contacts authority answers lookups, and typing into a slot's number dialog
 * fills an autocomplete adapter from it. Saving makes the app send a ReqRegisterGuest SMS.
 * bandAnswers reads it from the band, replies with success and idles the looper. AsyncTasks run on
 * the calling thread, so loader work happens inline while results still wait for the main looper.
 */
package com.lge.band.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.protocol.instruction.ReqRegisterGuest;
import com.lge.band.protocol.instruction.ResRegisterGuest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The numbers the band allows, set from the phone's contacts, named here and cleared over SMS. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsTest {
    private Application app;
    private FakeBand band;
    private EmergencyContactsActivity screen;

    /** The phone's contacts: Grandma and the school, looked up by the digits of the filter URI. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            String[][] people = { { "1", "Grandma", "010-5550-1234" }, { "2", "School", "02-777-8888" } };
            for (String[] person : people) {
                if (person[2].replace("-", "").contains(uri.getLastPathSegment().replaceAll("\\D", ""))) {
                    c.addRow(person);
                }
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as ready to take queries.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Loaders and AsyncTasks run their work at once; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        band = new FakeBand(app, "+821012345678").store(GuardianType.PRIMARY, 450, 5);
        screen = Robolectric.buildActivity(EmergencyContactsActivity.class, new Intent().putExtra("bandId", band.bandId)
                .putExtra("bandNumber", band.number).putExtra("bandName", "Kid")).setup().get();
    }

    private TextView view(int id) {
        return screen.findViewById(id);
    }

    /** The number or name dialog of a slot, with text typed into it. */
    private <T extends TextView> T type(int slotView, String text) {
        view(slotView).performClick();
        ShadowLooper.idleMainLooper();
        T input = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input);
        input.setText(text);
        return input;
    }

    private void save() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The band takes the request it gets and says it's done. */
    private ReqRegisterGuest bandAnswers() throws Exception {
        // The request is parsed from the band's incoming SMS so its index can be echoed back.
        ReqRegisterGuest request = new ReqRegisterGuest(app, band.receive());
        band.send(new ResRegisterGuest(1, (int) request.getIdx(), RegisterFailType.NONE, GuardianType.PRIMARY, Locale.US)
                .pack(app, band.number));
        ShadowLooper.idleMainLooper();
        return request;
    }

    @Test
    public void numberFoundInContactsIsSetOnTheBandNamedAndCleared() throws Exception {
        AutoCompleteTextView input = type(R.id.emergency_contact_phone_number1, "5550");
        CursorAdapter found = (CursorAdapter) input.getAdapter();
        // Polls for up to 500 × 10 ms, idling each time, until the filter query's rows reach the
        // adapter.
        for (int i = 0; i < 500 && found.getCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, found.getCount());
        CharSequence shown = ((TextView) found.getView(0, null, null).findViewById(R.id.address)).getText();
        ForegroundColorSpan[] marked = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
        // The first colour span in the address line must cover exactly the typed "5550".
        assertEquals("5550", shown.subSequence(((Spanned) shown).getSpanStart(marked[0]),
                ((Spanned) shown).getSpanEnd(marked[0])).toString());
        // convertToString gives the text the autocomplete would insert when the row is picked.
        input.setText(found.convertToString((Cursor) found.getItem(0)));
        save();

        ReqRegisterGuest request = bandAnswers();
        // The first slot is sent as guest order 0.
        assertEquals(0, request.getGuestOrder());
        // Comparing digits only ignores the formatting the slot shows.
        assertEquals("01055501234", view(R.id.emergency_contact_phone_number1).getText().toString().replaceAll("\\D", ""));
        type(R.id.emergency_contact_name1, "Granny");
        save();
        ShadowLooper.idleMainLooper();
        assertEquals("Granny", view(R.id.emergency_contact_name1).getText().toString());

        // The close button inside slot 1's container asks for confirmation, and accepting it sends
        // a delete request to the band.
        screen.findViewById(R.id.emergency_contact_close1).findViewById(R.id.close_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(bandAnswers().isDelete());
        // Once the band confirms, the slot shows the empty-number prompt again.
        assertEquals(app.getString(R.string.enter_phone_number), view(R.id.emergency_contact_phone_number1).getText());
    }

    @Test
    public void malformedNumberIsRefused() {
        // "*123#" holds '*' and '#', so it is not a plain number.
        type(R.id.emergency_contact_phone_number2, "*123#");
        save();
        ShadowLooper.idleMainLooper();
        // The malformed number starts no service; the refusal appears only as a toast.
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(app.getString(R.string.registration_incomplete_num_error),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }
}
