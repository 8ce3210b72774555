/*
 * Runs a splash screen that decides when to leave for MainActivity. On create it restores the
 * stored login state into the HttpParamUtil statics. It then starts a launch-image request and,
 * once a day for a logged-in user, a full-screen video ad. Each outcome ends in execute, which
 * posts a delayed start of MainActivity on the shared handler. The isVideoShowing flag keeps image
 * outcomes from scheduling that exit while the video owns the screen, and the skip button or
 * onDestroy clears the queued exits. Back presses are swallowed, so the user leaves only through
 * these paths.
 */
package org.calvoro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.socks.library.KLog;

import java.io.IOException;

import org.calvoro.DataTaskHelper.BUTokenTask;
import org.calvoro.DataTaskHelper.LaunchImgTask;
import org.calvoro.DataTaskHelper.QueryServerTimeTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.beans.CommonBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.TTAdManagerHolder;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {


    public static void toMyActivity(Context context) {
        context.startActivity(new Intent(context, WelcomeActivity.class));
    }


    private ImageView img_ad;
    /**
     * Set in init just after the launch-image request is issued; the image-ready callback measures
     * elapsed time against it.
     */
    private long startTime;
    /**
     * Handler created with the activity, so its runnables run on the main thread. Every delayed
     * exit from execute is queued here, so removing its callbacks cancels all of them.
     */
    private Handler handler = new Handler();
    private LinearLayout welcomeLayout;
    /**
     * True while the full-screen video ad decides when to leave, so image callbacks schedule no
     * exit. It is set before the ad starts and cleared when the ad reports state 0 or 2.
     */
    private boolean isVideoShowing;
    @Override
    protected void onDestroy() {
        // Cancels only tasks started through the field helper, such as the launch image request.
        // The helpers created in onCreate are not covered. A delayed exit still pending is dropped.
        taskHelper.cancelAll();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    private TaskHelper taskHelper = new TaskHelper<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an existing task is brought forward, its intent carries this flag. Finishing here
        // avoids a second splash over the running app and skips all setup below.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        init();
        setListener();


        String loginPhone;
        // The stored login phone acts as the logged-in marker; empty means there is no session to
        // restore.
        loginPhone = MessagesController.getGlobalMainSettings().getString("newLoginPhone", "");
        if (!TextUtils.isEmpty(loginPhone)) {
            HttpParamUtil.newLoginPhone = loginPhone;
            // Defaults to "0", which parses to 0 when no user id is stored; a non-numeric stored
            // value makes parseInt throw.
            HttpParamUtil.userId = Integer.parseInt(MessagesController.getGlobalMainSettings().getString("userId_" + loginPhone, "0"));
            HttpParamUtil.sessionId = MessagesController.getGlobalMainSettings().getString("sessionId", "");
            // The key is "buToken" followed directly by the phone with no separator, and the value
            // is null when absent.
            HttpParamUtil.btToken = MessagesController.getGlobalMainSettings().getString("buToken" + loginPhone, null);
            ApplicationLoader.ttClient.auth(HttpParamUtil.sessionId);
            TaskHelper<BtAccountResult> taskHelper = new TaskHelper<>();
            // This helper is local to the block, so onDestroy's cancelAll does not reach it. Only
            // a successful result starts the follow-up BUTokenTask, which is given no callback.
            taskHelper.execute(new QueryServerTimeTask(loginPhone), new ICallback<BtAccountResult>() {
                @Override
                public void onPostExecute(Object task, Code code, Exception exception, BtAccountResult result) {
                    super.onPostExecute(task, code, exception, result);
                    if (result != null && result.success()) {

                        new TaskHelper<>().execute(new BUTokenTask(loginPhone), null);
                    }
                }
            });

        }

        // Appending the current milliseconds as t makes each launch request a different URL.
        GetMethod getMethod = new GetMethod("https://app-config.example/android_config.html?t=" + System.currentTimeMillis());
        // identity_show is written as false with a synchronous commit before the request, and
        // again in both response branches.
        MessagesController.getGlobalMainSettings().edit().putBoolean("identity_show", false).commit();
        getMethod.executeAsync(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any parse failure, including a missing or non-integer "ad" key, lands in the
                // catch below.
                String data = response.body().string();
                KLog.json(data);
                try {
                    JSONObject object=new JSONObject(data);
                    object.getInt("ad");
                    MessagesController.getGlobalMainSettings().edit().putBoolean("identity_show", false).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesController.getGlobalMainSettings().edit().putBoolean("identity_show", false).commit();
                }
            }
        });
    }

    public void init() {
        // The lang cookie is set before the layout is inflated, keyed to the origin of the launch
        // URL.
        setCookie(this,AppConfigs.APP_LAUNCH);
        setContentView(R.layout.activity_welcome);
        img_ad = findViewById(R.id.img_ad);
        FrameLayout line_ad = findViewById(R.id.line_ad);
        View line_local = findViewById(R.id.line_local);
        // INVISIBLE keeps the view's layout space while hiding it until the image is ready.
        img_ad.setVisibility(View.INVISIBLE);


        // Uses the field helper so onDestroy can cancel it. A null result, an unsuccessful result
        // or an empty image URL exits with no delay, unless the video ad is showing.
        taskHelper.execute(new LaunchImgTask(), new ICallback<CommonListBean<CommonBean>>() {
            @Override
            public void onPostExecute(Object task, Code code, Exception exception, CommonListBean<CommonBean> result) {
                super.onPostExecute(task, code, exception, result);
                if (result != null && result.success() && result.data.image != null && result.data.image.length() > 0) {
                    // Both listener methods return false, so Glide still carries out its own
                    // handling of the result on img_ad.
                    Glide.with(WelcomeActivity.this).load(result.data.image).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (!isVideoShowing)
                                execute(0);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            img_ad.setVisibility(View.VISIBLE);
                            DisplayMetrics mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                            if (mDisplayMetrics != null && resource != null) {
                                // Images narrower than the screen are center-cropped to fill it;
                                // for example, a 720-pixel-wide image on a 1080-pixel screen is
                                // scaled up and its edges trimmed.
                                if (mDisplayMetrics.widthPixels > resource.getIntrinsicWidth()) {
                                    img_ad.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            }
                            long end = System.currentTimeMillis();
                            if (!isVideoShowing) {
                                // startTime is taken right after the request starts, so this
                                // covers fetch plus decode. Under 5 seconds the image stays 3 more
                                // seconds; ready at 1.2 s means an exit at about 4.2 s. Slower
                                // loads show it for only 1 second.
                                if (end - startTime < 5000) {
                                    execute(3000);
                                } else {
                                    execute(1000);
                                }
                            }
                            return false;
                        }
                    }).into(img_ad);
                } else {
                    if (!isVideoShowing)
                        execute(0);
                }
            }
        });
        startTime = System.currentTimeMillis();
        String language = MessagesController.getGlobalMainSettings().getString("language", "zh");

        ImageView img_bottom = findViewById(R.id.img_bottom);
        TextView iv_skip = findViewById(R.id.iv_skip);
        // The language defaults to "zh"; any other stored value gets the English bottom image and
        // skip label.
        if ("zh".equals(language)) {
            iv_skip.setText("跳过");
        } else {
            img_bottom.setImageResource(R.drawable.welcome_bottom_en);
            iv_skip.setText("Skip");
        }
        welcomeLayout = findViewById(R.id.welcome_ll);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        // setAnimation only attaches the one-second fade-in; it runs when the layout is next
        // drawn.
        welcomeLayout.setAnimation(alphaAnimation);


        // Full-screen video ad is shown at most once per day for logged-in users
        long day = System.currentTimeMillis() / 86400 / 1000;

        // day counts whole UTC days since the epoch; 90,000,000 ms gives 90000000 / 86400 = 1041,
        // then 1041 / 1000 = 1. The stored value is the day the ad last ran, or 0 when it never
        // has.
        long last = MessagesController.getGlobalMainSettings().getLong("showFullScreenVideo", 0);
        String loginPhone = MessagesController.getGlobalMainSettings().getString("newLoginPhone", "");

        // Only inequality is tested, so any change of day, even backward, counts as a new day.
        if (last != day && loginPhone != null && loginPhone.length() > 0) {
            // Set before the ad call, so an image callback arriving meanwhile does not schedule an
            // exit.
            isVideoShowing = true;
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // The day is recorded before the ad shows, so a failed or skipped ad still uses up
            // that day.
            MessagesController.getGlobalMainSettings().edit().putLong("showFullScreenVideo", day).commit();


            TTAdManagerHolder.showFullScreenVideo(line_ad, WelcomeActivity.this, new AbstractCallback() {
                @Override
                public void callback(int state) {
                    super.callback(state);
                    KLog.e("showFullScreenVideo " + state);
                    // State 0 leaves after 3 seconds and state 2 leaves at once, both clearing the
                    // flag. State 1 swaps the splash views for the ad container. State 3, or any
                    // other value, changes nothing here.
                    if (state == 0) {
                        isVideoShowing = false;
                        execute(3000);
                    } else if (state == 2) {
                        isVideoShowing = false;
                        execute(0);
                    } else if (state == 3) {

                    } else if (state == 1) {
                        line_ad.setVisibility(View.VISIBLE);
                        line_local.setVisibility(View.GONE);
                        welcomeLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Opens MainActivity after the given delay and finishes, unless the splash has already left.
     * With no stored login phone, the extra needLogin is "1".
     */
    private void execute(long time) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Already left (by skip or an earlier exit): MainActivity is not started again.
                if (isFinishing()) return;
                // The login phone is read when the runnable fires, not when it was scheduled.
                String loginPhone = MessagesController.getGlobalMainSettings().getString("newLoginPhone", "");
                if (TextUtils.isEmpty(loginPhone)) {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    intent.putExtra("needLogin", "1");

                    startActivity(intent);
                } else {


                    HttpParamUtil.newLoginPhone = loginPhone;
                    // Restores the same statics as onCreate except the token before MainActivity
                    // opens.
                    HttpParamUtil.userId = Integer.parseInt(MessagesController.getGlobalMainSettings().getString("userId_" + loginPhone, "0"));
                    HttpParamUtil.sessionId = MessagesController.getGlobalMainSettings().getString("sessionId", "");
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                }

                finish();

            }
        }, time);
    }

    /**
     * The skip button leaves at once, dropping any pending delayed exit.
     */
    public void setListener() {
        findViewById(R.id.iv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacksAndMessages(null);
                String loginPhone = MessagesController.getGlobalMainSettings().getString("newLoginPhone", "");
                if (TextUtils.isEmpty(loginPhone)) {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    intent.putExtra("needLogin", "1");
                    startActivity(intent);
                } else {


                    HttpParamUtil.newLoginPhone = loginPhone;
                    // Unlike execute, userId is not set on this path; HttpParamUtil.userId keeps
                    // whatever it already holds, such as the value set in onCreate.
                    HttpParamUtil.sessionId = MessagesController.getGlobalMainSettings().getString("sessionId", "");
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        });
    }

    /**
     * Sets a single lang cookie for the URL's origin, using the stored language (empty if unset),
     * then flushes the sync manager. Any exception, such as one from a null url, is printed and
     * ignored.
     */
    public void setCookie(Context context,String url) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String hl = MessagesController.getGlobalMainSettings().getString("language", "");
            String val = "lang=" + hl;

            // Reduce the URL to scheme and host before setting the cookie
            int endIndex = url.indexOf("/", 9);
            if (endIndex > 0) {
                url = url.substring(0, endIndex);
            }
            int questIndex = url.indexOf("?", 9);
            if (questIndex > 0) {
                url = url.substring(0, questIndex);
            }
            cookieManager.setCookie(url, val);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key-down, so it never reaches the default handling that would close
        // the splash; other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
