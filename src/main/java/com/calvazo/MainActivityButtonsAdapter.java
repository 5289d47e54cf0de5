/*
 * Binds a list of MainActivityItem records to RecyclerView tiles, each showing an image resource
 * and a title. A tap starts MainActivityWithDrawer with the item's centerType as an Intent extra,
 * which is how the chosen category reaches the next screen. The list is held by reference, so
 * changes to it appear only after the owner notifies the adapter.
 */
package com.calvazo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The home screen's tiles; a tile opens the map screen for its category.
 */
public class MainActivityButtonsAdapter extends RecyclerView.Adapter<MainActivityButtonsAdapter.ViewHolder> {
    private final ArrayList<MainActivityItem> items;

    public MainActivityButtonsAdapter(ArrayList<MainActivityItem> items) {
        this.items = items;
    }

    /**
     * Looks up the two child views once per inflated row, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params apply.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MainActivityItem item = items.get(position);
        holder.image.setImageResource(item.imageResource);
        holder.title.setText(item.title);
        // A new listener is set on every bind because rows are recycled; the captured item is the
        // one now at this position, not the row's first item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MainActivityWithDrawer.class);
                intent.putExtra("centerType", item.centerType);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
