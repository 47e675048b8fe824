/*
 * Persists each module's user name and password in a private preferences file named "credentials",
 * so the values outlive the process.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * Keeps the user name and password of each module across starts; null removes them.
 */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumModule module) {
        // The keys carry the module id, so module 4 uses "username_4" and "password_4"; an absent
        // key gives null.
        return preferences.getString("username_" + module.id, null);
    }

    public String getPassword(ForumModule module) {
        return preferences.getString("password_" + module.id, null);
    }

    public void setUsername(ForumModule module, String username) {
        // apply updates memory at once and writes to disk later, so a get right after this already
        // sees the new value.
        preferences.edit().putString("username_" + module.id, username).apply();
    }

    public void setPassword(ForumModule module, String password) {
        preferences.edit().putString("password_" + module.id, password).apply();
    }
}
