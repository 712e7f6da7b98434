/*
 * Shows one level of the wallpaper browser as a grid. The "cn1" and "cn2" extras select the level:
 * with neither set it lists top categories, with only cn1 it lists that category's subcategories,
 * and with both it lists the files in that subcategory. onCreate sets the subtitle and banner ad.
 * It then builds the list in getArrayList on a worker thread and hands it to a
 * WallpaperListAdapter on the UI thread.
 */
package com.ixmerex.wallpaper;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import org.json.JSONArray;

public class WallpaperList extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list);

        try {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_app_id));

            AdView adView = findViewById(R.id.ad_banner);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

            final Bundle bundle = getIntent().getExtras();

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                // The subtitle is cn1 alone, or "cn1 - cn2" when a second name is set.
                actionBar.setSubtitle(bundle.getString("cn1") + (!Util.isNull(bundle.getString("cn2")) ? " - " + bundle.getString("cn2") : ""));
            }

            // The list is fetched off the main thread, so a slow server does not freeze the screen;
            // the grid gets its adapter once the reply is in.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getArrayList catches its own errors and returns an empty list, so this
                    // thread gets a list even when the request fails.
                    final ArrayList<WallpaperListItem> arrayList = getArrayList(bundle.getString("cn1"), bundle.getString("cn2"));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WallpaperListAdapter adapter = new WallpaperListAdapter(WallpaperList.this, arrayList);

                            GridView gridView = findViewById(R.id.li);

                            gridView.setAdapter(adapter);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts only the names that are set, so the server learns the level from which keys are
     * present; a "0" reply or any error leaves the list empty, and the grid shows nothing.
     */
    private ArrayList<WallpaperListItem> getArrayList(String categoryName1, String categoryName2) {
        ArrayList<WallpaperListItem> arrayList = new ArrayList<>();

        try {
            JSONArray parameters = new JSONArray();

            if (!Util.isNull(categoryName1)) {
                parameters.put(parameters.length(), Network.addParameter("cn1", categoryName1));
            }

            if (!Util.isNull(categoryName2)) {
                parameters.put(parameters.length(), Network.addParameter("cn2", categoryName2));
            }

            String resultString = Network.get(getApplicationContext(), "https://www.wallpapers.example/android/wallpaper/category.jsp", parameters).trim();

            if (!resultString.equals("0")) {
                JSONArray resultJa = new JSONArray(resultString);

                for (int i = 0; i < resultJa.length(); i++) {
                    // Shapes items so the adapter can tell levels apart. Top-level names go in
                    // categoryName1 and first-level names in categoryName2, both with "000.jpg" as
                    // the file name that marks a category row; at the second level each entry is a
                    // real file name. Example: cn1 "Nature" and reply ["Sea","Sky"] give
                    // ("Nature","Sea","000.jpg") and ("Nature","Sky","000.jpg").
                    if (Util.isNull(categoryName1) && Util.isNull(categoryName2)) {
                        arrayList.add(new WallpaperListItem(resultJa.getString(i), "", "000.jpg"));
                    } else if (Util.isNull(categoryName2)) {
                        arrayList.add(new WallpaperListItem(categoryName1, resultJa.getString(i), "000.jpg"));
                    } else {
                        arrayList.add(new WallpaperListItem(categoryName1, categoryName2, resultJa.getString(i)));
                    }
                }
            }
        } catch (Exception e) {
        }

        return arrayList;
    }
}
