package be.misavio.rcg.randomcomicbrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server at the proxy port once, runs the main looper until the app's network
 * answers arrive, and counts the tracker's hits.
 */
class TestSupport {
    private static boolean sStarted;

    /**
     * Also gives each test a Picasso with no memory cache, so that every image load goes to the
     * server and ends after the call that starts it, as the first load of an image does. A load
     * still running when a test ends loses its answer with the reset loopers, and would hold later
     * loads of that image if the next test used the same Picasso.
     */
    static void startStandIn() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                .memoryCache(Cache.NONE).build());
        if (!sStarted) {
            try {
                StandInServer.start(Integer.getInteger("http.proxyPort"));
            } catch (BindException e) {
                // already started from another sandbox's class loader
            }
            sStarted = true;
        }
    }

    /**
     * Volley answers on the main looper; Picasso's answers need the clock to move.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Matches an ID made of one part of each of the stand-in's panel lists.
     */
    static String panelPattern() throws IOException {
        StringBuilder pattern = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("stubs/server/standin/panels.txt"))) {
            pattern.append("(").append(String.join("|", line.trim().split("\\s+"))).append(")");
        }
        return pattern.toString();
    }

    /**
     * Volley's network threads, four for each request queue that was started and never stopped.
     */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    static long hits(String action) {
        return ShadowLog.getLogsForTag("Tracker").stream()
                .filter(log -> log.msg.contains("action=" + action)).count();
    }
}
