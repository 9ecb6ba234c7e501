/*
 * onCreate prepares Facebook login: it creates a callback manager and registers a callback that
 * sends a successful result to ApiService.facebookLogin, whose outcome loginWithToken handles, and
 * reports cancel or error to the game. onCreateView fills the page from MFAppInfo's optional
 * images and quick-login text, and shows the Facebook and Google buttons only when the cached Init
 * enables them. The quick button calls MF.autoLogin, the account button opens the account login
 * page, and the Google button starts the sign-in intent from MFActivity's client.
 */
package com.dorvafen.mfsdk.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.tools.MLog;
import com.dorvafen.mfsdk.view.MFActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;


/** Page 101, the login portal. */
public class LoginFragment extends MFBaseFragment {
    /**
     * Public; each onCreate replaces it with a new manager.
     */
    public CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized once, with the application context, before the callback
        // manager and login manager are used.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        // Each onCreate makes a new CallbackManager and registers it on the shared LoginManager
        // instance.
        callbackManager = CallbackManager.Factory.create();
        final Activity activity = getActivity();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook user id is sent as the account and the email is sent empty; the
                // name falls back to "" when there is no current profile or name.
                String account = loginResult.getAccessToken().getUserId();
                Profile profile = Profile.getCurrentProfile();
                String name = profile != null && profile.getName() != null ? profile.getName() : "";
                // A refused answer or a failed request is reported to the game with code 306
                // through loginWithToken.
                ApiService.facebookLogin(account, "", name, loginWithToken(activity, 306));
            }

            @Override
            public void onCancel() {
                // Cancel and error are both reported with code 305.
                MF.loginFailed(305, "Facebook login canceled");
            }

            @Override
            public void onError(FacebookException error) {
                MF.loginFailed(305, error.getMessage());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflate(inflater, container, "mf_fragment_login");
        // The true flag sets the image as the root's background; the other two images are set as
        // bitmaps, so those views must be ImageViews.
        load(MFAppInfo.mfLoginBackground, view.findViewById(id("mf_login_root")), true);
        load(MFAppInfo.mfLoginLogo, view.findViewById(id("mf_login_logo")), false);
        load(MFAppInfo.mfLoginButtonLogo, view.findViewById(id("mf_login_quick_icon")), false);
        if (!TextUtils.isEmpty(MFAppInfo.mfLoginButtonText)) {
            ((TextView) view.findViewById(id("mf_login_quick_text"))).setText(MFAppInfo.mfLoginButtonText);
        }
        // A missing cache entry, or one of another type, leaves init null, which hides both
        // third-party buttons.
        Object cached = ECache.get(activity).getAsObject(MF.K_INIT);
        Init init = cached instanceof Init ? (Init) cached : null;
        View facebook = view.findViewById(id("mf_login_facebook"));
        View google = view.findViewById(id("mf_login_google"));
        // Only a value of 1 shows a button; any other value hides it.
        facebook.setVisibility(init != null && init.facebook_auth == 1 ? View.VISIBLE : View.GONE);
        google.setVisibility(init != null && init.google_auth == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(id("mf_login_quick")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true, while the token path in loginWithToken passes false.
                MF.autoLogin(getActivity(), true);
            }
        });
        link(view, "mf_login_account", MFActivity.MF_LOGIN);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                        Arrays.asList("public_profile", "email"));
            }
        });
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on the activity, so the sign-in result arrives in the activity's
                // onActivityResult with request code RC_SIGN_IN, not in this fragment.
                getActivity().startActivityForResult(((MFActivity) getActivity()).mGoogleSignInClient.getSignInIntent(),
                        MFActivity.RC_SIGN_IN);
            }
        });
        return view;
    }

    /** Reads the image off the main thread, sets it on the main thread; empty url keeps the default. */
    private static void load(final String url, final View view, final boolean bg) {
        // An empty url or a missing view leaves the layout's default image.
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The download runs on a new thread because Android does not allow network
                    // reads on the main thread.
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data it cannot decode, and then nothing is
                    // set.
                    if (bitmap != null) view.post(new Runnable() {
                        @Override
                        public void run() {
                            // post() runs this on the main thread, where views may be changed.
                            if (bg) {
                                view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                            } else {
                                ((ImageView) view).setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a bad url or no network, is only logged, and the
                    // default image stays.
                    MLog.e("Load image failed: " + url, e);
                }
            }
        }).start();
    }
}
