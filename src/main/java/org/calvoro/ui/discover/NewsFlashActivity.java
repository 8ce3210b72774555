/*
 * Shows a paged list of short news items in a pull-to-refresh list and turns a tapped item into an
 * image to share. findView builds the list and its listeners and calls startRefresh, which leads
 * to getListData; the result arrives in groupCallback, which fills the shared mNewListBean list
 * and adjusts pageNo. The isLoading flag is shared by the loading listener, getListData and
 * groupCallback, so a new page request starts only after the previous one has finished. Tapping an
 * item fetches its full record, fills the layout's root ScrollView, captures it after a short
 * delay, saves the image and opens a share chooser. onFragmentDestroy cancels the list requests.
 */
package org.calvoro.ui.discover;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.ShortNewsInfo;
import org.calvoro.DataTaskHelper.ShortNewsTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.ImageUtils;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.NewsFlashAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class NewsFlashActivity extends BaseFragmentDialog {
    private XRecyclerView listview;
    /**
     * Zero-based page index sent to ShortNewsTask; refresh resets it to 0 and load-more raises it
     * before the request.
     */
    private int pageNo = 0;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private List<NewListBean> mNewListBean = new ArrayList<>();
    private NewsFlashAdapter mFindAdapter;
    /**
     * True while a list page request is running; it is set in getListData and cleared at the end
     * of groupCallback.
     */
    private boolean isLoading = false;
    /**
     * Created lazily and reused for every list page, so onFragmentDestroy can cancel those
     * requests through it.
     */
    private TaskHelper taskHelper;

    public NewsFlashActivity() {
        super();
    }

    @Override
    public View createView(Context context) {
        // The same layout holds both the list and the root ScrollView that later serves as the
        // share card.
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_hot_group, null);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString(R.string.txt_hang));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 closes the fragment; any other id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        findView();
        // From API 23 the storage permission has to be granted at runtime before the shared image
        // can be saved. The request is made once, with code 101, as soon as any listed permission
        // is missing, and its result is not handled here.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String per : mPermissionList) {
                if (getParentActivity().checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    getParentActivity().requestPermissions(mPermissionList, 101);
                    break;
                }
            }
        }
        return fragmentView;
    }

    /**
     * The bitmap height is the sum of the children's heights, so content scrolled out of sight is
     * also captured. For example, children of 800 and 400 px give a 1200 px bitmap as wide as the
     * view. Each child gets a white background before drawing because RGB_565 has no alpha, and
     * that colour stays on the child afterwards.
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(
                    Color.parseColor("#ffffff"));
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(),h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    public static Bitmap getFullWebViewSnapshot(ScrollView webview) {
        // An UNSPECIFIED spec on both axes lets the view measure at its full content size, and the
        // layout call then applies that size before drawing.
        int spec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);
        webview.measure(spec, spec);
        webview.layout(0, 0, webview.getMeasuredWidth(), webview.getMeasuredHeight());
        webview.setDrawingCacheEnabled(true);
        webview.buildDrawingCache();
        // Bitmap sized to the view's full measured content
        Bitmap bitmap = Bitmap.createBitmap(webview.getMeasuredWidth(),
                webview.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, webview.getMeasuredHeight(),paint);
        webview.draw(canvas);
        return bitmap;
    }

    private void findView() {
        // Returns early when no view was inflated, so none of the widgets below are touched.
        if (fragmentView == null)
            return;

        listview = (XRecyclerView) fragmentView.findViewById(R.id.listview);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        listview.setLayoutManager(mLinearLayoutManager);
        listview.setPullRefreshEnabled(true);
        listview.setLoadingMoreEnabled(true);
        listview.setItemAnimator(null);
        mFindAdapter = new NewsFlashAdapter(getParentActivity(), mNewListBean);
        mFindAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int position) {
                super.callback(position);
                NewsFlashActivity.this.needShowProgress();
                // The detail request uses its own new TaskHelper rather than the shared one, so
                // cancelAll in onFragmentDestroy does not reach it.
                new TaskHelper<>().execute(new ShortNewsInfo(mNewListBean.get(position).getId()), new ICallback<ResultBean2<NewListBean>>() {
                    @Override
                    public void onPostExecute(Object task, Code code, Exception exception, ResultBean2<NewListBean> result) {
                        super.onPostExecute(task, code, exception, result);
                        // A null result, an unsuccessful result or missing data all go to the else
                        // branch, which hides the progress and shows the failure toast.
                        if (result != null && result.success() && result.data != null) {
                            NewListBean newListBean = result.data;
                            // The root ScrollView is filled with the tapped item's fields and then
                            // captured whole by getBitmapByView.
                            ScrollView view = (ScrollView) fragmentView.findViewById(R.id.root);
                            TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
                            txt_title.setText(newListBean.getTitle());
                            TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
                            // The two leading spaces indent the first line of the content.
                            txt_content.setText("  " + newListBean.getContent());
                            TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
                            txt_time.setText(TimeUtils.getWeekTime(newListBean.getCreateTime()));
                            TextView txt_source = (TextView) view.findViewById(R.id.txt_source);
                            txt_source.setText(newListBean.getSource());
                            ImageView img_code = (ImageView) view.findViewById(R.id.image_code);
                            img_code.setImageBitmap(ImageUtils.createCode("http://www.newsapp.example", AndroidUtilities.dp(120)));
                            // Delay so the filled-in layout is drawn before the snapshot is taken
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        NewsFlashActivity.this.needHideProgress();
                                        Bitmap bitmap = getBitmapByView(view);
                                        File f = ImageUtils.saveImageToGallery(getParentActivity(), bitmap);
                                        Intent intentShare = new Intent(Intent
                                                .ACTION_SEND);
                                        intentShare.setType("image/*");
                                        // From API 24 a content Uri from the FileProvider is
                                        // shared along with a read grant for the receiving app. If
                                        // getUriForFile throws, the plain file Uri is used
                                        // instead, which is also what older versions get.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            try {
                                                Uri uri = FileProvider.getUriForFile(getParentActivity(), "org.calvoro.messenger.provider", f);
                                                intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                                                intentShare.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            } catch (Exception e) {
                                                intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        } else {
                                            intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                        }
                                        // Request code 500 is passed, but no result is handled in
                                        // this class.
                                        getParentActivity().startActivityForResult(Intent
                                                .createChooser
                                                        (intentShare, "币航快讯分享"),
                                                500);
                                    } catch (Exception e) {
                                        KLog.e(e);
                                        NewsFlashActivity.this.toast(R.string.VoipFailed);
                                    }
                                }
                            }, 250);
                        } else {
                            NewsFlashActivity.this.needHideProgress();
                            NewsFlashActivity.this.toast(R.string.VoipFailed);
                        }
                    }
                });

            }
        });
        listview.setAdapter(mFindAdapter);
        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh that arrives while a request is running only stops the indicators, and
                // pageNo is left as it is.
                if (!isLoading) {
                    pageNo = 0;
                    getListData();
                } else {
                    loadComplete();
                }
            }

            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    // The page number is raised before the request; groupCallback lowers it again
                    // if the request fails.
                    pageNo++;
                    getListData();
                } else {
                    loadComplete();
                }
            }
        });
        listview.startRefresh();
    }

    /**
     * Together with synchronized, the isLoading check keeps a second page request from starting
     * while one is already running.
     */
    private synchronized void getListData() {
        if (isLoading)
            return;
        isLoading = true;
        if (taskHelper == null) {
            taskHelper = new TaskHelper<>();
        }
        // pageNo cannot change while isLoading is set, so groupCallback reads the same page number
        // that was requested.
        taskHelper.execute(new ShortNewsTask(pageNo), groupCallback);
    }

    private void loadComplete() {
        listview.refreshComplete();
        listview.loadMoreComplete();
    }

    private ICallback<ResultBean> groupCallback = new ICallback<ResultBean>() {
        @Override
        public void onPostExecute(Object task, Code code, Exception exception, ResultBean result) {
            // Both the refresh and load-more indicators are stopped first, whatever the outcome.
            loadComplete();
            switch (code) {
                case SUCCESS:
                    if (result != null && result.success()) {
                        // Page 0 replaces the whole list; later pages are appended to it.
                        if (pageNo == 0)
                            mNewListBean.clear();
                        if (result.data != null) {
                            mNewListBean.addAll(result.data);
                        }
                        mFindAdapter.notifyDataSetChanged();
                        // A page with fewer than 10 items means there is nothing more to load
                        if (result.data != null && result.data.size() >= 10) {
                            listview.loadMoreComplete(false);
                        } else {
                            listview.loadMoreComplete(true);
                        }
                        break;
                    }
                    // An unsuccessful result counts as a failed request.
                default:
                    // The failed page is asked for again by the next load-more.
                    if (pageNo > 0) {
                        pageNo--;
                    }
                    break;
            }
            // Cleared on every outcome, including failures, so the next pull or scroll can start a
            // request.
            isLoading = false;
        }
    };

    @Override
    public void onFragmentDestroy() {
        // Only requests made through taskHelper are cancelled; the per-item detail requests are
        // not.
        super.onFragmentDestroy();
        if (taskHelper != null) {
            taskHelper.cancelAll();
        }
    }

}
