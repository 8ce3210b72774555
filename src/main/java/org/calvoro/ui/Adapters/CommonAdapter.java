/*
 * Base class for adapters that supply only a layout id and a holder factory. onCreateViewHolder
 * inflates getLayoutId() and wraps the view with getHolder, and the default onBindViewHolder only
 * wires a row click to the shared callback. Subclasses override onBindViewHolder to fill their
 * views, reaching list, context and callback directly as public fields. setTextViewHtml is a
 * helper that shows plain text with line breaks and spaces kept.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.support.widget.RecyclerView;

/**
 * 通用适配器
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter {
    public Context context;
    /**
     * May be null until setList runs; getItemCount reports zero rows then, so binding is not
     * reached.
     */
    public List<T> list;
    public AbstractCallback callback;

    public CommonAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    public void setList(List<T> list) {
        this.list = list;
        // A null argument becomes an empty list, so after setList the field is never null.
        if (list == null) {
            this.list = new ArrayList<>();
        }
    }

    public List<T> getList() {
        return list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching lets the layout's root size parameters apply,
        // while RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        MyViewHolder holder = getHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The callback is invoked twice per click, first with the position and then
                    // with the list item at that position.
                    callback.callback(position);
                    callback.callback(list.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public abstract MyViewHolder getHolder(View view);

    public abstract int getLayoutId();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Kept in this class's own field so subclasses and findViewById can read it by name.
            this.itemView = itemView;
        }

        /**
         * The generic return lets callers assign the result to any View subtype without a cast; a
         * wrong type fails with ClassCastException at the assignment.
         */
        public <T extends View> T findViewById(@IdRes int id) {
            return (T) itemView.findViewById(id);
        }
    }

    public void setTextViewHtml(TextView textView, String content) {
        // Newlines become <br/> and spaces become &nbsp; so HTML does not collapse them, e.g. "a
        // b\nc" becomes "a&nbsp;&nbsp;b<br/>c". Other markup in content is still interpreted.
        if (content!=null && content.length()>0){
            content = content.replace("\n", "<br/>").replace(" ", "&nbsp;");
        }
        // FROM_HTML_MODE_LEGACY keeps the parsing behavior of the older single-argument call, so
        // both branches render the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(content));
        }
    }

}
