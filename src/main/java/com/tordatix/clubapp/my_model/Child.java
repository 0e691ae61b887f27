package com.tordatix.clubapp.my_model;

/**
 * Person linked to the user (a "child"), read by Gson from the user's child list. The user and
 * the "add a person" choice (id -1) are built with the two-argument constructor.
 */
public final class Child {
    private int iduser2;
    private String firstname;
    private String lastname;

    public Child(int iduser2, String firstname) {
        this.iduser2 = iduser2;
        this.firstname = firstname;
    }

    public int getIduser2() {
        return iduser2;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname == null ? "" : lastname;
    }
}
