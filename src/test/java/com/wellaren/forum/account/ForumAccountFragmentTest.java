/*
 * Drives the real activities under Robolectric against a local ForumServer. It checks which cards
 * and rows the account fragment shows and which screens they start. Two helpers make the
 * asynchronous loads testable: holdTasks blocks the app's single background thread until a latch
 * opens, and await runs the main looper in 10 ms steps until a condition holds. restart re-creates
 * the app state as a new process would, and any settings tweaks must come after it and before
 * start.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.interview.questions.networking.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumUser;
import com.wellaren.util.BaseTask;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from MainActivity against the forum server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    private ForumServer server;
    private ApplicationContext app;
    private ForumModule module;

    @Before
    public void setUp() throws Exception {
        server = new ForumServer(0);
        // alice may send messages but not view conversations, which matches the rows asserted
        // after she signs in.
        server.addUser("alice", "secret", "1", "0");
        // The same Application object lives through the whole test, and restart reuses it.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        restart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What a new start of the app's process does: settings and stores anew, the preferences kept. */
    private void restart() {
        // Rerunning onCreate parses the asset again and builds new stores, so the session
        // credentials, module config and user are gone while the preference file stays.
        app.onCreate();
        module = app.appSettings.modules.get(0);
        // The fresh settings carry the asset's url, so each restart must point the first module at
        // the server again.
        module.url = server.url();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs posted work such as onPostExecute, and the sleep gives the background
            // thread real time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Holds the serial task queue, so that a load waits behind it until the latch is released. */
    private static CountDownLatch holdTasks() {
        CountDownLatch release = new CountDownLatch(1);
        // The executor is one static thread, so every task started after this one waits until the
        // latch opens or five seconds pass.
        new BaseTask() {
            protected void onPreExecute() {
            }

            protected Object doInBackground() {
                try {
                    return release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return false;
                }
            }

            protected void onPostExecute(Object result) {
            }
        }.execute();
        return release;
    }

    /** Starts the app; its load ends after the options menu is first built, as on a device. */
    private MainActivity start() throws InterruptedException {
        // Holding the queue across setup keeps the fragment's first load from finishing while the
        // activity is still being created.
        CountDownLatch release = holdTasks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        release.countDown();
        // A visible forum card marks the end of the load.
        await(() -> card(activity, R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static CardViewNative card(Activity activity, int id) {
        return (CardViewNative) activity.findViewById(id);
    }

    /** The header title, then the label of each row. */
    private static List<String> texts(Activity activity, int cardId) {
        List<String> texts = new ArrayList<>();
        ViewGroup card = card(activity, cardId);
        texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < card.getChildCount(); i++) {
            texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return texts;
    }

    private static void tap(Activity activity, int cardId, String label) {
        // A label not on the card gives indexOf -1 and getChildAt(-1) null, so the click fails
        // with a NullPointerException.
        card(activity, cardId).getChildAt(texts(activity, cardId).indexOf(label)).performClick();
    }

    private static int resId(ImageView view) {
        // Reads which drawable resource the shadow recorded as the image's source.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsProgressThenGuestCardsInBothThemes() throws Exception {
        CountDownLatch release = holdTasks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress);
        // While the queue is held, the progress view shows and the account card stays hidden; both
        // flip once the load completes.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, card(activity, R.id.card_account).getVisibility());
        release.countDown();
        await(() -> progress.getVisibility() == View.GONE);
        // A guest sees the sign-in and sign-up rows, and under the forum header only Statistics.
        assertEquals(List.of("Account", "Sign in", "Sign up"), texts(activity, R.id.card_account));
        assertEquals(List.of("Forum", "Statistics"), texts(activity, R.id.card_forum));
        assertEquals(R.drawable.default_avatar_light, resId(card(activity, R.id.card_account).findViewById(R.id.card_header_ico)));
        // The forum card hides its header icon, while the account card shows the light default
        // avatar.
        assertEquals(View.GONE, card(activity, R.id.card_forum).findViewById(R.id.card_header_ico).getVisibility());

        // Turning sign-up off on the server shows only after a restart reloads the config.
        server.config.put("signUpEnabled", "0");
        restart();
        // Set after restart, since restart would reparse the asset and drop the change.
        app.appSettings.theme.PrimaryBgColor = "DARK";
        MainActivity dark = start();
        assertEquals(List.of("Account", "Sign in"), texts(dark, R.id.card_account));
        TextView title = card(dark, R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertEquals(R.drawable.default_avatar_dark, resId(card(dark, R.id.card_account).findViewById(R.id.card_header_ico)));
    }

    @Test
    public void peopleRowNeedsConfigUnrestrictedAndGuestRuleOrSignIn() throws Exception {
        // The fragment is found by the container id that MainActivity added it to.
        ForumAccountFragment fragment = (ForumAccountFragment) start().getFragmentManager().findFragmentById(android.R.id.content);
        assertFalse(showsPeople(fragment));
        // Each step edits the shared module object directly, with no server call. A guest needs
        // guestPeopleVisible, restricted hides People, a signed-in user needs no guest rule, and a
        // null config hides the row.
        module.config.guestPeopleVisible = "1";
        assertTrue(showsPeople(fragment));
        module.config.restricted = "1";
        assertFalse(showsPeople(fragment));
        module.config.restricted = "0";
        module.config.guestPeopleVisible = "0";
        module.user = new ForumUser();
        assertTrue(showsPeople(fragment));
        module.config = null;
        assertFalse(showsPeople(fragment));
    }

    private boolean showsPeople(ForumAccountFragment fragment) {
        return fragment.new ForumCard(app).c().stream()
                .anyMatch(row -> ((ForumAccountFragment.ForumCard.ForumItem) row).action.equals("PEOPLE"));
    }

    private static void submit(Activity form, String userName, String password) {
        ((TextView) form.findViewById(R.id.user_name)).setText(userName);
        ((TextView) form.findViewById(R.id.password)).setText(password);
        // The click starts the form's background submit task.
        form.findViewById(R.id.submit).performClick();
    }

    /** Fills the form that the row started with each try in turn; each but the last must be refused. */
    private void signInThrough(MainActivity activity, String row, int requestCode, int refusal, String... tries)
            throws Exception {
        // The row tap must start the form for a result with the expected request code.
        tap(activity, R.id.card_account, row);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Code 3 means the sign-in form and 7 the sign-up form, the two codes that MainActivity
        // forwards.
        Class<? extends Activity> formClass = requestCode == 3 ? ForumSignInActivity.class : ForumSignUpActivity.class;
        // The form is built from the started intent, so it receives ARG_MODULE_ID.
        Activity form = Robolectric.buildActivity(formClass, started.intent).setup().get();
        TextView message = form.findViewById(R.id.message);
        // tries holds name and password pairs. With four entries the loop submits only the pair at
        // 0 and 1, and the pair at 2 and 3 is submitted below.
        for (int i = 0; i < tries.length - 2; i += 2) {
            submit(form, tries[i], tries[i + 1]);
            // A non-empty message marks a refused try.
            await(() -> message.length() > 0);
            assertEquals(app.getString(refusal), message.getText().toString());
            // Cleared so that the next wait can see a fresh message.
            message.setText("");
        }
        submit(form, tries[tries.length - 2], tries[tries.length - 1]);
        // The form calls finish after a successful login, which sets isFinishing.
        await(form::isFinishing);
        // The two activities were built separately, so the form's result code is delivered to
        // MainActivity by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
        // The header title leaves "Account" once the reload shows the user.
        await(() -> !texts(activity, R.id.card_account).get(0).equals("Account"));
    }

    @Test
    public void signInWithRightPasswordShowsUserAndKeepsCredentials() throws Exception {
        MainActivity activity = start();
        // The first pair has the wrong password and must be refused with wrong_credentials.
        signInThrough(activity, "Sign in", 3, R.string.wrong_credentials, "alice", "wrong", "alice", "secret");
        assertEquals(List.of("alice", "Messages", "Profile", "Sign out"), texts(activity, R.id.card_account));
        ImageView avatar = card(activity, R.id.card_account).findViewById(R.id.card_header_ico);
        // The avatar arrives asynchronously, so it is awaited rather than read at once.
        await(() -> avatar.getDrawable() != null);
        // The credentials reach the preferences only after the accepted try.
        assertEquals("alice", app.credentialStore.getUsername(module));
        assertEquals("secret", app.credentialStore.getPassword(module));
    }

    @Test
    public void signUpCreatesAccountAndRefusesTakenName() throws Exception {
        MainActivity activity = start();
        // alice already exists, so registering her is refused; bob is then created and signed in.
        signInThrough(activity, "Sign up", 7, R.string.name_taken, "alice", "other", "bob", "pw");
        // bob's rows include Conversations, unlike alice's.
        assertEquals(List.of("bob", "Messages", "Conversations", "Profile", "Sign out"), texts(activity, R.id.card_account));
        assertTrue(server.sessions.contains("bob"));
    }

    private void storeCredentials(String userName, String password) {
        app.credentialStore.setUsername(module, userName);
        app.credentialStore.setPassword(module, password);
    }

    @Test
    public void signOutAfterConfirmReturnsToGuest() throws Exception {
        // Stored before start, so the first load signs in without the form.
        storeCredentials("alice", "secret");
        MainActivity activity = start();
        assertEquals("alice", texts(activity, R.id.card_account).get(0));
        tap(activity, R.id.card_account, "Sign out");
        // The negative button cancels, so the user and the server session both stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", texts(activity, R.id.card_account).get(0));
        assertTrue(server.sessions.contains("alice"));

        tap(activity, R.id.card_account, "Sign out");
        // Confirming logs out on the server, clears both stored values and returns the card to the
        // guest view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> texts(activity, R.id.card_account).get(0).equals("Account"));
        assertNull(app.credentialStore.getUsername(module));
        assertNull(app.credentialStore.getPassword(module));
        assertTrue(server.sessions.isEmpty());
        // After a restart nothing is stored, so the app starts as a guest.
        restart();
        assertEquals("Account", texts(start(), R.id.card_account).get(0));
    }

    @Test
    public void rowTapsStartTheirScreensWithTheModule() throws Exception {
        // carol is the second user; she may send messages and view conversations, and is expected
        // to have user id 2.
        server.addUser("carol", "pw", "1", "1");
        storeCredentials("carol", "pw");
        MainActivity activity = start();
        Object[][] rows = {{R.id.card_account, "Messages", ForumMessageActivity.class},
                {R.id.card_account, "Conversations", ForumConversationActivity.class},
                {R.id.card_account, "Profile", ForumProfileActivity.class},
                {R.id.card_forum, "People", ForumPeopleActivity.class},
                {R.id.card_forum, "Statistics", ForumStatisticsActivity.class}};
        // getNextStartedActivity consumes what it returns, so each tap is checked against its own
        // intent only.
        for (Object[] row : rows) {
            tap(activity, (Integer) row[0], (String) row[1]);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(module.id, intent.getLongExtra("ARG_MODULE_ID", -1));
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) row[2], intent).setup().get();
            // Each screen's title comes from the manifest and must equal the row label.
            assertEquals(row[1], screen.getTitle().toString());
            if (row[1].equals("Profile")) {
                assertEquals("carol", intent.getStringExtra("ARG_USER_NAME"));
                assertEquals(2, intent.getLongExtra("ARG_USER_ID", -1));
            }
        }
        // With the user cleared directly, tapping Profile starts nothing.
        module.user = null;
        tap(activity, R.id.card_account, "Profile");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void searchShowsByConfigAndSubmitsAndRefreshReloads() throws Exception {
        MainActivity guest = start();
        // With the default config the search item is hidden.
        assertFalse(shadowOf(guest).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        // Enabling search on the server takes effect after a restart and a new start.
        server.config.put("searchEnabled", "1");
        restart();
        MainActivity activity = start();
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("hello", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(module.id, intent.getLongExtra("ARG_MODULE_ID", -1));
        assertEquals("hello", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());

        CardViewNative card = card(activity, R.id.card_account);
        Object shown = card.getCard();
        ForumAccountFragment fragment = (ForumAccountFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // Request code 110 must not replace the card, and the identity check proves that no reload
        // happened.
        fragment.onActivityResult(110, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown == card.getCard());
        // The refresh item reloads and sets a new card object, as code 111 does below.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        await(() -> card.getCard() != shown);
        Object refreshed = card.getCard();
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        await(() -> card.getCard() != refreshed);
    }

    private Menu menuFor(String actionBarColor) throws Exception {
        // The colour is set after any restart, which would reparse the asset, and before start
        // reads it.
        app.appSettings.theme.ActionBarBgColor = actionBarColor;
        return shadowOf(start()).getOptionsMenu();
    }

    @Test
    public void menuIconsContrastWithTheActionBar() throws Exception {
        server.config.put("searchEnabled", "1");
        restart();
        // Dark blue has brightness 87, below 128, so white icons are expected.
        Menu menu = menuFor("#1565C0");
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        // Yellow has brightness 220, so black icons are expected.
        menu = menuFor("#FFEB3B");
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        // A five-digit hex value cannot be parsed, so the icons stay unset, yet search stays
        // visible.
        menu = menuFor("#80808"); // malformed
        assertNull(menu.findItem(R.id.menu_refresh).getIcon());
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
    }
}
