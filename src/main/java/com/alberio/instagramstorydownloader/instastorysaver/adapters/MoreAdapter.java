/*
 * Lists menu entries of two kinds, picked by each MoreItem's view type: type 0 gets a plain item
 * row, and every other type gets a header row. Both kinds show the item's name and an image
 * resource. getItemViewType hands the item's view type to onCreateViewHolder, and onBindViewHolder
 * checks the same value to decide which holder cast to make. Both row kinds send clicks, with the
 * row view and its adapter position, to the listener given through setListener.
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

import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.models.MoreItem;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AdapterClickListener;

import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<MoreItem> items;
    Context context;
    AdapterClickListener listener;

    /**
     * Must be set before any row is clicked, because both holder types call it with no null check.
     */
    public void setListener(AdapterClickListener listener) {
        this.listener = listener;
    }

    public MoreAdapter(Context context, List<MoreItem> moreItems){
        this.items = moreItems;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false lets the row layout's own layout
        // params apply, while the RecyclerView still does the attaching.
        if(i == 0){
            return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_more_item,viewGroup,false));
        }
        return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_more_item_header,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Uses the bind index i. The branches below test the same view type that getItemViewType
        // returned, so each cast matches the holder made in onCreateViewHolder. An item of any
        // type other than 0 or 1 gets a header holder that is left as inflated.
        MoreItem moreItem = items.get(i);
        if(moreItem.getView_type() == 0){
            MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
            myViewHolder.titleTV.setText(moreItem.getName());
            // getImage is used as a drawable resource id, not as a URL or file.
            myViewHolder.imageView.setImageResource(moreItem.getImage());
        }
        else if(moreItem.getView_type() == 1){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.titleTV.setText(moreItem.getName());
            headerViewHolder.imageView.setImageResource(moreItem.getImage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an item with view type 1 gets a HeaderViewHolder from onCreateViewHolder
        // and is then filled by the second branch of onBindViewHolder.
        return items.get(position).getView_type();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView titleTV;
        ImageView imageView;
        public MyViewHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleTV = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(itemView,getAdapterPosition());
                }
            });
        }
    }
    /**
     * Has the same fields and click forwarding as MyViewHolder, wired to the header layout's image
     * and title views.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        TextView titleTV;
        ImageView imageView;
        public HeaderViewHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleTV = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(itemView,getAdapterPosition());
                }
            });

        }
    }
}
