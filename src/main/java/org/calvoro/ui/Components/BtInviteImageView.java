/*
 * Keeps a static registry of weak references to every invite view created, and each view starts
 * hidden. onResume moves to the UI thread, drops entries whose views were collected and, if any
 * remain, runs one BtInviteStateTask. The task's result sets the visibility of all registered
 * views at once.
 */
package org.calvoro.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.BtInviteStateTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BtInviteBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.messenger.AndroidUtilities;

/**
 * The invite (gift) entry. It shows only while the server says so; onResume asks again for every
 * entry on screen, from any thread.
 */
public class BtInviteImageView extends ImageView {

    private static final List<WeakReference<BtInviteImageView>> views = new ArrayList<>();

    public BtInviteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        // Weak references let the static list hold views without keeping their activities alive
        // after they close.
        views.add(new WeakReference<>(this));
    }

    public static void onResume() {
        AndroidUtilities.runOnUIThread(() -> {
            views.removeIf(v -> v.get() == null);
            if (views.isEmpty()) {
                return;
            }
            new TaskHelper<>().execute(new BtInviteStateTask(), new ICallback<CommonListBean<BtInviteBean>>() {
                @Override
                public void onPostExecute(Object tag, Code code, Exception e, CommonListBean<BtInviteBean> bean) {
                    // A failure, a null response or missing data hides the entry. Only a
                    // successful reply whose data.show is true makes it visible.
                    boolean show = bean != null && bean.success() && bean.data != null && bean.data.show;
                    for (WeakReference<BtInviteImageView> view : views) {
                        if (view.get() != null) {
                            view.get().setVisibility(show ? VISIBLE : GONE);
                        }
                    }
                }
            });
        });
    }
}
