/*
 * Loads three lookup tables from the model (languages, status codes and sub-entities) each time
 * the screen resumes, and keeps the progress indicator visible until all three response callbacks
 * have run. It then turns the view's filled mail and phone rows into TribeInvite objects and
 * validates them. Valid rows go out as one JSON invite request, and the reply either closes the
 * screen or shows an error. The emptiness checks rebuild mailList, phoneList and their row
 * indices, so they must run before the readiness checks and invite(), which read those lists.
 */
package com.tordatix.clubapp.contract.tribe_invite;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPattern;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.SpinnerItem;
import com.tordatix.clubapp.my_model.TribeInvite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invite presenter.
 */

public final class TribeInvitePresenter implements TribeInviteMvp.Presenter {

    /**
     * Both are read from the bundle, and only when both keys are present; otherwise they stay
     * null. ident is the parent entity sent with every request and the default target of an
     * invite, and entname is its display name.
     */
    private String ident, entname;

    // Load control.
    private boolean entitiesLoaded, statusLoaded, langLoaded;

    /**
     * Rebuilt by each emptiness check, and hold only the non-blank rows, in grid order.
     */
    private List<TribeInvite> mailList, phoneList;
    /**
     * Entry k holds the grid row of list entry k, so validation can reach the field that produced
     * it; for example, filled rows 0 and 2 give [0, 2].
     */
    private List<Integer> mailIndice, phoneIndice;

    private TribeInviteMvp.Model model;
    private MyPreferences prefs;
    /**
     * statusMap maps a status code such as "gest", "adm" or "mem" to its idstatus, tribeMap maps
     * an entity name to its ident, and langMap maps an upper-cased language name to its code. A
     * duplicate name overwrites the earlier entry.
     */
    private HashMap<String, String> statusMap, tribeMap, langMap;
    /**
     * Written through the setter and read through the getter; no other code here uses it.
     */
    private int selectedChoice;
    private List<String> langList;
    private List<SpinnerItem> spinnerItemTribeList;

    // Main elements.
    private TribeInviteMvp.View view;



    TribeInvitePresenter(TribeInviteMvp.View view) {
        this.view = view;
        this.model = new TribeInviteModel(this, view.getContext());
        // Reuses the existing preferences instance when one has already been created, and
        // otherwise builds one from the application context.
        this.prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());
        this.langMap = new HashMap<>();
        this.langList = new ArrayList<>();
        this.spinnerItemTribeList = new ArrayList<>();
        this.tribeMap = new HashMap<>();
        this.statusMap = new HashMap<>();
        // Runs in the constructor so that ident and the title are set before onResume sends any
        // request.
        this.getFromBundle();
    }



    /**
     * Starts all the data requests.
     */
    private void getAllData() {
        view.showProgress();
        // Clears the three flags first, so the progress indicator stays up until every callback of
        // this round has run.
        resetLoad();
        this.getLang();
        this.getStatusCode();
        this.getSubEntities();
    }

    /**
     * Bundle.
     */
    private void getFromBundle() {
        if (view.getBundle() != null) {
            if (view.getBundle().containsKey("ident") && view.getBundle().containsKey("entname")) {
                this.ident = view.getBundle().getString("ident");
                this.entname = view.getBundle().getString("entname");
                view.setTitle(this.entname); // Set title.
            }
        }
    }

    /**
     * Called when a load just finished.
     */
    private void onLoadFinished() {
        // Each callback calls this method, so the indicator is hidden only by whichever of the
        // three responses arrives last.
        if (entitiesLoaded && statusLoaded && langLoaded) {
            view.hideProgress();
        } else {
            view.showProgress();
        }
    }

    /**
     * Resets the load flags before requests.
     */
    private void resetLoad() {
        // The flags are set back to true only by the matching response callbacks.
        entitiesLoaded = statusLoaded = langLoaded = false;
        this.onLoadFinished();
    }



    /**
     * Requests the language list.
     */
    @Override
    public void getLang() {
        if (prefs.contains("token")) { // We need the token.
            // Both collections are emptied before the request, so reloading on each resume does
            // not duplicate entries.
            this.langList.clear();
            this.langMap.clear();
            model.getLangRequest();
        }
    }

    @Override
    public List<String> getLangList() {
        return this.langList;
    }

    @Override
    public void getLangResponse(JSONObject response) {
        if (response != null) {
            try {
                // Only RESP "1" is parsed; any other value leaves the list empty but still counts
                // as loaded.
                if (response.getString("RESP").equals("1")) {
                    JSONObject langObj = response.getJSONObject("languages");
                    Iterator<String> iter = langObj.keys();
                    while (iter.hasNext()) {
                        JSONObject ob = langObj.getJSONObject(iter.next());
                        // The upper-cased name serves both as the display entry and as the map
                        // key, so getLanguage needs the upper-cased form; for example, "fr" is
                        // stored as "FR".
                        this.langList.add(ob.getString("name_abstract").toUpperCase());
                        this.langMap.put(ob.getString("name_abstract").toUpperCase(), ob.getString("code"));
                    }
                }
            } catch (JSONException ignored) {}
        }
        // Set even when the response is null or a JSON error interrupted parsing, so the progress
        // indicator can still be hidden.
        this.langLoaded = true;
        this.onLoadFinished();
    }

    @Override
    public String getLanguage(String name) {
        // Returns null for a name that is not in the map.
        return this.langMap.get(name);
    }

    @Override
    public int getSelectedChoice() {
        return this.selectedChoice;
    }

    @Override
    public List<SpinnerItem> getSpinnerItemTribeList() {
        return this.spinnerItemTribeList;
    }

    /**
     * Get status code for each position.
     * @param position int
     * @return String
     */
    @Override
    public String getStatusCode(int position) {
        // Position 1 maps to "gest" and 2 to "adm"; every other position, including 0, falls
        // through to "mem". The result is null when the map has no such key.
        switch (position) {
            case 1:
                return statusMap.get("gest");
            case 2:
                return statusMap.get("adm");
        }
        return statusMap.get("mem");
    }

    /**
     * Fill status code map.
     */
    @Override
    public void getStatusCode() {
        if (prefs.contains("token")) { // We need the token.
            this.statusMap.clear();
            // The status codes are requested for the current parent entity.
            model.getStatusCodeRequest(this.prefs.getToken(), this.ident);
        }
    }

    @Override
    public void getStatusCodeResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("RESP").equals("1")) {
                    JSONArray jarray = response.getJSONArray("DATA");
                    for (int i=0; i<jarray.length(); ++i) {
                        JSONObject ob = jarray.getJSONObject(i);
                        // Each DATA element adds a pair of statuscode to idstatus.
                        this.statusMap.put(ob.getString("statuscode"), ob.getString("idstatus"));
                    }
                }
            } catch (JSONException ignored) {}
        }
        this.statusLoaded = true;
        this.onLoadFinished();
    }

    @Override
    public void getSubEntities() {
        if (prefs.contains("token")) { // We need the token.
            this.tribeMap.clear();
            this.spinnerItemTribeList.clear();
            model.getSubEntitiesRequest(this.prefs.getToken(), String.valueOf(this.prefs.getIduser()), this.ident);
        }
    }

    @Override
    public void getSubEntitiesResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("RESP").equals("1")) {
                    JSONArray jarray = response.getJSONArray("DATA");
                    // The parent entity is added first, with the true flag, so spinner position 0
                    // is always the current entity and the sub-entities follow with false.
                    this.tribeMap.put(this.entname, this.ident);
                    this.spinnerItemTribeList.add(new SpinnerItem(this.entname, true));
                    for (int i=0; i<jarray.length(); ++i) {
                        JSONObject ob = jarray.getJSONObject(i);
                        this.tribeMap.put(ob.getString("entname"), ob.getString("ident"));
                        this.spinnerItemTribeList.add(new SpinnerItem(ob.getString("entname"), false));
                    }
                }
            } catch (JSONException ignored) {}
        }
        this.entitiesLoaded = true;
        this.onLoadFinished();
    }

    @Override
    public void invite(List<TribeInvite> mailInviteList, List<TribeInvite> phoneInviteList) {
        if (prefs.contains("token")) { // We need the token.
            view.showProgress();
            // Payload shape: ident plus an entries array, where each entry holds tag, idstatus,
            // language and an entities array.
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            TribeInvite invite;
            try {
                // Add all mail.
                if (mailInviteList != null) {
                    for (int i=0; i<mailInviteList.size(); ++i) {
                        invite = mailInviteList.get(i);
                        JSONObject mail = new JSONObject();
                        JSONArray identList = new JSONArray();
                        mail.put("tag", invite.getEmailOrPhone());
                        mail.put("idstatus", invite.getStatus());
                        mail.put("language", invite.getLanguage());
                        // Now ident.
                        if (!invite.getIdentList().isEmpty()) {
                            for (String ident : invite.getIdentList()) {
                                identList.put(ident);
                            }
                        } else {
                            identList.put(this.ident);
                        }
                        // Mail and phone entries share the same shape; the server tells them apart
                        // only by the tag value.
                        mail.put("entities", identList);
                        array.put(mail);
                    }
                }
                // Add all phone number.
                if (phoneInviteList != null) {
                    for (int i=0; i<phoneInviteList.size(); ++i) {
                        invite = phoneInviteList.get(i);
                        JSONObject phone = new JSONObject();
                        JSONArray identList = new JSONArray();
                        phone.put("tag", invite.getEmailOrPhone());
                        phone.put("idstatus", invite.getStatus());
                        phone.put("language", invite.getLanguage());
                        // Now ident.
                        if (!invite.getIdentList().isEmpty()) {
                            for (String ident : invite.getIdentList()) {
                                identList.put(ident);
                            }
                        } else {
                            identList.put(this.ident);
                        }
                        phone.put("entities", identList);
                        array.put(phone);
                    }
                }
                object.put("ident", this.ident);
                object.put("entries", array);
            } catch (JSONException e) {
                // After a JSON error no request is sent, and the progress indicator is hidden
                // below.
                object = null;
            }
            if (object != null) {
                // The token is read here through getString("token").
                model.inviteRequest(object, prefs.getString("token"));
            } else {
                view.hideProgress();
            }
        }
    }

    @Override
    public void inviteResponse(JSONObject response) {
        if (response != null) {
            try {
                // Only "0" is treated as failure; any other RESP value takes the success route.
                if (response.getString("RESP").equals("0")) {
                    view.showSnackErrorInvite();
                    view.hideProgress();
                } else {
                    // Success route, finish the activity.
                    view.finishActivityWithSuccess();
                }
                // Returning here skips the fallback error route below, which handles a null
                // response or a missing RESP field.
                return;
            } catch (JSONException ignored) {}
        }
        // No response or unreadable response route.
        view.hideProgress();
        view.showSnackErrorInvite();
    }



    /**
     * Check and transform list of mail.
     */
    @Override
    public boolean isEmailListEmpty() {
        // New lists replace the old ones on every call, so entries from an earlier click never
        // carry over.
        this.mailList = new ArrayList<>();
        this.mailIndice = new ArrayList<>();

        TribeInvite mail;
        String content;
        for (int i=0; i<view.getMailGridLayout().getChildCount(); ++i) {
            content = view.getEmailAt(i);
            // Blank rows are skipped, but their grid index still counts, which is why the index is
            // recorded separately.
            if (!content.isEmpty()) {
                mail = new TribeInvite();
                mail.setEmailOrPhone(content);
                mail.setStatus(this.getStatusCode(view.getStatusSelection(i, true)));
                // The view's language selection must be the upper-cased name used as the langMap
                // key; an unknown name gives a null language.
                mail.setLanguage(this.getLanguage(view.getLangSelection(i, true)));
                for (int k=0; k<view.getTribeSelectionEmail(i).getSelectedItemList().size(); ++k) {
                    // Each selected entity name is turned into its ident through tribeMap; a name
                    // that is not in the map adds null.
                    mail.getIdentList().add(this.tribeMap.get(view.getTribeSelectionEmail(i).getSelectedItemList().get(k)));
                }
                this.mailList.add(mail);
                this.mailIndice.add(i);
            }
        }
        return this.mailList.isEmpty();
    }

    /**
     * Check and transform list of phone numbers.
     */
    @Override
    public boolean isPhoneNumberListEmpty() {
        this.phoneList = new ArrayList<>();
        this.phoneIndice = new ArrayList<>();

        TribeInvite phone;
        String content;
        for (int i=0; i<view.getPhoneGridLayout().getChildCount(); ++i) {
            content = view.getPhoneNumberAt(i);
            if (!content.isEmpty()) {
                phone = new TribeInvite();
                phone.setEmailOrPhone(content);
                phone.setStatus(this.getStatusCode(view.getStatusSelection(i, false)));
                phone.setLanguage(this.getLanguage(view.getLangSelection(i, false)));
                for (int k=0; k<view.getTribeSelectionPhone(i).getSelectedItemList().size(); ++k) {
                    phone.getIdentList().add(this.tribeMap.get(view.getTribeSelectionPhone(i).getSelectedItemList().get(k)));
                }
                this.phoneList.add(phone);
                this.phoneIndice.add(i);
            }
        }
        return this.phoneList.isEmpty();
    }

    /**
     * Check mail list.
     */
    @Override
    public boolean isReadyToInviteEmailList() {
        int checkedMailCount = 0;
        for (int i=0; i<this.mailIndice.size(); ++i) {
            // Each stored row index is re-read from the view, so what is checked is the current
            // field text.
            if (MyPattern.matchEmail(view.getEmailAt(this.mailIndice.get(i)))) {
                checkedMailCount++;
            } else {
                view.getEmailEtAt(this.mailIndice.get(i)).setError(view.getStringFormatMail());
            }
        }
        // True only when every non-blank mail matched; each failing field gets an error shown on
        // it.
        return (checkedMailCount == this.mailList.size());
    }

    /**
     * Check phone number list.
     */
    @Override
    public boolean isReadyToInvitePhoneNumberList() {
        int checkedNumberCount = 0;
        for (int i=0; i<this.phoneIndice.size(); ++i) {
            // Phone validity is decided by the field's own isValid check rather than by a pattern.
            if (view.getPhoneEtAt(this.phoneIndice.get(i)).isValid()) {
                checkedNumberCount++;
            } else {
                view.getPhoneEtAt(this.phoneIndice.get(i)).setError(view.getStringFormatPhone());
            }
        }
        // True only when every non-blank number is valid; invalid fields are marked with the
        // format message.
        return (checkedNumberCount == this.phoneList.size());
    }

    /**
     * Set callback on add button.
     */
    @Override
    public void onAddClicked() {
        view.showFieldChoiceDialog();
    }

    @Override
    public void onAddRowClicked(int position) {
        // Choice 0 adds a mail row and choice 1 a phone row, each at the current row count of its
        // grid; other values do nothing.
        if (position == 0) {
            view.addRow(view.getMailGridLayout().getRowCount(), true);
        } else if (position == 1) {
            view.addRow(view.getPhoneGridLayout().getRowCount(), false);
        }
    }

    /**
     * Set callback on cancel button.
     */
    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    @Override
    public void onInviteClicked() {
        // Each call to the emptiness checks rebuilds the lists from the view, and invite() uses
        // the lists from the last call.
        if (isEmailListEmpty() && isPhoneNumberListEmpty()) {
            view.showSnackSpecify();
        } else {
            if (!isEmailListEmpty() && isPhoneNumberListEmpty()) { // At least one mail provided.
                if (isReadyToInviteEmailList()) {
                    invite(mailList, null);
                }
            } else if (isEmailListEmpty() && !isPhoneNumberListEmpty()) { // At least one phone number provided.
                if (isReadyToInvitePhoneNumberList()) {
                    invite(null, phoneList);
                }
            } else { // Both.
                // Both checks are evaluated before the test, so errors appear on invalid mail and
                // phone fields in the same click.
                boolean okMail = isReadyToInviteEmailList();
                boolean okPhone = isReadyToInvitePhoneNumberList();
                if (okMail && okPhone) {
                    invite(mailList, phoneList);
                }
            }
        }
    }

    /**
     * OnPause.
     */
    @Override
    public void onPause() {
        // A shared flag that records whether the app is in the foreground.
        MyState.appOnForeground = false;
    }

    /**
     * OnResume.
     */
    @Override
    public void onResume() {
        MyState.appOnForeground = true;
        MyState.onTribeView = false;
        // The CheckToken instance is constructed and not kept.
        new CheckToken(view.getContext());
        // All three lookups are requested again on every resume.
        this.getAllData();
    }

    @Override
    public void setSelectedChoice(int selectedChoice) {
        this.selectedChoice = selectedChoice;
    }
}
