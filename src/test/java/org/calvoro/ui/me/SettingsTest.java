/*
 * Drives the settings pages from the Me tab: switching the language, the About page's update check
 * against the version range the stub server reports, the update page in its optional and mandatory
 * forms, downloading an APK with no length, and logging out. Update pages are found through the
 * intents the main screen starts, because Robolectric records those intents without launching
 * them. The tests therefore build each VersionUpdateActivity from its captured intent.
 */
package org.calvoro.ui.me;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.calvoro.DataTaskHelper.beans.NewVersion;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.calvoro.ui.LanguageSelectActivity;
import org.calvoro.ui.LoginRegisterActivity;
import org.calvoro.ui.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends MeTestBase {

    /**
     * Writes the minimum and maximum Android version codes that the stub server returns for the
     * next version query.
     */
    private void version(int min, int max) {
        server.data.getJSONObject("version").fluentPut("androidMinVersionCode", min).fluentPut("androidMaxVersionCode", max);
    }

    /** The next VersionUpdateActivity that the main screen started. */
    private Intent versionPage() {
        // An array holds the result because the lambda can't assign a local. Each poll pops one
        // started intent, and intents for other activities are dropped.
        Intent[] next = new Intent[1];
        until(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(VersionUpdateActivity.class.getName())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void theLanguageSwitchChangesTheTexts() {
        openMe();
        tap(R.id.lin_setting);
        // Before the switch, the texts are in the default Chinese strings.
        assertEquals("中文", text(R.id.txt_lang_cur));
        assertEquals("退出登录", text(R.id.txt_login_out));
        tap(R.id.line_lang);
        assertTrue(top() instanceof LanguageSelectActivity);
        // Switching the language recreates the main screen, so a lifecycle hook records the last
        // resumed activity in order to get hold of the new instance.
        Activity[] resumed = new Activity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumed[0] = a; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        tapText("English");
        // Waits until an activity other than the old main screen has resumed, meaning the new one
        // is up.
        until(() -> resumed[0] != null && resumed[0] != activity);
        assertEquals("en", MessagesController.getGlobalMainSettings().getString("language", ""));
        // The helpers read from activity, so it must point at the recreated screen.
        activity = (MainActivity) resumed[0];
        activity.findViewById(R.id.tab_me).performClick();
        until(() -> top() instanceof NewMineActivity);
        assertEquals("Settings", text(R.id.txt_setting));
        tap(R.id.lin_setting);
        assertEquals("English", text(R.id.txt_lang_cur));
        assertEquals("Log out", text(R.id.txt_login_out));
    }

    @Test
    public void withoutANewerVersionAboutSaysItIsTheLatest() {
        // Min 0 and max 1 give no newer version, per the "latest" toast checked below.
        version(0, 1);
        openMe();
        tap(R.id.lin_setting);
        tap(R.id.lin_about);
        assertEquals("1.0", text(R.id.txt_version_name));
        tap(R.id.lin_check_update);
        until(() -> s(R.string.zuixin).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(R.id.txt_new_version).getVisibility());
        // No update page may have been started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionIsOfferedAndAMandatoryOneBlocks() {
        // Max 2 offers a newer version, and min 0 leaves it optional.
        version(0, 2);
        openMe();
        tap(R.id.lin_setting);
        // The settings row already marks the new version before About is opened.
        until(() -> view(R.id.txt_new_version).getVisibility() == View.VISIBLE);
        tap(R.id.lin_about);
        until(() -> "1.0.1".equals(text(R.id.new_version)));
        tap(R.id.lin_check_update);
        Intent offer = versionPage();
        ActivityController<VersionUpdateActivity> optional = Robolectric.buildActivity(VersionUpdateActivity.class, offer).setup();
        assertEquals(View.VISIBLE, optional.get().findViewById(R.id.versionupdate_next).getVisibility());
        // In the optional form, the "next" button simply closes the page.
        optional.get().findViewById(R.id.versionupdate_next).performClick();
        assertTrue(optional.get().isFinishing());

        // Raising the minimum to 2 makes the update mandatory. Going back lets the main screen
        // check again and start the page.
        version(2, 2);
        Screens.back(activity);
        Intent forced = versionPage();
        // The page gets its NewVersion bean under the "info" extra.
        assertEquals(2, ((NewVersion) forced.getSerializableExtra("info")).androidMinVersionCode);
        VersionUpdateActivity blocking = Robolectric.buildActivity(VersionUpdateActivity.class, forced).setup().get();
        assertEquals(View.GONE, blocking.findViewById(R.id.versionupdate_next).getVisibility());
        // Back is consumed (true) and the mandatory page stays open.
        assertTrue(blocking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(blocking.isFinishing());

        // Without install permission, the download would not reach the install intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        blocking.findViewById(R.id.versionupdate_now).performClick();
        List<Intent> installs = new ArrayList<>();
        // Drains every started intent on each poll and keeps the ACTION_VIEW ones.
        BooleanSupplier installed = () -> {
            for (Intent i; (i = shadowOf(blocking).getNextStartedActivity()) != null; ) if (Intent.ACTION_VIEW.equals(i.getAction())) installs.add(i);
            return !installs.isEmpty();
        };
        until(installed);
        // A second round catches any extra install intent before the count is checked.
        until(installed);
        assertEquals(1, installs.size());
        assertEquals("application/vnd.android.package-archive", installs.get(0).getType());
    }

    @Test
    public void anApkSentWithoutALengthIsInstalled() throws Exception {
        // Port 0 lets the OS pick a free port, read back below.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A response length of 0 makes the JDK server use chunked encoding, so the 5000 bytes
        // arrive with no Content-Length.
        chunked.createContext("/", x -> { x.sendResponseHeaders(200, 0); x.getResponseBody().write(new byte[5000]); x.close(); });
        chunked.start();
        NewVersion v = new NewVersion();
        v.setDownloadUrl("http://127.0.0.1:" + chunked.getAddress().getPort() + "/a.apk");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        VersionUpdateActivity page = Robolectric.buildActivity(VersionUpdateActivity.class, new Intent().putExtra("info", v)).setup().get();
        page.findViewById(R.id.versionupdate_now).performClick();
        // An install intent still follows when the total size is unknown.
        until(() -> { Intent i = shadowOf(page).getNextStartedActivity(); return i != null && Intent.ACTION_VIEW.equals(i.getAction()); });
        // stop(0) closes the server without waiting for open exchanges.
        chunked.stop(0);
    }

    @Test
    public void logOutAsksAndReturnsToThePhoneScreen() {
        openMe();
        tap(R.id.lin_setting);
        tap(R.id.txt_login_out);
        assertTrue(dialogText().contains(s(R.string.AreYouSureLogout)));
        // Confirming must clear the session, show the login screen and leave the saved login phone
        // empty.
        tapDialog(s(R.string.OK));
        until(() -> top() instanceof LoginRegisterActivity && user.sessionId == null);
        assertEquals("", MessagesController.getGlobalMainSettings().getString("newLoginPhone", ""));
    }
}
