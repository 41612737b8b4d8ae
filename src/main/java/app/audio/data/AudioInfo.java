/*
 * Holds one reciter's fixed details and carries them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order, and
 * Android rebuilds instances through CREATOR. Whether gaplessDatabase is set decides which file
 * layout the audio helpers build for the reciter.
 */
package app.audio.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reciter (qari) of the audio bar's list.
 */
public class AudioInfo implements Parcelable {

    /** Stored under the preference "defaultQari". */
    public final int id;
    public final String name;
    /** Remote folder of the reciter's files, ending with "/". */
    public final String url;
    /** Name of the reciter's folder on the device. */
    public final String path;
    /** Name of the timing database of gapless audio (one file per sura); null for one file per ayah. */
    public final String gaplessDatabase;

    public AudioInfo(int id, String name, String url, String path, String gaplessDatabase) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.path = path;
        this.gaplessDatabase = gaplessDatabase;
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; swapping two reads would
     * silently exchange strings such as url and path.
     */
    public AudioInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        url = in.readString();
        path = in.readString();
        gaplessDatabase = in.readString();
    }

    /** The name, as the reciter spinner shows it. */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read at the same place in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(gaplessDatabase);
    }

    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
