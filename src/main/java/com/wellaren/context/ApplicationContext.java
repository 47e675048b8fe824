/*
 * Builds the app-wide state each time the process starts: the settings parsed from the asset, then
 * a SessionStore over those settings and a CredentialStore over the app's preferences. Other
 * classes reach these public fields by casting getApplicationContext() to this class.
 */
package com.wellaren.context;

import android.app.Application;

import com.google.gson.Gson;
import com.wellaren.entity.AppSettings;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.SessionStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The application: reads the settings from assets/app_settings.json and holds the stores.
 */
public class ApplicationContext extends Application {
    public AppSettings appSettings;
    public SessionStore sessionStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        try (Reader reader = new InputStreamReader(getAssets().open("app_settings.json"), StandardCharsets.UTF_8)) {
            appSettings = new Gson().fromJson(reader, AppSettings.class);
        } catch (IOException e) {
            // An unreadable asset ends start-up with an unchecked exception, because nothing below
            // can run without settings.
            throw new UncheckedIOException(e);
        }
        // This must follow the parse, since the store keeps the settings object for its module
        // lookups.
        sessionStore = new SessionStore(appSettings);
        credentialStore = new CredentialStore(this);
    }
}
