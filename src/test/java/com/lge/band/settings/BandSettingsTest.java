/*
 * UI tests of a band's settings screen, built on SettingsBand, which opens the screen for a stored
 * band, reports started activities and reads back stored columns. Rename goes through a dialog and
 * then runs ContactSaveService by hand against contact queries answered by fake cursors. The photo
 * case walks the chooser through gallery, camera and remove, answering each started activity
 * itself and copying the file as a crop app would, then checks the main screen's page. The last
 * case switches location search off from its preference screen.
 */
package com.lge.band.settings;

import static com.lge.band.main.BandMainActivityTest.openMain;
import static com.lge.band.main.BandMainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.lge.band.ContactSaveService;
import com.lge.band.R;
import com.lge.band.widget.CheckProgressPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The settings screen's own jobs: rename, photo, location search. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {

    @Test
    public void renamedBandIsStoredAndItsContactRenamed() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        kid.open();
        kid.fragment().getView().findViewById(R.id.band_name).performClick();
        // Idling the looper lets the click show the rename dialog before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("Mina");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mina", kid.stored(null, "name"));

        // the phone already has a contact for the band: its name row is written anew
        ShadowContentResolver contacts = shadowOf(kid.app.getContentResolver());
        // Answers for the service's queries: the phone lookup by the band's number gives contact
        // 7, the contact query gives 8, and the data query finds no row.
        contacts.setCursor(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(SettingsBand.NUMBER)), cursor(7));
        contacts.setCursor(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), cursor(8));
        contacts.setCursor(ContactsContract.Data.CONTENT_URI, cursor(0));
        // The rename started ContactSaveService; the service is then run synchronously on that
        // same intent.
        Intent save = shadowOf(kid.app).getNextStartedService();
        assertEquals(ContactSaveService.class.getName(), save.getComponent().getClassName());
        Robolectric.buildIntentService(ContactSaveService.class, save).create().handleIntent();
        // Only the last insert is checked: it must be the name row on Data.CONTENT_URI.
        ShadowContentResolver.InsertStatement name = contacts.getInsertStatements()
                .get(contacts.getInsertStatements().size() - 1);
        assertEquals(ContactsContract.Data.CONTENT_URI, name.getUri());
        assertEquals("Mina", name.getContentValues().getAsString(
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
    }

    /** A contacts query answer of one id, or of none for 0. */
    private static BaseCursor cursor(final long id) {
        // Only moveToFirst, getLong and close are overridden: moveToFirst fails for id 0, so that
        // cursor reads as empty, and getLong returns the id for any column.
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return id != 0;
            }

            @Override
            public long getLong(int column) {
                return id;
            }

            @Override
            public void close() {
            }
        };
    }

    @Test
    public void photoFromGalleryOrCameraIsCroppedStoredShownAndRemoved() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        // Row 1 is gallery here but take photo in the next call, so the chooser's list changes
        // once a photo exists.
        PhotoSelectionActivity chooser = choosePhoto(kid, 1); // select from gallery
        Intent gallery = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(kid.app.getCacheDir(), "picked.png");
        writePng(picked, 8);
        crop(chooser, gallery, new Intent().setData(Uri.fromFile(picked)));
        File stored = new File(kid.app.getFilesDir(), "photos/" + kid.bandId + ".png");
        // The cropped photo is kept as photos/<bandId>.png in the files directory, and that path
        // is stored in picture_id.
        assertEquals(stored.getAbsolutePath(), kid.stored(null, "picture_id"));

        // the camera writes to the output it was given; the band's page shows its photo
        chooser = choosePhoto(kid, 1); // take photo
        Intent camera = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes a 16x16 PNG to its EXTRA_OUTPUT file and answers with no intent.
        writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 16);
        crop(chooser, camera, null);
        ImageView photo = (ImageView) page(openMain(), 0).findViewById(R.id.band_photo);
        // Width 16 shows that the main page loaded the camera photo rather than the 8x8 gallery
        // one.
        assertEquals(16, photo.getDrawable().getIntrinsicWidth());

        // Remove finishes the chooser at once, deletes the file and clears picture_id.
        assertTrue(choosePhoto(kid, 0).isFinishing()); // remove photo
        assertFalse(stored.exists());
        assertNull(kid.stored(null, "picture_id"));
    }

    /** Taps the photo on the band's settings screen and picks this row of the chooser. */
    private static PhotoSelectionActivity choosePhoto(SettingsBand kid, int row) throws Exception {
        kid.open();
        kid.fragment().getView().findViewById(R.id.band_photo).performClick();
        PhotoSelectionActivity chooser = kid.started(PhotoSelectionActivity.class);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        return chooser;
    }

    /** The photo app answers; the crop app copies the photo it is given to the output it is given. */
    private static void crop(PhotoSelectionActivity chooser, Intent request, Intent answer) throws Exception {
        // After the first result the chooser must start a crop activity, with the photo as data
        // and an output URI.
        shadowOf(chooser).receiveResult(request, Activity.RESULT_OK, answer);
        Intent crop = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Files.copy(new File(crop.getData().getPath()).toPath(),
                new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, null);
        // The chooser finishes asynchronously, so the looper is idled in 10 ms steps, up to about
        // five seconds.
        for (int i = 0; i < 500 && !chooser.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void writePng(File file, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Bitmap.compress ignores the quality of 100 for PNG.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void locationSearchIsSwitchedOffForTheBand() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        // The location search menu item must start LocationSearchSettingActivity.
        shadowOf(kid.open()).clickMenuItem(R.id.location_search);
        LocationSearchSettingActivity screen = kid.started(LocationSearchSettingActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content);
        CheckProgressPreference on = (CheckProgressPreference) fragment.findPreference("locationSearchOn");
        assertTrue(on.isChecked());
        // Clicking item 0 of the preference screen turns locationSearchOn off, and the band's
        // enable_location is then stored as "0".
        fragment.getPreferenceScreen().onItemClick(null, null, 0, 0);
        assertFalse(on.isChecked());
        assertEquals("0", kid.stored(null, "enable_location"));
    }
}
