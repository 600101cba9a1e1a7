package com.alberio.instagramstorydownloader.instastorysaver.models;

import java.util.List;

/**
 * One picture or video of a reel. video_versions is absent for pictures.
 */
public class StoryItem {
    List<Candidate> video_versions;
    ImageVersions image_versions2;

    public List<Candidate> getVideo_versions() {
        return video_versions;
    }

    public ImageVersions getImage_versions2() {
        return image_versions2;
    }

    public static class ImageVersions {
        List<Candidate> candidates;

        public List<Candidate> getCandidates() {
            return candidates;
        }
    }
}
