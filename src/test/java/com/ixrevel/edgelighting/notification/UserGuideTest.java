/*
 * Robolectric test of the guide screen. It checks that the screen loads a bundled HTML asset whose
 * text mentions "Edge Lighting", and that the progress view hides once the page finishes. It then
 * checks that back steps through WebView history instead of closing, and that the toolbar's button
 * closes the screen. The shadow WebView renders nothing, so the test fires the client callback and
 * fills the history itself.
 */
package com.ixrevel.edgelighting.notification;

import static com.ixrevel.edgelighting.notification.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

    @Test
    public void showsTheGuideAndBackStepsBackBeforeLeaving() throws Exception {
        UserGuide activity = Robolectric.buildActivity(UserGuide.class).setup().get();
        WebView web = activity.findViewById(R.id.privacy_web_view);
        ShadowWebView shadowWeb = shadowOf(web);
        String url = shadowWeb.getLastLoadedUrl();
        assertEquals("file:///android_asset/userguideedge.html", url);
        // Stripping the asset URL prefix leaves the path AssetManager opens, here
        // "userguideedge.html".
        try (InputStream page = app().getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Edge Lighting"));
        }
        // No page really loads here, so the finish callback is invoked by hand.
        shadowWeb.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // The user follows a link on the page.
        shadowWeb.pushEntryToHistory(url);
        // Two entries put the page one step past its start, so there is a step to go back to.
        shadowWeb.pushEntryToHistory(url + "#calls");
        activity.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is an ImageButton child, so the loop clicks any such
        // child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }
}
