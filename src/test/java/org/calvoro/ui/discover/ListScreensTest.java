/*
 * Opens each Discover list screen from the home and checks its rows, its paging and where a row
 * leads, using the stub server's lists, which tests edit before or during a run to shape what the
 * app receives. Pointing the calvoro.server property at an unreachable port makes the next
 * requests fail, and each test sets it back to server.url() so later requests succeed. Several
 * tests cover ordering cases: a load-more that overlaps a refresh, a failed refresh or page that
 * must end its loading row, and a project id the server does not know.
 */
package org.calvoro.ui.discover;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.NewWebActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ListScreensTest extends DiscoverTestBase {

    @Test
    public void dappsPageAndADappOpensItsDetailWithADownload() {
        startAtDiscover();
        tap(R.id.img_dapp);
        waitForText("TOOL Wallet");
        assertTrue(texts().containsAll(List.of("安全易用的多链钱包", "V2.0.1", "下载得奖励", "下载")));
        // The load-more fails first, then a second scroll to the end must ask again for the page
        // that failed, or Photo Vault never shows.
        failLoadMore(R.id.listview);
        scrollToEnd(R.id.listview);
        waitForAtEnd(R.id.listview, "Photo Vault");

        tap("Photo Vault");
        assertTrue(top() instanceof AppDetailActivity);
        // The detail is a web page for dapp 311, and its download opens that dapp's package link
        // on the server.
        assertEquals(String.format(AppConfigs.APP_DETAIL, 311), webUrl(R.id.web_view));
        assertEquals("下载", ((TextView) view(R.id.txt_download)).getText().toString());
        tap(R.id.txt_download);
        assertEquals(server.url() + "/page/dapp/311.apk", started().getDataString());
    }

    @Test
    public void aLoadMoreDuringARefreshLeavesTheRefreshToReplaceTheDapps() {
        startAtDiscover();
        tap(R.id.img_dapp);
        waitForText("TOOL Wallet");
        DappActivity dapps = (DappActivity) top();
        // Dropping the first dapp makes the refreshed first row Orbit Swap, so the wait below
        // passes only once the refresh's rows are in the list.
        server.list("dapps").remove(0);
        XRecyclerView list = view(R.id.listview);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.idle();
        list.startRefresh();
        list.onScrollStateChanged(XRecyclerView.SCROLL_STATE_IDLE); // the end is reached while the refresh runs
        waitFor(() -> "Orbit Swap".equals(dapps.mDappBeanList.get(0).appName));
        // Ten rows means the refreshed rows replaced the list and the overlapping load-more did
        // not append its page to them.
        assertEquals(10, dapps.mDappBeanList.size());
    }

    @Test
    public void marketListsCoinsAndOpensOne() {
        startAtDiscover();
        tap(R.id.line_market);
        waitForText("BTC");
        assertTrue(texts().containsAll(List.of("比特币", "68210.50", "+2.31%", "ETH", "-1.08%")));
        XRecyclerView list = view(R.id.list_view);
        // Child 0 of the list is its refresh header; it is kept so that its text can be polled
        // after the refresh starts.
        TextView header = (TextView) list.getChildAt(0);
        System.setProperty("calvoro.server", "http://127.0.0.1:9");
        list.startRefresh();
        waitFor(() -> "下拉刷新".equals(header.getText().toString())); // a failed refresh ends as well
        System.setProperty("calvoro.server", server.url());
        tap("ETH");
        // APP_COIN is filled with the coin's symbol and an empty second argument.
        assertEquals(String.format(AppConfigs.APP_COIN, "ETH", ""), webUrl(R.id.web_view));
    }

    @Test
    public void videoListOpensAVideo() {
        startAtDiscover();
        tap(R.id.txt_video_more);
        waitForText("峰会精彩片段");
        tap("节点搭建实录");
        assertTrue(top() instanceof NewWebActivity);
        assertEquals(String.format(AppConfigs.OFFICIAL_VIDEO, 503), webUrl(R.id.web_view));
    }

    @Test
    public void projectListOpensAProjectWithItsSections() {
        // Project index 2 is Chain Notes, which is tapped at the end to show that a project
        // without about-us text still loads.
        server.list("projects").getJSONObject(2).remove("aboutUs");
        startAtDiscover();
        tap(R.id.txt_project_more);
        waitForText("Pixel Pets");
        tap("TOOL");
        assertTrue(top() instanceof ProjectActivity);
        waitForText("面向全球用户的多链钱包与工具集。");
        assertTrue(texts().containsAll(List.of("TOOL Wallet", "Orbit Swap", "TOOL钱包发布2.0版本", "钱包1.0", "2021-09", "官方网站",
                "TOOL钱包2.0体验活动", "立即参与")));
        assertFalse(texts().contains("微信公众号"));
        tap("TOOL钱包2.0体验活动");
        assertEquals(server.url() + "/page/activity/701", started().getDataString());
        tap("官方网站");
        assertEquals(server.url() + "/page/tool", started().getDataString());
        // On a project screen the more link opens the news list for that project only, so general
        // news is absent.
        tap(R.id.txt_project_more);
        assertTrue(top() instanceof NewsActivity);
        waitForText("TOOL钱包发布2.0版本");
        assertFalse(texts().contains("行业周报：链上活跃度回升"));
        // Two closes leave the news list and the project screen, which puts the project list back
        // on top.
        top().finishFragment();
        top().finishFragment();
        tap("Chain Notes"); // a project without about-us text
        waitForText("链上笔记工具。");
    }

    @Test
    public void eventsListByTabAndOpenAnEvent() {
        startAtDiscover();
        tap(R.id.txt_action_more);
        waitForText("节点运营者招募");
        // The default tab lists current events only; the past-events tab replaces those rows with
        // past ones.
        assertFalse(texts().contains("2025开发者大会"));
        tap("往期活动");
        waitForText("2025开发者大会");
        assertFalse(texts().contains("节点运营者招募"));
        tap("2025开发者大会");
        assertTrue(top() instanceof ActionActivity);
        waitForText("年度开发者大会。");
        assertTrue(texts().containsAll(List.of("感谢参与", "Calvoro", "2025-06-01 09:00 - 2025-06-03 18:00", "100%", "立即查看")));
        top().finishFragment();

        // After leaving the detail, the hot-events tab must list the current events again.
        tap("热门活动");
        waitForText("TOOL钱包2.0体验活动");
        tap("TOOL钱包2.0体验活动");
        waitForText("下载并体验钱包2.0，完成任务即可获得奖励。");
        assertTrue(texts().containsAll(List.of("活动火热进行中", "立即参与", "打开微信小程序")));
        tap("立即参与");
        assertEquals(server.url() + "/page/activity/701", started().getDataString());
    }

    @Test
    public void aFailedPageOfAListEndsItsLoadingAndIsAskedForAgain() {
        // Eleven extra rows in each of five lists leave rows for a load-more; each list then fails
        // a page and must fetch it on the next scroll.
        for (int i = 1; i <= 11; i++) {
            server.list("activities").add(new JSONObject().fluentPut("id", 710 + i).fluentPut("title", "社区活动" + i).fluentPut("endTime", "2030-12-31 23:59:59"));
            server.list("classrooms").add(new JSONObject().fluentPut("id", 810 + i).fluentPut("channelId", 11).fluentPut("title", "课程" + i));
            server.list("news").add(new JSONObject().fluentPut("id", "13" + i).fluentPut("newsType", 3).fluentPut("topicId", 1).fluentPut("title", "专访" + i));
            server.list("projects").add(new JSONObject().fluentPut("id", 610 + i).fluentPut("name", "项目" + i));
            server.list("videos").add(new JSONObject().fluentPut("id", 510 + i).fluentPut("title", "视频" + i));
        }
        startAtDiscover();
        tap(R.id.txt_action_more);
        waitForText("节点运营者招募");
        failLoadMore(R.id.listview);
        scrollToEnd(R.id.listview);
        waitForAtEnd(R.id.listview, "社区活动11");
        top().finishFragment();

        tap(R.id.line_training);
        tap("TOOL课程");
        waitForText("专家访谈");
        tap("更多");
        waitForText("钱包安全第一课");
        failLoadMore(R.id.listview);
        scrollToEnd(R.id.listview);
        waitForAtEnd(R.id.listview, "课程11");
        // Two closes: the classroom list, then the training screen.
        top().finishFragment();
        top().finishFragment();

        tap(R.id.line_gold_chain);
        waitForText("专家访谈");
        // A pull refresh with the server out of reach must also clear its refreshing row.
        System.setProperty("calvoro.server", "http://127.0.0.1:9");
        ((XRecyclerView) view(R.id.listview)).startRefresh();
        waitFor(() -> !texts().contains("正在刷新…")); // a failed refresh ends as well
        System.setProperty("calvoro.server", server.url());
        tap("更多");
        waitForText("专访：开放金融的下一步");
        failLoadMore(R.id.listview);
        scrollToEnd(R.id.listview);
        waitForAtEnd(R.id.listview, "专访11");
        top().finishFragment();
        top().finishFragment();

        // Projects and videos only check that a failed load-more ends its loading row.
        tap(R.id.txt_project_more);
        waitForText("Orbit");
        failLoadMore(R.id.listview);
        top().finishFragment();
        tap(R.id.txt_video_more);
        waitForText("峰会精彩片段");
        failLoadMore(R.id.listview);
    }

    @Test
    public void anUnknownProjectClosesItsLoadingDialog() {
        startAtDiscover();
        // Project 999 is unknown to the server; the screen is presented directly rather than from
        // a list.
        Screens.present(activity, new ProjectActivity(999, null));
        // Waiting for the request to arrive first keeps the dialog check from running before the
        // load has begun.
        waitFor(() -> server.last.containsKey("/v2/project/info"));
        assertNotNull(ShadowDialog.getLatestDialog());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
