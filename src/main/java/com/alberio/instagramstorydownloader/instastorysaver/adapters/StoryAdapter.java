/*
 * Lists users who have stories, mixed with banner ad rows according to each Story's display type:
 * 1 gives an ad row, and anything else gives a user row. A user row shows the user's
 * circle-cropped profile picture, full name and username. Tapping the row opens ProfileActivity
 * with the user as JSON under "user", and tapping the stories icon opens StoryActivity with the
 * whole Story as JSON under "story". Each ad row builds a new AdRequest and loads it into its
 * AdView on every bind. Activities are started from the Context passed to the constructor.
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

import java.util.ArrayList;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference. Each entry's display type decides which row kind it gets.
     */
    private ArrayList<Story> stories;
    private Context context;

    public StoryAdapter(Context context,ArrayList<Story> stories){
        this.stories = stories;
        this.context = context;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if(i == 1){
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_picture_ad,viewGroup,false));
        }
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_story_user,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        // The story shown is read by adapter position, and the click handlers below open it.
        final Story story = this.stories.get(viewHolder.getAdapterPosition());
        // Cases follow the holder's view type. A display type other than 0 or 1 gets a user holder
        // from onCreateViewHolder but matches no case here, so it is left unbound.
        switch (viewHolder.getItemViewType()){
            case 0:
                final ViewHolder holder = (ViewHolder) viewHolder;

                Glide.with(context)
                        .load(story.getUser().getProfile_pic_url())
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.imageView);

                // Listeners are set again on every bind so that they capture this bind's story.
                // setOnClickListener replaces the handler a recycled holder had for its earlier
                // row.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        // Gson turns the user into a JSON string, so it can travel in the Intent
                        // as a plain String extra.
                        intent.putExtra("user",new Gson().toJson(story.getUser()));
                        context.startActivity(intent);
                    }
                });
                holder.storiesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StoryActivity.class);
                        // The whole Story, user included, goes under "story".
                        intent.putExtra("story",new Gson().toJson(story));
                        context.startActivity(intent);
                    }
                });


                // Both names come from the story's user. A Story with a null user would already
                // have thrown at the Glide load above.
                holder.full_name.setText(story.getUser().getFull_name());
                holder.username.setText(story.getUser().getUsername());
                break;
            case 1:
                AdViewHolder adHolder = (AdViewHolder) viewHolder;
                // A fresh request is built and loaded every time an ad row is bound, including
                // when an ad row that was scrolled away is bound again.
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
        return this.stories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The display type doubles as the view type, so its values must match the literal 1 in
        // onCreateViewHolder and the cases in onBindViewHolder.
        return stories.get(position).getDisplay_type();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * storiesButton is an ImageView that serves as the tap target for opening the story.
         */
        ImageView imageView,storiesButton;
        TextView username,full_name;
        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image);
            this.username = itemView.findViewById(R.id.usernameTV);
            this.full_name = itemView.findViewById(R.id.full_nameTV);
            this.storiesButton = itemView.findViewById(R.id.storiesIcon);
        }


    }
    /**
     * row_picture_ad must contain a view with id adView. Otherwise findViewById returns null and
     * loadAd fails on bind.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder{
        AdView adView;
        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            this.adView = itemView.findViewById(R.id.adView);
        }
    }
}
