/*
 * Employee profile that can be built field by field through setters or rebuilt from an Android
 * Parcel. The public no-argument constructor leaves the four text fields as empty strings and the
 * three lists empty. A Parcel round trip goes through writeToParcel and the private parcel
 * constructor in the same field order, including a typed list of Location and two string lists.
 * getFullName builds a display name that tolerates null name parts.
 */
package com.tordatix.clubapp.my_model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class Employee implements Parcelable {
    /**
     * Android uses this field by name to recreate Employee objects from a Parcel.
     */
    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel in) {
            return new Employee(in);
        }

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };
    private int ident;
    private int iduser;
    /**
     * These empty-string defaults apply only to the public constructor; after a parcel round trip
     * the values are whatever was written, which can be null.
     */
    private String firstname = "";
    private String lastname = "";
    private String job = "";
    private String biography = "";
    private String video;
    private String videoUri;
    private String location;
    private String advancedProfile;
    private ArrayList<Location> locationList = new ArrayList<>();
    private List<String> tribeList = new ArrayList<>();
    private List<String> identList = new ArrayList<>();

    public Employee() {

    }

    /**
     * The order must match writeToParcel: iduser, eight strings, ident, then the location list and
     * the two string lists. Each string list needs a fresh list before readStringList fills it.
     */
    private Employee(Parcel in) {
        iduser = in.readInt();
        firstname = in.readString();
        lastname = in.readString();
        job = in.readString();
        biography = in.readString();
        video = in.readString();
        location = in.readString();
        advancedProfile = in.readString();
        videoUri = in.readString();
        ident = in.readInt();
        // The Location.CREATOR passed here must match the writeTypedList call in writeToParcel.
        locationList = in.createTypedArrayList(Location.CREATOR);
        tribeList = new ArrayList<>();
        in.readStringList(tribeList);
        identList = new ArrayList<>();
        in.readStringList(identList);
    }

    public String getBiography() {
        return biography;
    }

    public String getFirstname() {
        return firstname;
    }

    /**
     * Joins the available name parts with a single space only when both are non-null. With
     * firstname "Ana" and lastname null it returns "Ana"; with both null it returns the empty
     * string.
     */
    public String getFullName() {
        if (firstname != null && lastname != null) {
            return firstname + " " + lastname;
        } else {

            if (firstname != null)
                return firstname;
            else {
                if (lastname != null)
                    return lastname;
                else
                    return "";
            }
        }
    }

    public int getIdent() {
        return ident;
    }

    public List<String> getIdentList() {
        return identList;
    }

    public int getIduser() {
        return iduser;
    }

    public String getJob() {
        return job;
    }

    public String getLastname() {
        return lastname;
    }

    public ArrayList<Location> getLocationList() {
        return locationList;
    }

    public List<String> getTribeList() {
        return tribeList;
    }

    public String getVideoUri() {
        return videoUri;
    }

    /**
     * Returns the raw stored string rather than a boolean; the has prefix here and on the next two
     * methods does not mean a test.
     */
    public String hasAdvancedProfile() {
        return advancedProfile;
    }

    public String hasLocation() {
        return location;
    }

    public String hasVideo() {
        return video;
    }

    public void setAdvancedProfile(String advancedProfile) {
        this.advancedProfile = advancedProfile;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setIdent(int ident) {
        this.ident = ident;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this object.
     */
    public void setIdentList(List<String> identList) {
        this.identList = identList;
    }

    public void setIduser(int iduser) {
        this.iduser = iduser;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationList(ArrayList<Location> locationList) {
        this.locationList = locationList;
    }

    public void setTribeList(List<String> tribeList) {
        this.tribeList = tribeList;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the parcel constructor reads; a new field must be added at the same
     * place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iduser);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(job);
        dest.writeString(biography);
        dest.writeString(video);
        dest.writeString(location);
        dest.writeString(advancedProfile);
        dest.writeString(videoUri);
        dest.writeInt(ident);
        dest.writeTypedList(locationList);
        dest.writeStringList(tribeList);
        dest.writeStringList(identList);
    }
}
