/*
 * Shows the static about text: newInstance builds the fragment with an empty argument bundle, and
 * onCreateView only inflates the about layout, with no state or listeners.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the about text.
 */
public class AboutFragment extends Fragment {
    private String TAG = "ABOUT FRAGMENT";

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();

        // Arguments
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    // REQUIRED
    public AboutFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // False leaves attaching to the fragment manager, which adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
