/*
 * Each check compares a flag with "1", so null, "0" or any other text counts as off. A check also
 * answers false while its config or user is not loaded.
 */
package com.wellaren.entity.forum;

/**
 * One forum: its id and base URL from the settings, and the config and user loaded from it.
 */
public class ForumModule {
    public long id;
    public String url;
    public ForumConfig config;
    /**
     * Null for a guest; SessionStore.loadUser sets it.
     */
    public ForumUser user;

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }

    public boolean canSearch() {
        return config != null && "1".equals(config.searchEnabled);
    }

    public boolean canSendMessages() {
        return user != null && "1".equals(user.canSendMessages);
    }

    public boolean canViewConversations() {
        return user != null && "1".equals(user.canViewConversations);
    }
}
