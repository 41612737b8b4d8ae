/*
 * Carries a view's saved state across a Parcel together with a map of extra Bundles keyed by
 * string. writeToParcel writes the superclass state, then the entry count, then all keys as a
 * string array and all Bundles as a typed array, matched by index. The private constructor,
 * reached through CREATOR, reads these back in the same order and rebuilds the map pair by pair.
 * The public constructor starts with an empty map that callers fill before the state is saved.
 */
package app.view.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.StringHelper;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState
{
    /**
     * The ClassLoader overload passes the loader through to AbsSavedState so the nested super
     * state is read with it; the plain overload passes null.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel param1Parcel) {
            return new ExtendableSavedState(param1Parcel, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel param1Parcel, ClassLoader param1ClassLoader) {
            return new ExtendableSavedState(param1Parcel, param1ClassLoader);

        }

        public ExtendableSavedState[] newArray(int param1Int) {
            return new ExtendableSavedState[param1Int];
        }
    };
    public final SimpleArrayMap<String, Bundle> states;

    private ExtendableSavedState(Parcel paramParcel, ClassLoader paramClassLoader) {
        super(paramParcel, paramClassLoader);
        // Both arrays are sized from this count, so keys and Bundles must be read in exactly the
        // order writeToParcel wrote them; a count of 0 yields an empty map.
        int i = paramParcel.readInt();
        String[] arrayOfString = new String[i];
        paramParcel.readStringArray(arrayOfString);
        Bundle[] arrayOfBundle = new Bundle[i];
        paramParcel.readTypedArray(arrayOfBundle, Bundle.CREATOR);
        this.states = new SimpleArrayMap<String, Bundle>(i);
        for (int j = 0; ; j++) {
            if (j >= i) {
                return;
            }
            this.states.put(arrayOfString[j], arrayOfBundle[j]);
        }
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeParcelable(getSuperState(), paramInt);
        int i = this.states.size();
        paramParcel.writeInt(i);
        String[] arrayOfString = new String[i];
        Bundle[] arrayOfBundle = new Bundle[i];
        // Keys and values are copied by index, so position j in both arrays always belongs to the
        // same entry.
        for (int j = 0; ; j++) {
            if (j >= i) {
                paramParcel.writeStringArray(arrayOfString);
                paramParcel.writeTypedArray(arrayOfBundle, 0);
                return;
            }
            arrayOfString[j] = this.states.keyAt(j);
            arrayOfBundle[j] = this.states.valueAt(j);
        }
    }

    public ExtendableSavedState(Parcelable paramParcelable) {
        super(paramParcelable);
        this.states = new SimpleArrayMap();
    }

    public String toString() {
        // The hex identity hash tells instances apart in logs.
        return StringHelper.newBuilder("ExtendableSavedState{").append(Integer.toHexString(System.identityHashCode(this))).append(" states=").append(this.states).append("}").toString();
    }
}
