/*
 * Turns a list of comic IDs into ComicView items, and each view starts an image load for its ID
 * whenever it is bound.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ComicViewAdapter extends ArrayAdapter<RelativeLayout> {

    /**
     * Held by reference, not copied; getCount reads its size, so ArrayAdapter's own item storage
     * is not used for counting.
     */
    private ArrayList<String> mComicIds;
    private Activity mActivity = null;

    public ComicViewAdapter(Context context, int resourceId, ArrayList<String> comicIds,
                            Fragment parentFragment) {
        super(context, resourceId);
        mComicIds = comicIds;
    }

    @Override
    public int getCount() {
        return mComicIds.size();
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Gets the view at the position provided
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, and a new load replaces the image for the new
        // position.
        if (convertView == null) {
            convertView = new ComicView(ApplicationProvider.getContext());
        }
        ComicLoader.getInstance();
        ComicLoader.loadImage((ComicView) convertView, mComicIds.get(position));
        // Context menus are registered only after setActivity has been called.
        if (mActivity != null) {
            mActivity.registerForContextMenu(convertView);
        }
        return convertView;
    }
}
