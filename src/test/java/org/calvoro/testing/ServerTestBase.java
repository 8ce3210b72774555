// Test base: runs the backend stand-in (stubs/server) in-process and points the app's http layer at it.
package org.calvoro.testing;

import android.os.Looper;

import androidx.core.content.FileProvider;

import org.calvoro.DataTaskHelper.HttpConfigTask;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.messenger.MessagesController;
import org.calvoro.stubserver.BackendServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        System.setProperty("calvoro.server", server.url());
        // the request state is static and outlives a test
        HttpParamUtil.btToken = null;
        HttpParamUtil.timeStamp = HttpParamUtil.localTimeStamp = 0;
        HttpParamUtil.newLoginPhone = HttpParamUtil.sessionId = "";
        HttpParamUtil.userId = 0;
        // the union tab plays a sound, which Robolectric's player only takes with media info
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // FileProvider keeps the roots of the first test's app directories in a static cache
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        HttpConfigTask.stop();
        server.stop();
        System.clearProperty("calvoro.server");
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Logs the phone ("86-..." form) in on the server and stores what NewLoginActivity, BUTokenTask and PersonalTask store. */
    protected BackendServer.User login(String phone) {
        BackendServer.User u = server.login(phone);
        String token = server.newToken(u);
        HttpParamUtil.newLoginPhone = phone;
        HttpParamUtil.userId = u.id;
        HttpParamUtil.sessionId = u.sessionId;
        HttpParamUtil.btToken = token;
        HttpParamUtil.timeStamp = server.now();
        HttpParamUtil.localTimeStamp = System.currentTimeMillis();
        MessagesController.getGlobalMainSettings().edit().putString("newLoginPhone", phone).putString("sessionId", u.sessionId)
                .putString("buToken" + phone, token).putString("userId_" + phone, "" + u.id).commit();
        return u;
    }
}
