/*
 * Rebuilds a GoogleSignInOptionsExtensionParcelable from a safe-parcel. The object header gives
 * the end position, tagged fields are read until the parcel reaches it, and ensureAtEnd then
 * checks that reading stopped exactly there.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class zaa implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        // Fields missing from the parcel keep these defaults: 0 for both ints and null for the
        // bundle.
        int firstInt = 0;
        int secondInt = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (0xffff & header) {
                case 1:
                    firstInt = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    secondInt = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                // Unknown ids are skipped rather than rejected, so parcels carrying extra fields
                // still decode.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow the field ids: field 1, then field 2, then the bundle from field 3.
        return new GoogleSignInOptionsExtensionParcelable(firstInt, secondInt, bundle);
    }

    @Override
    public final Object[] newArray(int i) {
        // Allocates an empty typed array of length i, as Parcelable.Creator requires.
        return new GoogleSignInOptionsExtensionParcelable[i];
    }
}
