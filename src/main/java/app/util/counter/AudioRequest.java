/*
 * Carries one playback job between components by value: the constructor fixes a one-verse range at
 * start, callers widen the range and set the counters, and AudioService reads the fields and
 * advances the counters as it plays. The Parcel constructor and writeToParcel must keep the same
 * field order, because a Parcel is read back by position. CREATOR is what lets getParcelableExtra
 * rebuild the request on the service side.
 */
package app.util.counter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.audio.data.AudioInfo;
import app.audio.data.VersePosition;

/**
 * One playback job: the verse range, how often each verse and the whole range repeat, and where
 * the reciter's files are. AudioService receives it and sends it back with its status broadcasts.
 */
public class AudioRequest implements Parcelable {

    /**
     * String.format pattern of a file: "<localPath>/%d/%d.mp3" (sura, ayah), or
     * "<localPath>/%03d.mp3" (sura) for gapless audio.
     */
    public String audioPathFormat;
    /** The timing database of gapless audio, or null. */
    public String gaplessDatabasePath;
    /**
     * Folder of the reciter's files on the device; AudioService builds the paths it plays from
     * audioPathFormat, not from this field.
     */
    public String localPath;
    public AudioInfo audioInfo;

    /**
     * The range is inclusive at both ends: AudioService starts at minSura:minAyah and treats
     * reaching maxSura:maxAyah as the end of the range.
     */
    public int minSura;
    public int minAyah;
    public int maxSura;
    public int maxAyah;

    /** Stop at the end of the range instead of going on with the verses after it. */
    public boolean restrictToRange;

    /** Repeats of each verse; limit -1 repeats forever. */
    public AttemptCounter verseRepeat;
    /** Repeats of the whole range; limit -1 repeats forever. */
    public AttemptCounter rangeRepeat;

    public AudioRequest(String audioPathFormat, VersePosition start, AudioInfo audioInfo, String localPath) {
        this.audioPathFormat = audioPathFormat;
        this.audioInfo = audioInfo;
        this.localPath = localPath;
        // Both ends start at start, so a new request covers exactly one verse until a caller
        // changes min or max.
        minSura = maxSura = start.sura;
        minAyah = maxAyah = start.ayah;
        // Both counters are built with 0; ACTION_UPDATE_REPEAT and the callers change their limits
        // later.
        verseRepeat = new AttemptCounter(0);
        rangeRepeat = new AttemptCounter(0);
    }

    public AudioRequest(Parcel in) {
        audioPathFormat = in.readString();
        gaplessDatabasePath = in.readString();
        localPath = in.readString();
        // Reads must follow writeToParcel's order exactly; swapping two readInt calls would
        // silently exchange, for example, minAyah and maxSura.
        audioInfo = in.readParcelable(AudioInfo.class.getClassLoader());
        minSura = in.readInt();
        minAyah = in.readInt();
        maxSura = in.readInt();
        maxAyah = in.readInt();
        // The flag travels as an int, 1 for true and 0 for false.
        restrictToRange = in.readInt() != 0;
        verseRepeat = in.readParcelable(AttemptCounter.class.getClassLoader());
        rangeRepeat = in.readParcelable(AttemptCounter.class.getClassLoader());
    }

    public VersePosition getStart() {
        return new VersePosition(minSura, minAyah);
    }

    public VersePosition getEnd() {
        return new VersePosition(maxSura, maxAyah);
    }

    /** True when the reciter's audio is one file per sura, timed by a database. */
    public boolean isGapless() {
        // Decided by audioInfo.gaplessDatabase, not by gaplessDatabasePath; a request without
        // audioInfo counts as one file per ayah.
        return audioInfo != null && !TextUtils.isEmpty(audioInfo.gaplessDatabase);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioPathFormat);
        dest.writeString(gaplessDatabasePath);
        dest.writeString(localPath);
        dest.writeParcelable(audioInfo, flags);
        dest.writeInt(minSura);
        dest.writeInt(minAyah);
        dest.writeInt(maxSura);
        dest.writeInt(maxAyah);
        dest.writeInt(restrictToRange ? 1 : 0);
        dest.writeParcelable(verseRepeat, flags);
        dest.writeParcelable(rangeRepeat, flags);
    }

    public static final Creator<AudioRequest> CREATOR = new Creator<AudioRequest>() {
        @Override
        public AudioRequest createFromParcel(Parcel in) {
            return new AudioRequest(in);
        }

        @Override
        public AudioRequest[] newArray(int size) {
            return new AudioRequest[size];
        }
    };
}
