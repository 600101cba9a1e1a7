package com.alberio.instagramstorydownloader.instastorysaver.models;

/**
 * One reel of the stories tray. display_type is set by the app: 0 is a story row, 1 an ad row.
 */
public class Story {
    long id;
    StoryUser user;
    int display_type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public StoryUser getUser() {
        return user;
    }

    public void setUser(StoryUser user) {
        this.user = user;
    }

    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }
}
