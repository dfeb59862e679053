// Stand-in for play-services-auth's internal sign-in service interface (zzv).
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public interface zzv {
    void zzc(zzd callback, GoogleSignInOptions options) throws RemoteException;

    void zzd(zzd callback, GoogleSignInOptions options) throws RemoteException;

    void zze(zzd callback, GoogleSignInOptions options) throws RemoteException;
}
