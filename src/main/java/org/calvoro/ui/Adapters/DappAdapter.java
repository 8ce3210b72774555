/*
 * Shows a list of app entries in a RecyclerView and can place one ad view in a placeholder row at
 * position 1. Ad views are pooled through setAdView, and the first one triggers a refresh that
 * inserts the placeholder. Binding recognises that row by its null appName and shows a randomly
 * picked pooled ad in it. removeAdView drops the shown ad, and drops the placeholder once the pool
 * is empty. Each app row opens a detail screen when tapped and has a button that either downloads
 * or opens the app; either way it then sends two chained tracking tasks.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.calvoro.DataTaskHelper.BehaviorTask;
import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.AppInfoBean;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.ApkUtil;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.Components.MLImageView;
import org.calvoro.ui.discover.AppDetailActivity;

public class DappAdapter extends RecyclerView.Adapter {

    /**
     * Backing data, which may include the placeholder bean; the constructor turns null into an
     * empty list, but setList stores its argument as given.
     */
    private List<AppInfoBean> list;
    private Context context;
    private AbstractCallback callback;
    /**
     * Square logo size passed into the image resize query; both hold the same value,
     * AndroidUtilities.dp(48).
     */
    private int width;
    private int height;
    /**
     * When false, rows use the second layout, the ad-visibility switches in binding are skipped,
     * and no placeholder is inserted.
     */
    private boolean divideVisible = true;
    /**
     * The single placeholder instance; the contains check in notifyDataSetChanged looks for it, so
     * repeated refreshes do not add a second one.
     */
    private AppInfoBean emptyBean = new AppInfoBean();
    private List<View> adView = new ArrayList<>();
    /**
     * The ad last returned by getAdView, remembered so removeAdView knows which view to detach and
     * discard.
     */
    private View currentAdView;
    private BaseFragment fragment;
    /**
     * The container that currently holds the shown ad, cleared before the ad is added elsewhere.
     */
    private ViewGroup adViewRoot;

    public void setList(List<AppInfoBean> list) {
        this.list = list;
    }

    public DappAdapter(BaseFragment fragment, List<AppInfoBean> list) {
        this.fragment = fragment;
        context = fragment.getParentActivity();
        this.list = list;
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        width = AndroidUtilities.dp(48);
        height = width;
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds the ad placeholder only when ads exist, the list has at least one app and divideVisible
     * is true, then refreshes as usual.
     */
    @Override
    public void notifyDataSetChanged() {
        // Insert a placeholder row (no app name) at position 1 to host the ad view
        if (list != null && adView.size() > 0 && divideVisible && list.size() > 0 && !list.contains(emptyBean)) {
            list.add(1, emptyBean);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Only the first ad triggers a refresh, because that is when the placeholder row must appear;
     * later ads just join the pool.
     */
    public synchronized void setAdView(View view) {
        adView.add(view);
        if (adView.size() == 1) {
            notifyDataSetChanged();
        }
    }

    public int getAdViewSize() {
        return adView == null ? 0 : adView.size();
    }

    /**
     * Picks uniformly from the pool, so with three ads the index is 0, 1 or 2, and records the
     * pick for removeAdView.
     */
    public View getAdView() {
        if (adView.size() > 0) {
            int index = new Random().nextInt(adView.size());
            currentAdView = adView.get(index);
            KLog.e(adView.size() + " | " + index);
            return currentAdView;
        }
        return null;
    }

    /**
     * With several ads, only the shown one is discarded and the placeholder stays, so the next
     * bind shows another ad. With exactly one, every null-appName row is removed and the pool
     * emptied, so the refresh cannot reinsert the placeholder. With none, it only refreshes.
     */
    public void removeAdView() {
        if (adView.size() > 1) {
            if (adViewRoot != null) {
                adViewRoot.removeView(currentAdView);
                adViewRoot = null;
            }
            adView.remove(currentAdView);
            currentAdView = null;
        } else if (adView.size() == 1) {
            if (adViewRoot != null) {
                adViewRoot.removeView(currentAdView);
                adViewRoot = null;
            }
            for (int index = 0; index < list.size(); index++) {
                if (null == list.get(index).appName) {
                    list.remove(index);
                    // Steps back so the element that shifted into this index after the removal is
                    // checked too.
                    index--;
                }
            }
            adView.clear();
            currentAdView = null;
        }
        notifyDataSetChanged();
    }

    public void setDivideGone() {
        divideVisible = false;
    }

    public List<AppInfoBean> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resource = R.layout.adapter_item_dapp;
        if (!divideVisible) {
            resource = R.layout.adapter_item_dapp2;
        }
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(resource, null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        // The placeholder is the only row with a null appName; if the pool is empty it falls
        // through and is bound like an app.
        if (adView.size() > 0 && null == list.get(position).appName) {
            myViewHolder.layout_content.setVisibility(View.GONE);
            if (adViewRoot != null) {
                // A view may have only one parent, so the previous container is emptied before the
                // ad is added to this row.
                adViewRoot.removeAllViews();
            }
            myViewHolder.layout_ad.removeAllViews();
            myViewHolder.layout_ad.addView(getAdView());
            adViewRoot = myViewHolder.layout_ad;
            myViewHolder.layout_ad.setVisibility(View.VISIBLE);
            myViewHolder.layout_ad.invalidate();
        } else {
            if (divideVisible) {
                myViewHolder.layout_ad.setVisibility(View.GONE);
                myViewHolder.layout_content.setVisibility(View.VISIBLE);
            }
            final AppInfoBean bean = list.get(position);
            String url = bean.logo;
            // A logo URL that already has a query is used unchanged; otherwise the resize suffix
            // is appended, e.g. w_144,h_144 when dp(48) returns 144.
            if (url != null && !url.contains("?")) {
                url += ("?x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height);
            }
            Glide.with(context).load(url).placeholder(R.drawable.nophotos).into(myViewHolder.img_logo);
            myViewHolder.txt_download_awards.setTextColor(Color.rgb(0, 129, 255));
            myViewHolder.txt_download_awards.setText(LocaleController.getString(R.string.download_awards));
            myViewHolder.txt_dapp_name.setText(bean.appName);
            myViewHolder.txt_dapp_des.setText(bean.phrase);
            myViewHolder.txt_version_name.setText("V" + bean.version);
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.presentFragment(new AppDetailActivity(bean));
                }
            });
            if (ApkUtil.isPackageInstalled(context, bean.packageName, bean.version)) {
                // The tag records which action the button offers at bind time: "1" opens the
                // installed app, "0" opens the download URL.
                myViewHolder.txt_download.setTag("1");
                myViewHolder.txt_download.setText(LocaleController.getString(R.string.OpenApp));
                myViewHolder.txt_download.setBackgroundResource(R.drawable.half_circle_theme2);
                myViewHolder.txt_download.setTextColor(Color.parseColor("#0081FF"));
            } else {
                myViewHolder.txt_download.setTag("0");
                myViewHolder.txt_download.setText(LocaleController.getString("download", R.string.download));
                myViewHolder.txt_download.setBackgroundResource(R.drawable.half_circle_theme);
                myViewHolder.txt_download.setTextColor(Color.parseColor("#ffffff"));
            }
            myViewHolder.txt_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("0".equals(myViewHolder.txt_download.getTag().toString())) {
                        Browser.openUrl(context, bean.downloadUrl);
                    } else {
                        if (!ApkUtil.openPackage(context, bean.packageName)) {
                            // If the package can no longer be opened, rebinding reruns the install
                            // check so the button switches back to download.
                            notifyDataSetChanged();
                        }
                    }
                    TaskHelper taskHelper = new TaskHelper();
                    // Runs after either action. The behaviour task starts only inside the first
                    // task's completion callback, so the two always run in that order, and neither
                    // callback checks code or e.
                    taskHelper.execute(new GatherCollectTask("download_app", "" + bean.id, UserConfig.getInstance(0).getMyClientPhone()), new ICallback() {

                        @Override
                        public void onPostExecute(Object taskId, Code code, Exception e, Object object) {
                            super.onPostExecute(taskId, code, e, object);

                            TaskHelper taskHelper = new TaskHelper();
                            taskHelper.execute(new BehaviorTask("下载dapp", "download_app", "" + bean.id), new ICallback<BaseResultBean>() {

                                @Override
                                public void onPostExecute(Object taskId, Code code, Exception e, BaseResultBean customBeanObject) {
                                    super.onPostExecute(taskId, code, e, customBeanObject);

                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the placeholder row as well as the apps.
        return list.size();
    }

    /**
     * Looks up the row's child views once per inflated row; the download label set here is
     * overwritten on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MLImageView img_logo;
        public TextView txt_dapp_name;
        public TextView txt_dapp_des;
        public TextView txt_version_name;
        public TextView txt_download;
        public TextView txt_download_awards;
        public View line_download;
        public View itemView;
        public ViewGroup layout_ad;
        public ViewGroup layout_content;
        public TextView txt_bu;
        public TextView txt_dapp_title;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            line_download = itemView.findViewById(R.id.line_download);
            txt_download = itemView.findViewById(R.id.txt_download);
            img_logo = itemView.findViewById(R.id.img_logo);
            txt_dapp_name = itemView.findViewById(R.id.txt_dapp_name);
            txt_dapp_des = itemView.findViewById(R.id.txt_dapp_des);
            txt_download.setText(LocaleController.getString("download", R.string.download));
            txt_version_name = itemView.findViewById(R.id.txt_version_name);
            txt_download_awards = itemView.findViewById(R.id.txt_download_awards);
            layout_content = itemView.findViewById(R.id.layout_content);
            layout_ad = itemView.findViewById(R.id.layout_ad);
        }
    }
}
