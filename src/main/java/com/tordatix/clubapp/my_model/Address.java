/*
 * Plain holder for the parts of a postal address plus the raw text it came from, where every
 * setter also raises a shared updated flag so callers can tell whether any part was assigned after
 * construction.
 */
package com.tordatix.clubapp.my_model;

public class Address {
    private String street = null;
    private String streenum = null;
    private String zip = null;
    private String city = null;
    private String country = null;
    private String originalstring = null;
    /**
     * Starts false and becomes true on any setter call, even when the new value equals the old one
     * or is null; nothing in this class sets it back to false.
     */
    private boolean updated = false;

    /* -------------
     ----- GET -----
     ------------- */
    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getOriginalstring() {
        return originalstring;
    }

    public String getStreenum() {
        return streenum;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public boolean isUpdated() {
        return updated;
    }

    /* -------------
     ----- SET -----
     ------------- */
    public void setCity(String city) {
        this.city = city;
        this.updated = true;
    }

    public void setCountry(String country) {
        this.country = country;
        this.updated = true;
    }

    public void setOriginalstring(String originalstring) {
        this.originalstring = originalstring;
        this.updated = true;
    }

    public void setStreenum(String streenum) {
        this.streenum = streenum;
        this.updated = true;
    }

    public void setStreet(String street) {
        this.street = street;
        this.updated = true;
    }

    public void setZip(String zip) {
        this.zip = zip;
        this.updated = true;
    }
}
