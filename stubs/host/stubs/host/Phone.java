// Host part (not app code): what a phone does for the app under Robolectric - runs its looper, shows and reads its screens.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

public class Phone {
    public static final String API_URL_SETTING = "millionaire.api.url";
    private static Backend sBackend;

    /** The stand-in backend, started once on a free port; the app's base URL setting points at it. */
    public static synchronized Backend backend() {
        if (sBackend == null) {
            try {
                sBackend = Backend.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(API_URL_SETTING, sBackend.url());
        }
        return sBackend;
    }

    /** Stops the stand-in backend, as if the server were down; returns its port. */
    public static synchronized int stopBackend() {
        int port = java.net.URI.create(backend().url()).getPort();
        sBackend.stop();
        return port;
    }

    /** Starts a fresh stand-in backend on the given port. */
    public static synchronized Backend startBackend(int port) throws IOException {
        sBackend = Backend.start(port);
        return sBackend;
    }

    /** Runs the main looper until the condition holds (network answers arrive on it); false after the time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void settle() {
        waitFor(() -> false, 300);
    }

    /** Lets the clock run on, then starts the activity that the given one started last and returns it. */
    public static Activity follow(Activity from, Duration after) {
        shadowOf(Looper.getMainLooper()).idleFor(after);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " started nothing");
        }
        Activity to = Robolectric.buildActivity(activityClass(next), next).setup().get();
        settle();
        return to;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity's fragment of this class (a tab or a page). */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The visible text of a view tree, one line each. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) {
                sb.append(t.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    /** Prints what the screen shows and, with native graphics, saves its picture. */
    public static void show(Activity activity, String name) throws IOException {
        String png = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"))
                ? screenshot(activity, name).toString() : "no picture without native graphics";
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ", " + png + ")");
        System.out.print(texts(activity.getWindow().getDecorView()));
    }
}
