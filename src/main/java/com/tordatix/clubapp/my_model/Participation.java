/*
 * Participation record with a user id, names and two int participate counters, built only by
 * unparcelling. The constructor is private, so CREATOR is the one way to get an instance.
 */
package com.tordatix.clubapp.my_model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Participation implements Parcelable {
    private int iduser;
    private String firstname;
    private String lastname;
    private int participate;
    private int participate_waiting;

    /**
     * The read order (iduser, participate, firstname, lastname, participate_waiting) differs from
     * the field order, and writeToParcel follows it too.
     */
    private Participation(final Parcel in) {
        iduser = in.readInt();

        participate = in.readInt();

        firstname = in.readString();
        lastname = in.readString();

        participate_waiting = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFirstname() {
        return firstname;
    }

    /**
     * Joins with one space. Java string concatenation turns a null name into "null", so "Ann" and
     * null give "Ann null".
     */
    public String getFullName() {
        return firstname + " " + lastname;
    }

    public int getIduser() {
        return iduser;
    }

    public String getLastname() {
        return lastname;
    }

    public int getParticipate() {
        return participate;
    }

    /**
     * Has no setter, so this value comes only from the parcel.
     */
    public int getParticipate_waiting() {
        return participate_waiting;
    }

    public void setFirstname(final String firstname) {
        this.firstname = firstname;
    }

    public void setIduser(final int iduser) {
        this.iduser = iduser;
    }

    public void setLastname(final String lastname) {
        this.lastname = lastname;
    }

    public void setParticipate(final int participate) {
        this.participate = participate;
    }

    public static final Creator<Participation> CREATOR = new Creator<Participation>() {
        public Participation createFromParcel(final Parcel source) {
            return new Participation(source);
        }

        public Participation[] newArray(final int size) {
            return new Participation[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(iduser);
        out.writeInt(participate);
        out.writeString(firstname);
        out.writeString(lastname);
        out.writeInt(participate_waiting);
    }
}
