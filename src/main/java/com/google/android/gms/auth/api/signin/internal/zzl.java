/*
 * Call that casts the client to zzh on execution and passes a new zzk wrapping this call, along
 * with the client's zzcg, to zzd on the zzv that zzo() returns.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class zzl extends zzp {
    public zzl(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    /**
     * On failure the Status itself is returned, since Status implements Result.
     */
    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        zzh signInClient = (zzh) anyClient;
        ((zzv) signInClient.zzo()).zzd(new zzk(this), signInClient.zzcg);
    }
}
