/*
 * Loads an image URL with Glide as a bitmap and shows it in an ImageView with rounded corners.
 */
package com.jy.base.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ImageLoader {

    public static void loadRounded(final Context context, ImageView view, String url, final int radiusPx) {
        Glide.with(context).load(url).asBitmap().into(new BitmapImageViewTarget(view) {
            @Override
            protected void setResource(Bitmap resource) {
                // Overriding setResource replaces the plain bitmap Glide would set with a drawable
                // whose corner radius is radiusPx pixels; context is final so this callback can
                // reach its resources.
                RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                rounded.setCornerRadius(radiusPx);
                getView().setImageDrawable(rounded);
            }
        });
    }
}
