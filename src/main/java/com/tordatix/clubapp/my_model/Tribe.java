/*
 * Tribe record of string ids, an entname and a parent name, plus admin and added flags, with
 * getters and setters. Both booleans start false, and the strings start null.
 */
package com.tordatix.clubapp.my_model;

public final class Tribe {
    private String ident;
    private String entname;
    private String parent;
    private boolean isAdmin;
    private String idparent;
    private String ida;
    private boolean isAdded;

    public String getEntname() {
        return entname;
    }

    public String getIda() {
        return ida;
    }

    public String getIdent() {
        return ident;
    }

    public String getIdparent() {
        return idparent;
    }

    /**
     * The admin getter uses the get prefix, while the added flag below uses is and setAdded.
     */
    public boolean getIsAdmin() {
        return isAdmin;
    }

    /**
     * No setter for parent appears here, so it keeps whatever value it was given elsewhere.
     */
    public String getParent() {
        return parent;
    }

    public boolean isAdded() {
        return isAdded;
    }

    /**
     * Writes the isAdded field, which isAdded() reads back.
     */
    public void setAdded(final boolean added) {
        isAdded = added;
    }

    public void setEntname(final String entname) {
        this.entname = entname;
    }

    public void setIda(final String ida) {
        this.ida = ida;
    }

    public void setIdent(final String ident) {
        this.ident = ident;
    }

    public void setIdparent(final String idparent) {
        this.idparent = idparent;
    }

    public void setIsAdmin(final boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
}
