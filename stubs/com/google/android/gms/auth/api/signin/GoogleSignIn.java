// Stand-in for play-services-auth's GoogleSignIn: the account comes back in the result intent (as from the
// real picker); resultIntent lets a host make one. The account's ID token is its e-mail address, which the
// Firebase Auth stand-in signs in by.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null) return Tasks.forResult(account);
        return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
    }

    /** Host/tests: the intent the account picker returns to onActivityResult for this Google account. */
    public static Intent resultIntent(String email, String displayName, Uri photoUrl) {
        return new Intent().putExtra(EXTRA_ACCOUNT, GoogleSignInAccount.zaa(email, email, email, displayName,
                null, null, photoUrl, Long.MAX_VALUE / 1000, email, new HashSet<>()));
    }
}
