// Stand-in for play-services-auth's internal sign-in client (zzh): holds the options and the service.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public class zzh implements Api.AnyClient {
    public final GoogleSignInOptions zzcg;
    private final zzv service;

    public zzh(GoogleSignInOptions options, zzv service) {
        this.zzcg = options;
        this.service = service;
    }

    public zzv zzo() {
        return service;
    }
}
