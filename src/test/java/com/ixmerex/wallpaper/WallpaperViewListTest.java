/*
 * Drives WallpaperViewList, the pager, over the three files of Nature - Forest, which the server
 * lists sorted as fern, moss, oak. Each test opens the pager through a wallpaper tile or directly
 * through open with cn1, cn2 and fn. It then waits in awaitImage until the main image's centre
 * colour matches, since images appear only while the looper is idled. Buttons are pressed with
 * performClick, and their effects are read from Robolectric's shadows: toasts, the started
 * chooser, the wallpaper manager and the "Ads" log tag.
 */
package com.ixmerex.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/**
 * The pager over the files of Nature - Forest (fern, moss, oak) and its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperViewListTest {
    /**
     * Centre colours of the three files in the server's sorted order, compared through near() with
     * 8 per channel of slack.
     */
    private static final int FERN = 0x80D040, MOSS = 0x405010, OAK = 0x805020;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void wallpaperTileOpensPagerAtThatFile() throws Exception {
        WallpaperList list = WallpaperListTest.open("Nature", "Forest");
        GridView grid = list.findViewById(R.id.li);

        // Three children means the file list reply is in; the click does not need the thumbnails
        // loaded.
        assertTrue(Host.idleUntil(() -> grid.getChildCount() == 3));

        // The middle tile is moss, so the pager must open at that file and not at the first.
        grid.getChildAt(1).findViewById(R.id.im).performClick();

        WallpaperViewList pager = Host.follow(list);

        // The progress bar is expected to be visible until the image arrives, then invisible.
        assertEquals(View.VISIBLE, pager.findViewById(R.id.pb).getVisibility());
        assertTrue(((AdView) pager.findViewById(R.id.ad_banner)).isLoading());

        awaitImage(pager, MOSS);

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) pager.findViewById(R.id.im)).getDrawable()).getBitmap();

        // The image shown in the pager is expected to be 320 by 480 pixels.
        assertEquals(320, bitmap.getWidth());
        assertEquals(480, bitmap.getHeight());
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void nextAndBackWrapAndEverySeventhTurnShowsInterstitial() throws Exception {
        WallpaperViewList pager = open("Nature", "Forest", "oak.jpg");

        awaitImage(pager, OAK);

        // From oak, the last file, next wraps to fern, the first, and back returns to oak.
        turn(pager, R.id.next, FERN);
        turn(pager, R.id.back, OAK);

        // Four more backs go moss, fern, oak, moss; with the two turns above that makes six turns,
        // and no interstitial should be logged yet.
        int[] colours = {MOSS, FERN, OAK, MOSS};

        for (int colour : colours) {
            turn(pager, R.id.back, colour);
        }

        assertEquals(0, ShadowLog.getLogsForTag("Ads").size());

        // The seventh turn, back to fern, is expected to show the interstitial, which
        // InterstitialAd.show here logs once under the tag Ads.
        turn(pager, R.id.back, FERN);

        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }

    @Test
    public void unmatchedFileStartsAtFirst() throws Exception {
        // An fn that matches none of the listed files is expected to start the pager at the first
        // file, fern.
        awaitImage(open("Nature", "Forest", "gone.jpg"), FERN);
    }

    @Test
    public void saveStoresFullSizeImage() throws Exception {
        WallpaperViewList pager = open("Nature", "Forest", "fern.jpg");

        pager.findViewById(R.id.save).performClick();

        // Saving is awaited through its toast, which appears only after the looper has run.
        assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals(context.getString(R.string.successSave), ShadowToast.getTextOfLatestToast());

        // imh is expected to hold the saved image, at 90 by 160 pixels.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) pager.findViewById(R.id.imh)).getDrawable()).getBitmap();

        assertEquals(90, bitmap.getWidth());
        assertEquals(160, bitmap.getHeight());
    }

    @Test
    public void shareOffersStoredImageWithLink() throws Exception {
        WallpaperViewList pager = open("Nature", "Forest", "fern.jpg");

        pager.findViewById(R.id.share).performClick();

        // Peeking leaves the intent queued, so getNextStartedActivity below still returns it.
        assertTrue(Host.idleUntil(() -> shadowOf(pager).peekNextStartedActivity() != null));

        Intent chooser = shadowOf(pager).getNextStartedActivity();
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Wallpapers", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(context.getString(R.string.shareText) + "https://play.google.com/store/apps/details?id=com.ixmerex.wallpaper", send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is expected to be a content URI, not a file URI.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void setHandsShownBitmapToWallpaperManager() throws Exception {
        WallpaperViewList pager = open("Nature", "Forest", "moss.jpg");

        pager.findViewById(R.id.set).performClick();

        // Before any image is shown, pressing set is expected to toast the error.
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        awaitImage(pager, MOSS);

        pager.findViewById(R.id.set).performClick();

        assertEquals(context.getString(R.string.successSet), ShadowToast.getTextOfLatestToast());
        // assertSame requires the very bitmap object on screen to become the system wallpaper, not
        // an equal copy.
        assertSame(((BitmapDrawable) ((ImageView) pager.findViewById(R.id.im)).getDrawable()).getBitmap(), shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /**
     * Opens the pager as a wallpaper tile does.
     */
    static WallpaperViewList open(String categoryName1, String categoryName2, String fileName) throws Exception {
        // fn picks the file shown first; cn1 and cn2 pick the folder whose files the pager turns
        // through.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperViewList.class);

        intent.putExtra("cn1", categoryName1);
        intent.putExtra("cn2", categoryName2);
        intent.putExtra("fn", fileName);

        return (WallpaperViewList) Host.launch(intent);
    }

    /**
     * Presses a button, then waits until the image with the given centre colour replaces the
     * previous one.
     */
    private static void turn(WallpaperViewList pager, int button, int colour) throws Exception {
        pager.findViewById(button).performClick();

        awaitImage(pager, colour);
    }

    private static void awaitImage(WallpaperViewList pager, int colour) throws Exception {
        ImageView imageView = pager.findViewById(R.id.im);

        // The null check comes first because colour() would throw on a null drawable. Waiting for
        // the colour, not just for any drawable, keeps a turn from passing while the previous
        // image is still shown.
        assertTrue(Host.idleUntil(() -> imageView.getDrawable() != null && WallpaperListTest.near(colour, WallpaperListTest.colour(imageView))));
    }
}
