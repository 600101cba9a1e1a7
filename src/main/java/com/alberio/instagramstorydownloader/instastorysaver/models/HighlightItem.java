/*
 * Holds one highlight: its id, title, display type and a cover picture reached through a single
 * Candidate's url.
 */
package com.alberio.instagramstorydownloader.instastorysaver.models;

/**
 * One highlight of a profile; id has the form "highlight:17861234567".
 */
public class HighlightItem {
    String id;
    String title;
    CoverMedia cover_media;
    /**
     * Reads 0 when never set.
     */
    int display_type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public CoverMedia getCover_media() {
        return cover_media;
    }

    public int getDisplay_type() {
        return display_type;
    }

    /**
     * Wraps the cropped cover image, whose url is read through getCropped_image_version().
     */
    public static class CoverMedia {
        Candidate cropped_image_version;

        public Candidate getCropped_image_version() {
            return cropped_image_version;
        }
    }
}
