/*
 * Runs the SMS sign-up flow one screen at a time: GetSmsCodeActivity requests a code for a phone
 * with the +62 area code, VerSmsCodeActivity checks the typed code, and RegisterActivity sets the
 * password and signs in. Each screen is built from the intent the previous one started. Because
 * requests complete off the main thread, await idles the looper and sleeps until the next intent
 * or value appears. StandIn.ensureStarted runs once for the class, codes are read back with
 * UdbService.lastCode, and each test uses a fresh phone number.
 */
package com.dallevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dallevex.user.store.LoginStore;

import java.time.Duration;
import java.util.function.Supplier;

import io.reactivex.observers.TestObserver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.UdbService;
import tv.master.udb.udb.ReflectUtil;
import tv.master.udb.udb.UdbLoginClient;
import tv.master.udb.wup.AppPasswordLoginResp;

@RunWith(RobolectricTestRunner.class)
public class SmsSignUpTest {

    @BeforeClass
    public static void startStandIns() {
        StandIn.ensureStarted();
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 20 ms, about 10 s in all;
     * null means not yet, so conditions are written as true-or-null, and running out throws an
     * AssertionError.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    private static String newPhone() {
        // 800000000 plus nanoTime mod 10^8 gives a nine-digit number (down to 700000001 if
        // nanoTime is negative) that differs between tests, so an earlier sign-up rarely has the
        // same number.
        return String.valueOf(800000000L + System.nanoTime() % 100000000L);
    }

    /** Requests a code through the screen: phone from start(), area code from the picker, Next. */
    private static Intent requestCode(String phone) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start() builds and starts the intent, so a plain host activity is enough to capture it.
        GetSmsCodeActivity.start(host, phone);
        Intent intent = shadowOf(host).getNextStartedActivity();
        GetSmsCodeActivity screen = Robolectric.buildActivity(GetSmsCodeActivity.class, intent).setup().get();
        // Tapping the area code field opens a list dialog; its first entry yields the +62 the
        // assertions expect.
        screen.areaCodeInput.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 0, 0);
        screen.nextButton.performClick();
        // The code request answers asynchronously, so the code screen's intent is awaited rather
        // than read at once.
        return nextStarted(screen);
    }

    private static VerSmsCodeActivity codeScreen(Intent intent) {
        return Robolectric.buildActivity(VerSmsCodeActivity.class, intent).setup().get();
    }

    private static void type(VerSmsCodeActivity screen, String code) {
        // Each digit goes into its own EditText child of codeInput, in order; no button is
        // pressed, yet the tests then await the next screen.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) screen.codeInput.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /** Requests a code; the code printed by the stand-in, entered on the code screen, opens the password screen. */
    private static RegisterActivity passwordScreen(String phone) throws InterruptedException {
        Intent codeIntent = requestCode(phone);
        VerSmsCodeActivity screen = codeScreen(codeIntent);
        type(screen, UdbService.lastCode("+62" + phone));
        return Robolectric.buildActivity(RegisterActivity.class, nextStarted(screen)).setup().get();
    }

    private static Intent submit(RegisterActivity screen, String password) throws InterruptedException {
        screen.passwordInput.setText(password);
        screen.submitButton.performClick();
        return nextStarted(screen);
    }

    @Test
    public void requestCodeSendsSmsAndOpensCodeScreen() throws Exception {
        String phone = newPhone();
        Intent intent = requestCode(phone);

        assertEquals(VerSmsCodeActivity.class.getName(), intent.getComponent().getClassName());
        // The code screen receives both the bare number and the number joined with the area code.
        assertEquals(phone, intent.getStringExtra("phone"));
        assertEquals("+62" + phone, intent.getStringExtra("wholeMobile"));
        assertNotNull(UdbService.lastCode("+62" + phone));

        GetSmsCodeActivity screen = Robolectric.buildActivity(GetSmsCodeActivity.class).setup().get();
        screen.phoneInput.setText("12345678901234567890");
        screen.phoneInput.setText("123456789012345678901");
        // The phone field holds at most 20 characters: setting 21 leaves the first 20, the same
        // text as before.
        assertEquals("12345678901234567890", screen.phoneInput.getText().toString());
    }

    @Test
    public void enteredCodeIsVerifiedAndOpensPasswordScreen() throws Exception {
        String phone = newPhone();
        VerSmsCodeActivity screen = codeScreen(requestCode(phone));
        String code = UdbService.lastCode("+62" + phone);
        type(screen, code);
        Intent intent = nextStarted(screen);

        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(code, intent.getStringExtra("smsCode"));
        assertEquals(phone, intent.getStringExtra("phoneNumber"));
        assertEquals("+62" + phone, intent.getStringExtra("wholePhone"));
        // sessionData from verification is passed on to the password screen and must be non-empty.
        assertTrue(intent.getStringExtra("sessionData").length() > 0);
    }

    @Test
    public void wrongCodeShowsTheServiceError() throws Exception {
        String phone = newPhone();
        VerSmsCodeActivity screen = codeScreen(requestCode(phone));
        String code = UdbService.lastCode("+62" + phone);
        // Adding 1 mod 10000 and padding to four digits always gives a different four-digit code,
        // for example 9999 becomes 0000.
        type(screen, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));

        // The toast carries the service's error text, and no screen is started.
        assertEquals("The verification code is wrong", await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resendAfterCountdownSendsNewCodeAndRestartsIt() throws Exception {
        String phone = newPhone();
        VerSmsCodeActivity screen = codeScreen(requestCode(phone));
        assertEquals(View.GONE, screen.resendText.getVisibility());

        // Running 61 s of main-looper time lets the countdown finish and swap it for the resend
        // link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, screen.resendText.getVisibility());
        assertEquals(View.GONE, screen.countdownText.getVisibility());

        screen.resendText.performClick();
        // The countdown reappears only once the new request has returned, so its visibility is
        // awaited, mapped to true-or-null.
        await(() -> screen.countdownText.getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, screen.resendText.getVisibility());
        // lastCode now returns the resent code, which the screen accepts.
        type(screen, UdbService.lastCode("+62" + phone));
        assertEquals(RegisterActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void signUpThenSignInStoresUserAndOpensMainScreen() throws Exception {
        String phone = newPhone();
        RegisterActivity screen = passwordScreen(phone);
        screen.passwordInput.setText("123456789012345678901234567890");
        screen.passwordInput.setText("1234567890123456789012345678901");
        // The password field holds at most 30 characters, just as the phone field holds 20.
        assertEquals("123456789012345678901234567890", screen.passwordInput.getText().toString());

        Intent main = submit(screen, "secret-1");

        // Success is an intent with the toMainActivity action rather than a component name.
        assertEquals("toMainActivity", main.getAction());
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(LoginStore.isLoggedIn(app));
        assertEquals("+62" + phone, app.getSharedPreferences("sp_server_login_info", 0).getString("key_server_phoneNumber", ""));
        // The stored udbId, as a string, must equal the uid LoginStore reports.
        assertEquals(LoginStore.getUid(app), String.valueOf(app.getSharedPreferences("sp_server_login_info", 0).getLong("key_server_udbId", 0)));
        assertTrue(app.getSharedPreferences("sp_third_login_info", 0).getString("key_cookie_biztoken", "").length() > 0);
    }

    @Test
    public void resetPasswordSignsInWithTheNewOne() throws Exception {
        String phone = newPhone();
        submit(passwordScreen(phone), "old-password");
        Context app = RuntimeEnvironment.getApplication();
        // With the login preferences cleared, the later isLoggedIn check can only pass if the
        // reset signs in again.
        app.getSharedPreferences("sp_server_login_info", 0).edit().clear().commit();

        // With the request type set to reset, the same code and password screens change the
        // password instead of registering.
        LoginStore.setRequestType(app, "reset");
        Intent main = submit(passwordScreen(phone), "new-password");

        assertEquals("toMainActivity", main.getAction());
        assertTrue(LoginStore.isLoggedIn(app));
        // Logging in with the old password must now fail with the service's wrong-credentials
        // message.
        TestObserver<AppPasswordLoginResp> oldLogin = UdbLoginClient.login("+62" + phone, "old-password").test();
        await(() -> oldLogin.errorCount() > 0 ? true : null);
        oldLogin.assertErrorMessage("Wrong phone number or password");
    }

    @Test
    public void reflectiveCallsReachMethodsThatTakeAPrimitive() {
        // The argument is a boxed Integer, yet charAt(int) must still be found, and the boxed char
        // 'b' comes back.
        assertEquals('b', ReflectUtil.invoke("abc", "charAt", new Object[]{1}));
    }
}
