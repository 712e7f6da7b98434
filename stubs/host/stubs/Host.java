// Host stand-in: under Robolectric, the part that the system plays on a device for the app: the
// stand-in server on the sample folder, Picasso's content provider, starting the activities that
// the app asks for, and running the main thread.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

public class Host {
    private static WallpaperServer server;

    /**
     * Starts the server once, and creates Picasso's provider as the system does from the manifest.
     */
    public static void start() throws Exception {
        if (server == null) {
            server = new WallpaperServer(new File("stubs/sample"));
            server.start(new File("target/server.p12"), "wallpaper");
        }

        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Stops the server; the next start() starts it again.
     */
    public static void stopServer() {
        server.stop();

        server = null;
    }

    /**
     * Creates and resumes the activity that the given one started last, with its intent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();

        return (T) launch(intent);
    }

    /**
     * Creates and resumes the activity that the intent names.
     */
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);

        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * True when the image view with the given id in each child of the grid shows a drawable.
     */
    public static boolean imagesLoaded(ViewGroup grid, int imageId) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(imageId)).getDrawable() == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs the main thread, with its clock moving, until the condition holds or ten seconds pass.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

            Thread.sleep(50);
        }

        return condition.getAsBoolean();
    }
}
