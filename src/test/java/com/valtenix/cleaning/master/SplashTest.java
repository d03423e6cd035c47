/*
 * Runs the launcher splash against a local HTTP config server that serves a temporary JSON file.
 * The server is started once for the class, and the app is pointed at it through the api.base.url
 * system property. Each test writes a value for the "official" key into that file and runs the
 * splash until it finishes. It then checks that the home screen was started and what the static
 * AppConfig.reviewMode holds, which resetConfig() sets to false before each test.
 */
package com.valtenix.cleaning.master;

import static com.valtenix.cleaning.master.TestSupport.nextStartedActivity;
import static com.valtenix.cleaning.master.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valtenix.cleaning.master.activity.LauncherActivity;
import com.valtenix.cleaning.master.activity.MainActivity;
import com.valtenix.cleaning.master.ad.AppConfig;
import com.valtenix.cleaning.master.util.AppInitializer;

import configserver.ConfigServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The splash asks the config server stand-in for the app's config, then opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The served JSON, rewritten by each runSplash call before the splash is built.
     */
    private static Path data;
    private static HttpServer server;
    private static String serverUrl;

    @BeforeClass
    public static void startConfigServer() throws Exception {
        data = Files.createTempFile("config", ".json");
        // Port 0 leaves the choice of port to the server, and the actual port is read back from
        // its address.
        server = ConfigServer.start(0, data);
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The app's base URL setting, read when the app starts.
        System.setProperty("api.base.url", serverUrl);
    }

    @AfterClass
    public static void stopConfigServer() {
        server.stop(0);
        System.clearProperty("api.base.url");
    }

    @Before
    public void resetConfig() {
        AppConfig.reviewMode = false;
    }

    private static LauncherActivity runSplash(String channelValue) throws Exception {
        // The value is placed in the JSON unescaped, so it must contain no quotes.
        Files.write(data, ("{\"valtenix_cleaner_config\": {\"official\": \"" + channelValue + "\"}}")
                .getBytes(StandardCharsets.UTF_8));
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The splash finishes once it has the config or has given up, then starts the next screen.
        waitUntil(splash::isFinishing);
        Intent next = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return splash;
    }

    @Test
    public void reviewModeValueTurnsReviewModeOn() throws Exception {
        runSplash("1.1");
        assertTrue(AppConfig.reviewMode);
    }

    @Test
    public void otherValueKeepsReviewModeOffAndTheAdPathOpensHome() throws Exception {
        runSplash("1.0");
        assertFalse(AppConfig.reviewMode);
    }

    @Test
    public void unreachableServerIsTriedThreeTimesThenHome() throws Exception {
        // Binding to port 0 and closing again yields a port with nothing listening, so connections
        // are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("api.base.url", "http://127.0.0.1:" + closedPort + "/");
        try {
            // The base URL is read at start-up, so initialising again makes the app use the closed
            // port.
            AppInitializer.init(TestSupport.app());
            LauncherActivity splash = runSplash("1.1");
            // The retry count is private and is read by reflection after the splash finishes.
            Field tries = LauncherActivity.class.getDeclaredField("retryCount");
            tries.setAccessible(true);
            assertEquals(3, tries.getInt(splash));
            assertFalse(AppConfig.reviewMode);
        } finally {
            // Restores the shared server's URL for the tests that follow.
            System.setProperty("api.base.url", serverUrl);
        }
    }

    @Test
    public void backWithinTheDelayOpensNothing() {
        AppConfig.reviewMode = true;
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Advancing the main looper clock 2 seconds runs any delayed start still pending after
        // back and destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStartedActivity());
    }
}
