// Stands in for com.stfalcon.frescoimageviewer.ImageViewer (FrescoImageViewer, not served): a full-screen dialog
// paging through the pictures at the given file URIs, with the overlay view on top, reporting each page change.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageViewer {
    private final Dialog dialog;

    private ImageViewer(final Builder<?> builder) {
        dialog = new Dialog(builder.context, builder.hideStatusBar
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
        ViewPager pager = new ViewPager(builder.context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // This is a plain ImageView with no pinch zoom or swipe-to-dismiss, both of which
                // the library's viewer offers.
                ImageView image = new ImageView(builder.context);
                // Only local files load here, through the URI's path; the library loads through
                // Fresco, so network URIs also work.
                try (InputStream in = new FileInputStream(Uri.parse(String.valueOf(builder.images[position])).getPath())) {
                    image.setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    Log.w("ImageViewer", e);
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(builder.startPosition);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (builder.imageChangeListener != null) builder.imageChangeListener.onImageChange(position);
            }
        });
        FrameLayout root = new FrameLayout(builder.context);
        root.addView(pager);
        if (builder.overlayView != null) root.addView(builder.overlayView);
        dialog.setContentView(root);
    }

    public void show() {
        dialog.show();
    }

    public void onDismiss() {
        dialog.dismiss();
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public static class Builder<T> {
        private final Context context;
        private final T[] images;
        private int startPosition;
        private boolean hideStatusBar = true;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;

        public Builder(Context context, T[] images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> hideStatusBar(boolean hideStatusBar) {
            this.hideStatusBar = hideStatusBar;
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener listener) {
            imageChangeListener = listener;
            return this;
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.show();
            return viewer;
        }
    }
}
