/*
 * Shows the user's own referrer, their invite code and the people they invited, and offers a
 * dialog to bind a referrer by invite code. Page zero calls `InviterMineTask`, which returns the
 * header data together with the first items. Later pages call `InviterListTask` with the id of the
 * last row already shown, so paging works by cursor rather than by page number. The header view is
 * inflated once and refilled by `setHeader` after each page-zero load. The static `showBindDialog`
 * looks up the referrer whenever the code reaches six characters, binds it on confirm, and then
 * runs the given callback; here that callback restarts the refresh.
 */
package org.calvoro.ui.union;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.InviterBindTask;
import org.calvoro.DataTaskHelper.InviterInfoTask;
import org.calvoro.DataTaskHelper.InviterListTask;
import org.calvoro.DataTaskHelper.InviterMineTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.InviterBean;
import org.calvoro.DataTaskHelper.beans.InviterMineBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.LinearLayoutManager;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Adapters.RelationshipAdapter;
import org.calvoro.ui.Components.LoadingTextView;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;

public class InviteRelationshipActivity extends BaseFragmentDialog {

    private XRecyclerView listView;
    private RelationshipAdapter adapter;
    /**
     * Zero selects the `InviterMineTask` path; any other value only selects the cursor path, since
     * the request does not use the number itself.
     */
    private int pageNo = 0;
    /**
     * Stays -1 until the first successful page-zero load, then is shown in the header through the
     * `TotalPerson` format.
     */
    private int total = -1;

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_base_list2, null);
        actionBar.setTitle(LocaleController.getString(R.string.BindingReferrer));
        actionBar.setActionModeTopColor(Color.parseColor("#283786"));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        listView = (XRecyclerView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(null);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNo = 0;
                getDataList();
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                getDataList();
            }
        });
        adapter = new RelationshipAdapter(getParentContext());
        listView.setAdapter(adapter);
        // The loading indicator shown here is hidden by `needHideProgress` in the page-zero
        // callback.
        showLoading();
        getDataList();
        return fragmentView;
    }

    private void getDataList() {
        if (pageNo == 0) {
            taskHelper.execute(new InviterMineTask(), new ICallback<CommonListBean<InviterMineBean>>() {
                @Override
                public void onPostExecute(Object tag, Code code, Exception e, CommonListBean<InviterMineBean> inviterMineBeanCommonListBean) {
                    super.onPostExecute(tag, code, e, inviterMineBeanCommonListBean);
                    if (inviterMineBeanCommonListBean != null && inviterMineBeanCommonListBean.success()
                            && inviterMineBeanCommonListBean.data != null) {
                        // A fresh list on every page-zero load, so a refresh never duplicates
                        // rows.
                        adapter.setList(new ArrayList());
                        if (inviterMineBeanCommonListBean.data.items != null && inviterMineBeanCommonListBean.data.items.size() > 0) {
                            adapter.getList().addAll(inviterMineBeanCommonListBean.data.items);
                        }
                        total = inviterMineBeanCommonListBean.data.total;
                        // The header field is set the first time `getHeadView` runs, so later
                        // refreshes reuse the attached header instead of adding another.
                        if (header == null) {
                            listView.addHeaderView(getHeadView());
                        }
                        setHeader(inviterMineBeanCommonListBean.data.myInviterInfo, inviterMineBeanCommonListBean.data.myInviteCode, inviterMineBeanCommonListBean.data.isOutOfLimit);
                        // A page of ten or more items passes false to `loadMoreComplete`, while a
                        // shorter first page passes true.
                        if (inviterMineBeanCommonListBean.data.items != null && inviterMineBeanCommonListBean.data.items.size() >= 10) {
                            listView.loadMoreComplete(false);
                        } else {
                            listView.loadMoreComplete(true);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure false is passed, and the header and list keep whatever they
                        // showed before.
                        listView.loadMoreComplete(false);
                    }
                    // Only this page-zero branch ends the refresh animation and hides the progress
                    // indicator.
                    listView.refreshComplete();
                    needHideProgress();
                }
            });
        } else {
            // The cursor is the id of the last row, so the adapter list must hold at least one row
            // and its last element must be an `InviterBean`.
            taskHelper.execute(new InviterListTask(((InviterBean) adapter.getList().get(adapter.getList().size() - 1)).id),
                    new ICallback<CommonListBean<List<InviterBean>>>() {
                        @Override
                        public void onPostExecute(Object tag, Code code, Exception e, CommonListBean<List<InviterBean>> listCommonListBean) {
                            super.onPostExecute(tag, code, e, listCommonListBean);
                            if (listCommonListBean != null && listCommonListBean.success()) {
                                if (listCommonListBean.data != null && listCommonListBean.data.size() > 0) {
                                    adapter.getList().addAll(listCommonListBean.data);
                                    adapter.notifyDataSetChanged();
                                }
                                // Here only a page of exactly ten items passes false to
                                // `loadMoreComplete`; any other size, or no data, passes true.
                                if (listCommonListBean.data == null || listCommonListBean.data.size() != 10) {
                                    listView.loadMoreComplete(true);
                                } else {
                                    listView.loadMoreComplete(false);
                                }
                            } else {
                                listView.loadMoreComplete(false);
                            }
                        }
                    });
        }
    }

    /**
     * Null until `getHeadView` first inflates it; `txt_my_code` is bound at the same time and is
     * also written by `setHeader`.
     */
    View header;
    TextView txt_my_code;

    private View getHeadView() {
        if (header == null) {
            // All the click handlers and fixed labels below are set once, on this first inflation
            // only.
            header = View.inflate(getParentActivity(), R.layout.header_relationship_layout, null);
            header.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the referrer row opens the bind dialog; after a successful bind the
                    // callback starts a refresh, which reloads page zero and the header.
                    InviteRelationshipActivity.showBindDialog(InviteRelationshipActivity.this, new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            listView.startRefresh();
                        }
                    });
                }
            });
            txt_my_code = header.findViewById(R.id.txt_my_code);
            // Until the server answers, the code view shows the saved value under "userId_" plus
            // `myPhone`, or `myPhone` itself when nothing is saved; `setHeader` later replaces it
            // with the server's invite code.
            txt_my_code.setText(MessagesController.getGlobalMainSettings().getString("userId_" + myPhone, myPhone));
            header.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies whatever the code view shows at the moment of the tap.
                    String invitationCode = txt_my_code.getText().toString();
                    ClipboardManager clipboardManager = (ClipboardManager) getParentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("addtext", invitationCode);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(getParentActivity(), LocaleController.getString(R.string.copy_success), Toast.LENGTH_LONG).show();
                }
            });
            header.findViewById(R.id.txt_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same dialog as the row tap, but with `isModify` true, which only switches
                    // the notice text.
                    InviteRelationshipActivity.showBindDialog(InviteRelationshipActivity.this, new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            listView.startRefresh();
                        }
                    }, true);
                }
            });

            setTextViewRes(header, R.id.txt_action, R.string.Modify);
            setTextViewRes(header, R.id.copy, R.string.Copy);
            setTextViewRes(header, R.id.InviterMine, R.string.InviterMine);
            setTextViewRes(header, R.id.InviterMineCode, R.string.InviterMineCode);
            setTextViewRes(header, R.id.InviterMineList, R.string.InviterMineList);
            setTextViewRes(header, R.id.txt_friend_info, R.string.friend_information);
            setTextViewRes(header, R.id.txt_auto_sell, R.string.auto_sell);
            setTextViewRes(header, R.id.txt_time, R.string.registration_time);
            setTextViewRes(header, R.id.txt_not_relation, R.string.TooManyLinked);
        }
        return header;
    }

    /**
     * Fills the header in one of three states: no referrer and over the limit, no referrer and
     * able to bind, or referrer bound.
     */
    private void setHeader(InviterBean bean, String inviterCode, boolean isOutOfLimit) {

        TextView txt_name = header.findViewById(R.id.txt_name);
        TextView txt_phone = header.findViewById(R.id.txt_phone);
        ImageView img = header.findViewById(R.id.img);
        if (bean == null) {
            // Over the limit, the tappable referrer row is hidden and the `TooManyLinked` notice
            // is shown instead.
            if (isOutOfLimit) {
                header.findViewById(R.id.top).setVisibility(View.GONE);
                header.findViewById(R.id.txt_not_relation).setVisibility(View.VISIBLE);
            } else {
                // With no referrer, the row becomes a clickable prompt with an add icon, and the
                // limit notice is hidden.
                txt_name.setText(LocaleController.getString(R.string.NoInviter));
                txt_phone.setText(LocaleController.getString(R.string.ClickToInvite));
                header.findViewById(R.id.top).setClickable(true);
                img.setImageResource(R.drawable.icon_add);
                header.findViewById(R.id.top).setVisibility(View.VISIBLE);
                header.findViewById(R.id.txt_not_relation).setVisibility(View.GONE);
            }
        } else {
            txt_name.setText(bean.nickName);
            if (bean.nickName == null || bean.nickName.trim().length() == 0) {
                // A blank nickname falls back to the last four characters of the phone, for
                // example "5551234567" shows "4567"; this needs a non-null phone of at least four
                // characters.
                txt_name.setText(bean.phone.substring(bean.phone.length() - 4));
            }
            txt_phone.setText(bean.phone);
            // The avatar is loaded only for a non-empty icon URL; otherwise the image view keeps
            // what it already showed.
            if (bean.icon != null && bean.icon.length() > 0) {
                Glide.with(getParentActivity()).load(bean.icon).placeholder(R.drawable.logo_avatar).into(img);
            }
            // Once a referrer is bound, the row stops reacting to taps and the Modify action is
            // hidden.
            header.findViewById(R.id.top).setClickable(false);
            header.findViewById(R.id.txt_action).setVisibility(View.GONE);
        }
        txt_my_code.setText(inviterCode);
        TextView txt_total = header.findViewById(R.id.txt_total);
        // Shows the `total` saved by the page-zero load that called this method.
        txt_total.setText(String.format(LocaleController.getString(R.string.TotalPerson), total));
    }

    /**
     * Opens the dialog in bind mode, with `isModify` false.
     */
    public static void showBindDialog(BaseFragmentDialog context, AbstractCallback callback) {
        showBindDialog(context, callback, false);
    }

    /**
     * Builds and shows a modal dialog that owns its own two task helpers: one for the final bind,
     * and one for lookups as the user types. `context` supplies the parent context, the loading
     * and toast helpers, and the empty-field check.
     */
    public static void showBindDialog(BaseFragmentDialog context, AbstractCallback callback, boolean isModify) {
        Dialog dialog = new Dialog(context.getParentContext());
        dialog.setContentView(R.layout.dialog_bing_referrer);
        EditText edt_phone = dialog.findViewById(R.id.edt_phone);
        TextView txt_country_code = dialog.findViewById(R.id.txt_country_code);
        LoadingTextView txt_inviter_phone = dialog.findViewById(R.id.txt_inviter_phone);
        ImageView img_inviter = dialog.findViewById(R.id.img_inviter);
        // The shown country prefix depends on the saved language: a language containing "zh" (the
        // default) gives +86, and any other gives +65; the tag holds the digits without the plus
        // sign.
        String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
        if (language.contains("zh")) {
            txt_country_code.setText("+86");
            txt_country_code.setTag("86");
        } else {
            txt_country_code.setText("+65");
            txt_country_code.setTag("65");
        }
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.findViewById(R.id.txt_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field holds the invite code, trimmed before it is sent.
                String phone = edt_phone.getText().toString().trim();
                // Nothing is sent when the field is empty according to `isEdtEmpty`.
                if (!context.isEdtEmpty(edt_phone)) {
                    context.showLoading();
                    TaskHelper taskHelper = new TaskHelper();
                    taskHelper.execute(new InviterBindTask(phone), new ICallback<BaseResultBean>() {
                        @Override
                        public void onPostExecute(Object tag, Code code, Exception e, BaseResultBean bean) {
                            super.onPostExecute(tag, code, e, bean);
                            context.needHideProgress();
                            // Only a successful bind closes the dialog and runs the callback; on
                            // failure the dialog stays open, so the user can correct the code.
                            if (bean != null && bean.success()) {
                                dialog.dismiss();
                                context.toast(LocaleController.getString(R.string.InviterSuccessful));
                                if (callback != null) {
                                    callback.callback();
                                }
                            } else {
                                context.toast(R.string.InviterWrong, R.string.get_it);
                            }
                        }
                    });
                }

            }
        });

        // Used only for lookups, so the `cancelAll` below affects lookups and never the bind
        // request.
        TaskHelper taskHelper = new TaskHelper();
        ICallback lookupCallback = new ICallback<CommonListBean<InviterBean>>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception e, CommonListBean<InviterBean> listCommonListBean) {
                super.onPostExecute(tag, code, e, listCommonListBean);
                // On success the referrer's phone and avatar are shown; any failure or missing
                // data shows the empty placeholder text.
                if (listCommonListBean != null && listCommonListBean.success() && listCommonListBean.data != null) {
                    txt_inviter_phone.setLoading(false);
                    txt_inviter_phone.setText(listCommonListBean.data.phone);
                    Glide.with(context.getParentContext()).load(listCommonListBean.data.icon).placeholder(R.drawable.nophotos).into(img_inviter);
                    img_inviter.setVisibility(View.VISIBLE);
                } else {
                    txt_inviter_phone.setLoading(false);
                    txt_inviter_phone.setText(LocaleController.getString(R.string.UserBioEmpty));
                }
            }
        };
        edt_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // an invite code has six characters
                if (edt_phone.getText().toString().trim().length() == 6) {
                    // Every edit that leaves exactly six characters starts a new lookup and hides
                    // the previous avatar until the result arrives.
                    txt_inviter_phone.setLoading(true);
                    img_inviter.setVisibility(View.GONE);
                    taskHelper.execute(new InviterInfoTask(edt_phone.getText().toString().trim()), lookupCallback);
                } else {
                    // Any other length cancels the lookups queued on this helper and resets the
                    // view to the placeholder.
                    taskHelper.cancelAll();
                    txt_inviter_phone.setLoading(false);
                    txt_inviter_phone.setText(LocaleController.getString(R.string.UserBioEmpty));
                    img_inviter.setVisibility(View.GONE);
                }
            }
        });

        ((TextView) dialog.findViewById(R.id.BindingReferrer)).setText(LocaleController.getString(R.string.link_your_referrer));
        ((TextView) dialog.findViewById(R.id.ReferrerPhone)).setText(LocaleController.getString(R.string.your_referrer));
        ((TextView) dialog.findViewById(R.id.txt_sure_btn)).setText(LocaleController.getString(R.string.Bind));
        // The mode changes only this notice; the bind request is the same in both modes.
        if (isModify) {
            ((TextView) dialog.findViewById(R.id.txt_notice)).setText(LocaleController.getString(R.string.BindNotice2));
        } else {
            ((TextView) dialog.findViewById(R.id.txt_notice)).setText(LocaleController.getString(R.string.BindNotice));
        }
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setText(LocaleController.getString(R.string.Cancel));
        ((EditText) dialog.findViewById(R.id.edt_phone)).setHint(LocaleController.getString(R.string.EnterInviteCode));
        // Initial placeholder, shown until a six-character code has been looked up.
        txt_inviter_phone.setText(LocaleController.getString(R.string.UserBioEmpty));
        dialog.show();
    }

}
