/*
 * Wraps androidx's RecyclerView so screens use the app's own Adapter, ViewHolder and
 * OnScrollListener types. setAdapter gives androidx the bridge adapter held inside each Adapter,
 * which forwards view creation, binding and item count back to the Adapter's abstract methods.
 * Scroll listeners are wrapped so their callbacks receive this view typed as the app's
 * RecyclerView.
 */
package org.calvoro.messenger.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * androidx's RecyclerView with the app's own Adapter type: unlike androidx's, its
 * notifyDataSetChanged may be overridden. The view shows an Adapter through the androidx adapter
 * that each Adapter carries.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(Adapter adapter) {
        // A null Adapter clears the view's adapter; otherwise androidx sees only the bridge, so
        // data changes must go through the Adapter's notifyDataSetChanged to reach the view.
        super.setAdapter(adapter != null ? adapter.bridge : null);
    }

    public void addOnScrollListener(final OnScrollListener listener) {
        // Each call registers a new wrapper, so adding the same listener twice makes it receive
        // every scroll event twice.
        super.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
                listener.onScrollStateChanged(RecyclerView.this, newState);
            }

            @Override
            public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                listener.onScrolled(RecyclerView.this, dx, dy);
            }
        });
    }

    public abstract static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class Adapter {
        /**
         * Created with the Adapter and never replaced, so every view given this Adapter observes
         * the same androidx adapter.
         */
        private final androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder> bridge = new androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return Adapter.this.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                Adapter.this.onBindViewHolder(holder, position);
            }

            @Override
            public int getItemCount() {
                return Adapter.this.getItemCount();
            }
        };

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        public void notifyDataSetChanged() {
            // Makes any attached view rebind its items from getItemCount and onBindViewHolder.
            bridge.notifyDataSetChanged();
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // The observer hears the notifyDataSetChanged calls made through this Adapter.
            bridge.registerAdapterDataObserver(observer);
        }
    }
}
