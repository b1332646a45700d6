package be.misavio.rcg.randomcomicbrowser;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context, so the singletons and views can reach it through
 * getContext.
 */
public class ApplicationProvider extends Application {
    private String TAG = "APPLICATIONPROVIDER";

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
