/*
 * An activity that shows photos bundled as app assets in a swipeable pager, each page built from
 * three parallel string arrays of file names, titles and captions. The pager adapter creates
 * viewer fragments on demand and keeps weak references to live ones, so the caption toggle can
 * reach pages that already exist. Sharing copies the current asset into the app's private files
 * directory and hands it out through a file-provider URI. Setting a wallpaper copies the asset
 * into a public Pictures subfolder, registers it with MediaStore and offers an ATTACH_DATA
 * chooser, falling back to WallpaperManager. The caption flag survives recreation through the
 * saved-state key "CaptionState".
 */
package com.mivorio.dev910097.app1056285;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev910097.app1056285.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery223497_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Set to 2 in setAsWallpaper and used as the request code in the rationale dialog path;
     * onRequestPermissionsResult matches on the literal 2, so these values must stay equal.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the index passed in the "index_position" intent
     * extra.
     */
    private boolean scrollToIntentIndex = true;
    /**
     * Read once when the activity is constructed. It gates the wallpaper options item, the
     * wallpaper context menu entry and applyWallpaper itself.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isBlocked();
    private boolean shareEnabled = true;
    private boolean captionsEnabledDefault = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call, so the receiver only shows its
     * toast for changes this activity started. It is cleared after the toast or when the set
     * fails.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Shared caption state for every page: it is passed to newly built fragments in getItem and
     * pushed to existing ones through setCaptionVisible.
     */
    private boolean captionsVisible = captionsEnabledDefault;
    /**
     * Filled in onCreate before the adapter is created, so getItem always receives the store.
     */
    private CaptionStore captionStore = null;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected boolean isParentReachable(){
        // Delegates to the shared checker, passing this activity and the fixed key "material".
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned counterparts, so this screen always
        // gets a pinned variant; any other style id is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            return R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray(){
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery223497_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Page i reads index i from the file, title and caption arrays, so the three arrays must have
     * the same length and order; getCount is based on the file array alone.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a position to the last fragment instantiated there. The references are weak, so
         * this map does not keep fragments alive after the state adapter releases them. The
         * caption toggle in onOptionsItemSelected reads it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Re-reads the resource array on every call; the page count is the number of photo
            // file names.
            return getResources().getStringArray(R.array.Gallery223497_photo_files).length;
        }

        @Override
        public final Fragment getItem(int index) {
            final Resources resources = getResources();
            Fragment fragment = null;
            if (resources != null) {
                final String[] photoPathList = resources.getStringArray(R.array.Gallery223497_photo_files);
                final String[] photoTitleList = resources.getStringArray(R.array.Gallery223497_photo_titles);
                final String[] captionList = resources.getStringArray(R.array.Gallery223497_photo_captions);
                if (photoPathList != null && photoTitleList != null && captionList != null) {
                    // The asset path is the fixed gallery folder plus the file name. Caption
                    // visibility and the store are captured when the fragment is created; later
                    // toggles reach it only through setCaptionVisible.
                    fragment = PhotoViewerFragment.newInstance("Gallery223497/gallery_1056285_910097_223497/" +photoPathList[index],
                            photoTitleList[index], captionList[index], captionsVisible, captionStore);
                }
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class removes the fragment, the weak reference is cleared so the
            // caption loop skips it. The map entry stays until the next instantiate replaces it.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
                ref.clear();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already attached at this position, or builds one
            // through getItem. updateFragment relies on this to get the live page. The cast
            // assumes every page is a PhotoViewerFragment.
            final Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                final WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                    ref.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change arriving while no direct set is pending, such as one made
            // through the chooser or by another app, shows nothing.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    @Override
    protected void setContentView() {
        // The photo_main layout must contain a PhotoViewPager with id pager and a LinearLayout
        // with id contentAdLayout, because onCreate casts both lookups.
        setContentView(R.layout.photo_main);
    }

    /**
     * Creates a Chooser for selecting an action to share the image to.
     * @param position The current position in the list of photos of the item to be shared.
     * @return Chooser Intent, or null if sharing is disabled or the share Intent could not be created.
     */
    private Intent createShareChooser(final int position) {
        if (!shareEnabled)
            return null;

        Intent shareIntent = createShareIntent(position);
        // A null share intent becomes a null chooser, and callers then skip startActivity.
        return shareIntent != null ? Intent.createChooser(shareIntent, getString(R.string.share_using)) : null;
    }

    /**
     * Creates an Intent to share the image.
     * @param position The current position in the list of photos of the item to be shared.
     * @return Intent, or null if sharing is disabled or the image could not be copied for sharing.
     */
    private Intent createShareIntent(final int position) {
        if (!shareEnabled)
            return null;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        // getPhotoPath returns "" for an index outside the array, which sends this method to the
        // null return below.
        String path = getPhotoPath(position);
        if (path != "") {
            // Keeps the extension with its dot; for example, ".../cat.jpg" gives ".jpg".
            final String fileSuffix = path.substring(path.lastIndexOf("."));
            // A millisecond timestamp plus the suffix gives each share a fresh file name in the
            // private files directory.
            final String shareFileName = System.currentTimeMillis() + fileSuffix;

            File file = new File(getFilesDir(), shareFileName);
            try {
                // Copies the asset in chunks of 1 KB. read returns -1 at the end of the stream,
                // which ends the loop because of the > 0 test.
                InputStream inputStream = getAssets().open(path);
                byte[] buffer = new byte[1024];
                int count;
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                while ((count = inputStream.read(buffer, 0, 1024)) > 0)
                    fileOutputStream.write(buffer, 0, count);

                fileOutputStream.close();
                inputStream.close();

                // The authority is the package name plus ".provider" and must match a provider
                // declared for the app. The resulting content URI needs the read grant added next
                // so the receiving app can open it.
                final Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                              getPackageName() + ".provider", file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (Exception e) {
                // Any failure while copying or building the URI yields null, so no share starts.
                return null;
            }
        } else
            return null;

        return shareIntent;
    }

    private String getPhotoPath(int index) {
        final String[] photoPathList = getResources().getStringArray(R.array.Gallery223497_photo_files);
        // A negative or too-large index returns "", the value callers check for to mean no photo.
        return index >= 0 && index < photoPathList.length && photoPathList[index] != ""
                ? "Gallery223497/gallery_1056285_910097_223497/" + photoPathList[index] : "";
    }

    /**
     * Shows or hides the caption of the page at position. captionFade is true only for the page
     * the user is looking at when captions are toggled.
     */
    private void updateFragment(final int position, final boolean captionsVisible, final boolean captionFade) {
        // Guards against position + 1 passed from onPageScrolled on the last page, and against an
        // empty gallery.
        if (position < 0 || position >= pagerAdapter.getCount())
            return;

        // instantiateItem returns the live fragment for this position, building it if needed, and
        // records its weak reference.
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
        if (fragment != null) {
            fragment.setCaptionVisible(captionsVisible, captionFade);
        }
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // During a swipe, both the current page and the page coming in from the right are synced
        // to the caption flag, so neither shows a stale caption while partly visible.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(final int state) { }

    @Override
    public final void onPageSelected(final int position) {
        // Clears the pager's activeView on every page change before syncing the caption of the
        // newly selected page.
        viewPager.activeView = null;
        updateFragment(position, captionsVisible, false);
    }

    int pendingIndex = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery223497_activity_title);

        /**
         * \/ -- Restore Saved Data --
         */
        if (savedInstanceState != null) {
            // Defaults to true when the key is absent from the bundle.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else
            captionsVisible = captionsEnabledDefault;

        captionStore = CaptionStore.getInstance(this);

        /**
         * \/ -- Wallpaper change Listening --
         */
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for the system wallpaper-changed broadcast until onDestroy.
        this.registerReceiver(wallpaperReceiver, filter);

        pagerAdapter  = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts a 16 dp page margin to pixels; for example, at a density of 2.0 that is 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        // The activity is its own listener, so the onPageScrolled and onPageSelected callbacks
        // above keep captions in sync.
        viewPager.setOnPageChangeListener(this);
        if (scrollToIntentIndex) {
            Bundle intentExtras = getIntent().getExtras();
            int curPosition = -1;
            if (intentExtras != null)
                curPosition = intentExtras.getInt("index_position", -1);
            // -1 means the extra was missing. ViewPager clamps an index past the last page to the
            // last page.
            if (curPosition != -1)
                viewPager.setCurrentItem(curPosition, false);
        }

        // The ad goes into the contentAdLayout container. onDelayedAdLoad repeats the same call
        // for ads loaded later.
        AdManager.showAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.showAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // captionsEnabledDefault also decides whether the caption toggle item is offered at
            // all.
            if (!captionsEnabledDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            // The share item is added in code with the id R.id.share, which routes its clicks to
            // the share case in onOptionsItemSelected. It is pinned to the action bar with a share
            // icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.captions:
                // The shared flag is flipped first, so fragments built later by getItem start with
                // the new value.
                captionsVisible = !captionsVisible;
                final int currentPosition = viewPager.getCurrentItem();
                // The visible page fades its caption; the other cached pages in the loop below
                // switch without animation.
                updateFragment(currentPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    // Only fragments whose weak reference is still set are updated. Pages that
                    // were cleared or collected pick up the flag when getItem rebuilds them.
                    final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null)
                        cached = ref.get();
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != currentPosition && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                // Shares the page currently shown. A null chooser, because sharing is off or the
                // copy failed, does nothing.
                final Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setAsWallpaper() {
        permissionRequestCode = 2;
        // The permission is needed because createWallpaperUri writes the copy into the public
        // Pictures directory.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system suggests a rationale, a dialog explains the request first. OK
            // triggers the permission request; Cancel does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery223497_Content.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(getString(R.string.file_save_permission_request))
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // The permission is already held, so the wallpaper is applied at once.
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only one permission is requested, so only the first result is checked. An empty
                // result array counts as a denial and nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = viewPager.getCurrentItem();
        if (position != -1) {
            // Routes by group id to match onCreateContextMenu: group 1 sets the wallpaper and
            // group 3 shares. Group 2 is consumed without any action.
            switch (item.getGroupId()) {
                // Set as wallpaper
                case 1:
                    if (wallpaperEnabled)
                        setAsWallpaper();
                    break;
                // Share
                case 3:
                    if (shareEnabled) {
                        final Intent intent = createShareChooser(position);
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                case 2:
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both entries use item id 0 and differ only by group id (1 and 3), which is why
        // onContextItemSelected switches on the group.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    private void applyWallpaper(int position) {
        if (!wallpaperEnabled)
            return;

        // On GINGERBREAD and later, or when the helper reports chooser support, the photo goes
        // through a public file, a MediaStore entry and an ATTACH_DATA chooser. Otherwise the
        // asset is streamed straight into WallpaperManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
            if (wallpaperEnabled) {
                final String path = getPhotoPath(position);
                if (path != "") {
                    Uri uri = createWallpaperUri(position, wallpaperEnabled);
                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();
                    Uri fileUri = null;
                    final String[] projection = new String[] { MediaStore.Images.Media._ID };
                    // Looks for an existing MediaStore row whose DATA column equals this path. If
                    // the media scanner has already indexed the copy, its id is reused instead of
                    // inserting a second row.
                    final Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, MediaStore.Images.Media.DATA + "=? ",
                            new String[] { filePath }, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        final int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        final Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // Builds the row's content URI; for example, id 42 gives
                        // EXTERNAL_CONTENT_URI followed by "/42".
                        fileUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                    } else {
                        // With no indexed row, a new row is inserted pointing at the file, but
                        // only if the copy really exists; a failed copy leaves fileUri null.
                        if (file.exists()) {
                            final ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            fileUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                    }
                    if (cursor != null)
                        cursor.close();

                    // With no MediaStore URI nothing further happens and no message is shown.
                    if (fileUri != null) {
                        final Intent wallIntent = new Intent(
                                Intent.ACTION_ATTACH_DATA);

                        wallIntent.setDataAndType(fileUri, "image/*");
                        // The "mimeType" extra repeats the type for receivers that read it from
                        // the extras instead of the intent type.
                        wallIntent.putExtra("mimeType", "image/*");
                        // The read and write grants let the chosen app open the MediaStore entry.
                        wallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent wallpaperIntent = Intent.createChooser(
                                wallIntent, getString(R.string.set_as_chooser_title));
                        wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(wallpaperIntent);
                        } catch (ActivityNotFoundException e) {
                            // When no app can handle the chooser, the helper's fallback is used if
                            // it has one. Otherwise the asset is written directly through
                            // WallpaperManager.
                            if (WallpaperHelper.hasFallback())
                                WallpaperHelper.showFallback(this);
                            else {
                                try {
                                    if (path != "") {
                                        try {
                                            // Set before setStream so the wallpaper-changed
                                            // broadcast, which arrives after the set, finds the
                                            // flag true and shows the success toast.
                                            wallpaperSetPending = true;
                                            InputStream stream = getResources().getAssets().open(path);
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(stream);
                                            stream.close();
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ee) {
                                            // Reset on failure so a later unrelated wallpaper
                                            // change does not show the success toast.
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {}
                            }
                        }
                    }
                }
            }
        } else {
            // Direct path for the case the check above excludes: no public copy and no MediaStore
            // entry, just the asset stream.
            final String path = getPhotoPath(position);
            if (path != "") {
                try {
                    wallpaperSetPending = true;
                    InputStream stream = getResources().getAssets().open(path);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    wm.setStream(stream);
                    stream.close();
                    getActivityTitleForAnalytics();
                } catch (IOException ee) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    private Uri createWallpaperUri(int position, boolean useWallpaperFileName) {
        String path = getPhotoPath(position);
        if (path != "") {
            Uri dataUri = Uri.parse(path);
            String extension, baseFileName;
            Uri wallpaperUri = null;
            if (dataUri != null) {
                // For an asset path like ".../sunset.png" this yields "sunset.png".
                String fileName = dataUri.getLastPathSegment();
                extension = fileName.substring(fileName.lastIndexOf("."));
                // With useWallpaperFileName the file is named "wallpaper" plus the asset's extension.
                // For example, "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" if that
                // name is taken.
                if (useWallpaperFileName) {
                    if (fileName == null || "".equals(fileName)) {
                        baseFileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        baseFileName = "wallpaper";
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        baseFileName = "image";
                        extension = ".jpg";
                    } else {
                        baseFileName = fileName;
                    }
                }
                String uniqueWallpaperUri = null;
                File newWallpaperFile = null;
                File wallpaperDir = null;
                // FROYO and later use the public Pictures directory API; older releases build the
                // same location by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    wallpaperDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Wolf fire Wallpaper");
                else
                    wallpaperDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "Wolf fire Wallpaper");

                // If the folder cannot be created, the copy below throws and the exception is only
                // logged.
                if(!wallpaperDir.exists())
                    wallpaperDir.mkdirs();
                String wallpaperDirPath = wallpaperDir.getAbsolutePath();
                if (wallpaperDirPath != null)
                    uniqueWallpaperUri = uniqueFileName(wallpaperDirPath, baseFileName, extension);
                if (uniqueWallpaperUri != null)
                    wallpaperUri = Uri.parse(uniqueWallpaperUri);
                if (wallpaperUri != null)
                    newWallpaperFile = new File(wallpaperUri.getPath());
                if (newWallpaperFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which is caught below.
                        copyAsset(getResources().getAssets().openFd(path), newWallpaperFile);
                        // The scan request may index the file before applyWallpaper queries
                        // MediaStore. That method handles both the indexed and the not-yet-indexed
                        // case.
                        sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
                    } catch (IOException e) {
                        // Copy failures are only logged, and the URI is still returned.
                        // applyWallpaper's file.exists check then keeps it from inserting a row
                        // for a missing file.
                        e.printStackTrace();
                    }
                }
            }
            return wallpaperUri;
        } else
            return null;
    }

    private static String uniqueFileName(String directory, final String baseName, final String extension) {
        int i = 0;
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        while (file.exists()) {
            fileName = baseName + ++i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies every byte from the asset descriptor's stream into file through an 8 KB buffer. Both
     * streams are closed in the finally block, and any IOException is logged and rethrown to the
     * caller.
     */
    private static void copyAsset(AssetFileDescriptor afd, File file) throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));

            int read;
            while((read = input.read(buffer)) != -1){
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "CaptionState", the key read back in both onCreate and
        // onRestoreInstanceState.
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key that onCreate already restored; the default is true when the key is
        // absent.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These lifecycle overrides only forward to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
