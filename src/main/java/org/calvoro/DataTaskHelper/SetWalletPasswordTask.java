/*
 * Changes, resets or checks the wallet password through one of three backend paths, chosen by
 * which builder method is called on a new instance. Each builder stores a numeric mode, the path
 * and its own arguments, then returns this so the call chains straight into execute. execute uses
 * the mode to pick the form field names, posts them and parses a successful reply into a
 * BtAccountResult. Calling a second builder on the same instance overwrites the mode and path, but
 * fields set by the first builder stay on the instance; the new mode's branch simply does not send
 * them.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 设置我的钱包密码
 */
public class SetWalletPasswordTask implements IAsyncTask<BtAccountResult> {

    /**
     * The path set by this instance's builder call.
     */
    private String url;
    private String msgCode;
    private String password;
    private String oldPassword;
    /**
     * Mode code: 2 for change, 3 for forgotten, 4 for check; any other value sends an empty form.
     */
    private int type;//2.修改;3.忘记;4.验证

    // 修改
    public SetWalletPasswordTask updateWalletPassword(String oldPassword, String password) {
        this.type = 2;
        url ="/dw/account/changePassword";
        this.oldPassword = oldPassword;
        this.password = password;
        return this;
    }
    // 忘记
    public SetWalletPasswordTask forgetWalletPassword(String msgCode, String password) {
        this.type = 3;
        url ="/dw/account/forgetPassword";
        this.msgCode = msgCode;
        this.password = password;
        return this;
    }

    // 验证
    public SetWalletPasswordTask verifyWalletPassword(String password) {
        this.type = 4;
        url ="/dw/account/checkPassword";
        this.password = password;
        return this;
    }

    @Override
    public RequestHandle execute(final ResponseSender<BtAccountResult> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://backend.example" + url);
        Map<String, Object> params = new HashMap<>();
        // The new password goes out under a different key per mode: newPassword for change, and
        // password for reset and check. currentPassword is added only in mode 2 and messageCode
        // only in mode 3.
        if(type == 2){
            params.put("currentPassword", oldPassword);
            params.put("newPassword", password);

        }else if(type == 3){
            params.put("messageCode", msgCode);
            params.put("password", password);

        }else if(type == 4){
            params.put("password", password);
        }

        method.addParams(params);

        // Returns null for a non-2xx status; malformed JSON makes parse throw instead.
        method.executeAsync(responseSender, new ResponseParser<BtAccountResult>() {
            @Override
            public BtAccountResult parse(Response response) throws Exception {
                BtAccountResult baseResultBean = null;
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    KLog.json(serverData);

                    baseResultBean = JSON.parseObject(serverData, BtAccountResult.class);
                }

                return baseResultBean;
            }
        });
        return method;
    }
}
