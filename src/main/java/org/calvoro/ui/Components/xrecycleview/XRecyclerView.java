/*
 * Wraps a RecyclerView adapter so the list shows, in order, a refresh row, any added header views,
 * the adapter's rows and, while loading more is enabled, a load-more row. Touch moves at the top
 * of the list grow the refresh row by half the finger's travel. Releasing at 60dp or more calls
 * onRefresh; a shorter pull collapses the row. When scrolling stops with the last row visible,
 * onLoadMore is called. The caller ends each of these with refreshComplete or loadMoreComplete,
 * which clear the busy flags that block further calls and reset the row texts.
 */
package org.calvoro.ui.Components.xrecycleview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

/**
 * A list with a pull-down refresh row above the rows and a load-more row below them. The adapter's
 * rows follow the refresh row and the added header views, so adapter position 0 is list position
 * 1 + the number of header views.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * These are the view types of the wrapper's own rows. Header views get TYPE_HEADER minus their
     * index (-100, -101, …), which gives each header its own type below the others. The wrapped
     * adapter's rows all use type 0.
     */
    private static final int TYPE_REFRESH_HEADER = -1;
    private static final int TYPE_FOOTER = -2;
    private static final int TYPE_HEADER = -100;

    private final TextView refreshHeader;
    private final TextView footerView;
    private final ArrayList<View> headerViews = new ArrayList<>();
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean autoHeaderRefresh;
    /**
     * These are busy flags. isRefreshing blocks pulling and auto refresh until refreshComplete,
     * and isLoadingData blocks further onLoadMore calls until loadMoreComplete.
     */
    private boolean isRefreshing;
    private boolean isLoadingData;
    private boolean isNoMore;
    private int headerStrNormalId = R.string.xlistview_header_hint_normal;
    private int footerStrNormalId = R.string.xlistview_footer_hint_normal;
    private int noDataStringId = R.string.xlistview_footer_hint_not_more;
    /**
     * Holds the raw Y of the last touch event, or -1 when no gesture is being tracked.
     */
    private float lastY = -1;
    /**
     * Holds the refresh row's height in px, never negative, with 0 meaning collapsed. It is also 0
     * while the row is WRAP_CONTENT, since that constant is negative and Math.max lifts it to 0.
     */
    private float pullHeight;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = createRow(context);
        footerView = createRow(context);
        // The list starts collapsed, and both rows get their texts before any adapter is attached.
        setHeaderHeight(0);
        updateFooter();
    }

    private TextView createRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.GRAY);
        row.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12));
        row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        // Turning pull-down off collapses the row; turning it on shows nothing until the next pull
        // or refresh.
        pullRefreshEnabled = enabled;
        if (!enabled) {
            setHeaderHeight(0);
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (wrapAdapter != null) {
            // The row count depends on loadingMoreEnabled, so a full change is reported when the
            // footer appears or disappears.
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reaching the top of the list starts a refresh, as a pull would.
     */
    public void setAutoHeaderRefresh(boolean auto) {
        autoHeaderRefresh = auto;
    }

    public void setHeaderStrNormalId(int resId) {
        headerStrNormalId = resId;
        updateHeader();
    }

    public void setFooterStrNormalId(int resId) {
        footerStrNormalId = resId;
        updateFooter();
    }

    /**
     * The load-more row's text once there is no more to load.
     */
    public void setNoDataString(int resId) {
        noDataStringId = resId;
        updateFooter();
    }

    public void addHeaderView(View view) {
        // The wrapper hands header views to the list as rows, so a view without layout params gets
        // full width here.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A new wrapper is made only for a different adapter; setting the same one again reuses
        // the wrapper and its data observer.
        if (wrapAdapter == null || wrapAdapter.adapter != adapter) {
            wrapAdapter = adapter != null ? new WrapAdapter(adapter) : null;
        }
        super.setAdapter(wrapAdapter);
    }

    /**
     * Shows the refresh row (while pull-down is enabled) and calls onRefresh.
     */
    public void startRefresh() {
        // With no listener, nothing would end the refresh, so none starts.
        if (loadingListener == null) {
            return;
        }
        isRefreshing = true;
        if (pullRefreshEnabled) {
            // WRAP_CONTENT shows the row at its text's natural height.
            setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        loadingListener.onRefresh();
    }

    public void refreshComplete() {
        isRefreshing = false;
        setHeaderHeight(0);
    }

    /**
     * Ends loading more; whether there is more to load stays as it was.
     */
    public void loadMoreComplete() {
        isLoadingData = false;
        updateFooter();
    }

    /**
     * @param noMore true: this was the last page, so loading more stops.
     */
    public void loadMoreComplete(boolean noMore) {
        // The flag is set before the footer text is refreshed so the no-more text shows at once.
        // onScrollStateChanged then starts no load-more until a later call passes false.
        isNoMore = noMore;
        loadMoreComplete();
    }

    private void setHeaderHeight(int height) {
        pullHeight = Math.max(height, 0);
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        lp.height = height;
        refreshHeader.setLayoutParams(lp);
        updateHeader();
    }

    private void updateHeader() {
        int text = headerStrNormalId;
        if (isRefreshing) {
            text = R.string.xlistview_header_hint_loading;
        } else if (pullHeight >= AndroidUtilities.dp(60)) {
            text = R.string.xlistview_header_hint_ready;
        }
        refreshHeader.setText(LocaleController.getString(text));
    }

    private void updateFooter() {
        int text = footerStrNormalId;
        if (isLoadingData) {
            text = R.string.xlistview_footer_hint_loading;
        } else if (isNoMore) {
            text = noDataStringId;
        }
        footerView.setText(LocaleController.getString(text));
    }

    /**
     * The refresh row is laid out only while the list shows its first rows (its height may be 0).
     */
    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Pulls are tracked only when they can end in a refresh; otherwise each event goes
        // straight to RecyclerView.
        if (pullRefreshEnabled && !isRefreshing && loadingListener != null) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                lastY = e.getRawY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // A move with no tracked start, e.g. after the down event went to a child view,
                // starts tracking here.
                if (lastY == -1) {
                    lastY = e.getRawY();
                }
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (isOnTop() && (pullHeight > 0 || dy > 0)) {
                    // The row grows by half the finger travel, so a 240px drag down adds 120px.
                    // Moving up shrinks it, and setHeaderHeight keeps it at 0 or more.
                    setHeaderHeight((int) (pullHeight + dy / 2));
                    // While the row is open the move is consumed so the list does not scroll under
                    // it; at 0 the event falls through to normal scrolling.
                    if (pullHeight > 0) {
                        return true;
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                lastY = -1;
                // For example, where dp(60) comes to 180px, releasing at 200px refreshes while
                // releasing at 150px collapses the row.
                if (pullHeight >= AndroidUtilities.dp(60)) {
                    startRefresh();
                } else if (pullHeight > 0) {
                    setHeaderHeight(0);
                }
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Auto refresh and load-more are checked only once scrolling has stopped.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || wrapAdapter == null) {
            return;
        }
        // When auto refresh fires, load-more is skipped for this stop.
        if (autoHeaderRefresh && pullRefreshEnabled && !isRefreshing && isOnTop()) {
            startRefresh();
            return;
        }
        if (!loadingMoreEnabled || isLoadingData || isNoMore) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int last = -1;
        // Other layout managers leave last at -1, and -1 never reaches the last index here.
        if (layoutManager instanceof androidx.recyclerview.widget.LinearLayoutManager) {
            last = ((androidx.recyclerview.widget.LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof androidx.recyclerview.widget.StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest one counts.
            for (int position : ((androidx.recyclerview.widget.StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        // The last list position is the load-more row, so loading starts once it is visible; e.g.
        // a refresh row, 2 headers, 10 rows and the footer make 14 rows, and last must reach 13.
        if (last >= wrapAdapter.getItemCount() - 1) {
            isLoadingData = true;
            updateFooter();
            loadingListener.onLoadMore();
        }
    }

    private static class RowHolder extends ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder> {
        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Only whole-data changes of the wrapped adapter are passed on, as a whole-data change
            // of the wrapper.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is one refresh row, then the headers, then the adapter's rows, then one
            // footer while loading more is enabled.
            return 1 + headerViews.size() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // Positions after the refresh row and the headers map to the wrapped adapter; past its
            // rows only the footer is left.
            position -= 1;
            if (position < headerViews.size()) {
                return TYPE_HEADER - position;
            }
            position -= headerViews.size();
            return position < adapter.getItemCount() ? 0 : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // The wrapper's own rows are handed to their holders as they are, so each such
                // view serves a single row of the list.
                return new RowHolder(refreshHeader);
            } else if (viewType == TYPE_FOOTER) {
                return new RowHolder(footerView);
            } else if (viewType <= TYPE_HEADER) {
                // This reverses the type encoding: type -101 gives header index 1.
                return new RowHolder(headerViews.get(TYPE_HEADER - viewType));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof RowHolder)) {
                // The refresh row and headers are taken off the position, so with 2 headers list
                // position 3 is adapter position 0. Refresh, header and footer holders need no
                // binding.
                adapter.onBindViewHolder(holder, position - 1 - headerViews.size());
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // In a staggered grid the wrapper's own rows span all columns.
            if (holder instanceof RowHolder && lp instanceof androidx.recyclerview.widget.StaggeredGridLayoutManager.LayoutParams) {
                ((androidx.recyclerview.widget.StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }
}
