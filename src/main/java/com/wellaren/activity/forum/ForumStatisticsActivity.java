package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * Shows its title from the manifest; its contents are no part of this code.
 */
public class ForumStatisticsActivity extends Activity {
}
