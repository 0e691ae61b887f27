/*
 * Plain bean for an invitation, holding its numeric id, a code, an ident number with an entname,
 * and the first and last name.
 */
package com.tordatix.clubapp.my_model;

public final class Invite {
    private int id;
    private String code;
    /**
     * An int, unlike the idup text id in Event.
     */
    private int ident;
    private String entname;
    private String firstname;
    private String lastname;

    public String getCode() {
        return code;
    }

    public String getEntname() {
        return entname;
    }

    public String getFirstname() {
        return firstname;
    }

    public int getId() {
        return id;
    }

    public int getIdent() {
        return ident;
    }

    public String getLastname() {
        return lastname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEntname(String entname) {
        this.entname = entname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdent(int ident) {
        this.ident = ident;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }
}
