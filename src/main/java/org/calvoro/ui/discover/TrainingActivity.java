/*
 * Shows a training area as four tabs (recommended, golden, ignite and classroom), each an
 * XRecyclerView with its own TrainingAdapter, data list and lazily built header. createView wires
 * the lists to one shared loading listener and one item click callback, starts a refresh of the
 * recommended list, and requests an ad. Refreshes of the recommended tab go through
 * getRecommendData, which fills a banner, up to two featured items and a guess list. The other
 * tabs go through getData, which fills a guess list and up to three header rows via workHearData.
 * The field newsType selects the visible tab, and currentAdapter is the adapter that receives ad
 * views; onClick moves the shared ad view between adapters on every tab switch.
 */
package org.calvoro.ui.discover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.socks.library.KLog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TrainHomTask;
import org.calvoro.DataTaskHelper.TrainRecommendListTask;
import org.calvoro.DataTaskHelper.beans.ActionItemBean;
import org.calvoro.DataTaskHelper.beans.BannerBean;
import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.DataTaskHelper.beans.RecommendDataBean;
import org.calvoro.DataTaskHelper.beans.TrainHomBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.TTAdManagerHolder;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.TrainingAdapter;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

/**
 * A dialog fragment that also handles taps on the four tab labels itself, through onClick.
 */
public class TrainingActivity extends BaseFragmentDialog implements View.OnClickListener {
    private TextView txt_recommend, txt_golden, txt_ignite, txt_classroom;
    private View view_recommend_bottom, view_golden_bottom, view_ignite_bottom, view_classroom_bottom;
    private XRecyclerView list_recommend, list_golden, list_ignite, list_classroom;
    /**
     * Adapter of the visible tab. loadGGAd, loadAd and onClick read it at call time, so ads land
     * in whichever tab is showing when they are requested or loaded.
     */
    private TrainingAdapter adapterRecommend, adapterGolden, adapterIgnite, adapterClassroom, currentAdapter;
    /**
     * Created eagerly because the recommended tab is visible and refreshed first. getRecommendData
     * clears and refills this same instance, which the adapter already holds.
     */
    private List<NewListBean> recommendData = new ArrayList<>();
    /**
     * Stays null until the classroom tab is first opened. onClick then creates the list, hands it
     * to the adapter with setList, and starts the first refresh. getData writes into the list, so
     * that refresh must follow its creation. The golden and ignite lists below follow the same
     * pattern.
     */
    private List<NewListBean> classroomData = null;
    private List<NewListBean> goldenData = null;
    private List<NewListBean> igniteData = null;
    /**
     * Selected tab: 0 recommended, 1 golden, 2 ignite, 3 classroom, as set in onClick. The loading
     * listener and getPgeNo branch on it.
     */
    private int newsType = 0;
    /**
     * Page counters per tab, in the same order as newsType (pageNo1 for 0 through pageNo4 for 3);
     * getPgeNo resets or advances them.
     */
    private int pageNo1 = 0;
    private int pageNo2 = 0;
    private int pageNo3 = 0;
    private int pageNo4 = 0;
    /**
     * Image width in pixels for resize queries, set in createView to half of the screen width less
     * 43dp.
     */
    private int width;
    /**
     * Image height in pixels for the same resize queries; 91dp converted to pixels.
     */
    private int height = AndroidUtilities.dp(91f);
    private View recommendHeader, goldenHeader, igniteHeader, classroomHeader;
    private Banner banner;
    private BannerImageLoader bannerImageLoader;
    /**
     * Image URLs shown by the banner. An empty string stands for the ad slide. It is inserted at
     * index 2 when more than two images exist, otherwise at the end, and the banner click handler
     * relies on that rule.
     */
    private List<String> BannerImages = new ArrayList<>();
    /**
     * Row ids of the three-row headers. workHearData indexes this array by channel position, so
     * callers cut channel lists to three entries first.
     */
    private int[] viewIds = new int[]{R.id.line_one, R.id.line_two, R.id.line_three};
    /**
     * Express ads from the TT SDK. While this list is non-empty, loadAd makes no new TT request,
     * and onFragmentDestroy destroys every ad in it. Nothing in this class removes entries.
     */
    private List<TTNativeExpressAd> TTAd = new ArrayList<>();
    /**
     * Set by getData when a request starts and cleared in its callback. While it is set, the
     * loading listener ignores pull-to-refresh and load-more. getRecommendData leaves it
     * untouched.
     */
    private boolean isLoading;
    /**
     * Last TT ad view that rendered successfully. onClick re-attaches it to the adapter of the
     * newly selected tab.
     */
    private View adView;

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_training, null);
        setSwipeBackEnabled(false);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The action bar reports the back button as id -1, which closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        actionBar.setTitle(LocaleController.getString(R.string.TrainingZone));
        actionBar.setBackgroundColor(Color.parseColor("#542E99"));
        txt_recommend = (TextView) findViewById(R.id.txt_recommend);
        txt_golden = (TextView) findViewById(R.id.txt_golden);
        txt_ignite = (TextView) findViewById(R.id.txt_ignite);
        txt_classroom = (TextView) findViewById(R.id.txt_classroom);

        view_recommend_bottom = findViewById(R.id.view_recommend_bottom);
        view_golden_bottom = findViewById(R.id.view_golden_bottom);
        view_ignite_bottom = findViewById(R.id.view_ignite_bottom);
        view_classroom_bottom = findViewById(R.id.view_classroom_bottom);

        txt_recommend.setOnClickListener(this);
        txt_golden.setOnClickListener(this);
        txt_ignite.setOnClickListener(this);
        txt_classroom.setOnClickListener(this);

        list_recommend = (XRecyclerView) findViewById(R.id.list_recommend);
        list_golden = (XRecyclerView) findViewById(R.id.list_golden);
        list_ignite = (XRecyclerView) findViewById(R.id.list_ignite);
        list_classroom = (XRecyclerView) findViewById(R.id.list_classroom);

        // Each list gets its own LinearLayoutManager because a RecyclerView layout manager can
        // serve only one view at a time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_recommend.setLayoutManager(layoutManager);
        list_recommend.setPullRefreshEnabled(true);
        list_recommend.setLoadingMoreEnabled(true);
        // No item animator, so the notifyDataSetChanged calls after each load redraw rows without
        // change animations.
        list_recommend.setItemAnimator(null);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_golden.setLayoutManager(layoutManager2);
        list_golden.setPullRefreshEnabled(true);
        list_golden.setLoadingMoreEnabled(true);
        list_golden.setItemAnimator(null);

        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_ignite.setLayoutManager(layoutManager3);
        list_ignite.setPullRefreshEnabled(true);
        list_ignite.setLoadingMoreEnabled(true);
        list_ignite.setItemAnimator(null);

        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        list_classroom.setLayoutManager(layoutManager4);
        list_classroom.setPullRefreshEnabled(true);
        list_classroom.setLoadingMoreEnabled(true);
        list_classroom.setItemAnimator(null);

        setTextViewRes(R.id.txt_recommend, R.string.Recommended);
        setTextViewRes(R.id.txt_classroom, R.string.CCClassroom);
        setTextViewRes(R.id.txt_golden, R.string.TOOLCourses);
        setTextViewRes(R.id.txt_ignite, R.string.IgniteTraining);

        // One click callback is shared by all four adapters. The object it receives is turned into
        // an int id through its string form, so a value that is not numeric would throw
        // NumberFormatException before TrainingDetailActivity opens.
        AbstractCallback clickCallback = new AbstractCallback() {
            @Override
            public void callback(Object obj) {
                super.callback(obj);
                presentFragment(new TrainingDetailActivity(Integer.parseInt(obj.toString())));

            }

            @Override
            public void callback() {
                super.callback();

            }
        };

        adapterRecommend = new TrainingAdapter(getParentActivity(), recommendData);
        adapterRecommend.setCallback(clickCallback);
        list_recommend.setAdapter(adapterRecommend);

        // classroomData is still null here, so this adapter starts without a list until onClick
        // supplies one. The golden and ignite adapters below start the same way.
        adapterClassroom = new TrainingAdapter(getParentActivity(), classroomData);
        adapterClassroom.setCallback(clickCallback);
        list_classroom.setAdapter(adapterClassroom);


        adapterGolden = new TrainingAdapter(getParentActivity(), goldenData);
        adapterGolden.setCallback(clickCallback);
        list_golden.setAdapter(adapterGolden);


        adapterIgnite = new TrainingAdapter(getParentActivity(), igniteData);
        adapterIgnite.setCallback(clickCallback);
        list_ignite.setAdapter(adapterIgnite);


        // Shared by all four lists; it reads newsType at call time, so it always acts on the
        // visible tab.
        XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                if (isLoading) {
                    return;
                }
                // Recommended content comes from its own task. Other tabs reset their page counter
                // to 0 and request that first page through getData.
                if (newsType == 0) {
                    getRecommendData();
                } else {
                    getData(newsType, getPgeNo(Types.reset));
                }
            }

            @Override
            public void onLoadMore() {
                if (isLoading) {
                    return;
                }

                // Load-more sends no request. It only ends the load-more state of the visible
                // list, passing true.
                if (newsType == 1) {
                    list_golden.loadMoreComplete(true);
                } else if (newsType == 2) {
                    list_ignite.loadMoreComplete(true);
                } else if (newsType == 3) {
                    list_classroom.loadMoreComplete(true);
                } else {
                    list_recommend.loadMoreComplete(true);
                }
            }
        };
        list_recommend.setLoadingListener(loadingListener);
        list_classroom.setLoadingListener(loadingListener);
        list_golden.setLoadingListener(loadingListener);
        list_ignite.setLoadingListener(loadingListener);

        // Worked example: a 1080 px wide screen where dp(43f) is 129 px gives (1080 - 129) / 2 =
        // 475 px, using integer division.
        width = context.getResources().getDisplayMetrics().widthPixels;
        width = (width - AndroidUtilities.dp(43f)) / 2;

        // With newsType still 0, this refresh reaches getRecommendData.
        list_recommend.startRefresh();
        // currentAdapter must be set before loadAd, because loadAd can reach loadGGAd, which reads
        // currentAdapter.getAdViewSize() right away.
        currentAdapter = adapterRecommend;
        loadAd(getParentActivity(), "YOUR_TT_CODE_ID");
        return fragmentView;
    }

    /**
     * Builds the classroom header once and caches it. The two fixed titles are overwritten by
     * channel titles when workHearDataItem fills a row, and the third row takes its title only
     * from data. Each "more" link opens TrainingListActivity with the tag that workHearDataItem
     * sets to the channel id.
     */
    private View getClassroomHeader() {
        if (classroomHeader == null) {
            classroomHeader = View.inflate(getParentActivity(), R.layout.header_training_three, null);

            TextView title = classroomHeader.findViewById(R.id.line_one).findViewById(R.id.title);
            title.setText(LocaleController.getString(R.string.CCSpecial));

            TextView title2 = classroomHeader.findViewById(R.id.line_two).findViewById(R.id.title);
            title2.setText(LocaleController.getString(R.string.UnionSpecial));

            setTextViewRes(classroomHeader, R.id.txt_like, R.string.YouLike);

            classroomHeader.findViewById(R.id.line_one).findViewById(R.id.txt_ecology_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new TrainingListActivity(Integer.parseInt(v.getTag().toString())));
                }
            });

            classroomHeader.findViewById(R.id.line_two).findViewById(R.id.txt_ecology_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new TrainingListActivity(Integer.parseInt(v.getTag().toString())));
                }
            });

            classroomHeader.findViewById(R.id.line_three).findViewById(R.id.txt_ecology_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new TrainingListActivity(Integer.parseInt(v.getTag().toString())));
                }
            });
        }

        return classroomHeader;
    }

    /**
     * Same three-row layout and lazy caching as the classroom header, with different fixed titles
     * for the first two rows. The third row gets its title from channel data.
     */
    private View getIgniteHeader() {
        if (igniteHeader == null) {
            igniteHeader = View.inflate(getParentActivity(), R.layout.header_training_three, null);
            TextView title = igniteHeader.findViewById(R.id.line_one).findViewById(R.id.title);
            title.setText(LocaleController.getString(R.string.Lessons));

            TextView title2 = igniteHeader.findViewById(R.id.line_two).findViewById(R.id.title);
            title2.setText(LocaleController.getString(R.string.IgniteCourses));

            setTextViewRes(igniteHeader, R.id.txt_like, R.string.YouLike);

            igniteHeader.findViewById(R.id.line_one).findViewById(R.id.txt_ecology_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new TrainingListActivity(Integer.parseInt(v.getTag().toString())));
                }
            });

            igniteHeader.findViewById(R.id.line_two).findViewById(R.id.txt_ecology_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new TrainingListActivity(Integer.parseInt(v.getTag().toString())));
                }
            });

            igniteHeader.findViewById(R.id.line_three).findViewById(R.id.txt_ecology_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new TrainingListActivity(Integer.parseInt(v.getTag().toString())));
                }
            });
        }

        return igniteHeader;
    }

    /**
     * Same lazy three-row header as the other tabs, here with fixed titles on all three rows until
     * channel data replaces them.
     */
    private View getGoldenHeader() {
        if (goldenHeader == null) {
            goldenHeader = View.inflate(getParentActivity(), R.layout.header_training_three, null);

            TextView title = goldenHeader.findViewById(R.id.line_one).findViewById(R.id.title);
            title.setText(LocaleController.getString(R.string.ExpertInterviews));
            TextView title2 = goldenHeader.findViewById(R.id.line_two).findViewById(R.id.title);
            title2.setText(LocaleController.getString(R.string.ConferenceLookback));
            TextView title3 = goldenHeader.findViewById(R.id.line_three).findViewById(R.id.title);
            title3.setText(LocaleController.getString(R.string.ProjectsDetails));

            setTextViewRes(goldenHeader, R.id.txt_like, R.string.YouLike);

            goldenHeader.findViewById(R.id.line_one).findViewById(R.id.txt_ecology_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new TrainingListActivity(Integer.parseInt(v.getTag().toString())));
                }
            });

            goldenHeader.findViewById(R.id.line_two).findViewById(R.id.txt_ecology_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new TrainingListActivity(Integer.parseInt(v.getTag().toString())));
                }
            });

            goldenHeader.findViewById(R.id.line_three).findViewById(R.id.txt_ecology_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new TrainingListActivity(Integer.parseInt(v.getTag().toString())));
                }
            });
        }

        return goldenHeader;
    }

    /**
     * Stops banner autoplay, lets the banner loader release its resources, and destroys every TT
     * express ad held in TTAd.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (banner != null) {
            banner.isAutoPlay(false);
            banner.stopAutoPlay();
        }

        if (bannerImageLoader != null) {
            bannerImageLoader.destroy();
        }
        if (TTAd != null) {
            for (TTNativeExpressAd ad : TTAd) {
                ad.destroy();
            }
        }
    }

    /**
     * Builds the recommended header once: an auto-playing banner, one "more" link and two
     * featured-item slots. The banner loader reports through its callback whether its ad slide
     * should be hidden (0) or shown (1).
     */
    private View getRecommendHeader() {
        if (recommendHeader == null) {
            recommendHeader = View.inflate(getParentContext(), R.layout.header_training_recommend, null);
            banner = recommendHeader.findViewById(R.id.banner);
            bannerImageLoader=new BannerImageLoader(getParentActivity(), "YOUR_TT_BANNER_CODE_ID", new AbstractCallback() {

                @Override
                public void callback(int type/* 0 hide 1 show*/) {
                    super.callback(type);
                    // Removal mirrors the insertion rule. Example: [a,b,c] plus show gives
                    // [a,b,"",c]; hide then removes index 2, giving [a,b,c] again. With [a], show
                    // gives [a,""] and hide removes the last entry.
                    if (type == 0) {
                        if (BannerImages.size() > 2) {
                            BannerImages.remove(2);
                        } else {
                            BannerImages.remove(BannerImages.size() - 1);
                        }

                        banner.update(BannerImages);
                    } else if (type == 1) {
                        if (BannerImages.size() > 2) {
                            BannerImages.add(2, "");
                        } else {
                            BannerImages.add("");
                        }
                        banner.update(BannerImages);
                    }
                }
            });
            banner.setImageLoader(bannerImageLoader);
            // The banner advances every 3500 ms.
            banner.setDelayTime(3500);
            // centered indicator
            banner.setIndicatorGravity(6);
            banner.start();


            recommendHeader.findViewById(R.id.txt_ecology_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag on this link is set to 0 by getRecommendData once featured items
                    // exist.
                    presentFragment(new TrainingListActivity(Integer.parseInt(v.getTag().toString())));
                }
            });

            setTextViewRes(recommendHeader, R.id.title, R.string.SelectedCourses);
            setTextViewRes(recommendHeader, R.id.txt_like, R.string.YouLike);
        }

        return recommendHeader;
    }

    /**
     * Loads the recommended tab. A failed or empty response only ends the refresh. A successful
     * one rebuilds the banner images, the featured slots and the guess list, then ends both the
     * load-more and refresh states.
     */
    private void getRecommendData() {
        taskHelper.execute(new TrainRecommendListTask(), new ICallback<RecommendDataBean>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception exception, RecommendDataBean obj) {
                super.onPostExecute(tag, code, exception, obj);

                if (obj == null || !obj.success()) {
                    list_recommend.refreshComplete();
                    return;
                }

                // getRecommendHeader stores the header it builds, so the header is added to the
                // list only on the first successful response.
                if (recommendHeader == null) {
                    list_recommend.addHeaderView(getRecommendHeader());
                }
                BannerImages.clear();
                if (obj.data != null && obj.data.banners != null) {
                    for (BannerBean b : obj.data.banners) {
                        BannerImages.add(b.getImgUrl());
                    }
                }

                // The click handler and the update run only when the response carried at least one
                // banner image.
                if (BannerImages.size() > 0) {
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // The ad slide (the empty entry) has no banner of its own, so tapping
                            // it opens no banner link.
                            if ("".equals(BannerImages.get(position))) {
                                return;
                            }
                            String url = obj.data.banners.get(BannerImages.subList(0, position).contains("") ? position - 1 : position).getJumpUrl();
                            if (!TextUtils.isEmpty(url)) {
                                Browser.openUrl(getParentActivity(), url);
                            }
                        }
                    });

                    // If the banner loader already holds an ad, the ad slide is added again after
                    // the list was cleared, using the same index rule as the loader callback.
                    if (bannerImageLoader.adView!= null) {
                        if (BannerImages.size() > 2) {
                            BannerImages.add(2, "");
                        } else {
                            BannerImages.add("");
                        }
                    }
                    banner.update(BannerImages);
                }

                // The header has two featured slots, so extra items are dropped from the end. A
                // null list is treated as empty.
                if (obj.data.feature != null) {
                    while (obj.data.feature.size() > 2) {
                        obj.data.feature.remove(obj.data.feature.size() - 1);
                    }
                } else {
                    obj.data.feature = new ArrayList<>();
                }

                // With no featured items, the whole featured block is hidden.
                if (obj.data.feature.size() == 0) {
                    recommendHeader.findViewById(R.id.line_main).setVisibility(View.GONE);
                } else {
                    recommendHeader.findViewById(R.id.txt_ecology_more).setTag(0);
                    recommendHeader.findViewById(R.id.line_main).setVisibility(View.VISIBLE);

                    final ActionItemBean bean = obj.data.feature.get(0);
                    ImageView img1 = recommendHeader.findViewById(R.id.img);
                    TextView title = recommendHeader.findViewById(R.id.txt_title);
                    title.setText(bean.getTitle());

                    String url = bean.img;
                    // Resize parameters are appended only when the URL has no query string yet.
                    // Example: w_475,h_273 when width is 475 and 91dp is 273 px.
                    if (url != null && !url.contains("?")) {
                        url += "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
                    }
                    Glide.with(getParentActivity()).load(url).placeholder(R.drawable.nophotos).into(img1);
                    recommendHeader.findViewById(R.id.line1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each featured slot captures its own bean, so a tap opens the detail
                            // page for the item shown at bind time.
                            presentFragment(new TrainingDetailActivity(bean.id));
                        }
                    });

                    if (obj.data.feature.size() > 1) {
                        final ActionItemBean bean2 = obj.data.feature.get(1);
                        ImageView img2 = recommendHeader.findViewById(R.id.img2);
                        TextView title2 = recommendHeader.findViewById(R.id.txt_title2);
                        title2.setText(bean2.getTitle());

                        String url2 = bean2.img;
                        if (url2 != null && !url2.contains("?")) {
                            url2 += "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
                        }
                        Glide.with(getParentActivity()).load(url2).placeholder(R.drawable.nophotos).into(img2);
                        recommendHeader.findViewById(R.id.line2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presentFragment(new TrainingDetailActivity(bean2.id));

                            }
                        });
                        recommendHeader.findViewById(R.id.line2).setVisibility(View.VISIBLE);
                    }
                }

                // The guess list replaces the recommended data wholesale; this tab has no paging.
                recommendData.clear();
                if (obj.data.guess != null) {
                    recommendData.addAll(obj.data.guess);
                }
                adapterRecommend.notifyDataSetChanged();
                list_recommend.loadMoreComplete(true);
                list_recommend.refreshComplete();
            }
        });
    }

    /**
     * Tapping the tab already shown refreshes it. Tapping another tab restyles the labels and
     * underlines, shows only that tab's list, and moves the shared ad view. On the first visit to
     * the golden, ignite or classroom tab, it also creates the data list and starts a refresh.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_recommend:
                if (newsType == 0) {
                    list_recommend.startRefresh();
                } else {
                    txt_recommend.setTypeface(Typeface.DEFAULT_BOLD);
                    txt_golden.setTypeface(Typeface.DEFAULT);
                    txt_classroom.setTypeface(Typeface.DEFAULT);
                    txt_ignite.setTypeface(Typeface.DEFAULT);
                    view_recommend_bottom.setVisibility(View.VISIBLE);
                    view_classroom_bottom.setVisibility(View.INVISIBLE);
                    view_golden_bottom.setVisibility(View.INVISIBLE);
                    view_ignite_bottom.setVisibility(View.INVISIBLE);
                    list_recommend.setVisibility(View.VISIBLE);
                    list_classroom.setVisibility(View.GONE);
                    list_golden.setVisibility(View.GONE);
                    list_ignite.setVisibility(View.GONE);
                    // The old adapter must release the ad view before the new one takes it,
                    // because an Android View can have only one parent.
                    currentAdapter.removeAdView();
                    currentAdapter = adapterRecommend;

                    if (adView!= null){
                        currentAdapter.setAdView(adView);
                    }

                    // The recommended list is never null, so switching back shows the existing
                    // data without a new request.
                    newsType = 0;
                }
                break;
            case R.id.txt_classroom:
                if (newsType == 3) {
                    list_classroom.startRefresh();
                    list_classroom.smoothScrollToPosition(0);
                } else {
                    txt_recommend.setTypeface(Typeface.DEFAULT);
                    txt_classroom.setTypeface(Typeface.DEFAULT_BOLD);
                    txt_golden.setTypeface(Typeface.DEFAULT);
                    txt_ignite.setTypeface(Typeface.DEFAULT);
                    view_recommend_bottom.setVisibility(View.INVISIBLE);
                    view_classroom_bottom.setVisibility(View.VISIBLE);
                    view_golden_bottom.setVisibility(View.INVISIBLE);
                    view_ignite_bottom.setVisibility(View.INVISIBLE);
                    list_recommend.setVisibility(View.GONE);
                    list_classroom.setVisibility(View.VISIBLE);
                    list_golden.setVisibility(View.GONE);
                    list_ignite.setVisibility(View.GONE);
                    // newsType is set before startRefresh further down, so the refresh handler
                    // routes to getData with the classroom type.
                    newsType = 3;
                    currentAdapter.removeAdView();
                    currentAdapter = adapterClassroom;

                    if (adView!= null){
                        currentAdapter.setAdView(adView);
                    }

                    if (classroomData == null) {
                        classroomData = new ArrayList<>();
                        adapterClassroom.setList(classroomData);
                        list_classroom.startRefresh();
                    }
                }
                break;
            case R.id.txt_golden:
                if (newsType == 1) {
                    list_golden.startRefresh();
                    list_golden.smoothScrollToPosition(0);
                } else {
                    txt_recommend.setTypeface(Typeface.DEFAULT);
                    txt_classroom.setTypeface(Typeface.DEFAULT);
                    txt_golden.setTypeface(Typeface.DEFAULT_BOLD);
                    txt_ignite.setTypeface(Typeface.DEFAULT);
                    view_recommend_bottom.setVisibility(View.INVISIBLE);
                    view_classroom_bottom.setVisibility(View.INVISIBLE);
                    view_golden_bottom.setVisibility(View.VISIBLE);
                    view_ignite_bottom.setVisibility(View.INVISIBLE);
                    list_recommend.setVisibility(View.GONE);
                    list_classroom.setVisibility(View.GONE);
                    list_golden.setVisibility(View.VISIBLE);
                    list_ignite.setVisibility(View.GONE);
                    // As in the classroom branch, newsType is set before the refresh starts.
                    newsType = 1;
                    currentAdapter.removeAdView();
                    currentAdapter = adapterGolden;
                    if (adView!= null){
                        currentAdapter.setAdView(adView);
                    }
                    if (goldenData == null) {
                        goldenData = new ArrayList<>();
                        adapterGolden.setList(goldenData);
                        list_golden.startRefresh();
                    }
                }

                break;
            case R.id.txt_ignite:
                if (newsType == 2) {
                    list_ignite.startRefresh();

                } else {
                    txt_recommend.setTypeface(Typeface.DEFAULT);
                    txt_classroom.setTypeface(Typeface.DEFAULT);
                    txt_golden.setTypeface(Typeface.DEFAULT);
                    txt_ignite.setTypeface(Typeface.DEFAULT_BOLD);
                    view_recommend_bottom.setVisibility(View.INVISIBLE);
                    view_classroom_bottom.setVisibility(View.INVISIBLE);
                    view_golden_bottom.setVisibility(View.INVISIBLE);
                    view_ignite_bottom.setVisibility(View.VISIBLE);
                    list_recommend.setVisibility(View.GONE);
                    list_classroom.setVisibility(View.GONE);
                    list_golden.setVisibility(View.GONE);
                    list_ignite.setVisibility(View.VISIBLE);
                    // Same ordering as the other branches: the tab type first, then the first
                    // refresh.
                    newsType = 2;
                    currentAdapter.removeAdView();
                    currentAdapter = adapterIgnite;
                    if (adView!= null){
                        currentAdapter.setAdView(adView);
                    }
                    if (igniteData == null) {
                        igniteData = new ArrayList<>();
                        adapterIgnite.setList(igniteData);
                        list_ignite.startRefresh();
                    }
                }
                break;
        }
    }

    /**
     * Tells getPgeNo whether to reset the current tab's page counter to 0 or advance it by one.
     */
    public enum Types {
        reset, add
    }

    /**
     * The parameter newsType shadows the field, so the response is applied to the tab that made
     * the request even if the user switched tabs meanwhile. A type of 0 is handled only on
     * failure; a successful response for 0 fills nothing.
     */
    private synchronized void getData(final int newsType, final int pageNo) {


        isLoading = true;
        taskHelper.execute(new TrainHomTask(newsType), new ICallback<TrainHomBean>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception exception, final TrainHomBean obj) {
                // isLoading is cleared before any other handling, so both failed and successful
                // responses let the loading listener accept new requests.
                isLoading = false;
                if (obj == null || !obj.success()) {
                    if (newsType == 0) {
                        list_recommend.refreshComplete();
                    } else if (newsType == 1) {
                        list_golden.refreshComplete();
                    } else if (newsType == 2) {
                        list_ignite.refreshComplete();
                    } else {
                        list_classroom.refreshComplete();
                    }

                } else {
                    if (newsType == 3) {
                        if (classroomHeader == null) {
                            list_classroom.addHeaderView(getClassroomHeader());
                        }
                        // Page 0 means a refresh, so the old items are discarded; later pages
                        // append.
                        if (pageNo == 0) {
                            classroomData.clear();
                        }
                        if (obj.data.guess != null) {
                            classroomData.addAll(obj.data.guess);
                        }
                        adapterClassroom.notifyDataSetChanged();
                        list_classroom.loadMoreComplete(true);
                        list_classroom.refreshComplete();

                        // Channels are cut to three entries because workHearData indexes viewIds,
                        // which has three entries. A null list becomes empty, which hides the
                        // first header row.
                        if (obj.data.channels != null) {
                            while (obj.data.channels.size() > 3) {
                                obj.data.channels.remove(obj.data.channels.size() - 1);
                            }
                        } else {
                            obj.data.channels = new ArrayList<>();
                        }

                        workHearData(classroomHeader, obj.data.channels);

                    } else if (newsType == 1) {
                        if (goldenHeader == null) {
                            list_golden.addHeaderView(getGoldenHeader());
                        }
                        if (pageNo == 0) {
                            goldenData.clear();
                        }
                        if (obj.data.guess != null) {
                            goldenData.addAll(obj.data.guess);
                        }
                        adapterGolden.notifyDataSetChanged();
                        list_golden.loadMoreComplete(true);
                        list_golden.refreshComplete();
                        if (obj.data.channels != null) {
                            while (obj.data.channels.size() > 3) {
                                obj.data.channels.remove(obj.data.channels.size() - 1);
                            }
                        } else {
                            obj.data.channels = new ArrayList<>();
                        }

                        workHearData(goldenHeader, obj.data.channels);

                    } else if (newsType == 2) {
                        if (igniteHeader == null) {
                            list_ignite.addHeaderView(getIgniteHeader());
                        }
                        if (pageNo == 0) {
                            igniteData.clear();
                        }
                        if (obj.data.guess != null) {
                            igniteData.addAll(obj.data.guess);
                        }
                        adapterIgnite.notifyDataSetChanged();
                        // Only the ignite tab varies the load-more result: a page of 10 or more
                        // items passes false, a shorter page passes true.
                        if (obj.data.guess != null && obj.data.guess.size() >= 10) {
                            list_ignite.loadMoreComplete(false);
                        } else {
                            list_ignite.loadMoreComplete(true);
                        }

                        list_ignite.refreshComplete();

                        if (obj.data.channels != null) {
                            while (obj.data.channels.size() > 3) {
                                obj.data.channels.remove(obj.data.channels.size() - 1);
                            }
                        } else {
                            obj.data.channels = new ArrayList<>();
                        }
                        workHearData(igniteHeader, obj.data.channels);

                    }
                }
                // Only requests past the first page ask for another ad; refreshes, which always
                // use page 0, do not.
                if (pageNo != 0) {
                    loadAd(getParentActivity(), "YOUR_TT_CODE_ID");
                }

            }
        });
    }

    /**
     * Resets or advances the counter of the tab in newsType, then returns that counter. Example:
     * on tab 2, two add calls from 0 return 1 and then 2; a reset returns 0.
     */
    private int getPgeNo(Types types) {
        if (types == Types.reset) {
            if (newsType == 0) {
                pageNo1 = 0;
            } else if (newsType == 1) {
                pageNo2 = 0;
            } else if (newsType == 2) {
                pageNo3 = 0;
            } else {
                pageNo4 = 0;
            }
        } else if (types == Types.add) {
            if (newsType == 0) {
                pageNo1++;
            } else if (newsType == 1) {
                pageNo2++;
            } else if (newsType == 2) {
                pageNo3++;
            } else {
                pageNo4++;
            }
        }
        if (newsType == 0) {
            return pageNo1;
        }
        if (newsType == 1) {
            return pageNo2;
        }
        if (newsType == 2) {
            return pageNo3;
        }
        return pageNo4;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner exists only after the recommended header has been built, so autoplay is
        // resumed only then.
        if (banner != null) {
            banner.startAutoPlay();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    /**
     * Fills one header row from a channel. A channel with no items hides the row. Otherwise the
     * row shows the channel title, stores the channel id as the "more" link tag for
     * TrainingListActivity, and binds up to two items with resized images and detail-page taps.
     */
    private void workHearDataItem(View lineView, TrainHomBean.ChannelItem itemData) {
        if (itemData.items != null && itemData.items.size() != 0) {
            lineView.setVisibility(View.VISIBLE);
            lineView.findViewById(R.id.txt_ecology_more).setTag(itemData.id);
            TextView title = lineView.findViewById(R.id.title);
            title.setText(itemData.title);

            final ActionItemBean bean = itemData.items.get(0);
            ImageView img1 = lineView.findViewById(R.id.img);
            TextView title2 = lineView.findViewById(R.id.txt_title);
            title2.setText(bean.getTitle());

            String url = bean.img;
            if (url != null && !url.contains("?")) {
                url += "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
            }
            Glide.with(getParentActivity()).load(url).placeholder(R.drawable.nophotos).into(img1);
            lineView.findViewById(R.id.line1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFragment(new TrainingDetailActivity(bean.id));
                }
            });

            // The second item slot is made visible only when the channel has at least two items.
            if (itemData.items.size() > 1) {
                final ActionItemBean bean2 = itemData.items.get(1);
                lineView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
                lineView.findViewById(R.id.line2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presentFragment(new TrainingDetailActivity(bean2.id));
                    }
                });
                ImageView img2 = lineView.findViewById(R.id.img2);
                TextView title3 = lineView.findViewById(R.id.txt_title2);
                title3.setText(bean2.getTitle());

                String url2 = bean2.img;
                if (url2 != null && !url2.contains("?")) {
                    url2 += "?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
                }
                Glide.with(getParentActivity()).load(url2).placeholder(R.drawable.nophotos).into(img2);
            }

        } else {
            lineView.setVisibility(View.GONE);
        }


    }

    /**
     * An empty channel list hides only the first row. Otherwise channel i fills row viewIds[i], so
     * more than three channels would run past the array; callers trim to three beforehand.
     */
    private void workHearData(View header, List<TrainHomBean.ChannelItem> channels) {
        if (channels.size() == 0) {
            View lineView = header.findViewById(R.id.line_one);
            lineView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < channels.size(); i++) {
                View lineView = header.findViewById(viewIds[i]);
                workHearDataItem(lineView, channels.get(i));
            }
        }
    }

    public void loadGGAd() {
        // Stops adding banner ads once the current adapter holds more than five ad views.
        if (currentAdapter.getAdViewSize() > 5) {
            return;
        }
        AdView adGGView = new AdView(getParentActivity());
        WindowManager wm = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() - AndroidUtilities.dp(32f);

        adGGView.setAdSize(AdSize.LARGE_BANNER);

        adGGView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        adGGView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view goes to whichever adapter is current when loading finishes, not when
                // the request was made.
                currentAdapter.setAdView(adGGView);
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
        adGGView.loadAd(adRequest);
    }

    /**
     * Shows TT express ads when TTAdManagerHolder.isLocalAd() is true, otherwise a banner AdView
     * through loadGGAd. Because TTAd is never emptied, TT ads are requested at most once while any
     * are held.
     */
    public void loadAd(final Activity mainActivity, final String id) {
        if (!TTAdManagerHolder.isLocalAd()) {
            loadGGAd();
            return;
        }

        if (TTAd.size() > 0) {
            return;
        }

        //step2:创建TTAdNative对象，createAdNative(Context context) banner广告context需要传入Activity对象
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(mainActivity);
        TTAdManagerHolder.get().requestPermissionIfNecessary(mainActivity);
        WindowManager wm = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        // Ads are sized to the screen width less 32dp, converted back to dp for the slot, with a
        // fixed height of 119. Two ads are requested.
        int width = wm.getDefaultDisplay().getWidth() - AndroidUtilities.dp(32f);
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setExpressViewAcceptedSize(AndroidUtilities.px2dp(width), 119)
                .build();

        //step5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                needHideProgress();
                KLog.e(message);
                // A failed TT request falls back to a banner AdView.
                loadGGAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }

                TTAd.addAll(ads);
                for (TTNativeExpressAd ad : ads) {
                    // Each ad is rendered for the adapter that is current when the ads arrive.
                    adRender(mainActivity, ad, currentAdapter, id);
                }
                needHideProgress();
            }
        });
    }

    /**
     * Wires the callbacks of one TT ad and then renders it. The adapter is captured at call time,
     * so both a successful render and a dislike act on that adapter even after a tab switch.
     */
    private void adRender(Activity mainActivity, TTNativeExpressAd ad, TrainingAdapter adapter, String id) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                TTAdManagerHolder.click(id);
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                KLog.e(msg);
                // A failed render falls back to a banner AdView, just like a failed request.
                loadGGAd();
            }

            @Override
            public void onAdDismiss() {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                adapter.setAdView(view);
                // Remembered so that onClick can move it to the next selected tab. With two ads,
                // the one that renders last is the one kept.
                adView=view;
            }
        });

        ad.setDislikeCallback(mainActivity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int i, String s) {
                // Removes the ad view from the adapter captured for this ad.
                adapter.removeAdView();
            }

            @Override
            public void onCancel() {

            }
        });

        // Rendering starts only after both listeners are set, so the render results are delivered
        // to them.
        ad.render();

    }
}
