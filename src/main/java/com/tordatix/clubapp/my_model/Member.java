/*
 * Member record holding a user id, first and last name, an int participate value, an entity string
 * array, an entname and a checked flag. It is a Parcelable whose Parcel constructor reads the same
 * six fields that writeToParcel writes, in the same order. The entity array is not among those six
 * fields.
 */
package com.tordatix.clubapp.my_model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Member implements Parcelable {
    private int iduser;
    private String firstname;
    private String lastname;
    private int participate;
    private String[] entity;
    private String entname;
    private boolean checked;

    /**
     * Leaves ints at 0, strings and entity at null, and checked at false.
     */
    public Member() {
    }

    public Member(final Parcel in) {
        iduser = in.readInt();
        firstname = in.readString();
        lastname = in.readString();
        participate = in.readInt();
        entname = in.readString();
        // The flag travels as one byte, and any nonzero byte reads as true. writeToParcel writes
        // only 1 or 0.
        checked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String[] getEntity() {
        return entity;
    }

    public String getEntname() {
        return entname;
    }

    public String getFirstname() {
        return firstname;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show through
     * getEntity.
     */
    public void setEntity(final String[] entity) {
        this.entity = entity;
    }

    public void setEntname(final String entname) {
        this.entname = entname;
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

    public static final Creator<Member> CREATOR = new Creator<Member>() {
        public Member createFromParcel(final Parcel source) {
            return new Member(source);
        }

        public Member[] newArray(final int size) {
            return new Member[size];
        }
    };

    /**
     * The order here is iduser, firstname, lastname, participate, entname, checked. It must match
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(iduser);
        out.writeString(firstname);
        out.writeString(lastname);
        out.writeInt(participate);
        out.writeString(entname);
        out.writeByte((byte) (checked ? 1 : 0));
    }
}
