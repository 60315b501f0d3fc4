/*
 * Feeds a looping pager with pages built from a list of drawable resource ids. Each page inflates
 * one banner_item view and is bound to the id at its list position.
 */
package com.ixviren.hujicam.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixviren.hujicam.R;

import java.util.ArrayList;

public class BannerAdapter extends com.asksira.loopingviewpager.LoopingPagerAdapter<Integer> {

    public BannerAdapter(Context context, ArrayList<Integer> itemList, boolean isInfinite) {
        super(context, itemList, isInfinite);
    }

    @Override
    protected View inflateView(int viewType, int listPosition) {
        return LayoutInflater.from(context).inflate(R.layout.banner_item, null);
    }

    @Override
    protected void bindView(View view, int listPosition, int viewType) {
        ImageView img = (ImageView) view.findViewById(R.id.image);
        // listPosition indexes itemList directly, so each stored Integer must be a drawable
        // resource id.
        img.setImageResource(itemList.get(listPosition).intValue());
    }
}
