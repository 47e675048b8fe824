/*
 * Works in two layers: getModule finds a module by id in the settings, and call does one HTTP
 * exchange with the module's url plus a path. The config, login, register and logout methods build
 * on call and store parsed replies on the module object itself, so every holder of that module
 * sees them. The session credentials are a single pair shared by all modules. saveCredentials must
 * therefore run before loadUser or clearSession can reach the forum.
 */
package com.wellaren.manager;

import com.google.gson.Gson;
import com.wellaren.entity.AppSettings;
import com.wellaren.entity.forum.ForumConfig;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumUser;
import com.wellaren.helper.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Holds the credentials of the session and talks to each module's forum over HTTP: config, login,
 * register and logout. Calls block, so they run off the main thread.
 */
public class SessionStore {
    public String userName;
    public String password;

    private final AppSettings appSettings;
    private final Gson gson = new Gson();

    public SessionStore(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public ForumModule getModule(long moduleId) {
        // A linear scan that gives null when no id matches; the methods below use the result
        // directly, so they need a known id.
        for (ForumModule module : appSettings.modules) {
            if (module.id == moduleId) {
                return module;
            }
        }
        return null;
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void saveCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException {
        ForumModule module = getModule(moduleId);
        // A non-200 reply makes call return null, which Gson turns into a null config, so a failed
        // load clears any earlier config.
        module.config = gson.fromJson(call(module, "config", null), ForumConfig.class);
    }

    /** Logs in with the held credentials; the module's user stays null when there are none or they are wrong. */
    public void loadUser(long moduleId) throws IOException {
        ForumModule module = getModule(moduleId);
        // Without credentials no request is sent, and user keeps whatever it held before.
        if (hasCredentials()) {
            module.user = gson.fromJson(call(module, "login", form(userName, password)), ForumUser.class);
        }
    }

    /** Creates the account; false when the forum refuses it, such as for a taken name. */
    public boolean register(long moduleId, String userName, String password) throws IOException {
        // Any 200 reply counts as success, even one with an empty body.
        return call(getModule(moduleId), "register", form(userName, password)) != null;
    }

    /** Logs the held user out on the forum; false when that failed. */
    public boolean clearSession(long moduleId) {
        try {
            // Without credentials this returns false and sends nothing; neither the held
            // credentials nor the module's user are changed here.
            return hasCredentials() && call(getModule(moduleId), "logout", form(userName, password)) != null;
        } catch (IOException e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    private static String form(String userName, String password) throws IOException {
        // Both parts are form-encoded, so "a b&c" becomes "a+b%26c". Naming the charset makes
        // encode declare UnsupportedEncodingException, an IOException.
        return "name=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
    }

    /** GETs, or POSTs the form when there is one; the body of a 200 answer, else null. */
    private String call(ForumModule module, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + "/" + path).openConnection();
        try {
            // setDoOutput turns the request into a POST. The body is written before
            // getResponseCode, which is the call that sends the request.
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Only exactly 200 counts; any other code returns null without reading the error body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including a thrown exception.
            connection.disconnect();
        }
    }
}
