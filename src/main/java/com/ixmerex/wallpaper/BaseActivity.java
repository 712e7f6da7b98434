package com.ixmerex.wallpaper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens, which rely on AppCompat's action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
