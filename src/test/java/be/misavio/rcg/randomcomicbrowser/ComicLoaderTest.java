package be.misavio.rcg.randomcomicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
    }

    @Test
    public void imageUrlIsTakenFromTheImgWithTheId() {
        String page = "<div id=\"rcg-comic\"><img src=\"//h/other.png\"></div>"
                + "<img id=\"rcg-comic\" src=\"//h/rcg/AbCdEf.png\">";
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
