/*
 * Robolectric tests of the account screens against AppTest's stub server. They type into
 * EditTexts, click the real buttons and wait until the screen either finishes or shows a toast.
 * Then they check CalvaZoApplication.app and the toast text. The accounts and passwords used must
 * exist in the stub server, which is fresh for each test, so a password changed in one test does
 * not carry into another.
 */
package com.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    /**
     * Sets the text directly; the screens read getText only when they build the request.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Submits the form by its button and waits for the screen to close or toast. */
    static <T extends Activity> T submit(T activity, int button) throws Exception {
        // Clearing the last toast first keeps a toast from an earlier submit from ending the wait
        // early.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // Either outcome ends the wait: for these forms, finishing means success and a toast means
        // failure or a status message.
        waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return activity;
    }

    static LoginActivity login(String username, String password) throws Exception {
        // setupActivity runs the activity through create, start and resume, so its listeners are
        // attached before typing.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.userName, username);
        type(activity, R.id.password, password);
        return submit(activity, R.id.login);
    }

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        // A wrong password must keep the screen open, show the error toast and leave the user at
        // -1.
        LoginActivity wrong = login("sami", "wrong");
        assertFalse(wrong.isFinishing());
        assertEquals("حدث خطأ!", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, CalvaZoApplication.app.user_id);

        // The right password must close the screen and store the account's id and name in memory.
        assertTrue(login("sami", "sami123").isFinishing());
        assertEquals(5, CalvaZoApplication.app.user_id);
        assertEquals("sami", CalvaZoApplication.app.username);
    }

    @Test
    public void registersANewNameAndRefusesATakenOne() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.clickHereTxt).performClick();
        // The link only starts RegisterActivity; getNextStartedActivity reads the Intent
        // Robolectric recorded instead of launching it.
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The first name is already taken, so it must fail with registerFailed; the second is new
        // and must close the screen.
        for (String username : new String[]{"sami", "nour"}) {
            RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
            type(activity, R.id.userName, username);
            type(activity, R.id.password, "nour2019");
            type(activity, R.id.firstName, "نور");
            type(activity, R.id.lastName, "سالم");
            type(activity, R.id.phone, "0933000000");
            submit(activity, R.id.register);
            assertEquals(username.equals("nour"), activity.isFinishing());
            if (username.equals("sami"))
                assertEquals(string(R.string.registerFailed), ShadowToast.getTextOfLatestToast());
        }
        // After the loop the in-memory user is the newly registered one, and a login with its
        // password must now succeed.
        assertEquals("nour", CalvaZoApplication.app.username);
        assertTrue(login("nour", "nour2019").isFinishing());
    }

    static String string(int id) {
        // Resolves a string resource at run time, so assertions do not hard-code the displayed
        // text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void changesThePasswordWhenTheOldOneMatches() throws Exception {
        // Logs in without the login screen, because the change request sends only the in-memory
        // user id.
        UserManager.SaveCredential(RuntimeEnvironment.getApplication(), 5, "sami");
        // The wrong old password comes first and must leave the password as it was, so the right
        // one still works on the second pass.
        for (String old : new String[]{"wrong", "sami123"}) {
            changePasswordActivity activity = Robolectric.setupActivity(changePasswordActivity.class);
            type(activity, R.id.oldPassword, old);
            type(activity, R.id.newPassword, "damascus");
            submit(activity, R.id.changePassword);
            assertEquals(string(old.equals("wrong") ? R.string.passwordNotChanged : R.string.passwordChanged),
                    ShadowToast.getTextOfLatestToast());
        }
        // After the change the old password must be refused and the new one accepted.
        assertFalse(login("sami", "sami123").isFinishing());
        assertTrue(login("sami", "damascus").isFinishing());
    }

    @Test
    public void googleSignInForUser19LogsInTheChosenAccount() throws Exception {
        // With no saved user, the Google sign-in button must be GONE; the rest of the test saves
        // user id 19 first.
        assertEquals(View.GONE, Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.sign_in_button).getVisibility());

        UserManager.SaveCredential(RuntimeEnvironment.getApplication(), 19, "admin");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Calling the handler directly with a null view must start the sign-in flow for a result.
        activity.googleSignIn(null);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        // A cancelled result must surface an ApiException message as a toast.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ApiException"));

        activity.findViewById(R.id.sign_in_button).performClick();
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        // A successful result carrying an account email must close the screen, store the email as
        // the username and put the part before the at sign in fullName.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "amal@example.com"));
        waitFor(activity::isFinishing);
        assertEquals("amal@example.com", CalvaZoApplication.app.username);
        assertEquals("amal", CalvaZoApplication.app.fullName.trim());
    }
}
