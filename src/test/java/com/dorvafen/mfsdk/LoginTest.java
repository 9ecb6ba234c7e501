/*
 * Robolectric tests that drive the login portal, MFActivity, through its pages against the stub
 * server: quick login, account sign-in, sign-up, password reset, Facebook and Google results, the
 * game's custom look, and logout. Before each test, setUp clears the user id and the four look
 * settings, then initialises the game. open() calls MF.login with no token, so the portal starts
 * on its first page, and launches it. Pages are fragments: v() searches only the visible one, and
 * click() drains the main looper so that a page change has taken effect. Every outcome goes to one
 * Recorder, and result() waits for its next entry.
 */
package com.dorvafen.mfsdk;

import static com.dorvafen.mfsdk.TestHost.APP_ID;
import static com.dorvafen.mfsdk.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.stub.StubServer;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.view.MFActivity;
import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final MF mf = new MF();
    private final Recorder rec = new Recorder();
    private StubServer server;
    private Activity game;
    private MFActivity portal;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        MFAppInfo.UID = null;
        // These look settings are static; empty strings give the default portal look.
        MFAppInfo.mfLoginBackground = MFAppInfo.mfLoginLogo = MFAppInfo.mfLoginButtonLogo = MFAppInfo.mfLoginButtonText = "";
        game = TestHost.initGame(mf);
    }

    /** MF.login without a token starts the portal (101); launch it. */
    private void open() {
        mf.login(game, rec);
        Intent i = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(MFActivity.LOGIN, i.getIntExtra("V", 0));
        portal = (MFActivity) TestHost.launch(i);
    }

    /** The view of that name on the page shown. */
    private View v(String name) {
        // Returns from the first visible fragment, so the result is null when that page lacks the
        // view or no page is visible.
        int id = portal.getResources().getIdentifier(name, "id", portal.getPackageName());
        for (Fragment f : portal.getSupportFragmentManager().getFragments())
            if (f.isVisible()) return f.requireView().findViewById(id);
        return null;
    }

    private void click(String name) {
        v(name).performClick();
        // Runs the queued main-thread work, such as fragment transactions, so the next lookup sees
        // the new page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String name, String text) {
        ((EditText) v(name)).setText(text);
    }

    private String result(Runnable action) {
        // Counts the results before the action and waits for the count to grow, so an earlier
        // result is never taken for the new one.
        int n = rec.results.size();
        action.run();
        await(() -> rec.results.size() > n);
        return rec.last();
    }

    private JSONObject ok(String result) {
        assertTrue(result, result.startsWith("ok "));
        // A success also finishes the portal.
        assertTrue(portal.isFinishing());
        return JSONObject.parseObject(result.substring(3));
    }

    /** Clicks; the activity started for a result is taken off the list, not launched. */
    private IntentForResult started(String button) {
        click(button);
        shadowOf(game.getApplication()).getNextStartedActivity();
        // Gives the request code and intent of the activity the click started for a result.
        return shadowOf(portal).getNextStartedActivityForResult();
    }

    @Test
    public void portalQuickLoginThenTokenLogsInWithoutScreen() {
        int accounts = server.accountCount();
        open();
        // With the default settings both social buttons are shown.
        assertEquals(View.VISIBLE, v("mf_login_facebook").getVisibility());
        assertEquals(View.VISIBLE, v("mf_login_google").getVisibility());
        String uuid = ok(result(() -> click("mf_login_quick"))).getString("uuid");
        assertEquals(accounts + 1, server.accountCount());
        // A second MF.login with the cached token logs in the same user and starts no portal.
        assertTrue(result(() -> mf.login(game, rec)).contains(uuid));
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    @Test
    public void accountSignIn() {
        String name = "ann" + System.nanoTime();
        String uuid = server.addAccount(APP_ID, name, "pw1", null);
        open();
        click("mf_login_account");
        type("mf_account", name);
        click("mf_sign_in");
        // An empty password is caught on the page, before any request.
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        type("mf_password", "bad");
        // The server refuses the wrong password with 302.
        assertEquals("failed 302 Wrong account or password", result(() -> click("mf_sign_in")));
        type("mf_password", "pw1");
        JSONObject login = ok(result(() -> click("mf_sign_in")));
        // Only the wrong password and the success reached the game; the empty-field click sent
        // nothing.
        assertEquals(2, rec.results.size());
        assertEquals(uuid, login.getString("uuid"));
        assertEquals(name, login.getString("username"));
        assertEquals(ECache.get(game).getAsString("mfToken"), login.getString("token"));
        // The login JSON carries a signature over all its other fields, which MakeSignature4
        // reproduces here.
        Map<String, Object> signed = new HashMap<>(login);
        signed.remove("signature");
        assertEquals(Crypto.MakeSignature4(signed), login.getString("signature"));
    }

    @Test
    public void signUpWithTheAgreement() {
        String taken = "bob" + System.nanoTime(), name = taken + "x";
        server.addAccount(APP_ID, taken, "pw", null);
        int accounts = server.accountCount();
        open();
        click("mf_login_account");
        click("mf_to_sign_up");
        click("mf_to_agreement");
        // The agreement page has no sign-up button; back returns to the sign-up form, where typing
        // continues.
        assertNull(v("mf_sign_up"));
        click("mf_back");
        type("mf_account", taken);
        type("mf_password", "pw1");
        type("mf_confirm", "pw2");
        type("mf_email", "new@x.io");
        click("mf_sign_up");
        // The mismatch is caught on the page, before any request.
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        type("mf_confirm", "pw1");
        // The server refuses an existing name with 303.
        assertEquals("failed 303 Account already exists", result(() -> click("mf_sign_up")));
        type("mf_account", name);
        assertEquals(name, ok(result(() -> click("mf_sign_up"))).getString("username"));
        assertEquals(accounts + 1, server.accountCount());
        // Creating an account logs a sign_up event to GameAnalytics.
        assertTrue(ShadowLog.getLogsForTag("GameAnalytics").stream().anyMatch(l -> l.msg.equals("addDesignEvent sign_up")));
    }

    @Test
    public void resetPasswordShowsTheServersAnswer() {
        String mail = "c" + System.nanoTime() + "@x.io";
        server.addAccount(APP_ID, mail, "pw", mail);
        open();
        click("mf_login_account");
        // For a known and an unknown email alike, the server's message is shown as a toast.
        // mf_to_reset is clicked in each round, so the reset page is opened again.
        for (String[] c : new String[][]{{mail, "A reset link was sent to " + mail}, {"no@x.io", "Email not found"}}) {
            click("mf_to_reset");
            type("mf_email", c[0]);
            click("mf_send");
            await(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void facebookResultLogsInOrIsCancelled() throws Exception {
        open();
        IntentForResult r = started("mf_login_facebook");
        // The portal starts Facebook's login with Facebook's own login request code.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), r.requestCode);
        // A cancelled Facebook result reports 305.
        assertEquals("failed 305 Facebook login canceled", result(() -> portal.onActivityResult(r.requestCode, Activity.RESULT_CANCELED, null)));

        IntentForResult s = started("mf_login_facebook");
        // Builds a real success result: the request is read from the started intent, and
        // LoginClient.Result's private createTokenResult is called with a token whose user id is
        // fbId.
        Object request = s.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        String fbId = "fb" + System.nanoTime();
        AccessToken token = new AccessToken("t", "fb1234567890", fbId, Arrays.asList("public_profile", "email"), null, null, null, null, null, null);
        Method m = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        m.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) m.invoke(null, request, token));
        // The Facebook user id becomes the username.
        assertEquals(fbId, ok(result(() -> portal.onActivityResult(s.requestCode, Activity.RESULT_OK, data))).getString("username"));
    }

    @Test
    public void googleResultLogsInOrFailsWith309() throws Exception {
        open();
        assertEquals(MFActivity.RC_SIGN_IN, started("mf_login_google").requestCode);
        // A failure status with a cancelled result reports 309.
        Intent failed = new Intent().putExtra("googleSignInStatus", new Status(12501));
        assertEquals("failed 309 Google sign in failed", result(() -> portal.onActivityResult(MFActivity.RC_SIGN_IN, Activity.RESULT_CANCELED, failed)));

        started("mf_login_google");
        // GoogleSignInAccount.zaa builds an account from JSON; this one has no id, which reports
        // 308.
        Intent noId = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount",
                GoogleSignInAccount.zaa("{email:'g@x.io',expirationTime:'9999999999',obfuscatedIdentifier:'o',grantedScopes:[]}"));
        assertEquals("failed 308 Results is null", result(() -> portal.onActivityResult(MFActivity.RC_SIGN_IN, Activity.RESULT_OK, noId)));

        started("mf_login_google");
        // With an id, the account's display name becomes the username.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{id:'g" + System.nanoTime() + "',email:'g@x.io',displayName:'Gina',"
                + "expirationTime:'9999999999',obfuscatedIdentifier:'o',grantedScopes:[]}");
        Intent data = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        assertEquals("Gina", ok(result(() -> portal.onActivityResult(MFActivity.RC_SIGN_IN, Activity.RESULT_OK, data))).getString("username"));
    }

    @Test
    public void portalShowsTheGamesLookOrTheDefaults() throws Exception {
        // A null logo and empty button text leave the default label and no logo image.
        mf.setLoginLogo(null);
        mf.setLoginButtonText("");
        open();
        assertEquals("Quick Login", ((TextView) v("mf_login_quick_text")).getText().toString());
        assertNull(((ImageView) v("mf_login_logo")).getDrawable());

        // Writes a 4x4 PNG to the cache folder and passes it as a file: URL for all three images.
        File png = new File(game.getCacheDir(), "look.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = "file:" + png;
        mf.setLoginBackground(url);
        mf.setLoginLogo(url);
        mf.setLoginButtonLogo(url);
        mf.setLoginButtonText("Play");
        open();
        assertEquals("Play", ((TextView) v("mf_login_quick_text")).getText().toString());
        // The images may arrive after the page is shown, so the test waits until background, logo
        // and quick-login icon are all set.
        await(() -> v("mf_login_root").getBackground() instanceof BitmapDrawable
                && ((ImageView) v("mf_login_logo")).getDrawable() != null
                && ((ImageView) v("mf_login_quick_icon")).getDrawable() != null);
    }

    @Test
    public void facebookAndGoogleShowOnlyWhereInitSaysSo() {
        // Settings with google_auth at 1 and everything else at defaults, under a newly registered
        // app id.
        Init settings = new Init();
        settings.google_auth = 1;
        server.addApp("1002", "key-1002", settings);
        result(() -> mf.MFInit(game, "1002", "key-1002", rec));
        open();
        // With these settings the Facebook button is gone and the Google button stays.
        assertEquals(View.GONE, v("mf_login_facebook").getVisibility());
        assertEquals(View.VISIBLE, v("mf_login_google").getVisibility());
    }

    @Test
    public void logoutClearsTheUserAndLoginShowsThePortal() {
        result(() -> mf.loginSilent(game, rec));
        boolean[] out = {false};
        // Logout clears the id, the name and the cached token, so the next login shows the portal
        // again, which open() asserts.
        mf.logout(() -> out[0] = true);
        await(() -> out[0]);
        assertNull(MFAppInfo.UID);
        assertNull(MFAppInfo.userName);
        assertNull(ECache.get(game).getAsString("mfToken"));
        open();
    }
}
