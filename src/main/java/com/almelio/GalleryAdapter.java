package com.almelio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    /**
     * This is the adapter's own list; setItems copies into it, so later changes to the caller's
     * list are not seen.
     */
    private                ArrayList<SelectableImage> items = new ArrayList<SelectableImage>();
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private LayoutInflater               inflater;
    private boolean                      multiSelect;
    private Context context;

    public GalleryAdapter(Context c,  com.nostra13.universalimageloader.core.ImageLoader imageLoader) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
        this.imageLoader = imageLoader;
    }

    public SelectableImage getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Returns a new list of the selected items in display order, empty when none are selected.
     */
    public ArrayList<SelectableImage> getSelectedItems() {
        ArrayList<SelectableImage> selected = new ArrayList<SelectableImage>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected)
                selected.add(items.get(i));
        }
        return selected;
    }

    /**
     * Flips the item's flag and updates the mark on the given view at once; the view must be one
     * returned by getView, since its tag is cast to GalleryViewHolder.
     */
    public void toggleSelection(View item, int position) {
        // Toggle selected
        if (items.get(position).selected)
            items.get(position).selected = false;
        else
            items.get(position).selected = true;

        GalleryViewHolder holder = (GalleryViewHolder) item.getTag();
        holder.selectedMark.setSelected(items.get(position).selected);
    }

    /**
     * Clears first, then copies; a null argument makes addAll throw, which is swallowed, leaving
     * the gallery empty before the data-change notification.
     */
    public void setItems(ArrayList<SelectableImage> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {

        }
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify or rebind; mark visibility is set only when a row view is first inflated, so
     * rows created earlier keep their old visibility.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_item, null);
            holder = new GalleryViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);

            if (multiSelect)
                holder.selectedMark.setVisibility(View.VISIBLE);
            else
                holder.selectedMark.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        // The thumbnail is tagged with its current position on each bind, including reused views.
        holder.thumbnail.setTag(position);
        try {
            final GalleryViewHolder currentHolder = holder;
            imageLoader.displayImage("file://" + items.get(position).path, holder.thumbnail,new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Shows the no_img placeholder while loading, so a recycled view does not keep
                    // the previous image.
                    currentHolder.thumbnail.setImageResource(R.drawable.no_img);
                    super.onLoadingStarted(imageUri, view);
                }

            });
            if (multiSelect)
                holder.selectedMark.setSelected(items.get(position).selected);

        } catch (Exception e) {

        }

        return convertView;
    }

    public class GalleryViewHolder {
        ImageView thumbnail;
        ImageView selectedMark;
    }
}
