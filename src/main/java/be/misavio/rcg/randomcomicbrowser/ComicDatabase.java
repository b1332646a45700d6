/*
 * Sends comic votes to a rating server and fetches ranked lists of comic IDs from it, both through
 * one Volley queue owned by a lazily created singleton. saveRating posts a form and only logs the
 * reply. getRankedComics parses the text reply into a weekly list and an all-time list and hands
 * both to a listener. Neither method returns data; results arrive only through the listener.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComicDatabase {

    private static ComicDatabase mInstance;
    private String TAG = "DATABASE";
    private String mSaveUrl;
    private String mRankUrl;
    private RequestQueue mRequestQueue;

    protected ComicDatabase() {
        mSaveUrl = "http://www.rcg-server.example/comics/vote.php";
        mRankUrl = "http://www.rcg-server.example/comics/rank2.php";
        // One queue serves every request of this singleton, so its threads are started once.
        mRequestQueue = Volley.newRequestQueue(ApplicationProvider.getContext());
    }

    /**
     * Creates the instance, and with it the request queue, on the first call; later calls return
     * the same object.
     */
    public static ComicDatabase getInstance() {
        if (mInstance == null) {
            mInstance = new ComicDatabase();
        }
        return mInstance;
    }

    /**
     * Saves this favorite to the database
     */
    public void saveRating(final String[] id, final String rating) {
        // The id array must hold at least three entries, because getParams reads indexes 0 to 2
        // when Volley builds the request body. The server reply is only logged, and failures are
        // logged without reaching the caller.
        StringRequest saveRequest = new StringRequest(Request.Method.POST, mSaveUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Got response!");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "vote");
                params.put("id1", id[0]);
                params.put("id2", id[1]);
                params.put("id3", id[2]);
                params.put("rating", rating);
                return params;
            }

            // Supplies only a form content type, which matches the parameters returned above.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        mRequestQueue.add(saveRequest);
    }

    /**
     * Gets ranked comics from the database
     * The response holds the weekly list and the all-time list separated by "#",
     * each list holds entries separated by "%", and each entry holds its rank data
     * and comic ID separated by "$".
     */
    public void getRankedComics(final OnRankedComicsLoadedListener listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mRankUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String rawData) {
                        ArrayList<String> weeklycomics = new ArrayList<>();
                        ArrayList<String> alltimecomics = new ArrayList<>();
                        String[] sortSplit;

                        // An empty body, a lone '#', or a body without any '#' leaves both lists
                        // empty, but the listener below is still called.
                        if (!rawData.isEmpty() && !rawData.equals("#") && rawData.contains("#")) {
                            sortSplit = rawData.split("\\#");
                            // String.split drops trailing empty pieces but keeps leading ones.
                            // "A#" gives [A], one piece, which is read as weekly. "#B" gives [,
                            // B], two pieces, and goes to the branch below, where the empty first
                            // piece is skipped.
                            if (sortSplit.length == 1) {
                                if (rawData.charAt(0) == '#') {
                                    // all-time only
                                    alltimecomics = parseComicList(sortSplit[0]);
                                } else {
                                    // week only
                                    weeklycomics = parseComicList(sortSplit[0]);
                                }
                            } else {
                                // week+all-time
                                if (!sortSplit[0].isEmpty()) {
                                    weeklycomics = parseComicList(sortSplit[0]);
                                }
                                // "A#B" fills both lists; any piece after the second is ignored.
                                if (!sortSplit[1].isEmpty()) {
                                    alltimecomics = parseComicList(sortSplit[1]);
                                }
                            }
                        }

                        listener.onRankedComicsLoaded(weeklycomics, alltimecomics);
                    }

                    // Keeps the second '$'-separated field of each '%'-separated entry and drops
                    // the rank data before it. For example, "1$ab%2$cd%x" gives [ab, cd], and the
                    // entry x is skipped because it has no '$'.
                    public ArrayList<String> parseComicList(String raw) {
                        ArrayList<String> comics = new ArrayList<>();
                        String[] split = raw.split("\\%"), rankData;
                        for (int i = 0; i < split.length; i++) {
                            rankData = split[i].split("\\$");
                            if (rankData != null && rankData.length >= 2) {
                                comics.add(rankData[1]);
                            }
                        }
                        return comics;
                    }
                },
                new Response.ErrorListener() {
                    // A failed request ends here, so the listener is not called in that case.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        mRequestQueue.add(stringRequest);
    }

    /**
     * Receives both parsed lists in server order, on the main thread where Volley delivers
     * responses.
     */
    public interface OnRankedComicsLoadedListener {
        void onRankedComicsLoaded(ArrayList<String> weekly, ArrayList<String> alltime);
    }
}
