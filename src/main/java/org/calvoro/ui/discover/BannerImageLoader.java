/*
 * Builds the pages of a banner, where each page is a FrameLayout holding one ImageView. Pages with
 * an image URL load it with Glide, adding resize parameters and rounded corners. A page with an
 * empty path shows a single ad view instead. The first createImageView call with a code id starts
 * one ad load. loadAd uses a TT express banner when TTAdManagerHolder.isLocalAd() is true and a
 * Google Mobile Ads AdView otherwise, and a TT error or render failure falls back to the Google
 * ad. A loaded ad is stored in adView, its load time is stamped and callback(1) is reported; a
 * closed or disliked ad reports callback(0). The owner can use shouldReLoad and reload to refresh
 * an old ad, and destroy to release every ad created.
 */
package org.calvoro.ui.discover;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.common.AbstractCallback;
import org.calvoro.common.TTAdManagerHolder;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.R;

class BannerImageLoader implements ImageLoaderInterface<FrameLayout> {
    /**
     * Banner page size in pixels. Both stay 0 until the first displayImage call fills them in.
     */
    private int bannerWidth;
    private int bannerHeight;
    private Activity activity;

    /**
     * Releases each TT ad and each Google ad view ever created, whether or not it was shown. Null
     * TT entries are skipped.
     */
    public void destroy() {
        for (TTNativeExpressAd ttNativeExpressAd : destroyAd) {
            if (ttNativeExpressAd != null) {
                ttNativeExpressAd.destroy();
            }
        }
        for (AdView ggAdView : ggAdViews) {
            ggAdView.destroy();
        }
    }

    /**
     * With this constructor the activity and codeId stay null, so createImageView never starts an
     * ad load and displayImage returns at once.
     */
    public BannerImageLoader() {
    }

    public AbstractCallback abstractCallback;
    private String codeId;

    /**
     * If the activity is null, finishing or destroyed, the constructor returns before codeId and
     * mTTAdNative are set. codeId stays null, so createImageView never starts an ad load.
     */
    public BannerImageLoader(Activity activity, String codeId, AbstractCallback abstractCallback) {
        this.activity = activity;
        this.abstractCallback = abstractCallback;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        //请求权限（不能强制，审核不通过的）
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        this.codeId = codeId;
    }


    /**
     * True only after an ad has loaded (loadAdTime is not 0) and more than 50 * 60 * 1000 =
     * 3,000,000 ms have passed since then. For example, an ad stamped at time t gives true from t
     * + 3,000,001.
     */
    public boolean shouldReLoad() {
        return loadAdTime != 0 && loadAdTime < System.currentTimeMillis() - 50 * 60 * 1000;
    }

    /**
     * Clearing the stamp makes shouldReLoad return false until the next ad finishes loading.
     */
    public void reload() {
        loadAdTime = 0;
        loadAd(codeId);
    }

    private List<TTNativeExpressAd> destroyAd = new ArrayList<>();
    private List<AdView> ggAdViews = new ArrayList<>();
    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;
    private boolean isAdLoad;

    /**
     * Loads a Google LARGE_BANNER ad. A failure is only logged, with no further fallback, so
     * adView keeps whatever it held before.
     */
    public void loadGGAd() {
        final AdView adView = new AdView(activity);
        // Kept so destroy() can release every fallback ad view, loaded or not.
        ggAdViews.add(adView);
        WindowManager wm = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        int height = AndroidUtilities.dp(32f);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The outer class is named because the local adView hides the field of the same
                // name.
                BannerImageLoader.this.adView = adView;
                loadAdTime = System.currentTimeMillis();
                // 1 reports that an ad is ready. 0, sent when the ad is closed, reports that it
                // should be removed.
                abstractCallback.callback(1);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                KLog.e("onAdFailedToLoad " + i);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                abstractCallback.callback(0);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * When isLocalAd() is false, only the Google ad is tried. Otherwise the TT slot asks for one
     * ad at screen width minus 32dp and 150 dp tall; for example, a 1080px screen at 3x density
     * gives 1080 - 96 = 984px before conversion to dp.
     */
    public void loadAd(String repid) {
        if (!TTAdManagerHolder.isLocalAd()) {
            loadGGAd();
            return;
        }
        WindowManager wm = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = 150;
        width = width - AndroidUtilities.dp(32f);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(repid) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(AndroidUtilities.px2dp(width), height) //期望模版广告view的size,单位dp
                .build();


        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                KLog.e(message);
                // A load error on the TT side falls back to the Google ad.
                loadGGAd();

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty reply returns without a fallback or a callback, so no ad is shown.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // The ad is added to destroyAd before it renders, so destroy releases it even when
                // rendering fails.
                destroyAd.add(mTTAd);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        KLog.e("onAdClicked " + codeId);
                        TTAdManagerHolder.click(codeId);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        KLog.e("onAdShow " + type);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        KLog.e(msg);
                        loadGGAd();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The rendered TT view becomes the one that displayImage places into
                        // empty-path pages.
                        adView = view;
                        loadAdTime = System.currentTimeMillis();
                        abstractCallback.callback(1);
                    }
                });
                //dislike设置
                mTTAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        // Picking any dislike reason reports 0, the same as a closed Google ad.
                        abstractCallback.callback(0);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // Rendering ends in either onRenderSuccess or onRenderFail, and the fail case
                // falls back to the Google ad.
                mTTAd.render();
            }
        });
    }

    /**
     * 0 means no ad has loaded since construction or since the last reload.
     */
    private long loadAdTime;
    /**
     * Stays null until an ad finishes loading, and is moved between page frames by displayImage.
     */
    public View adView;

    private Object sysObj = new Object();

    @Override
    public FrameLayout createImageView(Context context) {
        // This local frame hides the adView field. Its ImageView gets the id avatarImage so that
        // displayImage can find it.
        FrameLayout adView = new FrameLayout(context);
        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.avatarImage);
        adView.addView(imageView);
        // The banner may create several pages, possibly from different threads. The lock and
        // isAdLoad let only the first call with a non-null codeId start a load. isAdLoad is never
        // cleared, so later loads come only through reload.
        synchronized (sysObj) {
            if (!isAdLoad && codeId != null) {
                isAdLoad = true;
                loadAd(codeId);
            }

        }
        return adView;
    }

    private ViewGroup adViewRoot;

    @Override
    public void displayImage(Context context, Object path, FrameLayout adViewRoot) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // Computed once: 150dp tall and the screen width minus 32dp wide.
        if (bannerHeight == 0) {
            bannerHeight = AndroidUtilities.dp(150f);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            bannerWidth = width - AndroidUtilities.dp(32f);
        }
        // An empty path marks an ad page. The frame is cleared, which also removes its ImageView.
        // The ad view is taken off the frame that last held it, since a view can have only one
        // parent, and is then added to this frame, which is remembered for the next move.
        if (path == null || path.toString().length() <= 0) {
            adViewRoot.removeAllViews();
            if (this.adViewRoot != null) {
                this.adViewRoot.removeView(adView);
            }
            adViewRoot.addView(adView);
            this.adViewRoot = adViewRoot;
        } else {
            String imgUrl = null;
            if (path != null) {

                imgUrl = path.toString();
                // Resize parameters are added only to URLs with no query string. For example, 984
                // by 450 gives "?x-oss-process=image/resize,m_fill,w_984,h_450". URLs that already
                // contain "?" are left as they are.
                if (!imgUrl.contains("?")) {
                    imgUrl += "?x-oss-process=image/resize,m_fill,w_" + bannerWidth + ",h_" + bannerHeight;
                }
            }

            CornerTransform transformation = new CornerTransform(context, AndroidUtilities.dp(8f));
            transformation.setExceptCorner(false, false, false, false);
            ImageView imageView = adViewRoot.findViewById(R.id.avatarImage);
            // skipMemoryCache(true) makes Glide skip its memory cache, so the image is read again
            // from the disk cache or the network each time.
            Glide.with(context).load(imgUrl).skipMemoryCache(true).transform(transformation).into(imageView);
        }
    }
}
