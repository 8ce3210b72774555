/*
 * Chooses between two ad SDKs and drives their load, show and reporting flows. isLocalAd picks the
 * source: when it is true the TTAdSdk path runs, otherwise Google Mobile Ads. Rewarded ads are
 * preloaded into two static lists that showRewardVideo consumes head first, and lastLoadTime
 * expires that cache. init must run before any TTAdSdk path, because get throws until sInit is
 * set. Callers hear back through AbstractCallback codes: 0 for failure, 1 for loaded, 2 for
 * finished, rewarded or closed, and 3 for a closed TTAdSdk rewarded video.
 */
package org.calvoro.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.BehaviorTask;
import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;

public class TTAdManagerHolder {

    /**
     * Google ad unit ids: GOOGLE_VIDEO feeds the rewarded loader and FULL_GOOGLE_VIDEO the
     * interstitial.
     */
    public final static String GOOGLE_AD = "YOUR_ADMOB_BANNER_UNIT_ID";
    public final static String GOOGLE_VIDEO = "YOUR_ADMOB_REWARDED_UNIT_ID";
    public final static String FULL_GOOGLE_VIDEO = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    /**
     * TTAdSdk code ids for AdSlot: VIDEO_AD is the rewarded slot and SPLASH_VIDEO_AD the
     * full-screen splash slot used below.
     */
    public final static String VIDEO_AD = "YOUR_TT_VIDEO_CODE_ID";
    public final static String FULL_VIDEO_AD = "YOUR_TT_FULL_VIDEO_CODE_ID";
    public final static String SPLASH_VIDEO_AD = "YOUR_TT_SPLASH_CODE_ID";
    public final static String HOME_BANNER_AD = "YOUR_TT_HOME_BANNER_CODE_ID";
    public final static String NEWS_LIST_AD = "YOUR_TT_NEWS_LIST_CODE_ID";
    public final static String TRAIN_FEED_AD = "YOUR_TT_TRAIN_FEED_CODE_ID";
    public final static String TRAIN_HOT_AD = "YOUR_TT_TRAIN_HOT_CODE_ID";
    public final static String DAPP_AD = "YOUR_TT_DAPP_CODE_ID";
    public final static String TRAIN_BANNER_AD = "YOUR_TT_TRAIN_BANNER_CODE_ID";

    /**
     * Set once doInit has run and never reset, so every init call after the first does nothing.
     */
    private static boolean sInit;

    public static void init(Context context) {
        doInit(context);
    }

    /**
     * Throws RuntimeException until init has been called, so every TTAdSdk path here depends on
     * init running first.
     */
    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    private static void doInit(Context context) {
        if (!sInit) {
            // sInit is set only after TTAdSdk.init returns, so an exception there leaves the
            // holder uninitialized.
            TTAdSdk.init(context, buildConfig(context));
            sInit = true;
        }
    }

    private static TTAdConfig buildConfig(Context context) {
        // Fixed app-wide settings: TextureView rendering, notifications allowed, pages allowed
        // over the lock screen, debug off and multi-process support on.
        return new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(true)
                .appName("CalvoRo")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(true)
                .needClearTaskReset()
                .build();
    }


    public static boolean isLocalAd() {
        // Both values come from the global main settings. A missing phone defaults to "" and a
        // missing flag to false, and either one makes this return false.
        String newLoginPhone = MessagesController.getGlobalMainSettings().getString("newLoginPhone", "");
        // A stored phone qualifies only if it starts with "86-", and only while "identity_show" is
        // true.
        boolean isLocalSim = newLoginPhone != null && newLoginPhone.startsWith("86-");
        boolean needShow = MessagesController.getGlobalMainSettings().getBoolean("identity_show", false);
        if (!needShow) {
            isLocalSim = false;
        }
        return isLocalSim;
    }


    /**
     * Holds preloaded rewarded ads, which showRewardVideo consumes head first. The list is public
     * and static, so every caller shares the same cache.
     */
    public static List<TTRewardVideoAd> rewardVideoAdList = new ArrayList<>();

    public static List<RewardedAd> ggRewardVideoList = new ArrayList<>();

    public static void click(String adCode) {
        // Logs an "ads_click" event with the ad code and the phone of account 0, run through
        // TaskHelper.
        new TaskHelper<Boolean>().
                execute(new GatherCollectTask("ads_click", adCode, UserConfig.getInstance(0).getMyClientPhone()), null);
    }


    public static void videoComplete(String adCode) {
        // Unlike videoShow, this sends a BehaviorTask labelled with the localized WatchVideoDouble
        // string, under the same "ads_video_view" event name.
        new TaskHelper<Boolean>().
                execute(new BehaviorTask(LocaleController.getString(R.string.WatchVideoDouble), "ads_video_view", adCode), null);
    }

    public static void videoShow(String adCode) {
        new TaskHelper<Boolean>().
                execute(new GatherCollectTask("ads_video_view", adCode, UserConfig.getInstance(0).getMyClientPhone()), null);

    }

    public static void loadGGRewardVideo(Activity context, AbstractCallback abstractCallback) {
        // Creates a new RewardedAd on each call. Only a successful load adds it to
        // ggRewardVideoList; the callback gets 1 on load or 0 on failure.
        RewardedAd rewardedAd = new RewardedAd(context, GOOGLE_VIDEO);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                ggRewardVideoList.add(rewardedAd);
                if (abstractCallback != null) {
                    abstractCallback.callback(1);
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                KLog.e("onRewardedAdFailedToLoad" + errorCode);
                if (abstractCallback != null) {
                    abstractCallback.callback(0);
                }
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * Time of the last successful TTAdSdk rewarded load, in epoch milliseconds; 0 means nothing is
     * cached or the cache has expired.
     */
    private static long lastLoadTime = 0;

    public static void loadRewardVideo(Activity context, AbstractCallback abstractCallback) {
        if (context == null || context.isDestroyed()) {
            return;
        }
        // cached ads older than 50 minutes are dropped
        if (lastLoadTime != 0 && lastLoadTime < (System.currentTimeMillis() - 50 * 60 * 1000L)) {
            // Only the TTAdSdk path sets lastLoadTime, so cached Google ads expire only together
            // with a TTAdSdk load.
            lastLoadTime = 0;
            rewardVideoAdList.clear();
            ggRewardVideoList.clear();
        }
        // A null callback marks a background preload, which is skipped while either list holds an
        // ad. A caller that passes a callback always starts a fresh load.
        if (abstractCallback==null) {
            if (rewardVideoAdList.size() > 0) {
                return;
            }
            if (ggRewardVideoList.size() > 0) {
                return;
            }
        }
        // Non-local users go to Google and never reach get(), so this branch does not depend on
        // init.
        if (!isLocalAd()) {
            loadGGRewardVideo(context, abstractCallback);
            return;
        }

        TTAdNative mTTAdNative = get().createAdNative(context);
        get().requestPermissionIfNecessary(context);
        WindowManager wm = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Falls back to 1080 by 1920 when the display reports a width of zero.
        if (width == 0) {
            width = 1080;
            height = 1920;
        }
        // Asks for two ads at the screen size, with a reward amount of 1.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(VIDEO_AD)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(width, height)
                .setRewardAmount(1)
                .setRewardName("")
                .setOrientation(1)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (abstractCallback != null) {
                    abstractCallback.callback(0);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A null ad produces no callback at all. Otherwise the ad is cached and the
                // 50-minute expiry clock restarts.
                if (ad != null) {
                    lastLoadTime = System.currentTimeMillis();
                    rewardVideoAdList.add(ad);
                    if (abstractCallback != null) {
                        abstractCallback.callback(1);
                    }
                }
            }

            @Override
            public void onRewardVideoCached() {
                //视频缓存成功
            }
        });
    }

    public static boolean showRewardVideo(Activity context, AbstractCallback callback) {
        // Logs the cached TTAdSdk count.
        KLog.e(rewardVideoAdList.size());
        // TTAdSdk ads take priority over Google ones. Each ad is removed right after show is
        // called, so it is shown at most once.
        if (rewardVideoAdList.size() > 0) {
            rewardVideoAdList.get(0).setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdVideoBarClick() {

                }

                @Override
                public void onAdClose() {
                    // Close reports 3, separate from completion's 2, so callers can tell a
                    // finished video from the dismissal that follows it.
                    if (callback != null) {
                        callback.callback(3);
                    }
                }

                @Override
                public void onVideoComplete() {
                    if (callback != null) {
                        callback.callback(2);
                    }
                }

                @Override
                public void onVideoError() {
                    if (callback != null) {
                        callback.callback(0);
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                }

                @Override
                public void onSkippedVideo() {

                }
            });
            rewardVideoAdList.get(0).showRewardVideoAd(context);
            rewardVideoAdList.remove(0);
            return true;
        } else if (ggRewardVideoList.size() > 0) {
            // Only the earned-reward event reaches the caller, as 2; closing the Google ad reports
            // nothing.
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdClosed() {
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    if (callback != null) {
                        callback.callback(2);
                    }
                }
            };
            ggRewardVideoList.get(0).show(context, adCallback);
            ggRewardVideoList.remove(0);
            // Starts loading a replacement Google ad with no callback; the TTAdSdk branch does not
            // refill its list.
            loadGGRewardVideo(context, null);
            return true;
        }
        // Both lists are empty, so nothing is shown and the caller decides whether to load.
        return false;
    }

    public static void showGGFFullScreenVideo(Activity context, AbstractCallback abstractCallback) {
        // Loads and shows in one step, showing the ad as soon as it loads. Nothing is reported on
        // load; the callback gets only 0 on failure and 2 on close.
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(FULL_GOOGLE_VIDEO);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (abstractCallback != null) {
                    abstractCallback.callback(0);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (abstractCallback != null) {
                    abstractCallback.callback(2);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        };
        interstitialAd.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public static void showFullScreenVideo(FrameLayout bottomLayout, Activity context, AbstractCallback abstractCallback) {
        // Non-local users get a Google interstitial instead of the splash ad.
        if (!isLocalAd()) {
            showGGFFullScreenVideo(context, abstractCallback);
            return;
        }

        TTAdNative mTTAdNative = get().createAdNative(context);
        get().requestPermissionIfNecessary(context);
        WindowManager wm = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        if (width == 0) {
            width = 1080;
            height = 1920;
        }
        // The splash slot is loaded with the 5000 ms timeout passed below, and onTimeout reports
        // 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SPLASH_VIDEO_AD)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (abstractCallback != null) {
                    abstractCallback.callback(0);
                }
            }

            @Override
            public void onTimeout() {
                if (abstractCallback != null) {
                    abstractCallback.callback(0);
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // Shows the ad only when the splash view exists, a container was passed and the
                // activity is not finishing. Any other case reports 0, so the caller still gets a
                // result.
                if (ad.getSplashView() != null && (bottomLayout != null) && !context.isFinishing()) {
                    if (abstractCallback != null) {
                        // 1 is sent before the view is attached, and skipping or the countdown
                        // ending both report 2.
                        abstractCallback.callback(1);
                    }
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {

                        }

                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onAdSkip() {
                            if (abstractCallback != null) {
                                abstractCallback.callback(2);
                            }

                        }

                        @Override
                        public void onAdTimeOver() {
                            if (abstractCallback != null) {
                                abstractCallback.callback(2);
                            }
                        }
                    });
                    View view = ad.getSplashView();
                    // Replaces whatever the container held with the splash view.
                    bottomLayout.removeAllViews();
                    bottomLayout.addView(view);
                } else {
                    if (abstractCallback != null) {
                        abstractCallback.callback(0);
                    }
                }
            }
        }, 5000);
    }
}
