/*
 * Lists users, with banner ad rows mixed in according to each StoryUser's type: 1 gives an ad row,
 * and anything else gives a user row. A user row shows the circle-cropped profile picture, full
 * name, username and a verified icon. Tapping the row opens ProfileActivity with the StoryUser as
 * JSON under "user". Tapping the stories icon opens StoryActivity with a new Story, built from
 * that user, as JSON under "story". Ad rows load a newly built AdRequest on each bind, and every
 * activity is started from the constructor's Context.
 */
package com.alberio.instagramstorydownloader.instastorysaver.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.activities.ProfileActivity;
import com.alberio.instagramstorydownloader.instastorysaver.activities.StoryActivity;
import com.alberio.instagramstorydownloader.instastorysaver.models.Story;
import com.alberio.instagramstorydownloader.instastorysaver.models.StoryUser;

import java.util.ArrayList;

public class StoryUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Kept by reference. Each entry's type, not a display type, decides the row kind.
     */
    private ArrayList<StoryUser> users;
    private Context context;

    public StoryUserAdapter(Context context,ArrayList<StoryUser> users){
        this.users = users;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if(i == 1){
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_picture_ad,viewGroup,false));
        }
        // Type 0, and any type other than 1, inflates the row_search_user layout.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_search_user,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        final StoryUser storyUser = this.users.get(viewHolder.getAdapterPosition());
        // Cases follow the holder's view type from getItemViewType. Types other than 0 and 1 get a
        // user holder but are not bound.
        switch (viewHolder.getItemViewType()){
            case 0:
                ViewHolder holder = (ViewHolder) viewHolder;
                Glide.with(context)
                        .load(storyUser.getProfile_pic_url())
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.imageView);
                // The profile click serializes storyUser, read by adapter position like the rest
                // of this bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("user",new Gson().toJson(storyUser));
                        context.startActivity(intent);
                    }
                });
                holder.storiesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StoryActivity.class);
                        // StoryActivity reads a Story, so one is built here from the user alone,
                        // and only its id and user are set. For a user whose pk is 123, the extra
                        // holds a Story with id 123 whose user is that same StoryUser.
                        Story story = new Story();
                        story.setId(storyUser.getPk());
                        story.setUser(storyUser);
                        intent.putExtra("story",new Gson().toJson(story));
                        context.startActivity(intent);

                    }
                });

                // Both branches set the visibility because holders are recycled. A row reused from
                // a verified user would otherwise keep showing the icon.
                if (storyUser.isIs_verified()) {
                    holder.verifiedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.verifiedIcon.setVisibility(View.GONE);
                }
                holder.full_name.setText(storyUser.getFull_name());
                holder.username.setText(storyUser.getUsername());
                break;
            case 1:
                AdViewHolder adHolder = (AdViewHolder) viewHolder;
                // As with the user row, a new request is built and loaded on every bind of an ad
                // row.
                AdRequest.Builder adBuild = new AdRequest.Builder();
                adBuild.addTestDevice("35D65B0E716C44B9A831459AFE908935")
                        .addTestDevice("F841923752B368DB16598715EBDE9D6B")
                        .addTestDevice("083554AC4DD7B526CE6614D456EF1214");
                adHolder.adView.loadAd(adBuild.build());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getType supplies the view type here, so its values must match the 1 in
        // onCreateViewHolder and the cases in onBindViewHolder.
        return users.get(position).getType();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView storiesButton,verifiedIcon;
        ImageView imageView;
        TextView username,full_name,time;
        /**
         * The constructor is private, but onCreateViewHolder can still call it, because Java lets
         * an outer class use the private members of its inner classes.
         */
        private ViewHolder(final View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image);
            this.verifiedIcon = itemView.findViewById(R.id.verifiedIcon);
            this.username = itemView.findViewById(R.id.usernameTV);
            this.full_name = itemView.findViewById(R.id.full_nameTV);
            this.storiesButton = itemView.findViewById(R.id.storiesIcon);
        }


    }
    /**
     * row_picture_ad needs a view with id adView. Otherwise adView stays null and the ad bind
     * fails.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder{
        AdView adView;
        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            this.adView = itemView.findViewById(R.id.adView);
        }
    }
}
