package com.Solraria.Photo.Editor.Photo.Frames.filters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.Solraria.Photo.Editor.Photo.Frames.R;

import java.util.List;

/**
 * Shows each item's photo through its filter as a small thumbnail. Tapping a thumbnail tells the
 * listener which filter was picked.
 */
public class FrameListAdapter extends RecyclerView.Adapter<FrameListAdapter.ViewHolder> {
    /**
     * Longest side of a thumbnail in pixels. The photo is scaled down before filtering, so each
     * bind filters only a small bitmap.
     */
    private static final int THUMBNAIL_SIZE = 160;
    private final List<FrameItem> items;
    private final FilterListener listener;

    public FrameListAdapter(List<FrameItem> items, FilterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FrameItem item = items.get(position);
        holder.thumbnail.setImageBitmap(item.filter.processFilter(scaleDown(item.image)));
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterApplied(item.filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns a mutable ARGB_8888 copy whose longest side is at most THUMBNAIL_SIZE, keeping the
     * aspect ratio. Example: 800x400 gives 160x80.
     */
    private static Bitmap scaleDown(Bitmap image) {
        float ratio = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, Math.round(image.getWidth() * ratio));
        int height = Math.max(1, Math.round(image.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
        return scaled.copy(Bitmap.Config.ARGB_8888, true);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.filter_thumbnail);
        }
    }
}
