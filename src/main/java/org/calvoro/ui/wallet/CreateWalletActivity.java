/*
 * Collects an email address for a new wallet once the user has accepted a usage agreement, then
 * hands off to password setup and the account page. createView wires the views and shows the
 * agreement dialog at once. The dialog's agree and disagree buttons set the agree flag, which
 * onClick checks when the confirm button is pressed. If the flag is still false, the dialog is
 * shown again with a callback that replays the same click after agreement. A valid email opens
 * WalletPasswordActivity, whose callback opens WalletAccountActivity and closes this fragment.
 */
package org.calvoro.ui.wallet;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.R;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.TimeCount;

public class CreateWalletActivity
        extends BaseFragmentDialog implements View.OnClickListener {

    private EditText              code;
    private EditText              email;
    private TimeCount             time;
    private TextView              tv_send_email;
    private Dialog                dialog;
    /**
     * Set only by the dialog buttons; it stays false until the user taps agree, and the confirm
     * button does nothing else until then.
     */
    private boolean               agree;
    private TaskHelper            taskHelper = new TaskHelper();
    private View                  line_email_create;
    /**
     * Replaced on every showAgreement call; it is null for the first dialog, so agreeing there
     * only sets the flag.
     */
    AbstractCallback agreeCallback;

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_wallet_create, null);
        actionBar.setTitle("创建CryCx钱包");
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                }
            }
        });
        code = (EditText) findViewById(R.id.edt_code);
        tv_send_email = (TextView) findViewById(R.id.tv_send_email);
        email = (EditText) findViewById(R.id.email);
        // 90,000 ms total in 1,000 ms ticks, which is 90 ticks; the send label and the code field
        // are passed in.
        time = new TimeCount(90000, 1000, tv_send_email, code, "email");
        tv_send_email.setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        line_email_create = findViewById(R.id.line_email_create);
        // No follow-up callback here, because nothing is waiting on the first agreement.
        showAgreement(null);
        return fragmentView;
    }

    private void showAgreement(AbstractCallback agreeCallback) {
        this.agreeCallback = agreeCallback;
        // Dismisses a dialog that is still open so that only one is on screen; the field then
        // points to the new dialog, which onClick dismisses.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(getParentActivity());
        dialog.setContentView(R.layout.activity_wallet_agreement);
        String agreementNotice = "为了让您能安全顺利的使用CryCx钱包功能，请先阅读并同意《CryCx软件许可及服务协议》。如继续使用CryCx钱包，表示您已经同意并接受该协议内容。\n\n点击阅读并同意按钮，将开启您的CryCx的钱包功能体验。";
        SpannableString str   = new SpannableString(agreementNotice);
        // Characters 30 to 43 of the notice (end 44 is exclusive) become a link, so the offsets
        // must be moved whenever the notice text changes.
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Browser.openUrl(getParentActivity(), "http://www.baidu.com");
            }
        }, 30, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView content = (TextView) dialog.findViewById(R.id.agreement_notice);
        content.setText(str);
        content.setClickable(true);
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.agreement_agree).setOnClickListener(this);
        dialog.findViewById(R.id.agreement_disagree).setOnClickListener(this);
        dialog.show();
    }

    public static boolean isEmail(String string) {
        if (string == null || "".equals(string))
            return false;
        //这是其中的一种
        String RULE_EMAIL = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        //正则表达式的模式
        Pattern p         = Pattern.compile(RULE_EMAIL);
        //正则表达式的匹配器
        Matcher m = p.matcher(string);
        //进行正则匹配
        if (m.matches())
            return true;
        else
            return false;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Stops the countdown so it no longer runs against views of a destroyed fragment.
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (line_email_create.getVisibility() == View.VISIBLE) {
            finishFragment();
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.agreement_agree:
                dialog.dismiss();
                agree = true;
                if (null != agreeCallback)
                    agreeCallback.callback();
                break;
            case R.id.agreement_disagree:
                dialog.dismiss();
                agree = false;
                break;

            case R.id.tv_send_email:
                time.start();
                break;
            case R.id.btn_sure:
                // The callback re-enters onClick with the same view. By then agree is true, so the
                // email checks run and the dialog does not loop.
                if (!agree) {
                    showAgreement(new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            onClick(v);
                        }
                    });
                    return;
                }
                // The trimmed text is used for the format check, while isEdtEmpty inspects the
                // field itself.
                String emailStr = email.getText().toString().trim();
                if (isEdtEmpty(email)) {
                    return;
                }
                if (!isEmail(emailStr)) {
                    toast("邮箱格式错误");
                    return;
                }
                // When the password step completes, the account page is presented before this
                // fragment finishes.
                presentFragment(new WalletPasswordActivity(false, new AbstractCallback() {
                    @Override
                    public void callback() {
                        presentFragment(new WalletAccountActivity());
                        finishFragment();
                    }
                }));
                break;
        }
    }
}
