/*
 * Gson fills this from the forum's config reply, and ForumModule reads its flags.
 */
package com.wellaren.entity.forum;

/**
 * The forum's config; each flag is "1" or "0".
 */
public class ForumConfig {
    public String signUpEnabled;
    public String guestPeopleVisible;
    public String searchEnabled;
    public String restricted;
}
