/*
 * Process-wide singleton caching the default sign-in account and options, loaded from Storage when
 * it is first built. zzd returns that single instance. clear() empties both the storage and the
 * cached copies while holding the instance lock.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class zzo {
    public static zzo zzcl;
    public GoogleSignInAccount zzcn;
    public GoogleSignInOptions zzco;
    public Storage zzcm;

    /**
     * Seeds the cache from storage, so values saved earlier are available right away.
     */
    public zzo(Context context) {
        this.zzcm = Storage.getInstance(context);
        this.zzcn = this.zzcm.getSavedDefaultGoogleSignInAccount();
        this.zzco = this.zzcm.getSavedDefaultGoogleSignInOptions();
    }

    public static zzo zzd(Context context) {
        zzo manager;
        Class<zzo> cls = zzo.class;
        synchronized (cls) {
            // The singleton is built from the application context, so it keeps no reference to the
            // caller's own context.
            Context applicationContext = context.getApplicationContext();
            synchronized (cls) {
                if (zzcl == null) {
                    zzcl = new zzo(applicationContext);
                }
                manager = zzcl;
            }
        }
        return manager;
    }

    public final synchronized void clear() {
        Storage storage = this.zzcm;
        storage.clear();
        this.zzcn = null;
        this.zzco = null;
    }
}
