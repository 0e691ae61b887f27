/*
 * Runs an event-detail screen as the presenter of an MVP trio. It reads an event or a notification
 * id from the view's bundle, asks the model for the event detail, its extra-field questions, its
 * messages, the rights list and the participant list, and turns each JSON response into view
 * calls. Five load flags track those requests, and each of the five response handlers sets its
 * flag and calls onLoadFinished, which hides the progress indicator only once all five are set.
 * When the screen is opened with a notification id, the four follow-up requests wait for the
 * detail response, because they read the event it returns. Saving sends the yes/no choice, an
 * optional comment and checked extra-field answers, then shows a queued toast, offers a calendar
 * entry or closes the screen.
 */
package com.tordatix.clubapp.contract.event_detail;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Event;
import com.tordatix.clubapp.my_model.Participation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventDetailPresenter implements EventDetailMvp.Presenter {

    private EventDetailMvp.View view;
    private EventDetailMvp.Model model;


    // Data
    private Event event;
    /**
     * Raw "participation" object from a successful detail response, which Gson turns into the
     * event.
     */
    private JSONObject eventJson;
    /**
     * Replaced as a whole by each successful members response; its size is the participant count
     * given to the view.
     */
    private ArrayList<Participation> partList;
    // Extra field
    private JSONObject efJson;
    /**
     * Current answer per question id. setEfDetail seeds each shown question with "", the view
     * writes edits back through setEfAnswerMap, and saving and change detection both read it.
     */
    private HashMap<String, String> efAnswerMap;
    /**
     * Message texts and their display times, kept index-aligned: entry i of one list always
     * belongs to entry i of the other.
     */
    private List<String> msgList;
    private List<String> msgTimeList;


    /**
     * Rights strings appended from the rights response; only whether it holds "gest" is used.
     */
    private List<String> rightList;
    private MyPreferences prefs;

    // Participation
    private Boolean participate;
    /**
     * True only when the last successful rights response listed "gest"; any failed rights response
     * resets it to false.
     */
    private boolean gest;
    /**
     * Built fresh on each save click and filled by checkAndSetEfAnswer; sent as "exF" when
     * participating.
     */
    private JSONObject efIdJson;
    /**
     * Whether the comment box is on; saveEvent sends the comment text as "r" only while this is
     * true.
     */
    private boolean commentChecked;

    // Extra field
    private final int
            TEXT = 1,
            NUMBER = 3,
            SELECT = 2,
            CHECK = 4;
    /**
     * Old holds the current user's answers as loaded from the server; new is rebuilt from
     * efAnswerMap on each haveExtrafieldBeenModified call so the two can be compared value by
     * value.
     */
    private List<String> efAnswerOld, efAnswerNew;
    private List<String> efCheckAnswer;
    /**
     * Ids of check-type questions, whose answers are JSON objects with a "val" array rather than
     * plain strings.
     */
    private List<String> efCheckId;

    /**
     * Non-zero only when the bundle carried a non-zero "id"; it switches loading into the
     * notification order and asks for focus on the message field.
     */
    private int idupFromNotif;
    /**
     * Set by the matching response handlers (or by skipAfterDetail); resetLoad clears all five
     * before each reload.
     */
    private boolean eventLoaded, efLoaded, rightLoaded, memLoaded, msgLoaded;
    /**
     * Batch id of the event passed in the bundle, kept so it can be put back on the event parsed
     * from the detail response; it stays 0 when no event was passed.
     */
    private int batchId;
    /**
     * Question text that marks a text-type question to leave out of the shown questions.
     */
    private final String COMMENT = "optionnal_comment";

    private String eventLocation;

    /**
     * The bundle is read before the collections are created, so getFromBundle must touch only
     * event, idupFromNotif and batchId.
     */
    EventDetailPresenter(EventDetailMvp.View view) {
        this.view = view;
        this.model = new EventDetailModel(this, view.getContext());
        // An existing preferences instance is reused when one has been created; otherwise one is
        // built from the application context.
        this.prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());
        getFromBundle();


        efAnswerMap = new HashMap<>();
        msgList = new ArrayList<>();
        msgTimeList = new ArrayList<>();
        rightList = new ArrayList<>();
        partList = new ArrayList<>();

        // Extra field
        efAnswerOld = new ArrayList<>();
        efAnswerNew = new ArrayList<>();
        efCheckAnswer = new ArrayList<>();
        efCheckId = new ArrayList<>();

    }

    /**
     * Full reload. Every request starts from cleared flags, and outside the notification case all
     * five requests go out at once because the bundle already gave the event.
     */
    private void getAllData() {
        resetLoad();
        getEventDetail();


        // From a notification the four follow-ups are sent later by requestAfterDetail, once the
        // detail response has set the event they read.
        if(idupFromNotif == 0) {
            getEventEf();
            getMsg();
            getTribeRight();
            getInvitedMem();
        }
    }

    /**
     * A zero "id" is ignored, so idupFromNotif stays 0 and the normal loading order is used.
     */
    private void getFromBundle() {
        if (view.getBundle() != null) {
            if (view.getBundle().containsKey("event") && view.getBundle().getParcelable("event") != null)
                this.event = view.getBundle().getParcelable("event");
            if (view.getBundle().containsKey("id") && view.getBundle().getInt("id") != 0)
                idupFromNotif = view.getBundle().getInt("id");
            if (event != null) {
                batchId = event.getBatch_id();
            }
        }
    }

    /**
     * Runs after every flag change. With four of five flags set it only shows progress; with all
     * five it hides progress and syncs participate with the radio state the view holds at that
     * moment.
     */
    private void onLoadFinished() {
        if(eventLoaded && efLoaded && msgLoaded && memLoaded && rightLoaded) {
            view.hideProgress();
            // A yes choice also reveals the extra-field area, but only when questions were loaded.
            if (view.isPartYesChecked()) {
                participate = true;
                if (efJson != null) {
                    view.showExtraField();
                }
            } else if (view.isPartNoChecked()) {
                view.hideExtraField();
                participate = false;
            } else {
                view.hideExtraField();
                participate = null;
            }

            if(idupFromNotif != 0) {
                view.setMsgFocus();
            }
        } else {
            view.showProgress();
        }
    }

    /**
     * Called only from a successful detail response in the notification case, after setEventDetail
     * has given event its ids.
     */
    private void requestAfterDetail() {
        getEventEf();
        getMsg();
        getTribeRight();
        getInvitedMem();
    }

    /**
     * From a notification, the follow-up requests depend on the detail response. When that
     * response is not usable, their flags are set so that loading can finish.
     */
    private void skipAfterDetail() {
        if (idupFromNotif != 0) {
            efLoaded = true;
            msgLoaded = true;
            memLoaded = true;
            rightLoaded = true;
        }
    }

    /**
     * Calling onLoadFinished with every flag false shows the progress indicator straight away.
     */
    private void resetLoad() {
        eventLoaded = false;
        efLoaded = false;
        msgLoaded = false;
        memLoaded = false;
        rightLoaded = false;

        onLoadFinished();
    }

    /**
     * A preference key of "cal-" plus the idup marks an event the calendar question was already
     * asked for. Without it the calendar dialog is shown; with it the calendar checkbox decides
     * between opening the calendar and closing with success.
     */
    @Override
    public void addToCal() {
        if (!prefs.contains("cal-" + event.getIdup())) {
            view.showCalDialog(event.getIdup());
        } else {
            if (view.isCalChecked()) {
                view.openCalendar(event.getAdt(), event.getAname(), event.getAdesc(), event.getOriginalsaddress(), event.getIdup());
            } else {
                view.finishActivityWithSuccess();
            }
        }
    }

    /**
     * Returns -1 for an empty required answer, 0 for an empty optional one (nothing stored), 1
     * once the answer is stored in efIdJson, and -2 when any step throws, for example an idef
     * missing from efJson or efJson being null. A stored entry is keyed by the question id and
     * carries the field type plus a "values" object with the answer, idup, question id and type.
     */
    @Override
    public int checkAndSetEfAnswer(String idef, String answer) {
        try {
            JSONObject jsonQuestion = efJson.getJSONObject(idef).getJSONObject("question");


            // Kalau pertanyaan required dan kosong.
            if (answer.isEmpty() && jsonQuestion.getInt("required") == 1)
                return -1;

            // Empty optional answers are skipped, so they never reach the "exF" payload.
            if (answer.isEmpty())
                return 0;


            JSONObject jsonEfAnswer = new JSONObject();
            JSONObject answerValues = new JSONObject();

            jsonEfAnswer.put("id_typefield", jsonQuestion.getString("id_typefield"));

            answerValues.put("answer", answer);
            answerValues.put("idup", event.getIdup());
            answerValues.put("idef", jsonQuestion.getString("id"));
            answerValues.put("id_typefield", jsonQuestion.getString("id_typefield"));

            jsonEfAnswer.put("values", answerValues);
            efIdJson.put(jsonQuestion.getString("id"), jsonEfAnswer);

        } catch (Exception e) {
            return -2;
        }

        return 1;
    }

    @Override
    public void deleteEvent() {
        // Without a token nothing is sent and no message appears.
        if (prefs.contains("token")) {
            view.showProgress();
            model.deleteEventRequest(event.getIdae(), prefs.getToken());
        }
    }

    /**
     * Only a "RESP" of "1" closes the screen; a null response, any other value or a parse error
     * hides progress and shows the error snackbar.
     */
    @Override
    public void deleteEventResponse(JSONObject json) {
        try {
            if (json != null) {
                if (json.getString("RESP").equals("1")) {
                    view.finishActivityWithDelete();
                    return;
                }
            }
        } catch (JSONException e) {
            // do nothing
        }

        view.hideProgress();
        view.showSnackError();
    }

    @Override
    public JSONObject getEfJson() {
        return efJson;
    }

    @Override
    public Event getEvent() {
        return event;
    }

    /**
     * Uses the event's idup when there is one, else the notification id; for example, opened from
     * a notification with id 57 and no event, the body carries idup 57 together with the stored
     * user id.
     */
    @Override
    public void getEventDetail() {
        if (prefs.contains("token")) {
            JSONObject jsonEventDetail = new JSONObject();
            try {
                jsonEventDetail.put("idust", prefs.getIduser());
                jsonEventDetail.put("idup", event != null && event.getIdup() != null ? event.getIdup(): idupFromNotif);
            } catch (JSONException e) {
                jsonEventDetail = null;
            }


            if (jsonEventDetail != null) {
                model.getEventDetailRequest(jsonEventDetail, prefs.getToken());
            } else {
                // The flag is still set so that a body that cannot be built does not leave the
                // progress indicator spinning.
                eventLoaded = true;
                onLoadFinished();
                view.showSnackErrorEventDetail();
            }
        }
    }

    /**
     * On success the parsed event replaces the current one, gets the saved batch id back, and
     * fills the view before any follow-up request reads it; eventLoaded is set only after that.
     */
    @Override
    public void getEventDetailResponse(JSONObject jsonEventDetail) {
        try {
            if (jsonEventDetail != null) {
                if (jsonEventDetail.getString("RESP").equals("1")) {
                    eventJson = jsonEventDetail.getJSONObject("participation");

                    GsonBuilder gson = new GsonBuilder();
                    // Same date pattern as the other Gson and message parsing in this class.
                    gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    event = gson.create().fromJson(eventJson.toString(), new TypeToken<Event>() {
                    }.getType());
                    event.setBatch_id(batchId);
                    setEventDetail();

                    if(idupFromNotif != 0) {
                        requestAfterDetail();
                    }

                } else {
                    // A "RESP" other than "1" sends no follow-ups, so their flags are set here
                    // instead (only in the notification case).
                    skipAfterDetail();
                }

                eventLoaded = true;
                onLoadFinished();

                return;
            }
        } catch (JSONException e) {
            // do nothing
        }

        // Reached on a null response or a JSON error; loading is still closed out so the progress
        // indicator goes away.
        view.showSnackErrorEventDetail();
        skipAfterDetail();
        eventLoaded = true;
        onLoadFinished();
    }

    /**
     * Reads the event's idae, so it needs event to be set; in the notification case that is why it
     * waits for the detail response.
     */
    @Override
    public void getEventEf() {
        if (prefs.contains("token")) {
            model.getEventEfRequest(event.getIdae(), prefs.getToken());
        }
    }

    /**
     * A "MSG" that reads exactly "[]" means no questions and clears the layout; any other "MSG"
     * must be an object, or getJSONObject throws and the error path hides the extra fields.
     */
    @Override
    public void getEventEfResponse(JSONObject json) {
        try {
            if (json != null) {
                if (json.getString("RESP").equals("1")) {
                    if (!json.getString("MSG").equals("[]")) {
                        efJson = json.getJSONObject("MSG");
                        setEfDetail(efJson);
                    } else {
                        efJson = null;
                        view.clearEfLayout();
                    }
                } else {
                    efJson = null;
                    view.clearEfLayout();
                }

                efLoaded = true;
                onLoadFinished();
                return;
            }
        } catch (JSONException e) {
            // Do nothing
        }

        view.hideExtraField();
        view.showSnackErrorEventDetail();
        efLoaded = true;
        onLoadFinished();
    }

    @Override
    public boolean getGest() {
        return gest;
    }

    @Override
    public int getIdae() {
        return event.getIdae();
    }

    /**
     * The idup is held as a string; a non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    @Override
    public int getIdup() {
        return Integer.parseInt(event.getIdup());
    }

    @Override
    public void getInvitedMem() {
        if (prefs.contains("token")) {
            model.getInvitedMemRequest(event.getIdae(), prefs.getToken());
        }
    }

    /**
     * A non-"1" response keeps the previous participant list and shows no error; only a null
     * response or a JSON error shows the snackbar.
     */
    @Override
    public void getInvitedMemResponse(JSONObject json) {
        try {
            if (json != null) {
                if (json.getString("RESP").equals("1")) {
                    JSONArray jsonMems = json.getJSONArray("PARTICIPATIONS");

                    GsonBuilder gson = new GsonBuilder();
                    gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    partList = gson.create().fromJson(jsonMems.toString(), new TypeToken<List<Participation>>() {
                    }.getType());
                }

                memLoaded = true;
                onLoadFinished();

                return;
            }
        } catch (JSONException e) {
            // Do nothing
        }

        view.showSnackError();
        memLoaded = true;
        onLoadFinished();

    }

    /**
     * Both message lists are emptied before the request, so stale messages are gone even if the
     * request fails. The body uses the event owner's user id, unlike the detail request, which
     * uses the stored user id.
     */
    @Override
    public void getMsg() {
        if (prefs.contains("token")) {
            msgList.clear();
            msgTimeList.clear();
            JSONObject jsonMessage = null;

            if (prefs.contains("token")) {
                jsonMessage = new JSONObject();
                try {
                    jsonMessage.put("idust", event.getIduser());
                    jsonMessage.put("idup", event.getIdup());
                } catch (JSONException e) {
                    jsonMessage = null;
                }
            }


            if (jsonMessage != null) {
                model.getMsgRequest(jsonMessage, prefs.getToken());
            } else {
                view.showSnackError();
                msgLoaded = true;
                onLoadFinished();
            }
        }
    }

    @Override
    public List<String> getMsgList() {
        return msgList;
    }

    /**
     * Each message adds its text and a "received" label with the date reformatted to day, month
     * name, year and time; a date that fails to parse adds "" so both lists keep the same length.
     */
    @Override
    public void getMsgResponse(JSONObject json) {
        try {

            if (json != null) {
                if (json.getString("RESP").equals("1")) {
                    JSONArray jsonMessages = json.getJSONArray("MESSAGES");
                    msgList.clear();
                    msgTimeList.clear();
                    for (int i = 0; i < jsonMessages.length(); i++) {
                        msgList.add(jsonMessages.getJSONObject(i).getString("msgcontent"));
                        Date dt;
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        try {
                            dt = dateFormat.parse(jsonMessages.getJSONObject(i).getString("dtsent"));
                            msgTimeList.add(view.getStringReceived() + " " + new SimpleDateFormat("dd MMM yyyy, H:mm", Locale.getDefault()).format(dt));
                        } catch (ParseException e) {
                            msgTimeList.add("");
                        }
                    }
                    // Shows the message area only when at least one message arrived.
                    if (jsonMessages.length() > 0) {
                        view.showMsg();
                    } else {
                        view.hideMsg();
                    }
                }
                // The adapter is refreshed whether or not "RESP" was "1", since getMsg already
                // emptied the lists.
                view.notifyDataSetChanged();
                msgLoaded = true;
                onLoadFinished();
                return;
            }
        } catch (JSONException e) {
            // Do nothing
        }

        // On failure both lists are emptied again and the message area hidden, so the adapter
        // never shows half-filled data.
        msgList.clear();
        msgTimeList.clear();
        view.notifyDataSetChanged();
        view.hideMsg();
        view.showSnackError();
        msgLoaded = true;
        onLoadFinished();
    }

    @Override
    public List<String> getMsgTimeList() {
        return msgTimeList;
    }

    @Override
    public int getNumberOfParticipant() {
        return partList.size();
    }

    @Override
    public ArrayList<Participation> getPartList() {
        return partList;
    }

    @Override
    public int getTeamid() {
        return event.getTeamid();
    }

    /**
     * Asks for rights using the event owner's id and team, so it needs event to be set.
     */
    @Override
    public void getTribeRight() {
        if (prefs.contains("token")) {
            model.getTribeRighRequest(event.getIduser(), event.getTeamid(), prefs.getToken());
        }
    }

    /**
     * The menu is hidden only when the user lacks "gest" and the event's visible_all is 0, and
     * shown when the user has "gest" or visible_all is 1; with no "gest" and any other visible_all
     * value, for example 2, the menu is left as it was.
     */
    @Override
    public void getTribeRightResponse(JSONObject json) {
        try {

            if (json != null) {
                if (json.getString("RESP").equals("1")) {
                    JSONArray jsonRights = json.getJSONArray("MSG");

                    for (int i = 0; i < jsonRights.length(); i++) {
                        rightList.add(jsonRights.getString(i));
                    }

                    if (rightList.contains("gest")) {
                        gest = true;
                    } else {
                        gest = false;
                    }

                    if (!gest && event.getVisible_all() == 0) {
                        view.hideMenu();
                    } else if (gest || event.getVisible_all() == 1){
                        view.showMenu();
                    }
                }

                rightLoaded = true;
                onLoadFinished();
                return;
            }
        } catch (JSONException e) {
            // Do nothing
        }

        // On failure the user is treated as having no "gest" right and the menu is hidden.
        gest = false;
        view.hideMenu();
        rightLoaded = true;
        onLoadFinished();
    }

    /**
     * The preference flag is removed before navigating, so the jump to the invite screen happens
     * once per flag.
     */
    @Override
    public void hasGoToInviteMem() {
        if (prefs.contains("goToInviteMem")) {
            prefs.remove("goToInviteMem");
            view.intentInviteMemActivity(event.getIdae(), event.getTeamid(), event.getBatch_id());
            view.finishActivity();
        }
    }

    /**
     * Flattens current answers into efAnswerNew. Empty answers are skipped, a check-type answer
     * adds each entry of its "val" array, and a check answer that does not parse is added as a
     * whole string. It then reports a change when the counts differ, or when some new value is
     * missing from the old list. Example: old [a, b] and new [b, a] gives false; new [a, c] gives
     * true. An empty answer map always gives false.
     */
    @Override
    public boolean haveExtrafieldBeenModified() {
        efAnswerNew.clear();
        if (!efAnswerMap.isEmpty()) {
            for (HashMap.Entry<String, String> item : efAnswerMap.entrySet()) {
                String idef = item.getKey();
                String answer = item.getValue();

                if (!answer.equals("")) {
                    if (efCheckId.contains(idef)) {
                        try {
                            JSONArray jsonCheck = new JSONObject(answer).getJSONArray("val");
                            for (int j = 0; j < jsonCheck.length(); j++) {
                                efAnswerNew.add(jsonCheck.getString(j));
                            }
                        } catch (JSONException e) {
                            efAnswerNew.add(answer);
                        }
                    } else {
                        efAnswerNew.add(answer);
                    }
                }
            }

            if (efAnswerOld.size() != efAnswerNew.size()) {
                return true;
            } else {
                for (int i = 0; i < efAnswerNew.size(); i++) {
                    if (!efAnswerOld.contains(efAnswerNew.get(i))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onAddCalClicked() {
        view.openCalendar(event.getAdt(), event.getAname(), event.getAdesc(), event.getOriginalsaddress(), event.getIdup());
    }

    /**
     * Compares the stored participation (0 none, 1 yes, -1 no) with the current choice. If they
     * match, only edited extra-field answers on a yes stop the screen from closing, and the dialog
     * is told to go back on discard. If they differ, the dialog is shown without that flag. A
     * stored value outside 0, 1 and -1 matches neither branch, so nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (event == null) {
            view.finishActivity();
            return;
        }
        // Kalau first time join masih kosong, dan nggak ngapa ngapain dianggap message confirm itu
        if ((event.getParticipate() == 0 && participate == null) ||
                (event.getParticipate() == 1 && Boolean.TRUE.equals(participate)) ||
                (event.getParticipate() == -1 && Boolean.FALSE.equals(participate))) {

            // If the extra field before and new extra field difference
            if (event.getParticipate() == 1 && participate && haveExtrafieldBeenModified()) {
                view.showDiscardChangeDialog(true);
            } else {
                view.finishActivity();
            }
        } else if ((event.getParticipate() == 0 && participate != null)
                || (event.getParticipate() == 1 && !Boolean.TRUE.equals(participate))
                || (event.getParticipate() == -1 && !Boolean.FALSE.equals(participate))) {
            view.showDiscardChangeDialog(false);
        }
    }

    @Override
    public void onCancelClicked() {
        if (event == null) {
            view.finishActivity();
            return;
        }
        // Same decision as onBackPressed, but discarding always ends with finishActivity rather
        // than a back press.
        if ((event.getParticipate() == 0 && participate == null) ||
                (event.getParticipate() == 1 && Boolean.TRUE.equals(participate)) ||
                (event.getParticipate() == -1 && Boolean.FALSE.equals(participate))) {

            // If the extra field before and new extra field difference
            if (event.getParticipate() == 1 && participate && haveExtrafieldBeenModified()) {
                view.showDiscardChangeDialog(false);
            } else {
                view.finishActivity();
            }
        } else if ((event.getParticipate() == 0 && participate != null)
                || (event.getParticipate() == 1 && !Boolean.TRUE.equals(participate))
                || (event.getParticipate() == -1 && !Boolean.FALSE.equals(participate))) {
            view.showDiscardChangeDialog(false);
        }
    }

    /**
     * Calls with isPressed false change nothing, so the checkbox state set by setEventDetail does
     * not toggle the layout or the flag.
     */
    @Override
    public void onCommentChecked(boolean isPressed, boolean isChecked) {
        if (isPressed) {
            if (isChecked) {
                view.showCommentLayout();
                commentChecked = true;
            } else {
                view.hideCommentLayout();
                commentChecked = false;
            }
        }
    }

    @Override
    public void onConfirmDeleteClicked() {
        deleteEvent();
    }

    @Override
    public void onDeleteEventClicked() {
        // The flag is true when the event has a batch id, i.e. belongs to a series; an event opened
        // from a notification has none.
        view.showDeleteEventDialog(event.getBatch_id() != 0);
    }

    /**
     * goBack true is passed only by onBackPressed, for changed extra-field answers.
     */
    @Override
    public void onDiscardClicked(boolean goBack) {
        if (goBack) {
            view.finishActivityWithBackPress();
        } else {
            view.finishActivity();
        }
    }

    @Override
    public void onEditEventClicked() {
        view.intentEventEditActivity();
    }

    @Override
    public void onExtrafieldClicked() {
        // show extra field activty
        view.intentExtrafieldActivity();
    }

    @Override
    public void onInviteMemberClicked() {
        view.intentInviteMemActivity(event.getIdae(), event.getTeamid(), event.getBatch_id());
    }

    @Override
    public void onLocationClicked(String location) {
        if (view.getLocation().getTag().equals(1)) { // Make sure it is not N/A
            view.intentGoogleMap(location);
        }
    }

    /**
     * The menu options depend on the "gest" right and on whether visible_all is 1.
     */
    @Override
    public void onMenuClicked() {
        view.showMenuOption(gest, event.getVisible_all() == 1);
    }

    @Override
    public void onMsgClicked(int position) {
        String msg = msgList.get(position);

        // Detect url
        String urlDetect = null;

        Pattern p = Pattern.compile("\\b((www|http|https)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])");
        Matcher m = p.matcher(msg);
        if (m.find()) {
            urlDetect = m.group();
        }
        if (urlDetect != null) {
            if (!urlDetect.contains("http://") && !urlDetect.contains("https://"))
                urlDetect = "http://" + urlDetect;
        }


        view.showMsgDialog(msg, urlDetect);
    }

    @Override
    public void onMsgUriClicked(String uri) {
        view.intentWebBrowser(uri);
    }

    @Override
    public void onNotAddCalClicked() {
        view.finishActivityWithSuccess();
    }

    /**
     * Only the view's yes and no labels change state; any other label is ignored. Unchecking
     * events are not told apart from checking ones, since isChecked is not read.
     */
    @Override
    public void onParticipateChecked(String participation, boolean isChecked) {
        if (participation.equals(view.getStringYes())) {
            this.participate = true;
            view.showAddCalCb();
            if (efJson != null) {
                view.showExtraField();
            }
        } else if (participation.equals(view.getStringNo())) {
            this.participate = false;
            view.hideExtraField();
            view.hideAddCalCb();
        }
    }

    @Override
    public void onParticipationClicked() {
        view.intentParticipationActivity();
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onRefreshSwiped() {
        getAllData();
    }

    /**
     * Each return to the screen marks the app as in the foreground, clears the event-view flag,
     * runs the token check, rebinds the message adapter, may jump to the invite screen and reloads
     * all data.
     */
    @Override
    public void onResume() {
        MyState.appOnForeground = true;
        MyState.onEventView = false;
        new CheckToken(view.getContext());
        view.setMsgRecyclerAdapter();
        hasGoToInviteMem();
        getAllData();

    }

    /**
     * A choice is required. A yes first checks every answer in the map's order and stops at the
     * first -1 (required missing) or -2 (error) without saving; efIdJson is made new first so
     * answers from an earlier click do not linger.
     */
    @Override
    public void onSaveEventClicked() {
        if (participate != null) {

            if (participate) {
                String idup;
                efIdJson = new JSONObject();

                if (efAnswerMap != null && !efAnswerMap.isEmpty()) {
                    int checkResult = 0;

                    for (HashMap.Entry<String, String> item : efAnswerMap.entrySet()) {
                        idup = item.getKey();
                        String ans = item.getValue();

                        checkResult = checkAndSetEfAnswer(idup, ans);

                        if (checkResult == -1) {
                            break;
                        } else if (checkResult == -2) {
                            break;
                        } else {
                            // Both 0 and 1 become 1, so only the two failure codes can block the
                            // save.
                            checkResult = 1;
                        }
                    }

                    if (checkResult == -1) {
                        view.showSnackRequiredEf();
                        return;
                    } else if (checkResult == -2) {
                        view.showSnackError();
                        return;
                    }
                }

                saveEvent();
            } else {
                saveEvent();
            }
        } else {
            view.showSnackAnswerPart();
        }
    }

    @Override
    public void onSendMsgClicked() {
        view.intentEventMsgActivity();
    }

    /**
     * "p" is 1 for yes and -1 for no, "r" is sent only while the comment box is on, and "exF" only
     * on a yes. If building the body throws, no request is sent and no message appears.
     */
    @Override
    public void saveEvent() {
        if (participate != null) {

            if (prefs.contains("token")) {
                JSONObject jsonSaveEvent = new JSONObject();
                try {
                    jsonSaveEvent.put("idae", event.getIdae());
                    jsonSaveEvent.put("p", participate ? 1 : -1);

                    if (commentChecked)
                        jsonSaveEvent.put("r", view.getCommentEt());

                    jsonSaveEvent.put("idp", event.getIdup());
                    jsonSaveEvent.put("idu", prefs.getIduser());

                    if (participate) {
                        jsonSaveEvent.put("exF", efIdJson);
                    }

                } catch (Exception e) {
                    jsonSaveEvent = null;
                }

                if (jsonSaveEvent != null) {
                    model.saveEventRequest(jsonSaveEvent, prefs.getToken());
                }
            }
        }
    }

    /**
     * On a yes, a "PART_LIMIT" error or a waiting-list event gives the queued toast and closes;
     * otherwise the calendar step follows. A success response on a yes must carry "ERR", or
     * getString throws and the error snackbar shows.
     */
    @Override
    public void saveEventResponse(JSONObject json) {
        try {
            if (json != null) {
                if (json.getString("RESP").equals("1")) {

                    if (participate) {
                        if (json.getString("ERR").equals("PART_LIMIT") || event.getParticipate_waiting() == 1) {
                            view.showToastQueued();
                            view.finishActivity();
                        } else {
                            addToCal();
                        }
                    } else {
                        /*
                        Not participating needs no calendar entry,
                        so we just finish this activity.
                         */
                        view.finishActivityWithSuccess();
                    }

                }
                return;
            }
        } catch (JSONException ignore) {
            // Do nothing.
        }

        view.showSnackError();
    }

    @Override
    public void setEfAnswerMap(String idef, String answer) {
        efAnswerMap.put(idef, answer);
    }

    /**
     * Rebuilds the extra-field area from the questions object, keyed by question id. For each
     * shown question it seeds "" in the answer map, builds the title with a required suffix (and a
     * max suffix for check-type), finds the current user's saved answer, adds it to efAnswerOld
     * and hands everything to the matching view setter. Any JSON error clears the whole layout and
     * stops, leaving the questions read so far in the map.
     */
    @Override
    public void setEfDetail(JSONObject efsJson) {
        efAnswerOld.clear();

        efAnswerMap.clear();
        view.clearEfLayout();

        JSONObject ef = new JSONObject();

        for (Iterator it = efsJson.keys(); it.hasNext(); ) {
            try {
                String idef = (String) it.next();
                ef = efsJson.getJSONObject(idef);
                JSONObject question = new JSONObject();
                JSONObject answers = new JSONObject();

                question = ef.getJSONObject("question");
                if (!ef.isNull("answers"))
                    answers = ef.getJSONObject("answers");

                // "answers" stays an empty object when the field is null, so the answer loops then
                // run zero times and the question shows blank.
                Iterator ita = answers.keys();
                int type = question.getInt("id_typefield");

                // Text answers are matched on user id alone; the number, select and check branches
                // also need a "participate" of "1".
                if (type == TEXT) {

                    // Filter for those with id 0, that's not normal extra field.
                    if (question.getInt("id") != 0 && !question.getString("question").equals(COMMENT)) {
                        String answerText = "";
                        efAnswerMap.put(idef, "");

                        String isRequired = "";
                        if (question.getString("required").equals("1")) {
                            isRequired = " (" + view.getStringRequired() + ")";
                        }
                        String questionText = question.getString("question") + isRequired;

                        // First answer of this user
                        while (ita.hasNext()) {
                            // Only the user's first non-null answer counts; an empty one is shown
                            // but not added to efAnswerOld.
                            JSONObject answer = answers.getJSONObject((String) ita.next());
                            if (answer.getInt("iduser") == event.getIduser() && !answer.isNull("answer")) {
                                answerText = answer.getString("answer");
                                if (!answerText.isEmpty())
                                    efAnswerOld.add(answerText);
                                break;
                            }
                        }
                        view.setEfText(idef, questionText, answerText);
                    }


                } else if (type == NUMBER) {

                    efAnswerMap.put(idef, "");

                    String isRequired = "";
                    if (question.getString("required").equals("1")) {
                        isRequired = " (" + view.getStringRequired() + ")";
                    }
                    String questionText = question.getString("question") + isRequired;

                    String answerText = "";
                    while (ita.hasNext()) {
                        JSONObject answer = answers.getJSONObject((String) ita.next());
                        if (answer.getString("participate").equals("1")
                                && answer.getInt("iduser") == event.getIduser()
                                && !answer.isNull("answer")) {
                            answerText = answer.getString("answer");
                            if (!answerText.isEmpty())
                                efAnswerOld.add(answerText);
                            break;
                        }
                    }
                    view.setEfNumber(idef, questionText, answerText);

                } else if (type == SELECT) {
                    efAnswerMap.put(idef, "");

                    List<String> values = new ArrayList<>();
                    JSONArray jsonAns = question.getJSONArray("values");

                    for (int j = 0; j < jsonAns.length(); j++) {
                        values.add(jsonAns.getString(j));
                    }

                    String isRequired = "";

                    if (question.getString("required").equals("1")) {
                        isRequired = " (" + view.getStringRequired() + ")";
                    }
                    String questionText = question.getString("question") + isRequired;

                    String answerText = "";
                    while (ita.hasNext()) {
                        JSONObject answer = answers.getJSONObject((String) ita.next());
                        if (answer.getString("participate").equals("1")
                                && !answer.isNull("answer")
                                && answer.getInt("iduser") == event.getIduser()) {
                            answerText = answer.getString("answer");
                            if (!answerText.isEmpty())
                                efAnswerOld.add(answerText);
                            break;
                        }
                    }

                    view.setEfSelect(idef, questionText, answerText, values);


                } else if (type == CHECK) {
                    efAnswerMap.put(idef, ""); // Set default extra field answer
                    // efCheckId is not cleared on reload, so ids from earlier loads stay in it.
                    efCheckId.add(idef);

                    List<String> values = new ArrayList<>();
                    List<String> answerString = new ArrayList<>();

                    // Values
                    JSONArray jsonAns = question.getJSONArray("values");
                    for (int j = 0; j < jsonAns.length(); j++) {
                        values.add(jsonAns.getString(j));
                    }

                    // An empty max string adds no "max" suffix to the title.
                    String max = question.getString("max");

                    // Title
                    String isRequired = "";
                    if (question.getString("required").equals("1"))
                        isRequired = " (" + view.getStringRequired() + ")";

                    String isMax = "";
                    if (question.getString("max").length() > 0)
                        isMax = " (" + view.getStringChoicesMax() + " : " + question.getString("max") + ")";

                    String questionText = question.getString("question") + isRequired + isMax;

                    // Answer
                    while (ita.hasNext()) {
                        JSONObject answer = answers.getJSONObject((String) ita.next());
                        // Null or empty answers are skipped before getJSONArray, which would throw
                        // on them and clear the whole layout.
                        if (answer.isNull("answer") || answer.getString("answer").equals("")) {
                            continue;
                        }

                        JSONArray jsonAnswers = answer.getJSONArray("answer");

                        if (answer.getString("participate").equals("1")
                                && !answer.isNull("answer")
                                && answer.getInt("iduser") == event.getIduser()) {
                            for (int j = 0; j < jsonAnswers.length(); j++) {
                                answerString.add(jsonAnswers.getString(j));
                            }

                            // A matched check answer adds every chosen value to efAnswerOld,
                            // matching how haveExtrafieldBeenModified splits the "val" array.
                            efAnswerOld.addAll(answerString);
                            break;
                        }
                    }
                    view.setEfCheck(idef, max, questionText, answerString, values);

                }
            } catch (JSONException e) {
                view.clearEfLayout();
                return;
            }
        }
    }

    /**
     * The team label gets the owner's first name only when the owner is not the stored user.
     * Participation 1 or -1 checks the matching radio; any other value leaves the radios alone and
     * participate null. A non-empty reason turns on both the comment checkbox and commentChecked,
     * so a later save sends it again as "r".
     */
    @Override
    public void setEventDetail() {
        // Status tribe with owner name
        if (event.getIduser() == prefs.getIduser())
            view.setTribe(event.getTeamname());
        else
            view.setTribe(event.getTeamname() + " - " + event.getFirstname());

        view.setSubject(event.getAname());

        if (event.getAdesc().isEmpty()) {
            view.setMsgEmpty();
        } else {
            view.setMsg(event.getAdesc());
        }

        // Status queud
        if (event.getParticipate_waiting() == 1)
            view.showQueud();
        else
            view.hideQueud();

        // Set part status
        if (event.getPart_limit() > 0)
            view.setPartTv(view.getStringPart() + " " + view.getStringMax() + ": " + event.getPart_limit());
        else
            view.setPartTv(view.getStringPart());

        // Set time
        if (event.getAdt() != null)
            view.setTimeBegin(new SimpleDateFormat("dd MMM yyyy\nH:mm", Locale.getDefault()).format(event.getAdt()));
        else
            view.setTimeBegin("");

        // Without an end time both the separator and the end text are blanked, so only the start
        // is shown.
        if (event.getEnd_time() != null) {
            view.setTimeSeparator(" -  ");
            view.setTimeEnd(new SimpleDateFormat("dd MMM yyyy\nH:mm", Locale.getDefault()).format(event.getEnd_time()));
        } else {
            view.setTimeSeparator("");
            view.setTimeEnd("");
        }

        // Set location from street and city, else from the original address, else empty
        if (event.getStreet() != null && !event.getStreet().isEmpty() && event.getCityname() != null && !event.getCityname().isEmpty()) {
            // Built as street and number, a line break, then zip, city and the country code in
            // brackets; for example "Main", "5", "1000", "Town", "BE" gives "Main 5\n1000 Town
            // (BE)".
            eventLocation = event.getStreet() + " " + event.getStreetnumber() + "\n" + event.getCityzip() + " " + event.getCityname() + " " +
                    (event.getCountrycode() != null ? "(" + event.getCountrycode() + ")" : "");
            view.setLocation(eventLocation);
        } else if (event.getOriginalsaddress() != null && !event.getOriginalsaddress().isEmpty()) {
            eventLocation = event.getOriginalsaddress();
            view.setLocation(eventLocation);
        } else {
            view.setLocationEmpty();
        }

        // Set participation
        if (event.getParticipate() == -1) {
            participate = false;
            view.checkPartNo();
        } else if (event.getParticipate() == 1) {
            participate = true;
            view.checkPartYes();
        } else {
            participate = null;
        }

        // Set participation reason
        if (event.getReason() != null && !event.getReason().isEmpty()) {
            view.setComment(event.getReason());
            view.setCommentChecked(true);
            commentChecked = true;
        } else {
            view.setCommentChecked(false);
        }

    }
}
