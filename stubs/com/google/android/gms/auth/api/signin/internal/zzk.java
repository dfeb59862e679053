// Stand-in for play-services-auth's internal sign-out callback (zzk): hands the status to zzl.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

public final class zzk extends zzd {
    private final zzl call;

    public zzk(zzl call) {
        this.call = call;
    }

    @Override
    public void zzf(Status status) {
        call.setResult(status);
    }
}
