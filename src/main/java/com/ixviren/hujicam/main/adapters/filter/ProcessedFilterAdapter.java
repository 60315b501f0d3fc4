/*
 * Shows a list of FilterItem previews, each a thumbnail with a colored name label, and tracks
 * which one is selected. A missing thumbnail is built off the UI thread by applying the
 * BitmapProcessor to item 0's bitmap. The result is cached back on the item, so later binds reuse
 * it. A tap may move selectedIndex, always reports the tapped index to the ElementCallback, and
 * redraws every row.
 */
package com.ixviren.hujicam.main.adapters.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.ixviren.hujicam.main.AppPreferences;
import com.ixviren.hujicam.model.FilterItem;

import java.util.List;

public class ProcessedFilterAdapter extends RecyclerView.Adapter {

    private final List<FilterItem> items;
    private final Context context;
    private final ElementCallback<String> listener;
    /**
     * Builds the preview for one item from the base bitmap; ThumbnailTask calls it on a background
     * thread.
     */
    private BitmapProcessor processor;
    /**
     * Index into items of the highlighted preview; index 0 is drawn with its own none overlay.
     */
    private int selectedIndex = 0;

    public ProcessedFilterAdapter(Context context,
                                  List<FilterItem> items,
                                  ElementCallback<String> listener,
                                  BitmapProcessor processor) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.processor = processor;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createProcessedFilterViewHolder(viewGroup, i);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((ProcessedFilterViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ProcessedFilterViewHolder) viewHolder, i);
    }

    public ProcessedFilterViewHolder createProcessedFilterViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.processed_picture_item, viewGroup, false);
        return new ProcessedFilterViewHolder(view);
    }

    public void bindItem(ProcessedFilterViewHolder holder, final int position) {
        final FilterItem item = items.get(position);
        holder.bind(context, item, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void releaseViewHolder(ProcessedFilterViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        if (viewHolder != null) {
            Glide.clear(viewHolder.image);
        }
    }

    public void setSelectedIndex(int selectedIndex) {

        this.selectedIndex = selectedIndex;
    }

    public class ProcessedFilterViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final View mainLayout;
        public final TextView nameView;
        private final ImageView image;
        private final ImageView overlay;

        public ProcessedFilterViewHolder(View root) {
            super(root);
            this.root = root;
            image = (ImageView) root.findViewById(R.id.image);
            mainLayout = root.findViewById(R.id.main_layout);
            nameView = (TextView) root.findViewById(R.id.name);
            overlay = (ImageView) root.findViewById(R.id.overlay);
        }

        public void bind(final Context context, final FilterItem item, final int position) {

            // Every generated thumbnail starts from items.get(0).getBitmap(), so item 0 needs a
            // bitmap before other rows can render properly.
            if (item.getBitmap() == null) {
                // execute runs tasks one after another on AsyncTask's shared serial executor,
                // passing in this bound position.
                new ThumbnailTask().execute(position);
            } else {
                image.setImageBitmap(item.getBitmap());
            }


            nameView.setText(item.getName());
            // The label background is a color resource, and white backgrounds get dark text so the
            // name stays readable.
            nameView.setBackgroundResource(item.getLabelColorRes());

            if (selectedIndex == items.indexOf(item)) {

                overlay.setVisibility(View.VISIBLE);

                // Item 0 is the no-filter choice and uses a distinct overlay.
                if (items.indexOf(item) == 0)
                    overlay.setImageResource(R.drawable.selected_filter_none_overlay);
                else
                    overlay.setImageResource(R.drawable.selected_filter_overlay);

                // Selected labels use black text on white and white text otherwise; unselected
                // labels use gray on white and white otherwise.
                if (item.getLabelColorRes() == R.color.white)
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
                else
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                overlay.setVisibility(View.GONE);
                if (item.getLabelColorRes() == R.color.white)
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                else
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection moves only when premium is active or the item's enabled flag is
                    // false. The listener is called in either case with the tapped index.
                    if (AppPreferences.hasPremium() || !item.getEnabled()) {
                        selectedIndex = items.indexOf(item);
                    }

                    if (listener != null) {

                        listener.onElement(String.valueOf(items.indexOf(item)));
                    }
                    // Every row is rebound, so the overlay and text colors follow the new
                    // selection.
                    ProcessedFilterAdapter.this.notifyDataSetChanged();
                }
            });
        }


        // renders the preview of a filter from the first item's bitmap
        public class ThumbnailTask extends AsyncTask<Integer, Void, Bitmap> {
            private int position;

            @Override
            protected void onPreExecute() {
                // The launcher icon stays in place until onPostExecute replaces it with the
                // thumbnail.
                image.setImageResource(R.mipmap.ic_launcher);

            }

            @Override
            protected Bitmap doInBackground(Integer... integers) {
                return generateThumbnail(integers);
            }

            @Override
            protected void onPostExecute(Bitmap thumbnail) {
                showThumbnail(thumbnail);
            }

            /**
             * Runs on the worker thread and writes the thumbnail into the item, so later binds of
             * that item skip the task.
             */
            protected Bitmap generateThumbnail(Integer... positions) {
                position = positions[0];
                // For example, position 3 passes items[3], index 3 and item 0's bitmap to the
                // processor.
                Bitmap thumb = processor.process(context, items.get(positions[0]), positions[0], items.get(0).getBitmap());
                items.get(positions[0]).setBitmap(thumb);
                return thumb;
            }

            protected void showThumbnail(Bitmap thumbnail) {
                // The holder may have been rebound to another position by now; it then keeps the
                // thumbnail of its new item.
                if (getLayoutPosition() == position)
                    image.setImageBitmap(thumbnail);
            }
        }
    }
}
