/*
 * Turns one photo into a square picture: a screen-width square background made from the same
 * photo, with a fitted copy of the photo centred over it. Storage permissions gate initAll, which
 * reads the image URI and path from the launching intent, decodes a downsampled copy, centre-crops
 * it for the background, scales another copy for the foreground, and precomputes two blurred
 * backgrounds and one pixelated background with GPUImage. Clicks then swap the background among
 * those, or among colour, pattern and texture drawables picked from a horizontal list. Save and
 * share capture the square holder view. Leaving may first show an interstitial, whose close
 * callback finishes the activity.
 */
package com.briderix.camera.template;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.briderix.camera.template.adapters.ItemsAdapter;
import com.briderix.camera.template.customComponents.HorizontalListView;
import com.briderix.camera.template.gpuimage.GPUImage;
import com.briderix.camera.template.gpuimage.GPUImageGaussianBlurFilter;
import com.briderix.camera.template.gpuimage.GPUImagePixelationFilter;
import com.briderix.camera.template.helper.CustomDialog;
import com.briderix.camera.template.helper.Helper;
import com.briderix.camera.template.manager.WebelinxAdManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class EditorActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WebelinxAdManager.AdManagerListener {

    /**
     * Holds the banner ad. It stays null until initializeViews or onResume looks it up, and the ad
     * code checks for null before touching it.
     */
    private RelativeLayout BannerHolder;
    /**
     * Set in initAll from 77% of the display height. After the swap there it is never smaller than
     * ScreenWidth.
     */
    int ScreenHeight;
    /**
     * Side length of the square content holder, and of the cropped, colour, texture and pattern
     * backgrounds.
     */
    int ScreenWidth;
    /**
     * Read by the dismiss listener in onBackPressed, where a value of 1 leads out of the editor.
     * Being static, it is shared by all instances.
     */
    public static int DIALOG_RESULT;
    RelativeLayout TutorialLayout;
    LinearLayout containerRoot;
    LinearLayout menuRoot;
    LinearLayout menu1;
    LinearLayout menu2;
    ImageView btnBlurMozaic;
    ImageView btnColors;
    ImageView btnPatterns;
    ImageView btnTextures;
    ImageView btnBackMenu;
    ImageView saveButton;
    ImageView shareButton;
    RelativeLayout Content_Holder;
    ImageView backgroundImage;
    ImageView frontImage;
    HorizontalListView bgsListview;
    private BaseAdapter colorsAdapter;
    private BaseAdapter patternsAdapter;
    private BaseAdapter texturesAdapter;
    private static String[] PERMISSION_LIST = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage request.
     */
    private static int PERMISSION_REQUEST = 0;
    /**
     * Centre-cropped square of the photo, ScreenWidth on each side after cropBitmap. It is the
     * source for the three filtered backgrounds.
     */
    Bitmap squareImage;
    Bitmap scaledImage;
    /**
     * Filtered copies are built once in initAll, so the blur button only swaps bitmaps and never
     * runs a filter per tap.
     */
    Bitmap blurredBmp1;
    Bitmap blurredBmp2;
    Bitmap pixelatedBmp;
    GPUImage gpuImage;
    /**
     * Set by the blur button and by any list pick, and cleared after saving. When it is true, back
     * opens a confirmation dialog first.
     */
    boolean _ChangesMade = false;
    SharedPreferences tutorialPrefs;
    SharedPreferences.Editor tutorialPrefsEditor;
    /**
     * Preference key. A missing key reads as true, so the tutorial overlay keeps showing until it
     * is tapped once.
     */
    public static String TUTORIAL_PREF = "TUTORIAL_ON";
    boolean tutorialOn;
    /**
     * Background state: 0 shows blurredBmp1, 1 shows blurredBmp2, 2 shows pixelatedBmp, and -1
     * follows a colour pick. See changeBlurState.
     */
    private int blurMozaicState = 0;
    /**
     * Which list openSecondMenu last showed: 0 colours, 1 patterns, 2 textures. onItemClick uses
     * it to decide how to decode the picked item.
     */
    private int secondMenuState = 0;
    String selectedImagePath;
    int squareImageDimension = 1080;
    int mode = 0;
    boolean cmsShouldExit = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // When either permission is denied, the request is repeated. If neither permission
            // will show a rationale anymore, which happens after "don't ask again", the system
            // cannot ask again, so a dialog offers the app settings screen instead.
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(this.getString(R.string.permission_have_to));
                    // Opens this app's details screen in system settings, where the user can grant
                    // the permissions by hand. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that
                    // screen out of the back stack and the recents list.
                    builder.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    requestPermissions();
                }
            } else if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                //resume tasks needing this permission
                Log.v("PERMISSION_TEST", "wams instantiate 1");
                // This branch is reached only with both results granted, since any denial takes
                // the first branch. Results of any other length, as when the request is
                // interrupted, fall through both branches, so initAll does not run.
                initAll();

            }
        }
    }

    /**
     * Requests directly when neither permission needs a rationale, which covers the very first
     * request. Otherwise a non-cancelable dialog explains first: Ok asks again and Cancel closes
     * the editor.
     */
    private void requestPermissions() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(EditorActivity.this.getString(R.string.permission_have_to));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(EditorActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //no permission, so exit
                    EditorActivity.this.finish();
                }
            });
            AlertDialog dialog_ = builder.create();
            dialog_.setCancelable(false);
            dialog_.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout inflation failure, including out of memory, only shows a toast, and onCreate
        // carries on.
        try {
            setContentView(R.layout.activity_editor);


        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(this, "Out of memory, restart app or phone", Toast.LENGTH_LONG).show();
        }


        // From Android 6 on, storage permissions are granted at runtime, so initAll waits for the
        // grant. On older versions the install-time grant lets it run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initAll();
            } else {
                requestPermissions();
            }
        } else {
            initAll();
        }

        //init admob
        if (WebelinxAdManager.getInstance() == null) {
            // Creates the ad manager when none exists yet. The listener is registered only if
            // getInstance then returns one.
            new WebelinxAdManager(getApplicationContext(), false);
        }
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        // If initAll has not run yet, BannerHolder is still null and nothing is added here.
        // onResume then attaches the banner.
        initBannerAM();
    }

    /**
     * Adds the manager's banner view to BannerHolder, and does nothing while BannerHolder is null.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.banner);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // inApp is a static flag on the ad manager. It is false while this screen is paused and
        // set back to true in onResume.
        WebelinxAdManager.inApp = false;
    }

    /**
     * Runs once storage access is settled, and the order of steps matters. Screen size comes
     * first, because initializeViews sizes the holder from ScreenWidth and both decoders scale to
     * it. Then come the square crop and the fitted foreground, and last the filtered copies of
     * squareImage. Any exception or out-of-memory error ends the editor with a toast.
     */
    private void initAll() {
        try {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.ScreenWidth = displayMetrics.widthPixels;
            // Only 77% of the display height counts as room for the picture. On a 1080 x 1920
            // portrait display ScreenHeight is floor(1478.4) = 1478, so no swap happens. On 1920 x
            // 1080 landscape it is 831, and the swap gives ScreenWidth 831 and ScreenHeight 1920.
            this.ScreenHeight = (int) Math.floor(displayMetrics.heightPixels * 0.77f);

            if (ScreenHeight < ScreenWidth) {
                int tempDim = this.ScreenWidth;
                ScreenWidth = ScreenHeight;
                ScreenHeight = tempDim;
            }
            Log.v("SCRDIM", ScreenWidth + " x " + ScreenHeight);
            initializeViews();
            final Intent intent = getIntent();
            // The path is read only by the EXIF orientation lookups. The URI is what actually gets
            // decoded.
            selectedImagePath = intent.getStringExtra("selectedImagePath");
            final int requestCode = intent.getIntExtra("requestCode", 1);
            final Uri imageUri = intent.getParcelableExtra("imageUri");

            try {
                // A crop that throws or returns null calls finish on the activity.
                squareImage = cropBitmap(imageUri);
                if (squareImage == null)
                    finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }

            // Decodes the photo a second time from the URI, this time fitted inside the square
            // instead of cropped.
            scaledImage = scaleFrontImage(imageUri);

            // One GPUImage is reused. Each setFilter is followed by one render of squareImage,
            // producing the three bitmaps that changeBlurState cycles through.
            gpuImage = new GPUImage(this);
            //create blurred/mosaic bmps and store them
            //blurred bmp 1
            GPUImageGaussianBlurFilter blurFilter1 = new GPUImageGaussianBlurFilter(2.5f);
            //blurred bmp 2
            GPUImageGaussianBlurFilter blurFilter2 = new GPUImageGaussianBlurFilter(4.5f);
            //mosaic bmp
            GPUImagePixelationFilter pixelFilter = new GPUImagePixelationFilter(-20.0f);

            gpuImage.setFilter(blurFilter1);
            blurredBmp1 = gpuImage.getBitmapWithFilterApplied(squareImage);


            gpuImage.setFilter(blurFilter2);
            blurredBmp2 = gpuImage.getBitmapWithFilterApplied(squareImage);


            gpuImage.setFilter(pixelFilter);
            pixelatedBmp = gpuImage.getBitmapWithFilterApplied(squareImage);
            //set bg square image to blurred version 1
            backgroundImage.setImageBitmap(blurredBmp1);

            frontImage.setImageBitmap(scaledImage);

            // Preferences file named after the app string. The tutorial flag in it changes only
            // when the overlay is tapped in onClick.
            tutorialPrefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
            tutorialOn = tutorialPrefs.getBoolean(TUTORIAL_PREF, true);
            tutorialPrefsEditor = tutorialPrefs.edit();

            if (tutorialOn) {
                TutorialLayout.setVisibility(View.VISIBLE);
            } else {
                TutorialLayout.setVisibility(View.GONE);
            }

            tutorialPrefsEditor.apply();
        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(EditorActivity.this, "Error occurred, please try again", Toast.LENGTH_SHORT).show();
            EditorActivity.this.finish();

        }


    }

    /**
     * Looks up the views and wires this activity as click listener for the buttons, the tutorial
     * overlay and the background list. The content holder is forced to a ScreenWidth square
     * centred in its parent, so this must run after ScreenWidth is set. The three adapters get the
     * codes 0, 1 and 2, the same codes used by openSecondMenu and secondMenuState.
     */
    private void initializeViews() {
        BannerHolder = findViewById(R.id.banner);
        TutorialLayout = findViewById(R.id.tutorial_layout);
        TutorialLayout.setOnClickListener(this);
        containerRoot = findViewById(R.id.container_root);
        menuRoot = findViewById(R.id.menu_root);

        menu1 = findViewById(R.id.menu_1_layout);
        menu2 = findViewById(R.id.menu_2_layout);
        // Only the first menu is visible at start. openSecondMenu and openFirstMenu swap the two
        // menus.
        menu2.setVisibility(View.GONE);

        btnBlurMozaic = findViewById(R.id.btn_blur_mozaic_id);
        btnBlurMozaic.setOnClickListener(this);
        btnColors = findViewById(R.id.btn_colors_id);
        btnColors.setOnClickListener(this);
        btnPatterns = findViewById(R.id.btn_patterns_id);
        btnPatterns.setOnClickListener(this);
        btnTextures = findViewById(R.id.btn_textures_id);
        btnTextures.setOnClickListener(this);
        btnBackMenu = findViewById(R.id.btn_back_id);
        btnBackMenu.setOnClickListener(this);
        saveButton = findViewById(R.id.btn_save_id);
        saveButton.setOnClickListener(this);
        shareButton = findViewById(R.id.btn_share_id);
        shareButton.setOnClickListener(this);
        RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(ScreenWidth, ScreenWidth);
        rLParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        Content_Holder = findViewById(R.id.image_content_holder);
        Content_Holder.setLayoutParams(rLParams);
        backgroundImage = findViewById(R.id.background_square_image);
        frontImage = findViewById(R.id.top_image);
        bgsListview = findViewById(R.id.bgListViewH);
        bgsListview.setOnItemClickListener(this);
        colorsAdapter = new ItemsAdapter(this, 0);
        patternsAdapter = new ItemsAdapter(this, 1);
        texturesAdapter = new ItemsAdapter(this, 2);
    }

    @Override
    protected void onResume() {
        super.onResume();

        WebelinxAdManager.inApp = true;
        //init admob
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        // BannerHolder is still null here when onCreate skipped initAll while waiting for
        // permissions, so the banner is looked up and attached now.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.banner);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The holder's first child is cast to AdView and destroyed, so the ad stops together with
        // the activity.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_colors_id:
                //switch to menu 2 and show right panel adapter
                Log.v("BUTTONS_TEST", "Open Colors Menu");
                openSecondMenu(0);
                break;
            case R.id.btn_patterns_id:
                //switch to menu 2 and show right panel adapter
                Log.v("BUTTONS_TEST", "Open Patterns Menu");
                openSecondMenu(1);
                break;
            case R.id.btn_textures_id:
                //switch to menu 2 and show right panel adapter
                Log.v("BUTTONS_TEST", "Open Textures Menu");
                openSecondMenu(2);
                break;
            case R.id.btn_blur_mozaic_id:
                //change how the image is shown
                //set flag for applying any changes
                this._ChangesMade = true;
                changeBlurState();
                Log.v("BUTTONS_TEST", "Blur/Mozaic = " + this.blurMozaicState);
                break;
            case R.id.btn_save_id:
                //save the composed image
                File filesSaveDirectory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

                // The folder is named after the app, inside the public Pictures directory. SavePic
                // receives that path, the square holder view and this activity.
                String filepath = filesSaveDirectory.getAbsolutePath() + "/" + getString(R.string.app_name);

                Helper.SavePic(filepath, Content_Holder, this);
                Toast.makeText(EditorActivity.this, getString(R.string.messageSaved), Toast.LENGTH_SHORT).show();
                this._ChangesMade = false;
                // When showAd reports that an interstitial is showing, finishing waits for
                // onInterstitialClose. Otherwise the editor closes right away.
                if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                } else {
                    System.gc();
                    EditorActivity.this.finish();
                }
                break;
            case R.id.btn_back_id:
                //switch to menu 1
                Log.v("BUTTONS_TEST", "Back to Main Menu");
                openFirstMenu();
                break;
            case R.id.btn_share_id:
                //share intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                // Captures the square holder as it is shown, then stores it in MediaStore to get a
                // content URI that other apps can read. A null URI means the save failed, and the
                // chooser is skipped.
                Bitmap bm1 = getViewBitmap(Content_Holder);
                Uri uri = getImageUri(this, bm1);

                if (uri != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    // Request code 3 tags the chooser's result.
                    startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.select_app_to_share)), 3);
                }
                break;
            case R.id.tutorial_layout:
                // Dismissal happens only once. The flag is committed synchronously, so the overlay
                // stays hidden on later launches.
                if (tutorialOn && TutorialLayout.getVisibility() == View.VISIBLE) {
                    tutorialOn = false;
                    TutorialLayout.setVisibility(View.GONE);
                    tutorialPrefsEditor.putBoolean(TUTORIAL_PREF, tutorialOn);
                    tutorialPrefsEditor.commit();
                }
                break;
        }
    }

    /**
     * Inserts the bitmap into the shared media store with an empty title and description, and
     * returns its content URI. If insertImage yields no path or throws IllegalStateException, it
     * shows a toast and returns null.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = null;
        try {
            path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", "");
        } catch (java.lang.IllegalStateException e) {
            //treated as a failed save below
        }

        if (path != null) {
            return Uri.parse(path);
        } else {
            Toast.makeText(inContext, "Image could not be saved, try to free up space.", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Renders the view through its drawing cache and returns a standalone copy. The view's earlier
     * caching flag and cache background colour are restored afterwards. Returns null when no cache
     * bitmap is produced.
     */
    private Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);

        // A non-transparent old background means any existing cache was drawn over that colour, so
        // the cache is dropped and rebuilt transparent.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The copy is made before destroyDrawingCache below, which recycles the cache bitmap and
        // would otherwise invalidate the bitmap returned.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);


        return bitmap;
    }


    /**
     * Advances the background through blur 1, blur 2, mosaic and back to blur 1, and swaps the
     * button icon by drawable name to match. State -1, set after a colour pick, restarts at blur
     * 1. Starting from 0, the first tap shows blurredBmp2, because initAll already shows
     * blurredBmp1.
     */
    private void changeBlurState() {
        switch (this.blurMozaicState) {
            case -1:
            case 2:
                this.blurMozaicState = 0;
                btnBlurMozaic.setImageResource(this.getResources().getIdentifier("blur1", "drawable", this.getPackageName()));
                backgroundImage.setImageBitmap(blurredBmp1);
                break;
            case 0:
                this.blurMozaicState = 1;
                btnBlurMozaic.setImageResource(this.getResources().getIdentifier("blur2", "drawable", this.getPackageName()));
                backgroundImage.setImageBitmap(blurredBmp2);
                break;
            case 1:
                this.blurMozaicState = 2;
                btnBlurMozaic.setImageResource(this.getResources().getIdentifier("mosaic", "drawable", this.getPackageName()));
                backgroundImage.setImageBitmap(pixelatedBmp);
                break;
        }
    }

    /**
     * Called when a solid colour replaces the background. State -1 makes the next blur tap show
     * blurredBmp1 instead of advancing, and the icon goes back to the first blur.
     */
    private void resetBlurState() {
        this.blurMozaicState = -1;
        btnBlurMozaic.setImageResource(this.getResources().getIdentifier("blur1", "drawable", this.getPackageName()));
    }

    /**
     * Hides the main menu, shows the list menu, swaps in the adapter for code 0, 1 or 2, and
     * records the code for onItemClick. Any other code keeps the previous adapter and state.
     */
    private void openSecondMenu(int whichAdapter) {
        menu1.setVisibility(View.GONE);
        menu2.setVisibility(View.VISIBLE);
        switch (whichAdapter) {
            case 0:
                secondMenuState = 0;
                bgsListview.setAdapter(this.colorsAdapter);
                break;
            case 1:
                secondMenuState = 1;
                bgsListview.setAdapter(this.patternsAdapter);
                break;
            case 2:
                secondMenuState = 2;
                bgsListview.setAdapter(this.texturesAdapter);
                break;
        }
    }

    private void openFirstMenu() {
        menu2.setVisibility(View.GONE);
        menu1.setVisibility(View.VISIBLE);
    }

    static final int NONE = 0;

    /**
     * Picks a whole-number downsampling factor for decoding. When either dimension exceeds its
     * target, it takes the larger of two floored ratios; otherwise it returns 1. For a wider image
     * the long side is compared with scaledHeight and the short side with scaledWidth. Example:
     * 4000 x 3000 against 1080 x 1080 gives floor(3.70) = 3 and floor(2.78) = 2, so the result is
     * 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int scaledWidth, int scaledHeight, float sampleRatio) {
        // Raw height and width of image
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > scaledHeight || width > scaledWidth) {

            if (height < width) {

                inSampleSize = (int) Math.floor((float) width / (float) scaledHeight);

                int newInSampleSize = (int) Math.floor((float) height / (float) scaledWidth);

                if (inSampleSize <= newInSampleSize) {
                    inSampleSize = newInSampleSize;
                }

            } else if (height > width) {

                inSampleSize = (int) Math.floor((float) height / (float) scaledHeight);

                int newInSampleSize = (int) Math.floor((float) width / (float) scaledWidth);


                if (inSampleSize < newInSampleSize) {
                    inSampleSize = newInSampleSize;
                }
            } else {
                inSampleSize = (int) Math.floor((float) height / (float) scaledHeight);

                int newInSampleSize = (int) Math.floor((float) width / (float) scaledWidth);


                if (inSampleSize < newInSampleSize) {
                    inSampleSize = newInSampleSize;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * True only for 1 and the other positive powers of two. It halves the number while it is even,
     * then checks that the remainder is 1. For 12 the steps are 12, 6, 3, which is odd, so false.
     * For 8 they are 8, 4, 2, 1, so true. Zero and negative numbers stop at once and give false.
     */
    public boolean isPowerOfTwo(int n) {
        int tempN = n;
        while (tempN % 2 == 0) {
            if (tempN <= 1) {
                break;
            } else {
                tempN = tempN / 2;
            }
        }
        return tempN == 1;
    }

    /**
     * Decodes the image at the URI, downsampled to about screen size. The stream is opened twice,
     * once for the bounds only and once for the pixels, because the first stream is already
     * consumed. Any failure, including a stream that cannot be opened, is logged and returns null.
     */
    private Bitmap returnScaledResource(Uri imgUri, float rotation) {
        try {
            // Decode image dimensions with inJustDecodeBounds set to true
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in, and no bitmap
            // is returned.
            InputStream boundsStream = getContentResolver().openInputStream(imgUri);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, ScreenWidth, ScreenWidth, rotation);
            // If the image reaches the screen bounds, round the sample size up to a power of 2

            if (options.outHeight >= ScreenHeight || options.outWidth >= ScreenWidth) {
                if (!isPowerOfTwo(options.inSampleSize)) {
                    options.inSampleSize = (int) Math.pow(2.0d, Math.ceil(Math.log(options.inSampleSize) / Math.log(2.0d)));
                }
            }

            // Decode bitmap with scaling set
            options.inJustDecodeBounds = false;
            InputStream imageStream = getContentResolver().openInputStream(imgUri);
            Bitmap scaledBmp = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            return scaledBmp;
        } catch (Exception e) {
            //the image could not be read
            Log.v("ERROR", e.toString());
            return null;
        }
    }

    /**
     * Builds the square background. It reads the EXIF rotation from selectedImagePath, decodes a
     * downsampled copy from the URI, cuts the largest centred square, scales it to ScreenWidth on
     * each side and rotates it upright. An unreadable EXIF file leaves the rotation at 0. A failed
     * decode or crop shows a toast, finishes the activity and returns null.
     */
    public Bitmap cropBitmap(Uri imgUri) throws Exception {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(selectedImagePath);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag counts as 1, which maps to no rotation. Only the 90, 180
            // and 270 rotation codes change the angle, so every other tag value, mirrored ones
            // included, is drawn unrotated.
            int exifOrientation = Integer.parseInt(orientString != null ? orientString : "1");

            orientation = exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : 0;
            orientation = exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation;
            orientation = exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : orientation;


        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decode bitmap with scaling set
        Bitmap scaledBmp = returnScaledResource(imgUri, orientation);

        int cropXOffset = 0;
        int cropYOffset = 0;
        try {
            //get new bounds for resized bitmap
            Bitmap finalSquareImage;
            // Example: a 1000 x 750 decode keeps the middle 750 x 750 square, starting at x = 500
            // - 375 = 125 and y = 0. A 750 x 1000 decode starts at x = 0 and y = 125.
            if (scaledBmp.getWidth() >= scaledBmp.getHeight()) {

                finalSquareImage = Bitmap.createBitmap(
                        scaledBmp,
                        scaledBmp.getWidth() / 2 - scaledBmp.getHeight() / 2 + cropXOffset,
                        0 + cropYOffset,
                        scaledBmp.getHeight(),
                        scaledBmp.getHeight()
                );
            } else {
                finalSquareImage = Bitmap.createBitmap(
                        scaledBmp,
                        0 + cropXOffset,
                        scaledBmp.getHeight() / 2 - scaledBmp.getWidth() / 2 + cropYOffset,
                        scaledBmp.getWidth(),
                        scaledBmp.getWidth()
                );
            }

            finalSquareImage = Bitmap.createScaledBitmap(finalSquareImage, ScreenWidth, ScreenWidth, false);

            // Rotation comes after cropping and scaling. A square keeps its size under turns of
            // 90, 180 and 270 degrees.
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                return Bitmap.createBitmap(finalSquareImage, 0, 0, finalSquareImage.getWidth(), finalSquareImage.getHeight(), matrix, true);
            }
            return finalSquareImage;


        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(EditorActivity.this, "Error occurred, please try again", Toast.LENGTH_SHORT).show();
            EditorActivity.this.finish();
            return null;
        }
    }

    /**
     * Builds the foreground: the whole photo fitted into the ScreenWidth square by its longer
     * side, then rotated by its EXIF angle. A null decode makes the size calls below throw, and
     * initAll's catch then ends the editor.
     */
    public Bitmap scaleFrontImage(Uri imgUri) {

        // Determine how much to scale down the image
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(selectedImagePath);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int exifOrientation = Integer.parseInt(orientString != null ? orientString : "1");
            orientation = exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : 0;
            orientation = exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation;
            orientation = exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : orientation;


        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap scaledBmp = returnScaledResource(imgUri, orientation);
        int w = scaledBmp.getWidth();
        int h = scaledBmp.getHeight();
        //if image is vertical, use height-reference element
        //if image is horizontal, use width-reference element
        if (scaledBmp.getWidth() > scaledBmp.getHeight()) {
            //landscape
            w = ScreenWidth;
            h = (scaledBmp.getHeight() * w) / scaledBmp.getWidth();
        } else if (scaledBmp.getWidth() < scaledBmp.getHeight()) {
            //portrait
            h = ScreenWidth;
            w = (scaledBmp.getWidth() * h) / scaledBmp.getHeight();

        } else {
            //square
            w = (int) Math.floor(ScreenWidth * 0.75f);
            h = (int) Math.floor(ScreenWidth * 0.75f);
        }


        Bitmap finalScaledBitmap = Bitmap.createScaledBitmap(scaledBmp, w, h, false);
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            finalScaledBitmap = Bitmap.createBitmap(finalScaledBitmap, 0, 0, finalScaledBitmap.getWidth(), finalScaledBitmap.getHeight(), matrix, true);
        }
        return finalScaledBitmap;
    }

    /**
     * With unsaved changes, a CustomDialog asks first. When it closes, a DIALOG_RESULT of 1 leads
     * out through an interstitial if one shows, or straight to finish. Without changes, back
     * leaves the same way at once. Where an interstitial shows, onInterstitialClose finishes the
     * activity later.
     */
    @Override
    public void onBackPressed() {
        //if changes were made, warn
        Log.v("BACK_PRESSED", "BACK PRESSED");
        if (this._ChangesMade) {
            Log.v("BACK_PRESSED", "yes");
            CustomDialog cd = new CustomDialog(EditorActivity.this);

            cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (DIALOG_RESULT == 1) {
                        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                        } else {
                            EditorActivity.this.finish();
                        }
                    }
                }
            });

            cd.show();
        } else {
            if ((WebelinxAdManager.getInstance() == null) || !(WebelinxAdManager.getInstance().showAd(getString(R.string.Ad)))) {
                System.gc();
                EditorActivity.this.finish();
            }
        }
    }

    @Override
    public void onInterstitialLoaded(String adID) {

    }

    /**
     * Completes the exits from save and back that showed an interstitial.
     */
    @Override
    public void onInterstitialClose(String adID) {
        System.gc();
        EditorActivity.this.finish();

    }

    @Override
    public void onInterstitialShow(String adID) {

    }

    /**
     * A clicked banner is destroyed and replaced by a fresh banner view from the manager. Nothing
     * happens while the holder is missing or empty.
     */
    @Override
    public void onBannerClicked() {
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * The holder is shown only after a banner loads and hidden again when loading fails.
     */
    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    /**
     * Handles picks from the background list, according to the menu last opened. Colours and
     * textures are drawables named by list position, such as ccolor0 or texture_3, stretched to
     * the square. Patterns are tiled by setMaskAndPattern. An exception or out-of-memory error
     * thrown here ends in a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        try {
            if (adapterView.getId() == R.id.bgListViewH) {
                this._ChangesMade = true;
                if (this.secondMenuState == 0) {
                    // The blur cycle is reset only in the colour branch, so after a colour pick
                    // the next blur tap restarts at blurredBmp1.
                    this.resetBlurState();
                    this.backgroundImage.setImageBitmap(setBGColor(this.getResources().getIdentifier("ccolor" + String.valueOf(pos), "drawable", this.getPackageName())));
                } else if (this.secondMenuState == 1) {
                    this.backgroundImage.setImageBitmap(setMaskAndPattern(pos, this.ScreenWidth, this.ScreenWidth));
                } else if (this.secondMenuState == 2) {
                    this.backgroundImage.setImageBitmap(setBGColor(this.getResources().getIdentifier("texture_" + String.valueOf(pos), "drawable", this.getPackageName())));
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(EditorActivity.this, "Error occurred, no memory restart app or phone please", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes a drawable by resource id and stretches it to a ScreenWidth square without
     * filtering. Any failure, including out of memory, is swallowed and yields null, and passing
     * null to setImageBitmap clears the background image. getIdentifier gives 0 for a name with no
     * matching drawable.
     */
    public Bitmap setBGColor(int id) {
        // Set background of square canvas for this button's position
        Bitmap scaledImage = null;
        try {
            Bitmap bmColorPanel = BitmapFactory.decodeResource(getResources(), id);
            scaledImage = Bitmap.createScaledBitmap(bmColorPanel, ScreenWidth, ScreenWidth, false);
        } catch (Exception | OutOfMemoryError e) {
        }
        return scaledImage;
    }


    /**
     * Fills a square with the drawable pattern<index>, repeated at its own size in both
     * directions, and returns a ScreenWidth-square copy. The tile canvas takes the height argument
     * as its width and the width argument as its height; onItemClick passes ScreenWidth for both.
     * ARGB_4444 uses half the memory of ARGB_8888 at lower colour depth.
     */
    public Bitmap setMaskAndPattern(int patternIndex, int patternViewWidth, int patternViewHeight) {


        PorterDuffXfermode pdMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // pattern tile image
        Bitmap backPatternImage = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("pattern" + patternIndex, "drawable", this.getPackageName()));

        // empty bitmap the pattern gets tiled into
        Bitmap filteredPatternImageBitmap = Bitmap.createBitmap(patternViewHeight, patternViewWidth, Bitmap.Config.ARGB_4444);
        // setup for drawing pattern image
        BitmapShader patternShader = new BitmapShader(backPatternImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // draw pattern bitmap
        Canvas patternCanvas = new Canvas(filteredPatternImageBitmap);
        // create some paint for drawing the pattern
        Paint patternPaint = new Paint();
        patternPaint.setColor(Color.WHITE);
        patternPaint.setAntiAlias(true);
        patternPaint.setShader(patternShader);

        // drawPaint covers the whole canvas with the shader, so the tile repeats outward from the
        // top-left corner.
        patternCanvas.drawPaint(patternPaint);

        patternCanvas.drawBitmap(filteredPatternImageBitmap, 0, 0, null);
        // this will be the final bitmap, scaled to the square content size
        Bitmap finalBitmapImage = Bitmap.createScaledBitmap(filteredPatternImageBitmap, this.ScreenWidth, this.ScreenWidth, true);

        // draw the tiled pattern into the final bitmap with SRC_IN
        Canvas finalBitmapCanvas = new Canvas(finalBitmapImage);
        Paint finalBitmapMaskPaint = new Paint();
        // SRC_IN draws the source scaled by the destination's alpha, so areas that are transparent
        // in the scaled copy stay transparent after the overlay.
        finalBitmapMaskPaint.setXfermode(pdMode);
        finalBitmapCanvas.drawBitmap(filteredPatternImageBitmap, 0, 0, finalBitmapMaskPaint);

        return finalBitmapImage;

    }

}
