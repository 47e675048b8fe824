/*
 * Starts the app by colouring the action bar from the theme and placing the account fragment for
 * the first configured module in the content view. The results of the sign-in and sign-up forms,
 * and sign-out, all reach that one fragment instance as request code 111.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.helper.ErrorLogger;

/**
 * The launcher: shows the account screen of the first forum module in the settings.
 */
public class MainActivity extends Activity {
    /**
     * Kept so that form results and sign-out can reach the fragment that onCreate added.
     */
    private ForumAccountFragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        // A malformed colour or a missing action bar is only logged, so the bar keeps its default
        // look and start-up goes on.
        try {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.appSettings.theme.ActionBarBgColor)));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        accountFragment = new ForumAccountFragment();
        Bundle args = new Bundle();
        // An empty module list makes get(0) throw, so the settings need at least one module.
        args.putLong("ARG_MODULE_ID", appContext.appSettings.modules.get(0).id);
        accountFragment.setArguments(args);
        // commitNow attaches the fragment before onCreate returns, instead of waiting for a later
        // pass of the main loop.
        getFragmentManager().beginTransaction().add(android.R.id.content, accountFragment).commitNow();
    }

    /** A sign-in (3) or sign-up (7) that succeeded makes the account screen reload its cards. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            accountFragment.onActivityResult(111, resultCode, data);
        }
    }

    /** Called after sign-out: the account screen reloads its cards as a guest. */
    public void onSignOut() {
        accountFragment.onActivityResult(111, RESULT_OK, null);
    }
}
