/*
 * Checks the in-app web screen: the page it loads, what its share button sends and records, and
 * how back moves through page history before closing. It also covers the image-card share, which
 * pages the JavaScript bridge gives a token to, and that a failed sub-resource leaves the page
 * visible. The screen is presented directly over the Discover home. Page events are driven through
 * the shadow web view and its client, since no page really loads.
 */
package org.calvoro.ui.discover;

import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;

import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.calvoro.ui.NewWebActivity;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewWebActivityTest extends DiscoverTestBase {

    @Test
    public void thePageLoadsSharesItsLinkAndBackGoesBackInThePageBeforeClosing() {
        startAtDiscover();
        String url = String.format(AppConfigs.BT_CONSULT_PAGE, "101", PHONE);
        Screens.present(activity, new NewWebActivity(url, true, "share_news", "101"));
        assertEquals(url, webUrl(R.id.web_view));

        tapBar(0);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link carries the user's id where the opened page address has the phone
        // number.
        String userId = "" + server.user(PHONE).id;
        assertEquals("推荐阅读：\n " + url.replace(PHONE, userId), share.getStringExtra(Intent.EXTRA_TEXT));
        // The third and fourth constructor arguments come back as the event and entity id of a
        // behavior the server records for the user.
        waitFor(() -> ((List<?>) server.user(PHONE).props.getOrDefault("behaviors", List.of())).stream()
                .anyMatch(b -> "share_news".equals(((JSONObject) b).getString("event")) && "101".equals(((JSONObject) b).getString("entityId"))));

        // the user follows a link in the page, then goes back (system back, then the bar's back)
        WebView web = view(R.id.web_view);
        String related = AppConfigs.APP_LAUNCH + "/news/related";
        // Two history entries stand for following a link from the article; system back must go
        // back in the page rather than close the screen.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(related);
        Screens.back(activity);
        assertTrue(top() instanceof NewWebActivity);
        assertEquals(url, web.getUrl());
        // The first back left url current, so related is pushed again for the bar's back to undo;
        // the second bar back has no history left and closes the screen.
        shadowOf(web).pushEntryToHistory(related);
        tapBar(-1);
        assertEquals(url, web.getUrl());
        tapBar(-1);
        assertTrue(top() instanceof FindActivity);
    }

    @Test
    public void aPageWithImageShareSharesItsCardOnceLoaded() {
        startAtDiscover();
        NewWebActivity page = new NewWebActivity(String.format(AppConfigs.ACTIVE_INTRO, 701), true, "share_activity", "701");
        page.setShareImage(true);
        Screens.present(activity, page);
        assertTrue(texts().containsAll(List.of("扫描二维码阅读全文", "分享自Calvoro")));
        WebView card = view(R.id.web_view2);
        // The card's own web view is told its page finished; after that the share sends an image
        // stream instead of text.
        shadowOf(card).getWebViewClient().onPageFinished(card, card.getUrl());
        tapBar(0);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void onlyTheAppsOwnPageGetsTheTokenAndAFailedImageLeavesThePageShown() {
        startAtDiscover();
        String url = String.format(AppConfigs.BT_CONSULT_PAGE, "101", PHONE);
        Screens.present(activity, new NewWebActivity(url));
        WebView web = view(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        NewWebActivity.JavaScript js = (NewWebActivity.JavaScript) shadowOf(web).getJavascriptInterface("ccJs");
        // Starting the app's own page gives the ccJs bridge a token; starting a page on another
        // host clears it.
        client.onPageStarted(web, url, null);
        assertNotNull(js.getAccessToken());
        client.onPageStarted(web, "https://elsewhere.example/", null);
        assertNull(js.getAccessToken());

        // The proxied request answers false to every boolean query, such as isForMainFrame, so it
        // reads as a failed sub-resource with no error object.
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> false), null);
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
