// Stand-in for play-services-auth's internal base of the sign-in API calls (zzp).
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

public abstract class zzp<R extends Result> extends BaseImplementation.ApiMethodImpl<R, Api.AnyClient> {
    static final Api.AnyClientKey<Api.AnyClient> CLIENT_KEY = new Api.AnyClientKey<>();

    public zzp(GoogleApiClient googleApiClient) {
        super(CLIENT_KEY, googleApiClient);
    }
}
