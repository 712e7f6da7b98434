/*
 * Full-screen viewer that pages through the wallpaper files of one subcategory. onCreate posts
 * "cn1"/"cn2" to the same category endpoint as WallpaperList, keeps the returned file names in
 * resultJa, and sets index to the position of the "fn" extra. setImage then loads resultJa[index]
 * into imageView. Next and back move index around the list as a ring, and from the seventh move on
 * an interstitial is shown when loaded, with the image change deferred to the ad's close. Save and
 * share reload the full image into R.id.imh and store it in MediaStore, while set applies the
 * bitmap already on screen as the device wallpaper.
 */
package com.ixmerex.wallpaper;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;

public class WallpaperViewList extends BaseActivity {
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * index points into resultJa; countAd counts moves since the last interstitial was shown.
     */
    private int index, countAd = 0;
    private String categoryName1, categoryName2;
    private JSONArray resultJa;
    /**
     * Reloaded after each close, so a later show has a fresh ad ready.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_list);

        try {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_app_id));

            AdView adView = findViewById(R.id.ad_banner);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);

            interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial));

            // Closing the ad both requests the next one and performs the setImage that the click
            // handler skipped when it showed the ad.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();

                    setImage();
                }
            });

            // Starts loading before the first click, so an ad may be ready by the seventh move.
            requestNewInterstitial();

            Bundle bundle = getIntent().getExtras();

            categoryName1 = bundle.getString("cn1");
            categoryName2 = bundle.getString("cn2");

            JSONArray parameters = new JSONArray();

            if (!Util.isNull(categoryName1)) {
                parameters.put(parameters.length(), Network.addParameter("cn1", categoryName1));
            }

            if (!Util.isNull(categoryName2)) {
                parameters.put(parameters.length(), Network.addParameter("cn2", categoryName2));
            }

            // Called directly in onCreate; Network.get lifts StrictMode's thread policy, so the
            // blocking request finishes before the buttons are wired.
            String resultString = Network.get(getApplicationContext(), "https://www.wallpapers.example/android/wallpaper/category.jsp", parameters).trim();

            // "0" is Network.get's failure value; in that case no buttons get listeners and only
            // the ads are set up.
            if (resultString.equals("0")) {
                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
            } else {
                resultJa = new JSONArray(resultString);

                // If "fn" is not in the reply, index keeps its default 0 and the first file is
                // shown.
                for (int i = 0; i < resultJa.length(); i++) {
                    if (resultJa.getString(i).equals(bundle.getString("fn"))) {
                        index = i;

                        break;
                    }
                }

                // Only the save, share and set buttons get this font.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/YanoneKaffeesatz-Bold.ttf");

                imageView = findViewById(R.id.im);
                progressBar = findViewById(R.id.pb);

                setImage();

                findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        countAd++;
                        index++;

                        // Wraps forward: with 5 files, index 4 plus one becomes 5 % 5 = 0.
                        index = index % resultJa.length();

                        // From the seventh turn on, the ad is shown once it has loaded, and
                        // setImage is then left to onAdClosed. Until then the image changes at once
                        // and the counter is not reset.
                        if (countAd >= 7) {
                            if(interstitialAd.isLoaded()) {
                                countAd = 0;

                                interstitialAd.show();
                            } else {
                                setImage();
                            }
                        } else {
                            setImage();
                        }
                    }
                });

                findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        countAd++;
                        index--;

                        // Wraps backward: with 5 files, index 0 minus one becomes 4; the modulo
                        // after this leaves an in-range index unchanged.
                        if (index < 0) {
                            index = resultJa.length() - 1;
                        }

                        index = index % resultJa.length();

                        // Same ad rule as next; both buttons add to one shared countAd.
                        if (countAd >= 7) {
                            if(interstitialAd.isLoaded()) {
                                countAd = 0;

                                interstitialAd.show();
                            } else {
                                setImage();
                            }
                        } else {
                            setImage();
                        }
                    }
                });

                Button saveButton = findViewById(R.id.save);

                saveButton.setTypeface(typeface);

                findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Loads at full size into R.id.imh rather than reusing imageView,
                            // whose copy is cropped to 320x480; the bitmap is read back from that
                            // view once Picasso reports success.
                            Picasso.get().load("https://www.wallpapers.example/android/wallpaper/images/" + categoryName1 + "/" + categoryName2 + "/" + resultJa.getString(index) + "?" + Util.getRandom()).into(findViewById(R.id.imh), new Callback() {
                                @Override
                                public void onSuccess() {
                                    Bitmap bitmap = ((BitmapDrawable) ((ImageView) findViewById(R.id.imh)).getDrawable()).getBitmap();

                                    // insertImage returns null when it cannot store the image,
                                    // which selects the error toast.
                                    if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getResources().getString(R.string.app_name), null) != null) {
                                        Toast.makeText(getApplicationContext(), R.string.successSave, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.errorSave, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    Toast.makeText(getApplicationContext(), R.string.errorSave, Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.errorSave, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                Button shareButton = findViewById(R.id.share);

                shareButton.setTypeface(typeface);

                findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Same full-size load as save; the image is then written to MediaStore
                            // to obtain a content URI to attach to the share.
                            Picasso.get().load("https://www.wallpapers.example/android/wallpaper/images/" + categoryName1 + "/" + categoryName2 + "/" + resultJa.getString(index) + "?" + Util.getRandom()).into(findViewById(R.id.imh), new Callback() {
                                @Override
                                public void onSuccess() {
                                    Intent intent = new Intent(Intent.ACTION_SEND);

                                    intent.setType("image/*");

                                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareText) + "https://play.google.com/store/apps/details?id=" + getPackageName());

                                    Bitmap bitmap = ((BitmapDrawable) ((ImageView) findViewById(R.id.imh)).getDrawable()).getBitmap();

                                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getResources().getString(R.string.app_name), null);

                                    // The image could not be stored, so there is nothing to share
                                    if (path == null) {
                                        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();

                                        return;
                                    }

                                    Uri uri = Uri.parse(path);

                                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                                    // The chooser lets the user pick the target app on every
                                    // share.
                                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
                                }

                                @Override
                                public void onError(Exception e) {
                                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                Button setButton = findViewById(R.id.set);

                setButton.setTypeface(typeface);

                findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                            // Uses the bitmap already shown in imageView, which is the 320x480
                            // crop or the uncropped retry, not a fresh download; if nothing has
                            // loaded, the failure lands in the catch and shows the error toast.
                            wallpaperManager.setBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());

                            Toast.makeText(getApplicationContext(), R.string.successSet, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.ad_app_id)).build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the progress bar, then loads resultJa[index] at 320x480 center-cropped; on failure it
     * retries once at full size, and the bar is hidden only when the first try succeeds or the
     * retry finishes either way.
     */
    private void setImage() {
        try {
            progressBar.setVisibility(View.VISIBLE);

            Picasso.get().load("https://www.wallpapers.example/android/wallpaper/images/" + categoryName1 + "/" + categoryName2 + "/" + resultJa.getString(index) + "?" + Util.getRandom()).resize(320, 480).centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    try {
                        // The retry reads index when the failure arrives, so if the user has moved
                        // on meanwhile, it loads the newer file.
                        Picasso.get().load("https://www.wallpapers.example/android/wallpaper/images/" + categoryName1 + "/" + categoryName2 + "/" + resultJa.getString(index) + "?" + Util.getRandom()).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    } catch (Exception e2) {
                        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }
}
