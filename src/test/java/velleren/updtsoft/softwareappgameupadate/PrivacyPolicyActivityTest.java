/*
 * Opens the privacy screen, checks that its WebView loaded the bundled pp_policy.html asset and
 * that the asset holds the policy heading, then checks that the back control finishes the screen.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void loadsTheBundledPageAndBackCloses() throws Exception {
        PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("file:///android_asset/pp_policy.html",
                shadowOf((WebView) screen.findViewById(R.id.softWebview)).getLastLoadedUrl());
        try (InputStream page = screen.getAssets().open("pp_policy.html")) {
            // InputStream.readAllBytes needs Java 9 or later on the test JVM; the page is decoded
            // as UTF-8.
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Privacy policy"));
        }
        screen.findViewById(R.id.back).performClick();
        TestDevice.idle();
        assertTrue(screen.isFinishing());
    }
}
