package com.alberio.instagramstorydownloader.instastorysaver.models;

/**
 * A user as Instagram's JSON gives it. type is set by the app: 0 is a user row, 1 an ad row.
 */
public class StoryUser {
    long pk;
    public String username;
    String full_name;
    String profile_pic_url;
    String profile_pic_id;
    boolean is_verified;
    int type;

    public long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public void setProfile_pic_id(String profile_pic_id) {
        this.profile_pic_id = profile_pic_id;
    }

    public boolean isIs_verified() {
        return is_verified;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
