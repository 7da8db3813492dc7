package com.telranix.android.sealink.loadimages;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telranix.android.sealink.R;

/** Loads an image from its URL into an ImageView (through Glide, which caches it). */
public class Loader {
    private final Context context;

    public Loader(Context context) {
        this.context = context;
    }

    public void DisplayImage(Context context, String url, ImageView imageView) {
        // The passed context is used when given, else the one from the constructor. One icon
        // serves as both placeholder and error image.
        Glide.with(context != null ? context : this.context).load(url).placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(imageView);
    }
}
