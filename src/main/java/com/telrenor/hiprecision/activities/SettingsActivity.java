/*
 * Settings screen where each row opens ChangeActivity for one kind of change, the logout row
 * confirms and then posts Logout, and tapping the profile picture opens a dialog to take or pick a
 * new photo. A photo result reaches onActivityResult, which shows a sampled preview and passes the
 * file path to uploadImage. uploadImage hands the path and the progress bar to Media. The outcome
 * comes back as an UploadMediaResult event, which either reports an error or stores the new image
 * URL in Shared.user and posts UpdateUser. Event delivery runs from registration in onCreate until
 * unregistration in onDestroy. _cameraPhotoUri links the take button to the camera result and is
 * kept across recreation.
 */
package com.telrenor.hiprecision.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telrenor.hiprecision.Constants;
import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.api.model.Media;
import com.telrenor.hiprecision.model.events.FinishSettings;
import com.telrenor.hiprecision.model.events.Logout;
import com.telrenor.hiprecision.model.events.UpdateUser;
import com.telrenor.hiprecision.model.events.UploadMediaResult;
import com.telrenor.hiprecision.utils.GalleryUtils;
import com.telrenor.hiprecision.utils.LogUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsActivity extends SecuredMainActivity {
    private RelativeLayout _usernameChangeLayout;
    private RelativeLayout _passwordChangeLayout;
    private RelativeLayout _emailChangeLayout;
    private RelativeLayout _phoneChangeLayout;
    private RelativeLayout _homeAddressLayout;
    private RelativeLayout _contactChangeLayout;
    private RelativeLayout _logoutLayout;
    private RelativeLayout _backLayout;
    private ImageView _profileImage;
    private Dialog _optionDialog;
    /**
     * File URI the camera writes into. It is set by the take button before launch, read in the
     * REQUEST_CAMERA result, and saved and restored with the instance state.
     */
    private Uri _cameraPhotoUri;
    /**
     * Path of the latest image. createImageFile sets it for a camera shot, and the gallery cursor
     * lookup sets it for a picked image.
     */
    private String _absoluteImagePath;
    private ProgressBar _uploadProgress;
    /**
     * Bundle key shared by onSaveInstanceState and onCreate for _cameraPhotoUri.
     */
    private static final String KEY_CAMERA_PHOTO_URI = "cameraPhotoUri";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass restores the session here, before initializeViews reads Shared.user.
        super.onCreate(savedInstanceState);
        // The bundle is null on a first launch; after recreation it brings back the camera file
        // URI so the pending camera result can still find its file.
        if (savedInstanceState != null) {
            _cameraPhotoUri = savedInstanceState.getParcelable(KEY_CAMERA_PHOTO_URI);
        }
        getSupportActionBar().hide();
        setContentView(R.layout.fragment_settings);
        // From here until onDestroy unregisters, the two onEventMainThread methods receive upload
        // results and FinishSettings.
        EventBus.getDefault().register(this);
        initializeViews();
        setupListeners();
        // Builds the take/choose/cancel dialog once; the profile image click only shows it.
        initializeOptionDialog();
    }

    @Override
    public void onDestroy() {
        // Unregistering before the activity is torn down stops events from reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The screen may be destroyed while the camera is in front, so the file it writes to is kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CAMERA_PHOTO_URI, _cameraPhotoUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CAMERA and REQUEST_PICKIMAGE are the request codes used by the take and choose
        // buttons in the option dialog. Any other code is ignored.
        switch (requestCode) {
            /** Take a photo using camera and activity result **/
                case Constants.REQUEST_CAMERA:
                    // A cancelled capture does nothing. The picture is read from the file passed
                    // as EXTRA_OUTPUT, not from data.
                    if (resultCode == RESULT_OK) {
                        try {
                            ContentResolver cr = getContentResolver();
                            // Tells content observers of that URI that the file now holds a photo.
                            cr.notifyChange(_cameraPhotoUri, null);
                            // Shows a sampled preview at once, then starts the upload of the same
                            // path.
                            _profileImage.setImageBitmap(
                            GalleryUtils.decodeSampledBitmapFromFile(_cameraPhotoUri.getPath(), true));
                            uploadImage(_cameraPhotoUri.getPath());
                        } catch (Exception e) {
                            // Any failure in decoding or starting the upload is only logged, and
                            // no upload runs.
                            LogUtil.e("Unable to create image file", e);
                        }
                    }
                break;
            case Constants.REQUEST_PICKIMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        // Content URI of the picked image. It is turned into a file path through
                        // the MediaStore DATA column.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);
                        try {
                            // Only the first row of the query is read.
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            _absoluteImagePath = cursor.getString(columnIndex);
                        } finally {
                            // The cursor is closed even if reading the column throws.
                            cursor.close();
                        }
                        _profileImage.setImageBitmap(GalleryUtils.decodeSampledBitmapFromFile(_absoluteImagePath, true));
                        uploadImage(_absoluteImagePath);
                    } catch (Exception e) {
                        // Any exception from the lookup, decode or upload start is logged, and the
                        // screen keeps its previous picture.
                        LogUtil.e("Exception raised on activity result camera");
                    }
                }
                break;
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    finish();
                    break;
                case R.id.layout_username_change:
                     // Each change row starts ChangeActivity with the "extraChange" extra set to
                     // the ChangeType name; the six rows differ only in that type.
                     Intent intentUsername = new Intent(SettingsActivity.this, ChangeActivity.class);
                    intentUsername.putExtra("extraChange", Constants.ChangeType.USERNAME.toString());
                     startActivity(intentUsername);
                     break;
                case R.id.layout_password_change:
                     Intent intentPassword = new Intent(SettingsActivity.this, ChangeActivity.class);
                    intentPassword.putExtra("extraChange", Constants.ChangeType.PASSWORD.toString());
                     startActivity(intentPassword);
                     break;
                case R.id.layout_email_change:
                     Intent intentEmail = new Intent(SettingsActivity.this, ChangeActivity.class);
                    intentEmail.putExtra("extraChange", Constants.ChangeType.EMAIL_ADDRESS.toString());
                     startActivity(intentEmail);
                     break;
                case R.id.layout_phone_number_change:
                     Intent intentPhoneNumber = new Intent(SettingsActivity.this, ChangeActivity.class);
                    intentPhoneNumber.putExtra("extraChange", Constants.ChangeType.MOBILE_NUMBER.toString());
                     startActivity(intentPhoneNumber);
                     break;
                case R.id.layout_home_address_change:
                     Intent intentAddress = new Intent(SettingsActivity.this, ChangeActivity.class);
                    intentAddress.putExtra("extraChange", Constants.ChangeType.ADDRESS.toString());
                     startActivity(intentAddress);
                     break;
                case R.id.layout_contact_number_change:
                     Intent intentContact = new Intent(SettingsActivity.this, ChangeActivity.class);
                    intentContact.putExtra("extraChange", Constants.ChangeType.TEL_NUMBER.toString());
                     startActivity(intentContact);
                     break;
                case R.id.layout_logout:
                    // The dialog is not cancelable, so the user must press Logout or cancel.
                    AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this)
                            .setCancelable(false)
                            .setMessage("Would you like to log out?")
                            .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Posts Logout for other listeners to sign the user out, then
                                    // closes this screen.
                                    EventBus.getDefault().post(new Logout());
                                    finish();
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    alertDialog.show();
                    break;
                // This is the last case, so it needs no break.
                case R.id.image_profile:
                    _optionDialog.show();
            }
        }
    };

    private void initializeViews(){
        _usernameChangeLayout = (RelativeLayout) findViewById(R.id.layout_username_change);
        _passwordChangeLayout = (RelativeLayout) findViewById(R.id.layout_password_change);
        _emailChangeLayout = (RelativeLayout) findViewById(R.id.layout_email_change);
        _phoneChangeLayout = (RelativeLayout) findViewById(R.id.layout_phone_number_change);
        _homeAddressLayout=(RelativeLayout) findViewById(R.id.layout_home_address_change);
        _contactChangeLayout=(RelativeLayout) findViewById(R.id.layout_contact_number_change);
        _logoutLayout=(RelativeLayout) findViewById(R.id.layout_logout);
        _backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        _profileImage = (ImageView) findViewById(R.id.image_profile);
        _uploadProgress = (ProgressBar) findViewById(R.id.progress_upload);

        // Loads the current picture from Shared.user.imageUrl and shows the placeholder drawable
        // while it loads.
        Picasso.with(this).load(Shared.user.imageUrl).placeholder(R.drawable.icon_profile_header).into(_profileImage);
    }

    private void setupListeners(){
        // All nine views share the onClick listener above.
        _usernameChangeLayout.setOnClickListener(onClick);
        _passwordChangeLayout.setOnClickListener(onClick);
        _emailChangeLayout.setOnClickListener(onClick);
        _phoneChangeLayout.setOnClickListener(onClick);
        _homeAddressLayout.setOnClickListener(onClick);
        _contactChangeLayout.setOnClickListener(onClick);
        _logoutLayout.setOnClickListener(onClick);
        _profileImage.setOnClickListener(onClick);
        _backLayout.setOnClickListener(onClick);
    }

    private void initializeOptionDialog() {
        // The null guard keeps a single dialog per activity instance.
        if (_optionDialog == null) {

            View optionLayout = getLayoutInflater().inflate(R.layout.option_dialog, null);
            optionLayout.findViewById(R.id.button_take).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent camera = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

                    try {
                        // createImageFile makes an empty file in the album folder and records its
                        // path. Its URI tells the camera where to write.
                        File photo = createImageFile();
                        _cameraPhotoUri = Uri.fromFile(photo);
                        camera.putExtra( MediaStore.EXTRA_OUTPUT, _cameraPhotoUri );
                        // The camera is launched only with a file to write to.
                        startActivityForResult(camera, Constants.REQUEST_CAMERA);
                    } catch (IOException e) {
                        // If the file cannot be made, the camera is not started and the error is
                        // only logged.
                        LogUtil.e("Error in creating dummy image file");
                    }

                    // The dialog closes whether or not the camera started.
                    _optionDialog.dismiss();
                }
            });

            optionLayout.findViewById(R.id.button_choose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a picker over external images; its result is handled under
                    // REQUEST_PICKIMAGE.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto , Constants.REQUEST_PICKIMAGE);
                    _optionDialog.dismiss();
                }
            });

            optionLayout.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _optionDialog.dismiss();
                }
            });

            // The inflated layout becomes the content of a dialog styled with Theme_CustomDialog.
            _optionDialog = new Dialog(this, R.style.Theme_CustomDialog);
            _optionDialog.setContentView(optionLayout);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file dummy filename
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The prefix is the album_name string, an underscore, then the timestamp.
        String imageFileName = getResources().getString(R.string.album_name) + "_" + timeStamp;

        File targetDir = getAlbumDir();

        // Creates the folder and any missing parents; failing that, the IOException reaches the
        // take button's catch.
        if (!targetDir.exists()) {
            if (!targetDir.mkdirs()) {
                throw new IOException("Cannot create the album " + targetDir);
            }
        }

        // createTempFile adds a unique part between prefix and ".jpg", so two shots in the same
        // second get different files, and it creates the empty file.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                targetDir      /* directory */
        );

        // Remembers the file's path alongside the URI the caller builds from it.
        _absoluteImagePath = image.getAbsolutePath();

        return image;
    }

    private File getAlbumDir() {
        // Folder "HiPrecision" inside the shared public Pictures directory on external storage.
        return new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ), "HiPrecision"
        );
    }

    private void uploadImage(String path) {
        // Cancels any pending Picasso load so it cannot overwrite the preview just set.
        Picasso.with(this).cancelRequest(_profileImage);
        Toast.makeText(SettingsActivity.this, "Uploading Media", Toast.LENGTH_LONG).show();
        // The bar is shown and reset to 0. Media receives it to report progress, and the result
        // handler hides it again.
        _uploadProgress.setVisibility(View.VISIBLE);
        _uploadProgress.setProgress(0);
        Media media = new Media();
        // Uploads for the current user's pid; the outcome returns as an UploadMediaResult event.
        media.uploadMedia(SettingsActivity.this, Shared.user.pid, path, _uploadProgress);
    }

    /**
     * EventBus calls this on the main thread, so it may update views directly.
     */
    public void onEventMainThread(UploadMediaResult result) {
        // The progress bar is hidden for every outcome.
        _uploadProgress.setVisibility(View.GONE);
        _uploadProgress.setProgress(0);
        // hasError means no usable response, so only a retry toast is shown.
        if (result.hasError()) {
            Toast.makeText(SettingsActivity.this, "Cannot upload media. Try again later", Toast.LENGTH_LONG).show();
        } else {
            // The server answered with errors; only the first message is shown.
            if (!result.data.errors.isEmpty()) {
                final String text = result.data.errors.get(0).message;

                AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setCancelable(true)
                        .setMessage(text).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A "User not found" message logs the user out and closes the
                                // screen, the same way the logout row does.
                                if (text.contains("User not found")) {
                                    EventBus.getDefault().post(new Logout());
                                    finish();
                                }
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            } else {
                Toast.makeText(SettingsActivity.this, "Media Uploaded", Toast.LENGTH_LONG).show();
                // The first returned item's imageUrl becomes the user's picture. It is saved, and
                // UpdateUser is posted so other screens refresh.
                Shared.user.imageUrl = result.data.data.get(0).imageUrl;
                Shared.saveUser(SettingsActivity.this, Shared.user);
                EventBus.getDefault().post(new UpdateUser());
            }
        }
    }

    /**
     * Lets other code close this screen by posting FinishSettings.
     */
    public void onEventMainThread(FinishSettings result) {
        finish();
    }
}
