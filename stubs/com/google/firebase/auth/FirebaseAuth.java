// Stand-in for Firebase Auth: signs in the Google account named by the sign-in stand-in's ID
// token (see com.google.android.gms.auth.api.signin.GoogleSignIn) and issues ID tokens that the
// backend stand-in resolves to that user through uidForIdToken. All state is in memory.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, String> UIDS_BY_TOKEN = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS_BY_UID = new ConcurrentHashMap<>();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in the account the credential's ID token names (a JWT whose payload holds sub, email
     * and name). The same Google account always gets the same uid.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = credential.idToken.split("\\.")[1];
            JsonObject claims = JsonParser.parseString(new String(Base64.decode(payload, Base64.URL_SAFE),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String sub = claims.get("sub").getAsString();
            final FirebaseUser user = new FirebaseUser(
                    UUID.nameUUIDFromBytes(("google.com:" + sub).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""),
                    claims.has("email") ? claims.get("email").getAsString() : null,
                    claims.has("name") ? claims.get("name").getAsString() : null);
            currentUser = user;
            return Tasks.<AuthResult>forResult(new AuthResult() {
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            });
        } catch (RuntimeException e) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed."));
        }
    }

    /** The current user's ID token; fails when nobody is signed in. */
    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        FirebaseUser user = currentUser;
        if (user == null) {
            return Tasks.forException(new FirebaseException("Please sign in before trying to get a token."));
        }
        return user.getIdToken(forceRefresh);
    }

    public void signOut() {
        currentUser = null;
    }

    /** Not in the client API: the server-side token check the backend stand-in makes; null if unknown. */
    public static String uidForIdToken(String idToken) {
        return idToken == null ? null : UIDS_BY_TOKEN.get(idToken);
    }

    static String issueToken(FirebaseUser user, boolean forceRefresh) {
        String token = TOKENS_BY_UID.get(user.getUid());
        if (token == null || forceRefresh) {
            token = UUID.randomUUID().toString();
            UIDS_BY_TOKEN.put(token, user.getUid());
            TOKENS_BY_UID.put(user.getUid(), token);
        }
        return token;
    }
}
