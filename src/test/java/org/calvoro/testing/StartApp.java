// The README's start command: the app in Robolectric against the backend stand-in, launched as the launcher does.
package org.calvoro.testing;

import android.os.Looper;

import org.calvoro.ui.MainActivity;
import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * mvn -q test -Dtest=StartApp [-Dcalvoro.phone=86-13800000001]: starts the server on a free port, launches
 * WelcomeActivity, follows it into MainActivity and prints the texts the screen shows. With calvoro.phone the
 * user is logged in first.
 */
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("calvoro.phone");
        if (phone != null && !phone.isEmpty()) login(phone);
        System.out.println("server: " + server.url());
        MainActivity activity = Screens.launch();
        // lets the screen's requests come back
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("screen: " + Screens.top(activity).getClass().getSimpleName());
        for (String text : Screens.texts(activity.findViewById(android.R.id.content))) {
            System.out.println("  " + text);
        }
        Screens.finish();
    }
}
