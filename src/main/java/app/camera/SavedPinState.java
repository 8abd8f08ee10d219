/*
 * Fields are written and read one by one in a fixed order. The Parcel constructor must read in
 * exactly the order writeToParcel writes, or later values are read from the wrong bytes.
 */
package app.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable state of one angle: five points stored as x/y doubles, style values, and the angle's
 * index.
 */
public class SavedPinState implements Parcelable {

    /**
     * The first three points; the fourth and fifth come after the booleans, and that placement is
     * part of the parcel layout.
     */
    public double point1X, point1Y, point2X, point2Y, point3X, point3Y;
    public int lineColor, fillColor, accentColor;
    public float strokeWidth, pinSize;
    public boolean filled, expanded;
    public double point4X, point4Y, point5X, point5Y;
    public int pinIndex;

    /**
     * Reads the layout of writeToParcel: six doubles, three ints, two floats, two bytes, four
     * doubles, one int.
     */
    public SavedPinState(Parcel in) {
        point1X = in.readDouble();
        point1Y = in.readDouble();
        point2X = in.readDouble();
        point2Y = in.readDouble();
        point3X = in.readDouble();
        point3Y = in.readDouble();
        lineColor = in.readInt();
        fillColor = in.readInt();
        accentColor = in.readInt();
        strokeWidth = in.readFloat();
        pinSize = in.readFloat();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        filled = in.readByte() != 0;
        expanded = in.readByte() != 0;
        point4X = in.readDouble();
        point4Y = in.readDouble();
        point5X = in.readDouble();
        point5Y = in.readDouble();
        pinIndex = in.readInt();
    }

    /**
     * Copies the coordinates out of the DoublePoint arguments, so later changes to those points do
     * not reach this state; strokeWidth and pinSize are stored without clamping.
     */
    public SavedPinState(DoublePoint point1, DoublePoint point2, DoublePoint point3, int lineColor, int fillColor, int accentColor, float strokeWidth, float pinSize, boolean filled, boolean expanded, DoublePoint point4, DoublePoint point5, int pinIndex) {
        this.point1X = point1.x;
        this.point1Y = point1.y;
        this.point2X = point2.x;
        this.point2Y = point2.y;
        this.point3X = point3.x;
        this.point3Y = point3.y;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
        this.accentColor = accentColor;
        this.strokeWidth = strokeWidth;
        this.pinSize = pinSize;
        this.filled = filled;
        this.expanded = expanded;
        this.point4X = point4.x;
        this.point4Y = point4.y;
        this.point5X = point5.x;
        this.point5Y = point5.y;
        this.pinIndex = pinIndex;
    }

    /**
     * Android's Parcelable mechanism uses this static CREATOR field to rebuild single instances
     * and arrays.
     */
    public static final Creator<SavedPinState> CREATOR = new Creator<SavedPinState>() {
        @Override
        public SavedPinState createFromParcel(Parcel in) {
            return new SavedPinState(in);
        }

        @Override
        public SavedPinState[] newArray(int size) {
            return new SavedPinState[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there is no special content to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(point1X);
        dest.writeDouble(point1Y);
        dest.writeDouble(point2X);
        dest.writeDouble(point2Y);
        dest.writeDouble(point3X);
        dest.writeDouble(point3Y);
        dest.writeInt(lineColor);
        dest.writeInt(fillColor);
        dest.writeInt(accentColor);
        dest.writeFloat(strokeWidth);
        dest.writeFloat(pinSize);
        // true is written as 1 and false as 0, matching the nonzero test used when reading.
        dest.writeByte((byte) (filled ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeDouble(point4X);
        dest.writeDouble(point4Y);
        dest.writeDouble(point5X);
        dest.writeDouble(point5Y);
        dest.writeInt(pinIndex);
    }
}
