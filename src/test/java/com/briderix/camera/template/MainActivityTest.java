/*
 * Drives MainActivity, and the PrivacyPolicyActivity reached from it, under Robolectric. It covers
 * the home screen's buttons and ads, the storage-permission flow, taking a photo with the camera,
 * picking from the gallery, opening the promo wall and the exit ad on back. Each test first clears
 * the ad manager's static instance and, where needed, grants storage before building the activity.
 * It then uses idle to run posted main-looper work, which is where ads load and delayed finishes
 * happen. STORAGE, GRANTED and idle are shared with EditorActivityTest.
 */
package com.briderix.camera.template;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.briderix.camera.template.manager.WebelinxAdManager;
import com.briderix.camera.template.promotion.PromoWall;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * GRANTED below lines up with these two permissions index by index, as a permission result
     * array.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().exitApp();
    }

    /**
     * Runs every task queued on the main looper, such as ad callbacks and delayed finishes.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity start(boolean storageGranted) {
        if (storageGranted)
            shadowOf(app).grantPermissions(STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsButtonsBannerThenNativeAd() {
        MainActivity activity = start(true);
        for (int id : new int[]{R.id.camera_button, R.id.gallery_button, R.id.more_apps_button, R.id.privacyPolicy})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        // The banner AdView is added at once, before any load completes.
        assertTrue(activity.BannerHolder.getChildAt(0) instanceof AdView);

        idle();
        // After the queued work runs, the banner is hidden and the native ad is shown in its
        // place, carrying the headline the test environment loads.
        assertEquals(View.GONE, activity.BannerHolder.getVisibility());
        assertEquals(View.VISIBLE, activity.NativeHolder.getVisibility());
        TextView headline = activity.NativeHolder.findViewById(R.id.contentad_headline);
        assertEquals("Test native ad", headline.getText().toString());
    }

    @Test
    public void storagePermissionAskedThenGrantGoesOnOrDenialOffersSettings() {
        MainActivity activity = start(false);
        activity.findViewById(R.id.gallery_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 0 and asks for both permissions; the results below are fed back
        // under the same code.
        assertEquals(0, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        activity.onRequestPermissionsResult(0, STORAGE, GRANTED);
        // A grant goes straight on to the gallery picker.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());

        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The settings screen opens only after idle, and it targets this app's details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraPhotoGoesToEditor() throws Exception {
        // Without this feature the camera button only shows a toast, as cameraMissingShowsToast
        // checks.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.camera_button).performClick();

        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri belongs to a provider whose authority is the app_id_string value.
        assertEquals(activity.getString(R.string.app_id_string), output.getAuthority());
        // Writes a 40 x 30 JPEG to the output Uri, as the camera app would, so the editor receives
        // a non-empty file.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, MainActivity.RESULT_OK, null);

        // On success the new photo is first announced to the media scanner. The editor is then
        // started with the photo's path and the scanned Uri.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        File photo = new File(editor.getStringExtra("selectedImagePath"));
        assertTrue(photo.getName().startsWith("IMG_") && photo.length() > 0);
        assertEquals("Pictures", photo.getParentFile().getName());
        assertEquals(scan.getData(), editor.getParcelableExtra("imageUri"));

        // The home screen is recreated while the camera app is in front.
        activity.findViewById(R.id.camera_button).performClick();
        output = shadowOf(activity).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate destroys and rebuilds the activity, yet the result still resolves to the same
        // output path, so the path is kept across the rebuild.
        MainActivity recreated = controller.recreate().get();
        recreated.onActivityResult(0, MainActivity.RESULT_OK, null);
        assertEquals(output.getPath(), shadowOf(recreated).getNextStartedActivity().getStringExtra("selectedImagePath"));
    }

    @Test
    public void cameraMissingShowsToast() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.camera_button).performClick();
        assertEquals(activity.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryPickOpensEditorAndRefusesRemoteOrMissing() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.gallery_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", pick.getType());

        // A file Uri's path is passed to the editor unchanged.
        shadowOf(activity).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        assertEquals("/sdcard/DCIM/a.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra("selectedImagePath"));

        String failed = activity.getString(R.string.read_from_gallery_failed);
        // The test name counts this path as remote; it is refused with the read-failed toast, and
        // nothing is started.
        shadowOf(activity).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.parse("file:///cache/https_host/a.jpg")));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps the next check from passing on the previous message.
        ShadowToast.reset();
        // A result with no data is refused the same way.
        shadowOf(activity).receiveResult(pick, MainActivity.RESULT_OK, null);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreAppsOpensPromoWall() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.more_apps_button).performClick();
        assertEquals(PromoWall.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyScreenShowsLinksAndClosesAfterInterstitial() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.privacyPolicy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        for (int id : new int[]{R.id.txtPrivacyPolicyBody, R.id.txtPrivacyPolicyLink}) {
            TextView text = privacy.findViewById(id);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            // Each text carries exactly one URL span and a link movement method, so the link can
            // be tapped.
            assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        }
        idle();
        privacy.onBackPressed();
        // Back does not finish at once; the screen finishes after idle runs the queued work, which
        // the test name ties to an interstitial.
        assertFalse(privacy.isFinishing());
        idle();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void backShowsExitAdOnceThenFinishesAndDestroyLetsManagerGo() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        // The first back shows the exit ad instead of finishing; finishing follows once the queued
        // work runs.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle();
        assertTrue(activity.isFinishing());
        // The ExitAd flag in the package's .Exit preferences is true once the home screen
        // finishes.
        assertTrue(activity.getSharedPreferences(activity.getPackageName() + ".Exit", 0).getBoolean("ExitAd", false));

        controller.pause().stop().destroy();
        // With a default of true, a missing key would fail this check, so false proves that
        // destroy stored false. The manager's instance is cleared too, as exitApp does.
        assertFalse(activity.getSharedPreferences(activity.getPackageName() + ".Exit", 0).getBoolean("ExitAd", true));
        assertNull(WebelinxAdManager.getInstance());
    }
}
