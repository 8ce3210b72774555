/*
 * Shows a paged list of app entries in a pull-to-refresh list, with ad views handed to the same
 * adapter. createView inflates the layout, findView wires the list and starts a refresh that
 * reaches getListData, whose callback either replaces the list (page 0) or appends and asks for
 * one more ad. The loading listener and the task callback share pageNo and isLoading, so a new
 * page is asked for only while no request is in flight. loadAd uses the express-ad SDK when
 * TTAdManagerHolder.isLocalAd() is true; otherwise, and after a load error or render failure, it
 * falls back to the AdView banner in loadGGAd. Express ads are kept in TTAd and destroyed when the
 * fragment is destroyed.
 */
package org.calvoro.ui.discover;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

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

import org.calvoro.DataTaskHelper.DappTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.AppInfoBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.TTAdManagerHolder;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.Adapters.DappAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class DappActivity extends BaseFragment {
    private static final int search_button = 0;
    private XRecyclerView listview;
    DappAdapter mDappAdapter;
    List<AppInfoBean> mDappBeanList = new ArrayList<>();
    /**
     * Zero-based page index sent with each DappTask; a result for page 0 replaces the list instead
     * of appending.
     */
    private int pageNo = 0;
    /**
     * Set at the start of getListData and cleared at the end of its callback, so overlapping
     * requests and changes to pageNo mid-request are refused.
     */
    private boolean isLoading = false;
    private TaskHelper taskHelper;
    /**
     * Express ads received so far, kept for destroy in onFragmentDestroy; its size also caps
     * further requests in loadAd.
     */
    private List<TTNativeExpressAd> TTAd = new ArrayList<>();

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_hot_group, null);

        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("dapp", R.string.dapp));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only an id of -1 is handled, closing the fragment; other ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        findView();
        // The first ad is asked for when the view is created; later ones follow each appended
        // page.
        loadAd(getParentActivity(), "YOUR_AD_SLOT_ID");
        return fragmentView;
    }


    /**
     * Does nothing unless createView has inflated fragmentView; every later list call relies on
     * listview set here.
     */
    private void findView() {

        if (fragmentView != null) {

            listview = fragmentView.findViewById(R.id.listview);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
            listview.setLayoutManager(layoutManager);
            // Both pull-to-refresh and load-more go through the loading listener registered below.
            listview.setPullRefreshEnabled(true);
            listview.setLoadingMoreEnabled(true);
            listview.setItemAnimator(null);

            // The adapter receives mDappBeanList; the result handler later edits the list through
            // mDappAdapter.getList().
            mDappAdapter = new DappAdapter(this, mDappBeanList);
            listview.setAdapter(mDappAdapter);

            mDappAdapter.setCallback(new AbstractCallback() {
                @Override
                public void callback() {
                    super.callback();

                }
            });

            listview.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {

                    // While a request is running only the indicator closes, so pageNo does not
                    // change under it. Resetting to 0 makes the result handler clear the list
                    // instead of appending.
                    if (!isLoading) {
                        pageNo = 0;
                        getListData();
                    } else {
                        loadComplete();
                    }
                }

                @Override
                public void onLoadMore() {

                    // Same guard as onRefresh: while busy only the footer closes, so pageNo is not
                    // advanced for a page that was never requested.
                    if (!isLoading) {
                        pageNo++;
                        getListData();
                    } else {
                        listview.loadMoreComplete();
                    }
                }
            });
            // Begins the initial refresh so the first page loads without user action.
            listview.startRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mDappAdapter stays null until findView runs, so a resume before the view exists skips
        // the redraw.
        if (mDappAdapter != null) {
            mDappAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns at once if a request is running; otherwise sends one for the current pageNo and
     * handles the result asynchronously.
     */
    private void getListData() {
        if (isLoading) {
            return;
        }
        isLoading = true;

        if (taskHelper == null) {
            taskHelper = new TaskHelper();
        }
        // The request carries the page index and the selected account's client phone.
        taskHelper.execute(new DappTask(pageNo, UserConfig.getInstance(UserConfig.selectedAccount).getMyClientPhone()), new ICallback<ResultBean>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, ResultBean resultBean) {
                // The refresh indicator is closed for every outcome before the result is examined.
                loadComplete();
                switch (code) {
                    case SUCCESS:
                        if (resultBean != null && resultBean.success()) {
                            // Page 0 replaces the list; any later page appends and also requests
                            // another ad, which still passes the caps in loadAd and loadGGAd.
                            if (pageNo == 0) {
                                mDappAdapter.getList().clear();
                            } else {
                                loadAd(getParentActivity(), "YOUR_AD_SLOT_ID");
                            }
                            if (resultBean.appList != null) {
                                mDappAdapter.getList().addAll(resultBean.appList);
                            }
                            // a full page of 10 items means more may follow
                            if (resultBean.appList != null && resultBean.appList.size() == 10) {
                                listview
                                        .loadMoreComplete(false);
                            } else {
                                listview
                                        .loadMoreComplete(true);
                            }
                            mDappAdapter.notifyDataSetChanged();
                            break;
                        }
                        // An unsuccessful result counts as a failed request.
                    default:
                        // The failed page is asked for again by the next load-more.
                        if (pageNo > 0) {
                            pageNo--;
                        }
                        listview.loadMoreComplete();
                        break;
                }
                // Cleared only after the list is updated, so a listener call during handling still
                // sees a request in progress.
                isLoading = false;
            }
        });
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (taskHelper != null) {
            // Cancels pending page requests so no callback touches the list after the fragment is
            // gone.
            taskHelper.cancelAll();
        }
        if (TTAd != null) {
            // Destroys each express ad still held in TTAd.
            for (TTNativeExpressAd ttAd : TTAd) {
                ttAd.destroy();
            }
        }
    }

    /**
     * Only closes the pull-to-refresh indicator; the load-more footer is closed separately.
     */
    private void loadComplete() {
        listview.refreshComplete();
    }


    /**
     * Returns when the adapter already holds more than two ad views, so with two present a third
     * can still be requested. The view reaches the adapter only from onAdLoaded.
     */
    public void loadGGAd() {
        if (mDappAdapter.getAdViewSize() > 2) {
            return;
        }
        //创建 AdView 控件
        final AdView adGGView = new AdView(getParentActivity());
        WindowManager wm = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() - AndroidUtilities.dp(32f);
        // The banner uses the fixed LARGE_BANNER size.
        adGGView.setAdSize(AdSize.LARGE_BANNER);
        //创建在Admob UI 广告单元
        adGGView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        AdRequest ggRequest = new AdRequest.Builder().build();

        adGGView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Only a banner that finished loading is handed to the adapter; failures are
                // logged and nothing is retried.
                mDappAdapter.setAdView(adGGView);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                KLog.e("onAdFailedToLoad" + i);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                TTAdManagerHolder.click("123");
            }
        });

        adGGView.loadAd(ggRequest);
    }

    /**
     * Uses the express-ad path when TTAdManagerHolder.isLocalAd() is true and the banner path
     * otherwise; the codeId is reused for click reporting in adRender.
     */
    public void loadAd(Activity activity, String codeId) {
        if (!TTAdManagerHolder.isLocalAd()) {
            loadGGAd();
            return;
        }
        // No request once three or more express ads are held; with two held, a request for up to
        // two more still goes out, so up to four can accumulate.
        if (TTAd.size() > 2) {
            return;
        }
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        WindowManager wm = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() - AndroidUtilities.dp(32f);
        // Asks for up to two ads whose width is the screen width minus dp(32f), converted to dp,
        // and whose height is 119 dp. On a 1080 px screen where dp(32f) gives 96 px, the width
        // before conversion is 984 px.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)   //广告位id
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setExpressViewAcceptedSize(AndroidUtilities.px2dp(width), 119) //期望模板广告view的size,单位dp
                .build();


        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                KLog.e(message);
                // Any load error falls back to the banner path.
                loadGGAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result ends here without a fallback.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Ads are stored before rendering, so onFragmentDestroy can destroy them even if
                // rendering never succeeds.
                TTAd.addAll(ads);
                for (TTNativeExpressAd ttAd : ads) {
                    adRender(activity, ttAd, mDappAdapter, codeId);
                }
            }
        });
    }

    /**
     * Attaches interaction and dislike handlers, then renders; the adapter only gets the view from
     * onRenderSuccess.
     */
    private void adRender(Activity activity, TTNativeExpressAd adNative, DappAdapter adapter, String codeId) {


        //设置广告互动监听回调
        adNative.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // Each click is reported with the code id that the ad was requested for.
                TTAdManagerHolder.click(codeId);
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                KLog.e(msg);
                // A failed render falls back to a banner, which loadGGAd skips if the adapter
                // already holds more than two ad views.
                loadGGAd();
            }

            @Override
            public void onAdDismiss() {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // 在渲染成功回调时展示广告
                adapter.setAdView(view);
            }
        });

        adNative.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // Removing the ad from TTAd lowers its size, making room under the cap checked in
                // loadAd.
                adapter.removeAdView();
                TTAd.remove(adNative);
            }

            @Override
            public void onCancel() {

            }
        });

        // Render is started only after both handlers are attached, so its outcome reaches the
        // callbacks above.
        adNative.render();
    }


}
