/*
 * Saves a band's name and phone number into the device contacts on the IntentService worker
 * thread. createNewOrUpdateBandContactIntent packs the name and number as extras under the action
 * that onHandleIntent sends to createOrUpdateContact. That method looks the number up with
 * PhoneLookup. When a contact already has the number, it deletes the structured-name row of that
 * contact's name raw contact and inserts it again with the new name. Otherwise it inserts a new
 * raw contact with the name and a mobile number in one batch.
 */
package com.lge.band;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ContactSaveService extends IntentService {
    public static final String ACTION_ADD_OR_UPDATE_CONTACT = "NewOrUpdateContact";
    private static final String TAG = "SaveService";

    public ContactSaveService() {
        super("SaveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents carrying any other action are ignored.
        if (ACTION_ADD_OR_UPDATE_CONTACT.equals(intent.getAction())) {
            createOrUpdateContact(intent);
        }
    }

    /**
     * The returned intent targets this service with the given name and number; passing it to
     * startService queues the save on the worker thread.
     */
    public static Intent createNewOrUpdateBandContactIntent(Context context,
            String contactName, String contactNumber) {
        Intent intent = new Intent(context, ContactSaveService.class);
        intent.setAction(ACTION_ADD_OR_UPDATE_CONTACT);
        intent.putExtra("bandName", contactName);
        intent.putExtra("bandNumber", contactNumber);
        return intent;
    }

    private void createOrUpdateContact(Intent intent) {
        String name = intent.getStringExtra("bandName");
        String phoneNumber = intent.getStringExtra("bandNumber");
        Cursor cursor = null, rawContactCursor = null, dataCursor = null;
        long contractId, rawContactId;

        // Uri.encode keeps characters such as '+' or spaces in the number from breaking the path
        // segment of the filter URI.
        Uri lookupUri = Uri.withAppendedPath(
                PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[] {
                PhoneLookup._ID
        };
        cursor = getContentResolver().query(lookupUri, projection, null, null, null);

        try {
            if (cursor != null) {
                // When several contacts match the number, only the first row returned is updated.
                if (cursor.moveToFirst()) {// contact already exists
                    contractId = cursor.getLong(0);
                    // The PhoneLookup id is turned into a Contacts row URI to read
                    // NAME_RAW_CONTACT_ID, the raw contact whose name the contact displays, so the
                    // rename lands on the name that is shown.
                    lookupUri = Uri.withAppendedPath(Contacts.CONTENT_URI,Long.toString(contractId));
                    projection = new String[] {
                        Contacts.NAME_RAW_CONTACT_ID
                    };
                    rawContactCursor = getContentResolver().query(lookupUri, projection, null, null, null);

                    if (rawContactCursor != null && rawContactCursor.moveToFirst()) {
                        rawContactId = rawContactCursor.getLong(0);

                        projection = new String[] {
                                ContactsContract.CommonDataKinds.StructuredName._ID
                        };
                        // Matches both the raw contact id and the StructuredName MIME type, so
                        // only that raw contact's name row is selected.
                        String where = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
                        String[] sNameArgs = new String[] {
                                Long.toString(rawContactId), StructuredName.CONTENT_ITEM_TYPE
                        };
                        dataCursor = getContentResolver().query(
                                Data.CONTENT_URI, projection, where, sNameArgs, null);

                        ContentValues cv = new ContentValues();
                        cv.put(Data.RAW_CONTACT_ID, rawContactId);
                        cv.put(StructuredName.DISPLAY_NAME, name);

                        // The existing name row is deleted first, so the insert below leaves one
                        // structured-name row instead of two; when there is none, the insert alone
                        // adds the name.
                        if (dataCursor != null && dataCursor.moveToFirst()) {
                            long sNameId = dataCursor.getLong(0);
                            Uri sNameUri = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI,
                                    String.valueOf(sNameId));
                            int n = getContentResolver().delete(sNameUri, null, null);
                            if (n > 0) {
                                Log.d(TAG, "delete Band Name - SUCCESS");
                            } else {
                                Log.d(TAG, "delete Band Name - FAIL");
                            }
                        }

                        // MIMETYPE tells the provider which kind of data row these values form.
                        cv.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                        Uri insertUri = getContentResolver().insert(Data.CONTENT_URI, cv);
                        if (insertUri != null) {
                            Log.d(TAG, "insert Band Name - SUCCESS");
                        } else {
                            Log.d(TAG, "insert Band Name - FAIL");
                        }

                    } else {
                        Log.e(TAG, "can't find rawContact!");
                    }

                } else {//create new contact
                    ArrayList<ContentProviderOperation> ops =
                            new ArrayList<ContentProviderOperation>();
                    // Operation 0 creates the raw contact with null account type and name; the two
                    // data inserts rely on coming after it in the list.
                    ops.add(ContentProviderOperation.newInsert(
                            RawContacts.CONTENT_URI)
                            .withValue(RawContacts.ACCOUNT_TYPE, null)
                            .withValue(RawContacts.ACCOUNT_NAME, null)
                            .build());

                    // withValueBackReference with index 0 fills RAW_CONTACT_ID, when the batch
                    // runs, with the id that operation 0 produced, since that id is not known
                    // beforehand.
                    ops.add(ContentProviderOperation.newInsert(
                            Data.CONTENT_URI)
                            .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                            .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(StructuredName.DISPLAY_NAME, name)
                            .build());

                    ops.add(ContentProviderOperation.newInsert(
                            Data.CONTENT_URI)
                            .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.NUMBER, phoneNumber)
                            .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                            .build());

                    // A failed batch is only logged; nothing is retried.
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        Log.d(TAG, "Create Contact - SUCCESS");
                    } catch (Exception exc) {
                        Log.e(TAG, "Create Contact - FAIL");
                    }
                }
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so the log call
            // always gets a string.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        } finally {
            // Each cursor is closed only if its query ran, whichever branch was taken.
            if (cursor != null) {
                cursor.close();
            }
            if (rawContactCursor != null) {
                rawContactCursor.close();
            }
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
    }

}
