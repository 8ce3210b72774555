/*
 * Fetches the user profile and caches it. execute posts an empty parameter map, and the parser
 * reads the JSON into a ResultBean2 whose data is a UserProfileBean. When the call succeeds and
 * data is present, that profile is serialized into the global settings under UserProfile, the same
 * key the profile update writes.
 */
package org.calvoro.DataTaskHelper;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.beans.UserProfileBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.common.SharedPreferencesHelper;
import org.calvoro.messenger.MessagesController;

public class UserProfileTask implements IAsyncTask<ResultBean2<UserProfileBean>> {
    private final String url="/user/userProfile";

    private String phone;
    public UserProfileTask(String phone){
        this.phone=phone;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<UserProfileBean>> res) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appvendor.example" + url);
        Map<String, String> params = new HashMap<>();
        // The map stays empty, so no form parameters are added here.
        postMethod.addParams(params);
        postMethod.executeAsync(res, new ResponseParser<ResultBean2<UserProfileBean>>() {
            @Override
            public ResultBean2<UserProfileBean> parse(Response response) throws Exception {
                ResultBean2<UserProfileBean> info=null;
                if(response.isSuccessful()){
                    String result = response.body().string();
                    KLog.json(result);
                    // The anonymous TypeReference keeps the generic argument, so data is built as
                    // a UserProfileBean instead of a generic JSON object.
                    info= JSON.parseObject(result,new TypeReference<ResultBean2<UserProfileBean>>(){});
                    // The cache is left untouched when the reply is unsuccessful or has no data,
                    // so a failed fetch never clears an earlier stored profile.
                    if(info!=null&&info.success()&&info.data!=null){
                        SharedPreferences sharedPreferences = MessagesController.getGlobalMainSettings();
                        sharedPreferences.edit().putString("UserProfile", SharedPreferencesHelper.serialize(info.data)).commit();
                    }
                }
                return info;
            }
        });
        return postMethod;
    }
}
