/*
 * Shows a paged news feed with a horizontal category strip and ads mixed into the list. findView
 * wires both lists, and each pull-to-refresh or load-more goes through getListData, which runs a
 * NewListTask for the current newsType and pageNo and hands the result to groupCallback. isLoading
 * keeps requests from overlapping, and pageNo is rolled back when a page fails. Ads come from
 * loadAd, which uses the bytedance open-ad SDK when TTAdManagerHolder.isLocalAd() is true and
 * otherwise falls back to Google Mobile Ads banners in loadGGAd. Rendered ad views go to
 * FindAdapter, and every ad object is kept in a list so onFragmentDestroy can destroy it.
 */
package org.calvoro.ui.discover;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.NewListTask;
import org.calvoro.DataTaskHelper.NewsTypeTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.beans.TitleBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.TTAdManagerHolder;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.FindAdapter;
import org.calvoro.ui.Adapters.TitlesAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.NewWebActivity;

public class NewsActivity extends BaseFragmentDialog implements View.OnClickListener {

    private final static int search_button = 0;

    private XRecyclerView listview;

    private RecyclerView list_title;

    /**
     * Zero-based page index sent with each list request; 0 makes groupCallback replace the list
     * instead of appending to it.
     */
    private int pageNo = 0;

    private FindAdapter mFindAdapter;

    /**
     * The same list instance is given to FindAdapter, so groupCallback changes what the adapter
     * shows by mutating it and then notifying.
     */
    private List<NewListBean> mNewListBean = new ArrayList<>();

    /**
     * Shared by reference with TitlesAdapter; once getTypes has filled it, index 0 is the locally
     * built "all" entry with id 0.
     */
    private List<TitleBean> titleBeans = new ArrayList<>();

    private TitlesAdapter titlesAdapter;

    /**
     * Index into titleBeans of the highlighted tab, used to clear its highlight when another tab
     * is picked.
     */
    private int titleSelected = 0;

    /**
     * Category id sent to NewListTask; it comes from the constructor or the tapped tab, and 0 is
     * the "all" entry.
     */
    private int newsType = 0;

    /**
     * Set by getListData and cleared when groupCallback finishes or when a category switch cancels
     * the running task.
     */
    private boolean isLoading = false;


    private TaskHelper taskHelper;

    /**
     * Handles every list page; it runs for both refresh and load-more and decides between replace
     * and append from pageNo.
     */
    private ICallback<ResultBean> groupCallback = new ICallback<ResultBean>(){
        @Override
        public void onPostExecute(Object requestData, Code resultCode, Exception error, ResultBean data) {
            // Both spinners are stopped before branching, so success and failure alike end the
            // loading indicators.
            loadComplete();
            switch (resultCode) {
                case SUCCESS:
                    if (data != null && data.success()) {
                        // Page 0 replaces the list; every later page appends and also asks for
                        // another ad batch, so a longer feed gets more ad views.
                        if (pageNo == 0) {
                            mNewListBean.clear();
                        } else {
                            loadAd(getParentActivity(), "YOUR_PANGLE_CODE_ID");
                        }

                        if (data.news != null) {
                            // Once the adapter holds an ad view, a blank NewListBean is inserted
                            // as the second item of each appended page, e.g. a page of 10 articles
                            // becomes 11 entries with the blank one after the first article.
                            if (pageNo != 0 && data.news != null &&
                                    data.news.size() > 0 && mFindAdapter.getAdViewSize() > 0) {
                                data.news.add(1, new NewListBean());
                            }
                            mNewListBean.addAll(data.news);
                        }

                        mFindAdapter.notifyDataSetChanged();

                        // 10 is the page size this check assumes: a page of 10 or more passes
                        // false, while a shorter page or a missing news list passes true to
                        // loadMoreComplete.
                        if (data.news != null && data.news.size() >= 10) {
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
            // Cleared after both branches so the next refresh or load-more can start a request.
            isLoading = false;
        }
    };

    /**
     * Wall-clock milliseconds of the first ad batch loaded since the last reset; 0 means none yet.
     * onResume uses it to age out ads.
     */
    private long loadAdTime;

    public NewsActivity() {
    }

    /**
     * Preselects a category; getTypes highlights the tab whose id matches it.
     */
    public NewsActivity(int type) {
        newsType = type;
    }

    @Override
    public View createView(Context context) {

        setSwipeBackEnabled(false);
        // fragmentView must exist before findView runs, because findView looks up every child view
        // in it.
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_news, null);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString(R.string.News));
        actionBar.setAddToContainer(false);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {

                // Item id -1 is handled as the back arrow set just above and closes this fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        findView();

        return fragmentView;
    }


    @Override
    public boolean onBackPressed() {
        // Back sends the host activity's whole task to the background instead of closing this
        // fragment.
        getParentActivity().moveTaskToBack(false);
        return false;
    }


    private void findView() {
        listview = (XRecyclerView) fragmentView.findViewById(R.id.listview);
        list_title = (RecyclerView) fragmentView.findViewById(R.id.list_title);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity(), RecyclerView.VERTICAL, false);
        listview.setLayoutManager(linearLayoutManager);

        listview.setPullRefreshEnabled(true);
        listview.setLoadingMoreEnabled(true);
        listview.setItemAnimator(null);

        // The adapter wraps mNewListBean directly, so later changes to that list reach it without
        // being passed again.
        mFindAdapter = new FindAdapter(getParentActivity(), mNewListBean);

        mFindAdapter.setCallback(new AbstractCallback(){
            @Override
            public void callback(int position) {
                super.callback(position);

                // A "read_news" event for the article id is sent through taskHelper, which
                // getTypes or getListData created during the first refresh.
                taskHelper.execute(new GatherCollectTask("read_news", mNewListBean.get(position).getId(), myPhone), null);

                // The article page URL is formatted from AppConfigs.BT_CONSULT_PAGE with the
                // article id and the current account's client phone, then opened with the
                // article's source, title and image as its share data.
                String str = String.format(AppConfigs.BT_CONSULT_PAGE, mNewListBean.get(position).getId(), UserConfig.getInstance(UserConfig.selectedAccount).getMyClientPhone());
                NewWebActivity newWebActivity = new NewWebActivity(str, true, "share_news", mNewListBean.get(position).getId());
                newWebActivity.setShare(mNewListBean.get(position).getSource(), mNewListBean.get(position).getTitle());
                newWebActivity.setShareThumb(mNewListBean.get(position).getImgUrl());
                presentFragment(newWebActivity);

            }

            @Override
            public void callback() {
                super.callback();
            }
        });

        listview.setAdapter(mFindAdapter);

        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 0 and fetches the categories only while the tab list
                // is still empty; during a running request it just stops the spinner.
                if (!isLoading) {
                    pageNo = 0;

                    if (titleBeans == null || titleBeans.size() == 0) {
                        getTypes();
                    }

                    getListData();
                } else {
                    loadComplete();
                }

            }

            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    // The page number is raised before the request, and groupCallback lowers it
                    // again if that page fails, so a retry asks for the same page.
                    pageNo++;
                    getListData();
                } else {
                    loadComplete();
                }
            }
        });
        // Called after the listener is set, so this first refresh reaches onRefresh and loads page
        // 0.
        listview.startRefresh();

        fragmentView.findViewById(R.id.line_market).setOnClickListener(this);
        fragmentView.findViewById(R.id.line_hang).setOnClickListener(this);

        LinearLayoutManager linearLayoutManagerT = new LinearLayoutManager(getParentActivity(), RecyclerView.HORIZONTAL, false);
        list_title.setLayoutManager(linearLayoutManagerT);
        list_title.setItemAnimator(null);

        titlesAdapter = new TitlesAdapter(getParentActivity(), titleBeans);
        list_title.setAdapter(titlesAdapter);
        titlesAdapter.notifyDataSetChanged();

        titlesAdapter.setCallback(new AbstractCallback(){
            @Override
            public void callback(int position) {
                super.callback(position);

                // Tapping the tab that is already selected changes nothing and starts no reload.
                if (titleSelected == position) {
                    return;
                }
                titleBeans.get(titleSelected).setSelected(false);
                titleBeans.get(position).setSelected(true);
                titlesAdapter.notifyDataSetChanged();
                titleSelected = position;
                // The tab's id becomes the list filter, e.g. the "all" tab at index 0 gives
                // newsType 0.
                newsType = titleBeans.get(position).id;
                // A request still running is for the old category, so it is dropped and the
                // refresh loads the new one.
                if (isLoading) {
                    taskHelper.cancelAll();
                    isLoading = false;
                }
                listview.startRefresh();
            }
        });

        // The stored language, "zh" when unset, picks between two sets of icons for the market and
        // news buttons.
        String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
        ImageView line_market = (ImageView) findViewById(R.id.line_market);
        ImageView line_hang = (ImageView) findViewById(R.id.line_hang);
        if ("zh".equals(language)) {
            line_market.setBackgroundResource(R.drawable.icon_market);
            line_hang.setBackgroundResource(R.drawable.icon_news);
        } else {
            line_market.setBackgroundResource(R.drawable.icon_market_en);
            line_hang.setBackgroundResource(R.drawable.icon_news_en);
        }

        // The first ad batch is asked for as soon as the views exist, before any page after the
        // first loads.
        loadAd(getParentActivity(), "YOUR_PANGLE_CODE_ID");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload ads once the loaded ones are older than 50 minutes
        if (loadAdTime != 0 && loadAdTime < System.currentTimeMillis() - 50 * 60 * 1000) {
            if (TTAd != null) {
                // Expired ads are moved to destroyAd rather than dropped, so onFragmentDestroy
                // still destroys them. Resetting loadAdTime lets the next batch stamp a new time;
                // e.g. ads loaded at time T are replaced on a resume after T plus 51 minutes.
                destroyAd.addAll(TTAd);
            }
            TTAd.clear();

            loadAdTime = 0;

            loadAd(getParentActivity(), "YOUR_PANGLE_CODE_ID");
        }
    }

    /**
     * Builds the category tabs. A failed or empty reply returns and leaves the current tabs
     * untouched. Otherwise the list becomes the local "all" entry followed by the server's types,
     * and the first tab whose id equals newsType is highlighted. If none matches, no tab is
     * highlighted and titleSelected keeps its old value.
     */
    private void getTypes() {

        if (taskHelper == null) {
            taskHelper = new TaskHelper();
        }

        taskHelper.execute(new NewsTypeTask(), new ICallback<ResultBean>(){
            @Override
            public void onPostExecute(Object requestData, Code resultCode, Exception error, ResultBean data) {
                super.onPostExecute(requestData, resultCode, error, data);

                if (data == null || !data.success() || data.types == null) {
                    return;
                }

                titleBeans.clear();

                TitleBean titles = new TitleBean();
                titles.id = 0;
                titles.name = LocaleController.getString(R.string.SuggestStickersAll);
                titleBeans.add(titles);


                titleBeans.addAll(data.types);

                for (int i = 0; i < titleBeans.size(); i++) {
                    TitleBean titleBean = titleBeans.get(i);
                    if (titleBean.id == newsType) {
                        titleBean.setSelected(true);
                        titleSelected = i;
                        break;
                    }
                }

                titlesAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * synchronized together with the isLoading check lets only one list request run at a time; the
     * TaskHelper is created on first use.
     */
    private synchronized void getListData() {

        if (isLoading)
            return;

        isLoading = true;

        if (taskHelper == null) {
            taskHelper = new TaskHelper();
        }

        taskHelper.execute(new NewListTask(newsType, pageNo), groupCallback);
    }


    /**
     * Ends both the pull-to-refresh and the load-more indicators, whichever one is showing.
     */
    private void loadComplete() {
        listview.refreshComplete();
        listview.loadMoreComplete();
    }

    /**
     * Pending tasks are cancelled before the ad objects are destroyed. Both the live Pangle ads
     * and those moved to destroyAd are destroyed, along with every Google AdView that was created.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();

        if (taskHelper != null) {
            taskHelper.cancelAll();
        }

        if (TTAd != null) {
            for (TTNativeExpressAd ad : TTAd) {
                ad.destroy();
            }
            for (TTNativeExpressAd ad : destroyAd) {
                ad.destroy();
            }
        }
        for (AdView ad : ggAdViews) {
            ad.destroy();
        }
    }


    @Override
    public void onClick(View view) {

        // The market button opens MarketActivity inside this app; the news button opens a fixed
        // web page in the browser.
        int i = view.getId();
        if (i == R.id.line_market) {
            presentFragment(new MarketActivity());
        }else if (i == R.id.line_hang) {
            Browser.openUrl(getParentContext(), "https://partner.example/index.html");
        }
    }

    /**
     * Google banner path, used when local ads are off or a Pangle load or render fails. It stops
     * once the adapter holds more than 5 ad views. Each AdView is kept in ggAdViews for later
     * destruction, and it reaches the adapter only after onAdLoaded.
     */
    public void loadGGAd() {
        if (mFindAdapter.getAdViewSize() > 5) {
            return;
        }

        final AdView adGGView = new AdView(getParentActivity());
        ggAdViews.add(adGGView);
        int width = ((WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();

        int px = AndroidUtilities.dp(32);
        adGGView.setAdSize(AdSize.LARGE_BANNER);
        adGGView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        AdRequest request = new AdRequest.Builder().build();

        adGGView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mFindAdapter.setAdView(adGGView);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                // Only error code 0 is logged; other failure codes pass silently.
                if (i == 0) {
                    KLog.e("onAdFailedToLoad" + i);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing a banner is reported through TTAdManagerHolder.click with a fixed id.
                TTAdManagerHolder.click("123");
            }

        });

        adGGView.loadAd(request);
    }

    /**
     * TTAd holds the Pangle ads in use and drives the size cap in loadAd; destroyAd holds ads
     * retired by dislike or expiry until the fragment is destroyed; ggAdViews holds every Google
     * banner created.
     */
    private List<TTNativeExpressAd> TTAd = new ArrayList<>();
    private List<TTNativeExpressAd> destroyAd = new ArrayList<>();
    private List<AdView> ggAdViews = new ArrayList<>();
    /**
     * Requests 2 express ads per call. The cap is checked before the request, so with 5 ads held a
     * call still goes out and TTAd can reach 7.
     */
    public void loadAd(Activity activity, String codeId) {
        if (!TTAdManagerHolder.isLocalAd()) {
            loadGGAd();
            return;
        }

        if (TTAd.size() > 5) {
            return;
        }

        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

        int width = ((WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();

        int px = AndroidUtilities.dp(32);

        // Ads are sized to the screen width less 32 dp of margin, with a fixed height of 119.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)//广告位id
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setExpressViewAcceptedSize(AndroidUtilities.px2dp(width - px), 119)
                .build();

        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed Pangle request hides the progress indicator and falls back to a Google
                // banner.
                needHideProgress();
                KLog.e(message);
                loadGGAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0){
                    return;
                }
                // Only the first batch sets the time, so ad age is measured from the oldest batch
                // still held.
                if (loadAdTime == 0) {
                    loadAdTime = System.currentTimeMillis();
                }

                TTAd.addAll(ads);

                for (TTNativeExpressAd ad : ads) {
                    adRender(activity, ad, mFindAdapter, codeId);
                }
                needHideProgress();
            }
        });
    }

    /**
     * Wires one express ad to the feed. Its view reaches the adapter only on render success, a
     * render failure falls back to a Google banner, and clicks are reported with the ad's code id.
     */
    private void adRender(Activity activity, final TTNativeExpressAd adNative, final FindAdapter adapter, final String codeId) {
        //设置广告互动监听回调
        adNative.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

                TTAdManagerHolder.click(codeId);
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                KLog.e(msg);
                loadGGAd();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                adapter.setAdView(view);
            }


            @Override
            public void onAdDismiss() {
            }
        });
        //dislike设置
        adNative.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // A dismissed ad is removed from the list and from TTAd, so later size checks
                // allow a replacement; destroyAd keeps it for onFragmentDestroy.
                adapter.removeAdView();
                TTAd.remove(adNative);
                destroyAd.add(adNative);
            }

            @Override
            public void onCancel() {
            }
        });
        // render is called after both listeners are attached, so its success or failure callback
        // always finds them in place.
        adNative.render();        //调用render方法开始渲染广告

    }

}
