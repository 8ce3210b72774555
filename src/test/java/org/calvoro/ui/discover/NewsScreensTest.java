/*
 * Checks the news, flash-news, hot-group and gold-chain screens opened from the Discover home:
 * paging with a failed page retried, category filters, pull-to-refresh, card sharing, search and
 * the end-of-list row. Two tests overlap a page load with a category tap or a search and check
 * that the rows left shown belong to the newer request. Reading an article is recorded on the
 * server under the user's events, which one test polls.
 */
package org.calvoro.ui.discover;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.NewWebActivity;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewsScreensTest extends DiscoverTestBase {

    @Test
    public void newsPagesByCategoryAndOpensAnArticle() {
        startAtDiscover();
        tap(R.id.txt_news_more);
        waitForText("行业周报：链上活跃度回升");
        waitFor(() -> texts().containsAll(List.of("全部", "行业", "项目"))); // categories come in their own request
        // "All" holds 16 articles: a full first page, then the last 6 on load-more (asked again after a failed one), then the end
        failLoadMore(R.id.listview);
        scrollToEnd(R.id.listview);
        waitForAtEnd(R.id.listview, "峰会回顾：第一天");
        // With all 16 articles loaded, the list shows its end row.
        assertTrue(texts().contains("没有更多了"));

        tap("项目");
        waitForText("TOOL钱包发布2.0版本");
        assertFalse(texts().contains("行业周报：链上活跃度回升"));
        tap("TOOL钱包发布2.0版本");
        assertTrue(top() instanceof NewWebActivity);
        // Article 109 opens with the user's phone in its address, and reading it must be recorded
        // as a read_news event for entity 109.
        assertEquals(String.format(AppConfigs.BT_CONSULT_PAGE, "109", PHONE), webUrl(R.id.web_view));
        waitFor(() -> ((List<?>) server.user(PHONE).props.getOrDefault("events", List.of())).stream()
                .anyMatch(e -> "read_news".equals(((JSONObject) e).getString("event")) && "109".equals(((JSONObject) e).getString("entityId"))));
    }

    @Test
    public void aCategoryTappedWhileAPageLoadsShowsItsOwnNews() {
        startAtDiscover();
        tap(R.id.txt_news_more);
        waitFor(() -> texts().containsAll(List.of("行业周报：链上活跃度回升", "项目")));
        scrollToEnd(R.id.listview); // the next page of "All" loads
        tap("项目");
        XRecyclerView list = view(R.id.listview);
        // its 4 news between the refresh and load-more rows, whichever request reached the server last
        waitFor(() -> list.getAdapter().getItemCount() == 6 && texts().contains("TOOL钱包发布2.0版本"));
        // No row of All may survive from the page that was loading when the category was tapped.
        assertFalse(texts().contains("行业周报：链上活跃度回升"));
    }

    @Test
    public void pullingDownTheNewsListLoadsItAgain() {
        startAtDiscover();
        tap(R.id.txt_news_more);
        waitForText("行业周报：链上活跃度回升");
        // The new first article can only appear if the drag below really refreshes the list.
        server.list("news").add(0, new JSONObject().fluentPut("id", "120").fluentPut("newsType", 1).fluentPut("title", "链上早报").fluentPut("source", "Calvoro"));
        XRecyclerView list = view(R.id.listview);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Nine moves from y 100 to 500 drag 450 pixels down from the touch at y 50, all with the
        // same timestamp.
        for (int y = 100; y <= 500; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 500, 0));
        waitForText("链上早报");
    }

    @Test
    public void flashNewsPagesAndSharesAnItemAsACard() {
        startAtDiscover();
        tap(R.id.line_hang);
        waitForText("BTC突破关键价位");
        tap("分享");
        // The share first fills a card in the root layout with the item's title, source and
        // content, the content led by two spaces.
        waitFor(() -> "BTC突破关键价位".equals(((TextView) view(R.id.root).findViewById(R.id.txt_title)).getText().toString()));
        assertEquals("快讯台", ((TextView) view(R.id.txt_source)).getText().toString());
        assertEquals("  市场情绪回暖，成交量放大。", ((TextView) view(R.id.txt_content)).getText().toString());
        // The chooser starts only after 300 ms of main-thread time have passed.
        later(300);
        Intent chooser = started();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());

        failLoadMore(R.id.listview);
        scrollToEnd(R.id.listview);
        waitForAtEnd(R.id.listview, "社区AMA预告");
    }

    @Test
    public void hotGroupsPageAndSearch() {
        startAtDiscover();
        Screens.present(activity, new HotGroupActivity());
        waitForText("Calvoro中文社区");
        assertTrue(texts().contains("5200人 · 热度98"));
        failLoadMore(R.id.listview);
        scrollToEnd(R.id.listview);
        waitForAtEnd(R.id.listview, "活动通知");

        tapBar(0);
        EditText search = find(Screens.shown(activity), EditText.class);
        search.setText("tool");
        search.onEditorAction(0);
        // The results must replace the list, so a row from the later page, 活动通知, must be gone.
        waitFor(() -> texts().containsAll(List.of("TOOL官方群", "TOOL English")) && !texts().contains("活动通知"));
        assertFalse(texts().contains("Calvoro中文社区"));
        // The typed text reaches the server as the searchText parameter.
        assertEquals("tool", server.last.get("/hotGroup").p("searchText"));
        tap("TOOL官方群");
        assertEquals(server.url() + "/page/group/3", started().getDataString());
    }

    @Test
    public void aSearchDuringLoadMoreShowsItsResults() {
        startAtDiscover();
        Screens.present(activity, new HotGroupActivity());
        waitForText("Calvoro中文社区");
        tapBar(0);
        EditText search = find(Screens.shown(activity), EditText.class);
        search.setText("tool");
        scrollToEnd(R.id.listview);
        // Submitted while the next page loads, the search's rows must win over the page that
        // arrives late.
        search.onEditorAction(0); // while the next page loads
        waitFor(() -> texts().containsAll(List.of("TOOL官方群", "TOOL English")) && !texts().contains("活动通知"));
    }

    @Test
    public void goldChainShowsTopicsAndATopicListEndsAfterItsLastPage() {
        startAtDiscover();
        tap(R.id.line_gold_chain);
        waitForText("专家访谈");
        assertTrue(texts().containsAll(List.of("专访：开放金融的下一步", "专访：做一名节点运营者", "峰会回顾", "峰会回顾：第一天")));
        assertFalse(texts().contains("项目解读"));
        tap("更多");
        assertTrue(top() instanceof GoldChainListActivity);
        // The topic list is scrolled until its last interview shows, followed by the end row.
        waitForAtEnd(R.id.listview, "专访：钱包设计的取舍");
        assertTrue(texts().contains("没有更多了"));
        tap("专访：做一名节点运营者");
        assertEquals(String.format(AppConfigs.BT_CONSULT_PAGE, 114, PHONE), webUrl(R.id.web_view));
    }
}
