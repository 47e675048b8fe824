/*
 * Gson fills this from the forum's login reply, and ForumModule reads its permission flags.
 */
package com.wellaren.entity.forum;

/**
 * The signed-in user; the permissions are "1" or "0".
 */
public class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
    public String canSendMessages;
    public String canViewConversations;
}
