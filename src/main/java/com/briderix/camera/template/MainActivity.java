/*
 * Runs the start screen, where the user either takes a new photo or picks one from the gallery,
 * and then passes its path and Uri to EditorActivity. In onClick, a button tap opens the camera or
 * the gallery straight away; if storage permission is missing, it stores the chosen mode and asks
 * for permission, and onRequestPermissionsResult continues with that mode once permission is
 * granted. onActivityResult receives both results under the same codes that serve as mode
 * constants. The shared ad manager instance is created here, and this activity listens to it, so
 * banner, native and exit-interstitial callbacks decide which ad container is visible and when
 * back closes the activity.
 */
package com.briderix.camera.template;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.briderix.camera.template.manager.WebelinxAdManager;
import com.briderix.camera.template.promotion.PromoWall;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, WebelinxAdManager.AdManagerListener{

    /**
     * Request code passed by requestPermissions and checked in onRequestPermissionsResult; results
     * under any other code are ignored there.
     */
    private static int PERMISSION_REQUEST = 0;
    /**
     * Both storage permissions are requested together, and onRequestPermissionsResult reads the
     * result arrays at indexes 0 and 1, so the order here decides which entry is which.
     */
    private static String[] PERMISSION_LIST = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * These two values are both the pending mode held in MODE_SELECTED and the request codes for
     * startActivityForResult, so onActivityResult can switch on them directly.
     */
    private static final int MODE_CAMERA = 0;
    private static final int MODE_GALLERY = 1;

    /**
     * True once both storage permissions are held, and always true below API 23. While it is
     * false, the camera and gallery buttons ask for permission instead of opening.
     */
    private boolean appIsUsable;
    /**
     * Mode to resume after a permission grant. onClick sets it just before calling
     * requestPermissions, and its starting value 0 equals MODE_CAMERA.
     */
    private int MODE_SELECTED = 0;

    ImageLoader imageLoader;
    /**
     * Parsed from the has_more_apps resource in onCreate: 0 hides the more-apps button, 1 opens
     * PromoWall and 2 opens the channel link. Any other value leaves the button visible but doing
     * nothing.
     */
    int moreAppsMode = 0;
    String channelLink = "";

    ImageView galleryButton;
    ImageView cameraButton;
    ImageView moreAppsButton;
    RelativeLayout BannerHolder;
    RelativeLayout NativeHolder;
    private TextView privacyTxt;
    /**
     * Set once a native ad is shown, and stops onBannerLoaded from showing the banner container
     * again.
     */
    private boolean nativeLoaded = false;

    /**
     * Absolute path of the camera output file or of the gallery image. It is written before the
     * camera is launched and read again in onActivityResult.
     */
    private String selectedImagePath;
    private Uri chosenImageUri;

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the ad manager's static inApp flag while this screen is in the background;
        // onResume sets it again.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads back, or a pending camera path is lost when
        // the activity is recreated.
        outState.putString("selectedImagePath", selectedImagePath);
    }

    public void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;

        // Registers this activity as the listener again on each resume, because
        // PrivacyPolicyActivity also registers itself with the shared instance, and asks for a
        // fresh native ad.
        if (WebelinxAdManager.getInstance() != null)
        {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().getNativeAd();
        }

        // Runs only while BannerHolder is still null. initializeViews normally sets it during
        // onCreate, so later resumes keep the banner already attached.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.banner);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Shows an explanation dialog before the system prompt when the platform reports that a
     * rationale is due for either storage permission; otherwise it asks directly. In both cases
     * the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermissions(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_have_to));

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                    ActivityCompat.requestPermissions(MainActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        }else{
            ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSION_REQUEST){
            // A denial of either permission marks the app unusable. If the result array does not
            // hold exactly two entries, as with an empty array from an interrupted request,
            // neither branch runs and nothing changes.
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                // permission denied, boo!
                appIsUsable = false;
                // When neither permission may show a rationale any more after a denial, the system
                // will not prompt again, so the dialog offers a way to the app's details page in
                // Settings instead.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])  && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])){

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_have_to));

                    builder.setNegativeButton("Settings", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens this package's details page in system Settings as a new task
                            // that stays out of history and the recents list.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            MainActivity.this.startActivity(intent);
                        }
                    });

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }else if(grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)){
                // This branch is reached only when neither entry was denied, so the mode that
                // onClick stored before the request is carried out now.
                Log.v("PERMISSION_TEST","wams instantiate 1");
                appIsUsable = true;
                if(MODE_SELECTED == MODE_CAMERA){
                    openCamera();
                }else{
                    openGallery();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's photo path outlives a recreation while the camera app is in front.
        if (savedInstanceState != null) {
            selectedImagePath = savedInstanceState.getString("selectedImagePath");
        }

        // Inflation errors, including OutOfMemoryError, are caught and reported with a long toast
        // instead of ending onCreate here.
        try{
            setContentView(R.layout.activity_main);
        }catch (Exception | OutOfMemoryError e){
            Toast.makeText(this,"Out of memory, restart app or phone",Toast.LENGTH_LONG).show();
        }

        NativeHolder = findViewById(R.id.main_native_ad_holder);

        // Get read & write mode permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 storage permissions are granted at install, so the app counts as
            // usable; from API 23 both must be granted at runtime.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                appIsUsable = true;
            }else{
                appIsUsable = false;
            }
        }else{
            appIsUsable = true;
        }

        // The views must be bound first, because moreAppsButton is hidden further down and the
        // banner setup uses BannerHolder.
        initializeViews();
        initImageLoader();
        // Integer.parseInt throws NumberFormatException if the has_more_apps resource is not a
        // whole number.
        moreAppsMode = Integer.parseInt(getString(R.string.has_more_apps));
        channelLink = getString(R.string.link_to_channel);
        if(moreAppsMode == 0){
            moreAppsButton.setVisibility(View.GONE);
        }

        // Constructs the ad manager only when no instance exists yet. The following check reads
        // getInstance again, so it sees the instance if the constructor registered one.
        if (WebelinxAdManager.getInstance() == null)
        {
            new WebelinxAdManager(this.getApplicationContext(), true);
        }

        if (WebelinxAdManager.getInstance() != null)
        {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            // Loads the exit ad early so that onBackPressed can show it.
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
        }

        initBannerAM();
    }

    /**
     * Attaches a banner from the ad manager to BannerHolder, which initializeViews has already
     * bound; nothing happens while the holder is null.
     */
    private void initBannerAM(){
        if (BannerHolder != null)
        {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }else {
                BannerHolder = findViewById(R.id.banner);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    private void initImageLoader() {
        // Images are cached on disc, scaled to exactly fill their target and decoded as RGB_565,
        // which takes 2 bytes per pixel instead of 4 for ARGB_8888; a 1000x1000 image therefore
        // needs about 2 MB instead of 4 MB.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();

        imageLoader = ImageLoader.getInstance();
        // Sets up the process-wide ImageLoader singleton on every creation of this activity.
        imageLoader.init(config);
    }

    /**
     * Binds the three buttons and the privacy link to this activity's onClick and looks up the
     * banner container; onCreate depends on these fields right after this call.
     */
    public void initializeViews(){
        galleryButton = findViewById(R.id.gallery_button);
        galleryButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(this);
        moreAppsButton = findViewById(R.id.more_apps_button);
        moreAppsButton.setOnClickListener(this);
        BannerHolder = findViewById(R.id.banner);
        privacyTxt = findViewById(R.id.privacyPolicy);
        privacyTxt.setOnClickListener(this);
    }

    /**
     * Opens the camera to capture an image into a new file
     */
    private void openCamera(){
        // Builds an ACTION_IMAGE_CAPTURE intent that asks the camera app to write the full-size
        // photo into a new file in the public Pictures directory.
        if (deviceHasCamera(this)){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try{
                File file = createImageFile();

                Uri uriSavedImage;
                // From API 24 a file Uri passed to another app throws FileUriExposedException, so
                // the file is shared through the FileProvider whose authority is the app_id_string
                // resource.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uriSavedImage = FileProvider.getUriForFile(this,getString(R.string.app_id_string),file);
                }else{
                    uriSavedImage=  Uri.fromFile(file);

                }

                // The camera app does not return the path, so it is kept here for
                // onActivityResult, and saved across recreation by onSaveInstanceState.
                selectedImagePath = file.getAbsolutePath();

                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

                startActivityForResult(intent, MODE_CAMERA);
            }catch(IOException e){
                // If the file cannot be created, only the stack trace is printed and the camera
                // does not open.
                e.printStackTrace();
            }
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
        }

    }

    //open Gallery
    private void openGallery(){
        try {
            // Starts a pick from the external images collection. If no app handles it,
            // startActivityForResult throws and the toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, MODE_GALLERY);
        }catch (Exception e){
            Toast.makeText(this,"Gallery not found",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v){
        // Camera and gallery taps open at once when the app is usable; otherwise they store which
        // one was meant, so onRequestPermissionsResult can continue with it.
        switch(v.getId()){
            case R.id.camera_button:
                if(appIsUsable){
                    openCamera();
                }else{
                    MODE_SELECTED = MODE_CAMERA;
                    requestPermissions();
                }
                break;

            case R.id.gallery_button:
                if(appIsUsable){
                    openGallery();
                }else{
                    MODE_SELECTED = MODE_GALLERY;
                    requestPermissions();
                }
                break;

            case R.id.more_apps_button:
                if (moreAppsMode == 1) {
                    Intent intent = new Intent(this, PromoWall .class);
                    startActivity(intent);
                }else if (moreAppsMode == 2){
                    // If the channel link cannot be opened, for example because no app handles the
                    // Uri, the exception is silently ignored.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.link_to_channel)));
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                    } catch (Exception e) {
                    }
                }
                break;

            case R.id.privacyPolicy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
        }
    }

    /**
     * Override on activity result to process the following:
     * Image captured from camera
     * Image retrieved from gallery
     * @param requestCode - int request code
     * @param resultCode - int result code
     * @param data - intent data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; only RESULT_OK gets handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MODE_CAMERA:
                    try{
                        Toast.makeText(getApplicationContext(), getString(R.string.messageSaved), Toast.LENGTH_SHORT).show();

                        // Broadcasts the file to the media scanner so the new photo shows up in
                        // the gallery, then opens EditorActivity with the path, a file Uri and the
                        // request code.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                        // A null path becomes an empty string so that new File does not throw.
                        if (selectedImagePath == null){
                            selectedImagePath = "";
                        }

                        Uri contentUri = Uri.fromFile(new File(selectedImagePath));
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);

                        Intent intent = new Intent(MainActivity.this, EditorActivity.class);
                        intent.putExtra("selectedImagePath", selectedImagePath);
                        intent.putExtra("imageUri",contentUri);
                        intent.putExtra("requestCode",requestCode);
                        startActivity(intent);
                    }catch (Exception | OutOfMemoryError e){
                    }
                    break;

                case MODE_GALLERY:
                    // A null result intent carries no Uri, so only the failure toast is shown.
                    if (data != null) {
                        chosenImageUri = data.getData();
                        try {
                            // getPath returns a filesystem path where MediaStore provides one.
                            // Otherwise it returns uri.getPath(), or null when the cursor is
                            // empty. A null path makes checkIfImageIsURL throw, and the catch
                            // below shows the same toast as a refused image.
                            selectedImagePath = getPath(chosenImageUri);

                            // A path such as /storage/emulated/0/Pictures/a.jpg opens the editor,
                            // while any path containing http is refused with the failure toast.
                            if (!checkIfImageIsURL(selectedImagePath)){
                                Intent intent = new Intent(MainActivity.this, EditorActivity.class);
                                intent.putExtra("selectedImagePath", selectedImagePath);
                                intent.putExtra("imageUri",chosenImageUri);
                                intent.putExtra("requestCode",requestCode);
                                startActivity(intent);
                            }else{
                                Toast.makeText(getApplicationContext(), getString(R.string.read_from_gallery_failed), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.read_from_gallery_failed), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.read_from_gallery_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Checks if device has camera
     * @param context
     * @return
     */
    public static boolean deviceHasCamera(Context context) {
        // Checks only the FEATURE_CAMERA system feature, which stands for a back-facing camera.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * create file for the image to be captured
     * @return File
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Creates the public Pictures directory if needed. The result of mkdirs is ignored, so the
        // File is returned even if the directory could not be made.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = createFileName();
        file.mkdirs();
        return new File(file, fileName);
    }

    /**
     * Create a filename for the image to be saved as
     * @return String name of file
     */
    public static String createFileName() {
        // Builds the name from the local time to the second, so two captures within the same
        // second get the same name.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = timeStampFormat.format(new Date());

        return "IMG_" + timestamp + ".jpg";
    }

    /**
     * Returns the path of the selected image file from gallery
     * @param uri URI of the selected image file from gallery
     * @return String path to the image file previously selected
     */
    public String getPath(Uri uri) {
        // Queries the content resolver for the DATA column. A first row gives its value and an
        // empty cursor gives null. Any exception, including the one from a null cursor, falls back
        // to the Uri's own path, and the cursor is always closed in finally.
        String result;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                result = cursor.getString(column_index);
            } else {
                result = null;
            }
        }catch (Exception e){
            result = uri.getPath();
        }finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Checks if the path of the image selected from gallery points to a remote URL
     * @param path image path selected from gallery
     * @return if the path contains "http"
     */
    private boolean checkIfImageIsURL(String path) {
        // Counts http anywhere in the path, not only at the start; a null path throws
        // NullPointerException, which onActivityResult catches.
        if (path.contains("http")) {
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // onInterstitialClose sets the ExitAd flag, kept in preferences named after the package,
        // once the exit ad has closed, and back then finishes at once. Otherwise back tries to
        // show the exit ad and finishes only if showUnityAd reports that none was shown.
        SharedPreferences shared =  getSharedPreferences(getPackageName() + ".Exit", Context.MODE_PRIVATE);
        if (shared.getBoolean("ExitAd",false)){
            finish();
        }else if (WebelinxAdManager.getInstance() != null){
            if (!WebelinxAdManager.getInstance().showUnityAd()){
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.gc();
        Runtime.getRuntime().gc();

        // Resets the exit flag, so on the next launch back shows the exit ad again before
        // finishing.
        SharedPreferences shared =  getSharedPreferences(getPackageName() + ".Exit", Context.MODE_PRIVATE);
        shared.edit().putBoolean("ExitAd",false).apply();

        if (BannerHolder != null){
            // The cast requires the holder's first child to be an AdView; that banner is destroyed
            // before the ad manager's exitApp is called.
            if (BannerHolder.getChildCount() > 0){
                ((AdView)BannerHolder.getChildAt(0)).destroy();
            }
        }

        if (WebelinxAdManager.getInstance() != null)
         WebelinxAdManager.getInstance().exitApp();
    }

    @Override
    public void onInterstitialLoaded(String ad) {

    }

    @Override
    public void onInterstitialClose(String ad) {
        // Only the interstitial named by the ExitAd resource counts, compared without regard to
        // case. Setting the flag first makes the onBackPressed call below finish the activity
        // instead of showing the ad again.
        if (ad.equalsIgnoreCase(getString(R.string.ExitAd))){
            SharedPreferences shared =  getSharedPreferences(getPackageName() + ".Exit", Context.MODE_PRIVATE);
            shared.edit().putBoolean("ExitAd",true).apply();
            onBackPressed();
        }
    }

    @Override
    public void onInterstitialShow(String ad) {

    }

    @Override
    public void onNativeClicked() {
        // Asks for a replacement native ad after a click; the new ad arrives through
        // onNativeLoaded.
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().getNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        // A loaded native ad takes the banner's place: the banner container is hidden, and
        // nativeLoaded keeps onBannerLoaded from showing it again.
        if (nativeAd != null && NativeHolder != null)
        {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.main_native_ad, null);

            // The asset views are registered on the ad view and filled with text before
            // setNativeAd is called.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            MediaView mediaView = adView.findViewById(R.id.contentad_image);
            adView.setMediaView(mediaView);
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

            // Before this call, headline, body and call-to-action have been cut to 30, 90 and 15
            // characters by reformatText.
            adView.setNativeAd(nativeAd);

            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
            Log.v("NATIVE_TEST","object received");
        }else
        {
            // When no ad arrives, or the holder is missing, the native container is hidden,
            // leaving the banner's visibility as it was.
            if (NativeHolder != null)
            NativeHolder.setVisibility(View.GONE);

            Log.v("NATIVE_TEST","object NOT received");
        }
    }

    /**
     * Cuts text longer than max to its first max characters and adds three dots; with max 30, a
     * 35-character headline becomes 33 characters. Null becomes an empty string, and shorter text
     * is returned unchanged.
     */
    public CharSequence reformatText(CharSequence text, int max) {
        if (text != null && text.length() > max)
            return text.subSequence(0, max) + "...";

        return (text == null) ? "" : text;
    }

    @Override
    public void onBannerLoaded() {
        // A loaded banner is shown only while no native ad has taken its place.
        if (BannerHolder != null )
        {
            if (!nativeLoaded)
                BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null )
        {
            // A failed banner load hides the container, so no empty space is left where the banner
            // would be.
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerClicked() {
        // After a click the current banner is destroyed and replaced by a fresh one from the ad
        // manager, when one exists.
        if (BannerHolder != null){
            if (BannerHolder.getChildCount() > 0){
                ((AdView)BannerHolder.getChildAt(0)).destroy();
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

}
