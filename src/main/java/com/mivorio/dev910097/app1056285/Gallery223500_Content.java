package com.mivorio.dev910097.app1056285;

import android.Manifest.permission;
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
import android.content.res.AssetManager;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity used to display a pager with full screen photos. The photos are stored in the app's
 * assets.
 */
public class Gallery223500_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Class used to receive notification that wallpaper has change
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		/* (non-Javadoc)
		 *
		 * Called by the android system when there's an intent for this app
		 *
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			// The receiver stays registered from onCreate to onDestroy, so it also hears wallpaper
			// changes made by other apps. The flag limits the toast to changes this activity
			// started, and clearing it means only the first broadcast after each set is reported.
			if (wallpaperChangePending) {
				Toast.makeText(ctx, com.mivorio.dev910097.app1056285.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperChangePending = false;
			}
		}
	}

	/**
	 * Adapter for the view pager. getItem() creates new fragments when they are required and
	 * Android handles caching them along with instantiateItem() and destroyItem().
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position. The references are weak so pages the fragment manager destroys
		 * can be collected, which means get() may return null. onOptionsItemSelected walks this
		 * map to push caption changes to pages other than the current one.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public final int getCount() {
			Resources res = getResources();
			return res.getStringArray(com.mivorio.dev910097.app1056285.R.array.Gallery223500_photo_files).length;
		}

		/**
		 * Creates a new fragment to display the photo using the index supplied.
		 */
		@Override
		public final Fragment getItem(int index) {
			PhotoViewerFragment pvf = null;
			final Resources res = getResources();
			if (res != null) {
				// The three arrays are read at the same index, so entry n in each belongs to the
				// same photo. Titles and captions must be at least as long as the file array,
				// which alone sets getCount.
				String[] photoFiles = res.getStringArray(com.mivorio.dev910097.app1056285.R.array.Gallery223500_photo_files);
				String[] titles = res.getStringArray(com.mivorio.dev910097.app1056285.R.array.Gallery223500_photo_titles);
				String[] captions = res.getStringArray(com.mivorio.dev910097.app1056285.R.array.Gallery223500_photo_captions);
				if (photoFiles != null && titles != null && captions != null) {
					// This prefix must match the one in getPhotoAssetPath, so that the pager,
					// share and wallpaper all read the same asset.
					pvf = PhotoViewerFragment.newInstance("Gallery223500/gallery_1056285_910097_223500/" + photoFiles[index],
							titles[index], captions[index], captionsVisible, captionStore);
				}
			}
			return pvf;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The old reference is cleared but its map entry stays; instantiateItem overwrites it
			// when the position comes back.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// FragmentStatePagerAdapter hands back the live fragment when this position already
			// has one, so updateFragmentState can also call this as a lookup. The cast holds
			// because getItem only creates PhotoViewerFragment pages.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment pvf = (PhotoViewerFragment) obj;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(pvf));
			}
			return obj;
		}
	}               //====PhotoPagerAdapter class====

	/**
	 * Used to decide whether the parent activity can be reached.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Adapter for view pager.
	 */
	PhotoPagerAdapter pagerAdapter;
	/**
	 * View pager used to control photo display.
	 */
	PhotoViewPager photoPager;

	/**
	 * The index of the image that should be shown in the pager.
	 */
	int selectedIndex = -1;

	/**
	 * If this is set to true then we will read an extra from the activity intent which will specify
	 * the index of the image to displyed.
	 * If it's false then just use the default image position (which is 1st image).
	 */
	private boolean readIndexFromExtras = true;

	/**
	 * When wallpapers are supported, this determines how to record the permission request and result
	 */
	private int permissionRequestCode;
	/**
	 * Set this to false to forbiden user to change Wallpaper
	 */
	private boolean wallpaperSupported = !WallpaperSupport.isBlocked();
	/**
	 * Set this to false to forbiden user to share
	 */
	private boolean shareEnabled = true;
	/**
	 * Set this to false if you don't want captions by default.
	 * If false, the caption item is also removed from the options menu.
	 */
	private boolean captionsEnabledByDefault = true;

	/**
	 * We keep a BroadcastReceiver registered, which is a callback from the Android system. We need
	 * to receive the wallpaper changed broadcast only if we are in the process of setting wallpaper
	 * so a boolean flag is used to indicate when we are in the wallpaper setting process.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private boolean wallpaperChangePending = false;

	/**
	 * Indicate whether or not the image captions are visible or hidden.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;

	/**
	 * Used to manage captions.
	 */
	private CaptionStore captionStore = null;


	/**
	 * Returns whether or not the parent activity can be navigated to.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	/**
	 * Gets the style that overrides certain attributes of the actionbar. This allows us
	 * to have 2 actionbar styles, pinned and unpinned.
	 */
	@Override
	protected int getDetailOverridesResId() {
		// Detail pages always use the pinned variant of the base style, e.g. UnpinnedNoImage
		// becomes PinnedNoImage. Any other style passes through unchanged.
		int styleResId = super.getDetailOverridesResId();
		if (styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			styleResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (styleResId == R.style.DetailOverrides_UnpinnedNoImage) {
			styleResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return styleResId;
	}

	/**
	 * Returns the (array) resource that specifies the 'parent activity chain'.
	 * E.g. if your content activity is 'Page 5', and you want the parent chain
	 * to be [Home -> Level 1 -> Page 1] then the resource would contain:
	 * 1) Home class name, 2) Level 1 class name, 3) Page 1 class name
	 * Note, all the names should be fully qualified. Not as shown in this example.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Returns the title of the activity used for analytics.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery223500_activity_title);
	}

	/**
	 * Returns the activity type used for analytics.
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Sets the layout content
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Gets whether or not this activity should handle the custom color of the window.
	 *
	 * @return true if this activity should handle changing window color itself.
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Returns whether or not we consider this a detail activity.
	 */
	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * Returns whether or not this (detail) activity has a toolbar.
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


	/**
	 * Called when the activity is first created. This is where you should do all of your normal
	 * static set up: create views, bind data to lists, and so on. This method is passed a Bundle
	 * object containing the activity's previous state, if that state was captured. Always followed
	 * by onStart()
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery223500_activity_title);

		/**
		 * Restore whether or not the user has disabled the captions from the saved instance state.
		 */
		if (savedInstanceState != null) {
			// The default is true when the key is missing. The key must match the one written in
			// onSaveInstanceState.
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			this.captionsVisible = captionsEnabledByDefault;
		}

		// The store must exist before the adapter can build pages, since getItem passes it to each
		// fragment.
		this.captionStore = CaptionStore.getInstance(this);

		/**
		 * Register the receiver to be notified when we change the wallpaper
		 */
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy. The two calls must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, intentFilter);

		//Create the adapter so we get then get a slide show for the gallery
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		//Be notified when the user swipes through the images. Also set the paging adapter
		photoPager = (PhotoViewPager) findViewById(R.id.pager);
		float dp = 16f;
		// Converts 16dp to pixels for this screen, e.g. 32 px at density 2.0 or 42 px at density
		// 2.625. The cast drops any fraction.
		float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		photoPager.setPageMargin((int) fpixels);
		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);
		// We can read the image index passed by the calling activity in its intent
		if (readIndexFromExtras) {
			Bundle bundle = this.getIntent().getExtras();
			int index = -1;
			if (bundle != null) {
				// -1 means the caller supplied no position, in which case the pager is left
				// untouched.
				index = bundle.getInt("index_position", -1);
			}
			//Set the viewer to display the selected image
			if (index != -1) {
				photoPager.setCurrentItem(index, false);
			}
		}

		//Show an ad, if possible
		LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.showAd(this, ll, AdPlacement.CONTENT);

	}

	/**
	 * Here's where you can do any final cleanup during the termination of the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		//Release the wallpaper receiver
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		//Show an ad, if possible
		LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.showAd(this, ll, AdPlacement.CONTENT);
	}

	/**
	 * Creates a share intent which will allow the user to post photo on social networks.
	 * The photo is copied to the app's files directory and shared via the file provider.
	 */
	private Intent createShareIntent(int index) {
		Intent intent = null;
		if (shareEnabled) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String path = getPhotoAssetPath(index);
			if (path != "") {
				String ext = path.substring(path.lastIndexOf("."));
				// Each share writes a new copy named by the current time in milliseconds plus the
				// original extension, dot included (e.g. ".jpg"). Nothing here deletes these
				// copies.
				String filename = System.currentTimeMillis() + ext;

				File f = new File(getFilesDir(), filename);

				try {
					AssetManager assetManager = getAssets();
					InputStream asset = assetManager.open(path);
					int size = 1024;
					byte[] buffer = new byte[size];
					FileOutputStream outputStream = new FileOutputStream(f);
					int length;
					// The loop stops on end of stream (-1) and also on a zero-byte read.
					while ((length = asset.read(buffer, 0, size)) > 0) {
						outputStream.write(buffer, 0, length);
					}
					outputStream.close();
					asset.close();

					// share via FileProvider
					Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", f);
					{

						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.putExtra(Intent.EXTRA_STREAM, uri);

					}
				} catch (Exception fnfe1) {
					// Any failure, such as a missing asset, an I/O error or a provider lookup
					// error, yields null, which createShareChooser treats as nothing to share.
					intent = null;
				}
			} else {
				intent = null;
			}
		}
		return intent;
	}

	/**
	 * Returns a share chooser. If we are not supporting share options then we will return null.
	 */
	private Intent createShareChooser(int photoIndex) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(photoIndex);
			if (shareIntent != null) {
				Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
				return chooser;
			}
		}
		return null;
	}

	/**
	 * Gets the asset path for a photo.
	 *
	 * @param index The index of the asset to get the path for.
	 * @return The path to the photo, or empty string if no path found.
	 */
	private String getPhotoAssetPath(int index) {
		final Resources res = getResources();
		String[] fullSizePhotos = res.getStringArray(com.mivorio.dev910097.app1056285.R.array.Gallery223500_photo_files);
		// An out-of-range index and a blank array entry both return "", which every caller checks
		// before touching assets.
		if (index >= 0 && index < fullSizePhotos.length) {
			if (!"".equals(fullSizePhotos[index])) {
				return "Gallery223500/gallery_1056285_910097_223500/" + fullSizePhotos[index];
			}
		}
		return "";
	}

	/**
	 * Update the fragment
	 *
	 * @param showCaption Set to true if caption should be displayed
	 */
	private void updateFragmentState(int position, boolean showCaption, boolean useAnimation) {
		// The bounds check lets callers pass neighbours such as i + 1 past the last page without
		// checking first.
		int count = pagerAdapter.getCount();
		if (position >= 0 && position < count) {
			PhotoViewerFragment pvf = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
			if (pvf != null) {
				pvf.setCaptionVisible(showCaption, useAnimation);
			}
		}
	}

	/**
	 * Keeps the caption state of the visible pages up to date while the user swipes.
	 */
	@Override
	public final void onPageScrolled(int i, float v, int pixels) {
		// Both page i and page i + 1 are updated because two pages can be on screen while one is
		// dragged. At the last page, i + 1 is dropped by the bounds check.
		updateFragmentState(i, captionsVisible, false);
		updateFragmentState(i + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int i) {
	}

	/**
	 * When a new page is selected, reset the pager's active view and update the caption state.
	 */
	@Override
	public final void onPageSelected(int position) {
		photoPager.activeView = null;
		updateFragmentState(position, captionsVisible, false);
	}

	/**
	 * Called when shown the 1st time in order to create the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//You first need to inflate the menu from xml res menu folder
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// With captions off by default the toggle is removed, so captionsVisible stays false
			// for the life of the activity.
			if (!captionsEnabledByDefault) {
				//Get rid of the caption menu item
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperSupported) {
				//Get rid of the set as menu item
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		MenuItem item;
		if (shareEnabled) {
			// The share item is added in code rather than inflated, so it exists only when sharing
			// is enabled.
			item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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

	/**
	 * Handle the options menu items and return whether it handled it or not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// The current page animates its caption change and the other live pages switch
				// without animation.
				captionsVisible = !captionsVisible;
				int currentIndex = photoPager.getCurrentItem();
				updateFragmentState(currentIndex, captionsVisible, true);
				// Pages whose weak reference is empty are skipped. They pick up the new
				// captionsVisible value through newInstance when getItem recreates them.
				for (int i = 0; i < pagerAdapter.getCount(); ++i) {
					Fragment fragment = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;
					if (i != currentIndex){
						if (pvf != null){
							pvf.setCaptionVisible(captionsVisible, false);
						}
					}
				}

				return true;
			case R.id.set_as_wallpaper:
				setAsWallpaper();
				return true;
			case R.id.share:
				Intent chooser = createShareChooser(photoPager.getCurrentItem());
				if (chooser != null) {
					startActivity(chooser);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Start the process of setting the wallpaper, asking for the storage permission first if it
	 * has not been granted yet.
	 */
	private void setAsWallpaper() {
		// The value 2 must match the case in onRequestPermissionsResult. It is kept in a field
		// because the dialog callback reads it later.
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {

				// Show an explanation to the user; the permission is requested again when they accept.

				String prompt = getString(R.string.file_save_permission_request);
				final DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery223500_Content.this,
									new String[]{permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					}
				};

				// The same listener serves both dialog buttons; onClick only requests the
				// permission for the positive button.
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(prompt).setPositiveButton(android.R.string.ok, click).setNegativeButton(android.R.string.cancel, click);
				builder.create().show();
			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			setWallpaperFromIndex(photoPager.getCurrentItem());
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					int index = photoPager.getCurrentItem();
					setWallpaperFromIndex(index);
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Creates and sets up a context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperSupported) {
			// Context items are told apart by group id (1 is wallpaper, 3 is share) because both
			// use item id 0. onContextItemSelected switches on these same group values.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Handle selection from context menu
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = photoPager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				case 1: {
					/*
					 * Set the wallpaper
					 */
					if (wallpaperSupported) {
						setAsWallpaper();
					}
					return true;
				}
				// No item with group 2 is added here, so this case only marks the selection as
				// consumed.
				case 2: {
					break;
				}
				case 3:
					/*
					 * Share the image
					 */
					if (shareEnabled) {
						Intent chooser = createShareChooser(index);
						if (chooser != null) {
							startActivity(chooser);
							break;
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Sets the wallpaper using the photo at the index supplied. This method assumes that we have
	 * had already confirmed that setting wallpaper is supported.
	 */
	@SuppressWarnings("deprecation")
	private void setWallpaperFromIndex(int index) {
		if (!wallpaperSupported) {
			return;
		}
		// On SDK levels below GINGERBREAD without a usable chooser, the asset stream goes straight
		// to WallpaperManager. Otherwise the photo is copied to public Pictures storage and
		// offered to a "set as" chooser.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
				!WallpaperHelper.supportsChooser()) {

			//We can use the old version of call to set wallpaper
			String path = getPhotoAssetPath(index);
			if (path != "") {
				try {
					// The flag is raised before setStream so the receiver sees it when the
					// broadcast arrives. It is lowered on failure so a later change made elsewhere
					// does not show the success toast.
					wallpaperChangePending = true;

					final Resources res = getResources();
					AssetManager assetManager = res.getAssets();
					InputStream asset = assetManager.open(path);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					wallpaperManager.setStream(asset);
					asset.close();

					String titleBase = getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperChangePending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		} else if (wallpaperSupported) {

			//We are using the newer method of call to set wallpaper
			String path = getPhotoAssetPath(index);
			if (path != "") {

				//Try to save the photo to the Pictures directory and get its uri
				Uri uri = savePhotoToPictures(index, wallpaperSupported);
				File file = new File(uri.getPath());
				String absoluteFilename = file.getAbsolutePath();

				// Display a dialog by using the choose from gallery application.
				// The Condition is to map the image file to designated media store
				Uri ImageURI = null;
				// The "set as" chooser needs a content URI, so an existing MediaStore row for this
				// absolute path is reused, and a new row is inserted only when no row exists and
				// the file was written.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media._ID},
						MediaStore.Images.Media.DATA + "=? ",
						new String[]{absoluteFilename}, null);

				if (cursor != null && cursor.moveToFirst()) {
					int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					ImageURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
				} else {
					if (file.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, absoluteFilename);
						ImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
				}
				if (cursor != null) {
					cursor.close();
				}

				final Resources res = getResources();
				if (ImageURI != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(ImageURI, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, res.getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String titleBase = getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException anfe) {
						// This runs when no installed app handles ATTACH_DATA. The helper's
						// alternative is offered first, and only then the direct setStream path.
						boolean fixedApk = WallpaperHelper.hasFallback();
						if (fixedApk) {
							WallpaperHelper.showFallback(this);
						} else {
							try {
								if (path != "") {
									wallpaperChangePending = true;

									AssetManager assetManager = res.getAssets();
									InputStream asset = assetManager.open(path);
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									wallpaperManager.setStream(asset);
									asset.close();

									titleBase = getActivityTitleForAnalytics();
								}
							} catch (IOException e) {
								wallpaperChangePending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							} catch (NullPointerException npe) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Saves photo to device Pictures directory.
	 * @param index Index of photo.
	 * @param useDeviceWallpaperFilename Try to keep the same filename that we would use if setting the device wallpaper.
	 * @return Base uri of photo save operation.
	 */
	private Uri savePhotoToPictures (int index, boolean useDeviceWallpaperFilename) {

		//Get the asset path
		String photoAssetPath = getPhotoAssetPath(index);
		if ( photoAssetPath != "" ) {

			//Get the uri for this asset and extract the filename
			Uri assetUri = Uri.parse(photoAssetPath);
			if ( assetUri != null ) {
				String filename = assetUri.getLastPathSegment();
				String extension = filename.substring(filename.lastIndexOf("."));

				//Use the wallpaper filename if requested, keeping the photo's extension.
				String wallpaperFilename = "wallpaper";
				// With the flag set, the base name becomes "wallpaper" but the extension is kept,
				// e.g. "sky.png" is saved as "wallpaper.png".
				if (useDeviceWallpaperFilename){
					if (filename != null && !"".equals(filename)){
						extension = filename.substring(filename.lastIndexOf("."));
						filename = wallpaperFilename;
					} else {
						filename = wallpaperFilename;
						extension = ".jpg";
					}
				} else if (filename == null || "".equals(filename)) {
					filename = "image";
					extension = ".jpg";
				}

				//Get our images dir and create it if needed.
				File dir;
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wolf fire Wallpaper");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wolf fire Wallpaper");
				}
				if (!dir.exists()) dir.mkdirs();

				//Get the name of the full size image.
				String finalImagePath = dir.getAbsolutePath();
				if (finalImagePath != null){
					finalImagePath = Gallery223500_Content.buildUniqueFilePath(finalImagePath, filename, extension);
				}
				Uri uri = null;
				File file = null;
				if (finalImagePath != null){
					uri = Uri.parse(finalImagePath);
					if (uri != null){
						file = new File(uri.getPath());
					}
				}
				if (file != null) {
					try {
						AssetManager assetManager = getResources().getAssets();
						// openFd only works for assets stored uncompressed in the APK; a
						// compressed asset throws FileNotFoundException, which the catch below
						// handles as an IOException.
						AssetFileDescriptor assetFileDescriptor = assetManager.openFd(photoAssetPath);
						Gallery223500_Content.copyAssetToFile(assetFileDescriptor, file);
						// The scan broadcast lets the media store index the new file, so the
						// MediaStore query in setWallpaperFromIndex can find it.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The URI is returned even when the copy failed, so the file may be absent or
				// partial. setWallpaperFromIndex checks file.exists() before inserting a
				// MediaStore row.
				return uri;
			}
		}
		return null;
	}

	/**
	 * Builds up a unique filename for a file in the directory supplied.
	 * E.g. filename, filename1, filename2, ...etc.
	 *
	 * @param directory The directory that the file will be created in.
	 * @param filename  The filename (without extension) of the file.
	 * @param extension The extension of the file. E.g. '.png'
	 * @return The full path of the file (a fully qualified file uri).
	 */
	private static String buildUniqueFilePath(String directory, String filename, String extension) {
		// The counter is raised before first use, so candidates run filename, filename1,
		// filename2, and so on. The loop ends only when a free name is found.
		int index = 0;
		String finalPath = "";
		boolean isUnique = false;
		File f = null;
		String baseFilename = filename;

		/*
		 * The code here will give us a unique file path, at minimum derived form the filename and extension parameters
		 */
		while (!isUnique) {

			//See if we have a unique filename in the directory supplied
			finalPath = filename + extension;
			f = new File(directory, finalPath);
			if (!f.exists()) {
				isUnique = true;
			} else {
				index++;
				filename = baseFilename + index;
			}
		}

		finalPath = directory + File.separator + finalPath;
		finalPath = "file://" + finalPath;

		return finalPath;
	}

	/**
	 * Copy an asset file to the file supplied.
	 *
	 * @param assetFileDescriptor Asset file descriptor of the file to copy
	 * @param f                   File to copy to
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File f) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8 * 1024];
			int nofBytes;
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(f));

			// Copies in 8 KB chunks until read reports end of stream with -1.
			while ((nofBytes = in.read(buffer)) != -1) {
				out.write(buffer, 0, nofBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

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

	/**
	 * Saves whether or not the captions are visible.
	 */
	@Override
	public void onSaveInstanceState(Bundle onSaveInstanceState) {
		super.onSaveInstanceState(onSaveInstanceState);

		if (onSaveInstanceState != null) {
			//Save caption state
			onSaveInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		/*
		 * If we are restoring from saved instance state and the bundle has data
		 * then restore saved user data and state
		 */
		if (savedInstanceState != null) {
			// Reads the same key and default as onCreate, keeping the two restore paths in
			// agreement.
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
} // Gallery223500_Content class
