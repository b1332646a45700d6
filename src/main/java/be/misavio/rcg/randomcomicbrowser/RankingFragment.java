/*
 * Shows either the weekly or the all-time ranked comics in one ListView, switched by a two-tab
 * TabLayout. loadRankedComics asks ComicDatabase for both lists in a single call, wraps each list
 * in its own ComicViewAdapter, and shows the one for the remembered tab; later tab changes only
 * swap adapters. Loading happens in onActivityCreated and again on every onResume, so returning to
 * the fragment fetches the rankings again. Between onCreate and onDestroy the fragment is on the
 * EventBus, and it redraws its rows on each FavoritesUpdatedEvent.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RankingFragment extends Fragment implements TabLayout.OnTabSelectedListener {
    private String TAG = "RANKING FRAGMENT";
    /**
     * 0 means weekly and 1 means all-time, matching the order in which the tabs are added. It is
     * kept so a reload shows the same tab.
     */
    private int mCurrentSelectedTab = 0;
    private ListView mRankingList;
    private LinearLayout mEmptyMessage;
    /**
     * Both adapters stay null until the first ranked-comics callback; setComicAdapter treats null
     * as an empty list.
     */
    private ComicViewAdapter mWeeklyAdapter;
    private ComicViewAdapter mAlltimeAdapter;
    private ArrayList<String> mWeeklyRankedComics = new ArrayList<>();
    private ArrayList<String> mAlltimeRankedComics = new ArrayList<>();

    public static RankingFragment newInstance() {
        RankingFragment fragment = new RankingFragment();

        // Arguments
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    // REQUIRED
    public RankingFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRankedComics();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout result = (RelativeLayout) inflater.inflate(R.layout.fragment_ranking, container, false);

        mRankingList = result.findViewById(R.id.list_ranking);
        mEmptyMessage = result.findViewById(R.id.no_ranking_message);

        // Weekly and all-time tabs
        TabLayout tabLayout = result.findViewById(R.id.ranking_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.weekly));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.alltime));
        tabLayout.setOnTabSelectedListener(this);

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);
        loadRankedComics();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onEvent(Favorites.FavoritesUpdatedEvent ev) {
        reloadFavoriteIcons();
    }
    public void reloadFavoriteIcons() {
        // invalidateViews redraws the visible rows, so their favorite icons reflect the current
        // state without refetching the rankings.
        mRankingList.invalidateViews();
    }

    public void loadRankedComics() {
        // Captured because inside the anonymous listener "this" is the listener, while the
        // adapters need the fragment.
        final Fragment fragment = this;
        ComicDatabase.getInstance().getRankedComics(
                new ComicDatabase.OnRankedComicsLoadedListener() {
                    @Override
                    public void onRankedComicsLoaded(ArrayList<String> weeklyComics, ArrayList<String> alltimeComics) {
                        // Convert to adapter and set
                        mWeeklyRankedComics = weeklyComics;
                        mWeeklyAdapter = new ComicViewAdapter(ApplicationProvider.getContext(), R.layout.comic_view, mWeeklyRankedComics, fragment);
                        mWeeklyAdapter.setActivity(getActivity());

                        mAlltimeRankedComics = alltimeComics;
                        mAlltimeAdapter = new ComicViewAdapter(ApplicationProvider.getContext(), R.layout.comic_view, mAlltimeRankedComics, fragment);
                        mAlltimeAdapter.setActivity(getActivity());

                        // Shows the list of the selected tab, as onTabSelected does.
                        setComicAdapter(mCurrentSelectedTab == 1 ? mAlltimeAdapter : mWeeklyAdapter);
                    }
                }
        );
    }

    public void setComicAdapter(ComicViewAdapter adapter){
        // A null adapter before the first load and an adapter with zero items are both shown as
        // the empty message. For example, if the all-time list arrives empty while tab 1 is
        // selected, the list is hidden and the message appears.
        if(adapter != null && adapter.getCount() != 0) {
            // This replaces whichever adapter was shown before, so switching tabs needs no reload.
            mRankingList.setAdapter(adapter);
            mRankingList.setVisibility(View.VISIBLE);
            mEmptyMessage.setVisibility(View.GONE);
        } else {
            mRankingList.setVisibility(View.GONE);
            mEmptyMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any position other than 1 falls back to the weekly list.
        mCurrentSelectedTab = tab.getPosition();
        if(mCurrentSelectedTab == 1) {
            setComicAdapter(mAlltimeAdapter);
        } else {
            setComicAdapter(mWeeklyAdapter);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }
}
