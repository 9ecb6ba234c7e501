/*
 * Hosts the SDK's login, sign-up, agreement and password-reset screens as fragments in one
 * full-screen activity, plus a web page view, and picks the page from the intent extra V. showView
 * creates each fragment once, adds it to the root view and hides the others, so earlier fragments
 * stay alive while pages switch. While this activity exists, MF.mProgressDialog points at a dialog
 * bound to it, and the earlier dialog is put back in onDestroy. Google sign-in results arrive in
 * onActivityResult and go to the backend through ApiService.googleLogin. The token it returns is
 * cached before MF.autoLogin runs.
 */
package com.dorvafen.mfsdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.event.EventInApp;
import com.dorvafen.mfsdk.fragments.AgreementFragment;
import com.dorvafen.mfsdk.fragments.ForgetPasswordFragment;
import com.dorvafen.mfsdk.fragments.LoginFragment;
import com.dorvafen.mfsdk.fragments.MFLoginFragment;
import com.dorvafen.mfsdk.fragments.SignUpFragment;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.tools.MLog;

import retrofit2.Call;
import retrofit2.Response;

public class MFActivity extends FragmentActivity {
    /**
     * Page codes read from the V extra by showView; a missing extra gives -1, which matches no
     * case and shows nothing.
     */
    public static final int LOGIN = 101;
    public static final int MF_LOGIN = 102;
    public static final int SIGN_UP = 103;
    public static final int AGREEMENT = 104;
    public static final int RESET = 106;
    public static final int WEB = 107;
    /**
     * MF.mProgressDialog as it was before this activity replaced it; restored in onDestroy.
     */
    private CProgressDialog mTempProgress;
    private int rootId;
    private int layoutId;
    private LoginFragment loginFragment;
    private MFLoginFragment mfLoginFragment;
    private SignUpFragment signUpFragment;
    private AgreementFragment agreementFragment;
    private ForgetPasswordFragment forgetPasswordFragment;

    private FirebaseAuth mAuth;
    public GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    public static final int RC_SIGN_IN = 1009;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        // MF.hideNav is called again on every system UI visibility change, not just once below.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                MF.hideNav(MFActivity.this);
            }
        });
        mTempProgress = MF.mProgressDialog;
        // createDialog dismisses the dialog CProgressDialog last created before it builds this one
        // for the activity.
        MF.mProgressDialog = CProgressDialog.createDialog(this);

        // Both ids are looked up by name in the host app's resources; rootId is the container
        // every page is added to.
        rootId = getResources().getIdentifier("root_view", "id", getPackageName());
        layoutId = getResources().getIdentifier("activity_mf", "layout", getPackageName());
        setContentView(layoutId);
        AndroidBug5497Workaround.assistActivity(this);
        MF.hideNav(MFActivity.this);
        showView(getIntent().getIntExtra("V", -1));
    }

    /**
     * For a fragment page, the cached instance is reused or created and added. The other created
     * fragments are hidden, then the chosen one is shown and the transaction committed. WEB
     * instead puts a FloatShowView straight onto the root view, outside the fragment transaction.
     */
    public void showView(int page) {
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (page) {
            case MF_LOGIN:
                // The null check keeps a fragment from being added twice; after recreation,
                // onAttachFragment fills these fields before this runs.
                if (mfLoginFragment == null) {
                    mfLoginFragment = new MFLoginFragment();
                    transaction.add(rootId, mfLoginFragment);
                }
                hideOtherFragment(transaction, mfLoginFragment);
                transaction.show(mfLoginFragment);
                transaction.commit();
                break;
            case LOGIN:
                if (loginFragment == null) {
                    loginFragment = new LoginFragment();
                    transaction.add(rootId, loginFragment);
                }
                hideOtherFragment(transaction, loginFragment);
                transaction.show(loginFragment);
                transaction.commit();
                // Configure Google Sign In
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(AndroidUtil.getStringResource(MFActivity.this, "default_web_client_id"))
                        .requestEmail()
                        .build();
                // The client asks for an ID token for the default_web_client_id string and for the
                // email. mAuth is set only on this page, so firebaseAuthWithGoogle needs the LOGIN
                // page to have been shown first.
                mGoogleSignInClient = GoogleSignIn.getClient(MFActivity.this, gso);
                mAuth = FirebaseAuth.getInstance();
                break;
            case SIGN_UP:
                if (signUpFragment == null) {
                    signUpFragment = new SignUpFragment();
                    transaction.add(rootId, signUpFragment);
                }
                hideOtherFragment(transaction, signUpFragment);

                transaction.show(signUpFragment);
                transaction.commit();
                break;
            case AGREEMENT:
                if (agreementFragment == null) {
                    agreementFragment = new AgreementFragment();
                    transaction.add(rootId, agreementFragment);
                }
                hideOtherFragment(transaction, agreementFragment);

                transaction.show(agreementFragment);
                transaction.commit();
                break;
            case RESET:
                if (forgetPasswordFragment == null) {
                    forgetPasswordFragment = new ForgetPasswordFragment();
                    transaction.add(rootId, forgetPasswordFragment);
                }
                hideOtherFragment(transaction, forgetPasswordFragment);

                transaction.show(forgetPasswordFragment);
                transaction.commit();
                break;
            case WEB:
                ((ViewGroup) findViewById(rootId)).addView(new FloatShowView(this, this, getIntent().getStringExtra("R")));
                break;
        }
    }

    /**
     * Hides every created fragment except those of the target's type; a null transaction does
     * nothing.
     */
    private void hideOtherFragment(FragmentTransaction transaction, Fragment fragment) {
        if (transaction == null) {
            return;
        }

        if (loginFragment != null && !(fragment instanceof LoginFragment)) {
            transaction.hide(loginFragment);
        }
        if (mfLoginFragment != null && !(fragment instanceof MFLoginFragment)) {
            transaction.hide(mfLoginFragment);
        }
        if (signUpFragment != null && !(fragment instanceof SignUpFragment)) {
            transaction.hide(signUpFragment);
        }
        if (agreementFragment != null && !(fragment instanceof AgreementFragment)) {
            transaction.hide(agreementFragment);
        }
        if (forgetPasswordFragment != null && !(fragment instanceof ForgetPasswordFragment)) {
            transaction.hide(forgetPasswordFragment);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login fragment's callbackManager sees every result first, whatever the request code.
        if (loginFragment != null && loginFragment.callbackManager != null) {
            loginFragment.callbackManager.onActivityResult(requestCode, resultCode, data);
            if (data != null) {
                MLog.i("FACE BOOK LOGIN RESULT", data.getDataString());
            }
        }
        //GOOGLE SIGN IN
        if (requestCode == RC_SIGN_IN) {
            // A failed sign-in surfaces as an ApiException from getResult and is reported to MF
            // with code 309.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                signInWithGoogle(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                Log.w("GOOGLE_SIGN_IN", "Google sign in failed", e);
                MF.loginFailed(309, "Google sign in failed");
            }
        }
    }

    /**
     * Exchanges the account's ID token for a Firebase credential, signs in with it and logs
     * success or failure.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("GOOGLE_SIGN_IN", "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(MFActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("GOOGLE_SIGN_IN", "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                        } else {
                            Log.w("GOOGLE_SIGN_IN", "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Sends the Google account id, email and display name to the backend; a failed call, or a body
     * or data that is null, is reported with code 308.
     */
    private void signInWithGoogle(GoogleSignInAccount account) {
        ApiService.googleLogin(account.getId(), account.getEmail(), account.getDisplayName(),
                new ApiCallback<BaseResponse<Register>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<Register>> response) {
                        if (response.body() != null && response.body().getData() != null) {
                            // The token is cached under mfToken before MF.autoLogin runs, and the
                            // sign-up event fires only when new_ is 1.
                            ECache.get(MFActivity.this).put("mfToken", response.body().getData().token);
                            if (response.body().getData().new_ == 1) {
                                EventInApp.signUpEvent(MFActivity.this);
                            }
                            MF.autoLogin(MFActivity.this, false);
                        } else {
                            MF.loginFailed(308, "Results is null");
                        }
                    }

                    @Override
                    public void onFailed(Call<BaseResponse<Register>> call, Throwable throwable) {
                        MF.loginFailed(308, throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the dialog saved in onCreate, so MF no longer refers to this activity's dialog.
        MF.mProgressDialog = mTempProgress;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        if (loginFragment == null) {
            if (fragment instanceof LoginFragment) {
                loginFragment = (LoginFragment) fragment;
            }
        }
        if (mfLoginFragment == null) {
            if (fragment instanceof MFLoginFragment) {
                mfLoginFragment = (MFLoginFragment) fragment;
            }
        }
        if (signUpFragment == null) {
            if (fragment instanceof SignUpFragment) {
                signUpFragment = (SignUpFragment) fragment;
            }
        }
        if (agreementFragment == null) {
            if (fragment instanceof AgreementFragment) {
                agreementFragment = (AgreementFragment) fragment;
            }
        }
        if (forgetPasswordFragment == null) {
            if (fragment instanceof ForgetPasswordFragment) {
                forgetPasswordFragment = (ForgetPasswordFragment) fragment;
            }
        }
    }
}
