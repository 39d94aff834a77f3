/*
 * Robolectric tests of the signed-in account screens: the home drawer, the change screen for each
 * profile field, settings, logout, and the profile photo path from camera or gallery through the
 * cropper to upload. Each test signs in with the inherited helpers, builds activities with
 * Robolectric, and clicks views by id. It then checks the started intents, dialogs, toasts, the
 * saved session and Shared.user. Replies come from the server field in the background, so results
 * are awaited with waitFor and waitForDialog rather than read at once. Several tests recreate an
 * activity between a request or camera start and its answer, so the result must reach the new
 * instance.
 */
package com.telrenor.hiprecision;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrenor.hiprecision.activities.ChangeActivity;
import com.telrenor.hiprecision.activities.CropperActivity;
import com.telrenor.hiprecision.activities.NewMainActivity;
import com.telrenor.hiprecision.activities.SettingsActivity;
import com.telrenor.hiprecision.api.model.ChangeUsernameAndPassword;
import com.telrenor.hiprecision.model.events.ChangeUsernameAndPasswordResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestCase {

    /**
     * Signs in before building the activity, so the home screen starts with a user; setup() runs
     * the activity through create, start and resume.
     */
    private NewMainActivity signedInHome() {
        signIn();
        return Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    /**
     * Opens the change screen for one type, passed as the enum's string in EXTRA_CHANGE, and types
     * value into the shared edit field; the caller must still click layout_done to submit it.
     */
    private static ChangeActivity change(Constants.ChangeType type, String value) {
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class,
                new Intent().putExtra(Constants.EXTRA_CHANGE, type.toString())).setup().get();
        ((TextView) change.findViewById(R.id.edit_commom_field)).setText(value);
        return change;
    }

    @Test
    public void drawerShowsUserAndOpensChangeRows() {
        NewMainActivity home = signedInHome();
        // Clicks the side-bar button in the action bar's custom view before the name and photo
        // views are read.
        home.getSupportActionBar().getCustomView().findViewById(R.id.layout_side_bar).performClick();
        assertEquals("Maria Santos", ((TextView) home.findViewById(R.id.text_name)).getText().toString());
        ImageView photo = (ImageView) home.findViewById(R.id.image_profile);
        assertTrue(photo.isShown());
        // The photo arrives later than the layout, so its view is checked at once but its drawable
        // is awaited.
        waitFor("profile photo", () -> photo.getDrawable() != null);

        // rows and types are parallel arrays: rows[i] must start ChangeActivity carrying types[i],
        // for example layout_mobile_number with MOBILE_NUMBER.
        int[] rows = {R.id.layout_change_username, R.id.layout_change_password, R.id.layout_change_email_address, R.id.layout_mobile_number};
        Constants.ChangeType[] types = {Constants.ChangeType.USERNAME, Constants.ChangeType.PASSWORD,
                Constants.ChangeType.EMAIL_ADDRESS, Constants.ChangeType.MOBILE_NUMBER};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent from Robolectric's queue, so each pass
            // checks only the intent its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(ChangeActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i].toString(), started.getStringExtra(Constants.EXTRA_CHANGE));
        }
    }

    @Test
    public void usernameChangeIsSavedAfterOk() {
        signIn();
        ActivityController<ChangeActivity> controller = Robolectric.buildActivity(ChangeActivity.class,
                new Intent().putExtra(Constants.EXTRA_CHANGE, Constants.ChangeType.USERNAME.toString())).setup();
        ChangeActivity change;
        // the screen is made again, as on a rotation, before the stand-in answers
        synchronized (server) {
            ((TextView) controller.get().findViewById(R.id.edit_commom_field)).setText("maria2");
            controller.get().findViewById(R.id.layout_done).performClick();
            // change now refers to the recreated instance, so the dialog, finishing and saved-name
            // checks below run against it and not against the instance that was clicked.
            change = controller.recreate().get();
        }
        waitForDialog("Username changed");
        confirm();
        assertTrue(change.isFinishing());
        // The new name must be in the saved session and in Shared.user, and a fresh login must
        // accept it with the unchanged password secret1.
        assertEquals("maria2", SessionStore.restoreUsername(change));
        assertEquals("maria2", Shared.user.username);
        assertEquals(Activity.RESULT_OK, login(new Intent(), "maria2", "secret1"));
    }

    @Test
    public void profileFieldsAreSentAndTheReplySaved() {
        signIn();
        // The types are saved one at a time: each pass waits for its screen to finish before the
        // next screen opens.
        Constants.ChangeType[] types = {Constants.ChangeType.ADDRESS, Constants.ChangeType.EMAIL_ADDRESS,
                Constants.ChangeType.MOBILE_NUMBER, Constants.ChangeType.TEL_NUMBER};
        for (Constants.ChangeType type : types) {
            // The sent value is "new " plus the type's toString, so the strings checked below,
            // such as "new phone number" for MOBILE_NUMBER, depend on what each type's toString
            // gives.
            ChangeActivity change = change(type, "new " + type);
            change.findViewById(R.id.layout_done).performClick();
            waitFor(type + " saved", change::isFinishing);
        }
        // Shared.user is rebuilt by restoreUser before the checks, so they cover what restoreUser
        // reads back and not only the object the screens changed.
        Shared.restoreUser(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals("new address", Shared.user.address);
        assertEquals("new email address", Shared.user.email);
        assertEquals("new phone number", Shared.user.mobileNo);
        assertEquals("new contact number", Shared.user.contactNo);
    }

    @Test
    public void passwordChangeChecksItsFieldsFirst() {
        signIn();
        ChangeActivity change = change(Constants.ChangeType.PASSWORD, "newpass");
        // current and fresh hold the old and new passwords; the shared field set by change() holds
        // "newpass" throughout and is what fresh is compared with.
        TextView current = (TextView) change.findViewById(R.id.edit_current), fresh = (TextView) change.findViewById(R.id.edit_new);
        // Both extra fields are still empty, so the lacking message is shown before anything else
        // is checked.
        change.findViewById(R.id.layout_done).performClick();
        assertEquals(change.getString(R.string.change_password_lacking), dialogMessage());

        // Traced: a wrong current password with matching new values gives old_incorrect; next, the
        // right current secret1 with "other" against "newpass" gives incorrect; only when all
        // three agree does the change go through.
        current.setText("wrong");
        fresh.setText("newpass");
        change.findViewById(R.id.layout_done).performClick();
        assertEquals(change.getString(R.string.change_password_old_incorrect), dialogMessage());

        current.setText("secret1");
        fresh.setText("other");
        change.findViewById(R.id.layout_done).performClick();
        assertEquals(change.getString(R.string.change_password_incorrect), dialogMessage());

        fresh.setText("newpass");
        change.findViewById(R.id.layout_done).performClick();
        waitForDialog("Password changed");
        confirm();
        assertEquals("newpass", SessionStore.restorePassword(change));
        // A login with the new password shows the change reached the server and not only the local
        // store.
        assertEquals(Activity.RESULT_OK, login(new Intent(), "maria", "newpass"));
    }

    /** Takes the account-change results, as a screen that asks for a change does. */
    public static class ChangeResults {
        public ChangeUsernameAndPasswordResult last;

        /**
         * EventBus 2 finds subscriber methods by the name onEvent and the event's parameter type,
         * so both must stay as they are for the result to arrive.
         */
        public void onEvent(ChangeUsernameAndPasswordResult result) {
            last = result;
        }
    }

    @Test
    public void passwordChangeSendsItsVerifyValue() {
        signIn();
        ChangeResults results = new ChangeResults();
        EventBus.getDefault().register(results);
        // Calls the API directly with a verify value, newpas, that differs from the new value,
        // newpass, by one letter; the mismatch error is then read from the reply event's data.
        new ChangeUsernameAndPassword().changePassword(RuntimeEnvironment.getApplication(), "maria", "secret1", "newpass", "newpas");
        waitFor("reply", () -> results.last != null);
        assertEquals("The new values do not match", results.last.data.errors.get(0).message);
    }

    @Test
    public void errorPageReplyToAChangeEndsTheWait() throws Exception {
        signIn();
        // From here on the base URL is errorPage(), so the change request below is answered from
        // it.
        SessionStore.saveBaseUrl(RuntimeEnvironment.getApplication(), errorPage());
        ChangeActivity change = change(Constants.ChangeType.USERNAME, "maria2");
        change.findViewById(R.id.layout_done).performClick();
        waitForDialog(REQUEST_FAILED);
        // After the failure dialog the loader must be hidden, not left showing.
        assertFalse(loaderShown());
    }

    @Test
    public void userNotFoundLogsOut() {
        NewMainActivity home = signedInHome();
        // The session is saved with the password "stale", which no longer matches the account; the
        // sync dialog below follows from that.
        SessionStore.save(home, "maria", "stale");
        ChangeActivity change = change(Constants.ChangeType.USERNAME, "maria3");
        change.findViewById(R.id.layout_done).performClick();
        waitForDialog("Data not in sync with server");
        confirm();
        assertTrue(change.isFinishing());
        // Confirming the dialog signs the user out: Shared.user is cleared and the saved session
        // can no longer be restored.
        assertNull(Shared.user);
        assertFalse(SessionStore.restore(home));
    }

    @Test
    public void logoutFromDrawerAfterConfirm() {
        NewMainActivity home = signedInHome();
        home.getSupportActionBar().getCustomView().findViewById(R.id.layout_side_bar).performClick();
        // The logout row first asks a question; the session checks only follow confirm().
        home.findViewById(R.id.layout_logout).performClick();
        assertEquals("Would you like to log out?", dialogMessage());
        confirm();
        assertNull(Shared.user);
        assertFalse(SessionStore.restore(home));
        // Logout also clears the stored HP user, not only the session.
        assertNull(SessionStore.restoreHPUser(home));
    }

    /**
     * Native graphics make Bitmap encoding and decoding real, which the JPEG files and the
     * 620-pixel size checks rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraAndGalleryPhotosAreCroppedAndUploaded() throws Exception {
        // MediaScanner must be registered before the camera is started, since it answers calls on
        // the MediaStore authority in this test.
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        signIn();
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity home = controller.get();
        home.findViewById(R.id.image_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_take).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        // No camera runs; the test writes a 300 by 300 JPEG to the file the intent names, as a
        // camera app would.
        writePhoto(camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // the system may destroy the screen while the camera is in front
        home = controller.recreate().get();
        // The result goes to the recreated home, which must still know where the photo was written
        // in order to hand it to CropperActivity.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult cameraCrop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropperActivity.class.getName(), cameraCrop.intent.getComponent().getClassName());
        ActivityController<CropperActivity> cameraCropper = Robolectric.buildActivity(CropperActivity.class, cameraCrop.intent).setup();
        // Gives work posted to the main looper 100 ms to run before the cropper's drawable is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(((ImageView) cameraCropper.get().findViewById(R.id.image_touch)).getDrawable());
        cameraCropper.destroy();

        home.findViewById(R.id.image_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The gallery photo is an 800 by 600 JPEG in the cache folder, returned as a file URI in
        // the pick result's data.
        File photo = new File(home.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropperActivity.class.getName(), crop.intent.getComponent().getClassName());

        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, new Intent(crop.intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The check button must finish the cropper and leave the saved file's URI in its result
        // intent.
        cropper.findViewById(R.id.layout_check_button).performClick();
        waitFor("cropped photo", cropper::isFinishing);
        File cropped = new File(shadowOf(cropper).getResultIntent().getData().getPath());
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(cropped.getPath());
        // The 800 by 600 source comes back 620 by 620, so the saved crop is square and not the
        // size of the source.
        assertEquals(620, saved.getWidth());
        assertEquals(620, saved.getHeight());

        // Home receives the cropper's own result intent and uploads the file; the new imageUrl
        // must name the upload and lie under the server's /images/ path.
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        waitFor("upload", () -> Shared.user.imageUrl.contains("upload_P1001"));
        assertTrue(Shared.user.imageUrl.startsWith(server.baseUrl() + "/images/"));
        // After restoreUser the URL must still name the upload.
        Shared.restoreUser(home);
        assertTrue(Shared.user.imageUrl.contains("upload_P1001"));
    }

    /**
     * Only getPath is used, so output must be a file URI; the file gets a 300 by 300 JPEG.
     */
    private static void writePhoto(Uri output) throws Exception {
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropperOutlivesAnUnreadableImageAndAFailedSave() throws Exception {
        // A text file named .jpg gives the cropper a URI it cannot decode, so the image view stays
        // empty without a crash.
        File notAnImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        Files.writeString(notAnImage.toPath(), "not a picture");
        // No intent is passed to the cropper, so the URI is set statically before the activity is
        // built.
        CropperActivity.setUri(Uri.fromFile(notAnImage));
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(((ImageView) cropper.findViewById(R.id.image_touch)).getDrawable());

        // A plain file where the album folder should be makes the save fail; the cropper must then
        // hide the loader and stay open.
        assertTrue(album().createNewFile());
        cropper.findViewById(R.id.layout_check_button).performClick();
        waitFor("crop given up", () -> !loaderShown());
        assertFalse(cropper.isFinishing());
    }

    /** The photo album's folder; a plain file in its place keeps it from being made. */
    private static File album() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HiPrecision");
    }

    @Test
    public void uploadWithTheServerDownSaysSo() throws Exception {
        NewMainActivity home = signedInHome();
        // Stopping the server before the upload makes the request fail.
        server.stop();
        File photo = new File(home.getCacheDir(), "photo.jpg");
        // Three raw bytes, not an image, are handed straight to onActivityResult as the cropper's
        // result, so no crop runs before the upload is tried.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        home.onActivityResult(home.REQUEST_CROPPER, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("upload failure", () -> "Cannot upload media. Try again later".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the upload progress view must be gone.
        assertEquals(View.GONE, home.findViewById(R.id.progress_upload).getVisibility());
    }

    /** The platform's media scanner, which a camera intent's file URI passes through below SDK 30. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * Only call is used; onCreate returns true so the provider is set up, and the other
         * methods return nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void settingsRowsLogoutAndCameraUpload() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        signIn();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // Each row must start an activity that carries an EXTRA_CHANGE value; which type each row
        // sends is not checked here.
        int[] rows = {R.id.layout_username_change, R.id.layout_password_change, R.id.layout_email_change,
                R.id.layout_phone_number_change, R.id.layout_home_address_change, R.id.layout_contact_number_change};
        for (int row : rows) {
            settings.findViewById(row).performClick();
            assertNotNull(shadowOf(settings).getNextStartedActivity().getStringExtra(Constants.EXTRA_CHANGE));
        }

        // without a file for the photo, the camera is not started
        assertTrue(album().createNewFile());
        settings.findViewById(R.id.image_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_take).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The blocking file is removed so the next camera attempt can make the album folder.
        assertTrue(album().delete());

        settings.findViewById(R.id.image_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_take).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
        writePhoto(camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // Recreated while the camera is in front, as in the home test; the result below goes to
        // the new settings screen.
        settings = controller.recreate().get();
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // No cropper result is given here, yet the upload must still finish, so settings uploads
        // the camera photo directly.
        waitFor("upload", () -> Shared.user.imageUrl.contains("upload_P1001"));

        settings.findViewById(R.id.layout_logout).performClick();
        confirm();
        // Confirming logout in settings also finishes the screen.
        assertTrue(settings.isFinishing());
    }
}
