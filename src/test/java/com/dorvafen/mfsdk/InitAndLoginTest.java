/*
 * Robolectric tests of init, silent login and response signatures against the stub server. Init
 * must cache its settings under MF.K_INIT and copy the feedback URL and both switches into
 * MFAppInfo; an unknown app id must reach onFailed with code 102. Silent login must create one
 * visitor account, cache its token as mfToken and reuse it, and must fall back to that account
 * when the cached token is refused. The last test feeds an ApiCallback a response it builds
 * itself.
 */
package com.dorvafen.mfsdk;

import static com.dorvafen.mfsdk.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class InitAndLoginTest {
    private final MF mf = new MF();
    private StubServer server;

    @Before
    public void setUp() {
        // The server is kept so that the tests can count the accounts it holds.
        server = TestHost.startServer();
    }

    @Test
    public void initCachesTheSettingsAndCopiesFeedbackAndRating() {
        Activity game = TestHost.initGame(mf);
        Init cached = (Init) ECache.get(game).getAsObject(MF.K_INIT);
        assertEquals(server.url() + "/cs", cached.customer);
        assertEquals(server.url() + "/cs", MFAppInfo.customerUrl);
        assertEquals("0", MFAppInfo.cs_ctrl);
        assertEquals("1", MFAppInfo.assess_ctrl);
    }

    @Test
    public void initOfAnUnknownAppReachesOnFailed() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // appInit registers the unknown id before MFInit is tried with it.
        mf.appInit(game.getApplication(), "9999");
        Recorder init = new Recorder();
        mf.MFInit(game, "9999", "nokey", init);
        await(() -> init.last() != null);
        assertTrue(init.last(), init.last().startsWith("failed 102"));
    }

    @Test
    public void silentLoginMakesOneVisitorAccountAndReusesItsToken() {
        Activity game = TestHost.initGame(mf);
        int accounts = server.accountCount();
        JSONObject first = loginSilent(game);
        assertEquals(accounts + 1, server.accountCount());
        // A new visitor gets a username that starts with guest_, and its token becomes the cached
        // mfToken.
        assertTrue(first.getString("username").startsWith("guest_"));
        assertEquals(ECache.get(game).getAsString("mfToken"), first.getString("token"));
        assertEquals(first.getString("uuid"), MFAppInfo.UID);

        // A second login adds no account and returns the same uuid.
        JSONObject second = loginSilent(game);
        assertEquals(accounts + 1, server.accountCount());
        assertEquals(first.getString("uuid"), second.getString("uuid"));
    }

    @Test
    public void aRejectedTokenFallsBackToTheVisitorAccount() {
        Activity game = TestHost.initGame(mf);
        // A cached token that the server does not accept.
        ECache.get(game).put("mfToken", "not-a-token");
        JSONObject login = loginSilent(game);
        assertNotEquals("not-a-token", login.getString("token"));
        assertEquals(login.getString("token"), ECache.get(game).getAsString("mfToken"));
    }

    @Test
    public void aClientForAnotherServerLeavesTheSdksOwnClientAlone() {
        Activity game = TestHost.initGame(mf);
        // Builds a client for a second base URL before logging in. The only check is loginSilent's
        // own assertion that the login, sent to the first server, still succeeds.
        StubServer other = StubServer.start();
        RetrofitClient.getInstance(other.url());
        loginSilent(game);
        other.stop();
    }

    /**
     * Recorder results read as "ok <json>" or "failed <code> <message>"; this helper returns the
     * JSON after "ok ".
     */
    private JSONObject loginSilent(Activity game) {
        Recorder login = new Recorder();
        mf.loginSilent(game, login);
        await(() -> login.last() != null);
        assertTrue(login.last(), login.last().startsWith("ok "));
        return JSONObject.parseObject(login.last().substring(3));
    }

    @Test
    public void aResponseWhoseSignatureDoesNotMatchOrIsMissingReachesOnFailed() {
        // A well-formed MD5 hex that differs from the computed signature, then no signature at
        // all.
        assertEquals("Local VerifyValid Signature Error", answer("0123456789abcdef0123456789abcdef"));
        assertEquals("Signature is null", answer(null));
    }

    /**
     * Feeds a successful HTTP response straight into onResponse, so that only the signature check
     * decides between the two outcomes. Returns the message of the error given to onFailed.
     */
    private String answer(String signature) {
        BaseResponse<Init> body = new BaseResponse<>();
        body.data = new Init();
        body.signature = signature;
        final String[] outcome = {null};
        new ApiCallback<BaseResponse<Init>>() {
            @Override
            public void onFailed(Call<BaseResponse<Init>> call, Throwable t) {
                outcome[0] = t.getMessage();
            }

            @Override
            public void onSuccess(Response<BaseResponse<Init>> response) {
                outcome[0] = "success";
            }
        }.onResponse(null, Response.success(body));
        return outcome[0];
    }
}
