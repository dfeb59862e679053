// Stand-in for play-services-auth's internal silent sign-in call (zzj); zzi saves its result.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class zzj extends zzp<GoogleSignInResult> {
    public final Context val$context;
    public final GoogleSignInOptions zzci;

    public zzj(GoogleApiClient googleApiClient, Context context, GoogleSignInOptions options) {
        super(googleApiClient);
        this.val$context = context;
        this.zzci = options;
    }

    @Override
    protected GoogleSignInResult createFailedResult(Status status) {
        return new GoogleSignInResult(null, status);
    }

    @Override
    protected void doExecute(Api.AnyClient anyClient) throws RemoteException {
        zzh client = (zzh) anyClient;
        client.zzo().zzc(new zzi(this), zzci);
    }
}
