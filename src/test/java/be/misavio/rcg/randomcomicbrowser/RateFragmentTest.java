/*
 * Checks the Rate page's random comic in a running MainActivity. Its first load gives an ID built
 * from one part of each panel list, with one LOAD_RANDOM hit. The new-random button ignores taps
 * while a load runs, and a recreated activity shows the same comic without a new hit.
 */
package be.misavio.rcg.randomcomicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RateFragmentTest {
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        mController.destroy();
    }

    private ComicView randomComic() {
        return mController.get().findViewById(R.id.random_comic);
    }

    @Test
    public void randomComicIsOnePartOfEachPanelList() throws Exception {
        TestSupport.waitFor(() -> randomComic().getComicId() != null);
        String id = randomComic().getComicId();
        String pattern = TestSupport.panelPattern();
        assertTrue(id, id.matches(pattern));
        assertEquals(View.VISIBLE, randomComic().getImageView().getVisibility());
        assertEquals(1, TestSupport.hits("LOAD_RANDOM"));

        // the button starts a load, which clears the ID; a tap while it runs starts none
        View button = mController.get().findViewById(R.id.button_new_random);
        button.performClick();
        assertNull(randomComic().getComicId());
        // A marker ID set during the load shows whether the second tap started another load.
        randomComic().setComicId("Unchanged");
        button.performClick();
        assertEquals("Unchanged", randomComic().getComicId());
        // Two hits are the initial load and the first tap's load; once that load ends, its panel
        // ID replaces the marker.
        TestSupport.waitFor(() -> TestSupport.hits("LOAD_RANDOM") == 2);
        assertTrue(randomComic().getComicId().matches(pattern));
    }

    @Test
    public void recreatedPageShowsTheSameComicWithNoHit() throws Exception {
        TestSupport.waitFor(() -> randomComic().getComicId() != null);
        String id = randomComic().getComicId();
        // After recreation the page shows the earlier ID again, and the single hit shows that no
        // random load ran again.
        mController.recreate();
        TestSupport.waitFor(() -> randomComic().getComicId() != null);
        assertEquals(id, randomComic().getComicId());
        assertEquals(1, TestSupport.hits("LOAD_RANDOM"));
    }
}
