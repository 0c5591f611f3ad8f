package com.miterex.agro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miterex.agro.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A list row of an image, a title and a line of text. It shows the very list it is handed, so a
 * screen that changes that list in place and notifies the adapter sees its rows follow.
 */
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.Holder> {

    /**
     * The caller's own list, not a copy. Changes to it show only after the caller notifies this
     * adapter.
     */
    private final List<T> list;

    RowAdapter(List<T> list) {
        this.list = list;
    }

    abstract String title(T item);

    abstract String text(T item);

    abstract String image(T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = list.get(position);
        holder.title.setText(title(item));
        holder.text.setText(text(item));
        // Empty or failed images fall back to the placeholder from Agro's default options.
        ImageLoader.getInstance().displayImage(image(item), holder.img);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the three views once per row, not on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView title, text;
        ImageView img;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            text = view.findViewById(R.id.text);
            img = view.findViewById(R.id.img);
        }
    }
}
