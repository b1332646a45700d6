package be.misavio.rcg.randomcomicbrowser;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Loads comic images into a ComicView. All state is static, so the static methods work without
 * calling getInstance first.
 */
public class ComicLoader {

    private static ComicLoader mInstance;

    // used for logging
    private static String TAG = "COMICLOADER";

    // panels part of each image ID, loaded from the server
    private static String[] mPanels1;
    private static String[] mPanels2;
    private static String[] mPanels3;

    // base URL to build image link
    private static String mComicLocation = "http://files.explosm.net/rcg/";

    // extension of the image type
    private static String mComicExtension = ".png";

    // the URL from which to take the HTML to locate a random comic
    private static String mRandomComicUrl = "http://explosm.net/rcg/";

    // the img ID from which we can parse the SRC of the image
    private static String mRandomComicImgId = "rcg-comic";

    // the URL from which to take the HTML to locate the featured comic
    private static String mFeaturedComicUrl = "http://explosm.net/";

    // the img ID from which we can parse the SRC of the image
    private static String mFeaturedComicImgId = "featured-comic";

    // the URL from which to read the panels list
    private static String mPanelsUrl = "http://www.rcg-server.example/comics/panels.php";

    // set once the panels list has been loaded, so it is only requested once
    private static boolean mPanelsLoaded = false;

    // one queue for all page requests, created on first use
    private static RequestQueue mRequestQueue;

    /**
     * Returns an instance of this Singleton
     */
    public static ComicLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ComicLoader();
        }
        return mInstance;
    }

    protected ComicLoader() { }

    private static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(ApplicationProvider.getContext());
        }
        return mRequestQueue;
    }

    /**
     * Loads the Featured Comic of today
     */
    public static void loadFeatured(ComicView comicView) {
        parseAndLoadImage(comicView, null, mFeaturedComicUrl, mFeaturedComicImgId);
    }

    /**
     * Loads a random comic image from the site
     */
    public static void loadRandomFromWebsite(ComicView comicView,
                                             OnImageLoadedListener listener) {
        parseAndLoadImage(comicView, listener, mRandomComicUrl,
                mRandomComicImgId);
    }

    /**
     * Loads a random comic image from the list of panels
     */
    public static void loadRandom(final ComicView comicView,
                                      final OnImageLoadedListener listener) {
        // Clearing the ID dims the favorite icon. Until the new image loads, toggling does nothing
        // and no vote is sent.
        comicView.setComicId(null);
        // The panel list is fetched only until one response parses. After a failed or unparseable
        // response the next call requests it again. Calls made before the first response each send
        // their own request.
        if (!mPanelsLoaded) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, mPanelsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Expected format: three "#"-separated sections, each a "%"-separated
                            // list of ID parts. Sections past the third are ignored.
                            String[] panels = response.split("\\#");
                            if (panels.length >= 3) {
                                mPanels1 = panels[0].split("\\%");
                                mPanels2 = panels[1].split("\\%");
                                mPanels3 = panels[2].split("\\%");
                                Log.w(TAG, "Loaded panels: " + mPanels1.length + ", " + mPanels2.length + ", " + mPanels3.length);
                                // The flag must be set before building the image, because
                                // buildAndLoadRandomImage checks it.
                                mPanelsLoaded = true;
                                buildAndLoadRandomImage(comicView, listener);
                            } else {
                                // With fewer than three sections nothing is loaded, the listener
                                // is not called, and the loader stays visible.
                                Log.e(TAG, "Could not retrieve panel data");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error.toString());
                            comicView.hideLoader();
                        }
                    }
            );
            getRequestQueue().add(stringRequest);
        } else {
            buildAndLoadRandomImage(comicView, listener);
        }
    }

    /**
     * The ID becomes the image URL through getImageUrlFromId and also becomes the view's comic ID
     * after a successful load.
     */
    public static void loadImage(ComicView comicView, String comicId) {
        loadImage(comicView, null, getImageUrlFromId(comicId), comicId);
    }
    public static void loadImage(ComicView comicView, OnImageLoadedListener listener, String comicId) {
        loadImage(comicView, listener, getImageUrlFromId(comicId), comicId);
    }
    public static void loadImage(ComicView comicView, OnImageLoadedListener listener, String imageUrl, String uid) {
        loadImage(comicView, listener, imageUrl, uid, false);
    }

    public static void buildAndLoadRandomImage(ComicView comicView,
                                               OnImageLoadedListener listener) {
        if (mPanelsLoaded) {
            // build random ID and random return URL
            String p1 = mPanels1[new Random().nextInt(mPanels1.length)];
            String p2 = mPanels2[new Random().nextInt(mPanels2.length)];
            String p3 = mPanels3[new Random().nextInt(mPanels3.length)];
            // The random ID is one part from each list, joined. Example: "Ab" + "Cd" + "Ef" gives
            // "AbCdEf", loaded from the comic location as "AbCdEf.png".
            String randomId = p1 + p2 + p3;
            loadImage(comicView, listener, getImageUrlFromId(randomId), randomId);
        } else {
            Log.e(TAG, "Panels data is not loaded!");
        }
    }

    /**
     * Load image given a URL of the image
     */
    public static void loadImage(final ComicView comicView, final OnImageLoadedListener listener,
                                 final String imageUrl, final String uid, boolean skipCache) {
        // The loader is shown and the ID cleared before loading, so the favorite state is never
        // applied to the previous image. The ID is set only in onSuccess.
        comicView.showLoader();
        comicView.setComicId(null);
        if (imageUrl != null) {
            Callback callback = new Callback.EmptyCallback() {
                @Override
                public void onSuccess() {
                    comicView.hideLoader();
                    comicView.setComicId(uid);
                    if (listener != null) {
                        listener.onImageLoaded(uid);
                    }
                }

                @Override
                public void onError() {
                    // On error the loader stays visible, no ID is set and the listener is not
                    // called.
                    Log.w(TAG, "Something went wrong loading the image in the view");
                }
            };
            RequestCreator request = Picasso.with(ApplicationProvider.getContext()).load(imageUrl);
            if (skipCache) {
                // Bypasses only Picasso's memory cache for this request.
                request.skipMemoryCache();
            }
            request.into(comicView.getImageView(), callback);
        } else {
            // A null URL leaves the loader shown by the line above visible.
            Log.w(TAG, "Empty URL, can't load image");
        }
    }

    /**
     * Loads a page, parses the image URL from the img with the given ID and loads that image
     */
    public static void parseAndLoadImage(final ComicView comicView,
                                         final OnImageLoadedListener listener,
                                         final String parseUrl, final String imgId) {
        parseAndLoadImage(comicView, listener, parseUrl, imgId, false);
    }
    public static void parseAndLoadImage(final ComicView comicView,
                                         final OnImageLoadedListener listener,
                                         final String parseUrl, final String imgId,
                                         final boolean skipCache) {
        // If the page request fails, the loader is hidden; if the parse fails, it stays visible.
        // The listener is not called in either case.
        comicView.showLoader();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, parseUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String url = parseImageUrlFromData(response, imgId);
                        // parseIdFromUrl returns null for a null URL, so both values are checked
                        // together below.
                        final String uid = parseIdFromUrl(url);
                        if (url != null && uid != null) {
                            loadImage(comicView, listener, url, uid, skipCache);
                        } else {
                            Log.w(TAG, "Invalid ID or URL!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.toString());
                        comicView.hideLoader();
                    }
                }
        );
        getRequestQueue().add(stringRequest);
    }

    /**
     * Parses an image URL from HTML data based on the ID of an HTML img element
     */
    public static String parseImageUrlFromData(String data, String imgId) {
        String url = null;
        Element imgTag = null;
        Document doc = Jsoup.parse(data);
        if (doc != null) {
            // Matches only an img element whose id attribute equals imgId. first() gives null when
            // there is none.
            imgTag = doc.select("img#" + imgId).first();
        }
        if (imgTag != null) {
            url = imgTag.attr("src");
        }

        // add http: in front of protocol-relative URLs
        if (url != null && !url.contains("http:") && url.startsWith("//")) {
            url = "http:" + url;
        } else {
            Log.e(TAG, "Couldn't parse image URL");
        }
        return url;
    }

    /**
     * Gets the comic ID from an image URL
     */
    public static String parseIdFromUrl(String url) {
        String uid = null;
        if (url != null) {
            String[] split = url.split("/");
            // Example: ".../rcg/AbCdEf.png" gives "AbCdEf". Split drops trailing empty fields, so
            // a trailing "/" gives the last non-empty segment.
            uid = split[split.length - 1].split("\\.")[0]; // last part of the URL up to the first dot
        }
        return uid;
    }

    /**
     * Returns the image URL from the comic ID
     */
    public static String getImageUrlFromId(String id) {
        // The ID is inserted as is, without encoding. Example: "AbCdEf" becomes the comic location
        // followed by "AbCdEf.png".
        return mComicLocation + id + mComicExtension;
    }

    /**
     * Returns the website from where to get the image from the UNIQUE ID
     */
    public static String getWebsiteUrlFromId(String id) {
        // The page URL is the random comic URL with the ID appended.
        return mRandomComicUrl + id;
    }

    /**
     * Gets the featured comic URL
     */
    public static String getFeaturedComicUrl() {
        return mFeaturedComicUrl;
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(String uid);
    }
}
