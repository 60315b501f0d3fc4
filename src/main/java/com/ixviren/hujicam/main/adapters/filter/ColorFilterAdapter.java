/*
 * Renders a fixed list of AdjustmentInfo entries as tappable buttons. Depending on the mode, each
 * entry is a color swatch with a selection highlight or, in icon mode, an icon with a caption. A
 * tap stores the tapped entry's index in selectedIndex, reports it to the ElementCallback, and
 * rebinds every row through notifyDataSetChanged so the highlight moves. useColorLayout picks the
 * inflated layout and iconMode picks how each row is filled; both are fixed at construction.
 */
package com.ixviren.hujicam.main.adapters.filter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ElementCallback;
import com.ixviren.hujicam.model.AdjustmentInfo;

import java.util.List;

public class ColorFilterAdapter extends RecyclerView.Adapter {

    private final List<AdjustmentInfo> filters;
    private final Context context;
    private final ElementCallback<String> listener;
    /**
     * Index into filters of the highlighted swatch. It is package-visible, and setSelectedIndex
     * changes it without refreshing any row.
     */
    int selectedIndex = 0;
    private boolean useColorLayout;
    private boolean iconMode;

    public ColorFilterAdapter(Context context,
                              List<AdjustmentInfo> filters,
                              ElementCallback<String> listener,
                              Boolean colorLayout,
                              boolean iconMode) {
        this.filters = filters;
        this.context = context;
        this.listener = listener;
        this.useColorLayout = colorLayout;
        this.iconMode = iconMode;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createColorFilterViewHolder(viewGroup, i);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((ColorFilterViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ColorFilterViewHolder) viewHolder, i);
    }

    public ColorFilterViewHolder createColorFilterViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(useColorLayout ? R.layout.color_filter_item : R.layout.processed_picture_item, viewGroup, false);
        return new ColorFilterViewHolder(view);
    }

    public void bindItem(ColorFilterViewHolder holder, final int position) {
        final AdjustmentInfo info = filters.get(position);
        holder.bind(context, info, position, useColorLayout);
    }

    @Override
    public int getItemCount() {

        return filters.size();
    }

    public void setSelectedIndex(int selectedIndex) {

        this.selectedIndex = selectedIndex;
    }

    public void releaseViewHolder(ColorFilterViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        if (viewHolder != null) {
            Glide.clear(viewHolder.image);
        }
    }

    public class ColorFilterViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final View mainLayout;
        public final TextView nameView;
        private final ImageView image;

        public ColorFilterViewHolder(View root) {
            super(root);
            this.root = root;
            image = (ImageView) root.findViewById(R.id.image);
            mainLayout = root.findViewById(R.id.main_layout);
            nameView = (TextView) root.findViewById(R.id.name);
        }

        public void bind(final Context context, final AdjustmentInfo info, final int position, boolean useColorLayout) {

            // Outside icon mode the caption is hidden but keeps its space, because INVISIBLE is
            // used rather than GONE.
            if (!iconMode)
                nameView.setVisibility(View.INVISIBLE);
            if (iconMode) {

                // getSecond holds a drawable id in icon mode and a color id otherwise.
                image.setImageResource(info.getSecond());
                image.setPadding(5, 10, 5, 10);

                // The subtitle is used when present; otherwise the title resource is shown.
                if (info.getSubtitle() != null) nameView.setText(info.getSubtitle());
                else nameView.setText(info.getTitleRes());
            } else {

                // Position 0 is the no-filter entry: it gets no tint and, when unselected, the
                // none button drawable.
                if (position != 0)
                    image.setColorFilter(ContextCompat.getColor(context, info.getSecond()));
                else
                    image.setColorFilter(null);

                nameView.setText(info.getSubtitle());
                //handle selection
                if (selectedIndex == filters.indexOf(info)) {
                    image.setImageResource(R.drawable.color_filter_button_selected);
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    if (position != 0) {
                        image.setImageResource(R.drawable.color_filter_button);
                    } else {
                        image.setImageResource(R.drawable.color_filter_button_none);
                    }
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                }


            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes from indexOf rather than the captured position, so it
                    // follows the list's current contents.
                    selectedIndex = filters.indexOf(info);

                    if (listener != null) {
                        // Color mode reports the index as a string, for example "3" for the fourth
                        // entry; icon mode reports the entry's label instead.
                        if (!iconMode) {
                            listener.onElement(String.valueOf(selectedIndex));
                        } else {
                            listener.onElement(info.getLabel());
                        }
                    }
                    // Every row is rebound, which clears the old highlight and draws the new one.
                    ColorFilterAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
}
