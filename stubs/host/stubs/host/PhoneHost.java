// Host run (not app code): the phone. Starts the app from its launcher under Robolectric against the stand-in backend
// and shows each screen it reaches (visible text on stdout, a PNG under target/screens/).
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.view.OpenAdActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHost {

    @Test
    public void start() throws Exception {
        System.out.println("backend at " + Phone.backend().url());
        Phone.waitFor(() -> ApiConfig.has_init, 5000);
        System.out.println("config fetched: has_init=" + ApiConfig.has_init + " is_test=" + ApiConfig.is_test
                + " customer_qq=" + AppConfigManager.customer_qq + " share=" + AppConfigManager.arrayList);

        Activity splash = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        Phone.show(splash, "01-splash");
        Activity main = Phone.follow(splash, Duration.ofSeconds(2));
        Phone.waitFor(() -> false, 1500);
        Phone.show(main, "02-main-home");
    }
}
