/*
 * Sends a phone, a password and an oloAddress by POST and parses the reply into a ResultBean,
 * which is null when the status is not successful. The constructor transforms the password: its
 * bytes are Base64-encoded, that text is passed to AesEncryptUtil.encrypt, and only the result is
 * kept.
 */
package org.calvoro.DataTaskHelper;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.common.AesEncryptUtil;

public class BindOloAddressTask implements IAsyncTask<ResultBean> {

    private final String url = "/bindOloAddress";
    private String phone, passWord, oloAddress;

    public BindOloAddressTask(String phone, String passWord, String oloAddress) {
        this.phone = phone;
        try {
            // getBytes uses the platform default charset, and Base64.DEFAULT adds line terminators
            // to the encoded text before it is encrypted. If this throws, including the
            // NullPointerException from a null password, the stack trace is printed and passWord
            // stays null.
            this.passWord = AesEncryptUtil.encrypt(Base64.encodeToString(passWord.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.oloAddress = oloAddress;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> handler) throws Exception {

        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // The value built in the constructor is sent, never the plain password.
        params.put("passWord", passWord);
        params.put("oloAddress", oloAddress);
        method.addParams(params);
        method.executeAsync(handler, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean resultBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    resultBean = JSON.parseObject(result, ResultBean.class);
                }
                return resultBean;
            }
        });
        return method;
    }
}
