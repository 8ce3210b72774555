/*
 * Binds a list of tutorial docs to RecyclerView rows, where each row's inflated root view is the
 * ImageView itself. Glide loads each doc's img with the nophotos placeholder, and the click
 * listener captures that doc and passes its url to the callback given to setCallback. setList
 * swaps the list without notifying the RecyclerView, so callers call notifyDataSetChanged
 * afterwards.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.ActionDetailBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;

/**
 * A row of tutorial thumbnails. A tap hands the tutorial's link to callback(Object).
 */
public class CourseAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ActionDetailBean.Docs> list;
    private AbstractCallback callback;

    public CourseAdapter(Context context, List<ActionDetailBean.Docs> list) {
        this.context = context;
        setList(list);
    }

    public void setList(List<ActionDetailBean.Docs> list) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never read a null
        // list.
        this.list = list == null ? new ArrayList<>() : list;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_course, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final ActionDetailBean.Docs docs = list.get(position);
        Glide.with(context).load(docs.img).placeholder(R.drawable.nophotos).into(myViewHolder.img);
        myViewHolder.img.setOnClickListener(v -> {
            // Taps do nothing until a callback is set, and they also do nothing for docs without a
            // url.
            if (callback != null && docs.url != null) {
                callback.callback(docs.url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The cast requires adapter_course's root view to be an ImageView; any other root
            // throws ClassCastException here.
            img = (ImageView) itemView;
        }
    }
}
