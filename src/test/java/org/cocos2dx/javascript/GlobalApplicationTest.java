/*
 * Robolectric tests of the saved "adSwitch" startup switch, answered by a local verify server from
 * per-package ratios. Each test clears the preference, tears down Adjust and resets the server,
 * then calls onCreate again through start(), which waits for worker threads and the main looper
 * before reading the saved value.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import D.a_2;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustInstance;
import java.lang.reflect.Field;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import verify.VerifyServer;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {
    private GlobalApplication app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        VerifyServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        prefs = app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // Must come before clearing prefs, or those threads could save a switch after the clear.
        finishVerifyThreads(); // the start that Robolectric ran
        prefs.edit().clear().commit();
        // Without this, Adjust started by an earlier onCreate would make adjustStarted true in
        // every test.
        Adjust.getDefaultInstance().teardown();
        VerifyServer.ratios.clear();
        VerifyServer.answering = true;
    }

    private static void finishVerifyThreads() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed threads get names like Thread-3. Each is joined for at most 30 s, and idle
            // then runs the work they posted to the main looper.
            if (thread.getName().matches("Thread-\\d+")) thread.join(30000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String start() throws Exception {
        app.onCreate();
        finishVerifyThreads();
        return prefs.getString("adSwitch", null);
    }

    private static boolean adjustStarted() throws Exception {
        // Reads the private activityHandler of the default instance, and non-null is taken as
        // Adjust having been started.
        Field handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        return handler.get(Adjust.getDefaultInstance()) != null;
    }

    @Test
    public void startsAsGlobalApplicationWithItsResources() {
        assertEquals("0", app.getString(a_2.b));
    }

    @Test
    public void firstStartWithRatioOneSavesOnAndStartsAdjust() throws Exception {
        VerifyServer.ratios.put(app.getPackageName(), 1.0);
        assertEquals("1", start());
        assertEquals("1", AdjustExt.adSwitch);
        assertTrue(adjustStarted());
    }

    @Test
    public void firstStartWithRatioZeroSavesOffWithoutAdjust() throws Exception {
        VerifyServer.ratios.put(app.getPackageName(), 0.0);
        assertEquals("0", start());
        assertEquals("0", AdjustExt.adSwitch);
        assertFalse(adjustStarted());
    }

    @Test
    public void firstStartWithoutAUsableAnswerSavesOn() throws Exception {
        assertEquals("1", start()); // no ratio for the package: non-zero code
        prefs.edit().clear().commit();
        // The server now closes the exchange unanswered, so the request fails and start still
        // saves "1".
        VerifyServer.answering = false;
        // Clears earlier logs so only this start's Adjust output is counted.
        ShadowLog.clear();
        assertEquals("1", start());
        assertEquals(1, ShadowLog.getLogsForTag("Adjust").size()); // Adjust started once
    }

    @Test
    public void savedOnStartsAdjustWithoutAskingTheServer() throws Exception {
        prefs.edit().putString("adSwitch", "1").commit();
        // A ratio of 0 would save "0", so getting "1" shows the server was not asked.
        VerifyServer.ratios.put(app.getPackageName(), 0.0);
        assertEquals("1", start());
        assertTrue(adjustStarted());
    }

    @Test
    public void savedOffAsksNothingAndStartsNoAdjust() throws Exception {
        prefs.edit().putString("adSwitch", "0").commit();
        // A ratio of 1 would save "1", so "0" and no Adjust show the saved value was kept.
        VerifyServer.ratios.put(app.getPackageName(), 1.0);
        assertEquals("0", start());
        assertFalse(adjustStarted());
    }
}
