/*
 * Launches MainActivity through the package's launcher intent and checks its pages and menus. It
 * covers five titled pages starting on RATE, the about text, the featured comic and its link, the
 * random comic's context menu items for share, copy, view and favorite, and the settings option.
 * Pages are found by the fragment tag FragmentPagerAdapter gives each position, and context menus
 * are built the way the activity builds them for a registered comic.
 */
package be.misavio.rcg.randomcomicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context mContext = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // The launch intent must name MainActivity, so this also checks the launcher entry.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        mController = Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    @After
    public void tearDown() {
        mController.destroy();
    }

    private View page(int position) {
        return mController.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /**
     * Builds the context menu that MainActivity makes for a comic registered for it.
     */
    private Menu contextMenu(ComicView comic) {
        ContextMenuBuilder menu = new ContextMenuBuilder(mController.get());
        // This runs the activity's menu creation for the comic, which titles the menu by whether
        // the comic may be a favorite: the random title if so, the featured title if not.
        comic.createContextMenu(menu);
        assertEquals(mController.get().getString(comic.isFavoriteEligible()
                ? R.string.contextmenu_title_random : R.string.contextmenu_title_featured), menu.getHeaderTitle());
        return menu;
    }

    @Test
    public void launcherStartsFivePagesOnRate() {
        ViewPager pager = mController.get().findViewById(R.id.pager);
        String[] titles = {"ABOUT", "FEATURED", "RATE", "RANK", "FAVORITES"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        // Index 2 of the titles is RATE, the page shown at launch.
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(MainActivity.sTracker);
    }

    @Test
    public void aboutPageShowsItsText() {
        TextView about = (TextView) page(0);
        assertEquals(mContext.getString(R.string.about_text), about.getText().toString());
    }

    @Test
    public void featuredPageLoadsTheHomePagesComicAndLinksThatPage() throws Exception {
        ComicView featured = (ComicView) page(1);
        TestSupport.waitFor(() -> featured.getComicId() != null);
        // Featured comic IDs carry the "featured-" prefix, unlike the panel IDs of random comics.
        assertTrue(featured.getComicId(), featured.getComicId().startsWith("featured-"));

        Menu menu = contextMenu(featured);
        // Item 0 is the favorite toggle, absent for a featured comic. Item 3 opens the link, here
        // the featured page URL rather than an image URL.
        assertNull(menu.findItem(0));
        mController.get().onContextItemSelected(menu.findItem(3));
        Intent view = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(ComicLoader.getFeaturedComicUrl(), view.getDataString());
    }

    @Test
    public void contextMenuSharesCopiesViewsAndTogglesTheRandomComic() throws Exception {
        MainActivity activity = mController.get();
        ComicView comic = activity.findViewById(R.id.random_comic);
        TestSupport.waitFor(() -> comic.getComicId() != null);
        // Share, copy and view all use the image URL built from the loaded ID.
        String url = ComicLoader.getImageUrlFromId(comic.getComicId());
        Menu menu = contextMenu(comic);

        activity.onContextItemSelected(menu.findItem(1));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps an ACTION_SEND intent, which carries the URL as text, inside a chooser.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));

        activity.onContextItemSelected(menu.findItem(2));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(mContext.getString(R.string.contextmenu_copiedlink), ShadowToast.getTextOfLatestToast());

        activity.onContextItemSelected(menu.findItem(3));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        assertEquals(mContext.getString(R.string.contextmenu_setfavorite), menu.findItem(0).getTitle());
        activity.onContextItemSelected(menu.findItem(0));
        assertTrue(comic.isFavorite());
        // The menu is built again because the item title follows the favorite state at build time:
        // "set" before the toggle, "unset" after it.
        menu = contextMenu(comic);
        assertEquals(mContext.getString(R.string.contextmenu_unsetfavorite), menu.findItem(0).getTitle());
        activity.onContextItemSelected(menu.findItem(0));
        assertFalse(comic.isFavorite());
        assertEquals(1, TestSupport.hits("REMOVE_FAVORITE"));
        // Both toggles voted; waiting for the two logged answers lets the test end with no vote
        // still in flight.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("DATABASE").size() == 2);
    }

    @Test
    public void optionsMenuHandlesSettings() {
        assertNotNull(mController.get().getActionBar());
        Menu menu = new RoboMenu(mController.get());
        assertTrue(mController.get().onCreateOptionsMenu(menu));
        // The options menu holds the settings item only, and selecting it reports the item as
        // handled.
        assertEquals(1, menu.size());
        assertTrue(mController.get().onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
