/*
 * Runs every gallery test once per gallery, parameterized by activity class, asset folder and the
 * ids of its file, title and caption arrays. Tests open the gallery under Robolectric with an
 * optional start index, idle the main looper so fragments and posted work settle, and reach pages
 * through the pager's adapter. They cover browsing and Glide loading, caption toggling across
 * recreation, the context menu, sharing, wallpaper with and without permission or a Set-as app,
 * and the ad banner. Static state that outlives a test in the JVM is reset by reflection where a
 * test depends on it.
 */
package com.mivorio.dev910097.app1056285;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

/** The jobs of a gallery screen, run through both galleries. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {
    /**
     * {0} puts the gallery class in each test name. The asset folder ends with a slash because
     * asset() appends the file name to it directly.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][]{
                {Gallery223497_Content.class, "Gallery223497/gallery_1056285_910097_223497/",
                        R.array.Gallery223497_photo_files, R.array.Gallery223497_photo_titles,
                        R.array.Gallery223497_photo_captions},
                {Gallery223500_Content.class, "Gallery223500/gallery_1056285_910097_223500/",
                        R.array.Gallery223500_photo_files, R.array.Gallery223500_photo_titles,
                        R.array.Gallery223500_photo_captions},
        });
    }

    private final Class<? extends MivorioActivity> galleryClass;
    private final String assetFolder;
    private final String[] files;
    private final String[] titles;
    private final String[] captions;

    public GalleryTest(Class<? extends MivorioActivity> galleryClass, String assetFolder,
                       int filesId, int titlesId, int captionsId) {
        this.galleryClass = galleryClass;
        this.assetFolder = assetFolder;
        // The arrays are read from the app's resources; index i of files, titles and captions
        // describes the same photo.
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        this.files = res.getStringArray(filesId);
        this.titles = res.getStringArray(titlesId);
        this.captions = res.getStringArray(captionsId);
    }

    /**
     * A null index leaves out the extra, so the gallery picks its default page, which the browse
     * test checks is 0. Index 1 passed this way lands the pager on page 1.
     */
    private ActivityController<? extends MivorioActivity> open(Integer index) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), galleryClass);
        if (index != null)
            intent.putExtra("index_position", index);
        // setup() drives create, start, resume and visible. The idle after it runs what they
        // posted, such as the pager's fragment transactions.
        final ActivityController<? extends MivorioActivity> controller =
                Robolectric.buildActivity(galleryClass, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static PhotoViewPager pager(MivorioActivity gallery) {
        return (PhotoViewPager) gallery.findViewById(R.id.pager);
    }

    private static View page(MivorioActivity gallery, int position) {
        final PhotoViewPager pager = pager(gallery);
        // instantiateItem gives the adapter's fragment for the position. Its view is null unless
        // the pager has built that page, so callers stay within the current page and its
        // neighbours, which the pager's default offscreen limit of one keeps.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static boolean captionShown(MivorioActivity gallery, int position) {
        // GONE and INVISIBLE both count as not shown.
        return page(gallery, position).findViewById(R.id.photo_caption).getVisibility() == View.VISIBLE;
    }

    private static Drawable awaitPhoto(ImageView photo) throws InterruptedException {
        // Glide delivers its result on the main looper, which only runs here when idled. The loop
        // polls every 20 ms for up to 10 s and returns null on timeout, for the caller to assert.
        final long deadline = System.currentTimeMillis() + 10000;
        while (photo.getDrawable() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return photo.getDrawable();
    }

    private byte[] asset(int position) throws IOException {
        // Example: the folder plus files[1] opens that photo's asset as shipped. Every copy and
        // shared stream is compared with these bytes.
        return read(RuntimeEnvironment.getApplication().getAssets().open(assetFolder + files[position]));
    }

    private static byte[] read(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        // Reads until read returns -1; a chunk can be shorter than the buffer, so only n bytes are
        // written.
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void grantStorage() {
        // Granted on the shadow application, so it holds for every activity in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File wallpaperDir() {
        // The public Pictures folder plus the fixed subfolder that the app's wallpaper copies are
        // expected in.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Wolf fire Wallpaper");
    }

    /** Long-presses the current photo and returns the context menu's dialog. */
    private static android.app.AlertDialog longPressPhoto(MivorioActivity gallery) {
        // The current item's page. A long press opens the context menu that PhotoViewerFragment
        // registered on the photo.
        final View photo = page(gallery, pager(gallery).getCurrentItem()).findViewById(R.id.photo);
        // performLongClick returns true only when something handled the press, so this fails if no
        // menu is registered.
        assertTrue(photo.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog shown is taken as the menu; it is null when none appeared.
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void browse_opensTheGivenPhoto_showsPhotoTitleAndCaption_andSwipes() throws Exception {
        // Glide outlives each test in this JVM, and a load that an earlier test left running never
        // completes once that test's main looper is reset: start with a new Glide, as a new process does.
        final java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // A first open without an index must land on page 0.
        assertEquals(0, pager(open(null).get()).getCurrentItem());

        final MivorioActivity gallery = open(1).get();
        final PhotoViewPager pager = pager(gallery);
        assertEquals(1, pager.getCurrentItem());
        // The adapter must have one page per file name.
        assertEquals(files.length, pager.getAdapter().getCount());
        final View page = page(gallery, 1);
        assertEquals(titles[1], ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(captions[1], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        // Waits for Glide, then requires a GlideBitmapDrawable in ARGB_8888; the cast fails the
        // test if Glide produced another drawable type.
        final Drawable photo = awaitPhoto((ImageView) page.findViewById(R.id.photo));
        assertNotNull("Glide loaded no photo", photo);
        final Bitmap bitmap = ((GlideBitmapDrawable) photo).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());

        // A smooth scroll; idling for one second of fake time lets the scroll animation finish
        // before the item is checked.
        pager.setCurrentItem(2, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());
        // Page 2 is built because the pager keeps the neighbours of the new current item.
        assertEquals(titles[2], ((TextView) page(gallery, 2).findViewById(R.id.photo_title)).getText().toString());
    }

    @Test
    public void captions_hideOnCurrentAndLivePages_showAgain_andSurviveRecreation() {
        ActivityController<? extends MivorioActivity> controller = open(1);
        MivorioActivity gallery = controller.get();
        assertTrue(captionShown(gallery, 1));

        // The captions menu item hides them. Two seconds of fake time let the fades finish, so
        // their end actions have set GONE.
        shadowOf(gallery).clickMenuItem(R.id.captions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Pages 0 to 2 are the live pages around item 1, and all three must follow the toggle, not
        // just the current one.
        for (int i = 0; i < 3; i++)
            assertEquals("page " + i, false, captionShown(gallery, i));

        // recreate builds a new activity whose fragments are restored without newInstance. They
        // read the hidden state from CaptionStore, whose single instance outlives the activity.
        gallery = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++)
            assertEquals("page " + i + " after recreation", false, captionShown(gallery, i));

        // A second click shows the captions again on all live pages.
        shadowOf(gallery).clickMenuItem(R.id.captions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 3; i++)
            assertTrue("page " + i, captionShown(gallery, i));
    }

    @Test
    public void contextMenu_onLongPress_hasTitleWallpaperAndShare() {
        final MivorioActivity gallery = open(null).get();
        final android.app.AlertDialog menu = longPressPhoto(gallery);
        assertNotNull("no context menu", menu);
        assertTrue(menu.isShowing());
        assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        final ListView items = menu.getListView();
        // The two entries come in a fixed order, wallpaper at 0 and share at 1; the later tests
        // click by these positions.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), items.getAdapter().getItem(0).toString());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), items.getAdapter().getItem(1).toString());
    }

    /** Checks a chooser with the given title around an image intent of the given action; returns that intent. */
    private static Intent assertChooser(Intent chooser, int titleId, String action) {
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(titleId), chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        assertEquals("image/*", target.getType());
        return target;
    }

    private void assertSharesPhoto(Intent chooser, int position) throws IOException {
        final Intent send = assertChooser(chooser, R.string.share_using, Intent.ACTION_SEND);
        // The read grant is what lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus ".provider", as declared for FileProviderWrapper.
        assertEquals("com.mivorio.dev910097.app1056285.provider", uri.getAuthority());
        // Reading back through the content resolver checks that the shared URI serves a full copy
        // of the asset.
        assertArrayEquals(asset(position),
                read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)));
    }

    @Test
    public void share_fromOptionsAndContextMenu_startsChooserWithProviderUri() throws Exception {
        // FileProvider caches its roots per authority in a static map, which outlives the files
        // folder of an earlier test in this JVM.
        final java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Opens at index 2; both share paths below must send that photo.
        final MivorioActivity gallery = open(2).get();
        shadowOf(gallery).clickMenuItem(R.id.share);
        assertSharesPhoto(shadowOf(gallery).getNextStartedActivity(), 2);

        final android.app.AlertDialog menu = longPressPhoto(gallery);
        // Position 1 is the share entry of the context menu.
        menu.getListView().performItemClick(null, 1, 1);
        assertSharesPhoto(shadowOf(gallery).getNextStartedActivity(), 2);

        // A plain file in the way of the files folder makes the copy fail: nothing is shared.
        final File filesDir = gallery.getFilesDir();
        // The copies are deleted first because File.delete only removes an empty directory.
        for (File copy : filesDir.listFiles())
            copy.delete();
        // createNewFile then puts a plain file at the same path.
        assertTrue(filesDir.delete() && filesDir.createNewFile());
        shadowOf(gallery).clickMenuItem(R.id.share);
        // No chooser may be started.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    private static Intent assertSetAsChooser(Intent chooser) {
        // The Set-as chooser wraps ACTION_ATTACH_DATA under its own title.
        return assertChooser(chooser, R.string.set_as_chooser_title, Intent.ACTION_ATTACH_DATA);
    }

    @Test
    public void wallpaper_granted_copiesPhoto_insertsOrFindsMediaRow_andStartsSetAsChooser() throws IOException {
        grantStorage();
        final MivorioActivity gallery = open(1).get();
        // Example: "a.jpg" gives ".jpg"; the copy keeps the photo's extension.
        final String ext = files[1].substring(files[1].lastIndexOf('.'));

        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        // The first copy into the wallpaper folder is named "wallpaper" plus the extension.
        final File copy = new File(wallpaperDir(), "wallpaper" + ext);
        assertArrayEquals(asset(1), read(new java.io.FileInputStream(copy)));
        final Uri inserted = assertSetAsChooser(shadowOf(gallery).getNextStartedActivity()).getData();
        // The trailing "/<id>" is stripped, so any newly inserted row id matches the images
        // content URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), inserted.toString().replaceAll("/\\d+$", ""));
        // The first insert's DATA column must name the copy's absolute path.
        assertEquals(copy.getAbsolutePath(), shadowOf(gallery.getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));

        // The name is taken now; a row for the next copy already exists in the media store.
        final RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
        row.setResults(new Object[][]{{42}});
        // From here on, queries on the images URI return one row with _ID 42, so the app finds an
        // existing row instead of inserting one.
        shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        final android.app.AlertDialog menu = longPressPhoto(gallery);
        // Position 0 is the wallpaper entry.
        menu.getListView().performItemClick(null, 0, 0);
        // wallpaper<ext> exists from the first copy, so the next name used is wallpaper1<ext>.
        assertTrue(new File(wallpaperDir(), "wallpaper1" + ext).exists());
        // The Set-as data is the images URI plus the id found, here 42.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"),
                assertSetAsChooser(shadowOf(gallery).getNextStartedActivity()).getData());
    }

    @Test
    public void wallpaper_withoutPermission_requestsIt_withRationaleDialogWhenAsked() {
        final MivorioActivity gallery = open(null).get();
        final String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Without the permission, the click requests storage with request code 2.
        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[]{storage}, request.requestedPermissions);
        assertEquals(2, request.requestCode);
        // Clears the started activities so the check after the denial sees only what the denial
        // caused.
        shadowOf(gallery).clearNextStartedActivities();
        // A simulated denial, reported under the same request code.
        gallery.onRequestPermissionsResult(2, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull("a denial starts nothing", shadowOf(gallery).getNextStartedActivity());

        // With a rationale wanted, the click shows an explanation dialog before any request.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button closes the dialog without a new request, so the last request is
        // still the first one.
        assertEquals(request, shadowOf(gallery).getLastRequestedPermission());

        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button requests the permission again, with the same code.
        request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[]{storage}, request.requestedPermissions);
        assertEquals(2, request.requestCode);
    }

    @Test
    public void wallpaper_withNoSetAsApp_setsItDirectly_andToastsOnceForItsOwnChange() {
        grantStorage();
        // Robolectric now fails startActivity for intents that no activity resolves, so no Set-as
        // app exists.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final MivorioActivity gallery = open(0).get();
        final Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);

        // A wallpaper change the app did not start must show no toast.
        gallery.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a change the app did not cause", 0, ShadowToast.shownToastCount());

        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        // With no handler, no chooser is started; the photo must be set through WallpaperManager
        // instead, as the system bitmap shows.
        assertNull("no chooser without a handler", shadowOf(gallery).getNextStartedActivity());
        assertNotNull(shadowOf(android.app.WallpaperManager.getInstance(gallery)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM));
        gallery.sendBroadcast(changed);
        // Two change broadcasts after the app's own change must together give exactly one toast,
        // with the success message.
        gallery.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ads_oneBannerOnceReady_andStillOneAfterDelayedLoad() throws Exception {
        // As in a new process: the ad service is not ready when the gallery asks for a banner.
        final java.lang.reflect.Field ready = adnetwork.AdNetwork.class.getDeclaredField("ready");
        ready.setAccessible(true);
        // With ready false, the gallery's first ad request takes the deferred path in AdManager.
        ready.set(null, false);
        final MivorioActivity gallery = open(null).get();
        final LinearLayout ads = (LinearLayout) gallery.findViewById(R.id.contentAdLayout);
        // After setup, the layout must hold one banner reading "Ad".
        assertEquals(1, ads.getChildCount());
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
        gallery.onDelayedAdLoad();
        // A further delayed load must not add a second banner, as AdManager clears the layout
        // before adding.
        assertEquals(1, ads.getChildCount());
    }
}
