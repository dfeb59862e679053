/*
 * Handles a sign-in reply by caching a non-null account, with the holder's options, in the shared
 * zzo manager. It then hands a GoogleSignInResult to the holder through setResult.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class zzi extends zzd {
    public final zzj zzch;

    public zzi(zzj holder) {
        this.zzch = holder;
    }

    @Override
    public final void zzc(GoogleSignInAccount googleSignInAccount, Status status) throws RemoteException {
        if (googleSignInAccount != null) {
            zzo manager = zzo.zzd(this.zzch.val$context);
            GoogleSignInOptions googleSignInOptions = this.zzch.zzci;
            // Locking the manager keeps storage and the cached account and options changing
            // together, the same lock that zzo's synchronized clear() takes.
            synchronized (manager) {
                manager.zzcm.saveDefaultGoogleSignInAccount(googleSignInAccount, googleSignInOptions);
                manager.zzcn = googleSignInAccount;
                manager.zzco = googleSignInOptions;
            }
        }
        // Also runs when the account is null, so the holder still receives the status, with a null
        // account.
        this.zzch.setResult(new GoogleSignInResult(googleSignInAccount, status));
    }
}
