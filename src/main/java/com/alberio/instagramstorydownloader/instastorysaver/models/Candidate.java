package com.alberio.instagramstorydownloader.instastorysaver.models;

/**
 * One version of a picture or a video, reached by its url.
 */
public class Candidate {
    String url;

    public String getUrl() {
        return url;
    }
}
