/*
 * Drives WallpaperList through its three levels against WallpaperServer on the sample folder: top
 * folders, their subfolders, then the files of a subfolder. Each test reaches a level either by
 * tapping a tile and following the started activity with Host.follow, or by launching with cn1 and
 * cn2 extras through open. It then waits with Host.idleUntil until the tiles and thumbnails are in
 * place. Tiles are checked by title and by the centre colour of each thumbnail, matched loosely
 * through near(). The server error cases also reuse WallpaperViewListTest.open to check the
 * pager's error toast.
 */
package com.ixmerex.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.WallpaperServer;

/**
 * The grid's levels, reached by tapping tiles, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void launcherOpensTopCategories() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity launcher = Host.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        WallpaperList list;

        // A latch of one makes every category request wait inside WallpaperServer until it is
        // counted down, so the screen can be inspected before any reply arrives.
        WallpaperServer.hold = new CountDownLatch(1);

        // While the server stalls, the screen is already up, without its tiles.
        try {
            list = Host.follow(launcher);

            // No adapter yet means the grid is expected to be filled only once a reply comes in.
            assertNull(((GridView) list.findViewById(R.id.li)).getAdapter());
        } finally {
            // Counting down in finally releases the server even when the assertion fails, because
            // the latch is static and would otherwise stall later requests.
            WallpaperServer.hold.countDown();
        }

        // The launcher is expected to be finishing, since Launcher.onCreate calls finish right
        // after starting the list.
        assertTrue(launcher.isFinishing());
        // Both category names empty select the top level, whose subtitle is expected to be empty.
        assertEquals("", list.getSupportActionBar().getSubtitle());
        assertTiles(list, new String[] {"City", "Nature"}, 0x607080, 0x30A040);
        // isLoading is true once loadAd has been called, so this checks that the banner was asked
        // for an ad.
        assertTrue(((AdView) list.findViewById(R.id.ad_banner)).isLoading());
    }

    @Test
    public void topTileOpensItsSubcategories() throws Exception {
        WallpaperList top = open("", "");

        assertTiles(top, new String[] {"City", "Nature"}, 0x607080, 0x30A040);

        // Tapping the title of the second tile, Nature, is expected to start a list one level
        // down, which Host.follow then launches.
        tile(top, 1).findViewById(R.id.ti).performClick();

        WallpaperList list = Host.follow(top);

        assertEquals("Nature", list.getSupportActionBar().getSubtitle());
        assertTiles(list, new String[] {"Forest", "Sea"}, 0x206020, 0x2060C0);
    }

    @Test
    public void subcategoryTileOpensItsWallpapers() throws Exception {
        WallpaperList nature = open("Nature", "");

        assertTiles(nature, new String[] {"Forest", "Sea"}, 0x206020, 0x2060C0);

        // On the subcategory level the image is tapped, not the title; the first tile is Forest.
        tile(nature, 0).findViewById(R.id.im).performClick();

        WallpaperList list = Host.follow(nature);

        assertEquals("Nature - Forest", list.getSupportActionBar().getSubtitle());
        // The wallpaper level hides every title and shows three files whose centre colours are the
        // pager test's fern, moss and oak, in sorted order.
        assertTiles(list, new String[] {null, null, null}, 0x80D040, 0x405010, 0x805020);
    }

    @Test
    public void serverErrorsGiveEmptyGridAndPagerError() throws Exception {
        // The server answers 404 for a folder that does not exist; the list is still expected to
        // set an adapter, with no tiles, because tileCount waits for one.
        assertEquals(0, tileCount(open("Nowhere", "")));

        // The pager on a missing subcategory is expected to toast the error string.
        WallpaperViewListTest.open("Nature", "Nowhere", "a.jpg");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());

        // With the server stopped, requests fail at the connection instead of getting a status,
        // and the same empty grid and error toast are expected.
        Host.stopServer();

        try {
            assertEquals(0, tileCount(open("Nature", "")));

            // Reset clears the earlier toast, so the next assertion can only pass on a new one.
            ShadowToast.reset();

            WallpaperViewListTest.open("Nature", "Forest", "oak.jpg");

            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarting in finally keeps the server up for later tests, since stopServer cleared
            // Host's static field.
            Host.start();
        }
    }

    /**
     * Uses the same cn1 and cn2 extras that Launcher sets, so any level can be opened without
     * tapping down to it.
     */
    static WallpaperList open(String categoryName1, String categoryName2) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperList.class);

        intent.putExtra("cn1", categoryName1);
        intent.putExtra("cn2", categoryName2);

        return (WallpaperList) Host.launch(intent);
    }

    /**
     * The centre pixel of the image shown, as 0xRRGGBB.
     */
    static int colour(ImageView imageView) {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        // Masking drops the alpha byte of the ARGB pixel; for example, 0xFF80D040 becomes
        // 0x80D040.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /**
     * True where each channel is within a JPEG's rounding of the expected colour.
     */
    static boolean near(int expected, int actual) {
        // The shift walks blue (0), green (8) and red (16). For 0x80D040 against 0x85D03C, red
        // differs by 5, green by 0 and blue by 4, all within 8, so the colours match.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 8) {
                return false;
            }
        }

        return true;
    }

    /**
     * Waits for the list's reply, then gives the number of tiles.
     */
    private static int tileCount(WallpaperList list) throws Exception {
        GridView grid = list.findViewById(R.id.li);

        // Fails instead of returning a count when no adapter appears within idleUntil's ten
        // seconds.
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null));

        return grid.getAdapter().getCount();
    }

    private static View tile(WallpaperList list, int position) {
        return ((GridView) list.findViewById(R.id.li)).getChildAt(position);
    }

    /**
     * Waits for every tile's thumbnail, then checks the titles (null: hidden) in the bold asset
     * font, and the thumbnails.
     */
    private static void assertTiles(WallpaperList list, String[] titles, int... colours) throws Exception {
        GridView grid = list.findViewById(R.id.li);

        // Both the tile count and every thumbnail must be in place before any tile is read,
        // because thumbnails arrive only as the main looper is idled.
        assertTrue(Host.idleUntil(() -> grid.getChildCount() == titles.length && Host.imagesLoaded(grid, R.id.im)));

        for (int i = 0; i < titles.length; i++) {
            TextView title = tile(list, i).findViewById(R.id.ti);

            // A null title stands for the wallpaper level, where the title view must be gone, not
            // just empty.
            if (titles[i] == null) {
                assertEquals(View.GONE, title.getVisibility());
            } else {
                assertEquals(titles[i], title.getText().toString());
                assertTrue(title.getTypeface().isBold());
            }

            int colour = colour(tile(list, i).findViewById(R.id.im));

            // The actual colour in hex is the failure message, so a mismatch shows what was drawn.
            assertTrue(Integer.toHexString(colour), near(colours[i], colour));
        }
    }
}
