/*
 * Gson fills these public fields by name from the settings asset, so the JSON keys must match them
 * exactly, including the capitalised theme keys.
 */
package com.wellaren.entity;

import com.wellaren.entity.forum.ForumModule;

import java.util.List;

/**
 * The app's settings, as assets/app_settings.json gives them. The first module is the one shown.
 */
public class AppSettings {
    public Theme theme;
    public List<ForumModule> modules;

    public static class Theme {
        /** "DARK" for the dark layouts, anything else for the light ones. */
        public String PrimaryBgColor;
        /** A colour that Color.parseColor reads, such as "#1565C0". */
        public String ActionBarBgColor;
    }
}
