/*
 * Starts a local server on the port named by the stub.server.port property before each test and
 * stops it after. Each test triggers app code, then pulls the recorded request by path with
 * takeEvent and checks its query parameters. One test goes through the launcher start, and the
 * other opens the editor.
 */
package com.cyrono.gommix.splunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.cyrono.gommix.StartTest;
import com.cyrono.gommix.editors.EditorTestSupport;
import com.cyrono.gommix.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Locale;

import standin.StandInServer;

/**
 * Analytics events and the ad-info call reach the stand-in server on this machine (surefire
 * points gommix.analytics.url and gommix.ad.url at it).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private StandInServer mServer;

    @Before
    public void startServer() throws Exception {
        // Integer.parseInt throws if stub.server.port is unset, so the test fails before any
        // server starts.
        mServer = new StandInServer(Integer.parseInt(System.getProperty("stub.server.port")));
        mServer.start();
    }

    @After
    public void stopServer() {
        // The server is stopped after every test so the next test can bind the same port.
        mServer.stop();
    }

    /** Waits for the next event on the given path and returns its query as a Uri. */
    static Uri takeEvent(StandInServer server, String path) throws InterruptedException {
        // Requests on other paths are skipped. The loop ends with an AssertionError once
        // server.takeEvent(5000) returns null.
        for (URI event; (event = server.takeEvent(5000)) != null; ) {
            if (event.getPath().equals(path)) {
                // The full URI is parsed so that getQueryParameter can read the guid, appver and
                // other fields.
                return Uri.parse(event.toString());
            }
        }
        throw new AssertionError("no event " + path);
    }

    @Test
    public void startSendsLaunchEventAndStoresAdInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartTest.startFromLauncher();

        Uri event = takeEvent(mServer, "/mixmobile/playing");
        assertEquals(Preferences.getUUID(context), event.getQueryParameter("guid"));
        // The expected app version is a fixed string, not one read from the build.
        assertEquals("1.1.6.5", event.getQueryParameter("appver"));
        assertEquals(Locale.getDefault().getLanguage(), event.getQueryParameter("lang"));
        assertEquals("android", event.getQueryParameter("os"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), event.getQueryParameter("osver"));
        assertEquals(Build.MODEL, event.getQueryParameter("model"));

        SharedPreferences ads = context.getSharedPreferences("ad_info", Context.MODE_PRIVATE);
        // The server's ad answer must have been stored under these two keys, and the empty-string
        // defaults make a missing key fail.
        assertTrue(ads.getString("AD_BANNER_INFO", "").contains("banner.png"));
        assertTrue(ads.getString("AD_POPUP_INFO", "").contains("popup.png"));
    }

    @Test
    public void editorSendsItsEvent() throws Exception {
        // The UUID is created before the editor opens, so the event's guid can be compared with
        // it.
        Preferences.initUUID(RuntimeEnvironment.getApplication());
        EditorTestSupport.open(EditorTestSupport.video("a.mp4", 4000, 1280, 720, 0, true));

        Uri event = takeEvent(mServer, "/mixmobile/playing/editor");
        assertEquals(Preferences.getUUID(RuntimeEnvironment.getApplication()), event.getQueryParameter("guid"));
    }
}
