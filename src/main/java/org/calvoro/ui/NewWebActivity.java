/*
 * Shows a web page in a WebView inside a dialog-style fragment, with a second WebView that renders
 * a page to be captured and shared as an image. createView inflates the layout, configures both
 * views, wires the action bar items (back, share link, share image, open a side URL), sets cookies
 * and loads web_url. The share, side-link and image-share setters are read only inside createView,
 * so they must be called before the view is built; setTitleBgColor also applies at once if the bar
 * already exists. Page callbacks switch between the page and an offline panel and poll for a
 * usable title. The inner JavaScript object is exposed to pages as "ccJs" and lets them open
 * images or apps, share, report events, fetch an access token or close the fragment through the
 * handler.
 */
package org.calvoro.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calvoro.DataTaskHelper.BehaviorTask;
import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import okhttp3.Response;
import org.calvoro.common.ApkUtil;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.ImageUtils;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.ContactsController;
import org.calvoro.messenger.FileLog;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.ActionBarMenu;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.BtInviteImageView;
import org.calvoro.ui.Components.ShareDialog;
import org.calvoro.ui.discover.AppDetailActivity;
import org.calvoro.ui.me.ImgCirclePagerActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewWebActivity extends BaseFragmentDialog {

    /**
     * Address loaded into the main view (and the capture view when image sharing is on); its
     * scheme and host also scope the cookies set before loading.
     */
    public String web_url;
    public WebView webView;
    /**
     * Loaded only when shareImage is set; once it finishes, the image-share item appears in the
     * action bar.
     */
    public WebView webView2;
    /**
     * When true at createView time, the menu is cleared and replaced by the share-link item (id
     * 1).
     */
    private boolean showShare;
    /**
     * rightTxt becomes menu item 3, which opens rightUrl in a new instance of this fragment.
     */
    private String title,description,rightTxt,rightUrl;
    private ShareDialog shareDialog;
    private View no_net;
    /**
     * When non-empty, tapping either share item reports this event; shareEventId also tags the
     * video-lesson reports from the page.
     */
    private String shareEvent;
    private String shareEventId;
    /**
     * Turns on the capture view and the image-share item; set together with showShare by
     * setShareImage.
     */
    private boolean shareImage=false;
    /**
     * Parsed with Color.parseColor, so a string it cannot parse throws IllegalArgumentException
     * from createView or the setter.
     */
    private String titleBgColor=null;
    // the page the main web view shows, set as each page starts
    private volatile String pageUrl;

    // closes the page when the web content asks to go back (and runs the title retry)
    Handler handler = new Handler() {
        // Posted runnables such as titleRetry run directly and bypass this method, so only
        // messages, sent by backAction, close the fragment.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finishFragment();
        }
    };

    /**
     * Plain page: no share item, no event reporting.
     */
    public NewWebActivity(String url) {
        this.web_url = url;
    }

    /**
     * showShare adds the share-link item; a non-empty shareEvent makes each share tap report
     * shareEvent and shareEventId.
     */
    public NewWebActivity(String url,boolean showShare,String shareEvent, String shareEventId) {
        this.web_url = url;
        this.showShare=showShare;
        this.shareEvent = shareEvent;
        this.shareEventId = shareEventId;
    }

    /**
     * Also forces the share-link item on for the next createView.
     */
    public void setShare(String title,String description){
        showShare=true;
        this.title=title;
        this.description=description;
    }

    /**
     * Creates the dialog lazily from the parent context, so the fragment must already be attached.
     */
    public void setShareThumb(String url) {
        if (shareDialog==null) shareDialog = new ShareDialog(getParentContext());
        shareDialog.setThumbUrl(url);
    }

    public void setRightUrl(String rightTxt,String rightUrl) {
        this.rightTxt=rightTxt;
        this.rightUrl=rightUrl;
        // A null or empty URL clears the text, so createView adds no side item; for example
        // ("More", "") gives no menu entry.
        if (rightUrl==null || rightUrl.length()==0) this.rightTxt=null;
    }

    public void setShareImage(boolean shareImage) {
        this.shareImage=shareImage;
        // Enabling image sharing also enables showShare, so the link item shows first and is
        // replaced by the image item when the capture view has loaded.
        showShare=shareImage;
    }

    public void setTitleBgColor(String titleBgColor){
        this.titleBgColor=titleBgColor;
        // Before the view exists the colour is only stored and createView applies it.
        if (actionBar!=null) actionBar.setBackgroundColor(Color.parseColor(titleBgColor));
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_new_web, null);
        webView = (WebView) fragmentView.findViewById(R.id.web_view);
        webView2 = (WebView) fragmentView.findViewById(R.id.web_view2);
        no_net = fragmentView.findViewById(R.id.no_net);
        actionBar.setAllowOverlayTitle(true);
        // Stays blank until setTitle finds a title that is not just the address.
        actionBar.setTitle("");
        if (!TextUtils.isEmpty(titleBgColor)) {
            actionBar.setBackgroundColor(Color.parseColor(titleBgColor));
        }
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(final int id) {
                // The back arrow steps back through page history and closes the fragment only when
                // there is none left.
                if (id == -1) {
                    if (webView.canGoBack()){
                        webView.goBack();
                    }else {
                        finishFragment();
                    }
                } else if (id == 1) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // Looks up a user id stored under "userId_" plus the phone, falling back
                        // to the phone itself, and swaps every occurrence of the phone in the URL
                        // for it; if the URL is null the exception is caught and only logged.
                        String userId = MessagesController.getGlobalMainSettings().getString("userId_" + myPhone, myPhone);
                        String link=LocaleController.getString("share_news", R.string.share_news) +"\n "+webView.getUrl().replace(myPhone,userId);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                        getParentActivity().startActivityForResult(Intent.createChooser(shareIntent, link), 500);
                    } catch (Exception e) {
                        KLog.e(e);
                    }
                } else if (id == 2) {
                    try {
                        // Hides any progress indicator first so it does not appear in the captured
                        // image.
                        needHideProgress();
                        // Captures the root view as currently laid out, then saves it to the
                        // gallery to get a file to attach.
                        Bitmap bitmap = getFullWebViewSnapshot(findViewById(R.id.root));
                        File file = ImageUtils.saveImageToGallery(getParentActivity(), bitmap);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Uri contentUri = FileProvider.getUriForFile(getParentActivity(), "org.calvoro.messenger.provider", file);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Uri uri =  Uri.fromFile(file);
                                //给intent传入图片的uri
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                        } else {
                            Uri uri =  Uri.fromFile(file);
                            //给intent传入图片的uri
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        }

                        getParentActivity().startActivityForResult(Intent.createChooser(shareIntent, LocaleController.getString(R.string.ShareFile)), 500);
                    } catch (Exception e) {
                        KLog.e(e);
                    }
                } else if (id == 3) {
                    presentFragment(new NewWebActivity(rightUrl));
                }
                // Runs after either share item; the behaviour report is sent from the gather
                // task's callback, so it follows that task whatever its result code or exception.
                if ((id==1 || id==2) && !TextUtils.isEmpty(shareEvent)){
                    new TaskHelper<BaseResultBean>().execute(new GatherCollectTask(shareEvent, shareEventId, UserConfig.getInstance(0).getMyClientPhone()), new ICallback<BaseResultBean>() {
                        @Override
                        public void onPostExecute(Object body, Code code, Exception e, BaseResultBean resultBean) {
                            super.onPostExecute(body, code, e, resultBean);
                            new TaskHelper<BaseResultBean>().execute(new BehaviorTask(NewWebActivity.class.getName(), shareEvent, shareEventId), null);
                        }
                    });
                }
            }
        });
        // Tapping the offline panel hides it and reloads; if the reload fails again, the error or
        // finish callback shows the panel again.
        no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                no_net.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        setWebSetting(webView.getSettings());
        setWebSetting(webView2.getSettings());
        // Only the main view gets the bridge; pages in the capture view cannot call ccJs.
        webView.addJavascriptInterface(new JavaScript(),"ccJs");
        final ProgressBar progressbar = new ProgressBar(getParentActivity(), null, android.R.attr.progressBarStyleHorizontal);
        // The bar is a child of the WebView, pinned at 0,0 with full width and 5dp height, so it
        // sits over the page top.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(5), 0, 0));

        Drawable drawable = getParentActivity().getResources().getDrawable(R.drawable.progressbar_color);
        // The custom drawable takes the default drawable's bounds so it draws in the same area.
        drawable.setBounds(progressbar.getProgressDrawable().getBounds());
        progressbar.setProgressDrawable(drawable);
        webView.addView(progressbar);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again, so a new navigation brings
                // it back.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                }else {
                    if (progressbar.getVisibility()==View.GONE)
                        progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Every certificate error cancels the load, so such pages are not shown.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document switches to the offline panel; failures of images or
                // scripts inside the page are ignored.
                if (request.isForMainFrame()) {
                    no_net.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Connectivity is checked again on finish, and only when connected does title
                // polling start.
                if (isNetworkConnected(getParentActivity())){
                    no_net.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    setTitle();
                }else {
                    no_net.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        });
        // Cookies are set before loadUrl so the first request already carries them.
        setCookie(getParentActivity(),web_url);
        webView.loadUrl(web_url);


        if (rightTxt!=null && rightTxt.length()>0){
            ActionBarMenu actionBarMenu=actionBar.createMenu();//默认的菜单
            // Each block clears the menu, so the later one wins: the share item replaces the side
            // link, and the image item later replaces both.
            actionBarMenu.clearItems();
            actionBarMenu.addItem(3, rightTxt);
        }

        if (showShare){
            ActionBarMenu actionBarMenu=actionBar.createMenu();//默认的菜单
            actionBarMenu.clearItems();
            actionBarMenu.addItem(1, R.drawable.abc_ic_menu_share_mtrl_alpha);
        }
        if (shareImage ){
            webView2.loadUrl(web_url);
            setTextViewRes(R.id.ShareIntro,R.string.ShareIntro);
            setTextViewRes(R.id.ShareFrom,R.string.ShareFrom);
            ((ImageView)findViewById(R.id.image_code)).setImageBitmap(ImageUtils.createCode("http://www.app.example", AndroidUtilities.dp(120)));
            webView2.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The image item appears only after the capture view has loaded, so a capture
                    // is never offered before its content exists.
                    ActionBarMenu actionBarMenu=actionBar.createMenu();//默认的菜单
                    actionBarMenu.clearItems();
                    actionBarMenu.addItem(2, R.drawable.abc_ic_menu_share_mtrl_alpha);
                }
            });
        }
        KLog.e(web_url);

        if (shareImage) {
            // On M and later, write-storage access is requested at creation when missing; the loop
            // stops after issuing the one request for all listed permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                for (String str : PERMISSIONS_STORAGE) {
                    if (getParentActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                        getParentActivity().requestPermissions(PERMISSIONS_STORAGE, 101);
                        break;
                    }
                }
            }
        }
        return fragmentView;
    }

    /**
     * A single instance, so removeCallbacks can cancel a pending retry before another is posted.
     */
    private final Runnable titleRetry = new Runnable() {
        @Override
        public void run() {
            setTitle();
        }
    };

    // shows the page title once it is known, otherwise retries shortly (one retry pending at a time)
    private void setTitle(){
        handler.removeCallbacks(titleRetry);
        String sUrl=webView.getUrl();
        if (sUrl!=null){
            int i=sUrl.indexOf("//");
            if (i>0){
                i+=2;
                int j=sUrl.indexOf("/",i);
                if (j>0) sUrl=sUrl.substring(i,j);
                else sUrl=sUrl.substring(i);
            }
        }
        // A title is accepted only if it starts with neither the host nor "http"; otherwise it is
        // treated as not yet known and checked again in 250 ms, repeating until accepted or the
        // fragment is destroyed.
        if (webView.getTitle()!=null && (sUrl==null || !webView.getTitle().startsWith(sUrl)) && !webView.getTitle().startsWith("http")){
            actionBar.setTitle(webView.getTitle());
        }else {
            handler.postDelayed(titleRetry,250);
        }
    }

    /**
     * Both views get identical settings; caching is off, so each load fetches from the network,
     * and mixed content is blocked on Lollipop and later.
     */
    private void setWebSetting(WebSettings mSettings){
        mSettings.setJavaScriptEnabled(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setDefaultTextEncodingName("UTF-8");
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mSettings.setAllowFileAccess(true);
        mSettings.setAllowContentAccess(true);
        mSettings.setSupportZoom(true);
        mSettings.setBuiltInZoomControls(true);
        mSettings.setDisplayZoomControls(false);
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setSavePassword(true);
        mSettings.setSaveFormData(true);
        mSettings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Draws the view at its current size into an ARGB bitmap, painting the background or white
     * first so transparent areas do not come out black; a view with zero width or height makes
     * createBitmap throw.
     */
    public static Bitmap getFullWebViewSnapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * availability, not whether a connection is established.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public void setCookie(Context context, String url) {
        try {
            // CookieSyncManager is created and synced as well as CookieManager being used,
            // covering devices where cookies are only persisted through it.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String language = MessagesController.getGlobalMainSettings().getString("language", "");
            // keep only scheme and host, skipping past "https://"
            int i = url.indexOf("/", 9);
            if (i > 0) url = url.substring(0, i);
            int j = url.indexOf("?", 9);
            if (j > 0) url = url.substring(0, j);
            // An unset language gives the cookie "lang=" with an empty value; any exception is
            // printed and swallowed, so loading continues without cookies.
            cookieManager.setCookie(url, "lang=" + language);
            cookieManager.setCookie(url, "fromCc=1");
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canGoBack() {
        // Returning true after goBack tells the caller the back press was consumed; false lets the
        // fragment close. super is used only before the view exists.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }
        return super.canGoBack();
    }

    @Override
    public void onFragmentDestroy() {
        // Removing the pending retry first keeps setTitle from running against a destroyed
        // WebView.
        handler.removeCallbacks(titleRetry);
        if (webView != null) {
            webView.clearCache(true);
            webView.destroy();
        }
        if (webView2 != null) webView2.destroy();
        super.onFragmentDestroy();
    }

    /**
     * Its annotated methods are called by the page from the WebView's bridge thread, not the main
     * thread, which is why backAction goes through the handler.
     */
    public class JavaScript {
        /**
         * Holds the last token fetched; a later failed or skipped fetch returns this older value.
         */
        private String accessToken;

        @JavascriptInterface
        public void showImages(String json) {
            try {
                JSONObject object = new JSONObject(json);
                int position = object.has("position") ? object.getInt("position") : 0;
                JSONArray images = object.getJSONArray("images");
                if (images.length() == 0) return;
                List<String> imageList = new ArrayList<>();
                for (int i = 0; i < images.length(); i++) {
                    imageList.add(images.getString(i));
                }
                Intent intent = new Intent(getParentActivity(), ImgCirclePagerActivity.class);
                intent.putExtra("imageList", (Serializable) imageList);
                intent.putExtra("showDownBtn", false);
                intent.putExtra("position", position);
                getParentActivity().startActivity(intent);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void dappClicks(String json) {
            try {
                JSONObject object = new JSONObject(json);
                String packageName = object.getString("packageName");
                if (ApkUtil.isPackageInstalled(getParentActivity(), packageName)) {
                    ApkUtil.openPackage(getParentActivity(), packageName);
                } else {
                    AppDetailActivity.toMyActivity(NewWebActivity.this, object.getInt("id"));
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void backAction() {
            // Sends an empty message so finishFragment runs on the handler's thread rather than
            // the bridge thread.
            handler.sendEmptyMessage(0);
        }

        @JavascriptInterface
        public String getAccessToken() {
            // only the app's own pages get the token, not a page the web view was led to elsewhere
            if (pageUrl == null || !pageUrl.startsWith(AppConfigs.APP_LAUNCH + "/")) return null;
            // The POST runs synchronously, so the page's JavaScript call waits for the response;
            // only a successful response replaces the cached token.
            if (HttpParamUtil.btToken!=null){
                PostMethod postMethod = new PostMethod("https://service.app.example/w/getAccessToken");
                Map<String, String> params = new HashMap<>();
                params.put("btToken", HttpParamUtil.btToken);
                postMethod.addParams(params);
                try {
                    Response response = postMethod.executeSync();
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        accessToken= JSON.parseObject(body, ResultBean.class).accessToken;
                    }
                } catch (Exception e) {
                    KLog.e(e);
                }
            }
            return accessToken;
        }

        @JavascriptInterface
        public void uploadEvent(String eventTag,String eventName,String eventValue) {
            // An empty tag falls back to this class's name so every report has a tag.
            if (TextUtils.isEmpty(eventTag)) eventTag=NewWebActivity.class.getName();
            new TaskHelper<BaseResultBean>().execute(new BehaviorTask(eventTag,eventName,eventValue), null);
        }

        @JavascriptInterface
        public void VideoLesson(final int step) {
            // Step 0 (course finished) reports completion, then sends a view report 2 seconds
            // after the callback; step 1 (play) reports play plus a video view; other steps do
            // nothing.
            if (step==0){
                new TaskHelper<BaseResultBean>().execute(new GatherCollectTask("train_course_finish", shareEventId, myPhone), new ICallback<BaseResultBean>(){
                    @Override
                    public void onPostExecute(Object body, Code code, Exception e, BaseResultBean resultBean) {
                        super.onPostExecute(body, code, e, resultBean);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new TaskHelper<BaseResultBean>().execute(new BehaviorTask(NewWebActivity.class.getName(), "train_course_view", shareEventId), null);
                            }
                        },2000);
                    }
                });
            }else if (step==1){
                new TaskHelper<BaseResultBean>().execute(new GatherCollectTask("train_course_play", shareEventId, myPhone), null);
                eventVideoView(shareEventId);
            }
        }

        @JavascriptInterface
        public void inviteFriend() {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The invite text is used both as the shared text and as the chooser title; any
                // failure is only logged.
                String text = ContactsController.getInstance(currentAccount).getInviteText(0);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                getParentActivity().startActivityForResult(Intent.createChooser(intent, text), 500);
            } catch (Exception e) {
                FileLog.e(e);
            }
        }


        @JavascriptInterface
        public void hideBtInvite() {
            BtInviteImageView.onResume();
        }

        @JavascriptInterface
        public void eventVideoView(final String id) {
            // The behaviour report is sent from the gather task's callback, so it follows that
            // task whatever its outcome.
            new TaskHelper<BaseResultBean>().execute(new GatherCollectTask("video_view", id, myPhone), new ICallback<BaseResultBean>(){
                @Override
                public void onPostExecute(Object body, Code code, Exception e, BaseResultBean resultBean) {
                    super.onPostExecute(body, code, e, resultBean);
                    new TaskHelper<BaseResultBean>().execute(new BehaviorTask(NewWebActivity.class.getName(), "video_view", id), null);
                }
            });
        }

        @JavascriptInterface
        public boolean isCc() {
            return true;
        }
    }
}
