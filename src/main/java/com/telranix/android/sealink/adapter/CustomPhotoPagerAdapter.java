/*
 * Pages through a list of images in a ViewPager, one page per path string, loading each through
 * Glide from either a web URI or a local file. instantiateItem inflates and adds the page view and
 * returns it as the page key, destroyItem removes it again, and isViewFromObject matches the two.
 * Tapping an image inside FullScreenPreviewWithDeleteActivity goes back out of that screen.
 */
package com.telranix.android.sealink.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.FullScreenPreviewWithDeleteActivity;
import com.telranix.android.sealink.loadimages.Loader;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.io.File;
import java.util.List;

public class CustomPhotoPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final List<String> paths;
    Loader loader;
    /**
     * Holds the image view of the page most recently instantiated, overwritten on each call to
     * instantiateItem.
     */
    ImageView imageView;

    public CustomPhotoPagerAdapter(Context mContext, List<String> paths) {
        this.mContext = mContext;
        this.paths = paths;
        mLayoutInflater = LayoutInflater.from(mContext);
        loader = new Loader(mContext);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity comparison
        // is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.custom_row_photo_pager, container, false);
        imageView = itemView.findViewById(R.id.iv_pager);
        String path = paths.get(position);
        CommonUtilities._Log(CommonUtilities.logs.e, "JohnDoe", new File(paths.get(position)).getName());
        Uri uri;
        // Any path beginning with "http", which includes "https", is parsed as a URI; anything
        // else is treated as a file path and turned into a file URI.
        if (path.startsWith("http")) {
            uri = Uri.parse(path);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "URI", uri.toString() + " o");
        Glide.with(mContext).load(uri).into(imageView);
        CommonUtilities._Log(CommonUtilities.logs.e, "Glide", uri.toString());
        CommonUtilities._Log(CommonUtilities.logs.e, "Glide", "function called");

        imageView.setOnClickListener(v -> {

                    // Acts only when the pager's context is that activity and it is not already
                    // finishing, so a tap during teardown does not call onBackPressed again.
                    if (mContext instanceof FullScreenPreviewWithDeleteActivity) {
                        if (!((Activity) mContext).isFinishing()) {
                            ((Activity) mContext).onBackPressed();
                        }
                    }
                }
        );


        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Returns a new bitmap rotated by degree; createBitmap fits the result to the rotated bounds,
     * so 90 degrees on a 400x300 bitmap gives 300x400, and filtering is on to smooth the resampled
     * pixels.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.setRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    //this is called when notifyDataSetChanged() is called
    @Override
    public int getItemPosition(Object object) {
        // refresh all pages when data set changed
        return PagerAdapter.POSITION_NONE;
    }
}
