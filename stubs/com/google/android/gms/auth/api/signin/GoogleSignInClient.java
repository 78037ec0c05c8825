// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth, not served). The account
// picker it opens is Google Play services' UI and is not rebuilt here: a run supplies the picker's
// result with GoogleSignIn.createSignInResultIntent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** The intent that opens Google's account picker. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }
}
