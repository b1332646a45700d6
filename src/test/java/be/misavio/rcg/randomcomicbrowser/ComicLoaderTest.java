/*
 * Checks ComicLoader against the local test server. A random load hands its ID to both the
 * callback and the view, and repeated loads share one request queue. A refused connection ends the
 * loader with no ID, and the two parse helpers pick the image URL and the comic ID out of page and
 * URL text.
 */
package be.misavio.rcg.randomcomicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComicLoaderTest {

    @Test
    public void loadRandomFromWebsiteLoadsTheComicOfTheRcgPage() throws Exception {
        TestSupport.startStandIn();
        ComicView comic = new ComicView(ApplicationProvider.getContext());
        String[] loaded = new String[1];
        ComicLoader.loadRandomFromWebsite(comic, id -> loaded[0] = id);
        TestSupport.waitFor(() -> loaded[0] != null);
        assertTrue(loaded[0], loaded[0].matches(TestSupport.panelPattern()));
        assertEquals(loaded[0], comic.getComicId());

        // a second load goes through the same request queue
        long threads = TestSupport.volleyThreads();
        loaded[0] = null;
        ComicLoader.loadRandomFromWebsite(comic, id -> loaded[0] = id);
        TestSupport.waitFor(() -> loaded[0] != null);
        assertEquals(threads, TestSupport.volleyThreads());
    }

    @Test
    public void pageThatCannotBeFetchedStopsTheLoader() throws Exception {
        TestSupport.startStandIn();
        ComicView comic = new ComicView(ApplicationProvider.getContext());
        String proxyPort = System.getProperty("http.proxyPort");
        // nothing listens on port 1, so the connection is refused
        System.setProperty("http.proxyPort", "1");
        try {
            ComicLoader.loadFeatured(comic);
            // The progress view going gone marks the end of the failed load; the ID must then
            // still be null.
            TestSupport.waitFor(() -> comic.findViewById(R.id.progress_loader).getVisibility() == View.GONE);
        } finally {
            // Restored in finally, so a failing wait does not leave later tests pointing at the
            // refused port.
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertNull(comic.getComicId());
    }

    @Test
    public void imageUrlIsTakenFromTheImgWithTheId() {
        String page = "<div id=\"rcg-comic\"><img src=\"//h/other.png\"></div>"
                + "<img id=\"rcg-comic\" src=\"//h/rcg/AbCdEf.png\">";
        // Only the img element carrying the ID counts, not the earlier div with the same ID, and
        // its protocol-relative //h/... source gets http: in front. A full http URL is kept, and a
        // non-img element gives null.
        assertEquals("http://h/rcg/AbCdEf.png", ComicLoader.parseImageUrlFromData(page, "rcg-comic"));
        assertEquals("http://h/a.png", ComicLoader.parseImageUrlFromData("<img id=\"x\" src=\"http://h/a.png\">", "x"));
        assertNull(ComicLoader.parseImageUrlFromData("<div id=\"x\" src=\"//h/a.png\"></div>", "x"));
    }

    @Test
    public void idIsTheLastPathSegmentUpToTheFirstDot() {
        assertEquals("AbCdEf", ComicLoader.parseIdFromUrl("http://h/rcg/AbCdEf.png"));
        assertEquals("name", ComicLoader.parseIdFromUrl("http://h/comics/name.x.png"));
        assertEquals("comics", ComicLoader.parseIdFromUrl("http://h/comics/"));
        assertNull(ComicLoader.parseIdFromUrl(null));
        assertEquals("http://files.explosm.net/rcg/AbCdEf.png", ComicLoader.getImageUrlFromId("AbCdEf"));
    }
}
