/*
 * A row of eight text tabs with one selected at a time: the selected tab is drawn black, the rest
 * light gray, and the choice is kept as a number in selectionIndex. onFinishInflate inflates the
 * row, wires every tab to this view and selects filters. A tap goes to the outer listener first
 * and is then turned into a selection by view id. setSelected selects from outside by number
 * through selectTabByIndex.
 */
package com.ixviren.hujicam.main.views.manual;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviren.hujicam.R;

public class TabFilterCategoriesView extends LinearLayout implements View.OnClickListener {

    private TextView dateStampTab, effect3dTab, grainTab, noiseTab, lightLeakTab, adjustTab, filtersTab, colorFiltersTab;
    private View.OnClickListener listener;

    /**
     * Tab numbers: filters 1, colour filters 2, light leak 3, date stamp 4, 3D effect 5, grain 6,
     * adjust 7, noise R.id.noise. The field is null until onFinishInflate runs.
     */
    private Integer selectionIndex;

    public TabFilterCategoriesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[]{
                    android.R.attr.layout
            });
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // inflate layout from xml
        inflate(getContext(), R.layout.tab_categories_view, this);

        // get views
        adjustTab = (TextView) findViewById(R.id.adjust);
        adjustTab.setOnClickListener(this);

        filtersTab = (TextView) findViewById(R.id.filters);
        filtersTab.setOnClickListener(this);

        colorFiltersTab = (TextView) findViewById(R.id.color_filters);
        colorFiltersTab.setOnClickListener(this);

        lightLeakTab = (TextView) findViewById(R.id.lightleak);
        lightLeakTab.setOnClickListener(this);

        noiseTab = (TextView) findViewById(R.id.noise);
        noiseTab.setOnClickListener(this);

        grainTab = (TextView) findViewById(R.id.grain);
        grainTab.setOnClickListener(this);

        effect3dTab = (TextView) findViewById(R.id.effecr_3d);
        effect3dTab.setOnClickListener(this);

        dateStampTab = (TextView) findViewById(R.id.date_stamp);
        dateStampTab.setOnClickListener(this);

        // Done last because resetTabColors touches all eight tab fields, which must already be
        // assigned.
        selectTabById(R.id.filters);
    }

    @Override
    public void onClick(View view) {
        // The outer listener runs before the selection changes, so a getSelectionIndex call inside
        // it still returns the previous tab's number.
        if (listener != null)
            listener.onClick(view);
        selectTabById(view.getId());
    }

    /**
     * Every call first grays all tabs, so an id that matches no case leaves no tab black while
     * selectionIndex keeps its old value.
     */
    private void selectTabById(int id) {
        resetTabColors();
        switch (id) {
            case R.id.adjust:
                selectionIndex = 7;
                adjustTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case R.id.color_filters:
                selectionIndex = 2;
                colorFiltersTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case R.id.date_stamp:
                selectionIndex = 4;
                dateStampTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case R.id.effecr_3d:
                selectionIndex = 5;
                effect3dTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case R.id.filters:
                selectionIndex = 1;
                filtersTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case R.id.grain:
                selectionIndex = 6;
                grainTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case R.id.lightleak:
                selectionIndex = 3;
                lightLeakTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case R.id.noise:
                // Noise stores its resource id rather than a small number, so setSelected must be
                // given R.id.noise to reselect it.
                selectionIndex = R.id.noise;
                noiseTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
        }
    }

    /**
     * Mirrors selectTabById but is keyed by number. The cases for 3 and R.id.noise only recolor
     * and leave selectionIndex alone. Through setSelected the number has already been stored, so
     * the field still ends up holding the requested number. Example: setSelected(3) stores 3 and
     * turns the light-leak tab black.
     */
    private void selectTabByIndex(int index) {
        resetTabColors();
        switch (index) {
            case 7:
                selectionIndex = 7;
                adjustTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case 2:
                selectionIndex = 2;
                colorFiltersTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case 4:
                selectionIndex = 4;
                dateStampTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case 5:
                selectionIndex = 5;
                effect3dTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case 1:
                selectionIndex = 1;
                filtersTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case 6:
                selectionIndex = 6;
                grainTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case 3:
                lightLeakTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case R.id.noise:
                noiseTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
        }
    }

    /**
     * Grays all eight tabs; both select methods call this first so that at most one tab is black.
     */
    private void resetTabColors() {
        lightLeakTab.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        noiseTab.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        grainTab.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        effect3dTab.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        dateStampTab.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        filtersTab.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        colorFiltersTab.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        adjustTab.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Unboxes the Integer, so calling this while the field is null throws NullPointerException.
     */
    public int getSelectionIndex() {
        return selectionIndex;
    }

    /**
     * Stores the number before recoloring. A null argument is stored and then throws
     * NullPointerException when selectTabByIndex unboxes it. An unknown number is stored as is but
     * leaves every tab gray.
     */
    public void setSelected(Integer selectionIndex) {
        this.selectionIndex = selectionIndex;
        selectTabByIndex(this.selectionIndex);
    }
}
