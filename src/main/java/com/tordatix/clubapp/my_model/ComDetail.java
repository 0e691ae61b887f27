/*
 * Read-only detail view of one communication, moved between Android components as a Parcelable.
 * CREATOR calls the private parcel constructor, and writeToParcel produces the matching byte
 * layout. Unlike Com, the id and sender id are ints here. Both serialising methods must keep the
 * same order: two ints, seven strings, then two ints.
 */
package com.tordatix.clubapp.my_model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ComDetail implements Parcelable {
    /**
     * Android looks up this field by name to rebuild ComDetail objects from a Parcel.
     */
    public static final Creator<ComDetail> CREATOR = new Creator<ComDetail>() {
        @Override
        public ComDetail createFromParcel(Parcel in) {
            return new ComDetail(in);
        }

        @Override
        public ComDetail[] newArray(int size) {
            return new ComDetail[size];
        }
    };
    private int id;
    private int senderId;
    private String senderFirstname;
    private String senderLastname;
    private String subject;
    private String message;
    private String date_limit_answer;
    private String date_expiry;
    private String date_communication;
    private int answer_possibility;
    private int importanceId;

    /**
     * Reads values in the same order writeToParcel writes them. Swapping any two reads of the same
     * type would silently put values into the wrong fields, and swapping reads of different types
     * would misread the stream.
     */
    private ComDetail(Parcel in) {
        id = in.readInt();
        senderId = in.readInt();
        senderFirstname = in.readString();
        senderLastname = in.readString();
        subject = in.readString();
        message = in.readString();
        date_limit_answer = in.readString();
        date_expiry = in.readString();
        date_communication = in.readString();
        answer_possibility = in.readInt();
        importanceId = in.readInt();
    }

    public int getAnswer_possibility() {
        return answer_possibility;
    }

    public String getDate_communication() {
        return date_communication;
    }

    public String getDate_expiry() {
        return date_expiry;
    }

    public String getDate_limit_answer() {
        return date_limit_answer;
    }

    public int getId() {
        return id;
    }

    public int getImportanceId() {
        return importanceId;
    }

    public String getMessage() {
        return message;
    }

    public String getSenderFirstname() {
        return senderFirstname;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderLastname() {
        return senderLastname;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id and senderId first and answer_possibility and importanceId last, mirroring the
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(senderId);
        dest.writeString(senderFirstname);
        dest.writeString(senderLastname);
        dest.writeString(subject);
        dest.writeString(message);
        dest.writeString(date_limit_answer);
        dest.writeString(date_expiry);
        dest.writeString(date_communication);
        dest.writeInt(answer_possibility);
        dest.writeInt(importanceId);
    }
}
