/*
 * Tests tasks used at app start against the stub server: the launch image and error messages
 * chosen by the stored language, the behaviour upload with its TaskUploaded notification, and
 * TaskHelper.cancelAll. Tests write the "language" preference directly before running a task.
 */
package org.calvoro.DataTaskHelper;

import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.beans.CommonBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.NotificationCenter;
import org.calvoro.stubserver.BackendServer;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTasksTest extends DataTestBase {
    static final String PHONE = "86-13800000001";

    @Test
    public void launchImageFollowsTheLanguageSetting() {
        MessagesController.getGlobalMainSettings().edit().putString("language", "en").commit();
        CommonListBean<CommonBean> r = run(new LaunchImgTask());
        // The expected image is read from the server's own data under the en key, so the test
        // doesn't depend on its value.
        assertEquals(server.data.getJSONObject("launch").getString("en"), r.data.image);
    }

    @Test
    public void behaviorIsStoredAndPostsTaskUploaded() {
        BackendServer.User u = login(PHONE);
        AtomicBoolean posted = new AtomicBoolean();
        // The observer only records that TaskUploaded was posted; it is removed in finally so a
        // failed wait doesn't leave it registered for later tests.
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> posted.set(true);
        NotificationCenter.getGlobalInstance().addObserver(observer, NotificationCenter.TaskUploaded);
        try {
            assertTrue(run(new BehaviorTask("SellBT", "qrcode_scan_click", "5")).success());
            waitFor(posted::get);
        } finally {
            NotificationCenter.getGlobalInstance().removeObserver(observer, NotificationCenter.TaskUploaded);
        }
        // The task's arguments are page, event and entity id in that order, as the stored first
        // behavior shows.
        @SuppressWarnings("unchecked") Map<String, Object> b = ((List<Map<String, Object>>) u.props.get("behaviors")).get(0);
        assertEquals("qrcode_scan_click", b.get("event"));
        assertEquals("SellBT", b.get("page"));
        assertEquals("5", b.get("entityId"));
    }

    @Test
    public void errorMessagesFollowTheLanguageSetting() {
        // A null bean gives the generic message, first in the default language and then in English
        // once the setting is en; a bean's own msg is returned as it stands.
        assertEquals("请求失败，请重试", AppConfigs.getErrorMessage(null));
        MessagesController.getGlobalMainSettings().edit().putString("language", "en").commit();
        assertEquals("Request failed, please try again", AppConfigs.getErrorMessage(null));
        BaseResultBean bean = new BaseResultBean();
        bean.msg = "wrong password";
        assertEquals("wrong password", AppConfigs.getErrorMessage(bean));
    }

    @Test
    public void cancelAllDropsTheResult() {
        AtomicBoolean delivered = new AtomicBoolean();
        TaskHelper<BtAccountResult> helper = new TaskHelper<>();
        helper.execute(new QueryServerTimeTask(PHONE), new ICallback<BtAccountResult>() {
            @Override
            public void onPostExecute(Object task, org.calvoro.DataTaskHelper.TaskHelper.Code code, Exception e, BtAccountResult result) {
                delivered.set(true);
            }
        });
        // The first task is cancelled at once. Running a second task of the same kind to
        // completion gives the first time to deliver, so delivered still being false shows its
        // result was dropped.
        helper.cancelAll();
        run(new QueryServerTimeTask(PHONE));
        assertFalse(delivered.get());
    }
}
