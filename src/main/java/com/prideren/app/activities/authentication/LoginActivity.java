/*
 * Runs a two-step sign-in. A tap on the log-in button checks connectivity, swaps the button for a
 * progress indicator and starts the Google account picker under request code 9017.
 * onActivityResult takes the returned account and passes it to firebaseAuthWithGoogle, which signs
 * in to Firebase with its ID token. The signingIn flag is shared by these steps and blocks back
 * navigation until a result or error clears it. Success returns RESULT_OK and finishes; each
 * failure after the picker restores the button, hides the indicator and shows the same info
 * dialog.
 */
package com.prideren.app.activities.authentication;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.prideren.app.R;
import com.prideren.app.activities.misc.FeedbackActivity;
import com.prideren.app.activities.misc.PolicyActivity;
import com.prideren.app.utilities.NetworkUtils;
import com.prideren.app.widgets.TitleView;

import base.BaseActivity;
import app.dialog.DialogBuilder;

public class
LoginActivity extends BaseActivity {
    FirebaseAuth firebaseAuth;
    GoogleSignInClient googleSignInClient;
    /**
     * Set true only by signIn once the picker is about to launch, and set false on every outcome
     * of the picker or the Firebase call; onBackPressed reads it.
     */
    boolean signingIn = false;
    /**
     * Shown in place of the log-in button while a sign-in is running; the two views are always
     * toggled together.
     */
    CircularProgressIndicator progressIndicator;

    /**
     * The second getCredential argument is null, so Firebase receives only the account's ID token.
     * That token exists only because initSignIn requested it.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        // The views are reset before branching, so success, failure and the
                        // null-user case all leave the button usable again.
                        progressIndicator.setVisibility(View.GONE);
                        findViewById(R.id.log_in).setVisibility(View.VISIBLE);
                        if (task.isSuccessful()) {
                            // A task that reports success is still treated as a failure when
                            // getCurrentUser() returns null, and the screen stays open.
                            if (firebaseAuth.getCurrentUser() == null) {
                                signingIn = false;
                                DialogBuilder.showInfo(getContext(), "Unable to authenticate. Try again after sometime.");
                                return;
                            }
                            signingIn = false;
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // If sign in fails, display a message to the user.
                            signingIn = false;
                            try {
                                // Rethrowing routes any failure into the one catch that logs it
                                // and shows the dialog; if getException returned null, the throw
                                // raises a NullPointerException, which the same catch handles.
                                throw task.getException();
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogBuilder.showInfo(getContext(), "Unable to authenticate. Try again after sometime.");
                            }
                        }
                    }
                });
    }


    private void initSignIn() {
        firebaseAuth = FirebaseAuth.getInstance();
        // requestIdToken makes the returned GoogleSignInAccount carry the ID token that
        // firebaseAuthWithGoogle exchanges; without it getIdToken would have nothing to give.
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.log_in).setOnClickListener(v -> {
            signIn();
        });
        findViewById(R.id.privacy_policy).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), PolicyActivity.class));
        });
        findViewById(R.id.contact_us).setOnClickListener((v) -> {
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        progressIndicator = findViewById(R.id.progress_view);
        progressIndicator.setVisibility(View.GONE);
        final TitleView title = findViewById(R.id.title);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Logo-Bold.ttf"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9017 matches the request code passed by signIn; results for other codes only reach the
        // superclass.
        if (requestCode == 9017) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase

                GoogleSignInAccount account = task.getResult(ApiException.class);
                // A null account is turned into an ApiException so it takes the same recovery
                // branch as a failed pick.
                if (account == null) {
                    throw new ApiException(Status.RESULT_INTERNAL_ERROR);
                }
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                e.printStackTrace();
                // Google Sign In failed, update UI appropriately
                signingIn = false;
                progressIndicator.setVisibility(View.GONE);
                findViewById(R.id.log_in).setVisibility(View.VISIBLE);
                DialogBuilder.showInfo(getContext(), "Unable to authenticate. Try again after sometime.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a sign-in is in progress
        if (!signingIn)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        // initSignIn and initViews run before initListeners, so googleSignInClient and
        // progressIndicator are set before a click can reach signIn.
        initSignIn();
        initViews();
        initListeners();
        showMessage("Sign in to continue.");
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void signIn() {
        // When offline it returns before touching signingIn or the views, so there is nothing to
        // reset.
        if (!NetworkUtils.isNetworkConnected()) {
            DialogBuilder.showInfo(getContext(), "You are not connected to the internet.");
            return;
        }
        signingIn = true;
        progressIndicator.setVisibility(View.VISIBLE);
        findViewById(R.id.log_in).setVisibility(View.GONE);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 9017);
    }


}
