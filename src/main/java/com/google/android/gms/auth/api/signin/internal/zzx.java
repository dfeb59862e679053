package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaDescriptionCompatApi21$Builder;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class zzx implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = MediaDescriptionCompatApi21$Builder.validateObjectHeader(parcel);
        // Either field stays null if its id never appears.
        GoogleSignInOptions googleSignInOptions = null;
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (0xffff & header) {
                // Only ids 2 and 5 are read; every other id is skipped.
                case 2:
                    str = MediaDescriptionCompatApi21$Builder.createString(parcel, header);
                    break;
                case 5:
                    googleSignInOptions = (GoogleSignInOptions) MediaDescriptionCompatApi21$Builder.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    MediaDescriptionCompatApi21$Builder.skipUnknownField(parcel, header);
                    break;
            }
        }
        MediaDescriptionCompatApi21$Builder.ensureAtEnd(parcel, end);
        return new SignInConfiguration(str, googleSignInOptions);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInConfiguration[i];
    }
}
