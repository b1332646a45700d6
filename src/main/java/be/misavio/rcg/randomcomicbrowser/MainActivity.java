/*
 * Sets up the tabbed main screen: a ViewPager fed by PagerAdapter with five pages, opening on the
 * rating page, plus a banner ad and a Google Analytics tracker kept in static fields. The activity
 * subscribes to the default EventBus in onCreate and unsubscribes in onDestroy. While subscribed,
 * events posted by RateFragment and Favorites are turned into analytics event hits. It also hosts
 * the context menu for ComicView: onCreateContextMenu remembers the long-pressed view, and
 * onContextItemSelected uses it to toggle the favorite, share, copy or open the image URL.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

public class MainActivity extends FragmentActivity {
    private String TAG = "MAIN ACTIVITY";
    PagerAdapter mPagerAdapter;
    ViewPager mViewPager;

    /**
     * The ComicView whose context menu was opened last. It is set in onCreateContextMenu and read
     * in onContextItemSelected, and stays null until the first menu opens.
     */
    private ComicView mContextComic = null;

    // GA
    public static GoogleAnalytics sAnalytics;
    /**
     * Both fields are static, so code without a reference to the activity can send hits; each
     * onCreate replaces them with new instances.
     */
    public static Tracker sTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        // GA
        sAnalytics = GoogleAnalytics.getInstance(this);
        // Queued hits are dispatched every 1800 seconds, which is 30 minutes.
        sAnalytics.setLocalDispatchPeriod(1800);
        sTracker = sAnalytics.newTracker(getResources().getString(R.string.google_analytics_tracking_id));
        sTracker.enableExceptionReporting(true);
        sTracker.enableAutoActivityTracking(true);
        sTracker.setScreenName("Main screen");

        // Create the adapter that will return a fragment for each of the
        // sections of the app.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), getApplicationContext());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        // With two pages kept on each side and the start page at 2, pages 0 through 4 stay alive,
        // so all five fragments are created up front.
        mViewPager.setOffscreenPageLimit(2);
        // Position 2 is RateFragment in PagerAdapter.getItem, so the app opens on the random
        // comic.
        mViewPager.setCurrentItem(2);

        // ADMOB
        AdView mAdView = findViewById(R.id.adView);
        // Emulators and the two listed device IDs receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // All emulators
                .addTestDevice("0D5FD7F29173741652A1E2A0727C6B13")
                .addTestDevice("3ECCFD27A32B57F218E50EB6060A47CF")
                .build();
        mAdView.loadAd(adRequest);

        // EVENTBUS
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregistering stops the bus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without opening anything; every other item falls
            // through to the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Google Analytics Events
    public void onEvent(RateFragment.RandomComicLoadedEvent ev) {
        // EventBus calls this for each RandomComicLoadedEvent on the default bus, which
        // RateFragment posts after every finished random load.
        sendRandomComicHit();
    }
    /**
     * Each send method sends one event hit with a fixed category, action and label.
     */
    public void sendRandomComicHit() {
        sTracker.send(new HitBuilders.EventBuilder().setCategory("COMIC").setAction("LOAD_RANDOM").setLabel("loadrandom").build());
    }
    /**
     * Called by EventBus for each FavoriteAddedEvent on the default bus.
     */
    public void onEvent(Favorites.FavoriteAddedEvent ev) {
        sendFavoriteAddedHit();
    }
    public void sendFavoriteAddedHit() {
        sTracker.send(new HitBuilders.EventBuilder().setCategory("FAVORITE").setAction("ADD_FAVORITE").setLabel("addfav").build());
    }
    /**
     * Called by EventBus for each FavoriteRemovedEvent on the default bus.
     */
    public void onEvent(Favorites.FavoriteRemovedEvent ev) {
        sendFavoriteRemovedHit();
    }
    public void sendFavoriteRemovedHit() {
        sTracker.send(new HitBuilders.EventBuilder().setCategory("FAVORITE").setAction("REMOVE_FAVORITE").setLabel("removefav").build());
    }

    // Context menu items
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The cast assumes every view registered for a context menu is a ComicView. The view is
        // stored because onContextItemSelected receives only the chosen item.
        mContextComic = (ComicView) v;
        // Favorite-eligible comics get the random-comic title and a favorite toggle; other comics
        // get the featured title and no toggle.
        menu.setHeaderTitle(mContextComic.isFavoriteEligible() ? R.string.contextmenu_title_random : R.string.contextmenu_title_featured);
        if(mContextComic.isFavoriteEligible()) {
            // Item IDs 0 to 3 match the switch cases in onContextItemSelected. This label shows
            // the action that toggling would perform, based on the current state.
            menu.add(0, 0, 0, mContextComic.isFavorite() ? R.string.contextmenu_unsetfavorite : R.string.contextmenu_setfavorite);
        }
        menu.add(0,1,1, R.string.contextmenu_share);
        menu.add(0,2,2, R.string.contextmenu_copylink);
        menu.add(0,3,3, R.string.contextmenu_viewinbroser);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(mContextComic != null) {
            // Eligible comics link to the URL built from their own ID. Any other comic links to
            // the single featured-comic URL.
            String sImageURL = mContextComic.isFavoriteEligible() ? ComicLoader.getImageUrlFromId(mContextComic.getComicId()) : ComicLoader.getFeaturedComicUrl();
            switch (item.getItemId()) {
                case 0:
                    mContextComic.toggleFavoriteComic();
                    return true;
                case 1:
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sImageURL);
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
                    return true;
                }
                case 2:
                {
                    ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText(getResources().getString(R.string.label_randomcomic), sImageURL);
                    myClipboard.setPrimaryClip(myClip);

                    // The application context comes from ApplicationProvider rather than the
                    // activity itself.
                    Toast t = Toast.makeText(ApplicationProvider.getContext(),ApplicationProvider.getContext().getResources().getString(R.string.contextmenu_copiedlink),Toast.LENGTH_SHORT);
                    t.show();
                    return true;
                }
                case 3:
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(sImageURL));
                    startActivity(i);
                    return true;
                }
                // Unknown IDs are still reported as handled, as long as a comic was remembered.
                default: return true;
            }
        }
        // Returning false when no comic was remembered lets the default menu handling continue.
        return false;
    }
}
