/*
 * Shows one story item, either a video or an image, inside a screen hosted by StoryActivity. The
 * item arrives as JSON in the fragment arguments and is parsed back in onCreate. onCreateView then
 * finds the views and starts loading. loadMedia plays the first video version in a looping
 * VideoView when the item has a video list, and otherwise loads the first image candidate with
 * Glide. In both cases it writes the chosen URL into the activity's media_url. Player and Glide
 * callbacks end in loaded or loadFailed, which set the progress bar and error view; the error
 * view's reload button runs loadMedia again.
 */
package com.alberio.instagramstorydownloader.instastorysaver.fragments;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.activities.StoryActivity;
import com.alberio.instagramstorydownloader.instastorysaver.models.StoryItem;

public class ViewStoryFragment extends Fragment {
    /**
     * Argument keys. newInstance writes only ARG_PARAM1, so onCreate's getInt on ARG_PARAM2
     * returns the Bundle default of 0.
     */
    public static String ARG_PARAM1 = "item";
    public static String ARG_PARAM2 = "position";
    /**
     * The item is serialised to a JSON string with Gson so it fits in a String argument; onCreate
     * decodes it back into StoryItem with the same library.
     */
    public static ViewStoryFragment newInstance(StoryItem item) {
        ViewStoryFragment fragment = new ViewStoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, new Gson().toJson(item));
        fragment.setArguments(args);
        return fragment;
    }
    VideoView videoView;
    ImageView imageView;
    ProgressBar progressBar;
    StoryItem storyItem;
    /**
     * Flipped by ImageClickListener on every tap of the image.
     */
    boolean imageFullScreen = false;

    View view;
    View errorView;
    int position;

    /**
     * Cast from getActivity in both onCreate and onResume. If the host is not a StoryActivity, the
     * cast exception is caught and this stays null. loadMedia's write to media_url then throws
     * inside its own try and ends in loadFailed.
     */
    StoryActivity activity;

    public void onResume() {
        super.onResume();
        try {
            activity = (StoryActivity) getActivity();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Restores the item serialised by newInstance; without arguments storyItem stays null
            // and loadMedia cannot run.
            storyItem=new Gson().fromJson(getArguments().getString(ARG_PARAM1),StoryItem.class);
            position=getArguments().getInt(ARG_PARAM2);
        }
        try {
            activity = (StoryActivity) getActivity();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initVars must find the views before loadMedia uses them, and listeners
        // needs imageView and the inflated reload button.
        view= inflater.inflate(R.layout.fragment_view_story, container, false);

        initVars();
        loadMedia();

        listeners();
        return view;
    }

    private void loadMedia() {
        // A non-null video list selects the video path even if it is empty; only index 0 is used,
        // so an empty list throws, is caught, and shows the error view.
        if(storyItem.getVideo_versions()!=null){
            try {
                imageView.setVisibility(View.GONE);
                String url=storyItem.getVideo_versions().get(0).getUrl();

                // The activity's media_url always holds the URL of whichever item loaded most
                // recently.
                activity.media_url=url;

                Uri uri=Uri.parse(url);

                mediaController=new MediaController(getContext());
                videoView.setMediaController(mediaController);

                videoView.setVideoURI(uri);
                videoView.setOnPreparedListener(new VideoPreparedListener());
                videoView.setOnErrorListener(new VideoErrorListener());
                videoView.setOnCompletionListener(new VideoCompletionListener());


                // Playback starts at once; the progress bar stays until VideoPreparedListener
                // calls loaded.
                mediaController.hide();
                videoView.start();
            }catch (Exception e){
                loadFailed();
                e.printStackTrace();
            }
        }else{
            try {
                // Image path: a missing image_versions2 or an empty candidate list throws here and
                // ends in loadFailed before any view changes.
                String url=storyItem.getImage_versions2().getCandidates().get(0).getUrl();
                activity.media_url=url;
                videoView.setVisibility(View.GONE);

                // Glide loads asynchronously into imageView; ImageLoadListener reports the outcome
                // to loaded or loadFailed.
                Glide.with(getContext()).load(url).listener(new ImageLoadListener()).into(imageView);
            }catch (Exception  e){
                e.printStackTrace();
                loadFailed();
            }
        }
    }

    private void listeners() {
        imageView.setOnClickListener(new ImageClickListener());
        view.findViewById(R.id.reload).setOnClickListener(new ReloadClickListener());
    }

    private void initVars() {
        imageView = view.findViewById(R.id.imageView);
        videoView = view.findViewById(R.id.videoView);
        errorView = view.findViewById(R.id.errorView);
        progressBar = view.findViewById(R.id.progressBar);

    }

    MediaController mediaController;
    private void setUpVideoPlay(Uri uri) {
    }

    class VideoPreparedListener implements MediaPlayer.OnPreparedListener{
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Once the player is ready, the clip is set to loop and the spinner and error view are
            // cleared.
            mp.setLooping(true);
            loaded();

            // Replaces the player-level error listener for later errors; like VideoErrorListener,
            // it calls loadFailed and returns true.
            mp.setOnErrorListener(new PlayerErrorListener());

        }
        class PlayerErrorListener implements MediaPlayer.OnErrorListener{

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                System.out.println("boombastic erro!!!");
                loadFailed();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener for it.
                return true;
            }
        }
    }

    class VideoCompletionListener implements MediaPlayer.OnCompletionListener{

        @Override
        public void onCompletion(MediaPlayer mp) {
            loaded();
        }
    }

    class VideoErrorListener implements MediaPlayer.OnErrorListener{
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            loadFailed();
            return true;
        }
    }

    /**
     * loaded makes the error view INVISIBLE while loadFailed makes it VISIBLE. Neither shows the
     * progress bar again, so the spinner appears only until the first outcome.
     */
    private void loaded(){
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.INVISIBLE);
    }

    private void loadFailed(){
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    class ImageClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            imageFullScreen=!imageFullScreen;
            if (imageFullScreen){

            }else{


            }
        }
    }

    class ImageLoadListener implements RequestListener<Drawable>{

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            loadFailed();
            // Both callbacks return false, so Glide still applies its own handling: it sets the
            // drawable on the ImageView, or its error result on failure.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            loaded();
            return false;
        }
    }

    class ReloadClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Reload runs the whole loadMedia again on the same views, creating a new
            // MediaController and new listeners each time.
            loadMedia();
        }
    }
}
