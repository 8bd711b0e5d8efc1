/*
 * Drives WebelinxAdManager under Robolectric against the ad stubs and records each listener
 * callback as a string in events. The stubs deliver loads, opens and closes through main-looper
 * posts, so nothing arrives until idle() runs them. The static inApp flag and the singleton are
 * shared across tests, so leave() resets both after each test.
 */
package com.briderix.camera.template.manager;

import android.app.Application;
import android.os.Looper;

import com.briderix.camera.template.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebelinxAdManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void leave() {
        // inApp is static and would otherwise carry into the next test.
        WebelinxAdManager.inApp = false;
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().exitApp();
    }

    /** A listener that writes each callback down by name, with its argument. */
    private WebelinxAdManager.AdManagerListener recorder() {
        return (WebelinxAdManager.AdManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebelinxAdManager.AdManagerListener.class}, (proxy, method, args) -> {
                    // With no arguments the entry is the bare method name. A UnifiedNativeAd
                    // becomes "ad" so it compares as text; any other first argument uses its
                    // string form, as in "onInterstitialLoaded Ad".
                    Object arg = args == null ? null : args[0] instanceof UnifiedNativeAd ? "ad" : args[0];
                    events.add(method.getName() + (args == null ? "" : " " + arg));
                    return null;
                });
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, which is where the stubs report loads and
        // closes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialShowsOnlyInAppOnceLoadedAndLoadsAgainAfterClose() {
        WebelinxAdManager manager = new WebelinxAdManager(app, false);
        manager.setAdManagerListener(recorder());
        String ad = app.getString(R.string.Ad);
        WebelinxAdManager.inApp = true;
        // The stub's load is only queued until idle(), so nothing is loaded yet.
        assertFalse("not loaded yet", manager.showAd(ad));
        idle();
        WebelinxAdManager.inApp = false;
        assertFalse("app in the background", manager.showAd(ad));
        WebelinxAdManager.inApp = true;
        assertFalse("no interstitial of that name", manager.showAd("other"));
        assertTrue(manager.showAd(ad));
        // The stub's show clears its loaded flag.
        assertFalse("shown once per load", manager.showAd(ad));
        // Runs the queued open and close and the fresh load the manager starts after the close.
        idle();
        assertTrue("loaded again after it closed", manager.showAd(ad));
        // The show at 248 is never idled, so its open and close do not appear here.
        assertEquals(Arrays.asList("onInterstitialLoaded Ad", "onInterstitialShow Ad", "onInterstitialClose Ad",
                "onInterstitialLoaded Ad"), events);
    }

    @Test
    public void nativeAdLoadsOnlyWithTheFlag() {
        // The second constructor argument decides whether getNativeAd loads anything, as the two
        // halves of this test show.
        WebelinxAdManager withoutNative = new WebelinxAdManager(app, false);
        withoutNative.setAdManagerListener(recorder());
        withoutNative.getNativeAd();
        idle();
        assertFalse(events.contains("onNativeLoaded ad"));

        WebelinxAdManager home = new WebelinxAdManager(app, true);
        home.setAdManagerListener(recorder());
        home.getNativeAd();
        idle();
        assertTrue(events.contains("onNativeLoaded ad"));
    }
}
