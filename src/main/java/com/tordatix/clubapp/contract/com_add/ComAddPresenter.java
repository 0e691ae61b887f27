/*
 * Holds the state of the message form and turns UI events into View updates and, finally, one JSON
 * request body. On the first resume it reads the admin tribe JSON from preferences, flattens it
 * into an indented spinner list and sets up the file list adapter. Switch handlers then record
 * which optional sections are on: priority, expiry, answers and answer limit. Date handlers keep
 * the answer limit no later than the expiry. Extra fields live in extrafieldList, keyed by a
 * running pos that the View sends back in edit events. onAddClicked validates the text inputs and
 * the extra fields, then passes the output of setJsonParams, fileList and ident to the View.
 */
package com.tordatix.clubapp.contract.com_add;

import com.hootsuite.nachos.chip.Chip;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyAdditionalFunc;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyList;
import com.tordatix.clubapp.my_class.MyPermission;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.MyString;
import com.tordatix.clubapp.my_class.TribeSort;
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

public final class ComAddPresenter implements ComAddMvp.Presenter {
    private ComAddMvp.View view;
    private MyPreferences prefs;
    /**
     * Option codes from the extra-field dialog; onExtrafieldChoiceClicked maps them to the
     * id_typefield strings "1" to "4", which are the codes validation and JSON building test.
     */
    private final int TEXT = 1;
    private final int SELECT = 2;
    private final int NUMBER = 3;
    private final int CHECK = 4;
    /**
     * The switch flags decide which optional blocks setJsonParams writes; they change only through
     * the switch handlers and setExpirySw.
     */
    private boolean answerSw;
    private boolean limitSw;
    private boolean expirySw;
    private boolean prioritySw;
    private int priorityCgId;
    /**
     * Set to 1, 2 or 3 by onPriorityChecked; it stays 0 until a matching label is checked.
     */
    private int priority;
    private List<Tribe> admTribeList;
    private JSONArray admTribeJson;
    private TribeSort tribeSort;
    /**
     * Id of the tribe picked in the spinner, sent as both id_model and ident; it is 0 when the
     * admin tribe list is missing.
     */
    private int ident;
    private int efDialogSelectedChoice;
    /**
     * efQuantity counts the live extra fields, while efPosition only grows. So with fields at pos
     * 1, 2 and 3, deleting pos 2 and adding one gives the new field pos 4 and efQuantity 3, and
     * every pos stays unique.
     */
    private int efQuantity;
    private List<Extrafield> extrafieldList = new ArrayList<>();
    private int efPosition;
    private List<String> tribeNameList;
    private ArrayList<String> fileList;
    /**
     * Set by onPause and onCancelClicked so that the next onResume skips rebuilding the spinner
     * and the file adapter.
     */
    private boolean pauseAfterCreate;

    /**
     * Leaves view, prefs and the lists other than extrafieldList unset; attachView supplies the
     * view.
     */
    public ComAddPresenter() {}

    private void initSpinner() {
        getTribeName();
    }

    ComAddPresenter(ComAddMvp.View view) {
        this.view = view;
        // Reuses the existing MyPreferences instance when one has already been created, otherwise
        // creates one from the application context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());
        tribeSort = new TribeSort();
        efDialogSelectedChoice = 0;
        efQuantity = 0;
        efPosition = 0;
        extrafieldList = new ArrayList<>();
        fileList = new ArrayList<>();
        tribeNameList = new ArrayList<>();
        admTribeJson = new JSONArray();
        pauseAfterCreate = false;
    }

    @Override
    public int getEfDialogSelectedChoice() {
        return efDialogSelectedChoice;
    }

    @Override
    public List<String> getFileList() {
        return fileList;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void getTribeName() {
        // Runs only when the "admjson" preference exists and is non-empty; otherwise the list and
        // the adapter are left as they were. A tribe counts as top-level when its ident equals its
        // ida or its idparent is "0". Each top-level tribe is added, followed by its sub-tribes at
        // deeper indents, and the added flag keeps the else branch from listing them twice.
        if (prefs.contains("admjson") && !prefs.getString("admjson").equals(""))
            try {
                tribeNameList.clear();
                admTribeJson = new JSONArray(prefs.getString("admjson"));
                admTribeList = tribeSort.jsonToList(admTribeJson, true);
                if (admTribeList != null) {
                    for (int i = 0; i < admTribeList.size(); i++) {
                        if (admTribeList.get(i).getIdent().equals(admTribeList.get(i).getIda()) || admTribeList.get(i).getIdparent().equals("0")) {
                            tribeNameList.add(admTribeList.get(i).getEntname());
                            admTribeList.get(i).setAdded(true);
                            setSubTribeRecursion(tribeSort.getSubTribePos(admTribeList, admTribeList.get(i).getIdent(), (i + 1), true), "     ");
                        } else if (!admTribeList.get(i).isAdded() && !tribeSort.hasSubTribeParent(admTribeList, admTribeList.get(i), (i + 1), true)) {
                            tribeNameList.add(admTribeList.get(i).getEntname());
                            admTribeList.get(i).setAdded(true);
                        }
                    }
                    // The placeholder takes index 0, so spinner position p refers to admTribeList
                    // entry p - 1 in onTribeSpinnerItemSelected.
                    tribeNameList.add(0, view.getStringSelectTribe());
                } else {
                    tribeNameList.clear();
                    tribeNameList.add(view.getStringNoTribe());
                }
                view.setTribeSpinnerAdapter();
            } catch (JSONException e) {
                tribeNameList.clear();
                tribeNameList.add(view.getStringNoTribe());
                view.setTribeSpinnerAdapter();
            }
    }

    @Override
    public List<String> getTribeNameList() {
        return tribeNameList;
    }

    @Override
    public boolean isDatePriorToToday(Date date) {
        // Formatting the current time and parsing it back cuts it to whole minutes. A choice equal
        // to the current minute therefore counts as prior: at 14:30:45, a pick of 14:30 compares
        // as 0 and returns true.
        String dateNow = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
        Date dateNowTemp = null;
        try {
            dateNowTemp = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(dateNow);
        } catch (ParseException ignored) {}
        return dateNowTemp != null && date.compareTo(dateNowTemp) <= 0;
    }

    @Override
    public void onAddClicked() {
        // The checks run in order and only the first failure is reported. The subject must be 1 to
        // 150 characters and the message non-empty. The SMS text is checked for digits only when
        // the emergency_sms function is on and the field is not empty.
        if (view.getSubjectEt().isEmpty())
            view.showSnackFillSubject();
        else if (view.getSubjectEt().length() > 150)
            view.showSnackLength();
        else if (view.getMessageEt().isEmpty())
            view.showSnackFillMsg();
        else if (MyEnv.func.contains(MyAdditionalFunc.emergency_sms) && !view.getSmsEt().isEmpty() && !MyString.containsOnlyDigit(view.getSmsEt()))
            view.showSnackErrorSms();
        else {
            boolean isEfEmpty = extrafieldList.isEmpty();
            boolean isEfFilled = true;
            if (!isEfEmpty) {
                // Every field needs a question, and select ("2") and checkbox ("4") fields also
                // need at least one choice; the first field that fails shows one snackbar and
                // blocks the intent.
                for (int i = 0; i < extrafieldList.size(); i++)
                    if (extrafieldList.get(i).getQuestion().equals("") || (extrafieldList.get(i).getId_typefield().equals("2") || extrafieldList.get(i).getId_typefield().equals("4")) && extrafieldList.get(i).getChoice().equals("")) {
                        view.showSnackFillEf();
                        isEfFilled = false;
                        break;
                    }
            } else
                isEfEmpty = true;
            if (isEfEmpty || isEfFilled)
                view.intentInviteMemActivity(setJsonParams(), fileList, ident);
        }
    }

    @Override
    public void onAddExtrafieldClicked() {
        view.showExtrafieldDialog();
    }

    @Override
    public void onAddFileClicked() {
        // When storage permission is missing it is requested here; once it is granted,
        // onPermissionGranted opens the picker.
        if (MyPermission.checkStorage(view.getContext()))
            view.intentPickFile();
        else
            MyPermission.requestStorage(view.getContext());
    }

    @Override
    public void onAnswerSwitchClicked(boolean isChecked, boolean isPressed) {
        // The section opens only on a user press with the switch checked; any other call,
        // including a checked state set without a press, turns the flag off and hides the layout.
        if (isPressed && isChecked) {
            answerSw = true;
            view.showAnswerLayout();
        }
        else {
            answerSw = false;
            view.hideAnswerLayout();
        }
    }

    @Override
    public void onCancelClicked() {
        view.finishActivity();
        // Setting the flag keeps onResume from rebuilding the form if the activity is resumed
        // while finishing.
        pauseAfterCreate = true;
    }

    @Override
    public void onDateExpirySelected(String date, String time) {
        Date dateExpiry = null, dateLimit = null;
        try {
            // Dates arrive as "dd-MM-yyyy" and times as "HH:mm", parsed together with the system
            // locale.
            Date dateExpiryTemp = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(date + " " + time);
            if (limitSw)
                dateLimit = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(view.getDateLimitEt() + " " + view.getTimeLimitEt());
            dateExpiry = dateExpiryTemp;
        } catch (ParseException ignored) {}
        if (isDatePriorToToday(dateExpiry))
            view.showSnackErrorDate();
        else if (limitSw && dateExpiry != null && dateLimit != null) {
            // When the answer limit is on, an expiry later than the limit leaves the limit
            // untouched. Otherwise the limit is pulled to the expiry: with the limit at 18:00,
            // picking an expiry of 12:00 the same day sets both to 12:00.
            if (dateExpiry.compareTo(dateLimit) > 0) {
                view.setExpiryEt(date, time);
            } else {
                // The answer limit cannot be later than the expiry
                view.setExpiryEt(date, time);
                view.setLimitEt(date, time);
                view.setLimitCalendar();
            }
        }
        else if (!limitSw && dateExpiry != null) {
            // With the limit switch off, the limit fields still mirror the expiry, so turning the
            // switch on later starts from a valid value.
            view.setExpiryEt(date, time);
            view.setLimitEt(date, time);
            view.setLimitCalendar();
        }
    }

    @Override
    public void onDateLimitSelected(String date, String time) {
        Date dateExpiry = null, dateLimit = null;
        try {
            dateExpiry = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(view.getDateExpiryEt() + " " + view.getTimeExpiryEt());
            dateLimit = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(date + " " + time);
        } catch (ParseException ignored) {}
        // A limit in the past is rejected first. A limit after the current expiry is replaced by
        // the expiry and a snackbar is shown: with expiry 12:00, picking 15:00 resets the limit to
        // 12:00.
        if (isDatePriorToToday(dateLimit))
            view.showSnackErrorDate();
        else if (dateExpiry != null && dateLimit != null) {
            if (dateLimit.compareTo(dateExpiry) > 0) {
                view.showSnackErrorDateLimit();
                view.setLimitEt(view.getDateExpiryEt(), view.getTimeExpiryEt());
                view.setLimitCalendar();
            } else
                view.setLimitEt(date, time);
        }
    }

    @Override
    public void onDeleteEfClicked(Extrafield extrafield) {
        // Removal goes through Extrafield.equals; the required-answer hint stays visible while at
        // least one field is counted.
        extrafieldList.remove(extrafield);
        if (--efQuantity > 0)
            view.showEfRequired();
        else
            view.hideEfRequired();
    }

    @Override
    public void onEfCheckboxClicked(boolean isAnswerRequired, String posExtrafield) {
        // The pos arrives as a String and is compared with the field's int pos in text form; only
        // the first match changes, stored as "1" or "0".
        for (int i = 0; i < extrafieldList.size(); i++)
            if (posExtrafield.equals(String.valueOf(extrafieldList.get(i).getPos()))) {
                extrafieldList.get(i).setRequired(isAnswerRequired ? "1" : "0");
                break;
            }
    }

    @Override
    public void onEfChoiceChanged(int posExtrafield, List<Chip> arrayList) {
        // Builds the stored value from the chip texts joined by commas with no spaces, so chips A
        // and B give "A,B" and no chips give "", which onAddClicked rejects.
        for (int d = 0; d < extrafieldList.size(); d++)
            if (posExtrafield == extrafieldList.get(d).getPos()) {
                List<String> temp = new ArrayList<>();
                for (int i = 0; i < arrayList.size(); i++)
                    temp.add(arrayList.get(i).toString());
                List<String> strings = MyList.removeOccByValue(temp);
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < strings.size(); i++) {
                    stringBuilder.append(strings.get(i));
                    if (i < strings.size() - 1)
                        stringBuilder.append(",");
                }
                extrafieldList.get(d).setChoice(stringBuilder.toString());
            }
    }

    @Override
    public void onEfMaxChanged(int posExtrafield, String max) {
        // Since pos values are unique, at most one field is updated here and in
        // onEfQuestionChanged.
        for (int i = 0; i < extrafieldList.size(); i++)
            if (posExtrafield == extrafieldList.get(i).getPos())
                extrafieldList.get(i).setMax(max);
    }

    @Override
    public void onEfQuestionChanged(int posExtrafield, String question) {
        for (int i = 0; i < extrafieldList.size(); i++)
            if (posExtrafield == extrafieldList.get(i).getPos())
                extrafieldList.get(i).setQuestion(question);
    }

    @Override
    public void onExpirySwitchClicked(boolean isChecked, boolean isPressed) {
        if (isPressed && isChecked) {
            expirySw = true;
            view.showExpiryLayout();
        } else {
            expirySw = false;
            view.hideExpiryLayout();
        }
    }

    @Override
    public void onExtrafieldChoiceClicked(int option) {
        // efPosition is incremented before use, so the first field gets pos 1.
        efPosition++;
        if (++efQuantity > 0)
            view.showEfRequired();
        else
            view.hideAnswerLayout();
        Extrafield extrafield = new Extrafield();
        extrafield.setPos(efPosition);
        extrafield.setQuestion("");
        extrafield.setRequired("0");
        // Select and checkbox fields start with an empty choice, and checkbox fields also with an
        // empty max, so validation forces the user to fill in the choices.
        switch (option) {
            case TEXT:
                extrafield.setId_typefield("1");
                break;
            case SELECT:
                extrafield.setId_typefield("2");
                extrafield.setChoice("");
                break;
            case NUMBER:
                extrafield.setId_typefield("3");
                break;
            case CHECK:
                extrafield.setId_typefield("4");
                extrafield.setChoice("");
                extrafield.setMax("");
                break;
        }
        extrafieldList.add(extrafield);

        // Text and number fields share the plain row, and select and checkbox fields share the
        // choice row. An option outside 1 to 4 still adds a field with no type, but no row.
        switch (option) {
            case TEXT:
            case NUMBER:
                view.addTextExtrafield(efPosition, extrafield);
                break;
            case SELECT:
            case CHECK:
                view.addChoiceExtrafield(efPosition, option == CHECK, extrafield);
        }
    }

    @Override
    public void onFileDeleteClicked(int posFile) {
        // posFile is an int, so List.remove(int) removes by index, and the adapter is told about
        // that same index.
        fileList.remove(posFile);
        view.notifyItemRemoved(posFile);
        if (fileList.isEmpty())
            view.hideRecyclerView();
    }

    @Override
    public void onFileSelected(String path) {
        // The path is appended without a duplicate check, so the same file can be listed twice.
        fileList.add(path);
        view.notifyDataSetChanged();
        view.showRecyclerView();
    }

    @Override
    public void onLimitSwitchClicked(boolean isChecked, boolean isPressed) {
        if (isPressed && isChecked) {
            limitSw = true;
            view.showLimitLayout();
        } else {
            limitSw = false;
            view.hideLimitLayout();
        }
    }

    @Override
    public void onPause() {
        // MyState holds shared static flags that other screens read.
        MyState.appOnForeground = false;
        pauseAfterCreate = true;
    }

    @Override
    public void onPermissionGranted() {
        view.intentPickFile();
    }

    @Override
    public void onPriorityChecked(int checkedID) {
        if (checkedID != -1)
            priorityCgId = checkedID;
        else
            view.setPriorityCg(priorityCgId);
        if (checkedID != -1) {
            if (view.getPriorityCg(checkedID).equals(view.getStringLow()))
                priority = 1;
            else if (view.getPriorityCg(checkedID).equals(view.getStringMedium()))
                priority = 2;
            else if (view.getPriorityCg(checkedID).equals(view.getStringHigh()))
                priority = 3;
            if (MyEnv.func.contains(MyAdditionalFunc.emergency_sms) && view.getPriorityCg(checkedID).equals(view.getStringHigh()))
                view.showSmsTil();
            else
                view.hideSmsTil();
        }
    }

    @Override
    public void onPrioritySwitched(boolean isChecked, boolean isPressed) {
        if (isChecked && isPressed) {
            prioritySw = true;
            view.showPriorityLayout();
        } else {
            prioritySw = false;
            view.hidePriorityLayout();
        }
    }

    @Override
    public void onResume() {
        // A CheckToken is created on every resume. Only the first resume builds the spinner and
        // the file adapter; each resume after a pause just clears the flag.
        MyState.appOnForeground = true;
        MyState.onComView = false;
        new CheckToken(view.getContext());
        if (!pauseAfterCreate) {
            initSpinner();
            view.setFileRecyclerAdapter();
        } else
            pauseAfterCreate = false;
    }

    @Override
    public void onTribeSpinnerItemSelected(int position) {
        // Position 0 is the placeholder, so invite stays disabled until a real tribe is chosen.
        // Integer.parseInt throws NumberFormatException if the ident is not numeric.
        if (position == 0)
            view.disableInviteButton();
        else {
            ident = admTribeList != null ? Integer.parseInt(admTribeList.get(position - 1).getIdent()) : 0;
            view.enableInviteButton();
        }
    }

    @Override
    public void setEfDialogSelectedChoice(int efDialogSelectedChoice) {
        this.efDialogSelectedChoice = efDialogSelectedChoice;
    }

    @Override
    public void setExpirySw(boolean expirySw) {
        this.expirySw = expirySw;
    }

    @Override
    public JSONObject setJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type_model", "com_entity");
            jsonObject.put("id_model", ident);
            jsonObject.put("ident", ident);
            // iduser falls back to 0 when prefs was never set, as after the no-argument
            // constructor.
            jsonObject.put("iduser", prefs != null ? prefs.getInt("iduser") : 0);
            jsonObject.put("message", view.getMessageEt() != null ? view.getMessageEt() : "");
            jsonObject.put("subject", view.getSubjectEt() != null ? view.getSubjectEt() : "");
            jsonObject.put("anonymous_survey", view.isAnonymousSwitchChecked() ? 1 : 0);
            if (prioritySw) {
                jsonObject.put("importance_id", priority);
                if (MyEnv.func.contains(MyAdditionalFunc.emergency_sms))
                    if (!view.getSmsEt().isEmpty())
                        jsonObject.put("time_limit", view.getSmsEt());
            }
            if (expirySw) {
                jsonObject.put("date_expiry", 1);
                // Dates are converted with MyString.dateToSqlDate, while times are sent as the
                // HH:mm text from the View.
                jsonObject.put("datecomExpiry", MyString.dateToSqlDate(view.getDateExpiryEt()));
                jsonObject.put("timecomExpiry", view.getTimeExpiryEt());
            } else
                jsonObject.put("date_expiry", 0);
            if (answerSw) {
                jsonObject.put("answer_possibility", 1);
                if (limitSw) {
                    jsonObject.put("date_limit_answer", 1);
                    jsonObject.put("datecomLimitAnswer", MyString.dateToSqlDate(view.getDateLimitEt()));
                    jsonObject.put("timecomLimitAnswer", view.getTimeLimitEt());
                } else
                    jsonObject.put("date_limit_answer", 0);
                if (!extrafieldList.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    if (extrafieldList.size() > 0) {
                        for (int i = 0; i < extrafieldList.size(); i++) {
                            JSONObject json = new JSONObject();
                            json.put("id_typefield", extrafieldList.get(i).getId_typefield());
                            json.put("question", extrafieldList.get(i).getQuestion());
                            json.put("required", extrafieldList.get(i).getRequired());
                            if (extrafieldList.get(i).getId_typefield().equals("2") || extrafieldList.get(i).getId_typefield().equals("4"))
                                json.put("values", extrafieldList.get(i).getChoice());
                            if (extrafieldList.get(i).getId_typefield().equals("4"))
                                json.put("max", extrafieldList.get(i).getMax());
                            jsonArray.put(json);
                        }
                    }
                    jsonObject.put("extrafield", jsonArray);
                }
            } else
                jsonObject.put("answer_possibility", 0);
        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public void setSubTribeRecursion(List<Integer> pos, String space) {
        if (!pos.isEmpty()) {
            for (int i = 0; i < pos.size(); i++) {
                tribeNameList.add(space + admTribeList.get(pos.get(i)).getEntname());
                admTribeList.get(pos.get(i)).setAdded(true);
                List<Integer> posRec = tribeSort.getSubTribePos(admTribeList, admTribeList.get(pos.get(i)).getIdent(), (pos.get(i) + 1), true);
                if (!posRec.isEmpty())
                    setSubTribeRecursion(posRec, space + "     ");
            }
        }
    }

    @Override
    public void attachView(ComAddMvp.View view) {
        this.view = view;
    }
}
