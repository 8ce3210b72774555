/*
 * Builds a discover screen that shows a banner carousel, several content lists and shortcut
 * buttons to other screens. createView inflates the layout, and findView calls getHeadView to wire
 * the header views, adapters and click handlers. It then fires a banner request whose callback
 * fills the carousel and the training, project, activity and video adapters, and switches the
 * status layout between loading, normal and no-network. The BannerImages list is shared by that
 * callback and by BannerImageLoader's callback: both insert or remove an empty-string ad slot in
 * it and push it to the Banner. A static shouldShowBind flag drives a delayed polling check that
 * may open a bind dialog.
 */
package org.calvoro.ui.discover;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.calvoro.DataTaskHelper.BannerTask;
import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.InviterMineTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.ActionItemBean;
import org.calvoro.DataTaskHelper.beans.BannerBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.InviterMineBean;
import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.StatusBarUtils;
import org.calvoro.common.TTAdManagerHolder;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.NotificationCenter;
import org.calvoro.messenger.R;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.messenger.support.widget.StaggeredGridLayoutManager;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.ActionAdapter;
import org.calvoro.ui.Adapters.ProjectAdapter;
import org.calvoro.ui.Components.BtInviteImageView;
import org.calvoro.ui.Components.StatusLinearLayout;
import org.calvoro.ui.NewWebActivity;
import org.calvoro.ui.union.InviteRelationshipActivity;

public class FindActivity extends BaseFragmentDialog implements NotificationCenter.NotificationCenterDelegate {

    private StatusLinearLayout status_layout;
    /**
     * Image URLs in carousel order. An empty string marks the ad slot: index 2 when there are more
     * than two images, otherwise the end.
     */
    private List<String> BannerImages = new ArrayList<String>();
    private Banner mBanner;
    private List<NewListBean> mNewListBean = new ArrayList<NewListBean>();
    private Context mContext;
    private ProjectAdapter projectAdapter;
    private ActionAdapter actionAdapter;
    private ActionAdapter videoAdapter;
    /**
     * trainAdapter and videoAdapter are set to type 1 in getHeadView, and their callbacks receive
     * an int id rather than an item object.
     */
    private ActionAdapter trainAdapter;
    private BannerImageLoader bannerImageLoader;
    private int pageNo = 0;
    /**
     * Static, so the flag is shared by every instance. showBind reads it before each poll, and the
     * inviter callback clears it just before opening the dialog.
     */
    public static boolean shouldShowBind;


    /**
     * Makes the parent activity's status bar transparent through StatusBarUtils.
     */
    public void transparencyBar(Activity activity) {
        StatusBarUtils.transparencyBar(getParentActivity());
    }

    @Override
    public View createView(Context mContext) {
        transparencyBar(getParentActivity());
        setSwipeBackEnabled(false);
        this.mContext = mContext;
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_find, null);
        actionBar.setAddToContainer(false);
        actionBar.setTitle(LocaleController.getString("Discover", R.string.Discover));
        // findView has to run before getBanner. The banner callback writes to status_layout and to
        // the adapters, which only exist after getHeadView has run.
        findView();
        getBanner();
        getListData();

        // The loading state stays until the banner callback sets NORMAL on SUCCESS or NO_NET on
        // EXCEPTION. Any other code leaves it as it is.
        status_layout.setStatus(StatusLinearLayout.NetStatus.LOADING);
        // Reports an "app_init" event. The null callback means the result is not handled here.
        taskHelper.execute(new GatherCollectTask("app_init","", myPhone),null);

        showBind();
        return fragmentView;
    }

    /**
     * Polls every 250 ms on a Handler bound to the calling thread's looper, until both
     * HttpParamUtil.timeStamp and btToken are set. The else branch calls showBind again, which
     * schedules another wait, and the chain stops once shouldShowBind is false. For example, if
     * the token arrives 600 ms after start, the checks at 250 and 500 ms reschedule and the check
     * at 750 ms runs InviterMineTask.
     */
    private void showBind() {
        if (shouldShowBind) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (HttpParamUtil.timeStamp != 0 && HttpParamUtil.btToken != null) {
                        taskHelper.execute(new InviterMineTask(), new ICallback<CommonListBean<InviterMineBean>>() {
                            @Override
                            public void onPostExecute(Object tag, Code code, Exception e, CommonListBean<InviterMineBean> bean) {
                                super.onPostExecute(tag, code, e, bean);
                                if (bean != null && bean.success() && bean.data != null) {
                                    // The dialog opens only when the user has no inviter and the
                                    // limit is not exceeded. The flag is checked again because it
                                    // may have been cleared while the request was in flight.
                                    // Clearing it before the dialog opens stops a later callback
                                    // from showing a second one.
                                    if (bean.data.myInviterInfo == null && !bean.data.isOutOfLimit && shouldShowBind) {
                                        shouldShowBind = false;
                                        InviteRelationshipActivity.showBindDialog(FindActivity.this,null);
                                    }
                                }
                            }
                        });
                    } else {
                        showBind();
                    }
                }
            },250);
        }
    }

    @Override
    protected void clearViews() {
        super.clearViews();
    }

    @Override
    public boolean onBackPressed() {
        // Sends the whole task to the background instead of closing the screen. With nonRoot
        // false, moveTaskToBack only acts when the activity is the root of its task.
        getParentActivity().moveTaskToBack(false);
        return false;
    }

    private void findView() {
        // Does nothing until createView has inflated fragmentView, because every lookup below goes
        // through it.
        if (fragmentView != null) {
            getHeadView();
            status_layout = (StatusLinearLayout) fragmentView.findViewById(R.id.status_layout);
            status_layout.setOnReloadClickListener(new StatusLinearLayout.OnClick() {
                @Override
                public void onclick() {
                    // A reload runs the banner request again and re-initialises the ad SDK. The
                    // status stays at LOADING until the new callback replaces it.
                    status_layout.setStatus(StatusLinearLayout.NetStatus.LOADING);
                    getBanner();
                    getListData();
                    //初始化穿山甲广告
                    TTAdManagerHolder.init(ApplicationLoader.applicationContext);
                }

                @Override
                public void onLogin() {
                }
            });
            setSwipeBackEnabled(false);
            // The same lazy creation appears in getBanner and in the training click handler, so
            // taskHelper exists whichever of them runs first.
            if (taskHelper == null) {
                taskHelper = new TaskHelper();
            }
        }
    }

    private void getBanner() {
        if (taskHelper == null) {
            taskHelper = new TaskHelper();
        }
        taskHelper.execute(new BannerTask(), new ICallback<ResultBean>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, ResultBean mResultBean) {
                // EXCEPTION shows the no-network state. SUCCESS shows the normal state even when
                // the bean reports failure, in which case the lists are left unchanged.
                switch (code) {
                    case EXCEPTION:
                        status_layout.setStatus(StatusLinearLayout.NetStatus.NO_NET);
                        break;
                    case SUCCESS:
                        status_layout.setStatus(StatusLinearLayout.NetStatus.NORMAL);
                        if (mResultBean != null) {
                            if (mResultBean.success()) {
                                if (mResultBean.banners != null) {
                                    // Clearing first makes a reload replace the images instead of
                                    // appending to them. It also drops any earlier ad placeholder,
                                    // which is added back below only when the loader holds an ad
                                    // view.
                                    BannerImages.clear();
                                    for (BannerBean bean : mResultBean.banners) {
                                        BannerImages.add(bean.getImgUrl());
                                    }

                                    // Click position i is looked up in mResultBean.banners, skipping
                                    // the ad slot before it. Any exception from the lookup or from
                                    // opening the URL is caught and logged, so a click cannot crash
                                    // the screen.
                                    if (BannerImages.size()>0) {
                                        //监听banner事件
                                        mBanner.setOnBannerListener(new OnBannerListener() {
                                            @Override
                                            public void OnBannerClick(int i) {
                                                try {
                                                    // Worked example: with images [a, b, "", c],
                                                    // clicking position 3 finds "" in subList(0, 3), so
                                                    // banners.get(2), which is c, supplies the URL.
                                                    String fullUrl = mResultBean.banners.get(BannerImages.subList(0, i).contains("") ? i - 1 : i).getJumpUrl();
                                                    if (!TextUtils.isEmpty(fullUrl)) {
                                                        Browser.openUrl(getParentActivity(), fullUrl);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });

                                        // The placeholder goes in only when an ad view is already
                                        // loaded. Otherwise the loader callback adds it later.
                                        // With five images the list becomes [1, 2, "", 3, 4, 5].
                                        // With two images the "" is appended as the third entry.
                                        if (bannerImageLoader.adView != null) {
                                            if (BannerImages.size() > 2) {
                                                BannerImages.add(2, "");
                                            } else {
                                                BannerImages.add("");
                                            }
                                        }
                                        mBanner.update(BannerImages);
                                    }
                                }
                                // The training section is shown only when classrooms is non-empty
                                // and is hidden otherwise. The project and video sections are
                                // never hidden here.
                                if (mResultBean.classrooms != null && mResultBean.classrooms.size() != 0) {
                                    findViewById(R.id.line_training_main).setVisibility(View.VISIBLE);
                                    // Trims the response list in place to its first two entries.
                                    // With five classrooms, indexes 4, 3 and 2 are removed in that
                                    // order.
                                    while (mResultBean.classrooms.size() > 2) {
                                        mResultBean.classrooms.remove(mResultBean.classrooms.size() - 1);
                                    }
                                    trainAdapter.setList(mResultBean.classrooms);
                                    trainAdapter.notifyDataSetChanged();
                                } else {
                                    findViewById(R.id.line_training_main).setVisibility(View.GONE);
                                }
                                if (mResultBean.projects != null) {
                                    // Keeps at most three projects, which fills one row of the
                                    // three-column grid set up in getHeadView.
                                    while (mResultBean.projects.size() > 3) {
                                        mResultBean.projects.remove(mResultBean.projects.size() - 1);
                                    }
                                    projectAdapter.setList(mResultBean.projects);
                                    projectAdapter.notifyDataSetChanged();
                                }
                                // Activities are passed on untrimmed.
                                if (mResultBean.activities != null) {
                                    actionAdapter.setList(mResultBean.activities);
                                    actionAdapter.notifyDataSetChanged();
                                }
                                // A null or empty video list leaves the video adapter with
                                // whatever it showed before.
                                if (mResultBean.videos != null && mResultBean.videos.size() > 0) {
                                    while (mResultBean.videos.size() > 2) {
                                        mResultBean.videos.remove(mResultBean.videos.size() - 1);
                                    }
                                    videoAdapter.setList(mResultBean.videos);
                                    videoAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;

                }
            }

            @Override
            public void onPreExecute(Object tag) {

            }

            @Override
            public void onProgress(Object tag, int progress, long raw, long total, Object obj) {

            }
        });
    }

    @Override
    public void onFragmentDestroy() {
        // Emptying the carousel and stopping autoplay before the loader is destroyed keeps the
        // Banner from asking the loader for more pages after teardown.
        if (mBanner != null) {
            mBanner.update(new ArrayList<>());
            mBanner.isAutoPlay(false);
            mBanner.stopAutoPlay();
        }
        if (bannerImageLoader != null) {
            bannerImageLoader.destroy();
        }
        super.onFragmentDestroy();
    }


    /**
     * Wires every header view, the carousel and the four lists. It returns fragmentView, which
     * findView ignores, and it must run before getBanner because that callback uses the adapters
     * created here.
     */
    private View getHeadView() {

        View dappImage = fragmentView.findViewById(R.id.img_dapp);

        mBanner = (Banner) fragmentView.findViewById(R.id.banner);
        // a == 0 means the ad is gone: its empty placeholder, if any, is removed. a == 1 means the
        // ad is ready: all empty entries are removed and exactly one placeholder is added back.
        // This keeps at most one ad slot.
        bannerImageLoader = new BannerImageLoader(getParentActivity(), "YOUR_AD_SLOT_ID", new AbstractCallback() {
            @Override
            public void callback(int a) {
                super.callback(a);
                if (a == 0) {
                    BannerImages.remove("");
                    mBanner.update(BannerImages);
                } else if (a == 1) {
                    // drop empty ad placeholders before re-inserting one
                    Iterator<String> iterator = BannerImages.iterator();
                    while (iterator.hasNext()) {
                        String imageUrl = iterator.next();
                        if (imageUrl == null || imageUrl.length() == 0) {
                            iterator.remove();
                        }
                    }
                    // Worked example for a == 1: [a, b, "", c] loses its "" to give [a, b, c]. The
                    // size is 3, so "" goes back in at index 2, giving [a, b, "", c]. A
                    // single-image list [a] becomes [a, ""].
                    if (BannerImages.size() > 2) {
                        BannerImages.add(2, "");
                    } else {
                        BannerImages.add("");
                    }
                    mBanner.update(BannerImages);
                }
            }
        });
        mBanner.setImageLoader(bannerImageLoader);
        // Each slide stays on screen for 3500 ms.
        mBanner.setDelayTime(3500);
        mBanner.setIndicatorGravity(6);
        // The carousel starts with no images. getBanner and the loader callback supply them later
        // through update().
        mBanner.start();

        dappImage.setOnClickListener(view -> presentFragment(new DappActivity()));
        fragmentView.findViewById(R.id.line_hang).setOnClickListener(view -> presentFragment(new NewsFlashActivity()));
        fragmentView.findViewById(R.id.txt_news_more).setOnClickListener(view -> presentFragment(new NewsActivity()));
        fragmentView.findViewById(R.id.txt_video_more).setOnClickListener(view -> presentFragment(new VideoListActivity()));
        fragmentView.findViewById(R.id.line_market).setOnClickListener(view -> presentFragment(new MarketActivity()));
        fragmentView.findViewById(R.id.line_mining).setOnClickListener(view -> {
            // Here the language setting defaults to an empty string, unlike the "zh" default used
            // for the images below. The value is formatted into the MIN_RECOM template.
            String lang = MessagesController.getGlobalMainSettings().getString("language","");
            String url = String.format(AppConfigs.MIN_RECOM, lang);
            presentFragment(new NewWebActivity(url,true,"share_mining",null));
        });
        fragmentView.findViewById(R.id.line_gold_chain).setOnClickListener(view -> presentFragment(new GoldChainActivity()));
        // Opens the training screen, then reports a "home_train_click" event. taskHelper is
        // created first if it is missing.
        fragmentView.findViewById(R.id.line_training).setOnClickListener(view -> {
            presentFragment(new TrainingActivity());
            if (taskHelper == null) {
                taskHelper = new TaskHelper();
            }
            taskHelper.execute(new GatherCollectTask("home_train_click", "", myPhone), null);
        });

        RecyclerView actionList = (RecyclerView) fragmentView.findViewById(R.id.list_action);
        // Activities and, below, training and videos use two-column vertical staggered grids.
        // Projects use three columns.
        actionList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        actionList.setItemAnimator(null);
        actionAdapter = new ActionAdapter(getParentActivity(), null);
        actionList.setAdapter(actionAdapter);
        actionAdapter.notifyDataSetChanged();

        RecyclerView projectList = (RecyclerView) fragmentView.findViewById(R.id.list_project);
        projectList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        projectList.setItemAnimator(null);
        // The adapter hands back an ActionItemBean. Its id and image open ActionActivity, and the
        // project callback below opens ProjectActivity the same way.
        actionAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(Object obj) {
                super.callback(obj);
                final ActionItemBean itemBean = (ActionItemBean) obj;
                presentFragment(new ActionActivity(itemBean.id, itemBean.img));
            }
        });

        projectAdapter = new ProjectAdapter(getParentActivity(), null);
        projectList.setAdapter(projectAdapter);
        projectAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(Object obj) {
                super.callback(obj);
                final ActionItemBean itemBean = (ActionItemBean) obj;
                presentFragment(new ProjectActivity(itemBean.id, itemBean.img));
            }
        });

        projectAdapter.notifyDataSetChanged();

        RecyclerView trainingList = (RecyclerView) fragmentView.findViewById(R.id.list_training);
        trainingList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        trainingList.setItemAnimator(null);
        // Type 1 adapters call back with an int id. For training, that id opens
        // TrainingDetailActivity.
        trainAdapter = new ActionAdapter(getParentContext(), null);
        trainAdapter.setType(1);
        trainAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int id) {
                super.callback(id);
                presentFragment(new TrainingDetailActivity(id));
            }
        });
        trainingList.setAdapter(trainAdapter);

        RecyclerView videoList = (RecyclerView) fragmentView.findViewById(R.id.list_video);
        videoList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        videoList.setItemAnimator(null);
        videoAdapter = new ActionAdapter(getParentContext(), null);
        videoAdapter.setType(1);
        videoAdapter.setCallback(new AbstractCallback() {
            @Override
            public void callback(int id) {
                super.callback(id);
                // The video id is formatted into the OFFICIAL_VIDEO template and is also passed as
                // a string for sharing.
                String url = String.format(AppConfigs.OFFICIAL_VIDEO, id);
                presentFragment(new NewWebActivity(url, true, "share_video", id + ""));
            }
        });
        videoList.setAdapter(videoAdapter);

        setTextViewRes(fragmentView, R.id.txt_news_line, R.string.News);
        setTextViewRes(fragmentView, R.id.txt_actions, R.string.Actions);
        setTextViewRes(fragmentView, R.id.txt_projects, R.string.Projects);
        setTextViewRes(fragmentView, R.id.txt_apps, R.string.dapp);
        setTextViewRes(fragmentView, R.id.txt_hang, R.string.txt_hang);
        setTextViewRes(fragmentView, R.id.txt_project_more, R.string.More);
        setTextViewRes(fragmentView, R.id.txt_action_more, R.string.More);
        setTextViewRes(fragmentView, R.id.txt_training, R.string.TrainingZone);
        setTextViewRes(fragmentView, R.id.txt_training_more, R.string.More);
        setTextViewRes(fragmentView, R.id.txt_video, R.string.video_zone);
        setTextViewRes(fragmentView, R.id.txt_video_more, R.string.More);

        ImageView btnBhkxImage = (ImageView) fragmentView.findViewById(R.id.btn_bhkx);
        ImageView adppImage = (ImageView) fragmentView.findViewById(R.id.adpp);
        ImageView iconCoinImage = (ImageView) fragmentView.findViewById(R.id.icon_coin);
        ImageView iconTrainingImage = (ImageView) fragmentView.findViewById(R.id.icon_training);
        // A missing setting counts as "zh" and shows the Chinese images. Any other stored language
        // shows the _en variants.
        String lang = MessagesController.getGlobalMainSettings().getString("language","zh");
        if ("zh".equals(lang)) {
            btnBhkxImage.setBackgroundResource(R.drawable.btn_bhkx);
            adppImage.setBackgroundResource(R.drawable.adpp);
            iconCoinImage.setBackgroundResource(R.drawable.icon_coin);
            iconTrainingImage.setBackgroundResource(R.drawable.icon_training);
        } else {
            btnBhkxImage.setBackgroundResource(R.drawable.btn_bhkx_en);
            adppImage.setBackgroundResource(R.drawable.adpp_en);
            iconCoinImage.setBackgroundResource(R.drawable.icon_coin_en);
            iconTrainingImage.setBackgroundResource(R.drawable.icon_training_en);
        }

        // These "more" links open the full list screens for activities, projects and training.
        fragmentView.findViewById(R.id.txt_action_more).setOnClickListener(view -> presentFragment(new ActionListActivity()));
        fragmentView.findViewById(R.id.txt_project_more).setOnClickListener(view -> presentFragment(new ProjectListActivity()));
        fragmentView.findViewById(R.id.txt_training_more).setOnClickListener(view -> presentFragment(new TrainingActivity()));


        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        BtInviteImageView.onResume();
        // Reloads the banner ad only when the loader reports it needs one. The loader's callback
        // then re-inserts or removes the ad slot in BannerImages.
        if (bannerImageLoader != null && bannerImageLoader.shouldReLoad()) {
            bannerImageLoader.reload();
        }
    }

    private void getListData() {
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }
}
