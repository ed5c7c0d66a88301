/*
 * Holds one selectable option as a label, a value and a position, and lets it be passed between
 * Android components as a Parcelable; the parcel constructor and writeToParcel must keep the same
 * field order.
 */
package de.valvidex.core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DataOption implements Parcelable {

    public String value;

    public int position;

    public String label;

    public DataOption(int position, String label, String value) {
        this.value = value;
        this.position = position;
        this.label = label;
    }

    /**
     * Leaves position at its default of 0.
     */
    public DataOption(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Reads value, position and label in exactly the order writeToParcel writes them; reordering
     * one side without the other would put the strings into the wrong fields.
     */
    public DataOption(Parcel in) {
        value = in.readString();
        position = in.readInt();
        label = in.readString();
    }

    public static final Creator<DataOption> CREATOR = new Creator() {
        @Override
        public DataOption createFromParcel(Parcel in) {
            return new DataOption(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new DataOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(value);
        dest.writeInt(position);
        dest.writeString(label);
    }

    @Override
    public String toString() {
        // The text shows position and label but leaves out value.
        return "IDnowDataOption{" +
                "position=" + position +
                ", label='" + label + '\'' +
                '}';
    }
}
