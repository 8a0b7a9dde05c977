// Host part (not app code): Robolectric starts this in place of PPApplication, with the stand-in backend running.
package qsbk.app.millionaire;

import com.facebook.soloader.SoLoader;

import stubs.host.Phone;

public class TestPPApplication extends PPApplication {
    @Override
    public void onCreate() {
        // Robolectric gives no native library folder, so Fresco's SoLoader runs in test mode.
        SoLoader.setInTestMode();
        Phone.backend();
        super.onCreate();
    }
}
