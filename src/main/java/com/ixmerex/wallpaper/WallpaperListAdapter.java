/*
 * Binds WallpaperListItem rows to grid cells and routes taps. A row with no second category name
 * shows its first name, and a row whose file name is "000.jpg" shows its second name; both open a
 * new WallpaperList one level deeper. Any other row shows only its thumbnail and opens
 * WallpaperViewList at that file. Every cell's image comes from a URL built from the item's names
 * and file name.
 */
package com.ixmerex.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class WallpaperListAdapter extends ArrayAdapter<WallpaperListItem> {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The same list given to ArrayAdapter; getView indexes it directly by position.
     */
    private ArrayList<WallpaperListItem> arrayList;
    /**
     * Loaded from assets once per adapter and shared by all titles.
     */
    private Typeface typeface;

    /**
     * Kept in each row's tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
        public TextView title;
        public ImageView image;
    }

    public WallpaperListAdapter(Context context, ArrayList<WallpaperListItem> arrayList) {
        super(context, R.layout.list_item, arrayList);

        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arrayList = arrayList;

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/YanoneKaffeesatz-Bold.ttf");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A non-null convertView is a recycled row whose holder is reused.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item, null);

            viewHolder = new ViewHolder();

            viewHolder.title = convertView.findViewById(R.id.ti);
            viewHolder.image = convertView.findViewById(R.id.im);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (Util.isNull(arrayList.get(position).getCategoryName2())) {
            viewHolder.title.setText(arrayList.get(position).getCategoryName1());
            viewHolder.title.setTypeface(typeface);

            viewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured, so the tap uses the item this cell was last bound to.
                    // Its names are passed on, so the new WallpaperList sees only cn1 set and
                    // lists subcategories.
                    viewWallpaperList(arrayList.get(position).getCategoryName1(), arrayList.get(position).getCategoryName2());
                }
            });

            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewWallpaperList(arrayList.get(position).getCategoryName1(), arrayList.get(position).getCategoryName2());
                }
            });
        } else {
            if (arrayList.get(position).getFileName().equals("000.jpg")) {
                viewHolder.title.setText(arrayList.get(position).getCategoryName2());
                viewHolder.title.setTypeface(typeface);

                viewHolder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here both names are set, so the new WallpaperList lists the files of
                        // this subcategory.
                        viewWallpaperList(arrayList.get(position).getCategoryName1(), arrayList.get(position).getCategoryName2());
                    }
                });

                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewWallpaperList(arrayList.get(position).getCategoryName1(), arrayList.get(position).getCategoryName2());
                    }
                });
            } else {
                viewHolder.title.setVisibility(View.GONE);

                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewWallpaper(arrayList.get(position).getCategoryName1(), arrayList.get(position).getCategoryName2(), arrayList.get(position).getFileName());
                    }
                });
            }
        }

        Picasso.get().load("https://www.wallpapers.example/android/wallpaper/images/" + arrayList.get(position).getCategoryName1() + "/" + (!Util.isNull(arrayList.get(position).getCategoryName2()) ? arrayList.get(position).getCategoryName2() + "/" : "") + arrayList.get(position).getFileName() + "?" + Util.getRandom()).resize(320, 480).centerCrop().into(viewHolder.image, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                // On failure, tries once more with the same path, a new getRandom query and no
                // resize or crop; a second failure is left as is.
                Picasso.get().load("https://www.wallpapers.example/android/wallpaper/images/" + arrayList.get(position).getCategoryName1() + "/" + (!Util.isNull(arrayList.get(position).getCategoryName2()) ? arrayList.get(position).getCategoryName2() + "/" : "") + arrayList.get(position).getFileName() + "?" + Util.getRandom()).into(viewHolder.image);
            }
        });

        return convertView;
    }

    /**
     * WallpaperList reads these same "cn1" and "cn2" keys.
     */
    private void viewWallpaperList(String categoryName1, String categoryName2) {
        Intent intent = new Intent(context, WallpaperList.class);

        intent.putExtra("cn1", categoryName1);
        intent.putExtra("cn2", categoryName2);

        context.startActivity(intent);
    }

    /**
     * "fn" lets WallpaperViewList start at this file's position in the category list.
     */
    private void viewWallpaper(String categoryName1, String categoryName2, String fileName) {
        Intent intent = new Intent(context, WallpaperViewList.class);

        intent.putExtra("cn1", categoryName1);
        intent.putExtra("cn2", categoryName2);
        intent.putExtra("fn", fileName);

        context.startActivity(intent);
    }
}
