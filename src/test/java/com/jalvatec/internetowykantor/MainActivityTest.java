/*
 * Starts MainActivity from the package's launcher intent under Robolectric and checks the shell
 * that comes up: the application class, the React root view and its module name, the orientation
 * on normal and large screens, and the task label and colour. It also checks that WebView
 * debugging stays off and that React Native's HTTP client refuses a certificate not pinned for the
 * host. A WebView shadow records the debugging flag so the test can read it back.
 */
package com.jalvatec.internetowykantor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.soloader.SoLoader;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;

import javax.net.ssl.SSLPeerUnverifiedException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.WebViewDebugging.class)
public class MainActivityTest {
    /** Keeps the WebView debugging flag, which Robolectric drops. */
    @Implements(WebView.class)
    public static class WebViewDebugging extends ShadowWebView {
        /**
         * Holds the last value passed to setWebContentsDebuggingEnabled; false until something
         * sets it.
         */
        static boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            WebViewDebugging.enabled = enabled;
        }
    }

    private static MainActivity launch() {
        // React Native's JS engine is a native library, which the JVM can't load: SoLoader's own test mode
        // lets MainActivity start; the engine itself then fails on React Native's background thread.
        SoLoader.setInTestMode();
        // Taking the intent from the package manager starts MainActivity the way a launcher would,
        // through the manifest's launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalvatec.internetowykantor");
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void launcherStartsReactShellWithPinnedClient() throws Exception {
        MainActivity activity = launch();

        assertTrue(activity.getApplication() instanceof MainApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        RNGestureHandlerEnabledRootView root = (RNGestureHandlerEnabledRootView) content.getChildAt(0);
        assertEquals("Internetowykantor", root.getJSModuleName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Activity keeps the task description in this non-public field, so the test reads it by
        // reflection.
        ActivityManager.TaskDescription task = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals("FxOffice.example", task.getLabel());
        assertEquals(Color.rgb(104, 165, 25), task.getPrimaryColor());
        assertFalse("release build leaves WebView debugging off", WebViewDebugging.enabled);

        // The trust store named by the JVM property supplies a certificate that the client's pins
        // are not expected to match.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, "changeit".toCharArray());
        }
        Certificate other = store.getCertificate("rates");
        // CertificatePinner.check throws only when the host has pins and none matches the given
        // chain, so the throw shows that createClient went through the pinned factory set in
        // MainApplication.
        assertThrows(SSLPeerUnverifiedException.class, () -> OkHttpClientProvider.createClient()
                .certificatePinner().check("fx-office.example", Collections.singletonList(other)));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenKeepsItsOrientation() {
        // Under the large-screen qualifier no orientation is requested, unlike the portrait lock
        // on the default screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, launch().getRequestedOrientation());
    }
}
