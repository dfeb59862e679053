/*
 * Call that casts the client to zzh on execution and passes a new zzm wrapping this call, along
 * with the client's zzcg, to zze on the zzv that zzo() returns.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class zzn extends zzp {
    public zzn(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    /**
     * The failed result is the Status itself, with no wrapper object.
     */
    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        zzh signInClient = (zzh) anyClient;
        ((zzv) signInClient.zzo()).zze(new zzm(this), signInClient.zzcg);
    }
}
