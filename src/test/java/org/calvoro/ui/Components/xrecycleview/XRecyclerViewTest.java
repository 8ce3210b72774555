/*
 * Exercises XRecyclerView inside a plain Activity: header views before the adapter's rows, the
 * load-more footer, and refreshing. setUp attaches a fresh list with a vertical
 * LinearLayoutManager, the Rows adapter and a listener that counts onRefresh and onLoadMore calls
 * in refreshes and loads. The tests drive scroll states and completion calls, then compare those
 * counters and the texts Screens.texts collects from the list, footer and header hints included.
 */
package org.calvoro.ui.Components.xrecycleview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.testing.Screens;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {
    private XRecyclerView list;
    private final Rows rows = new Rows();
    /**
     * Counters bumped only by the listener set in setUp.
     */
    private int refreshes, loads;

    /** Like FindAdapter: its notifyDataSetChanged adds a row before it refreshes. */
    static class Rows extends RecyclerView.Adapter {
        final List<String> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Inserts "ad" at index 1 once: ["one","two"] becomes ["one","ad","two"], ["one"]
            // becomes ["one","ad"]; the empty check keeps add(1) off an empty list, where it would
            // throw, and the contains check stops a second ad on later calls.
            if (!items.isEmpty() && !items.contains("ad")) items.add(1, "ad");
            super.notifyDataSetChanged();
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XRecyclerView(activity);
        activity.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(rows);
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    @Test
    public void rowsFollowTheHeaderViewsAndTheAdaptersOwnRefresh() {
        TextView head = new TextView(list.getContext());
        head.setText("head");
        list.addHeaderView(head);
        rows.items.add("one");
        rows.items.add("two");
        // The adapter's own notify adds the ad row, so the list must show rows in adapter order
        // after the header, with the footer hint last.
        rows.notifyDataSetChanged();
        Screens.idle();
        assertEquals(List.of("head", "one", "ad", "two", text(R.string.xlistview_footer_hint_normal)), Screens.texts(list));
    }

    @Test
    public void loadingMoreWaitsForTheLastPageAndStopsAfterIt() {
        rows.items.add("one");
        rows.notifyDataSetChanged();
        Screens.idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The second idle scroll does not count, because a load is still running until
        // loadMoreComplete is called.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
        // false means more pages may follow, so the next idle scroll loads again and loads reaches
        // 2.
        list.loadMoreComplete(false);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, loads);
        list.setNoDataString(R.string.xlistview_footer_hint_not_more);
        // true ends loading for good: the next idle scroll leaves loads at 2 and the footer shows
        // the text set just before.
        list.loadMoreComplete(true);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, loads);
        Screens.idle();
        assertEquals(List.of("one", "ad", text(R.string.xlistview_footer_hint_not_more)), Screens.texts(list));
    }

    @Test
    public void startRefreshCallsOnRefreshAlsoWithPullDisabled() {
        // Even with pull disabled, startRefresh must call onRefresh.
        list.setPullRefreshEnabled(false);
        list.startRefresh();
        assertEquals(1, refreshes);
        // Ends the first refresh so that the second startRefresh is counted again.
        list.refreshComplete();
        list.setPullRefreshEnabled(true);
        list.startRefresh();
        Screens.idle();
        // With pull enabled, the header's loading hint is the first text in the list.
        assertEquals(text(R.string.xlistview_header_hint_loading), Screens.texts(list).get(0));
        assertEquals(2, refreshes);
    }

    private static String text(int resId) {
        // Resolves through LocaleController as the app does, so the expected texts follow the
        // locale the test runs in.
        return LocaleController.getString(resId);
    }
}
