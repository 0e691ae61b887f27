/*
 * Backs the event-creation screen: it keeps the form state that the view reports (chosen tribe,
 * end, answer-limit and priority switches, extra questions, priority level, resolved address),
 * checks dates as they are picked, and in addEvent validates the form and builds the JSON request
 * that is handed to the view for the invite-members step. The tribe spinner is filled from the
 * "admjson" preference as an indented hierarchy with a placeholder at index 0, and
 * onTribeSpinnerItemSelected reads admTribeList at position-1. Picking a place goes through
 * onLocationReceived, then setLocation and the model, and setLocationResponse copies the
 * place-details components into the shared Address. Spinners are built on the first onResume only,
 * because onPause marks later resumes as returns to an existing screen.
 */
package com.tordatix.clubapp.contract.event_add;

import com.hootsuite.nachos.chip.Chip;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyAdditionalFunc;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyList;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.MyString;
import com.tordatix.clubapp.my_class.TribeSort;
import com.tordatix.clubapp.my_model.Address;
import com.tordatix.clubapp.my_model.Extrafield;
import com.tordatix.clubapp.my_model.Tribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventAddPresenter implements EventAddMvp.Presenter {
    private EventAddMvp.View view;
    private EventAddMvp.Model model;

    private MyPreferences prefs;

    private TribeSort tribeSort;

    private List<Tribe> admTribeList;
    private JSONArray admTribeJson;

    private List<String> tribeList;

    private Address address;

    /**
     * tribe becomes 1 only after a real spinner entry is chosen, and addEvent refuses to continue
     * otherwise; ident holds the parsed id of that chosen tribe and is sent as "ident".
     */
    private int tribe,ident; // 1 if true , 0 if false
    /**
     * idae is passed along with ident to intentInviteMemActivity; fidae is only read through its
     * getter.
     */
    private int idae,fidae;
    /**
     * priority is 1, 2 or 3 for low, medium or high; priorityCgId remembers the last checked chip
     * so it can be re-checked when the group reports -1.
     */
    private int priority, priorityCgId;

    /**
     * Flags that mirror the end-date, answer-limit and priority switches; they decide which
     * optional keys addEvent writes and which dates the date handlers compare.
     */
    private boolean endSw, limitSw, prioritySw;

    /**
     * Item codes from the extra-field dialog, equal to the "1".."4" id_typefield strings set in
     * onExtrafieldChoiceClicked.
     */
    private final int TEXT = 1;
    private final int SELECT = 2;
    private final int NUMBER = 3;
    private final int CHECK = 4;

    private List<Extrafield> extrafieldList;
    /**
     * efQuantity counts the extra fields that currently exist; efPosition only grows, so after a
     * delete no later field reuses a pos and pos stays a unique key for the onEf* handlers.
     */
    private int efDialogSelectedChoice, efQuantity, efPosition;

    /**
     * Set by onPause so the next onResume skips rebuilding the spinners and keeps the user's
     * current selections.
     */
    private boolean pauseAfterCreate;

    public EventAddPresenter() {
    }

    EventAddPresenter(EventAddMvp.View view) {
        this.view = view;
        this.model = new EventAddModel(this, view.getContext());
        // Reuses the existing preferences singleton when one was created, otherwise creates it
        // with the application context.
        this.prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());

        this.tribeSort = new TribeSort();

        this.extrafieldList = new ArrayList<>();
        this.efDialogSelectedChoice = 0; this.efQuantity = 0; this.efPosition = 0;
        this.pauseAfterCreate = false;

        this.tribeList = new ArrayList<>();
        this.admTribeJson = new JSONArray();

        this.address = new Address();
    }



    @Override
    public void onPause(){
        MyState.appOnForeground = false;
        pauseAfterCreate = true;
    }

    @Override
    public void onResume() {
        MyState.appOnForeground = true;
        MyState.onEventView = false;

        // Runs the token check on every resume, including returns from the map or other
        // activities.
        new CheckToken(view.getContext());

        // First resume after construction: pauseAfterCreate is still false, so the tribe,
        // frequency and visibility spinners are built; after any pause the flag is just cleared.
        if (!pauseAfterCreate) {
            initSpinner();
        } else {
            pauseAfterCreate = false;
        }
    }

    private void initSpinner() {
        getTribeName();

        view.setFrequencySpinnerAdapter();
        view.setSeePartSpinnerAdapter();
    }

    @Override
    public void addEvent() {
        // Checks run in order and only the first failure is reported: tribe chosen, name at most
        // 100 characters, name not empty, then SMS delay digits-only when the emergency_sms
        // function is enabled and the field is filled.
        if (tribe != 1) {
            view.showSnackChooseTribe();
        } else if (view.getNameEt().length() > 100) {
            view.showSnackLength();
        } else if (view.getNameEt().isEmpty()) {
            view.showSnackChooseName();
        } else if (MyEnv.func.contains(MyAdditionalFunc.emergency_sms)
                && !view.getSmsEt().isEmpty()
                && !MyString.containsOnlyDigit(view.getSmsEt())) {
            view.showSnackErrorSms();
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("ident", ident);
                data.put("name", view.getNameEt().trim());
                data.put("desc", view.getDescEt().trim());
                data.put("limit", view.getMaxPartEt().trim());
                // Dates are converted with MyString.dateToSqlDate, while times are sent as typed.
                data.put("datecom", MyString.dateToSqlDate(view.getBeginDateEt()));
                data.put("timecom", view.getBeginTimeEt());

                // End and answer-limit pairs are sent only while their switches are on, so hidden
                // fields never reach the request.
                if (endSw) {
                    data.put("datecom_end", MyString.dateToSqlDate(view.getEndDateEt()));
                    data.put("timecom_end", view.getEndTimeEt());
                }

                if (limitSw) {
                    data.put("datecom_response_limit", MyString.dateToSqlDate(view.getLimitDateEt()));
                    data.put("timecom_response_limit", view.getLimitTimeEt());
                }

                data.put("address_original_string", view.getAddLocationTv());
                data.put("streetnumber", address.getStreenum());
                data.put("street", address.getStreet());
                data.put("zipcode", address.getZip());
                data.put("location", address.getCity());
                data.put("country", address.getCountry());

                // department and region are always sent as empty strings.
                data.put("department","");
                data.put("region","");

                JSONArray extrafield = new JSONArray();
                // Every extra field sends its type, question and "1"/"0" required flag; choice
                // types "2" and "4" add the comma-joined values, and type "4" also adds max.
                if (!extrafieldList.isEmpty()) {
                    for (int n = 0; n < extrafieldList.size(); n++) {
                        JSONObject jo = new JSONObject();
                        jo.put("id_typefield", extrafieldList.get(n).getId_typefield());
                        jo.put("question", extrafieldList.get(n).getQuestion());
                        jo.put("required", extrafieldList.get(n).getRequired());

                        if (extrafieldList.get(n).getId_typefield().equals("2") || extrafieldList.get(n).getId_typefield().equals("4")) {
                            jo.put("values", extrafieldList.get(n).getChoice());
                        }

                        if (extrafieldList.get(n).getId_typefield().equals("4")) {
                            jo.put("max", extrafieldList.get(n).getMax());
                        }

                        extrafield.put(jo);
                    }
                }
                data.put("extrafield", extrafield);

                // importance_id is written only with the priority switch on, and time_limit only
                // when the emergency_sms function is enabled and the SMS field has text.
                if(prioritySw){
                    data.put("importance_id", priority);

                    if (MyEnv.func.contains(MyAdditionalFunc.emergency_sms)
                            && !view.getSmsEt().isEmpty()) {
                        data.put("time_limit", view.getSmsEt());
                    }
                }

                // visible_all is 0 when the first entry of the see-participants array is selected,
                // 1 for any other entry.
                data.put("visible_all",view.getSeePartSpinnerText().equals(view.getSeePartStringArray()[0])? 0:1);
                // recur_interval is in hours: the first frequency entry multiplies by 24, any
                // other by 168, so "3" with the second entry gives 504; an empty count or unit
                // sends is_recurrent 0 and no other recur keys.
                if(view.getFrequencyEt().isEmpty() || view.getFrequencySpinnerText().isEmpty()){
                    data.put("is_recurrent",0);
                }else {
                    data.put("is_recurrent",1);
                    data.put("recur_interval",Integer.parseInt(view.getFrequencyEt())*(
                            view.getFrequencySpinnerText().equals(view.getFrequencyStringArray()[0])? 24:168));
                    data.put("recur_unit","h");
                    data.put("recur_limit",MyString.dateToSqlDate(view.getLimitFrequencyEt()));
                }
            } catch (JSONException e) {
                // A JSON failure still opens the invite step, but with null data.
                data = null;
            }

            // Reached only after every check passed; data, idae and ident go to the next activity
            // together.
            view.intentInviteMemActivity(data, idae, ident);
        }
    }

    @Override
    public void attachView(EventAddMvp.View view) {
        this.view = view;
    }

    @Override
    public int getEfDialogSelectedChoice() {
        return efDialogSelectedChoice;
    }

    @Override
    public int getFidae() {
        return fidae;
    }

    @Override
    public int getIdae() {
        return idae;
    }

    @Override
    public int getIdent() {
        return ident;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public int getTribe() {
        return tribe;
    }

    @Override
    public List<String> getTribeList() {
        return tribeList;
    }

    @Override
    public void getTribeName() {
        // Nothing is rebuilt when "admjson" is missing or empty, so the spinner keeps whatever
        // list it had.
        if (prefs.contains("admjson") && !prefs.getString("admjson").equals("")) {
            try {
                tribeList.clear();
                admTribeJson = new JSONArray(prefs.getString("admjson"));
                admTribeList = tribeSort.jsonToList(admTribeJson, true);
                if (admTribeList != null) {
                    for (int i = 0; i < admTribeList.size(); i++) {
                        // find parent
                        if (admTribeList.get(i).getIdent().equals(admTribeList.get(i).getIda())
                                || admTribeList.get(i).getIdparent().equals("0")) {
                            tribeList.add(admTribeList.get(i).getEntname());
                            admTribeList.get(i).setAdded(true);

                            // get rest subtribe if exist
                            List<Integer> subTribePos = tribeSort.getSubTribePos(admTribeList, admTribeList.get(i).getIdent(),i+1, true);
                            setSubTribeRecursion(subTribePos, "     ");
                        } else {
                            // not a parent: add the subtribe only if its parent is not listed
                            if (!admTribeList.get(i).isAdded()
                                    && !tribeSort.hasSubTribeParent(admTribeList, admTribeList.get(i), i+1, true)) {
                                tribeList.add(admTribeList.get(i).getEntname());
                                admTribeList.get(i).setAdded(true);
                            }
                        }
                    }
                    // The placeholder goes in last at index 0, which is why spinner position 0
                    // means no choice; the no-tribe branches add only a single entry and no
                    // placeholder.
                    tribeList.add(0, view.getStringSelectTribe());
                } else {
                    tribeList.clear();
                    tribeList.add(view.getStringNoTribe());
                }
                view.setTribeSpinnerAdapter();
            } catch (JSONException e) {
                tribeList.clear();
                tribeList.add(view.getStringNoTribe());
                view.setTribeSpinnerAdapter();
            }
        }
    }

    @Override
    public boolean isDatePriorToToday(Date target) {
        // The current time is formatted and parsed back at minute precision, dropping seconds, so
        // a target in the current minute is not prior: at 14:05:37, a target of 14:05 compares
        // equal and returns false.
        String crntTime = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                .format(Calendar.getInstance().getTime());

        Date date2 = null;
        try {
            date2 = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                    .parse(crntTime);
        } catch (ParseException ignored) {
        }

        // If the reparse fails the method answers false, so the date is accepted.
        return date2 != null && target.compareTo(date2) < 0;
    }

    @Override
    public void onAddEfClicked() {
        view.showExtrafieldDialog();
    }

    @Override
    public void onAddEventClicked() {
        addEvent();
    }

    @Override
    public void onAddLocationClicked() {
        view.intentGoogleMaps();
    }

    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    @Override
    public void onDateBeginSelected(String date, String time) {
        // Any parse failure nulls all three dates, which stops every later branch from changing
        // the fields.
        Date date1 = null, date2 = null, date3 = null;
        try {
            date1 = new SimpleDateFormat("dd-MM-yyyy HH:mm",
                    Locale.getDefault()).parse(date + " " + time);

            if (endSw) {
                date2 = new SimpleDateFormat("dd-MM-yyyy HH:mm",
                        Locale.getDefault()).parse(view.getEndDateEt() + " " + view.getEndTimeEt());
            }

            if (limitSw) {
                date3 = new SimpleDateFormat("dd-MM-yyyy HH:mm",
                        Locale.getDefault()).parse(view.getLimitDateEt() + " " + view.getLimitTimeEt());
            }
        } catch (ParseException ignored) {
            date1 = null;
            date2 = null;
            date3 = null;
        }

        // A begin in the past is rejected and nothing is updated.
        if (isDatePriorToToday(date1)){
            view.showSnackErrorDate();
        } else {
            // The answer limit may not be after the begin: with no limit switch, or with a limit
            // later than the new begin, the limit is set to the new begin.
            if ((!limitSw && date1 != null) ||
                    (limitSw && date1 != null && date3 != null && date3.compareTo(date1) > 0)) {
                view.setLimitEt(date, time); // set limit answer date same as begin date
                view.setLimitCal();
            }

            if (endSw && date1 != null && date2 != null) {
                // A begin after the end is clamped to the end (end 18:00, picked 20:00 gives begin
                // 18:00), and a limit later than the end is pulled back to the end too.
                if (date1.compareTo(date2) > 0) {
                    view.setBeginEt(view.getEndDateEt(), view.getEndTimeEt());
                    view.setBeginCal();
                    if (!limitSw || (date3 != null && date3.compareTo(date2) > 0)) {
                        view.setLimitEt(view.getEndDateEt(), view.getEndTimeEt());
                        view.setLimitCal();
                    }
                    view.showSnackErrorDateBegin();
                } else {
                    view.setBeginEt(date, time);
                }
            } else if (!endSw && date1 != null) {
                view.setBeginEt(date, time);

                // set end date is same as begin date
                view.setEndEt(view.getBeginDateEt(), view.getBeginTimeEt());
                view.setEndCal();
            }
        }
    }

    @Override
    public void onDateEndSelected(String date, String time) {
        Date date1 = null, date2 = null, date3 = null;
        try {
            // Begin is always read from the view and the limit only when its switch is on; one
            // parse failure nulls all three.
            date1 = new SimpleDateFormat("dd-MM-yyyy HH:mm",
                    Locale.getDefault()).parse(view.getBeginDateEt() + " " + view.getBeginTimeEt());
            date2 = new SimpleDateFormat("dd-MM-yyyy HH:mm",
                    Locale.getDefault()).parse(date + " " + time);

            if (limitSw){
                date3 = new SimpleDateFormat("dd-MM-yyyy HH:mm",
                        Locale.getDefault()).parse(view.getLimitDateEt() + " " + view.getLimitTimeEt());
            }
        } catch (ParseException ignored) {
            date1 = null;
            date2 = null;
            date3 = null;
        }

        if (isDatePriorToToday(date2)){
            view.showSnackErrorDate();
        } else if (date1 != null && date2 != null){
            // An end earlier than the begin drags the begin back to the end instead of rejecting
            // the pick.
            if (date2.compareTo(date1) < 0) {
                view.setBeginEt(date, time);
                view.setBeginCal();
            }

            view.setEndEt(date, time);

            // A limit later than the new end is moved back to the end.
            if (limitSw && date3 != null && date3.compareTo(date2) > 0){
                view.setLimitEt(date, time);
                view.setLimitCal();
            }
        }
    }

    @Override
    public void onDateLimitAnswerSelected(String date, String time) {
        Date date1 = null, date2 = null;
        try {
            date1 = new SimpleDateFormat("dd-MM-yyyy HH:mm",
                    Locale.getDefault()).parse(view.getBeginDateEt() + " " + view.getBeginTimeEt());
            date2 = new SimpleDateFormat("dd-MM-yyyy HH:mm",
                    Locale.getDefault()).parse(date + " " + time);
        } catch (ParseException ignored) {}

        if (isDatePriorToToday(date2)){
            view.showSnackErrorDate();
        } else if (date1 != null && date2 != null) {
            // The answer limit must not be after the begin; a later pick shows an error and resets
            // the limit to the begin.
            if (date2.compareTo(date1) > 0) {
                view.showSnackErrorAnswer();
                view.setLimitEt(view.getDateBeginEt(), view.getTimeBeginEt());
                view.setLimitCal();
            } else {
                view.setLimitEt(date, time);
            }
        }

    }

    @Override
    public void onDateLimitFrequencySelected(String date) {
        // Compared at day precision, so choosing today is allowed and only earlier days are
        // rejected.
        String crntTime = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                .format(Calendar.getInstance().getTime());

        Date date1 = null, date2 = null;
        try {
            date1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(crntTime);
            date2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(date);

        } catch (ParseException ignored) {}

        if (date2 != null && date1 != null) {
            if (date2.compareTo(date1) < 0) {
                view.showSnackErrorDate();
            } else {
                view.setDateFrequency(date);
            }
        }
    }

    @Override
    public void onDeleteEfClicked(Extrafield extrafield) {
        // efPosition is not decremented, so the positions of the remaining fields stay as they
        // are.
        extrafieldList.remove(extrafield);

        // The required-checkbox area stays visible while at least one extra field remains.
        if(--efQuantity <= 0){
            view.hideEfRequiredLayout();
        } else {
            view.showEfRequiredLayout();
        }
    }

    @Override
    public void onEfCheckboxClicked(boolean isChecked, String position) {
        // set extrafield list
        for (int i = 0; i < extrafieldList.size(); i++) {
            // The row position arrives as text and is matched against the numeric pos; only the
            // first match is updated.
            if (position.equals(String.valueOf(extrafieldList.get(i).getPos()))) {
                extrafieldList.get(i).setRequired(isChecked ? "1" : "0");
                break;
            }
        }
    }

    @Override
    public void onEfChoiceChanged(int position, List<Chip> chipArray) {
        // The chip texts are passed through MyList.removeOccByValue, and what remains is joined
        // with commas, so remaining entries x and y are stored as "x,y".
        for (int m = 0; m < extrafieldList.size(); m++) {
            if (position == extrafieldList.get(m).getPos()) {
                List<String> array = new ArrayList<>();
                for (int n = 0; n < chipArray.size(); n++) {
                    array.add(chipArray.get(n).toString());
                }

                List<String> tempChoice = MyList.removeOccByValue(array);

                StringBuilder choice = new StringBuilder();
                for (int r = 0; r < tempChoice.size(); r++) {
                    choice.append(tempChoice.get(r));

                    if (r < tempChoice.size() - 1) {
                        choice.append(",");
                    }
                }

                extrafieldList.get(m).setChoice(choice.toString());
            }
        }
    }

    @Override
    public void onEfMaxChanged(int position, String max) {
        // set extrafield list
        for (int i = 0; i < extrafieldList.size(); i++) {
            // Unlike the checkbox handler, these loops do not stop at the first match; every field
            // with that pos is updated.
            if (position == extrafieldList.get(i).getPos()) {
                extrafieldList.get(i).setMax(max);
            }
        }
    }

    @Override
    public void onEfQuestionChanged(int position, String question) {
        // set extrafield list
        for (int i = 0; i < extrafieldList.size(); i++) {
            if (position == extrafieldList.get(i).getPos()) {
                extrafieldList.get(i).setQuestion(question);
            }
        }
    }

    @Override
    public void onEndDateSwitched(boolean isChecked, boolean isPressed) {
        // The switch counts as on only when checked and pressed; a check made without a press
        // turns the flag and layout off. The priority, limit and frequency handlers follow the
        // same rule.
        if (isChecked && isPressed) {
            endSw = true;
            view.showEndDateLayout();
        } else {
            endSw = false;
            view.hideEndDateLayout();
        }
    }

    @Override
    public void onExtrafieldChoiceClicked(int item) {
        // Incremented before use, so the first extra field gets pos 1.
        efPosition += 1;

        if (++efQuantity > 0){
            view.showEfRequiredLayout();
            view.showEfLayout();
        } else {
            view.hideEfRequiredLayout();
            view.hideEfLayout();
        }

        Extrafield extrafield = new Extrafield();
        extrafield.setPos(efPosition);
        extrafield.setQuestion("");
        extrafield.setRequired("0");

        // An item outside 1 to 4 still appends a field, but with no type set and no view row added
        // by the second switch.
        switch (item) {
            case 1: // Free Text
                extrafield.setId_typefield("1");
                break;
            case 2: // Choice
                extrafield.setId_typefield("2");
                extrafield.setChoice("");
                break;
            case 3: // Number
                extrafield.setId_typefield("3");
                break;
            case 4: // Number of maximum choice
                extrafield.setId_typefield("4");
                extrafield.setChoice("");
                extrafield.setMax("");
                break;
        }

        extrafieldList.add(extrafield);

        switch (item) {
            case TEXT:
            case NUMBER:
                view.addTextExtrafield(efPosition, extrafield);
                break;
            case CHECK:
            case SELECT:
                // CHECK rows are built with the maximum-count input; SELECT rows are not.
                boolean maximal = item == CHECK;
                view.addChoiceExtrafield(efPosition, maximal, extrafield);
                break;
        }
    }

    @Override
    public void onFrequencySwitched(boolean isChecked, boolean isPressed) {
        if(isChecked && isPressed){
            view.showFrequencyLayout();
        } else {
            view.hideFrequencyLayout();
        }
    }

    @Override
    public void onLimitAnswerSwitched(boolean isChecked, boolean isPressed) {
        if (isChecked && isPressed) {
            limitSw = true; // with answer limit date
            view.showLimitAnswerLayout();
        } else {
            limitSw = false; // there is no answer limit date
            view.hideLimitAnswerLayout();
        }
    }

    @Override
    public void onLocationReceived() {
        // The address text is shown right away; the structured parts arrive later through
        // setLocationResponse.
        view.setAddLocationTv(view.getPlace().getAddress());
        setLocation();

    }

    @Override
    public void onPriorityChecked(int checkedId) {
        // -1 means the chip group lost its selection; re-checking the remembered chip keeps one
        // priority selected at all times.
        if (checkedId != -1) {
            priorityCgId = checkedId;
            // The level comes from comparing the chip text with the view's low, medium and high
            // strings; a text matching none leaves priority unchanged.
            if (view.getPriorityCg(checkedId).equals(view.getStringLow())) {
                priority = 1;
            } else if (view.getPriorityCg(checkedId).equals(view.getStringMedium())) {
                priority = 2;
            } else if (view.getPriorityCg(checkedId).equals(view.getStringHigh())) {
                priority = 3;
            }

            // The SMS delay field appears only for high priority with the emergency_sms function
            // enabled.
            if (MyEnv.hasFunc(MyAdditionalFunc.emergency_sms)
                    && view.getPriorityCg(checkedId).equals(view.getStringHigh())) {
                view.showSmsTil();
            } else {
                view.hideSmsTil();
            }
        } else {
            view.setPriorityCg(priorityCgId);
        }
    }

    @Override
    public void onPrioritySwitched(boolean isChecked, boolean isPressed) {
        // with priority
        if (isChecked && isPressed) {
            prioritySw = true;
            view.showPriorityLayout();
        } else {
            prioritySw = false;
            view.hidePriorityLayout();
        }
    }

    @Override
    public void onTribeSpinnerItemSelected(int position) {
        if (position == 0) {
            tribe = 0; // no tribe selected
        } else {
            tribe = 1; // tribe selected
            // Spinner index p maps to admTribeList index p-1 because of the placeholder at 0; a
            // null admTribeList gives ident 0.
            ident = admTribeList != null ? Integer.parseInt(admTribeList.get(position-1).getIdent()) : 0;
        }
    }

    @Override
    public void setEfDialogSelectedChoice(int position) {
        this.efDialogSelectedChoice = position;
    }

    /**
     * These setters change only the flags, not the layouts, unlike the switch handlers.
     */
    @Override
    public void setEndSw(boolean ifonendsw) {
        this.endSw = ifonendsw;
    }

    @Override
    public void setLimitSw(boolean ifonlimitsw) {
        this.limitSw = ifonlimitsw;
    }

    @Override
    public void setLocation() {
        // No request is made without a stored "token", so the Address then keeps its earlier
        // values.
        if (prefs.contains("token")) {
            model.setLocationRequest(view.getPlace(), view.getPlacesClient());
        }
    }

    @Override
    public void setLocationResponse(JSONObject response) {
        if(response!=null){
            try {
                JSONObject result = response.getJSONObject("result");
                // Each component's serialized "types" array is tested by substring in the order
                // postal_code, route, locality, country, street_number, and the first hit wins;
                // "sublocality" also contains "locality", and a later component overwrites an
                // earlier one for the same part.
                JSONArray add = result.getJSONArray("address_components");
                //Finding correct address / address informations
                for (int i = 0; i < add.length(); i++) {
                    JSONObject temp = add.getJSONObject(i);
                    JSONArray get_type_location = temp.getJSONArray("types");
                    if (get_type_location.toString().contains("postal_code")) {
                        address.setZip(temp.getString("long_name"));
                    } else if (get_type_location.toString().contains("route")) {
                        address.setStreet(temp.getString("long_name"));
                    } else if (get_type_location.toString().contains("locality")) {
                        address.setCity(temp.getString("long_name"));
                    } else if (get_type_location.toString().contains("country")) {
                        address.setCountry(temp.getString("long_name"));
                    } else if (get_type_location.toString().contains("street_number")) {
                        address.setStreenum(temp.getString("long_name"));
                    }
                }
            } catch (JSONException ignored) {
                view.showSnackError();
            }
        } else {
            view.showSnackError();
        }
    }

    @Override
    public void setSubTribeRecursion(List<Integer> list, String s) {
        // Each nesting level adds five more spaces before the name, and setAdded keeps the
        // top-level loop in getTribeName from listing these entries again.
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                tribeList.add(s + admTribeList.get(list.get(i)).getEntname());
                admTribeList.get(list.get(i)).setAdded(true);

                // add the subtribes of this subtribe with a deeper indent
                List<Integer> subTribePos = tribeSort.getSubTribePos(admTribeList,
                        admTribeList.get(list.get(i)).getIdent(), list.get(i) + 1, true);
                if (!subTribePos.isEmpty()) {
                    setSubTribeRecursion(subTribePos, s + "     ");
                }
            }
        }
    }

}
