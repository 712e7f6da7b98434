// Host stand-in: starts the app as its launcher would, under Robolectric, against the stand-in
// server on stubs/sample, and prints what the first screen shows.
package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmerex.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launches the first screen, waits up to ten seconds for its grid images, then prints its class,
 * subtitle and each tile's title and load state.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.start();

        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = Host.launch(intent);
        AppCompatActivity screen = Host.follow(launcher);
        GridView grid = screen.findViewById(R.id.li);

        Host.idleUntil(() -> grid.getChildCount() > 0 && Host.imagesLoaded(grid, R.id.im));

        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", subtitle \"" + screen.getSupportActionBar().getSubtitle() + "\"");

        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            boolean loaded = ((ImageView) tile.findViewById(R.id.im)).getDrawable() != null;

            System.out.println("Tile " + (i + 1) + ": \"" + ((TextView) tile.findViewById(R.id.ti)).getText() + "\", image " + (loaded ? "loaded" : "not loaded"));
        }
    }
}
