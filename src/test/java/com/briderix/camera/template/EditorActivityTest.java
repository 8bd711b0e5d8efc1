/*
 * Drives EditorActivity under Robolectric with a generated two-colour photo and checks what it
 * shows and does. The cases cover the blurred square background and the scaled front photo, the
 * blur and mosaic cycle, and the colour, pattern and texture backgrounds picked from the second
 * menu. They also cover saving, sharing, the unsaved-changes dialog and the storage-permission
 * flow. Each test resets the ad manager first and calls idle to run posted main-looper work, which
 * is where delayed steps such as finishing happen. Pixel checks use thresholds or probe points
 * that survive JPEG loss.
 */
package com.briderix.camera.template;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.briderix.camera.template.helper.CustomDialog;
import com.briderix.camera.template.manager.WebelinxAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.briderix.camera.template.MainActivityTest.GRANTED;
import static com.briderix.camera.template.MainActivityTest.STORAGE;
import static com.briderix.camera.template.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /** The square's side: the width of the host's 360 x 640 screen. */
    private static final int SIDE = 360;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // The ad manager lives in a static field across tests; exitApp clears it so each test
        // starts like a new process.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().exitApp();
    }

    /** A 400 x 300 photo, its left half red and its right half blue, opened as MainActivity opens it. */
    private EditorActivity open(boolean storageGranted) throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to the right half makes drawColor paint only x 200 to 400 blue, leaving the
        // left half red.
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG at quality 95 shifts colours slightly, so the colour checks below use
            // thresholds rather than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Permission is granted before the activity is built, so onCreate finds storage allowed;
        // without the grant the editor asks for permission instead.
        if (storageGranted)
            shadowOf(app).grantPermissions(STORAGE);
        Intent intent = new Intent(app, EditorActivity.class)
                .putExtra("selectedImagePath", photo.getAbsolutePath())
                .putExtra("imageUri", Uri.fromFile(photo))
                .putExtra("requestCode", 1);
        // setup runs create, start and resume and makes the activity visible; idle then runs the
        // work those steps posted.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    private static Bitmap background(EditorActivity editor) {
        return ((BitmapDrawable) editor.backgroundImage.getDrawable()).getBitmap();
    }

    /**
     * A down and an up at the same point, 50 ms apart, form a single tap for the list's
     * GestureDetector.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void openSetsBlurredSquareAndScaledPhotoAndTutorialOnce() throws Exception {
        EditorActivity editor = open(true);
        Bitmap back = background(editor);
        // blurredBmp1 is the background shown first.
        assertSame(editor.blurredBmp1, back);
        assertEquals(SIDE, back.getWidth());
        assertEquals(SIDE, back.getHeight());
        // the centre square of the photo, blurred: red left, blue right, mixed in the middle
        int left = back.getPixel(5, SIDE / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 50);
        int middle = back.getPixel(SIDE / 2, SIDE / 2);
        // The centre square spans photo x 50 to 350. The red-blue edge at 200 therefore sits at
        // 150 of 300, which scales to 180 of 360, the point probed here.
        assertTrue(Color.red(middle) > 60 && Color.blue(middle) > 60);
        Bitmap front = ((BitmapDrawable) editor.frontImage.getDrawable()).getBitmap();
        assertEquals(SIDE, front.getWidth());
        // Scaling the 400 x 300 photo to width 360 keeps its ratio: 300 x 360 / 400 = 270.
        assertEquals(270, front.getHeight());

        View tutorial = editor.findViewById(R.id.tutorial_layout);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        // A second editor opened afterwards starts with the tutorial hidden, so the dismissal
        // outlives the activity.
        assertEquals(View.GONE, open(true).findViewById(R.id.tutorial_layout).getVisibility());
    }

    @Test
    public void unreadableImageClosesEditorWithToast() {
        // There is no requestCode extra here and the path does not exist; setup alone ends with
        // the editor finishing.
        Intent intent = new Intent(app, EditorActivity.class)
                .putExtra("selectedImagePath", "/nowhere/missing.jpg")
                .putExtra("imageUri", Uri.fromFile(new File("/nowhere/missing.jpg")));
        shadowOf(app).grantPermissions(STORAGE);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        assertTrue(editor.isFinishing());
        assertEquals("Error occurred, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blurButtonCyclesBlurOneBlurTwoMosaic() throws Exception {
        EditorActivity editor = open(true);
        ImageView button = editor.findViewById(R.id.btn_blur_mozaic_id);
        // Starting from the default blurredBmp1, three clicks step to blurredBmp2, then
        // pixelatedBmp, then back to blurredBmp1. After each click the button's icon names the
        // background now shown.
        Bitmap[] backgrounds = {editor.blurredBmp2, editor.pixelatedBmp, editor.blurredBmp1};
        int[] icons = {R.drawable.blur2, R.drawable.mosaic, R.drawable.blur1};
        for (int i = 0; i < 3; i++) {
            button.performClick();
            assertSame(backgrounds[i], background(editor));
            assertEquals(icons[i], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void coloursPatternsTexturesSetBackgroundFromSecondMenu() throws Exception {
        EditorActivity editor = open(true);
        View list = editor.findViewById(R.id.bgListViewH);
        int[] buttons = {R.id.btn_colors_id, R.id.btn_patterns_id, R.id.btn_textures_id};
        String[] names = {"ccolor1", "pattern1", "texture_1"};
        // ItemsAdapter counts numbered drawables from 0, so these are ccolor0 to ccolor3, pattern0
        // to pattern2 and texture_0 to texture_2; names holds the second of each.
        int[] counts = {4, 3, 3};
        // a point of the background and the point of the item's image that must be seen there:
        // a colour stretched, a 16 px tile repeated, a 64 px texture stretched to the side
        int[][] probes = {{180, 180, 4, 4}, {8, 8, 8, 8}, {180, 180, 32, 32}};
        for (int i = 0; i < 3; i++) {
            editor.findViewById(buttons[i]).performClick();
            assertEquals(View.GONE, editor.menu1.getVisibility());
            assertEquals(View.VISIBLE, editor.menu2.getVisibility());
            assertEquals(counts[i], editor.bgsListview.getAdapter().getCount());
            // Runs the work posted by the menu click before the list is tapped.
            idle();
            // items are squares as tall as the list: this taps the middle of the second one
            tap(list, list.getHeight() * 1.5f);
            Bitmap item = BitmapFactory.decodeResource(editor.getResources(),
                    editor.getResources().getIdentifier(names[i], "drawable", editor.getPackageName()));
            Bitmap back = background(editor);
            assertEquals(SIDE, back.getWidth());
            // The top-left pixels agree for every kind, whether the image is stretched or tiled.
            assertEquals(item.getPixel(0, 0), back.getPixel(0, 0));
            assertEquals(item.getPixel(probes[i][2], probes[i][3]), back.getPixel(probes[i][0], probes[i][1]));
            editor.findViewById(R.id.btn_back_id).performClick();
            assertEquals(View.VISIBLE, editor.menu1.getVisibility());
        }
        assertTrue(editor._ChangesMade);
    }

    @Test
    public void saveWritesSquareUnderPicturesThenInterstitialCloses() throws Exception {
        EditorActivity editor = open(true);
        editor.findViewById(R.id.btn_save_id).performClick();
        assertEquals(editor.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
        // The folder is the app name under the public Pictures directory, and it must hold exactly
        // one file, the JPEG this save wrote.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), editor.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(SIDE, image.getWidth());
        assertEquals(SIDE, image.getHeight());
        // The editor stays open right after saving and finishes only once posted work runs, which
        // the test name ties to the interstitial closing.
        assertFalse(editor.isFinishing());
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareSendsComposedImageThroughChooser() throws Exception {
        EditorActivity editor = open(true);
        editor.findViewById(R.id.btn_share_id).performClick();
        // The share goes out as a chooser, with the actual send intent wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the stream back through the content resolver shows that the Uri is readable and
        // holds the 360 px composed image.
        Bitmap image = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream));
        assertEquals(SIDE, image.getWidth());
    }

    @Test
    public void backWithChangesAsksFirst() throws Exception {
        EditorActivity editor = open(true);
        // A single blur change is enough to count as unsaved work.
        editor.findViewById(R.id.btn_blur_mozaic_id).performClick();
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog);
        // No sets DIALOG_RESULT to 0 and the editor stays open; below, yes sets it to 1, and the
        // editor finishes once posted work runs.
        dialog.findViewById(R.id.dialog_no).performClick();
        idle();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backWithoutChangesLeavesAtOnce() throws Exception {
        EditorActivity editor = open(true);
        editor.onBackPressed();
        // With no changes, back shows no dialog at all, though finishing still waits for idle.
        assertNull(ShadowDialog.getLatestDialog());
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withoutStorageAsksThenDontAskAgainOffersSettingsAndGrantSetsUp() throws Exception {
        EditorActivity editor = open(false);
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertNotNull(request);
        // Setup is held back until storage is granted, so no background view exists yet.
        assertNull(editor.backgroundImage);

        // Denied with "don't ask again": the request is not repeated, and Settings is offered.
        editor.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(request, shadowOf(editor).getLastRequestedPermission());
        assertEquals("Settings", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        editor.onRequestPermissionsResult(0, STORAGE, GRANTED);
        // The grant result runs the deferred setup, which ends with blurredBmp1 shown, as in a
        // normal open.
        assertSame(editor.blurredBmp1, background(editor));
    }
}
