package com.ixmerex.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry point: opens WallpaperList on the top level, with both category names empty, and leaves.
 */
public class Launcher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, WallpaperList.class);

        intent.putExtra("cn1", "");
        intent.putExtra("cn2", "");

        startActivity(intent);

        finish();
    }
}
