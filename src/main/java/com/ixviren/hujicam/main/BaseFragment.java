/*
 * Base fragment for screens hosted by GalleryActivity. On attach it registers itself as the
 * activity's back-press listener, and it provides one non-cancelable progress dialog plus
 * navigation through the host. The UpdateListener methods do nothing and isReady returns false, so
 * back presses fall through to the activity unless a subclass overrides them.
 */
package com.ixviren.hujicam.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.ixviren.hujicam.R;

public abstract class BaseFragment extends Fragment implements UpdateListener {

    private ProgressDialog progressDialog;

    protected GalleryActivity galleryActivity;

    public void showProgress(String message) {
        dismissProgress();
        progressDialog = new ProgressDialog(getContext());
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
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other host throws at attach time, so these fragments can only be attached to a
        // GalleryActivity.
        if (context instanceof GalleryActivity) {
            galleryActivity = (GalleryActivity) context;
        } else {
            throw new RuntimeException(context.toString() + getString(R.string.base_activity_error));
        }
        galleryActivity.setBackPressListener(this);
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
    public void onDetach() {
        dismissProgress();
        // Cleared on detach, so showFragment throws NullPointerException if called after onDetach.
        galleryActivity = null;
        super.onDetach();
    }

    public void showFragment(Fragment fragment, boolean fromBack) {
        galleryActivity.showFragment(fragment, fromBack);
    }

    @Override
    public void onDestroyView() {
        // Removes every child of the host's content layout when this view is destroyed. A subclass
        // that returns false from shouldClearViews keeps them.
        ViewGroup contentLayout = (ViewGroup) getActivity().findViewById(R.id.main_content_fragment_layout);
        if (shouldClearViews()) {
            contentLayout.removeAllViews();
        }
        super.onDestroyView();
    }

    protected boolean shouldClearViews() {
        return true;
    }
}
