/*
 * Drives the Discover home against the stub server. The first test checks which rows each section
 * shows and where the banner, every entry and one tile of each section lead. The second starts the
 * app with the server out of reach and checks that the reload prompt brings the sections in once
 * the server is back. Each opened screen is closed through closeTop, which also checks that the
 * home is on top again, so every tap starts from the same screen.
 */
package org.calvoro.ui.discover;

import android.view.ViewGroup;

import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.NewWebActivity;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DiscoverHomeTest extends DiscoverTestBase {

    @Test
    public void theHomeShowsEachSectionAndOpensItsScreens() {
        startAtDiscover();
        List<String> shown = texts();
        // events, projects (cut to 3), training (featured classrooms) and videos
        for (String t : new String[]{"TOOL钱包2.0体验活动", "节点运营者招募", "TOOL", "Orbit", "Chain Notes", "钱包安全第一课", "从零搭建节点", "三分钟了解钱包", "如何参与治理投票"}) {
            assertTrue(t, shown.contains(t));
        }
        // Only three projects are shown, and this event is listed only under the past-events tab
        // of the event list.
        assertFalse(shown.contains("Pixel Pets"));
        assertFalse(shown.contains("2025开发者大会"));
        // the banner shows the server's banners; a tap opens the banner's link
        ViewGroup banner = view(R.id.banner);
        assertEquals(1, banner.getChildCount());
        banner.getChildAt(0).performClick();
        assertEquals(server.url() + "/page/banner/1", started().getDataString());

        // entries and screens are read in pairs by index, so they must keep the same length and
        // order; two different entries both lead to TrainingActivity.
        int[] entries = {R.id.img_dapp, R.id.line_hang, R.id.txt_news_more, R.id.txt_video_more, R.id.line_market, R.id.line_mining,
                R.id.line_gold_chain, R.id.line_training, R.id.txt_action_more, R.id.txt_project_more, R.id.txt_training_more};
        Class<?>[] screens = {DappActivity.class, NewsFlashActivity.class, NewsActivity.class, VideoListActivity.class, MarketActivity.class,
                NewWebActivity.class, GoldChainActivity.class, TrainingActivity.class, ActionListActivity.class, ProjectListActivity.class, TrainingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(entries[i]);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(top()));
            closeTop();
        }
        String[] tiles = {"TOOL钱包2.0体验活动", "Orbit", "钱包安全第一课", "如何参与治理投票"};
        Class<?>[] tileScreens = {ActionActivity.class, ProjectActivity.class, TrainingDetailActivity.class, NewWebActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tap(tiles[i]);
            assertTrue(tiles[i], tileScreens[i].isInstance(top()));
            // Index 3 is the video tile, the only tile whose page address is checked: video 502.
            if (i == 3) assertEquals(String.format(AppConfigs.OFFICIAL_VIDEO, 502), webUrl(R.id.web_view));
            closeTop();
        }
    }

    @Test
    public void withoutTheServerTheHomeOffersAReloadThatLoadsIt() {
        // With the property pointing at this port, the home's first load fails and the reload
        // prompt replaces the sections.
        System.setProperty("calvoro.server", "http://127.0.0.1:9");
        login(PHONE);
        activity = Screens.start(false);
        waitForText("网络错误，点击重新加载");
        assertFalse(texts().contains("TOOL"));
        // Restored before the tap so that the reload reaches the stub server.
        System.setProperty("calvoro.server", server.url());
        tap("网络错误，点击重新加载");
        waitForText("TOOL");
        assertFalse(texts().contains("网络错误，点击重新加载"));
    }

    /**
     * Runs pending main-thread work after finishing the top screen, then requires FindActivity to
     * be on top again.
     */
    private void closeTop() {
        BaseFragment top = top();
        top.finishFragment();
        Screens.idle();
        assertTrue(top() instanceof FindActivity);
    }
}
