/*
 * Shows one training classroom as a dialog fragment: a header with image, title, reward and
 * publisher, then three tabs. Tab 0 is an intro web page and tabs 1 and 2 are lists of course
 * items. The constructor logs a click for the training id. createView builds every view, starts
 * the header request through getBanner and loads the intro URL. onClick switches the visible tab
 * through newsType and starts a list's first refresh. The shared LoadingListener then calls
 * getData, whose callback refills that tab's list. All requests except the delayed behavior event
 * go through one TaskHelper, which onFragmentDestroy cancels.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.BehaviorTask;
import org.calvoro.DataTaskHelper.CourseListTask;
import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.TrainInfoTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.ClassroomInfoData;
import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.TrainingDetailAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.NewWebActivity;

public class TrainingDetailActivity extends BaseFragmentDialog implements View.OnClickListener {

    private TextView txt_recommend, txt_golden, txt_ignite;
    private View view_recommend_bottom, view_golden_bottom, view_ignite_bottom;

    private WebView list_recommend;
    private XRecyclerView list_golden, list_ignite;
    private TrainingDetailAdapter adapterGolden, adapterIgnite;

    /**
     * Half the screen width minus a margin, set in createView and used as the banner image's
     * resize width; for example, on a 1080 px wide screen where dp(43) is 129, it is (1080 - 129)
     * / 2 = 475.
     */
    private int width;
    /**
     * One flag per tab (indexed by newsType), so a pending load of one tab does not block another.
     */
    private boolean[] isLoading = new boolean[3];

    /**
     * Only this tab's list starts non-null; the other two stay null until their tab is first
     * opened, and onClick uses that null to decide whether to load.
     */
    private List<NewListBean> recommendData = new ArrayList<>();
    private List<NewListBean> goldenData = null;
    private List<NewListBean> igniteData = null;

    private TaskHelper taskHelper = new TaskHelper();
    /**
     * Index of the visible tab: 0 intro, 1 golden list, 2 ignite list; it also indexes isLoading
     * and selects the branch in the item callback.
     */
    private int newsType = 0;
    /**
     * Per-tab page counters, read and changed only through getPgeNo.
     */
    private int pageNo1 = 0, pageNo2 = 0, pageNo3 = 0;
    private int trainId;
    /**
     * Banner image height in pixels, sent together with width in the resize query built in
     * getBanner.
     */
    private int height = AndroidUtilities.dp(91);

    /**
     * Logs a "train_classroom_click" event for this training with a null callback, so its result
     * is not used.
     */
    public TrainingDetailActivity(int trainId) {
        this.trainId = trainId;
        taskHelper.execute(new GatherCollectTask("train_classroom_click", trainId + "", myPhone), null);
    }

    @Override
    public void onFragmentDestroy() {
        // Cancels the tasks started through taskHelper; the delayed behavior event uses its own
        // TaskHelper and is not covered by this call.
        taskHelper.cancelAll();
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_training_detail, null);

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the item id handled as the back button set above, which closes this
                // fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.setTitle(LocaleController.getString(R.string.DetailsCurse));
        actionBar.setBackgroundColor(Color.parseColor("#542E99"));

        txt_recommend = (TextView) findViewById(R.id.txt_recommend);
        txt_golden = (TextView) findViewById(R.id.txt_golden);
        txt_ignite = (TextView) findViewById(R.id.txt_ignite);
        view_recommend_bottom = findViewById(R.id.view_recommend_bottom);
        view_golden_bottom = findViewById(R.id.view_golden_bottom);
        view_ignite_bottom = findViewById(R.id.view_ignite_bottom);
        txt_recommend.setOnClickListener(this);
        txt_golden.setOnClickListener(this);
        txt_ignite.setOnClickListener(this);
        setTextViewRes(R.id.txt_recommend, R.string.Overview);
        setTextViewRes(R.id.txt_golden, R.string.Video);
        setTextViewRes(R.id.txt_ignite, R.string.PDFResources);
        setTextViewRes(R.id.txt_lear_mine, R.string.LearnMine);

        list_recommend = (WebView) findViewById(R.id.list_recommend);
        setWebSetting();
        // WebView extends AbsoluteLayout, so absolute layout params pin this 5 dp progress bar to
        // the top-left corner of the page, spanning its full width.
        ProgressBar progressbar = new ProgressBar(getParentActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(5), 0, 0));
        Drawable drawable = getParentActivity().getResources().getDrawable(R.drawable.progressbar_color);
        // The replacement drawable takes the bounds of the default progress drawable so it draws
        // in the same area.
        drawable.setBounds(progressbar.getProgressDrawable().getBounds());
        progressbar.setProgressDrawable(drawable);
        list_recommend.addView(progressbar);
        list_recommend.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides when loading finishes and reappears when a later load, such as a
                // reload from the intro tab, reports progress below 100.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    if (progressbar.getVisibility() == View.GONE)
                        progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        list_golden = (XRecyclerView) findViewById(R.id.list_golden);
        list_ignite = (XRecyclerView) findViewById(R.id.list_ignite);
        // Each list gets its own LayoutManager, because a LayoutManager can be attached to only
        // one RecyclerView; a second instance is created for list_ignite below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_golden.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh is off, so refreshes of these lists come only from startRefresh calls in
        // onClick.
        list_golden.setPullRefreshEnabled(false);
        list_golden.setLoadingMoreEnabled(true);
        list_golden.setItemAnimator(null);
        linearLayoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_ignite.setLayoutManager(linearLayoutManager);
        list_ignite.setPullRefreshEnabled(false);
        list_ignite.setLoadingMoreEnabled(true);
        list_ignite.setItemAnimator(null);
        // Both adapters share this item callback, and it branches on newsType at click time rather
        // than on which adapter fired. On tab 1 it logs the click and opens the item's video page
        // from TRAIN_VIDEO with the item id and trainId. Otherwise it opens bean.url in the
        // browser and logs the click; once that request completes, it waits 2000 ms and sends a
        // "train_document_view" behavior event.
        AbstractCallback itemCallback = new AbstractCallback(){
            @Override
            public void callback(Object obj) {
                super.callback(obj);
                final NewListBean bean = (NewListBean) obj;
                if (newsType == 1){
                    taskHelper.execute(new GatherCollectTask("train_course_click", bean.getId()+"", myPhone), null);
                    presentFragment(new NewWebActivity(String.format(AppConfigs.TRAIN_VIDEO, bean.getId(), trainId), true, "train_course_share", bean.getId()));
                }else{
                    Browser.openUrl(getParentActivity(), bean.url);
                    taskHelper.execute(new GatherCollectTask("train_course_click", bean.getId()+"", myPhone), new ICallback<BaseResultBean>(){
                        @Override
                        public void onPostExecute(Object tag, Code code, Exception e, BaseResultBean result) {
                            super.onPostExecute(tag, code, e, result);
                            // new Handler() binds to the looper of the thread running
                            // onPostExecute, which must have one; the event then goes out 2000 ms
                            // after the click log completes, whether or not that log succeeded.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A fresh TaskHelper is used here, so this event is not
                                    // cancelled by taskHelper.cancelAll in onFragmentDestroy.
                                    new TaskHelper().execute(new BehaviorTask(NewWebActivity.class.getName(), "train_document_view", bean.getId()), null);
                                }
                            }, 2000);
                        }
                    });
                }
            }
        };
        // goldenData and igniteData are still null here; onClick hands each adapter a real list
        // through setList just before that tab's first refresh.
        adapterGolden = new TrainingDetailAdapter(getParentActivity(), goldenData);
        adapterGolden.setCallback(itemCallback);
        list_golden.setAdapter(adapterGolden);
        adapterIgnite = new TrainingDetailAdapter(getParentActivity(), igniteData);
        // Only the ignite adapter is set to type 1; the golden adapter keeps its default type.
        adapterIgnite.setType(1);
        adapterIgnite.setCallback(itemCallback);
        list_ignite.setAdapter(adapterIgnite);

        // Both lists share this listener. onRefresh loads the visible tab and does nothing while
        // that tab's request is still pending.
        XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (!isLoading[newsType])
                    getData(newsType);
            }

            @Override
            public void onLoadMore() {
                // For list tabs with no request pending, load-more only ends the footer spinner at
                // once; no further page is requested from here.
                if (!isLoading[newsType] && newsType != 0){
                    if (newsType == 1){
                        list_golden.loadMoreComplete();
                    }else{
                        list_ignite.loadMoreComplete();
                    }
                }
            }
        };
        list_golden.setLoadingListener(loadingListener);
        list_ignite.setLoadingListener(loadingListener);

        width = context.getResources().getDisplayMetrics().widthPixels;
        // Screen width minus 43 dp of margin, halved; see the example on the width field.
        width = (width - AndroidUtilities.dp(43)) / 2;
        // The header request and the intro page load both start here and run independently of each
        // other.
        getBanner();
        list_recommend.loadUrl(String.format(AppConfigs.TRAIN_INTRO, trainId));
        return fragmentView;
    }

    /**
     * Requests the training's info, and fills the header views only when the result reports
     * success and carries data; on any failure the header keeps its layout defaults.
     */
    private void getBanner(){
        taskHelper.execute(new TrainInfoTask(trainId), new ICallback<ResultBean2<ClassroomInfoData>>(){
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, ResultBean2<ClassroomInfoData> bean) {
                if (bean != null && bean.success() && bean.data != null){
                    ImageView img = (ImageView) fragmentView.findViewById(R.id.img);
                    String url = bean.data.img;
                    // The resize query is appended only to a non-null URL that has no query yet,
                    // so an existing query is not broken by a second '?'. With width 475 and
                    // height 273, the URL gains "?x-oss-process=image/resize,m_fill,w_475,h_273".
                    if (url != null && !url.contains("?")) {
                        url += "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
                    }
                    Glide.with(getParentContext()).load(url).placeholder(R.drawable.nophotos).into(img);
                    ((TextView)fragmentView.findViewById(R.id.txt_title)).setText(bean.data.title);
                    ((TextView)fragmentView.findViewById(R.id.rewardVal)).setText(bean.data.rewardVal+"BT");
                    ((TextView)fragmentView.findViewById(R.id.publisher)).setText(bean.data.publisher);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the current tab reloads it: the intro page reloads, and a list starts a refresh.
        // Tapping another tab bolds its label, shows its underline and view, hides the others and
        // sets newsType. On a list tab's first visit it also creates the backing list and starts
        // the first refresh.
        int id = v.getId();
        if (id == R.id.txt_recommend) {
            if (newsType == 0) {
                list_recommend.reload();
            } else {
                txt_recommend.setTypeface(Typeface.DEFAULT_BOLD);
                txt_golden.setTypeface(Typeface.DEFAULT);
                txt_ignite.setTypeface(Typeface.DEFAULT);
                view_recommend_bottom.setVisibility(View.VISIBLE);
                view_golden_bottom.setVisibility(View.INVISIBLE);
                view_ignite_bottom.setVisibility(View.INVISIBLE);
                list_recommend.setVisibility(View.VISIBLE);
                list_golden.setVisibility(View.GONE);
                list_ignite.setVisibility(View.GONE);
                newsType = 0;
            }
        } else if (id == R.id.txt_golden) {
            if (newsType == 1) {
                // startRefresh triggers the shared listener's onRefresh, which calls getData(1)
                // unless a tab 1 request is still pending.
                list_golden.startRefresh();
            } else {
                txt_recommend.setTypeface(Typeface.DEFAULT);
                txt_golden.setTypeface(Typeface.DEFAULT_BOLD);
                txt_ignite.setTypeface(Typeface.DEFAULT);
                view_recommend_bottom.setVisibility(View.INVISIBLE);
                view_golden_bottom.setVisibility(View.VISIBLE);
                view_ignite_bottom.setVisibility(View.INVISIBLE);
                list_recommend.setVisibility(View.GONE);
                list_golden.setVisibility(View.VISIBLE);
                list_ignite.setVisibility(View.GONE);
                newsType = 1;
                // Only the first visit loads data; later switches back keep the items already
                // shown without asking again.
                if (goldenData == null) {
                    goldenData = new ArrayList<>();
                    adapterGolden.setList(goldenData);
                    list_golden.startRefresh();
                }
            }
        } else if (id == R.id.txt_ignite) {
            if (newsType == 2) {
                list_ignite.startRefresh();
            } else {
                txt_recommend.setTypeface(Typeface.DEFAULT);
                txt_golden.setTypeface(Typeface.DEFAULT);
                txt_ignite.setTypeface(Typeface.DEFAULT_BOLD);
                view_recommend_bottom.setVisibility(View.INVISIBLE);
                view_golden_bottom.setVisibility(View.INVISIBLE);
                view_ignite_bottom.setVisibility(View.VISIBLE);
                list_recommend.setVisibility(View.GONE);
                list_golden.setVisibility(View.GONE);
                list_ignite.setVisibility(View.VISIBLE);
                newsType = 2;
                if (igniteData == null) {
                    igniteData = new ArrayList<>();
                    adapterIgnite.setList(igniteData);
                    list_ignite.startRefresh();
                }
            }
        }
    }

    /**
     * Loads the whole list for one tab with CourseListTask(newsType, trainId); no page number is
     * sent. The parameter shadows the field, so the callback fills the tab the request was made
     * for even if the user has switched tabs in the meantime. A successful result replaces the
     * tab's items with clear then addAll, so every refresh is a full reload; an empty or null data
     * list leaves the tab empty.
     */
    private synchronized void getData(final int newsType) {
        isLoading[newsType] = true;
        taskHelper.execute(new CourseListTask(newsType, trainId), new ICallback<ResultBean2<List<NewListBean>>>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, ResultBean2<List<NewListBean>> newlistBean) {
                // This tab's isLoading is cleared before the result is checked, so a failed request
                // does not block later refreshes.
                isLoading[newsType] = false;
                if (newlistBean != null && newlistBean.success()) {
                    if (newsType == 0) {
                        recommendData.clear();
                        if (newlistBean.data != null) {
                            recommendData.addAll(newlistBean.data);
                        }
                    } else if (newsType == 1) {
                        goldenData.clear();
                        if (newlistBean.data != null) {
                            goldenData.addAll(newlistBean.data);
                        }
                        adapterGolden.notifyDataSetChanged();
                        // An empty result shows the "no data" footer text; otherwise the footer
                        // reads as the end of the list.
                        if (goldenData.size() == 0) {
                            list_golden.setNoDataString(R.string.TrainNoData);
                        } else {
                            list_golden.setNoDataString(R.string.xlistview_footer_hint_not_more);
                        }
                        // true is passed when data is null or has fewer than 10 items; for
                        // example, 7 items pass true and 10 items pass false.
                        if (newlistBean.data != null && newlistBean.data.size() >= 10) {
                            list_golden.loadMoreComplete(false);
                        } else {
                            list_golden.loadMoreComplete(true);
                        }
                        list_golden.refreshComplete();
                    } else if (newsType == 2) {
                        igniteData.clear();
                        if (newlistBean.data != null) {
                            igniteData.addAll(newlistBean.data);
                        }
                        adapterIgnite.notifyDataSetChanged();
                        if (igniteData.size() == 0) {
                            list_ignite.setNoDataString(R.string.TrainNoData);
                        } else {
                            list_ignite.setNoDataString(R.string.xlistview_footer_hint_not_more);
                        }
                        if (newlistBean.data != null && newlistBean.data.size() >= 10) {
                            list_ignite.loadMoreComplete(false);
                        } else {
                            list_ignite.loadMoreComplete(true);
                        }
                        list_ignite.refreshComplete();
                    }
                } else if (newsType != 0) {
                    if (newsType == 1) {
                        list_golden.loadMoreComplete();
                        list_golden.refreshComplete();
                    } else {
                        list_ignite.loadMoreComplete();
                        list_ignite.refreshComplete();
                    }
                }
            }
        });
    }

    /**
     * Adjusts and returns the page counter of the tab in the newsType field: reset sets it to 0,
     * add increments it, and any other value only reads it. For example, with newsType 2 and
     * pageNo3 at 0, two add calls return 1 and then 2.
     */
    private int getPgeNo(Types type) {
        if (type == Types.reset) {
            if (newsType == 0) {
                pageNo1 = 0;
            } else if (newsType == 1) {
                pageNo2 = 0;
            } else {
                pageNo3 = 0;
            }
        } else if (type == Types.add) {
            if (newsType == 0) {
                pageNo1++;
            } else if (newsType == 1) {
                pageNo2++;
            } else {
                pageNo3++;
            }
        }
        if (newsType == 0) {
            return pageNo1;
        } else if (newsType == 1) {
            return pageNo2;
        }
        return pageNo3;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets up the intro WebView: JavaScript and DOM storage on, wide viewport with overview mode
     * so the page is laid out to fit the screen, pinch zoom without on-screen controls, and no
     * cache, so each load goes to the network.
     */
    private void setWebSetting() {
        WebSettings settings = list_recommend.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setDatabaseEnabled(true);
        // The mixed-content and third-party cookie calls need API 21 or later, so older devices
        // skip them.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(list_recommend, true);
        }
    }

    /**
     * Argument to getPgeNo: reset sets the current tab's page to 0, and add moves it forward by
     * one.
     */
    public enum Types{
        reset, add
    }
}
