/*
 * Location record with two ids, a file name and path, a third id and two float coordinates, passed
 * between Android components as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so any added or reordered field must change in both places.
 */
package com.tordatix.clubapp.my_model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Location implements Parcelable {
    private int olId;
    private int ident;
    private String filename;
    private String path;

    private int oluId;

    private float coordX;
    private float coordY;

    /**
     * Coordinates start at -1 and the strings at empty rather than null. The three ints are left
     * at their default of 0.
     */
    public Location() {
        coordX = -1;
        coordY = -1;

        filename = "";
        path = "";

    }

    /**
     * Reads seven values in write order: int, int, string, string, int, float, float.
     */
    public Location(final Parcel in) {
        olId = in.readInt();
        ident = in.readInt();
        filename = in.readString();
        path = in.readString();

        oluId = in.readInt();

        coordX = in.readFloat();
        coordY = in.readFloat();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getCoordX() {
        return coordX;
    }

    public float getCoordY() {
        return coordY;
    }

    public String getFilename() {
        return filename;
    }

    public int getIdent() {
        return ident;
    }

    public int getOlId() {
        return olId;
    }

    public int getOluId() {
        return oluId;
    }

    public String getPath() {
        return path;
    }

    public void setCoordX(float coordX) {
        this.coordX = coordX;
    }

    public void setCoordY(float coordY) {
        this.coordY = coordY;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setIdent(int ident) {
        this.ident = ident;
    }

    public void setOlId(int olId) {
        this.olId = olId;
    }

    public void setOluId(int oluId) {
        this.oluId = oluId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Android rebuilds parcelled objects through this static field, and createFromParcel hands the
     * parcel to the Parcel constructor.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * Flags are not used. The write order here fixes the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(olId);
        out.writeInt(ident);
        out.writeString(filename);
        out.writeString(path);

        out.writeInt(oluId);

        out.writeFloat(coordX);
        out.writeFloat(coordY);
    }
}
