// Stand-in for play-services-auth's GoogleSignIn: the account comes back in the result intent's
// "googleSignInAccount" extra (as from the real picker); createAccount/resultIntent let a host make one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null) return Tasks.forResult(account);
        Status status = data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
        return Tasks.forException(new ApiException(status != null ? status : new Status(SIGN_IN_CANCELLED)));
    }

    /** Host/tests: a Google account whose ID token (an unsigned JWT) carries id, e-mail, name and photo. */
    public static GoogleSignInAccount createAccount(String id, String email, String displayName, Uri photoUrl) {
        JSONObject claims = new JSONObject();
        try {
            claims.put("sub", id).put("email", email).put("name", displayName);
            if (photoUrl != null) claims.put("picture", photoUrl.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        return GoogleSignInAccount.zaa(id, idToken, email, displayName, null, null, photoUrl,
                Long.MAX_VALUE / 1000, id, new HashSet<>());
    }

    /** Host/tests: the intent the account picker returns to onActivityResult for this account. */
    public static Intent resultIntent(GoogleSignInAccount account) {
        return new Intent().putExtra(EXTRA_ACCOUNT, account);
    }
}
