/*
 * Lets the user set or remove a band's photo through a choice dialog, then drives the camera,
 * gallery and crop activities and stores the result. onCreate reads the band id and current photo
 * path, picks the item list, and shows the dialog. A click either clears the photo or launches
 * capture or pick into mTempPhotoUri. onActivityResult turns that into a crop request writing to
 * mCroppedPhotoUri, and on the crop result hands the decoded bitmap to SavePhotoTask. The task
 * writes the PNG, updates the band row and finishes. Both temp URIs and the dismiss flag survive
 * recreation through the saved state.
 */
package com.lge.band.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.CLog;
import com.lge.band.utils.PhotoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoSelectionActivity extends BandActivity implements DialogInterface.OnKeyListener {

    /**
     * -1 marks a missing "bandId" extra, both from the intent and from saved state.
     */
    private long mBandId;
    private String mBandPhotoUri;
    private static final String BAND_ID_KEY = "bandId";
    private static final String BAND_PHOTO_URI_KEY = "bandPhotoUri";
    private AlertDialog mDialog;
    private Context mContext;

    /**
     * Chosen by setDialogMode; it fixes both the item list and the listener, so the same click
     * index means different actions in each mode.
     */
    private int mMode;
    public static final int NO_PHOTO = 1;
    public static final int EDIT_PHOTO = 2;

    /**
     * Camera and gallery results share one branch in onActivityResult; the crop result has its
     * own.
     */
    public static final int REQUEST_CODE_CAMERA_WITH_DATA = 1001;
    public static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 1002;
    public static final int REQUEST_CROP_PHOTO = 1003;

    /**
     * Passed to PhotoUtils.addCropExtras as the crop size.
     */
    private static final int PICK_PHOTO_SIZE = 480;
 
    /**
     * Target handed to the camera and gallery, and the copy destination for picked images; deleted
     * once the crop result arrives.
     */
    private Uri mTempPhotoUri;
    private Uri mCroppedPhotoUri;
    private static final String TEMP_URI_KEY ="tempPhotoUri";
    private static final String CROP_URI_KEY ="croppedPhotoUri";
    private static final String IS_DISMISS_KEY = "isDismiss";
    /**
     * Set once the user picks an item, and kept in saved state, so an activity recreated while the
     * camera, gallery or crop app is in front does not show the choice dialog again.
     */
    private boolean mIsDismiss = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mBandId = intent.getLongExtra(BAND_ID_KEY, -1);
        if (mBandId == -1) {
            finish();
        }
        mBandPhotoUri = intent.getStringExtra(BAND_PHOTO_URI_KEY);

        mContext = this;
        // Fresh URIs are made on every create but replaced below by the saved ones, so a result
        // arriving after recreation still finds the files the other app wrote.
        mTempPhotoUri = PhotoUtils.generateTempImageUri(mContext);
        mCroppedPhotoUri = PhotoUtils.generateTempCroppedImageUri(mContext);

        if (savedInstanceState != null) {
            mTempPhotoUri = savedInstanceState.getParcelable(TEMP_URI_KEY);
            mCroppedPhotoUri = savedInstanceState.getParcelable(CROP_URI_KEY);
            mBandId = savedInstanceState.getLong(BAND_ID_KEY,-1);
            mBandPhotoUri = savedInstanceState.getString(BAND_PHOTO_URI_KEY);
            mIsDismiss = savedInstanceState.getBoolean(IS_DISMISS_KEY);
        }

        // Example: a null or empty path gives NO_PHOTO with items [take, gallery]; any other path
        // gives EDIT_PHOTO with [remove, take, gallery].
        setDialogMode(mBandPhotoUri);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bandAlertDialog);

        builder.setTitle(R.string.select_photo);
        if (mMode == NO_PHOTO) {
            builder.setItems(new String[] { getString(R.string.take_photo),
                    getString(R.string.select_from_gallery)},
                    mNoPhotoClickListener);
        } else {
            builder.setItems(new String[] { getString(R.string.remove_photo),
                    getString(R.string.take_photo),
                    getString(R.string.select_from_gallery)},
                    mEditPhotoClickListener);
        }
        // Outside touches cannot close the dialog; the back key is handled in onKey, which
        // finishes the activity.
        builder.setCancelable(false);
        builder.setOnKeyListener(this);

        mDialog = builder.create();
        // Skipped when the restored flag says an item was already chosen.
        if(!mIsDismiss){
            mDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (mDialog != null) {
            mDialog.dismiss();
            mIsDismiss = true;
            mDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(TEMP_URI_KEY, mTempPhotoUri);
        outState.putParcelable(CROP_URI_KEY, mCroppedPhotoUri);
        outState.putLong(BAND_ID_KEY, mBandId);
        outState.putString(BAND_PHOTO_URI_KEY, mBandPhotoUri);
        outState.putBoolean(IS_DISMISS_KEY, mIsDismiss);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, such as the user backing out of the camera or the crop screen, ends
        // the activity without a result.
        if (resultCode == RESULT_OK) {

            Uri uri;
            switch (requestCode) {
                case REQUEST_CODE_CAMERA_WITH_DATA:
                case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:

                    boolean isWritable = false;
                    // A gallery pick returns its own content URI in the intent; when no URI comes
                    // back, the image is taken to be already written to mTempPhotoUri.
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                        CLog.d("uri - from intent : " + uri.toString());
                    } else {
                        uri = mTempPhotoUri;
                        CLog.d("uri - isWritable & from getCurrentPhotoUri : " + uri.toString());
                        isWritable = true;
                    }

                    Uri inputUri;
                    if (isWritable) {
                        inputUri = uri;
                    } else {
                        // Foreign URIs are copied into mTempPhotoUri so the crop always reads from
                        // the app's own temp location; a SecurityException is only logged and the
                        // crop still starts on that URI.
                        inputUri = mTempPhotoUri;

                        try {
                            PhotoUtils.savePhotoFromUriToUri(mContext, uri, inputUri, false);
                        } catch (SecurityException e) {
                            CLog.d("Did not have read-access to uri : " + uri);
                        }
                    }

                    // open crop activity for photo
                    doCropPhoto(inputUri, mCroppedPhotoUri);

                    break;

                case REQUEST_CROP_PHOTO:
                    CLog.d("REQUEST_CROP_PHOTO");
                    // Uses the URI returned by the crop app if any, otherwise the output URI that
                    // was requested in doCropPhoto.
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                        CLog.d("uri - from intent : " + uri.toString());
                    } else {
                        uri = mCroppedPhotoUri;
                        CLog.d("uri - mCroppedPhotoUri : " + uri.toString());
                    }
                    // read cropped photo into a bitmap
                    Bitmap photo = PhotoUtils.savePhotoFromUriToBitmap(mContext, uri  );

                    // Try to update band photo
                    new SavePhotoTask(uri).execute(photo);

                    // Delete temp file : TemPhotoUri
                    CLog.d("Delete temp photo - mTempPhotoUri : " + uri.toString());
                    // Safe to delete now because the cropped image was read from mCroppedPhotoUri,
                    // not from this file.
                    BandUtils.deleteFile(mTempPhotoUri.getPath());
                    break;

                default:
                    break;
            }
        } else {
            finish();
        }
    }

    private void doCropPhoto(Uri inputUri,Uri outputUri) {
        // Failures such as having no app for the crop action are logged, and the activity
        // finishes.
        try {
            CLog.d("doCropPhoto > ");
            CLog.d("inputUri : " + inputUri.toString());
            CLog.d("outputUri : " + outputUri.toString());
            // The crop result comes back to onActivityResult under REQUEST_CROP_PHOTO.
            Intent intent = getCropImageIntent(inputUri,outputUri);
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        } catch (Exception e) {
            Log.e("BandPhoto", "Cannot crop image", e);
            finish();
        }
    }

    /**
     * Builds an intent with the crop action on the input image; the output URI and the
     * PICK_PHOTO_SIZE crop settings are attached through PhotoUtils.
     */
    private Intent getCropImageIntent(Uri inputUri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        PhotoUtils.addPhotoPickerExtras(intent, outputUri);
        PhotoUtils.addCropExtras(intent, PICK_PHOTO_SIZE);
        return intent;
    }

    private void setDialogMode(String bandPhotoUri) {
        if (TextUtils.isEmpty(bandPhotoUri)) {
            mMode = NO_PHOTO;
        } else {
            mMode = EDIT_PHOTO;
        }
    }

    private void removeBandPhoto() {
        // The band row's picture_id is cleared only when the file delete succeeds; the activity
        // finishes either way without setting a result. Example: band id 7 updates
        // BandContract.Bands.CONTENT_URI/7.
        boolean deleted = BandUtils.deleteFile(mBandPhotoUri);

        if (deleted) {
            ContentValues values = new ContentValues();
            values.putNull("picture_id");
            Uri uri = Uri.withAppendedPath(BandContract.Bands.CONTENT_URI, Long.toString(mBandId));
            getContentResolver().update(uri, values, null, null);
        }

        finish();
    }

    private void startTakePhotoActivity(Uri photoUri) {
        Intent intent = getTakePhotoIntent(photoUri);
        startPhotoActivity(intent, REQUEST_CODE_CAMERA_WITH_DATA);
    }

    private void startPhotoActivity(final Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    private void startPickFromGalleryActivity(Uri photoUri) {
        Intent intent = getPhotoPickIntent(photoUri);
        startPhotoActivity(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
    }

    /**
     * The output URI is attached through PhotoUtils extras so the capture lands in mTempPhotoUri.
     */
    private Intent getTakePhotoIntent(Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PhotoUtils.addPhotoPickerExtras(intent, outputUri);
        return intent;
    }

    private Intent getPhotoPickIntent(Uri outputUri) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        PhotoUtils.addPhotoPickerExtras(intent, outputUri);
        return intent;
    }

    /**
     * Indexes follow the NO_PHOTO item order built in onCreate: 0 take photo, 1 gallery.
     */
    private DialogInterface.OnClickListener mNoPhotoClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            mIsDismiss=true;
            switch (which) {
                case 0:
                    startTakePhotoActivity(mTempPhotoUri);
                    break;
                case 1:
                    startPickFromGalleryActivity(mTempPhotoUri);
                    break;
                default:
                    break;
            } 
        }
    };

    /**
     * Indexes follow the EDIT_PHOTO order: 0 remove, 1 take photo, 2 gallery.
     */
    private DialogInterface.OnClickListener mEditPhotoClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            mIsDismiss=true;
            switch (which) {
                case 0:
                    removeBandPhoto();
                    break;
                case 1:
                    startTakePhotoActivity(mTempPhotoUri);
                    break;
                case 2:
                    startPickFromGalleryActivity(mTempPhotoUri);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back ends the whole activity instead of just the dialog; other keys return false so the
        // dialog handles them normally.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Writes the cropped bitmap off the main thread while a progress dialog is shown.
     * doInBackground saves the PNG, points the band row at it and deletes the crop file;
     * onPostExecute then closes the progress dialog and finishes with RESULT_OK.
     */
    private class SavePhotoTask extends AsyncTask<Bitmap, Void, String> {

        private Uri mCropPhotoUri;
        private String mPhotoFilePath;
        private ProgressDialog mProgress;

        public SavePhotoTask(Uri uri){
            mCropPhotoUri = uri;
        }

        @Override
        protected void onPreExecute() {
            mProgress = ProgressDialog.show(PhotoSelectionActivity.this, "", getString(R.string.saving));
            mProgress.setCancelable(true);
            mProgress.show();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // With no bitmap nothing is written and "" is returned, yet onPostExecute still
            // reports RESULT_OK.
            if (params != null && params[0] != null) {
                mPhotoFilePath = saveImage(params[0]);
                // When the task is cancelled, the band row and crop file are left untouched and
                // onCancelled deletes the PNG just written.
                if (!isCancelled()) {
                    ContentValues values = new ContentValues();
                    values.put("picture_id", mPhotoFilePath);
                    Uri updateUri = Uri.withAppendedPath(BandContract.Bands.CONTENT_URI, Long.toString(mBandId));
                    getContentResolver().update(updateUri, values, null, null);

                    if (mCropPhotoUri != null) {
                        BandUtils.deleteFile(mCropPhotoUri.getPath());
                    }
                }
                return mPhotoFilePath;
            } else {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void onCancelled() {
            if (mPhotoFilePath != null && !mPhotoFilePath.isEmpty()) {
                try {
                    File map_file = new File(mPhotoFilePath);
                    if (map_file != null) {
                        map_file.delete();
                    }
                } catch (Exception ex) {
                    Log.e("PhotoSelectionActivity", String.valueOf(ex.getMessage()), ex);
                }
            }
            mProgress.dismiss();
        }

        /**
         * Saves to <filesDir>/photos/<bandId>.png, e.g. band 12 gives photos/12.png, so a new
         * photo overwrites the band's previous one. The path is recorded only after the stream
         * opens: a failure to open returns null, while a later write failure still returns the
         * path. PNG compression ignores the quality value of 80.
         */
        public String saveImage(Bitmap bitmap) {
            String retValFilePath = null;
            FileOutputStream fo = null;

            try {
                String directoryPath = getFilesDir() + "/photos";
                BandUtils.makeImageDirectory(directoryPath);

                File file = new File(directoryPath, mBandId + ".png");
                fo = new FileOutputStream(file);
                retValFilePath = file.getAbsolutePath();

                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fo);
                fo.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return retValFilePath;
        }

    }
}
