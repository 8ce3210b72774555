/*
 * Fetches the user's area data by POST. When the reply is marked successful and has a list, it
 * stores the raw JSON and the app's version name in the global settings. Caching happens inside
 * the parser, in the same call that builds the bean handed back. The bean is returned whether or
 * not it was cached.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.AreaBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.common.CheckVersionUtil;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.MessagesController;

/**
 * 获取地区信息，成功后缓存到本地设置
 */
public class LocationTask implements IAsyncTask<ResultBean2<AreaBean>> {

    private final String url = "/user/getLocation";

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<AreaBean>> sender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appserver.example" + url);

        Map<String, Object> params = new HashMap<>();

        postMethod.addParams(params);
        postMethod.executeAsync(sender, new ResponseParser<ResultBean2<AreaBean>>() {
            @Override
            public ResultBean2<AreaBean> parse(Response response) throws Exception {
                ResultBean2<AreaBean> bean = null;
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    KLog.json(string);
                    bean = JSON.parseObject(string, new TypeReference<ResultBean2<AreaBean>>() {
                    });

                    // All three checks must hold: a null bean, a failed result or a null list
                    // leaves any cached copy untouched.
                    if (bean != null && bean.success() && bean.list != null) {
                        // The raw response text is stored as received, not a re-serialized bean.
                        MessagesController.getGlobalMainSettings().edit().putString("LocationData", string).commit();
                        // The version name saved beside it records which app version wrote the
                        // cached data; commit writes each value synchronously.
                        MessagesController.getGlobalMainSettings().edit().putString("LocationDataVersion", CheckVersionUtil.getVersionName(ApplicationLoader.applicationContext)).commit();
                    }
                }
                return bean;
            }
        });
        return postMethod;
    }
}
