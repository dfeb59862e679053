// Stand-in for play-services-auth's internal revoke-access callback (zzm): hands the status to zzn.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

public final class zzm extends zzd {
    private final zzn call;

    public zzm(zzn call) {
        this.call = call;
    }

    @Override
    public void zzg(Status status) {
        call.setResult(status);
    }
}
