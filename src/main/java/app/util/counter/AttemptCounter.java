/*
 * Counts attempts for one keyY and keyX pair against a limit, and can be carried in a Parcel.
 * Callers set the key, increment after each attempt and ask isAllowed; a limit of -1 means no
 * limit.
 */
package app.util.counter;

import android.os.Parcel;
import android.os.Parcelable;

public class AttemptCounter implements Parcelable {

    public int count;
    public int limit;

    public int keyX;
    public int keyY;

    public AttemptCounter(int limit) {
        this.limit = limit;
    }

    /**
     * Fields are read in the order writeToParcel writes them (limit, keyX, keyY, count), so the
     * two must stay in step.
     */
    public AttemptCounter(Parcel in) {
        limit = in.readInt();
        keyX = in.readInt();
        keyY = in.readInt();
        count = in.readInt();
    }

    public void increment() {
        count++;
    }

    /**
     * The count resets only when the pair changes, so setting the same key again keeps the tally.
     */
    public void setKey(int keyY, int keyX) {
        if (keyY != this.keyY || keyX != this.keyX) {
            this.keyY = keyY;
            this.keyX = keyX;
            count = 0;
        }
    }

    public boolean isAllowed() {
        return (limit == -1) || (count < limit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limit);
        dest.writeInt(keyX);
        dest.writeInt(keyY);
        dest.writeInt(count);
    }

    public static final Creator<AttemptCounter> CREATOR = new Creator<AttemptCounter>() {
        @Override
        public AttemptCounter createFromParcel(Parcel in) {
            return new AttemptCounter(in);
        }

        @Override
        public AttemptCounter[] newArray(int size) {
            return new AttemptCounter[size];
        }
    };
}
