/*
 * Submits a withdrawal. The constructor takes coin, address, amount, fee and password, and
 * replaces the password with the result of AbsHttpMethod.getMD5Str. execute posts all five as form
 * parameters. A 2xx JSON reply is parsed, without being logged, into a BaseResultBean for the
 * caller's ResponseSender.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.http.AbsHttpMethod;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class WalletWithdrawTask implements IAsyncTask<BaseResultBean> {
    private final String url="/dw/withdraw";
    private String coin;
    private String amount;
    private String address;
    private String fee;
    private String password;

    /**
     * Every argument is a String, and address comes before amount. A swapped call still compiles
     * and sends the values under the wrong parameter names.
     */
    public WalletWithdrawTask(String coin,String address,String amount,String fee,String password){
        this.coin=coin;
        this.address=address;
        this.amount=amount;
        this.fee=fee;
        // The transformation happens once, here, so both the field and the posted value hold only
        // getMD5Str's result.
        this.password=AbsHttpMethod.getMD5Str(password);
    }

    @Override
    public RequestHandle execute(ResponseSender<BaseResultBean> res) throws Exception {
    PostMethod postMethod = new PostMethod("https://service.appvendor.example" + url);
    Map<String, String> params = new HashMap<>();
    params.put("coin",coin);
    params.put("address",address);
    params.put("amount",amount);
    params.put("fee",fee);
    params.put("password",password);
    postMethod.addParams(params);
    postMethod.executeAsync(res, new ResponseParser<BaseResultBean>() {
        @Override
        public BaseResultBean parse(Response response) throws Exception {
            BaseResultBean info=null;
            if(response.isSuccessful()){
                String result = response.body().string();
                info= JSON.parseObject(result,BaseResultBean.class);
            }
            return info;
        }
    });
    return postMethod;
}

}
