/*
 * Lists highlight entries, and each item's display type picks its row: type 1 inflates an ad
 * layout, and any other type inflates a highlight row with a circle-cropped cover image and a
 * title. getItemViewType returns the item's display type, which RecyclerView hands to
 * onCreateViewHolder and stores on the holder. onBindViewHolder then fills only holders of type 0,
 * so ad rows stay as inflated. Clicks on highlight rows go to the AdapterClickListener given
 * through setOnClickListener.
 */
package com.alberio.instagramstorydownloader.instastorysaver.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.models.HighlightItem;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AdapterClickListener;

import java.util.ArrayList;

public class HighlightsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<HighlightItem> highlights;
    private Context context;
    AdapterClickListener onClickListener;

    public HighlightsAdapter(Context context, ArrayList<HighlightItem> highlights){
        this.highlights = highlights;
        this.context = context;
    }

    /**
     * Must be set before a highlight row is clicked, because the row's handler calls it with no
     * null check.
     */
    public void setOnClickListener(AdapterClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // i is the value from getItemViewType, here the item's display type, and 1 selects the ad
        // layout.
        if(i == 1){
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_picture_ad,null));
        }
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_highlight,null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The item is looked up by the holder's adapter position. Its cover URL comes from the
        // cover media's cropped image version.
        HighlightItem highlightItem = highlights.get(viewHolder.getAdapterPosition());
        // The switch uses the holder's stored view type, so the cast below always matches the
        // ViewHolder that onCreateViewHolder made for type 0.
        switch (viewHolder.getItemViewType()){
            case 0:
                ViewHolder highlightViewHolder = (ViewHolder) viewHolder;
                Glide.with(context)
                        .load(highlightItem.getCover_media().getCropped_image_version().getUrl())
                        .apply(RequestOptions.circleCropTransform())
                        .into(highlightViewHolder.imageView);
                highlightViewHolder.title.setText(highlightItem.getTitle());
                break;
        }

    }

    @Override
    public int getItemCount() {
        return highlights.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The display type is passed through unchanged, so the values set on HighlightItem must
        // match the literal 0 and 1 tested in onCreateViewHolder and onBindViewHolder.
        return highlights.get(position).getDisplay_type();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView title;
        public ViewHolder(final View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageIV);
            this.title = itemView.findViewById(R.id.titleTV);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the whole row view and the position at the moment of the click.
                    onClickListener.onClick(itemView,ViewHolder.this.getAdapterPosition());
                }
            });
        }
    }
    /**
     * Has no fields, since ad rows are never filled in onBindViewHolder.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder{

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
