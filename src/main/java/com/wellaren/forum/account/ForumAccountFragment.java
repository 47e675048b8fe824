/*
 * Shows a forum module's account screen as two cards: one with account rows picked by sign-in
 * state and module permissions, and one with forum-wide rows. onActivityCreated looks up the
 * module for the id in the fragment arguments, hides both card views and starts LoadCardsTask. In
 * the background that task asks the session store to load the config and user when either is
 * missing. Back on the UI side it builds new cards, shows them, has the activity rebuild the
 * options menu and fades out the progress bar. Tapping a row opens a forum activity with the
 * module id, and signing out clears stored credentials and runs ClearSessionTask; moduleInfo is
 * shared by all inner classes and read again on every card build.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtil;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BaseTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.interview.questions.networking.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Both card views come from the activity's view hierarchy in onActivityCreated and stay hidden
     * until the first load finishes.
     */
    private CardViewNative accountCardView;
    private CardViewNative forumCardView;
    /**
     * Read from "ARG_MODULE_ID" in the fragment arguments and put as "ARG_MODULE_ID" into every
     * activity this fragment starts.
     */
    protected long moduleId;

    /**
     * Module record taken from the session store for moduleId. The load task asks the store to
     * load config and user when these are null, and the card builders and the options menu read
     * them afterwards.
     */
    private ForumModule moduleInfo;
    /**
     * Set in onCreateOptionsMenu and collapsed after a search query is submitted.
     */
    protected MenuItem searchMenuItem = null;
    private SearchView searchView;

    /**
     * Set in onCreate, before onCreateView, which already reads the theme from it to pick a
     * layout.
     */
    protected ApplicationContext appContext;
    /**
     * The most recently started load. Refresh checks its status so a second load is not started
     * while one is still running.
     */
    private LoadCardsTask loadTask;

    /**
     * Sets the progress bar to GONE once its fade-out ends, so the bar no longer takes up layout
     * space; start and repeat events are ignored.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Clears the module's stored session in the background and blanks the session store's cached
     * user name and password; cleared keeps whatever clearSession returned.
     */
    private final class ClearSessionTask extends BaseTask {
        private boolean cleared;

        private ClearSessionTask() {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground() {
            cleared = appContext.sessionStore.clearSession(moduleId);
            appContext.sessionStore.userName = null;
            appContext.sessionStore.password = null;
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (!isAdded())
                    return;
            } catch (Exception e) {
                ErrorLogger.log(e);
                return;
            }
        }

    }
    
    /**
     * Card of account actions. Its header gets the user name and avatar URL when signed in, or the
     * generic account string otherwise. c() builds the rows, a(row, convertView) fills each row
     * view, and d() picks the row layout by theme.
     */
    public class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        public class AccountHeader extends it.gmariotti.cardslib.library.a.i {

            /**
             * Set by AccountCard when the user is signed in with a non-empty name; left null
             * otherwise, which makes the header show a default avatar.
             */
            public String avatarUrl;
            
            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Fills the header view. The avatar comes from a theme-specific default drawable when
             * avatarUrl is null or empty, and from the URL otherwise. Any failure while loading
             * the image is logged and skipped, so the title below is still set.
             */
            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatar != null) {
                        try {
                            if (TextUtils.isEmpty(this.avatarUrl)) {
                                // Only the exact value "DARK" selects the dark default avatar;
                                // every other theme value gets the light one.
                                if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK")) {
                                    com.facebook.drawee.c.b_2 builder = com.facebook.drawee.a.a.b_2.a()
                                            .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark)).a());
                                    builder.d_3 = false;
                                    avatar.setController(builder.a(avatar.getController()).c());
                                } else {
                                    com.facebook.drawee.c.b_2 builder = com.facebook.drawee.a.a.b_2.a()
                                            .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light)).a());
                                    builder.d_3 = false;
                                    avatar.setController(builder.a(avatar.getController()).c());
                                }
                            } else {
                                com.facebook.drawee.c.b_2 builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(this.avatarUrl)).a());
                                builder.d_3 = false;
                                avatar.setController(builder.a(avatar.getController()).c());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    // The title takes the header's text and a title color that follows the same
                    // "DARK" test as the avatar.
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);
                        if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One account row. action decides what a tap does, while title, value and iconResId fill
         * the row's views. The constructor registers a click handler that dispatches on action.
         */
        public class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

            public String action;
            public String title;
            public String value;
            public int iconResId;

            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c row) {
                        AccountItem item = (AccountItem) row;
                        // action must be non-null here; every row built in c() sets one. An action
                        // string not matched by any branch makes the tap do nothing.
                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // The profile opens only while signed in, and it passes the user name
                            // and id from moduleInfo.user along with the module id.
                            if (moduleInfo.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", moduleInfo.user.userName);
                                intent.putExtra("ARG_USER_ID", moduleInfo.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                        	// Sign-in is started through the hosting activity with request code 3,
                        	// and sign-up the same way with code 7.
                        	Intent intent = new Intent(appContext, ForumSignInActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                        	getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                        	Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                        	getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Sign-out first asks for confirmation. Choosing "no" leaves
                            // everything unchanged, and choosing "yes" runs the steps below.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The in-memory user and the stored username and password are
                                    // cleared before the session task starts. The host must be a
                                    // MainActivity, or the cast below throws.
                                    moduleInfo.user = null;
                                    appContext.credentialStore.setUsername(moduleInfo, null);
                                    appContext.credentialStore.setPassword(moduleInfo, null);
                                    // The session is cleared in the background while onSignOut is
                                    // called at once, without waiting for the task to finish.
                                    new ClearSessionTask().execute();
                                    ((MainActivity) getActivity()).onSignOut();
                                }
                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Rows from the most recent c() call; each call replaces the list.
         */
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            AccountHeader header = new AccountHeader(m());
            // The name and avatar URL are used only when the user is signed in and the name is
            // non-empty. A signed-out user or an empty name gets the account string and no URL, so
            // the default avatar is shown.
            if (moduleInfo.isSignedIn() && !TextUtils.isEmpty(moduleInfo.user.userName)) {
                header.a(moduleInfo.user.userName);
                header.avatarUrl = moduleInfo.user.avatarUrl;
            } else {
                header.a(getString(R.string.account));
            }
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
            // Rows are added in this order: sign in, sign up, messages, conversations, profile,
            // sign out. Example: signed out with signUpEnabled "1" gives [Sign in, Sign up].
            // Signed in with both message permissions gives [Messages, Conversations, Profile,
            // Sign out].
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            if (!moduleInfo.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            
            // Sign-up needs a non-null config whose signUpEnabled is exactly "1"; a null config or
            // a null flag hides the row.
            if (!moduleInfo.isSignedIn() && moduleInfo.config != null && moduleInfo.config.signUpEnabled != null
                    && moduleInfo.config.signUpEnabled.equals("1")) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            
            // Messages and conversations each depend on their own module permission check, and
            // both need the user to be signed in.
            if (moduleInfo.isSignedIn() && moduleInfo.canSendMessages()) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (moduleInfo.isSignedIn() && moduleInfo.canViewConversations()) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (moduleInfo.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (moduleInfo.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c row, View convertView) {
            // The row's views are looked up again on every bind. The icon gets one fixed tint with
            // alpha 200 whatever the theme.
            TextView title = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
            AccountItem item = (AccountItem) row;
            title.setText(item.title);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public int d() {
            // Row layout follows the same "DARK" test as the headers; any other theme value uses
            // the light layout.
            if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }
    }

    /**
     * Card of forum-wide rows under a header showing the forum string. Its rows are built, bound
     * and laid out the same way as in AccountCard.
     */
    public class ForumCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        public class ForumHeader extends it.gmariotti.cardslib.library.a.i {

            public String avatarUrl;
                    	
            public ForumHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatar != null) {
                        // Unlike AccountHeader, there is no default avatar here: a null or empty
                        // URL hides the image view. ForumCard.a() sets no avatarUrl, so the view
                        // is hidden.
                        if (TextUtils.isEmpty(this.avatarUrl)) {
                            avatar.setVisibility(View.GONE);
                        } else {
                            try {
                                com.facebook.drawee.c.b_2 builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(this.avatarUrl)).a());
                                builder.d_3 = false;
                                avatar.setController(builder.a(avatar.getController()).c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // The title takes the header's text with the same theme-based color as the
                        // account header.
                        title.setText(A);
                        if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public class ForumItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

            public String action;
            public String title;
            public String value;
            public int iconResId;

            public ForumItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c row) {
                        ForumItem item = (ForumItem) row;
                        // Only the STATISTICS and PEOPLE actions are handled; any other action
                        // string does nothing.
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            ForumHeader header = new ForumHeader(m());
            header.a(getString(R.string.forum));
            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
            // Statistics is always added last, so the list holds one or two rows. Example: config
            // present, not restricted, guestPeopleVisible "0" and signed out gives [Statistics].
            // The same case while signed in gives [People, Statistics].
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            // People is shown when the config allows it for guests, or when signed in
            // People needs a non-null config and a module that is not restricted. Beyond that,
            // either guestPeopleVisible must equal "1" or the user must be signed in. A null
            // config hides the row even for signed-in users.
            if (!(moduleInfo.config == null || moduleInfo.isRestricted()
                    || ((moduleInfo.config.guestPeopleVisible == null || !moduleInfo.config.guestPeopleVisible.equals("1"))
                    && !moduleInfo.isSignedIn()))) {
                ForumItem item = new ForumItem(this);
                item.title = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            ForumItem item = new ForumItem(this);
            item.title = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c row, View convertView) {
            // Binding works the same way as in AccountCard, with the same fixed icon tint.
            TextView title = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
            ForumItem item = (ForumItem) row;
            title.setText(item.title);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public int d() {
            if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }
    }

    /**
     * Loads the missing module data and then rebuilds both cards. onPostExecute does not read the
     * Boolean result, so the cards are built from whatever moduleInfo holds, even after a failed
     * load.
     */
    private final class LoadCardsTask extends BaseTask {
        private LoadCardsTask() {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground() {
            return loadData();
        }

        private Boolean loadData() {
            try {
                // Config is requested only while absent, so a refresh reloads neither config nor
                // user once they are present.
                if (moduleInfo.config == null) {
                    appContext.sessionStore.loadConfig(moduleId);
                }

                // Without a user, the stored username and password are copied into the session
                // store when it has no credentials. This happens before loadUser is called.
                if (moduleInfo.user == null) {
                    if (!appContext.sessionStore.hasCredentials()) {
                        String username = appContext.credentialStore.getUsername(moduleInfo);
                        String password = appContext.credentialStore.getPassword(moduleInfo);
                        appContext.sessionStore.saveCredentials(username, password);
                    }
                    appContext.sessionStore.loadUser(moduleId);
                }

                // Any exception is logged and reported as false. Steps that completed before it,
                // such as loading the config, stay done.
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // getView() can be null here; the resulting exception is caught and logged, and
                // the load still runs.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Returns early when the fragment is detached, because getString and getActivity below
            // need an attached fragment.
            if (!isAdded())
                return;

            // A new card is built on every load. The first time it is set with setCard; after that
            // it goes through the view's a() because the view already holds a card.
            AccountCard accountCard = new AccountCard(appContext);
            accountCard.A();

            if (accountCardView.getCard() == null) {
                accountCardView.setCard(accountCard);
            } else {
                accountCardView.a(accountCard);
            }

            accountCardView.setVisibility(View.VISIBLE);

            ForumCard forumCard = new ForumCard(appContext);
            forumCard.A();

            if (forumCardView.getCard() == null) {
                forumCardView.setCard(forumCard);
            } else {
                forumCardView.a(forumCard);
            }

            forumCardView.setVisibility(View.VISIBLE);
            // The menu may have been built before the config and user were loaded.
            getActivity().invalidateOptionsMenu();

            try {
                // The fade-out ends in HideProgressListener, which sets the bar to GONE; a null
                // view skips the animation and leaves the bar as it is.
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOut.setAnimationListener(new HideProgressListener(progressBar));
                    progressBar.startAnimation(fadeOut);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

        }

    }

    /**
     * Turns on the options menu and keeps the application context. This must run before
     * onCreateView, which reads the theme from appContext.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Layout is chosen by theme and inflated with no parent.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        if (appContext.appSettings.theme.PrimaryBgColor.equals("DARK")) {
            return layoutInflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return layoutInflater.inflate(R.layout.forum_account_light, null);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must be non-null; a missing "ARG_MODULE_ID" reads as 0.
        Bundle args = getArguments();
        moduleId = args.getLong("ARG_MODULE_ID");

        moduleInfo = appContext.sessionStore.getModule(moduleId);

        // Both card views are looked up from the activity, so they must already be in its
        // hierarchy at this point. They stay hidden until the load task shows them.
        accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCardView.setVisibility(View.GONE);

        forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCardView.setVisibility(View.GONE);

        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    /**
     * Search is shown only when the module allows searching or the user is signed in, and only
     * when the host is a MainActivity. Any exception, including one from a null moduleInfo, is
     * logged and leaves the menu as inflated.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
        	MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
        	searchMenuItem = menu.findItem(R.id.menu_search);
            
            if ((moduleInfo.canSearch() || moduleInfo.isSignedIn()) && getActivity() instanceof MainActivity) {
            	searchMenuItem.setVisible(true);
            	searchView = (SearchView) searchMenuItem.getActionView();
                // Initialize the search view and set the searchable configuration
                try {
                	searchView.setIconifiedByDefault(true);

                	searchView.setQueryHint(getString(R.string.search_hint));
                	SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);

                	// The searchable configuration is taken from the host activity's component,
                	// and only when the search service is available.
                	if (searchManager != null) {
                		SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                		searchView.setSearchableInfo(info);
                	}

                	searchView.setOnQueryTextListener(this);
                	searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                	ErrorLogger.log(ex);
                }
                
                // A contrast index of -1 gives white refresh and search icons, and any other value
                // gives black. A color string that Color.parseColor cannot parse throws and is
                // caught by the outer handler, so the icons keep their menu defaults.
                int brightnessIndex = ColorUtil.getContrastIndex(Color.parseColor(appContext.appSettings.theme.ActionBarBgColor));
                if (brightnessIndex == -1) {
                	refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                	searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                	refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                	searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
                
            } else {
            	// With search hidden the icon colors are not adjusted, so refresh keeps the icon
            	// from the menu resource.
            	searchMenuItem.setVisible(false);
            }
        	
        } catch (Exception ex) {
        	ErrorLogger.log(ex);
        }       
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        
        if (item.getItemId() == R.id.menu_refresh) {
        	// Refresh starts a new load only when none has been started yet or the last one has
        	// finished; a tap during a running load is ignored.
        	if (this.loadTask == null || this.loadTask.status == BaseTask.Status.FINISHED) {
        		this.loadTask = new LoadCardsTask();
        		this.loadTask.execute();
        	}
        }
        
        // consumed stays false on this path, so the result always comes from the superclass.
        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 reloads the cards, whatever the result code.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

	@Override
	public boolean onClose() {
	    // Returning false leaves closing to the SearchView's default behavior.
	    return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Opens the search activity with the module id and the submitted query. It then collapses
		// the search item and returns true, so the SearchView treats the submit as handled.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		searchMenuItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
	    // Typing does nothing here; returning false keeps the SearchView's default handling.
	    return false;
	}

}
