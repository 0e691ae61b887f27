/*
 * Event or activity record with a team, a participant, a participation state, an address and three
 * timestamps, passed between Android components as a Parcelable. The parcel constructor and
 * writeToParcel share one fixed order and encode each Date as epoch milliseconds, with -1 standing
 * for null. Several getters format the start time adt into display strings and return an empty
 * string when it is null. The rest are plain accessors and setters.
 */
package com.tordatix.clubapp.my_model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public final class Event implements Parcelable {
    /**
     * Android finds this field by name to rebuild Event objects from a Parcel.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    private String idup;
    private String teamname;
    private String aname;
    /**
     * Stored as text; isSeen treats the exact string "1" as seen.
     */
    private String seen;
    private String firstname;
    private String lastname;
    private int iduser;
    private int participate;
    private int teamid;
    private int idae;
    private int batch_id;
    private int part_limit;
    private String reason;
    private String street;
    private String streetnumber;
    private String cityname;
    private String cityzip;
    private String originalsaddress;
    private String countrycode;
    private String adesc;
    /**
     * Start time, used by every date-formatting getter.
     */
    private Date adt;
    private Date end_time;
    private Date response_limit;
    private int visible_all;
    private String ufFirstname;
    private String ufLastname;
    private int participate_waiting;
    private int is_deleted;
    private String logo;
    private int importanceId;

    public Event() {
    }

    /**
     * Reads twenty strings and ints in the same order writeToParcel writes them, then three longs
     * for the dates, then the remaining fields. Reordering any read shifts all later values.
     */
    protected Event(Parcel in) {
        idup = in.readString();
        teamname = in.readString();
        aname = in.readString();
        seen = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        iduser = in.readInt();
        participate = in.readInt();
        teamid = in.readInt();
        idae = in.readInt();
        batch_id = in.readInt();
        part_limit = in.readInt();
        reason = in.readString();
        street = in.readString();
        streetnumber = in.readString();
        cityname = in.readString();
        cityzip = in.readString();
        originalsaddress = in.readString();
        countrycode = in.readString();
        adesc = in.readString();

        // A stored -1 means the date was null when written; any other long is turned back into a
        // Date with that many milliseconds.
        long tmpAdt = in.readLong();
        adt = tmpAdt == -1 ? null : new Date(tmpAdt);

        long tmpEnd = in.readLong();
        end_time = tmpEnd == -1 ? null : new Date(tmpEnd);

        long tmpResponse = in.readLong();
        response_limit = tmpResponse == -1 ? null : new Date(tmpResponse);

        visible_all = in.readInt();
        ufFirstname = in.readString();
        ufLastname = in.readString();
        participate_waiting = in.readInt();
        is_deleted = in.readInt();
        importanceId = in.readInt();
        logo = in.readString();
    }

    public String getAdesc() {
        return adesc;
    }

    public Date getAdt() {
        return adt;
    }

    public String getAname() {
        return aname;
    }

    public int getBatch_id() {
        return batch_id;
    }

    public String getCityname() {
        return cityname;
    }

    public String getCityzip() {
        return cityzip;
    }

    public String getCountrycode() {
        return countrycode;
    }

    @SuppressLint("SimpleDateFormat")
    public String getDate() {
        // Uses the device's default locale, so the literal "à" separator stays fixed while digits
        // follow that locale. The hour is not zero-padded but minutes are, so a start of 9:05 ends
        // in "à 9:05". A new formatter is created on every call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy à H:mm");
        return this.adt == null ? "" : dateFormat.format(this.adt);
    }

    @SuppressLint("SimpleDateFormat")
    public String getDay() {
        // Two-digit day of the month, so day 7 gives "07".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        return this.adt == null ? "" : dateFormat.format(this.adt);
    }

    public Date getEnd_time() {
        return end_time;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getFullName() {
        // Plain concatenation: if either part is null, Java writes it as the text null, so a
        // missing lastname gives "Ana null".
        return firstname + " " + lastname;
    }

    public int getIdae() {
        return idae;
    }

    public String getIdup() {
        return idup;
    }

    public int getIduser() {
        return iduser;
    }

    public int getImportanceId() {
        return importanceId;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public String getLastname() {
        return lastname;
    }

    public String getLogo() {
        return logo;
    }

    @SuppressLint("SimpleDateFormat")
    public String getMonth() {
        // Abbreviated month name in French, whatever the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM", Locale.FRENCH);
        return this.adt == null ? "" : dateFormat.format(this.adt);
    }

    public String getOriginalsaddress() {
        return originalsaddress;
    }

    public int getPart_limit() {
        return part_limit;
    }

    public int getParticipate() {
        return participate;
    }

    public int getParticipate_waiting() {
        return participate_waiting;
    }

    public String getReason() {
        return reason;
    }

    public Date getResponse_limit() {
        return response_limit;
    }

    public String getSeen() {
        return seen;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetnumber() {
        return streetnumber;
    }

    public int getTeamid() {
        return teamid;
    }

    public String getTeamname() {
        return teamname;
    }

    public String getTime() {
        // Hour without padding and two-digit minutes, so 14:07 gives "14:07" and 9:05 gives
        // "9:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm", Locale.FRENCH);
        return this.adt == null ? "" : dateFormat.format(this.adt);
    }

    public String getUfFirstname() {
        return ufFirstname;
    }

    public String getUfLastname() {
        return ufLastname;
    }

    public int getVisible_all() {
        return visible_all;
    }

    @SuppressLint("SimpleDateFormat")
    public String getYear() {
        // Four-digit year of adt, or an empty string when adt is null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.FRENCH);
        return this.adt == null ? "" : dateFormat.format(this.adt);
    }

    public boolean isSeen() {
        // seen must be non-null here, because equals is called on it. Only the exact string "1"
        // counts as seen; "true" or " 1" do not.
        return seen.equals("1");
    }

    public void setAdesc(String adesc) {
        this.adesc = adesc;
    }

    public void setAdt(Date adt) {
        this.adt = adt;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public void setBatch_id(int batch_id) {
        this.batch_id = batch_id;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setCityzip(String cityzip) {
        this.cityzip = cityzip;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setIdae(int idae) {
        this.idae = idae;
    }

    public void setIdup(String idup) {
        this.idup = idup;
    }

    public void setIduser(int iduser) {
        this.iduser = iduser;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setOriginalsaddress(String originalsaddress) {
        this.originalsaddress = originalsaddress;
    }

    public void setPart_limit(int part_limit) {
        this.part_limit = part_limit;
    }

    public void setParticipate(int participate) {
        this.participate = participate;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResponse_limit(Date response_limit) {
        this.response_limit = response_limit;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetnumber(String streetnumber) {
        this.streetnumber = streetnumber;
    }

    public void setTeamid(int teamid) {
        this.teamid = teamid;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public void setVisible_all(int visible_all) {
        this.visible_all = visible_all;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the fields in the order the parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idup);
        dest.writeString(teamname);
        dest.writeString(aname);
        dest.writeString(seen);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeInt(iduser);
        dest.writeInt(participate);
        dest.writeInt(teamid);
        dest.writeInt(idae);
        dest.writeInt(batch_id);
        dest.writeInt(part_limit);
        dest.writeString(reason);
        dest.writeString(street);
        dest.writeString(streetnumber);
        dest.writeString(cityname);
        dest.writeString(cityzip);
        dest.writeString(originalsaddress);
        dest.writeString(countrycode);
        dest.writeString(adesc);
        // Each null date is written as -1 so the reader can tell it apart from a real timestamp.
        dest.writeLong(adt != null ? adt.getTime() : -1);
        dest.writeLong(end_time != null ? end_time.getTime() : -1);
        dest.writeLong(response_limit != null ? response_limit.getTime() : -1);
        dest.writeInt(visible_all);
        dest.writeString(ufFirstname);
        dest.writeString(ufLastname);
        dest.writeInt(participate_waiting);
        dest.writeInt(is_deleted);
        dest.writeInt(importanceId);
        dest.writeString(logo);
    }
}
