/*
 * Decodes a SignInConfiguration from a safe-parcel. It reads field 2 as a string and field 5 as
 * GoogleSignInOptions through that class's CREATOR, and verifies that reading ended at the
 * object's end.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class zzx implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel leave these null. Ids other than 2 and 5 fall through to
        // the default skip.
        GoogleSignInOptions googleSignInOptions = null;
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (0xffff & header) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    googleSignInOptions = SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Passes the string first and the options second, whatever their order in the parcel.
        return new SignInConfiguration(str, googleSignInOptions);
    }

    @Override
    public final Object[] newArray(int i) {
        // Allocates an empty SignInConfiguration array of the requested length.
        return new SignInConfiguration[i];
    }
}
