/*
 * Binds NewListBean entries to rows with a title, an optional notice and a confirm button. A tap
 * on the button passes the row's whole bean to an AbstractCallback. The type set through setType
 * decides how rows look, as described on the field. Each bind resets the notice and the title's
 * line settings, so recycled holders match their new row.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

public class TrainingDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<NewListBean> list;
    private AbstractCallback callback;
    /**
     * Type 0 hides the notice and allows a two-line title. Any other type shows a non-empty
     * subTitle and makes the title single-line.
     */
    private int type=0;
    public TrainingDetailAdapter(Context context, List<NewListBean> list) {
        this.context = context;
        setList(list);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.width = displayMetrics.widthPixels;
        this.width = (width - AndroidUtilities.dp(44))/2;
        this.height = AndroidUtilities.dp(91);
    }

    /**
     * A null list is swapped for an empty one, so getItemCount and binding never see null.
     */
    public void setList(List<NewListBean> list) {
        this.list = list;
        if (this.list == null)
            this.list = new ArrayList<>();
    }

    public void setType(int type) {
        // Takes effect at the next bind; rows already on screen keep their look until the adapter
        // is notified.
        this.type = type;
    }

    private int width;
    private int height;
    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_training_detail, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        NewListBean bean = list.get(position);
        myHolder.title.setText(bean.getTitle());
        // In type 0 the notice is hidden and the title capped at two lines for every row, whatever
        // subTitle holds.
        if (type==0){
            myHolder.text_notice.setVisibility(View.GONE);
            myHolder.title.setMaxLines(2);
        }else{
            // When subTitle is empty, the notice is hidden and the title is multi-line again, as
            // the layout has them, so a recycled holder keeps nothing of its previous row.
            if (!TextUtils.isEmpty(bean.subTitle)){
                myHolder.text_notice.setText(bean.subTitle);
                myHolder.text_notice.setVisibility(View.VISIBLE);
                myHolder.title.setSingleLine();
            } else {
                myHolder.text_notice.setVisibility(View.GONE);
                myHolder.title.setSingleLine(false);
            }
        }
        myHolder.txt_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    // The callback gets the NewListBean itself, so the caller has every field of
                    // the row and not only its id.
                    callback.callback(list.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View itemView;
        public TextView txt_sure_btn;
        public TextView text_notice;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title);
            txt_sure_btn= itemView.findViewById(R.id.txt_sure_btn);
            text_notice= itemView.findViewById(R.id.text_notice);
            // The button label is set once per holder, since it is the same for every row.
            txt_sure_btn.setText(LocaleController.getString(R.string.LearnNow));
        }
    }
}
