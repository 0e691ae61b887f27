/*
 * Customer billing record: address parts, email, enterprise and VAT numbers, id and name, all held
 * as strings with plain getters and setters. It is not Parcelable and has no constructor, so every
 * field starts null.
 */
package com.tordatix.clubapp.my_model;

public final class StripeCustomer {

    /**
     * Each getter returns null until its matching setter has run.
     */
    private String address_city;
    private String address_line1;
    private String address_line2;
    private String address_state;
    private String address_zip;
    private String email;
    private String entreprise_number;
    private String id;
    private String name;
    private String vat_number;

    /**
     * Getters return stored values unchanged, with no trimming, defaults or validation.
     */
    public String getAddress_city() {
        return address_city;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public String getAddress_line2() {
        return address_line2;
    }

    public String getAddress_state() {
        return address_state;
    }

    public String getAddress_zip() {
        return address_zip;
    }

    public String getEmail() {
        return email;
    }

    public String getEntreprise_number() {
        return entreprise_number;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVat_number() {
        return vat_number;
    }

    /**
     * Setters store whatever they are given, including null and empty strings, with no checks.
     */
    public void setAddress_city(final String address_city) {
        this.address_city = address_city;
    }

    public void setAddress_line1(final String address_line1) {
        this.address_line1 = address_line1;
    }

    public void setAddress_line2(final String address_line2) {
        this.address_line2 = address_line2;
    }

    public void setAddress_state(final String address_state) {
        this.address_state = address_state;
    }

    public void setAddress_zip(final String address_zip) {
        this.address_zip = address_zip;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setEntreprise_number(final String entreprise_number) {
        this.entreprise_number = entreprise_number;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setVat_number(final String vat_number) {
        this.vat_number = vat_number;
    }
}
