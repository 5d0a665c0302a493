/*
 * Robolectric tests that start Home through Launch and check ad behaviour through the messages
 * logged under the ad networks' tags. Starting Home must open the Ads activity and show a splash,
 * and pausing and stopping it must produce session-end and pause messages. The ad slot, the last
 * icon on the first page, shows a placeholder until an ad is handed out, then shows the ad's title
 * and image and reports a click. said collects the messages logged under one tag, slot finds the
 * ad slot, and shown reads the bitmap drawn by its icon view.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltero.plus8.launcher.AdIconView;
import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconLayout;
import com.fixxed.Ads;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

/** The ad stand-ins follow Home's start and lifecycle, fill the ad slot and serve the tap fallback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * Returns every message logged under the tag since the last ShadowLog.clear.
     */
    static ArrayList<String> said(String tag) {
        ArrayList<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    static IconLayout slot() {
        // The ad slot is expected to be the last icon on the first page; the assertion fails at
        // once if another entry is there.
        IconLayout slot = Launch.page(0).icons.get(Launch.page(0).icons.size() - 1);
        assertEquals("dynamicad", slot.entry.packageName);
        return slot;
    }

    static Bitmap shown(IconLayout slot) {
        AdIconView view = (AdIconView) ((ViewGroup) slot.findViewById(R.id.icon_container)).getChildAt(0);
        // Takes the first child of icon_container, where IconLayout.setEntry adds the AdIconView,
        // and expects it to draw a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void splashThenAdsLifecycleAndTheSlotShowsTheAdItIsHanded() {
        ActivityController<Home> home = Launch.start();
        assertEquals(Ads.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(said("StartApp").contains("showSplash"));
        // Drives the lifecycle steps that the two assertions below depend on.
        home.pause().stop();
        assertTrue(said("Flurry").containsAll(Arrays.asList("onStartSession", "onEndSession")));
        assertTrue(said("AdColony").containsAll(Arrays.asList("resume", "pause")));

        IconLayout slot = slot();
        assertEquals("loading...", ((TextView) slot.findViewById(R.id.label)).getText().toString());
        Bitmap placeholder = shown(slot);
        // With no ad yet, the placeholder has a transparent corner and a light grey (200, 200,
        // 200) centre.
        assertEquals(0, Color.alpha(placeholder.getPixel(0, 0)));
        assertEquals(Color.rgb(200, 200, 200), placeholder.getPixel(placeholder.getWidth() / 2, placeholder.getHeight() / 2));

        Bitmap image = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        StartAppNativeAd.handOut(new NativeAdDetails("Best Game", image));
        // A fresh Home is started so that its slot is built with the ad just handed out; slot is
        // looked up again because the earlier reference belongs to the old Home.
        Launch.start();
        slot = slot();
        assertEquals("Best Game", ((TextView) slot.findViewById(R.id.label)).getText().toString());
        Bitmap ad = shown(slot);
        // The ad image is solid red, so the centre pixel is red even if the image was scaled to
        // the icon size.
        assertEquals(Color.RED, ad.getPixel(ad.getWidth() / 2, ad.getHeight() / 2));
        slot.performClick();
        assertTrue(said("StartApp").contains("click: Best Game"));
    }

    @Test
    public void tapOnTheEmptySlotAsksANetworkForAnInterstitial() {
        Launch.start();
        // The log is cleared so that only messages caused by this tap are checked.
        ShadowLog.clear();
        slot().performClick();
        // Any one of three networks may be asked, so the test accepts whichever of them reports
        // that it was not ready.
        assertTrue(said("StartApp").contains("loadAd ready=false") || said("AdColony").contains("show video ready=false")
                || said("MobileCore").contains("showInterstitial ready=false"));
    }
}
