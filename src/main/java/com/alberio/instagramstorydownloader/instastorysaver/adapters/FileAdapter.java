/*
 * Shows a list of files as rows, each with the file's name and an image that Glide loads from the
 * file itself, and passes row clicks to an AdapterClickListener. The caller's list is used
 * directly, so whoever changes it must notify the adapter. Each view holder sets up its own click
 * handler when it is created, and that handler forwards the row view and its current adapter
 * position to the listener given through setListner.
 */
package com.alberio.instagramstorydownloader.instastorysaver.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AdapterClickListener;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.CustomViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, and getItemCount and onBindViewHolder
     * read it live, so its size has to match what the RecyclerView was last told.
     */
    public ArrayList<File> items;
    private Context mContext;
    AdapterClickListener listner;

    public FileAdapter(Context context, ArrayList<File> arrayList) {
        this.items = arrayList;
        this.mContext = context;
    }


    /**
     * Must be called before any row is clicked, because the click handler calls listner with no
     * null check.
     */
    public void setListner(AdapterClickListener listner) {
        this.listner = listner;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CustomViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_file, null));
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        File image = this.items.get(i);
        customViewHolder.content.setText(image.getName());
        // thumbnail(0.2f) has Glide show a copy at a fifth of full size while the full image
        // loads.
        Glide.with(mContext)
                .load(image.getAbsoluteFile())
                .thumbnail(0.2f)
                .into(customViewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        ImageView imageView;

        public CustomViewHolder(final View view) {
            super(view);
            this.content = view.findViewById(R.id.content);
            this.imageView = view.findViewById(R.id.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row was bound. It
                    // can be RecyclerView.NO_POSITION (-1) if the row was just removed.
                    listner.onClick(view, getAdapterPosition());
                }
            });
        }
    }
}
