/*
 * Tests ComicDatabase's ranking fetch and the Rank page against a local HttpServer that answers
 * every request with the text in mAnswer. Setting http.proxyPort to that server's port sends the
 * app's requests there, and tearDown restores the old port and stops the server. In the answers
 * used here, "#" splits a weekly part from an all-time part, "%" splits entries and "$" splits
 * fields, with the ID as the second field.
 */
package be.misavio.rcg.randomcomicbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rating server's answers come from a responder in the test, which the proxy setting points at
 * while each test runs.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private HttpServer mResponder;
    private String mProxyPort;
    /**
     * Volatile because the server's handler thread reads what the test thread set.
     */
    private volatile String mAnswer;
    /**
     * Counts only requests for rank2.php, so the Rank page's fetches can be told apart from other
     * traffic.
     */
    private AtomicInteger mRankRequests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
        // Port 0 lets the system pick a free port, which is read back for the proxy setting below.
        mResponder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mResponder.createContext("/", exchange -> {
            byte[] body = mAnswer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            if (exchange.getRequestURI().getPath().endsWith("rank2.php")) {
                // Counted after the body is written, so a reached count means the answer has been
                // sent.
                mRankRequests.incrementAndGet();
            }
        });
        mResponder.start();
        mProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(mResponder.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        System.setProperty("http.proxyPort", mProxyPort);
        mResponder.stop(0);
    }

    private List<List<String>> rankedComics(String answer) throws Exception {
        mAnswer = answer;
        List<List<String>> lists = new ArrayList<>();
        ComicDatabase.getInstance().getRankedComics((weekly, alltime) -> {
            lists.add(weekly);
            lists.add(alltime);
        });
        // getRankedComics answers through its callback, which adds both lists, so the wait ends at
        // that answer.
        TestSupport.waitFor(() -> !lists.isEmpty());
        return lists;
    }

    @Test
    public void rankedComicsAreParsedFromTheAnswer() throws Exception {
        // "1$AbC%2$DeF" before "#" gives the weekly list [AbC, DeF], and "1$GhI" after it gives
        // the all-time list [GhI].
        assertEquals(List.of(List.of("AbC", "DeF"), List.of("GhI")), rankedComics("1$AbC%2$DeF#1$GhI"));
        long threads = TestSupport.volleyThreads();
        assertEquals(List.of(List.of("AbC"), List.of()), rankedComics("1$AbC#"));
        assertEquals(List.of(List.of(), List.of("GhI")), rankedComics("#1$GhI"));
        // entries with fewer than two fields are skipped, fields after the second ignored
        assertEquals(List.of(List.of("AbC", "GhI"), List.of()), rankedComics("1$AbC%DeF%3$GhI$x#"));
        // without "#" nothing is parsed
        assertEquals(List.of(List.of(), List.of()), rankedComics("1$AbC"));
        // A lone "#" gives two empty parts, so both lists are empty.
        assertEquals(List.of(List.of(), List.of()), rankedComics("#"));
        // every fetch goes through the same request queue
        assertEquals(threads, TestSupport.volleyThreads());
    }

    @Test
    public void rankPageSwitchesListsAndShowsTheEmptyMessage() throws Exception {
        // The weekly part is empty and the all-time part holds two entries, so the weekly tab
        // shows the empty message and the all-time tab shows two rows.
        mAnswer = "#1$AlarmEggIce%2$BeachFightJoke";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.list_ranking);
        View emptyMessage = controller.get().findViewById(R.id.no_ranking_message);
        // the page loads once when created and once when resumed
        TestSupport.waitFor(() -> mRankRequests.get() == 2 && emptyMessage.getVisibility() == View.VISIBLE);
        // The pause lets any answer still on its way be posted before the looper runs, so the
        // checks see the final state.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());

        TabLayout tabs = controller.get().findViewById(R.id.ranking_tabs);
        // Tab 1 is the all-time list; selecting it swaps the message for the list at once.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, emptyMessage.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // the reload on resume keeps the list of the selected tab
        controller.pause().resume();
        TestSupport.waitFor(() -> mRankRequests.get() == 3);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());

        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, emptyMessage.getVisibility());
        controller.destroy();
    }
}
