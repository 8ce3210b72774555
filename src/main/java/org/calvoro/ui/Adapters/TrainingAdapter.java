/*
 * Lists NewListBean training entries in a RecyclerView and mixes in one ad slot drawn from a pool
 * of ad views. The pool fills through setAdView, and the overridden notifyDataSetChanged then puts
 * a shared placeholder bean at index 1. onBindViewHolder treats any row with a null title as the
 * slot and attaches a randomly chosen ad to that row's layout_ad. adViewRoot and currentAdView
 * remember where the ad is attached and which one it is, so removeAdView can detach it before
 * dropping it from the pool. Content rows show a title, a reward and a resized image, and report
 * the item id on tap.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class TrainingAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<NewListBean> list;
    private AbstractCallback callback;
    private View currentAdView;
    private ViewGroup adViewRoot;

    /**
     * One shared placeholder instance, so a later notifyDataSetChanged finds it with contains and
     * does not insert it again.
     */
    NewListBean emptyBean = new NewListBean();

    public void setList(List<NewListBean> list) {
        this.list = list;
        if (list==null)
            this.list = new ArrayList<>();
    }

    private int width;
    private int height;
    public TrainingAdapter(Context context, List<NewListBean> list) {
        this.context = context;
        setList(list);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.width = displayMetrics.widthPixels;
        // Image width is half the screen after subtracting dp(44). With widthPixels 1080 and
        // dp(44) returning 132, width is (1080 - 132) / 2 = 474. Both width and height go into the
        // resize query built in onBindViewHolder.
        this.width = (width - AndroidUtilities.dp(44))/2;
        this.height = AndroidUtilities.dp(91);
    }

    @Override
    public void notifyDataSetChanged() {
        // Insert a placeholder item at position 1 to host the ad view
        if (list !=null) {
            // The slot is added only when at least one ad exists and the list is non-empty, so
            // index 1 is always a valid insert position.
            if (adView.size()>0){
                if (list.size()>0){
                    if (!list.contains(emptyBean))
                        list.add(1,emptyBean);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    private List<View> adView = new ArrayList<>();
    public void setAdView(View view) {
        adView.add(view);
        // Only the first ad triggers a refresh, since that is when the placeholder row gets
        // inserted; later ads just join the pool.
        if (adView.size()==1)
            notifyDataSetChanged();
    }

    public int getAdViewSize() {
        return adView==null?0:adView.size();
    }

    public View getAdView() {
        if (adView.size()>0){
            // Picks an index in 0..size-1 and remembers the view, so removeAdView knows which ad
            // to detach and drop.
            int random = new Random().nextInt(adView.size());
            currentAdView = adView.get(random);
            KLog.e(adView.size()+" | "+random);
            return currentAdView;
        }
        return null;
    }

    /**
     * With several ads, the shown one is detached and dropped from the pool, and the slot stays.
     * With exactly one, it is detached, every null-title row is removed and the pool is emptied,
     * so notifyDataSetChanged does not put the slot back.
     */
    public void removeAdView() {
        if (adView.size()>1) {
            if (adViewRoot!=null){
                adViewRoot.removeView(currentAdView);
                adViewRoot = null;
            }
            adView.remove(currentAdView);
            currentAdView = null;
        }else if (adView.size()==1) {
            if (adViewRoot!=null){
                adViewRoot.removeView(currentAdView);
                adViewRoot = null;
            }
            // Stepping i back after a removal rechecks the same index, which now holds the next
            // element. For rows A, slot, B, removing at 1 sends i back to 1, where it finds B.
            for (int i=0;i<list.size();i++){
                if (list.get(i).getTitle() == null){
                    list.remove(i);
                    i--;
                }
            }
            adView.clear();
            currentAdView = null;
        }
        // Runs in both branches, and also with an empty pool, where it only refreshes the list.
        notifyDataSetChanged();

    }


    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_training, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        // A null-title row counts as the ad slot only while the pool is non-empty; otherwise it
        // goes through the content branch.
        if (adView.size()>0 && list.get(position).getTitle() == null) {
            myHolder.layout_content.setVisibility(View.GONE);
            // An Android view can have only one parent, so the previous host is emptied before an
            // ad is added here. Both the old host and this holder's layout_ad are cleared.
            if (adViewRoot!=null){
                adViewRoot.removeAllViews();
            }
            myHolder.layout_ad.removeAllViews();
            myHolder.layout_ad.addView(getAdView());
            adViewRoot = myHolder.layout_ad;
            myHolder.layout_ad.setVisibility(View.VISIBLE);
            myHolder.layout_ad.invalidate();
            // The no-argument callback tells the caller that an ad row was bound.
            if (callback!=null)
                callback.callback();
        }else{
            myHolder.layout_ad.setVisibility(View.GONE);
            myHolder.layout_content.setVisibility(View.VISIBLE);
            myHolder.title.setText(list.get(position).getTitle());
            myHolder.bt_num.setText(list.get(position).rewardVal+"BT");

            String url = list.get(position).getImgUrl();
            // A URL that already carries a query string is left as it is, so the resize parameters
            // are only appended to plain URLs.
            if (url != null && !url.contains("?")) {
                // 添加裁剪参数，作为查询参数
                url += "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
            }

            Glide.with(context).load(url).placeholder(R.drawable.nophotos).into(myHolder.img);
            // The last row hides its bottom view with INVISIBLE, which keeps its space, so row
            // heights stay equal.
            if (position == getItemCount() - 1) {
                myHolder.bottom.setVisibility(View.INVISIBLE);
            } else {
                myHolder.bottom.setVisibility(View.VISIBLE);
            }

            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // Content rows pass the bean's id to the callback, while the ad row calls
                        // it with no argument.
                        callback.callback(list.get(position).getId());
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
        public TextView title;
        public ImageView img;
        public View bottom;
        public View itemView;
        public TextView bt_num;
        public ViewGroup layout_ad;
        public ViewGroup layout_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title);
            img = itemView.findViewById(R.id.img);
            bottom = itemView.findViewById(R.id.bottom);
            bt_num = itemView.findViewById(R.id.bt_num);
            TextView bt_num_title = itemView.findViewById(R.id.txt_bt_num);
            bt_num_title.setText(LocaleController.getString(R.string.LearnMine));
            layout_content = itemView.findViewById(R.id.layout_content);
            layout_ad = itemView.findViewById(R.id.layout_ad);
        }
    }
}
