// Stand-in for play-services-auth's internal sign-in callback (zzd): the service reports results here.
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class zzd {
    public void zzc(GoogleSignInAccount account, Status status) throws RemoteException {
    }

    public void zzf(Status status) throws RemoteException {
    }

    public void zzg(Status status) throws RemoteException {
    }
}
