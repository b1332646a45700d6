/*
 * Supplies the five tab pages to MainActivity's ViewPager. getItem builds a new fragment for a
 * position, and getPageTitle returns the matching upper-cased title. Both use the same 0–4 order:
 * about, featured, rate, ranking, favorites. getCount must stay in step with those switch cases.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.Locale;

public class PagerAdapter extends FragmentPagerAdapter {
    private String TAG = "PAGERADAPTER";
    /**
     * Used only to look up the title strings.
     */
    Context mContext;

    public PagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        mContext = c;
    }

    // Return the specific fragment for each tab.
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position){
            case 0: fragment = AboutFragment.newInstance(); break;
            case 1: fragment = FeaturedFragment.newInstance(); break;
            case 2: fragment = RateFragment.newInstance(); break;
            case 3: fragment = RankingFragment.newInstance(); break;
            case 4: fragment = FavoritesFragment.newInstance(); break;
            default:
                // Positions outside 0–4 give null and log an error; getCount keeps the pager from
                // requesting them.
                fragment = null;
                Log.e(TAG, "Invalid position in adapter!");
        }

        return fragment;
    }

    // Show amount of total tabs
    @Override
    public int getCount() {
        return 5;
    }

    // Return the page title for each tab.
    @Override
    public CharSequence getPageTitle(int position) {
        // Upper-casing uses the default locale, so titles follow the device language rules.
        Locale l = Locale.getDefault();
        String title = null;

        switch (position) {
            case 0: title = mContext.getString(R.string.title_about).toUpperCase(l); break;
            case 1: title = mContext.getString(R.string.title_featured).toUpperCase(l); break;
            case 2: title = mContext.getString(R.string.title_rate).toUpperCase(l); break;
            case 3: title = mContext.getString(R.string.title_rank).toUpperCase(l); break;
            case 4: title = mContext.getString(R.string.title_favorites).toUpperCase(l); break;
        }
        // Positions outside 0–4 yield a null title.
        return title;
    }
}
