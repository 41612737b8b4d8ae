/*
 * Identifies a verse by sura and ayah for playback and download requests and passes it between
 * components as a Parcelable, cached page included. Equality and hashing use only sura and ayah,
 * so two positions with different cached pages still match; page is the only field that can change
 * after construction.
 */
package app.audio.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One verse: sura number and ayah number. page caches the mushaf page; 0 or less means not yet
 * computed.
 */
public class VersePosition implements Parcelable {

    public final int sura;
    public final int ayah;
    public int page;

    public VersePosition(int sura, int ayah) {
        this.sura = sura;
        this.ayah = ayah;
    }

    public VersePosition(Parcel in) {
        sura = in.readInt();
        ayah = in.readInt();
        page = in.readInt();
    }

    /** The position as a playback range bound; it is already one. */
    public VersePosition toPlaybackBound() {
        // Returns this same instance, so setting page on the result also changes the original.
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VersePosition)) {
            return false;
        }
        final VersePosition other = (VersePosition) o;
        return sura == other.sura && ayah == other.ayah;
    }

    @Override
    public int hashCode() {
        // Consistent with equals since both ignore page; different verses can share a hash, such
        // as 1:32 and 2:1 both giving 63, and equals then tells them apart.
        return 31 * sura + ayah;
    }

    @Override
    public String toString() {
        return sura + ":" + ayah;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sura);
        dest.writeInt(ayah);
        dest.writeInt(page);
    }

    public static final Creator<VersePosition> CREATOR = new Creator<VersePosition>() {
        @Override
        public VersePosition createFromParcel(Parcel in) {
            return new VersePosition(in);
        }

        @Override
        public VersePosition[] newArray(int size) {
            return new VersePosition[size];
        }
    };
}
