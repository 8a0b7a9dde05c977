// Host run (not app code): the phone. Starts the app from its launcher under Robolectric against the stand-in backend
// and shows each screen it reaches (visible text on stdout; a PNG under target/screens/ when run with
// -Drobolectric.graphicsMode=NATIVE, whose native library Robolectric ships for Linux x86_64 only).
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.view.OpenAdActivity;

@RunWith(RobolectricTestRunner.class)
public class PhoneHost {

    @Test
    public void start() throws Exception {
        System.out.println("backend at " + Phone.backend().url());
        Phone.waitFor(() -> ApiConfig.has_init, 5000);
        System.out.println("config fetched: has_init=" + ApiConfig.has_init + " is_test=" + ApiConfig.is_test
                + " customer_qq=" + AppConfigManager.customer_qq + " share=" + AppConfigManager.share_list);
        boolean down = "down".equals(System.getProperty("phone.backend"));
        int port = 0;
        if (down) {
            ApiConfig.has_init = false;
            port = Phone.stopBackend();
            System.out.println("backend stopped");
        }

        Activity splash = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        Phone.show(splash, "01-splash");
        Activity main = Phone.follow(splash, Duration.ofSeconds(2));
        if (down) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            final Activity status = main;
            Phone.waitFor(() -> status.findViewById(R.id.error_lin).getVisibility() == View.VISIBLE, 5000);
            Phone.show(main, "02-network-error");
            Phone.startBackend(port);
            System.out.println("backend started again; tapping 刷新");
            main.findViewById(R.id.refresh).performClick();
            Phone.waitFor(main::isFinishing, 5000);
            main = Phone.follow(main, Duration.ZERO);
        }
        Phone.waitFor(() -> false, 1500);
        Phone.show(main, "03-main-home");
        main.findViewById(R.id.publish_rel).performClick();
        Phone.waitFor(() -> false, 1500);
        Phone.show(main, "04-main-store");
        main.findViewById(R.id.my_rel).performClick();
        Activity login = Phone.follow(main, Duration.ZERO);
        Phone.show(login, "05-my-signed-out-login");
    }
}
