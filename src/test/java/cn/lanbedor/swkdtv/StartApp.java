/*
 * Script runner for the app: it clears old numbered screenshots, starts the servers and the app,
 * then applies each step of the keys property in order and reports after every one. Steps stop
 * once the app has ended.
 */
package cn.lanbedor.swkdtv;

import android.view.KeyEvent;

import cn.lanbedor.swkdtv.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.Servers;

/**
 * The start: runs the app from MainActivity on a 1280x720 TV screen and drives it with the key
 * script in the system property "keys" (UP DOWN LEFT RIGHT ENTER BACK, wait:ms, and code:x for the
 * login page handing the sign-in code x to the app). After each
 * step it saves the screen to target/screens/ and prints the activity in front and the toasts.
 * Run it with: mvn test -Dtest=StartApp -Dkeys="RIGHT DOWN wait:1000"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        // Only files named like 01-RIGHT.png are removed, so anything else in the folder stays.
        File[] old = new File("target/screens").listFiles((dir, name) -> name.matches("\\d+-.*\\.png"));
        for (File screen : old == null ? new File[0] : old) screen.delete();
        Servers servers = Host.device();
        Host host = Host.launch(MainActivity.class, 3000);
        report(host, servers, 0, "start");
        // An unset property splits into one empty step, which the loop skips.
        String[] steps = System.getProperty("keys", "").trim().split("\\s+");
        for (int i = 0; i < steps.length && !host.ended; i++) {
            String step = steps[i];
            if (step.isEmpty()) continue;
            if (step.startsWith("wait:")) {
                host.pass(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("code:")) {
                host.page("getCodeFromJS", step.substring(5));
            } else {
                // ENTER maps to KEYCODE_DPAD_CENTER, BACK to KEYCODE_BACK, and any other word is
                // prefixed with DPAD_, so RIGHT becomes KEYCODE_DPAD_RIGHT.
                host.key(KeyEvent.keyCodeFromString("KEYCODE_" + (step.equals("ENTER") ? "DPAD_CENTER"
                        : step.equals("BACK") ? "BACK" : "DPAD_" + step)));
            }
            report(host, servers, i + 1, step);
        }
    }

    private static void report(Host host, Servers servers, int n, String step) throws Exception {
        // Colons become dashes in file names: step 3, wait:1000, is saved as 03-wait-1000.png.
        String name = String.format("%02d-%s", n, step.replace(':', '-'));
        // Once the app has ended there is no front activity, so nothing is saved and only the
        // toasts and requests are printed.
        String front = host.ended ? "(app ended)" : host.front().getClass().getSimpleName();
        if (!host.ended) host.saveScreen(new File("target/screens/" + name + ".png"));
        System.out.println("[" + name + "] front: " + front + "  toasts: " + host.newToasts());
        for (String request : servers.takeServed()) System.out.println("    served " + request);
    }
}
