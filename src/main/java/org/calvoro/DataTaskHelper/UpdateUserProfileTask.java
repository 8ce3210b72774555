/*
 * Saves edited profile fields to the server and, on a successful reply, caches the same bean
 * locally. execute posts nickname, city code, birthday and avatar, and the parser reads the JSON
 * into a BtResultBean. Only when that bean reports success does it write the serialized profile to
 * the global settings under the key UserProfile. That key is the same one the profile fetch uses
 * for its copy, so whichever task succeeds last decides what is cached.
 */
package org.calvoro.DataTaskHelper;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.beans.UserProfileBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.common.SharedPreferencesHelper;
import org.calvoro.messenger.MessagesController;

public class UpdateUserProfileTask implements IAsyncTask<BtResultBean> {
    private final String url="/user/updateUserProfile";
    private UserProfileBean bean;

    public UpdateUserProfileTask(UserProfileBean bean){
        this.bean=bean;
    }

    @Override
    public RequestHandle execute(ResponseSender<BtResultBean> res) throws Exception {
    PostMethod postMethod = new PostMethod("https://service.appvendor.example" + url);
    Map<String, String> params = new HashMap<>();
    params.put("nickname", bean.nickname);
    // The bean's code field is sent under the parameter name cityCode.
    params.put("cityCode", bean.code);
    params.put("birthday", bean.birthday);
    params.put("avatar", bean.avatar);
    postMethod.addParams(params);
    postMethod.executeAsync(res, new ResponseParser<BtResultBean>() {
        @Override
        public BtResultBean parse(Response response) throws Exception {
            BtResultBean info=null;
            if(response.isSuccessful()){
                String result = response.body().string();
                KLog.json(result);
                info= JSON.parseObject(result,BtResultBean.class);
                if(info!=null&&info.success()){
                    SharedPreferences sharedPreferences = MessagesController.getGlobalMainSettings();
                    // The cached copy is the bean this task sent, not data from the reply.
                    // commit() writes synchronously on whichever thread runs the parser.
                    sharedPreferences.edit().putString("UserProfile", SharedPreferencesHelper.serialize(bean)).commit();
                }
            }
            return info;
        }
    });
    return postMethod;
}

}
