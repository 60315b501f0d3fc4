/*
 * Shows a Realm-backed, auto-updating list of Photo records as image tiles, and sends taps either
 * to a selection callback or to an open callback. The RecyclerView callbacks delegate to public
 * create, bind and release methods. Each bind clears the tile, loads the photo file through Glide
 * with a date-based signature, and shows a badge when the photo is in the shared selectedItems
 * list. selectionMode is read at bind time, so a change reaches a tile only when that tile is
 * rebound.
 */
package com.ixviren.hujicam.main.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.KeyedCallback;
import com.ixviren.hujicam.camera.ObjectCallback;
import com.ixviren.hujicam.model.Photo;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class PictureAdapter extends RealmRecyclerViewAdapter {

    private final Context context;
    private final KeyedCallback<String> clickListener;
    /**
     * The list is shared with the caller; this adapter never adds or removes entries and only
     * calls contains on it.
     */
    private final List<Photo> selectedItems;
    private final ObjectCallback selectionListener;

    private boolean selectionMode;
    /**
     * True uses the preview file for the thumbnail and the image path for taps; false uses the
     * original file for both.
     */
    private Boolean useFilteredPath = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPictureViewHolder(viewGroup, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((PictureViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPicture((PictureViewHolder) viewHolder, position);
    }

    public PictureAdapter(Context context,
                          OrderedRealmCollection<Photo> data,
                          List<Photo> selectedItems,
                          KeyedCallback<String> clickListener,
                          ObjectCallback selectionListener) {
        // Passing true turns on Realm's automatic updates, so the adapter is notified when the
        // underlying results change.
        super(data, true);
        this.context = context;
        this.selectionListener = selectionListener;
        this.selectedItems = selectedItems;
        this.clickListener = clickListener;
    }

    public PictureViewHolder createPictureViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.picture_item, viewGroup, false);
        return new PictureViewHolder(view);
    }

    public void bindPicture(PictureViewHolder holder, final int position) {

        final Photo photo = (Photo) getItem(position);
        holder.bind(context, photo, position);

    }

    public void setUseFilteredPath(Boolean useFilteredPath) {
        this.useFilteredPath = useFilteredPath;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void releaseViewHolder(PictureViewHolder viewHolder) {
        // Glide.clear cancels any pending load into the tile, so a recycled view does not later
        // receive its old photo.
        super.onViewRecycled(viewHolder);
        if (viewHolder != null) {
            Glide.clear(viewHolder.image);
        }
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        private final ImageView image;
        private final ImageView selectedBadge;

        public PictureViewHolder(View root) {
            super(root);
            this.root = root;
            image = (ImageView) root.findViewById(R.id.image);
            selectedBadge = (ImageView) root.findViewById(R.id.selected);
        }

        public void bind(final Context context, final Photo photo, final int position) {
            // Holders are reused, so the previous request and image are dropped first; otherwise
            // the old photo would show until the new load lands.
            Glide.clear(image);
            image.setImageURI(null);
            image.setImageDrawable(null);
            Uri uri = Uri.fromFile(new File(useFilteredPath ? photo.getPreviewPath() : photo.getOriginalPath()));
            SimpleDateFormat formatDate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");

            // the latest date serves as cache signature, so changed photos are loaded again
            String dateAdded = formatDate.format(photo.getCreatedAt());
            // pictureDate takes precedence over createdAt when it is set.
            if (photo.getPictureDate() != null) dateAdded = formatDate.format(photo.getPictureDate());

            // Disk caching is disabled, so any load that misses memory reads the file from storage
            // again.
            Glide.with(context)

                    .load(uri)
                    .signature(new com.bumptech.glide.signature.StringSignature(dateAdded))

                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .into(this.image);
            // The badge reflects membership at bind time, and contains relies on Photo's equals.
            if (!selectedItems.contains(photo))
                selectedBadge.setVisibility(View.GONE);
            else
                selectedBadge.setVisibility(View.VISIBLE);

            // In selection mode a tap flips the badge from the membership seen before
            // selectionListener runs. For example, a photo already in selectedItems hides its
            // badge and is then passed to the listener.
            if (selectionMode) {
                if (selectionListener != null)
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (selectedItems.contains(photo))
                                selectedBadge.setVisibility(View.GONE);
                            else
                                selectedBadge.setVisibility(View.VISIBLE);

                            selectionListener.onObject(photo);
                        }
                    });
            } else {

                if (clickListener != null)
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the adapter position captured at bind time; it is boxed
                            // as a Long key and sent with the chosen file path.
                            clickListener.onEntry(Long.valueOf(position), useFilteredPath ? photo.getImagePath() : photo.getOriginalPath());
                        }
                    });
            }
        }
    }
}
