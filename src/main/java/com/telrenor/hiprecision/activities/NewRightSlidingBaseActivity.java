/*
 * Base activity for the profile side panel: it binds the account rows and runs the profile photo
 * change. Tapping the photo shows an option dialog. The camera writes to a new file in a public
 * Pictures subfolder, or the gallery returns a picked image, and either Uri reaches
 * CropperActivity through its static setUri. The cropped file path returns under REQUEST_CROPPER
 * and goes to Media.uploadMedia. The UploadMediaResult event then stores the new image URL in
 * Shared.user, saves it and posts UpdateUser. The camera file Uri survives recreation through the
 * saved instance state.
 */
package com.telrenor.hiprecision.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrenor.hiprecision.Constants;
import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.api.model.Media;
import com.telrenor.hiprecision.model.events.Logout;
import com.telrenor.hiprecision.model.events.UpdateUser;
import com.telrenor.hiprecision.model.events.UploadMediaResult;
import com.telrenor.hiprecision.utils.LogUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewRightSlidingBaseActivity extends NewBaseActivity {
    /**
     * Found in initializeViews; protected, so visible to subclasses.
     */
    protected RelativeLayout _changeUsernameLayout, _changePasswordLayout, _changeEmailAddressLayout,
            _changeMobileNumberLayout;
    protected RelativeLayout _logoutLayout;
    protected ImageView _profileImage;
    protected TextView _nameText;

    /**
     * Absolute path of the last file created for the camera, set by createImageFile.
     */
    private String _absoluteImagePath;
    /**
     * Uri the camera is told to write to; the REQUEST_CAMERA result hands it to the cropper, so it
     * must outlive any recreation of this screen between launch and result.
     */
    private Uri _cameraPhotoUri;

    /**
     * Shown only while an upload runs; the result event hides it and resets it to 0.
     */
    private ProgressBar _uploadProgress;
    /**
     * Built once in initializeOptionDialog and reused for every tap on the profile image.
     */
    private Dialog _optionDialog;

    /**
     * Request codes in use here are 22 for the cropper, REQUEST_CAMERA (111) for the camera and
     * REQUEST_PICKIMAGE (222) for the gallery. Codes in subclasses must differ from these.
     */
    public final int REQUEST_CROPPER = 22;
    /**
     * Bundle key for _cameraPhotoUri in the saved instance state.
     */
    private static final String KEY_CAMERA_PHOTO_URI = "cameraPhotoUri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the Uri saved before the camera launched is restored, so the
        // REQUEST_CAMERA result still finds the photo.
        if (savedInstanceState != null) {
            _cameraPhotoUri = savedInstanceState.getParcelable(KEY_CAMERA_PHOTO_URI);
        }

        // Listeners are attached to the views found in the step before, so this order must hold.
        initializeViews();
        initClickListeners();
        initializeOptionDialog();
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
        switch (requestCode) {
            case REQUEST_CROPPER:
                if (resultCode == Activity.RESULT_OK) {
                    // The cropper returns its output as a Uri; only the path part is uploaded, as
                    // a local file path.
                    String path = data.getData().getPath();
                    uploadImage(path);
                }

                break;

            // Camera
            case Constants.REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The cropper takes its input through a static setter, not the intent, so
                        // this must run before it starts; the photo is in the file at
                        // _cameraPhotoUri, not in data.
                        CropperActivity.setUri(_cameraPhotoUri);
                        Intent intent = new Intent(this, CropperActivity.class);
                        startActivityForResult(intent, REQUEST_CROPPER);
                    } catch (Exception ex) {
                        LogUtil.e("Unable to create image file", ex);
                    }
                }
                break;

            // Gallery
            case Constants.REQUEST_PICKIMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The gallery returns the chosen image's Uri in data; a failure here is
                        // logged and no cropper is started.
                        Uri selectedImage = data.getData();
                        CropperActivity.setUri(selectedImage);
                        Intent intent = new Intent(this, CropperActivity.class);
                        startActivityForResult(intent, REQUEST_CROPPER);
                    } catch (Exception ex) {
                        LogUtil.e("Exception raised on activity result camera");
                    }
                }
                break;
        }
    }

    private void uploadImage(String path) {
        // Stops any Picasso load still aimed at the profile image, so it cannot replace the
        // picture during the upload.
        Picasso.with(this).cancelRequest(_profileImage);
        Toast.makeText(this, "Uploading Media", Toast.LENGTH_LONG).show();
        // The bar starts at 0 and is passed to Media.uploadMedia with the file path and the user's
        // pid; Shared.user must be non-null here, since pid is read from it.
        _uploadProgress.setVisibility(View.VISIBLE);
        _uploadProgress.setProgress(0);

        Media media = new Media();
        media.uploadMedia(this, Shared.user.pid, path, _uploadProgress);
    }

    /**
     * One handler for the panel rows and the profile image, dispatching on view id; each change
     * row opens ChangeActivity with its ChangeType's toString() under "extraChange".
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intentUsername, intentPhoneNumber, intentEmail, intentPassword;

            switch (view.getId()) {
                case R.id.layout_change_username:
                    intentUsername = new Intent(NewRightSlidingBaseActivity.this, ChangeActivity.class);
                    intentUsername.putExtra("extraChange", Constants.ChangeType.USERNAME.toString());
                    startActivity(intentUsername);
                    break;

                case R.id.layout_change_password:
                    intentPassword = new Intent(NewRightSlidingBaseActivity.this, ChangeActivity.class);
                    intentPassword.putExtra("extraChange", Constants.ChangeType.PASSWORD.toString());
                    startActivity(intentPassword);
                    break;

                case R.id.layout_change_email_address:
                    intentEmail = new Intent(NewRightSlidingBaseActivity.this, ChangeActivity.class);
                    intentEmail.putExtra("extraChange", Constants.ChangeType.EMAIL_ADDRESS.toString());
                    startActivity(intentEmail);
                    break;

                case R.id.layout_mobile_number:
                    intentPhoneNumber = new Intent(NewRightSlidingBaseActivity.this, ChangeActivity.class);
                    intentPhoneNumber.putExtra("extraChange", Constants.ChangeType.MOBILE_NUMBER.toString());
                    startActivity(intentPhoneNumber);
                    break;

                case R.id.layout_settings:
                    startActivity(new Intent(NewRightSlidingBaseActivity.this, SettingsActivity.class));
                    break;

                case R.id.layout_logout:
                    // Non-cancelable confirmation: only the positive button closes the sliding
                    // menu and posts Logout on the default EventBus, which NewMainActivity handles
                    // with Shared.logout.
                    new AlertDialog.Builder(NewRightSlidingBaseActivity.this).setCancelable(false)
                            .setMessage("Would you like to log out?")
                            .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    _profileSlidingMenu.toggle();
                                    EventBus.getDefault().post(new Logout());
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).create().show();
                    break;

                case R.id.image_profile:
                    // Opens the camera, gallery or cancel choice built in initializeOptionDialog.
                    _optionDialog.show();
                    break;
            }
        }
    };

    private void initializeViews() {
        _changeUsernameLayout = (RelativeLayout) findViewById(R.id.layout_change_username);
        _changePasswordLayout = (RelativeLayout) findViewById(R.id.layout_change_password);
        _changeEmailAddressLayout = (RelativeLayout) findViewById(R.id.layout_change_email_address);
        _changeMobileNumberLayout = (RelativeLayout) findViewById(R.id.layout_mobile_number);
        _logoutLayout = (RelativeLayout) findViewById(R.id.layout_logout);
        _profileImage = (ImageView) findViewById(R.id.image_profile);

        _nameText = (TextView) findViewById(R.id.text_name);
        _uploadProgress = (ProgressBar) findViewById(R.id.progress_upload);
        _uploadProgress.setVisibility(View.GONE);
    }

    private void initClickListeners() {
        _changeUsernameLayout.setOnClickListener(onClick);
        _changePasswordLayout.setOnClickListener(onClick);
        _changeEmailAddressLayout.setOnClickListener(onClick);
        _changeMobileNumberLayout.setOnClickListener(onClick);
        _logoutLayout.setOnClickListener(onClick);
        // The settings row is not kept in a field; it is looked up only to attach the listener.
        findViewById(R.id.layout_settings).setOnClickListener(onClick);
        _profileImage.setOnClickListener(onClick);
    }

    private void initializeOptionDialog() {
        // The guard keeps the dialog and its button listeners from being built twice.
        if (_optionDialog == null) {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.option_dialog, null);
            dialogView.findViewById(R.id.button_take).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Create a dummy image in the specified directory in
                    // order to capture a photograph
                    try {
                        File photoFile = createImageFile();
                        // Kept in the field, and from there in the saved state, because with
                        // EXTRA_OUTPUT set the camera result carries no image data.
                        _cameraPhotoUri = Uri.fromFile(photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, _cameraPhotoUri);
                        // The camera is launched only with a file to write to.
                        startActivityForResult(cameraIntent, Constants.REQUEST_CAMERA);
                    } catch (IOException e) {
                        LogUtil.e("Error in creating dummy image file");
                    }

                    // The dialog is dismissed whether or not the camera started.
                    _optionDialog.dismiss();
                }
            });

            dialogView.findViewById(R.id.button_choose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_PICK on external image media lets the user choose a stored picture;
                    // its Uri comes back under REQUEST_PICKIMAGE.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, Constants.REQUEST_PICKIMAGE);

                    _optionDialog.dismiss();
                }
            });

            dialogView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _optionDialog.dismiss();
                }
            });

            // The custom style is applied to a plain Dialog that wraps the inflated option layout.
            _optionDialog = new Dialog(this, R.style.Theme_CustomDialog);
            _optionDialog.setContentView(dialogView);
        }
    }

    private File createImageFile() throws IOException {
        // Locale.US keeps the yyyyMMdd_HHmmss digits ASCII whatever the device language.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = getResources().getString(R.string.album_name) + "_" + timeStamp;
        File albumF = getAlbumDir();

        // An existing album is reused and a missing one is created; if creation fails, the
        // IOException stops the camera launch.
        if (!(albumF.exists()) && !albumF.mkdirs()) {
            throw new IOException("Cannot create the album " + albumF);
        }

        // createTempFile adds a random number before .jpg, so two photos taken in the same second
        // still get distinct files.
        File imageF = File.createTempFile(imageFileName, ".jpg", albumF);
        _absoluteImagePath = imageF.getAbsolutePath();

        return imageF;
    }

    private File getAlbumDir() {
        // A fixed subfolder of the shared Pictures directory on external storage.
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HiPrecision");
    }

    public void onEventMainThread(UploadMediaResult result) {
        // The bar is hidden and reset for every outcome.
        _uploadProgress.setVisibility(View.GONE);
        _uploadProgress.setProgress(0);

        // When hasError() is true, only a toast is shown and the user is left unchanged.
        if (result.hasError()) {
            Toast.makeText(this, "Cannot upload media. Try again later", Toast.LENGTH_LONG).show();
        } else {
            // When the result carries errors, only the first message is shown.
            if (!result.data.errors.isEmpty()) {
                final String text = result.data.errors.get(0).message;
                new AlertDialog.Builder(NewRightSlidingBaseActivity.this).setCancelable(true).setMessage(text)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // A message containing "User not found" ends the session once OK
                                // is tapped: Logout is posted and this screen finishes.
                                if (text.contains("User not found")) {
                                    EventBus.getDefault().post(new Logout());
                                    finish();
                                }

                                arg0.dismiss();
                            }
                        }).create().show();
            } else {
                // Success path: the first item of result.data.data must exist, since its imageUrl
                // becomes the user's new picture.
                Toast.makeText(this, "Media Uploaded", Toast.LENGTH_LONG).show();

                // Save user profile picture here
                Shared.user.imageUrl = result.data.data.get(0).imageUrl;
                // Saving persists the new URL, and the UpdateUser event makes NewMainActivity
                // re-run initUser to show it.
                Shared.saveUser(this, Shared.user);
                EventBus.getDefault().post(new UpdateUser());
            }
        }
    }
}
