package android.support.v4.media;

/** Holds the app's helpers under the name its Kotlin files call: MediaDescriptionCompatApi21.Builder. */
public class MediaDescriptionCompatApi21 {
    public static final MediaDescriptionCompatApi21$Builder Builder = new MediaDescriptionCompatApi21$Builder();
}
