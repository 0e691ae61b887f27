/*
 * Invite holding a list of idents, an email or phone value, a status and a language. Callers fill
 * the list through its getter, since there is no setter for it.
 */
package com.tordatix.clubapp.my_model;

import java.util.ArrayList;
import java.util.List;

public final class TribeInvite {
    private List<String> identList;
    private String emailOrPhone;
    private String status;
    private String language;

    /**
     * Creates the list at construction, so getIdentList never returns null.
     */
    public TribeInvite() {
        identList = new ArrayList<>();
    }

    public String getEmailOrPhone() {
        return emailOrPhone;
    }

    /**
     * Returns the live list, so adding to the result changes this invite.
     */
    public List<String> getIdentList() {
        return identList;
    }

    public String getLanguage() {
        return language;
    }

    public String getStatus() {
        return status;
    }

    public void setEmailOrPhone(final String emailOrPhone) {
        this.emailOrPhone = emailOrPhone;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }

    public void setStatus(final String status) {
        this.status = status;
    }
}
