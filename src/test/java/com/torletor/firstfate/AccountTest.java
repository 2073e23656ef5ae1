/*
 * Drives the log-in, registration and password-reset screens under Robolectric against the test
 * server inherited from ServerTest. The tests check both what the screens show or start next and
 * what the server's store holds afterwards. Each test builds its activities itself from the intent
 * the previous screen started, following a flow one activity at a time. Where an error is
 * expected, the same request is sent to the server directly, so the expected text is the server's
 * own rather than hard-coded.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import untils.PrefKeys;

/** Log in, register, reset a forgotten password, and their error paths. */
public class AccountTest extends ServerTest {

    @Test
    public void logInSavesTheSessionAndSendsTheToken() throws Exception {
        // Cleared so that the final wait can pass only once a fresh token has been obtained and
        // written to the member's record.
        PrefKeys.registerId = ""; // as on a new install: no token yet
        member("alice");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The name is typed with different letter case from the account's name; the test still
        // expects the log-in to succeed.
        type(login, R.id.edittext_username, "Alice");
        type(login, R.id.edittext_password, "secret1");
        login.findViewById(R.id.lay_signin).performClick();
        // The log-in completes asynchronously, so the test polls the stored flag instead of
        // asserting at once.
        waitFor(() -> StartTest.prefs().getBoolean("isLogged", false));
        // The welcome screen is built from the intent the log-in screen started.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next(login)).setup().get();
        welcome.findViewById(R.id.lay_start).performClick();
        assertEquals(FragmentChangeActivity.class.getName(), next(welcome).getComponent().getClassName());
        JSONObject user = server.store.table("users").first("user_name", "alice");
        assertEquals(user.getString("memberKey"), StartTest.prefs().getString(PrefKeys.memberKeyPref, ""));
        assertEquals("Firstalice", StartTest.prefs().getString(PrefKeys.firstName, ""));
        // The token may reach the server after the welcome screen, so this is polled. It must
        // match the record's device id and must not be empty.
        waitFor(() -> server.store.table("users").first("user_name", "alice").optString("android_device_id").equals(PrefKeys.registerId) && !PrefKeys.registerId.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        member("bob");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_username, "bob");
        type(login, R.id.edittext_password, "wrong");
        login.findViewById(R.id.lay_signin).performClick();
        // The same request is sent straight to the server to get the exact message the screen
        // should show.
        String message = call("login", "user_name", "bob", "user_pass", "wrong").getString("message");
        waitFor(() -> shows(login.getWindow().getDecorView(), message));
        // A refused log-in must neither start another screen nor mark the session as logged in.
        assertNull(next(login));
        assertFalse(StartTest.prefs().getBoolean("isLogged", false));
    }

    @Test
    public void emptyPasswordIsCheckedBeforeSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_username, "carol");
        login.findViewById(R.id.lay_signin).performClick();
        // Validation happens before any request, so the field error is checked at once with no
        // waiting.
        assertNotNull(((EditText) login.findViewById(R.id.edittext_password)).getError());
    }

    @Test
    public void registerCreatesTheAccount() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.lay_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
        Spinner countries = register.findViewById(R.id.spinner_country);
        // The country list fills asynchronously and needs more than two entries, because index 2
        // is selected below.
        waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 2);
        type(register, R.id.edittext_firstname, "Dana");
        type(register, R.id.edittext_lastname, "Lee");
        type(register, R.id.edittext_username, "danalee");
        type(register, R.id.edittext_email, "dana@mail.example.com");
        type(register, R.id.edittext_password, "secret1");
        type(register, R.id.edittext_confirm, "secret1");
        register.findViewById(R.id.text_female).performClick();
        countries.setSelection(2);
        register.findViewById(R.id.ch_app).performClick();
        // Ticking the terms box opens a dialog, which must be dismissed before registering.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        ShadowAlertDialog.getLatestDialog().dismiss();
        register.findViewById(R.id.lay_register).performClick();
        // The neutral button of the success dialog leads back to the log-in screen.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
        JSONObject user = server.store.table("users").first("user_name", "danalee");
        assertEquals("female", user.getString("user_gender"));
        assertEquals("dana@mail.example.com", user.getString("user_email"));
        // The stored password is checked by logging in through the server directly.
        assertEquals("OK", call("login", "user_name", "danalee", "user_pass", "secret1").getString("result"));
    }

    @Test
    public void thePickedGenderLabelKeepsWhiteTextOnItsBlueBackground() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView female = register.findViewById(R.id.text_female);
        female.performClick();
        // The selected label turns blue (#0175A2) while its text stays white.
        assertEquals(Color.parseColor("#0175A2"), ((ColorDrawable) female.getBackground()).getColor());
        assertEquals(Color.WHITE, female.getCurrentTextColor());
    }

    @Test
    public void takenUserNameIsRefusedAndTheFieldsCleared() throws Exception {
        member("erin");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Spinner countries = register.findViewById(R.id.spinner_country);
        waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 2);
        type(register, R.id.edittext_firstname, "Erin");
        type(register, R.id.edittext_lastname, "Ray");
        type(register, R.id.edittext_username, "erin");
        type(register, R.id.edittext_email, "other@example.com");
        type(register, R.id.edittext_password, "secret1");
        type(register, R.id.edittext_confirm, "secret1");
        countries.setSelection(1);
        // With the terms text already set, the test dismisses the terms dialog at once instead of
        // waiting for it as the registration test does.
        ShareState.aboutApp = "terms";
        register.findViewById(R.id.ch_app).performClick();
        ShadowAlertDialog.getLatestDialog().dismiss();
        register.findViewById(R.id.lay_register).performClick();
        // The cleared user-name field signals that the name was refused.
        waitFor(() -> ((EditText) register.findViewById(R.id.edittext_username)).getText().length() == 0);
        // Still exactly one record with this name, so no duplicate was created.
        assertEquals(1, server.store.table("users").where("user_name", "erin").size());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        member("fay");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_forgot).performClick();
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class, next(login)).setup().get();
        type(forgot, R.id.edittext_email, "fay@example.com");
        forgot.findViewById(R.id.lay_reset).performClick();
        // Confirming the reset dialog sends the user back to log-in.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(), next(forgot).getComponent().getClassName());
    }

    @Test
    public void unknownEmailShowsTheServersMessage() throws Exception {
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        type(forgot, R.id.edittext_email, "nobody@example.com");
        forgot.findViewById(R.id.lay_reset).performClick();
        String message = call("forget_password", "user_email", "nobody@example.com").getString("message");
        waitFor(() -> shows(forgot.getWindow().getDecorView(), message));
        // The latest dialog is still the progress dialog, so the error appears on the screen
        // rather than in a new dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
