/*
 * Drives an edit screen for an existing event. The constructor reads the event and optional
 * extrafield JSON from the view's bundle, and onResume fills the form through setDetail and
 * fetches the environment. The on* callbacks keep the switch flags, the three date fields and the
 * extrafield lists in step with user input. editEvent reads the form back from the view and merges
 * it with the address, new extrafields, deleted extrafield ids, priority and environment into one
 * JSON object for the model. The model answers through editEventResponse, getEnvironmentResponse
 * and setLocationResponse, and the progress indicator stays up until both eventLoaded and
 * envLoaded are true.
 */
package com.tordatix.clubapp.contract.event_edit;

import com.hootsuite.nachos.chip.Chip;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyAdditionalFunc;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyList;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.MyString;
import com.tordatix.clubapp.my_model.Address;
import com.tordatix.clubapp.my_model.Event;
import com.tordatix.clubapp.my_model.Extrafield;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventEditPresenter implements EventEditMvp.Presenter {
    private EventEditMvp.Model model;
    private EventEditMvp.View view;
    private Event event;
    private JSONObject efJson;
    private MyPreferences prefs;
    /**
     * The three *Sw flags mirror the end-date, response-limit and priority switches; editEvent
     * sends those optional parts only while their flag is true. notify and recurModify are sent as
     * they stand.
     */
    private boolean pauseAfterCreate, eventLoaded, envLoaded, notify, recurModify, endSw, limitSw, prioritySw;
    /**
     * efToAddList holds extrafields created on this screen; the two existing lists split the
     * extrafields loaded from efJson into those marked for deletion and those still kept.
     */
    private List<Extrafield> efToAddList, efExistingToDelList, efExistingToKeepList;
    /**
     * efPosition only ever grows, so each new extrafield gets a distinct pos that later callbacks
     * use to find it. efQuantity counts the live new ones. priorityCgId remembers the last checked
     * priority chip.
     */
    private int efDialogSelectedChoice, efQuantity, efPosition, priorityCgId, priority;
    private JSONObject environmentJson;
    /**
     * Starts from the event's stored address in setDetail and is overwritten field by field by
     * setLocationResponse when a new place is picked.
     */
    private Address address; // for location

    /**
     * Dialog choice codes passed to onExtrafieldChoiceClicked; they map to id_typefield strings
     * TEXT to "1", SELECT to "2", NUMBER to "3" and CHECK to "4".
     */
    private final int TEXT = 1;
    private final int SELECT = 2;
    private final int NUMBER = 3;
    private final int CHECK = 4;
    /**
     * Question text that marks a loaded extrafield which setExistingEf skips instead of showing.
     */
    private final String COMMENT = "optionnal_comment";


    /**
     * Leaves view, model, prefs and the lists null; only attachView sets anything afterwards.
     */
    public EventEditPresenter() {}
    EventEditPresenter(EventEditMvp.View iEventEditView) {
        this.view = iEventEditView;
        this.model = new EventEditModel(this, iEventEditView.getContext());
        // Reuses the existing preferences singleton when one has been created, otherwise builds it
        // from the application context.
        this.prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());
        this.efToAddList = new ArrayList<>();
        this.efExistingToDelList = new ArrayList<>();
        this.efExistingToKeepList = new ArrayList<>();
        this.pauseAfterCreate = false;
        this.efDialogSelectedChoice = 0;
        this.efQuantity = 0;
        this.efPosition = 0;
        this.address = new Address();

        // Must run after view is assigned, because it reads the view's bundle.
        getFromBundle();
    }

    private void getFromBundle() {
        this.event = view.getBundle().getParcelable("event");
        // A missing or malformed efJson leaves the field null, so setDetail skips setExistingEf.
        if (view.getBundle().containsKey("efJson"))
            try { efJson = new JSONObject(view.getBundle().getString("efJson")); }
            catch (JSONException e) { efJson = null; }
    }

    // load data
    private void onLoadFinished() {
        // Shows progress until both the synchronous detail fill and the asynchronous environment
        // request have finished, whichever order they finish in.
        if (!eventLoaded || !envLoaded) view.showProgress();
        else view.hideProgress();
    }
    private void resetLoad() {
        eventLoaded = false;
        envLoaded = false;
        onLoadFinished();
    }
    /**
     * setDetail sets eventLoaded before returning. envLoaded is only set in
     * getEnvironmentResponse, so progress stays up until the model answers.
     */
    private void setAllData() {
        resetLoad();
        setDetail();
        getEnvironment();
    }

    @Override public void attachView(EventEditMvp.View view) { this.view = view; }
    @Override public void editEvent() {
        if (prefs.contains("token")) {
            // Validation runs in order: an empty name is reported first. The SMS delay is checked
            // only when the emergency SMS function is on and the field is non-empty; for example
            // "15" passes and "15m" shows the SMS error.
            if (view.getNameEt().isEmpty())
                view.showSnackChooseName();
            else if (MyEnv.func.contains(MyAdditionalFunc.emergency_sms) && !view.getSmsEt().isEmpty() && !MyString.containsOnlyDigit(view.getSmsEt()))
                view.showSnackErrorSms();
            else {
                // Progress is not hidden on the success path here; editEventResponse hides it on
                // error or the activity finishes.
                view.showProgress();

                JSONObject json = new JSONObject(); //en JSON

                try {
                    json.put("ident",           event.getTeamid());
                    json.put("idae",            event.getIdae());
                    json.put("aname",           view.getNameEt());
                    json.put("adesc",           view.getDescEt());
                    json.put("limit",           view.getMaxPartEt());
                    // Dates are stored in the view as dd-MM-yyyy and converted by
                    // MyString.dateToSqlDate before sending; times go as the field text.
                    json.put("date",            MyString.dateToSqlDate(view.getBeginDateEt()));
                    json.put("time",            view.getBeginTimeEt());

                    // End and response-limit values are omitted entirely when their switch is off,
                    // rather than sent empty.
                    if (endSw) {
                        json.put("date_end",    MyString.dateToSqlDate(view.getEndDateEt()));
                        json.put("time_end",    view.getEndTimeEt());
                    }

                    if (limitSw) {
                        json.put("response_limit_date",     MyString.dateToSqlDate(view.getLimitDateEt()));
                        json.put("response_limit_time",     view.getLimitTimeEt());
                    }

                    // address
                    json.put("address_original_string",     view.getAddLocationTv());
                    // Address parts come from the address field, not from the text view, so they
                    // reflect setDetail or the latest setLocationResponse.
                    json.put("streetnumber",                address.getStreenum());
                    json.put("street",                      address.getStreet());
                    json.put("zipcode",                     address.getZip());
                    json.put("location",                    address.getCity());
                    json.put("country",                     address.getCountry());
                    json.put("department",                  "");        // todo a enlever
                    json.put("region",                      "");        // todo a enlever

                    // new extrafields
                    JSONObject extrafield;
                    JSONArray extrafieldArray = new JSONArray();
                    if (!efToAddList.isEmpty())
                        for (int i=0; i<efToAddList.size(); i++) {
                            extrafield = new JSONObject();
                            extrafield.put("id_typefield",  efToAddList.get(i).getId_typefield());
                            extrafield.put("question",      efToAddList.get(i).getQuestion());
                            extrafield.put("required",      efToAddList.get(i).getRequired());
                            // Only select ("2") and checkbox ("4") questions carry a values
                            // string, and only checkbox questions carry max.
                            // onExtrafieldChoiceClicked initialises these to "" for exactly those
                            // types.
                            if (efToAddList.get(i).getId_typefield().equals("2") || efToAddList.get(i).getId_typefield().equals("4"))
                                extrafield.put("values",    efToAddList.get(i).getChoice());
                            if (efToAddList.get(i).getId_typefield().equals("4"))
                                extrafield.put("max",       efToAddList.get(i).getMax());
                            extrafieldArray.put(extrafield);
                        }
                    json.put("extrafield", extrafieldArray);

                    // existing extrafields
                    JSONArray efToDelArray = new JSONArray();
                    // Only ids of existing extrafields are sent for deletion; extrafields left in
                    // efExistingToKeepList need no entry.
                    for (Extrafield ef: efExistingToDelList)
                        efToDelArray.put(ef.getId());
                    json.put("eftodelete", efToDelArray);

                    // high importance
                    if (prioritySw) {
                        json.put("importance_id", priority);
                        if (MyEnv.func.contains(MyAdditionalFunc.emergency_sms) && !view.getSmsEt().isEmpty())
                            json.put("time_limit", view.getSmsEt());
                    }

                    // visible
                    int visible = view.getSeePartSpinnerText().equals(view.getSeePartStringArray()[0]) ? 0 : 1;
                    json.put("visible_all",     visible);
                    // is_recurrent
                    json.put("is_recurrent",    recurModify);
                    // notified
                    json.put("notif",           notify);
                    // environment
                    json.put("environment_id",  MyEnv.id);
                    // environmentJson may be null here when the environment request failed or
                    // answered with a RESP other than "1".
                    json.put("environment",     environmentJson);
                }
                catch (JSONException e)     { json = null; }
                if (json != null)           model.editEventRequest(json, prefs.getToken());
                else {
                    view.showSnackError();
                    view.hideProgress();
                }
            }
        }
    }
    @Override public void editEventResponse(JSONObject response) {
        boolean error = true;
        try {
            // Success requires RESP equal to "1"; a null response, another value or a missing RESP
            // key all fall through to the error snack.
            if (response != null && response.getString("RESP").equals("1")) {
                view.finishActivityWithSuccess();
                error = false;
            }
        } catch (JSONException e) {}

        if (error) { view.showSnackError(); view.hideProgress(); }
    }
    @Override public int getEfDialogSelectedChoice() {
        return efDialogSelectedChoice;
    }
    @Override public void getEnvironment() {
        if (prefs.contains("token")) model.getEnvironmentRequest(prefs.getToken());
    }
    @Override public void getEnvironmentResponse(JSONObject response) {
        boolean error = true;
        try {
            // A non-null response counts as loaded even when RESP is not "1"; environmentJson is
            // then null and no error is shown.
            if (response != null) {
                if (response.getString("RESP").equals("1"))     environmentJson = response.getJSONObject("MSG");
                else                                            environmentJson = null;
                error = false;
            }
        } catch (JSONException e) {}
        if (error) { view.showSnackError(); environmentJson = null; }

        // Set even on failure so the progress indicator can still be hidden once the event details
        // are in.
        envLoaded = true;
        onLoadFinished();
    }
    @Override public boolean getNotify() {
        return notify;
    }
    @Override public int getPriority() {
        return priority;
    }
    @Override public boolean getRecurModify() {
        return recurModify;
    }
    /**
     * Returns true only when date is earlier than now truncated to the minute. Now is formatted to
     * dd-MM-yyyy HH:mm and parsed back, dropping seconds, so a date in the current minute counts
     * as not prior.
     */
    @Override public boolean isDatePriorToToday(Date date)  {
        Date currentDate = null;
        String currentDateStr = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                .format(Calendar.getInstance().getTime());
        try {
            currentDate = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                    .parse(currentDateStr);
        }
        catch (ParseException ignored) {}

        // If the round-trip parse fails, currentDate stays null and the method returns false.
        return (currentDate != null && date.compareTo(currentDate) < 0);
    }
    @Override public void onAddEfClicked() {
        view.showExtrafieldDialog();
    }
    @Override public void onAddLocationClicked() {
        view.intentGoogleMaps();
    }
    @Override public void onCancelClicked() {
        view.finishActivity();
    }
    /**
     * pDate and pHour use the dd-MM-yyyy and HH:mm formats that every parse here expects; a
     * ParseException leaves the dates null.
     */
    @Override public void onDateBeginSelected(String pDate, String pHour) { //dd-MM-yyyy HH:mm
        // get beginDate
        Date beginDate = null, currentBeginDate, limitDate = null, currentLimitDate, endDate = null, currentEndDate;
        try {
            currentBeginDate = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                    .parse(pDate+" "+pHour);
            // End and limit dates are read from the view only when their switches are on;
            // otherwise they stay null and the checks below treat them as absent.
            currentEndDate = endSw ? new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                    .parse(view.getEndDateEt()+" "+view.getEndTimeEt()) : null;
            currentLimitDate = limitSw ? new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                    .parse(view.getLimitDateEt()+" "+view.getLimitTimeEt()) : null;
            beginDate = currentBeginDate;
            endDate = currentEndDate;
            limitDate = currentLimitDate;
        }
        catch (ParseException ignored) {}

        if      (isDatePriorToToday(beginDate)) view.showSnackErrorDate();
        else {
            // Keeps the response limit no later than the start. With the limit switch off, the
            // limit follows the new start. With it on, a limit after the new start is pulled back
            // to it, for example begin 10-05-2030 18:00 and limit 11-05-2030 09:00 becomes
            // 10-05-2030 18:00.
            if      ((!limitSw && beginDate != null) || (limitSw && beginDate != null && limitDate != null && limitDate.compareTo(beginDate) > 0)) {
                    view.setLimitEt(pDate, pHour);      view.setLimitCal();
            }

            if      ( endSw && beginDate != null && endDate != null) {
                // A start after the end is rejected. For example end 10-05-2030 17:00 and chosen
                // start 18:00 resets the start fields to 17:00 and shows the error.
                if          (beginDate.compareTo(endDate) > 0) {
                    view.setBeginEt(view.getEndDateEt(), view.getEndTimeEt());
                    view.setBeginCal();
                    view.showSnackErrorDateBegin();
                }
                else        view.setBeginEt(pDate, pHour);
            }
            else if (!endSw && beginDate != null) {
                // The begin fields must be set first, because the end fields are then copied from
                // them so the hidden end matches the start.
                view.setBeginEt(pDate, pHour);
                view.setEndEt(view.getBeginDateEt(), view.getBeginTimeEt());
                view.setEndCal();
            }
        }
    }
    @Override public void onDateEndSelected(String pDate, String pHour) {
        Date beginDate = null, currentBeginDate, endDate = null, currentEndDate, limitDate = null, currentLimitDate;
        try {
            currentBeginDate = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                    .parse(view.getBeginDateEt()+" "+view.getBeginTimeEt());
            currentEndDate = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                    .parse(pDate+" "+pHour);
            currentLimitDate = limitSw ? new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                    .parse(view.getLimitDateEt()+" "+view.getLimitTimeEt()) : null;
            beginDate = currentBeginDate;
            endDate = currentEndDate;
            limitDate = currentLimitDate;
        }
        catch (ParseException ignored) {}

        if      (isDatePriorToToday(endDate)) view.showSnackErrorDate();
        else if (beginDate != null && endDate != null) {
            // An end before the start drags the start back to the new end instead of rejecting the
            // choice. The end itself is always accepted once both dates parse.
            if      (endDate.compareTo(beginDate) < 0) {
                view.setBeginEt(pDate, pHour);
                view.setBeginCal();
            }

            view.setEndEt(pDate, pHour);

            // A response limit later than the new end is clamped to the end.
            if      (limitSw && limitDate != null && limitDate.compareTo(endDate) > 0) {
                    view.setLimitEt(pDate, pHour);      view.setLimitCal();
            }
        }
    }
    @Override public void onDateLimitAnswerSelected(String pDate, String pHour) {
        Date beginDate = null, currentBeginDate, limitDate = null, currentLimitDate;
        try {
            currentBeginDate = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                    .parse(view.getBeginDateEt()+" "+view.getBeginTimeEt());
            currentLimitDate = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                    .parse(pDate+" "+pHour);
            beginDate = currentBeginDate;
            limitDate = currentLimitDate;
        }
        catch (ParseException ignored) {}

        // The response limit may not be after the start. A later choice shows an error and resets
        // the limit fields to the current start; an equal or earlier one is accepted.
        if      (isDatePriorToToday(limitDate)) view.showSnackErrorDate();
        else if (beginDate != null && limitDate != null) {
            if      (limitDate.compareTo(beginDate) > 0) {
                view.showSnackErrorAnswer();
                view.setLimitEt(view.getDateBeginEt(), view.getTimeBeginEt());
                view.setLimitCal();
            }
            else {
                view.setLimitEt(pDate, pHour);
            }
        }
    }
    /**
     * Removal uses Extrafield equality on efToAddList. The count drives whether the
     * required-question layout stays visible, for example 2 new fields minus one leaves it shown.
     */
    @Override public void onDeleteEfClicked(Extrafield ef) {
        // delete ef from efArray
        efToAddList.remove(ef);
        // reduce number of ef
        efQuantity--;
        // if quantity of ef = 0, set "no required question"
        if (efQuantity <= 0)       view.hideEfRequiredLayout();
        else                       view.showEfRequiredLayout();
    }
    /**
     * Moves the field from keep to delete; editEvent later sends the ids from efExistingToDelList.
     * The existing layout hides when nothing is left to keep.
     */
    @Override public void onDeleteExistingEfClicked(Extrafield ef) {
        // add to ef to delete
        efExistingToDelList.add(ef);
        // delete from ef to keep
        efExistingToKeepList.remove(ef);

        // if existing ef to keep = 0, hide existing layout
        if (efExistingToKeepList.isEmpty()) view.hideExistingEfLayout();
    }
    @Override public void onEditEventClicked() {
        editEvent();
    }
    /**
     * pos arrives as text and is compared with the numeric pos as a string; only the first match
     * is updated, with "1" for checked and "0" otherwise.
     */
    @Override public void onEfCheckboxClicked(boolean enabled, String pos) {
        for (int i=0; i< efToAddList.size(); i++)
            if (pos.equals(String.valueOf(efToAddList.get(i).getPos()))) {
                efToAddList.get(i).setRequired(enabled ? "1" : "0");
                break;
            }
    }
    /**
     * Rebuilds the whole choice string from the current chips on every change. The list passes
     * through MyList.removeOccByValue and is then joined with commas and no trailing comma, for
     * example chips a and b give "a,b" and no chips give "".
     */
    @Override public void onEfChoiceChanged(int pos, List<Chip> dataList) {
        for (int i=0; i< efToAddList.size(); i++)
            if (pos == efToAddList.get(i).getPos()) {
                // convert dataList to ArrayString
                List<String> choices = new ArrayList<>();
                for (int j=0; j<dataList.size(); j++)
                    choices.add(dataList.get(j).toString());
                List<String> noOccurrenceArrayList = MyList.removeOccByValue(choices);

                // convert ArrayList to String
                StringBuilder choice = new StringBuilder();
                for (int j=0; j<noOccurrenceArrayList.size(); j++) {
                    choice.append(noOccurrenceArrayList.get(j));
                    if (j < noOccurrenceArrayList.size()-1)     choice.append(",");
                }
                efToAddList.get(i).setChoice(choice.toString());
            }
    }
    /**
     * Updates every new extrafield whose pos matches; positions are unique, so at most one
     * changes.
     */
    @Override public void onEfMaxChanged(int pos, String max) {
        for (int i=0; i< efToAddList.size(); i++)
            if (pos == efToAddList.get(i).getPos())
                efToAddList.get(i).setMax(max);
    }
    @Override public void onEfQuestionChanged(int pos, String question) {
        for (int i=0; i< efToAddList.size(); i++)
            if (pos == efToAddList.get(i).getPos())
                efToAddList.get(i).setQuestion(question);
    }
    /**
     * The flag is true only when the switch is checked and isPushed is also true; any other
     * combination turns it off and hides the layout.
     */
    @Override public void onEndDateSwitched(boolean isChecked, boolean isPushed) {
        if (isChecked && isPushed) {
            endSw = true;
            view.showEndDateLayout();
        }
        else {
            endSw = false;
            view.hideEndDateLayout();
        }
    }
    /**
     * Each call creates one new question row. The position is bumped before use, so the first
     * field gets pos 1 and later ones never reuse a number even after deletions.
     */
    @Override public void onExtrafieldChoiceClicked(int type) {
        // incrementer la position ef
        efPosition++;

        // incrementer le nombre d'ef
        efQuantity++;
        // si nombre d'ef > 0, hide statement "no required question" et montrer layout ef
        if (efQuantity > 0) {
            view.showEfRequiredLayout();
            view.showEfLayout();
        }
        // sinon, set "no required question"
        else {
            view.hideEfRequiredLayout();
            view.hideEfLayout();
        }

        // adding ef to efAddArray
        Extrafield extrafield = new Extrafield();
        extrafield.setPos(efPosition);
        // New questions start empty and not required. Select and checkbox types also start with
        // empty choice, and checkbox with an empty max, so editEvent always has strings to send.
        extrafield.setQuestion("");
        extrafield.setRequired("0");
        switch (type) {
            case TEXT:
                extrafield.setId_typefield("1");
                break;
            case NUMBER:
                extrafield.setId_typefield("3");
                break;
            case SELECT:
                extrafield.setId_typefield("2");
                extrafield.setChoice("");
                break;
            case CHECK:
                extrafield.setId_typefield("4");
                extrafield.setChoice("");
                extrafield.setMax("");
                break;
        }
        // Added before the view row is built, so callbacks fired while the row is set up can
        // already find it by pos. A type outside the four constants gets no typefield id and no
        // view row.
        efToAddList.add(extrafield);

        switch (type) {
            case TEXT:
            case NUMBER:
                view.addTextExtrafield(efPosition, extrafield);
                break;
            case SELECT:
            case CHECK:
                // Select and checkbox share one row builder; the boolean tells it whether the row
                // is a checkbox, which takes a max.
                view.addChoiceExtrafield(efPosition, type == CHECK, extrafield);
                break;
        }
    }
    /**
     * Only toggles the layout; no flag is stored, and frequency is not part of the editEvent
     * payload.
     */
    @Override public void onFrequencySwitched(boolean isChecked, boolean isPushed) {
        if (isChecked && isPushed) view.showFrequencyLayout();
        else                       view.hideFrequencyLayout();
    }
    @Override public void onLimitAnswerSwitched(boolean isChecked, boolean isPushed) {
        if (isChecked && isPushed) {
            limitSw = true;
            view.showLimitAnswerLayout();
        }
        else {
            limitSw = false;
            view.hideLimitAnswerLayout();
        }
    }
    @Override public void onLocationReceived() {
        // Shows the place's address text immediately, then asks the model for its components so
        // address can be filled in setLocationResponse.
        view.setAddLocationTv(view.getPlace().getAddress());
        setLocation();
    }
    @Override public void onNotifyChecked(boolean isChecked, boolean isPushed) {
        this.notify = isChecked && isPushed;
    }
    @Override public void onPause() {
        // Marks this pause so the next onResume skips the full reload.
        MyState.appOnForeground = false;
        pauseAfterCreate = true;
    }
    @Override public void onPriorityChecked(int checkedId) {
        // checkedId is -1 when no chip is checked. The previous chip is then re-checked, so one
        // priority always stays selected.
        if (checkedId != -1) {
            priorityCgId = checkedId;
            // Maps chip labels to levels low 1, medium 2 and high 3 by comparing against the
            // view's strings; an unmatched label leaves priority unchanged.
            if      (view.getPriorityCg(checkedId).equals(view.getStringLow()))
                priority = 1;
            else if (view.getPriorityCg(checkedId).equals(view.getStringMedium()))
                priority = 2;
            else if (view.getPriorityCg(checkedId).equals(view.getStringHigh()))
                priority = 3;

            // The SMS delay field is shown only for high priority and only when the emergency SMS
            // function is available.
            if      (MyEnv.func.contains(MyAdditionalFunc.emergency_sms) && view.getPriorityCg(checkedId).equals(view.getStringHigh()))
                view.showSmsTil();
            else
                view.hideSmsTil();
        }
        else view.setPriorityCg(priorityCgId);
    }
    @Override public void onPrioritySpinnerItemSelected(int pos) {
        // Positions 0 to 3 map to the same priority value; any other position leaves priority
        // unchanged.
        switch (pos) {
            case 0: priority = 0; break;
            case 1: priority = 1; break;
            case 2: priority = 2; break;
            case 3: priority = 3; break;
        }
    }
    @Override public void onPrioritySwitched(boolean isChecked, boolean isPushed) {
        if (isChecked && isPushed) {
            prioritySw = true;
            view.showPriorityLayout();
        }
        else {
            prioritySw = false;
            view.hidePriorityLayout();
        }
    }
    @Override public void onRecurModifyChecked(boolean isChecked, boolean isPushed) {
        this.recurModify = isChecked && isPushed;
    }
    @Override public void onResume() {
        MyState.appOnForeground = true;
        // Constructed on every resume, before the optional reload.
        new CheckToken(view.getContext());
        // Only the first resume after construction fills the form. A resume after a pause just
        // clears the flag, so user edits are not overwritten.
        if (!pauseAfterCreate) {
            view.setSeePartSpinnerAdapter();
            setAllData();
        } else pauseAfterCreate = false;
    }
    @Override public void setDetail() {
        view.setNameEt(event.getAname());
        view.setDescEt(event.getAdesc());
        // A participant limit of 0 or less leaves the field untouched.
        if (event.getPart_limit() > 0)  view.setMaxPartEt(String.valueOf(event.getPart_limit()));
        SimpleDateFormat fdate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat fhour = new SimpleDateFormat("HH:mm", Locale.getDefault());
        if (event.getAdt() != null) {
            view.setBeginDateEt(fdate.format(event.getAdt()));
            view.setBeginTimeEt(fhour.format(event.getAdt()));
        }

        // Having an end time turns the end switch on in the view and sets endSw directly, so date
        // checks and editEvent include the end.
        if (event.getEnd_time() != null) {
            view.setEndDateSwitched();
            setEndSw(true);
            view.showEndDateLayout();
            view.setEndDateEt(fdate.format(event.getEnd_time()));
            view.setEndTimeEt(fhour.format(event.getEnd_time()));
        }

        if (event.getResponse_limit() != null) {
            view.setLimitAnswerSwitched();
            setLimitSw(true);
            view.showLimitAnswerLayout();
            view.setLimitDateEt(fdate.format(event.getResponse_limit()));
            view.setLimitTimeEt(fhour.format(event.getResponse_limit()));
        }

        // Seeds the address from the stored event so editEvent resends it unchanged when no new
        // place is picked.
        address.setCity(event.getCityname());
        address.setCountry(event.getCountrycode());
        address.setOriginalstring(event.getOriginalsaddress());
        address.setStreenum(event.getStreetnumber());
        address.setStreet(event.getStreet());
        address.setZip(event.getCityzip());

        if (event.getOriginalsaddress() != null && !event.getOriginalsaddress().isEmpty())
            view.setAddLocationTv(event.getOriginalsaddress());
        view.setSeePartSpinnerText(event.getVisible_all());

        // A non-zero importance turns the priority section on; calling onPrioritySwitched sets
        // prioritySw as if the user had switched it.
        if (event.getImportanceId() != 0) {
            view.setPrioritySw(true);       onPrioritySwitched(true, true);
            view.setPriorityChip(event.getImportanceId());
        }

        // A non-zero batch id shows the checkbox that sets recurModify.
        if (event.getBatch_id() != 0)           view.showRecurModifyCb();
        if (efJson != null)                     setExistingEf();
        // Set last, after all fields are filled, so progress can hide once the environment is also
        // loaded.
        eventLoaded = true;
        onLoadFinished();
    }
    @Override public void setEfDialogSelectedChoice(int choice) {
        this.efDialogSelectedChoice = choice;
    }
    @Override public void setEndSw(boolean endSw) {
        this.endSw = endSw;
    }
    @Override public void setExistingEf() {
        view.showExistingEfLayout();
        boolean hasNext;
        // Each key of efJson maps to an object whose question object describes one existing
        // extrafield. Only entries with a non-zero id and a question other than COMMENT are shown
        // and kept.
        for (Iterator<String> it = efJson.keys(); it.hasNext();) {
            String i = it.next();

            // Called for every key, including ones skipped below.
            view.setExistingEfLayout();

            Extrafield extrafield;
            JSONObject ef;
            JSONObject qe;

            try {
                ef = new JSONObject();        qe = new JSONObject();
                // A null entry or one without a question leaves qe empty, so qe.getInt("id")
                // throws and the whole existing layout is hidden. The loop still moves on to the
                // next key.
                if (!efJson.isNull(i))           ef = efJson.getJSONObject(i);
                if (!ef.isNull("question")) qe = ef.getJSONObject("question");

                if      (qe.getInt("id") != 0 && !qe.getString("question").equals(COMMENT)) {
                    extrafield = new Extrafield();
                    extrafield.setId(               qe.getString("id"));
                    extrafield.setQuestion(         qe.getString("question"));
                    extrafield.setType_model(       qe.getString("type_model"));
                    extrafield.setRequired(         qe.getString("required"));
                    extrafield.setId_typefield(     qe.getString("id_typefield"));
                    extrafield.setTfcode(           qe.getString("tfcode"));
                    extrafield.setTftext(           qe.getString("tfcode"));
                    // Checkbox questions (4) carry max, and both select (2) and checkbox (4) carry
                    // a values array copied into a String array.
                    if (qe.getInt("id_typefield") == 4) extrafield.setMax(qe.getString("max"));
                    if (qe.getInt("id_typefield") == 2 || qe.getInt("id_typefield") == 4) {
                        JSONArray jValues = qe.getJSONArray("values");
                        String[] values = new String[jValues.length()];
                        for (int j=0; j<jValues.length(); j++)
                            values[j] = jValues.getString(j);
                        extrafield.setValues(values, values.length);
                    }

                    // we add delete, type, question, choice/max to newLinearLayoutVer
                    view.setExistingEfDeleteIv(extrafield, view.getLinearLayoutVer());
                    view.setExistingEfTypeTv(Integer.parseInt(extrafield.getId_typefield()),    extrafield.getRequired().equals("1"));
                    view.setExistingEfQuestionTv(extrafield.getQuestion());

                    // set choice if id_typefield = 4 (checkbox) or if id_typefield = 2 (select)
                    if (extrafield.getId_typefield().equals("4") || (extrafield.getId_typefield().equals("2") && extrafield.getValues().length > 0))
                        view.setExistingEfChoicesTv(extrafield.getValues());

                    // set max if id_typefield = 4 (checkbox)
                    if (extrafield.getId_typefield().equals("4") && extrafield.getMax().length() > 0) view.setExistingEfMaxTv(extrafield.getMax());

                    // Bottom padding is added only when another key follows, so the last row gets
                    // none.
                    hasNext = it.hasNext();
                    if (hasNext) {
                        // if question has a max, padding bot is done on the max text view
                        if  (extrafield.getId_typefield().equals("4") && extrafield.getMax().length() > 0)
                            view.setPaddingMax();
                        // if question has choice(s), padding bot is done on the choices text view
                        else if (extrafield.getId_typefield().equals("4") || (extrafield.getId_typefield().equals("2") && extrafield.getValues().length > 0))
                            view.setPaddingChoices();
                            // if question has only text, padding bot will be done on question text view
                        else
                            view.setPaddingQuestion();
                    }
                    // add this layout to parent which is view
                    view.addToExistingEfLayout(view.getLinearLayoutVer());
                    // add to existing ef to keep
                    efExistingToKeepList.add(extrafield);
                }
            } catch (JSONException ignored) { view.hideExistingEfLayout(); }
        }
    }
    @Override public void setLimitSw(boolean limitSw) {
        this.limitSw = limitSw;
    }
    @Override public void setLocation() {
        // Without a token no request is made, so address keeps its previous parts while the text
        // view already shows the new place.
        if (prefs.contains("token"))    model.setLocationRequest(view.getPlace(), view.getPlacesClient());
    }
    @Override public void setLocationResponse(JSONObject response) {
        boolean error = true;
        try {
            if (response != null) {
                // A missing result or address_components throws JSONException and leaves error
                // set, so the snack is shown.
                JSONObject result = response.getJSONObject("result");
                JSONArray addressComponents = result.getJSONArray("address_components");

                for (int i=0; i<addressComponents.length(); i++) {
                    JSONObject el = addressComponents.getJSONObject(i);
                    JSONArray type = el.getJSONArray("types");

                    // Matching is a substring test on the serialized types array, checked in this
                    // order, and each component fills at most one field. For example types
                    // ["route"] sets street, while a types entry such as sublocality also matches
                    // locality and sets the city.
                    if      (type.toString().contains("postal_code"))   address.setZip(el.getString("long_name"));
                    else if (type.toString().contains("route"))         address.setStreet(el.getString("long_name"));
                    else if (type.toString().contains("locality"))      address.setCity(el.getString("long_name"));
                    else if (type.toString().contains("country"))       address.setCountry(el.getString("long_name"));
                    else if (type.toString().contains("street_number")) address.setStreenum(el.getString("long_name"));
                }
                // Reached only after every component has been read without exception; fields not
                // found keep their earlier values.
                error = false;
            }
        } catch (JSONException ignored) {}
        if (error)   view.showSnackError();
    }
    @Override public void setPriority(int priority) {
        this.priority = priority;
    }
}
