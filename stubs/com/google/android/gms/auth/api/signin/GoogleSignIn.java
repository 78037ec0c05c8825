// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, not served). GoogleSignInOptions
// and GoogleSignInAccount are the real ones from play-services-base. The picker's result intent
// carries the picked account; createSignInResultIntent builds it for a run, with an ID token that
// the Firebase Auth stand-in reads.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.UUID;

public final class GoogleSignIn {

    private static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final String EXTRA_STATUS = "googleSignInStatus";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account in the picker's result; without one the task fails with an ApiException. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        Status status = data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
        if (account != null && (status == null || status.isSuccess())) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(status != null ? status : Status.RESULT_INTERNAL_ERROR));
    }

    /**
     * Not in the Google API: the result intent the account picker returns when this account is
     * picked. Its ID token is an unsigned JWT whose payload holds sub, email and name.
     */
    public static Intent createSignInResultIntent(String email, String displayName) {
        String sub = String.valueOf(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "https://accounts.google.com");
        claims.addProperty("sub", sub);
        claims.addProperty("email", email);
        claims.addProperty("name", displayName);
        String idToken = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".";
        // play-services-base's own factory (id, idToken, email, displayName, givenName, familyName,
        // photoUrl, expiration in seconds, obfuscatedIdentifier, grantedScopes).
        GoogleSignInAccount account = GoogleSignInAccount.zaa(sub, idToken, email, displayName, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, sub, new HashSet<Scope>());
        return new Intent().putExtra(EXTRA_ACCOUNT, account).putExtra(EXTRA_STATUS, Status.RESULT_SUCCESS);
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
