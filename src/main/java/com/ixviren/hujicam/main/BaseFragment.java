package com.ixviren.hujicam.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.b.m;
import android.view.ViewGroup;

import com.ixviren.hujicam.R;

public abstract class BaseFragment extends m implements UpdateListener {

    private ProgressDialog progressDialog;

    protected GalleryActivity galleryActivity;

    public void showProgress(String message) {
        dismissProgress();
        progressDialog = new ProgressDialog(h());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public void a(Context context) {
        super.a(context);

        if (context instanceof GalleryActivity) {
            galleryActivity = (GalleryActivity) context;
        } else {
            throw new RuntimeException(context.toString() + a(R.string.base_activity_error));
        }
        galleryActivity.setRewardedAdListener(this);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void release() {

    }
    @Override
    public boolean isReady() {
        return false;
    }
    @Override
    public void b() {
        galleryActivity = null;
        super.b();
    }

    public void showFragment(m fragment, boolean fromBack) {
        galleryActivity.showFragment(fragment, fromBack);
    }

    @Override
    public void e() {
        ViewGroup contentLayout = (ViewGroup) i().findViewById(R.id.main_content_fragment_layout);
        if (shouldClearViews()) {
            contentLayout.removeAllViews();
        }
        super.e();
    }

    protected boolean shouldClearViews() {
        return true;
    }
}
