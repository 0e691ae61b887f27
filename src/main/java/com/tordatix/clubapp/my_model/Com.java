/*
 * Read-only communication record carried between Android components as a Parcelable. Instances are
 * built only through CREATOR, which calls the private parcel constructor, and are written back by
 * writeToParcel. The two methods must read and write the same values in the same order, because a
 * Parcel holds no field names. setSeen is the only mutator.
 */
package com.tordatix.clubapp.my_model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Com implements Parcelable {
    /**
     * Android finds this static field by name to rebuild Com objects and arrays of them from a
     * Parcel.
     */
    public static final Creator<Com> CREATOR = new Creator<Com>() {
        @Override
        public Com createFromParcel(Parcel in) {
            return new Com(in);
        }

        @Override
        public Com[] newArray(int size) {
            return new Com[size];
        }
    };
    private String comId;
    private String subject;
    private String message;
    private String senderId;
    private String senderFirstname;
    private String senderLastname;
    private String receiverId;
    private String receiverFirstname;
    private String receiverLastname;
    private String date_communication;
    private String date_expiry;
    private int answer_possibility;
    private String date;
    private String time;
    private int ucomId;
    private String entname;
    private String ident;
    private String logo;
    private boolean seen;
    private int importanceId;

    /**
     * Reads in exactly the order writeToParcel writes: twelve strings from comId to entname, then
     * two ints, one byte, and logo last. Inserting or reordering a read shifts every later value.
     */
    private Com(Parcel in) {
        comId = in.readString();
        subject = in.readString();
        message = in.readString();
        senderId = in.readString();
        senderFirstname = in.readString();
        senderLastname = in.readString();
        receiverId = in.readString();
        receiverFirstname = in.readString();
        receiverLastname = in.readString();
        date_communication = in.readString();
        date = in.readString();
        time = in.readString();
        ident = in.readString();
        entname = in.readString();
        answer_possibility = in.readInt();
        ucomId = in.readInt();
        // A boolean travels as one byte, so 1 becomes true and 0 becomes false; any non-zero byte
        // also reads as true.
        seen = in.readByte() != 0;
        logo = in.readString();
    }

    public int getAnswer_possibility() {
        return answer_possibility;
    }

    public String getComId() {
        return comId;
    }

    public String getDate() {
        return date;
    }

    public String getDate_communication() {
        return date_communication;
    }

    public String getDate_expiry() {
        return date_expiry;
    }

    public String getEntname() {
        return entname;
    }

    public String getIdent() {
        return ident;
    }

    public int getImportanceId() {
        return importanceId;
    }

    public String getLogo() {
        return logo;
    }

    public String getMessage() {
        return message;
    }

    public String getReceiverFirstname() {
        return receiverFirstname;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverLastname() {
        return receiverLastname;
    }

    public String getSenderFirstname() {
        return senderFirstname;
    }

    public String getSenderLastname() {
        return senderLastname;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }

    public int getUcomId() {
        return ucomId;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns 0 because no file descriptors are written. The writes below must stay in step with
     * the parcel constructor, and a new field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comId);
        dest.writeString(subject);
        dest.writeString(message);
        dest.writeString(senderId);
        dest.writeString(senderFirstname);
        dest.writeString(senderLastname);
        dest.writeString(receiverId);
        dest.writeString(receiverFirstname);
        dest.writeString(receiverLastname);
        dest.writeString(date_communication);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(ident);
        dest.writeString(entname);
        dest.writeInt(answer_possibility);
        dest.writeInt(ucomId);
        // Encodes seen as 1 or 0 to match the byte read in the constructor.
        dest.writeByte((byte) (seen ? 1 : 0));
        dest.writeString(logo);
    }
}
