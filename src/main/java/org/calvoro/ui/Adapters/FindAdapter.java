/*
 * Lists news items and can show one advertisement slot among them. Ads are pooled through
 * setAdView. When the pool is non-empty and divideVisible is set, notifyDataSetChanged inserts the
 * shared emptyBean placeholder at index 1. Any row whose title is null is then bound as the ad
 * slot and shows a randomly picked pooled view. removeAdView detaches the shown ad and either
 * drops it from the pool or, for the last ad, also strips the null-title rows. The callback gets
 * an argument-less call whenever an ad is bound, and the tapped position for news rows.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class FindAdapter extends RecyclerView.Adapter {

    private AbstractCallback callback;
    private Context context;
    private List<NewListBean> list;
    private int width;
    private int height;
    /**
     * Picks the row layout and enables placeholder insertion; setDivideGone can only turn it off.
     */
    private boolean divideVisible = true;
    private NewListBean emptyBean = new NewListBean();
    private List<View> adView = new ArrayList<>();

    /**
     * The ad last returned by getAdView; removeAdView detaches and removes this view.
     */
    private View currentAdView;

    /**
     * The container currently hosting the ad, kept so the ad can be detached before it is added to
     * another row, since an Android view can have only one parent.
     */
    private ViewGroup adViewRoot;

    public void setList(List<NewListBean> list) {
        this.list = list;
    }

    public FindAdapter(Context context, List<NewListBean> list) {
        this.context = context;
        this.list = list;
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        // 68dp converted to pixels, used as both width and height in the image resize query; at
        // density 3 both are 204.
        width = AndroidUtilities.dp(68);
        height = AndroidUtilities.dp(68);
    }

    @Override
    public void notifyDataSetChanged() {
        // Inserting the placeholder needs a non-empty list and at least one ad. The contains check
        // relies on NewListBean.equals and stops repeated refreshes from adding it again. Example:
        // [A, B, C] becomes [A, emptyBean, B, C], and a one-item list gets it appended.
        if (list != null && adView.size() > 0) {
            if (divideVisible) {
                if (list.size() > 0) {
                    if (!list.contains(emptyBean)) {
                        list.add(1, emptyBean);
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    public void setAdView(View childView) {
        adView.add(childView);
        // Only the first ad triggers a refresh, since that is when the slot placeholder gets
        // inserted; later ads just join the pool.
        if (adView.size() == 1) {
            notifyDataSetChanged();
        }
    }

    public int getAdViewSize() {
        return null == adView ? 0 : adView.size();
    }

    public View getAdView() {
        View view = null;
        if (adView.size() > 0) {
            Random random = new Random();
            // A fresh random pick on every call, so a rebound ad slot may show a different pooled
            // ad.
            int n = random.nextInt(adView.size());
            currentAdView = adView.get(n);
            KLog.e(adView.size() + " | " + n);
            view = currentAdView;
        }
        return view;
    }

    public void removeAdView() {
        // With several ads the slot row stays, and the next bind fills it with another pooled ad.
        if (adView.size() > 1) {
            //广告位多个 删除广告位
            if (null != adViewRoot) {
                adViewRoot.removeView(currentAdView);
                adViewRoot = null;
            }
            adView.remove(currentAdView);
            currentAdView = null;
        } else if (adView.size() == 1) {
            //广告位单个，可能已被删除 1. 移除rootView 2. 移除存储的空位
            if (null != adViewRoot) {
                adViewRoot.removeView(currentAdView);
                adViewRoot = null;
            }
            for (int i = 0; i < list.size(); i++) {
                if (null == list.get(i).getTitle()) {
                    list.remove(i);
                    // Steps back so the element shifted into index i is checked too.
                    i--;
                }
            }
            adView.clear();
            currentAdView = null;
        }
        // Once the last ad is removed the pool is empty, so this refresh inserts no placeholder.
        notifyDataSetChanged();
    }

    public void setDivideGone() {
        this.divideVisible = false;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        int layoutId;
        if (divideVisible) {
            layoutId = R.layout.adapter_item_find;
        } else {
            layoutId = R.layout.adapter_item_news2;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        // A row counts as the ad slot only while ads exist; a null title with an empty pool falls
        // through to normal binding.
        if (adView.size() > 0 && list.get(position).getTitle() == null) {
            holder.layout_content.setVisibility(View.GONE);
            // Detaches the ad from its previous row first, because the same view may be added
            // again below.
            if (null != adViewRoot) {
                adViewRoot.removeAllViews();
            }
            holder.layout_ad.removeAllViews();
            holder.layout_ad.addView(getAdView());
            adViewRoot = holder.layout_ad;
            holder.layout_ad.setVisibility(View.VISIBLE);
            holder.layout_ad.invalidate();
            if (null != callback) {
                callback.callback();
            }
        } else {
            // With the news2 layout, used when divideVisible is false, binding leaves the
            // visibility of layout_ad and layout_content untouched.
            if (divideVisible) {
                holder.layout_ad.setVisibility(View.GONE);
                holder.layout_content.setVisibility(View.VISIBLE);
            }
            String cover = list.get(position).getImgUrl();
            // The resize query is appended only when the URL has no query yet. For example, a.jpg
            // becomes a.jpg?x-oss-process=image/resize,m_fill,w_204,h_204 at density 3.
            if (cover != null && !cover.contains("?")) {
                cover = cover + "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
            }

            Glide.with(context).load(cover).placeholder(R.drawable.nophotos).into(holder.img);

            holder.txt_title.setText(list.get(position).getTitle());
            holder.txt_author.setText(LocaleController.getString(R.string.source) + list.get(position).getSource());
            holder.txt_time.setText(TimeUtils.toTime(list.get(position).getCreateTime()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != callback) {
                        // Reports the bind-time position, which indexes the list including any
                        // inserted placeholder.
                        callback.callback(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public ImageView img;
        public TextView txt_title;
        public TextView txt_time;
        public TextView txt_author;
        public ViewGroup layout_content;
        public ViewGroup layout_ad;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            img = (ImageView) itemView.findViewById(R.id.img);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_author = (TextView) itemView.findViewById(R.id.txt_author);
            txt_time = (TextView) itemView.findViewById(R.id.txt_time);
            layout_content = (ViewGroup) itemView.findViewById(R.id.layout_content);
            layout_ad = (ViewGroup) itemView.findViewById(R.id.layout_ad);
        }

    }

}
