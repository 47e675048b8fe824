/*
 * Registers the name and password on the forum first. A refusal shows name_taken without any login
 * try, and success goes on to the normal sign-in with the same values.
 */
package com.wellaren.activity.forum;

import com.interview.questions.networking.R;

import java.io.IOException;

/**
 * The sign-in form that first creates the account on the forum.
 */
public class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    protected int submit(String userName, String password) throws IOException {
        if (!appContext.sessionStore.register(module.id, userName, password)) {
            return R.string.name_taken;
        }
        return super.submit(userName, password);
    }
}
