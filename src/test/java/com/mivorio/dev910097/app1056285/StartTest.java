/*
 * Robolectric tests check three things: that the start screen lists every gallery and launches the
 * chosen one, that each gallery's toolbar shows its title and Up leads back to the start screen,
 * and that a gallery whose parent chain names a class the app lacks hides Up.
 */
package com.mivorio.dev910097.app1056285;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final Class<?>[] GALLERIES = {Gallery223497_Content.class, Gallery223500_Content.class};
    /**
     * This array runs parallel to GALLERIES, so index i pairs a gallery class with its title
     * string, and both arrays must change together and in the same order.
     */
    private static final int[] TITLES = {R.string.Gallery223497_activity_title, R.string.Gallery223500_activity_title};

    @Test
    public void startScreen_listsBothGalleries_andOpensTheOneChosen() {
        final StartActivity start = Robolectric.setupActivity(StartActivity.class);
        final ListView list = start.getListView();
        // Adding a list entry without extending both arrays makes this count check fail.
        assertEquals(GALLERIES.length, list.getAdapter().getCount());
        for (int i = 0; i < GALLERIES.length; i++) {
            assertEquals(start.getString(TITLES[i]), list.getAdapter().getItem(i));
            // The view argument is null, so the start screen's click handling must rely only on
            // position and id, both i here.
            list.performItemClick(null, i, i);
            // Each call takes the most recent started intent off the shadow's queue, so every loop
            // pass checks only the intent from its own click.
            final Intent opened = shadowOf(start).getNextStartedActivity();
            assertEquals(GALLERIES[i].getName(), opened.getComponent().getClassName());
            // Building the gallery from the captured intent proves it starts from exactly what the
            // start screen sends; asSubclass throws if a gallery does not extend MivorioActivity.
            assertTrue(Robolectric.buildActivity(GALLERIES[i].asSubclass(MivorioActivity.class), opened)
                    .setup().get().getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void galleryToolbar_showsItsTitle_andUpReturnsToTheStartScreen() {
        for (int i = 0; i < GALLERIES.length; i++) {
            final MivorioActivity gallery = Robolectric.setupActivity(GALLERIES[i].asSubclass(MivorioActivity.class));
            final Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.toolbar);
            assertEquals(gallery.getString(TITLES[i]), toolbar.getTitle().toString());
            assertTrue((gallery.getSupportActionBar().getDisplayOptions()
                    & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

            // clickMenuItem returns true only when the activity reports that it handled Home.
            assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
            assertEquals(StartActivity.class.getName(),
                    shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
            assertTrue(gallery.isFinishing());
        }
    }

    /** A gallery whose parent chain names a class that the app does not hold. */
    public static class OrphanGallery extends Gallery223497_Content {
        @Override
        public String[] getParentClassNamesArray() {
            return new String[]{"com.mivorio.dev910097.app1056285.Missing"};
        }
    }

    @Test
    public void parentThatTheAppDoesNotHold_isNotReachable_andUpIsHidden() {
        final OrphanGallery gallery = Robolectric.setupActivity(OrphanGallery.class);
        // The checker is expected to reject the chain because the named class cannot be found.
        assertFalse(new MivorioActivity.ParentChecker().isParentReachable(gallery, "material"));
        // With no reachable parent, the Up flag must be cleared and Home must go unhandled.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions()
                & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);
        assertFalse(shadowOf(gallery).clickMenuItem(android.R.id.home));
    }
}
