/*
 * Signs in on a background task. A click reads both fields, and the task stores them as the
 * session credentials and logs in to the module. The main thread then either shows a refusal or
 * saves the credentials for later starts. Subclasses change only submit, so they share the form,
 * the task and the result handling.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.interview.questions.networking.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BaseTask;

import java.io.IOException;

/**
 * A form that signs in to the module of ARG_MODULE_ID. On success the credentials are kept, the
 * answer is RESULT_OK and the form closes; otherwise it stays with a message.
 */
public class ForumSignInActivity extends Activity {
    protected ApplicationContext appContext;
    protected ForumModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        // A missing extra gives id 0, and if no module has that id, module is null.
        module = appContext.sessionStore.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
        TextView submit = (TextView) findViewById(R.id.submit);
        // The button shows the activity title, so the sign-up subclass reuses this layout and
        // differs only by its label.
        submit.setText(getTitle());
        // Each click starts a new task, and tasks run one at a time in click order.
        submit.setOnClickListener(v -> new SubmitTask(text(R.id.user_name), text(R.id.password)).execute());
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * Runs in the background; the id of the message to show, or 0 once signed in.
     */
    protected int submit(String userName, String password) throws IOException {
        // The session-wide credentials are set before loadUser, which logs in with them; a refused
        // try leaves them set.
        appContext.sessionStore.saveCredentials(userName, password);
        appContext.sessionStore.loadUser(module.id);
        // A login that does not answer 200 leaves the user null, so null here means the
        // credentials were refused.
        return module.isSignedIn() ? 0 : R.string.wrong_credentials;
    }

    private final class SubmitTask extends BaseTask {
        private final String userName;
        private final String password;

        private SubmitTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground() {
            try {
                return submit(userName, password);
            } catch (IOException e) {
                ErrorLogger.log(e);
                // Only IOException becomes a message; any other exception ends the background work
                // without delivering a result.
                return R.string.forum_unreachable;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns an int boxed as Integer, so the cast holds.
            int message = (Integer) result;
            if (message != 0) {
                ((TextView) findViewById(R.id.message)).setText(message);
                return;
            }
            // Credentials reach the preferences only after a successful login, keyed by this
            // module's id.
            appContext.credentialStore.setUsername(module, userName);
            appContext.credentialStore.setPassword(module, password);
            // RESULT_OK is set before finish so that the caller receives it.
            setResult(RESULT_OK);
            finish();
        }
    }
}
