/*
 * Shows the extra-field questions and answers of either a com entity or an event, along with event
 * comments and participants, by sending requests through the model and building rows on the view.
 * The constructor reads ids and flags from the view's bundle, and onResume and onRefreshSwiped
 * both reload through getAllData. Each *Response callback stores its data in shared fields, sets
 * its loaded flag and calls onLoadFinished. For events, onLoadFinished waits for all three
 * responses before rendering comments and fields; com fields are rendered directly in their own
 * response. When gest is set, rendering event fields fills per-type lists with a marker for each
 * question followed by the ids of the users who answered it, and onInformationClicked reads these
 * lists to list participants who have not answered.
 */
package com.tordatix.clubapp.contract.extrafield;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Participation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the presenter side of the extrafield MVP contract. It owns all loading state and is
 * the only place where that state is mutated.
 */
public final class ExtrafieldPresenter implements ExtrafieldMvp.Presenter {

    private ExtrafieldMvp.View view;
    private ExtrafieldMvp.Model model;
    private MyPreferences prefs;
    /**
     * Reused wrapper returned by getAnsweredArray, always in the order text, number, select,
     * check. Index positions here must match the switch in onInformationClicked.
     */
    private List<List<Integer>> answeredArray;
    /**
     * In event mode this holds the MSG object keyed per field, each with "question" and "answers"
     * objects; in com mode it holds the "extrafields" object keyed per field, with "answers"
     * arrays.
     */
    private JSONObject efJson;
    /**
     * User ids that answered the question last clicked in onInformationClicked; getNotAnsweredList
     * subtracts these from the participants.
     */
    private ArrayList<Integer> answeredList;
    private ArrayList<Integer> notAnsweredList;
    /**
     * For each type, a flat sequence of a negative marker ("-1" followed by the question id,
     * parsed as an int) and then the ids of users who answered that question, repeated for each
     * question.
     */
    private ArrayList<Integer> textAnsweredIduserList;
    private ArrayList<Integer> numberAnsweredIduserList;
    private ArrayList<Integer> selectAnsweredIduserList;
    private ArrayList<Integer> checkAnsweredIduserList;
    /**
     * Comment lines already wrapped in HTML bold tags around the author's name, ready for
     * addTextTv.
     */
    private List<String> commentList;
    /**
     * Participants with participate == 1. It is filled in step with partList, but it is only read
     * for id matching and for the count in getParListSize.
     */
    private List<Participation> partListFull;
    /**
     * Copied in getNotAnsweredList so that removals never touch the stored participant list.
     */
    private List<Participation> partList;
    /**
     * Every invitation parsed from the PARTICIPATIONS array, whether or not the user participates.
     */
    private List<Participation> invitedList;
    private String titleInfoClicked;
    private int idae;
    private int ident;
    private int comId;
    private boolean gest;
    private boolean hasCom;
    private boolean event;
    private boolean efLoaded;
    /**
     * Each loaded flag is set by its response callback, including on error paths, so that
     * onLoadFinished can stop the progress indicator.
     */
    private boolean partLoaded;
    private boolean commentLoaded;
    /**
     * True when the event field response came back with RESP other than "1" or an empty MSG;
     * together with an empty commentList, it triggers the empty state.
     */
    private boolean emptyEf;

    /**
     * Values of id_typefield in the responses. The numeric order (text 1, select 2, number 3,
     * check 4) differs from the list order in answeredArray (text, number, select, check).
     */
    private final int TEXT = 1;
    private final int NUMBER = 3;
    private final int SELECT = 2;
    private final int CHECK = 4;
    /**
     * Question text for the optional comment field; it gets no marker or info icon, and its text
     * answers are not shown.
     */
    private final String COMMENT = "optionnal_comment";


    /**
     * The model receives this presenter so it can call the *Response methods back. The bundle is
     * read last, so the ids and efJson are set before any request is made.
     */
    ExtrafieldPresenter(ExtrafieldMvp.View view) {
        this.view = view;
        model = new ExtrafieldModel(this, view.getContext());
        // Reuses the preferences singleton if one already exists; otherwise it creates one with
        // the application context.
        prefs = MyPreferences.noOfInstance > 0
                ? MyPreferences.getInstance()
                : MyPreferences.getInstance(view.getAppContext());

        partList = new ArrayList<>();
        partListFull = new ArrayList<>();
        invitedList = new ArrayList<>();

        // Starts as an empty object, but getFromBundle replaces it with null when the bundle
        // exists but has no "efJson" key or holds unparsable JSON.
        efJson = new JSONObject();
        commentList = new ArrayList<>();
        answeredList = new ArrayList<>();
        notAnsweredList = new ArrayList<>();
        textAnsweredIduserList = new ArrayList<>();
        numberAnsweredIduserList = new ArrayList<>();
        selectAnsweredIduserList = new ArrayList<>();
        checkAnsweredIduserList = new ArrayList<>();
        answeredArray = new ArrayList<>();

        getFromBundle();
    }

    /**
     * resetLoad runs first so that the flags are cleared and progress is shown before any response
     * can arrive. In event mode the three requests run independently, and their callbacks may come
     * back in any order.
     */
    private void getAllData() {
        resetLoad();

        if (event) {
            getEventEf();
            getParticipation();
            getEventComment();
        } else {
            getComEf();
        }
    }

    /**
     * When there is no bundle at all, every field keeps its default: ids 0, flags false and efJson
     * as the empty object.
     */
    private void getFromBundle() {
        if (view.getBundle() != null) {

            // hasCom and event depend only on whether the key is present, not on its value.
            hasCom = view.getBundle().containsKey("com");
            event = view.getBundle().containsKey("event");
            // Bundle.getBoolean gives false when "gest" is missing, so the per-question answer
            // tracking and info icons stay off.
            gest = view.getBundle().getBoolean("gest");

            // A missing id key gives 0, so comId 0 or idae 0 is sent in the requests.
            comId = view.getBundle().containsKey("comId") ? view.getBundle().getInt("comId") : 0;
            ident = view.getBundle().containsKey("ident") ? view.getBundle().getInt("ident") : 0;
            idae = view.getBundle().containsKey("idae") ? view.getBundle().getInt("idae") : 0;

            try {
                efJson = view.getBundle().containsKey("efJson") ? new JSONObject(view.getBundle().getString("efJson")) : null;
            } catch (JSONException ex) {
                efJson = null;
            }
        }
    }

    /**
     * In event mode, nothing is rendered until all three flags are true. The layout is then
     * cleared and rebuilt with comments first and fields after, so the padding logic in
     * setEventEfDetail can rely on commentList. Until the required flags are set, the method falls
     * through and shows the progress indicator.
     */
    private void onLoadFinished() {
        if (event) {
            if (efLoaded && partLoaded && commentLoaded) {
                view.hideProgress();
                // The empty state is shown only when there are no fields and no comments; comments
                // alone are still rendered.
                if (emptyEf && commentList.isEmpty()) {
                    view.showEmptyEf();
                    return;
                } else {
                    view.hideEmptyEf();
                }
                view.clearEfLayout();
                if (!commentList.isEmpty()) {
                    setEventComment();
                }
                if (efJson != null) {
                    setEventEfDetail();
                }
                return;
            }
        } else {
            // In com mode, rendering already happened in getComEfResponse, so only the progress
            // indicator is hidden here.
            if (efLoaded) {
                view.hideProgress();
                return;
            }
        }

        view.showProgress();
    }

    /**
     * Clears every loaded flag and then calls onLoadFinished, which finds the flags false and
     * shows the progress indicator.
     */
    private void resetLoad() {
        efLoaded = false;
        partLoaded = false;
        emptyEf = false;
        commentLoaded = false;

        onLoadFinished();
    }

    /**
     * The four lists are added by reference, so the caller sees the same lists that
     * setEventEfDetail later clears and refills.
     */
    @Override
    public List<List<Integer>> getAnsweredArray() {
        answeredArray.clear();
        answeredArray.add(textAnsweredIduserList);
        answeredArray.add(numberAnsweredIduserList);
        answeredArray.add(selectAnsweredIduserList);
        answeredArray.add(checkAnsweredIduserList);

        return answeredArray;
    }

    @Override
    public int getAnsweredListSize() {
        return answeredList.size();
    }

    /**
     * Without a "token" preference, no request is sent and efLoaded stays false, so onLoadFinished
     * is never reached from this path.
     */
    @Override
    public void getComEf() {
        if (prefs.contains("token")) {

            JSONObject json = new JSONObject();

            try {

                json.put("iduser", prefs.getInt("iduser"));
                json.put("type_model", "com_entity");
                json.put("id_com", comId);

            } catch (JSONException ignored) {
                // A failed put turns into a null body, which is handled below by marking the load
                // as finished without a request.
                json = null;
            }

            if (json != null) {

                model.getComEfRequest(
                        json,
                        prefs.getInt("iduser"),
                        comId,
                        prefs.getString("token")
                );

            } else {
                efLoaded = true;
                onLoadFinished();
            }
        }
    }

    /**
     * The fields are read from DATA under the key that equals comId as a string, e.g. comId 12
     * gives DATA["12"]["extrafields"]. If RESP is not "1", efJson keeps its previous value and
     * only the loaded flag changes.
     */
    @Override
    public void getComEfResponse(JSONObject response) {
        // A null response clears efJson; the null check inside the try then skips parsing, and the
        // load is still marked finished.
        if (response == null) {
            efJson = null;
        }
        try {
            // A missing RESP, DATA or comId key throws a JSONException and ends in the catch below
            // with efJson cleared.
            if (response != null && response.getString("RESP").equals("1")) {

                JSONObject j = response.getJSONObject("DATA").getJSONObject(String.valueOf(comId));
                efJson = j.has("extrafields") ? j.getJSONObject("extrafields") : null;

                if (efJson != null) {
                    view.hideEmptyEf();
                    setComEfDetail();
                } else {
                    view.showEmptyEf();
                }
            }
            efLoaded = true;
            onLoadFinished();
        } catch (JSONException ign) {
            efJson = null;
            efLoaded = true;
            onLoadFinished();
        }
    }

    /**
     * Returns the same field as getTitleInfoClicked.
     */
    @Override
    public String getEfTitle() {
        return titleInfoClicked;
    }

    /**
     * Clears the list before the request, so a refresh does not append a second copy of the same
     * comments; getEventCommentResponse only adds to it.
     */
    @Override
    public void getEventComment() {
        if (prefs.contains("token")) {
            commentList.clear();
            JSONObject json = new JSONObject();

            try {
                // The request body carries only the slug string supplied by the view.
                json.put("env_slug", view.getStringSlug());
            } catch (JSONException ignored) {
                json = null;
            }

            if (json != null) {
                model.getEventCommentRequest(prefs.getToken(), idae, json);
            }
        }
    }

    /**
     * MSG is first read as a string to detect an empty array "[]". Each comment becomes a line
     * such as "<b>Ann Lee :</b> late", from firstname, lastname and reason.
     */
    @Override
    public void getEventCommentResponse(JSONObject response) {
        try {

            // If MSG is not a JSON array, getJSONArray throws, and the catch clears the list and
            // still marks comments as loaded.
            if (response != null && response.getString("RESP").equals("1") && !response.getString("MSG").equals("[]")) {

                JSONArray msg = response.getJSONArray("MSG");

                for (int i = 0; i < msg.length(); i++) {

                    JSONObject m = msg.getJSONObject(i);
                    String part = "<b>" +
                            m.getString("firstname") +
                            " " +
                            m.getString("lastname") +
                            " :</b> " +
                            m.getString("reason");
                    commentList.add(part);
                }

            } else {
                commentList.clear();
            }

            commentLoaded = true;
            onLoadFinished();

        } catch (JSONException ign) {
            commentList.clear();

            commentLoaded = true;
            onLoadFinished();
        }
    }

    /**
     * Unlike getComEf, this method sends no request body; only idae and the token go to the model.
     */
    @Override
    public void getEventEf() {
        if (prefs.contains("token")) {
            model.getEventEfRequest(idae, prefs.getToken());
        }
    }

    /**
     * A successful non-empty MSG becomes the field map, and any other RESP or an empty MSG sets
     * emptyEf. In every case efLoaded ends true so the combined load can finish.
     */
    @Override
    public void getEventEfResponse(JSONObject response) {
        try {
            if (response != null) {
                if (response.getString("RESP").equals("1") && !response.getString("MSG").equals("[]")) {

                    efJson = response.getJSONObject("MSG");
                    emptyEf = false;

                } else {

                    efJson = null;
                    emptyEf = true;

                }

                efLoaded = true;
                onLoadFinished();

            } else {
                efJson = null;
                efLoaded = true;
                onLoadFinished();
            }
        } catch (JSONException ign) {
            efJson = null;
            efLoaded = true;
            onLoadFinished();
        }
    }

    @Override
    public int getIdent() {
        return ident;
    }

    @Override
    public int getIdevent() {
        return idae;
    }

    /**
     * Rebuilds the dialog contents from scratch and returns the ids of participating users whose
     * id is not in answeredList. For example, with participants 3, 5 and 8 and answeredList [5],
     * the dialog shows the names of 3 and 8 (each prefixed by five spaces), and the method returns
     * [3, 8].
     */
    @Override
    public ArrayList<Integer> getNotAnsweredList() {
        view.clearDialogAdapter();
        notAnsweredList.clear();
        // Removals are made on a copy, so partList stays complete for the next clicked question.
        List<Participation> tmpList = new ArrayList<>(partList);

        if (!answeredList.isEmpty()) {
            for (int i = 0; i < answeredList.size(); i++) {
                for (int j = 0; j < partListFull.size(); j++) {
                    // A match removes the same Participation object from the copy; both lists hold
                    // the same instances, because they are filled together in
                    // getParticipationResponse.
                    if (answeredList.get(i) == partListFull.get(j).getIduser()) {
                        tmpList.remove(partListFull.get(j));
                    }
                }
            }
        }

        for (int i = 0; i < tmpList.size(); i++) {
            notAnsweredList.add(tmpList.get(i).getIduser());
            view.addDialogAdapter("     " + tmpList.get(i).getFirstname() + " " + tmpList.get(i).getLastname());
        }

        return notAnsweredList;
    }

    @Override
    public int getParListSize() {
        return partListFull.size();
    }

    /**
     * The three lists are cleared before the request because the response only appends to partList
     * and partListFull.
     */
    @Override
    public void getParticipation() {
        if (prefs.contains("token")) {
            partList.clear();
            partListFull.clear();
            invitedList.clear();
            model.getParticipation(idae, prefs.getToken());
        }
    }

    /**
     * Parses PARTICIPATIONS with Gson into Participation objects, using the date pattern for the
     * date fields. Only entries with participate == 1 are copied into partList and partListFull. A
     * RESP other than "1" leaves all lists empty but still marks participation as loaded.
     */
    @Override
    public void getParticipationResponse(JSONObject response) {
        try {
            if (response != null && response.getString("RESP").equals("1")) {

                JSONArray p = response.getJSONArray("PARTICIPATIONS");
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                Type typeParticipationList = new TypeToken<List<Participation>>() {
                }.getType();
                // This replaces invitedList with the newly parsed list instead of appending to the
                // list that was cleared earlier.
                invitedList = gson.fromJson(p.toString(), typeParticipationList);

                for (int i = 0; i < invitedList.size(); i++) {
                    if (invitedList.get(i).getParticipate() == 1) {
                        partList.add(invitedList.get(i));
                        partListFull.add(invitedList.get(i));
                    }
                }
            }
            partLoaded = true;
            onLoadFinished();
        } catch (JSONException ign) {
            partList.clear();
            partListFull.clear();
            invitedList.clear();
            partLoaded = true;
            onLoadFinished();
        }
    }

    @Override
    public String getTitleInfoClicked() {
        return titleInfoClicked;
    }

    @Override
    public void onDialogSendMessageClicked() {
        view.intentEventMessageActivity();
    }

    /**
     * Works only when gest is set. It selects the per-type list from answered, finds the marker
     * idquestion in it, and collects the user ids that follow it into answeredList. It then fills
     * and shows the participant dialog. An unknown typequestion leaves ansList empty, so indexOf
     * returns -1 and nothing is shown.
     */
    @Override
    public void onInformationClicked(int typequestion, String title, List<List<Integer>> answered, int idquestion) {
        if (gest) {
            titleInfoClicked = title;
            answeredList.clear();

            List<Integer> ansList = new ArrayList<>();

            switch (typequestion) {
                // The switch cases use the id_typefield values, but the indexes follow the list
                // order from getAnsweredArray: text 0, number 1, select 2, check 3.
                case TEXT:
                    ansList = answered.get(0);
                    break;

                case NUMBER:
                    ansList = answered.get(1);
                    break;

                case SELECT:
                    ansList = answered.get(2);
                    break;

                case CHECK:
                    ansList = answered.get(3);
                    break;
            }

            // idquestion is the marker itself, e.g. question id 5 was stored as -15, so -15 is
            // searched for here.
            int ans = ansList.indexOf(idquestion);

            if (ans != -1) {
                // Collect the users listed after this question's marker, up to the next "-1..." marker
                for (int i = ans + 1; i < ansList.size(); i++) {
                    // A marker is recognised by its text: for -16 the string "-16" has length 3
                    // and starts with "-1". Trace: the text list [-15, 42, 7, -16, 9] with
                    // idquestion -15 collects 42 and 7, then stops at -16.
                    if (String.valueOf(ansList.get(i)).length() >= 3 &&
                            String.valueOf(ansList.get(i)).substring(0, 2).equals("-1")) {
                        break;
                    }
                    answeredList.add(ansList.get(i));
                }

                getNotAnsweredList();
                view.showParticipantDialog();
            }
        }
    }

    /**
     * Only clears the shared foreground flag; no loading state is touched.
     */
    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onRefreshSwiped() {
        getAllData();
    }

    /**
     * Sets the foreground flag, starts the token check and reloads everything, so each return to
     * the screen refetches all data.
     */
    @Override
    public void onResume() {
        MyState.appOnForeground = true;
        new CheckToken(view.getContext());
        getAllData();
    }

    /**
     * Renders com fields from efJson. TEXT and NUMBER questions are plain strings; SELECT and
     * CHECK questions are JSON strings with "title" and a comma-separated "values". Each field
     * adds a title row followed by an answer block, and the counter i gives padding to every title
     * after the first that rendered without error.
     */
    @Override
    public void setComEfDetail() {
        view.clearEfLayout();

        int i = 0;

        Iterator<?> keys = efJson.keys();
        while (keys.hasNext()) {

            String numberKey = (String) keys.next();

            try {
                JSONObject f = new JSONObject();
                JSONArray answers = new JSONArray();

                // A null field leaves f as an empty object, so the getInt below throws and the
                // catch handles it.
                if (!efJson.isNull(numberKey))
                    f = efJson.getJSONObject(numberKey);

                if (!f.isNull("answers"))
                    answers = f.getJSONArray("answers");

                // Fields with any other type id are skipped silently, but they still advance i.
                if (f.getInt("id_typefield") == TEXT ||
                        f.getInt("id_typefield") == SELECT ||
                        f.getInt("id_typefield") == NUMBER ||
                        f.getInt("id_typefield") == CHECK) {

                    view.setTitleLL();

                    String question = f.getString("question");
                    JSONObject jVal = null;

                    if (f.getInt("id_typefield") == TEXT || f.getInt("id_typefield") == NUMBER) {
                        view.addTitleTv(question);
                    } else {
                        // For SELECT and CHECK, the question text is parsed as JSON; the same
                        // object later supplies the choice list.
                        jVal = new JSONObject(question);
                        view.addTitleTv(jVal.getString("title"));
                    }

                    if (i > 0) view.setPaddingToTitleLL();

                    view.addLLToEflayout(view.getTitleLL());

                    switch (f.getInt("id_typefield")) {

                        case TEXT:
                        case NUMBER:

                            view.setTextLL();

                            if (answers != null) {
                                for (int j = 0; j < answers.length(); j++) {
                                    JSONObject ans = answers.getJSONObject(j);
                                    String temp;
                                    // Empty or null answers are skipped, and each remaining answer
                                    // appears as "First Last : answer".
                                    if (!ans.isNull("answer") && !ans.getString("answer").isEmpty()) {
                                        temp = ans.getString("receiverFirstname") +
                                                " " +
                                                ans.getString("receiverLastname") +
                                                " : " +
                                                ans.getString("answer");
                                        view.addTextTv(temp);
                                    }
                                }
                            }

                            view.addLLToEflayout(view.getTextLL());
                            break;

                        case SELECT:
                        case CHECK:

                            // hasAnswer decides whether this user's row is attached. Rows with an
                            // empty SELECT answer or an empty CHECK value list are built but never
                            // added to the select block.
                            boolean hasAnswer;

                            List<String> choices = new ArrayList<>();
                            List<Integer> vote = new ArrayList<>();
                            if (jVal != null) {
                                // The split removes spaces around commas, e.g. "Yes , No,Maybe"
                                // gives ["Yes", "No", "Maybe"]. Each choice gets a column with a
                                // vote count starting at 0.
                                choices = Arrays.asList(jVal.getString("values").split("\\s*,\\s*"));
                            }

                            view.setSelectLL();
                            view.setChoiceNameLL();
                            view.addHyphenTv("text");

                            for (int j = 0; j < choices.size(); j++) {
                                view.addChoiceNameTv(choices.get(j));
                                vote.add(0);
                            }

                            view.addLLtoSelectLL(view.getChoiceNameLL());

                            for (int j = 0; j < answers.length(); j++) {

                                hasAnswer = true;

                                view.setChoiceCheckLL();
                                JSONObject ans = answers.getJSONObject(j);
                                // Shows the first letter of the first name plus the last name,
                                // e.g. "A. Lee"; an empty first name makes substring throw, and
                                // the whole field then falls to the catch.
                                String username = ans.getString("receiverFirstname").substring(0, 1) + ". " + ans.getString("receiverLastname");
                                view.addUsernameTv(username);

                                if (f.getInt("id_typefield") == SELECT) {
                                    // A SELECT answer is one choice string; the row gets a
                                    // checkbox in the matching column and a hyphen in each other
                                    // column.
                                    if (!ans.getString("answer").isEmpty()) {
                                        for (int k = 0; k < choices.size(); k++) {
                                            if (choices.get(k).equals(ans.getString("answer"))) {
                                                view.addCheckBoxIv();
                                                vote.set(k, vote.get(k) + 1);
                                            } else {
                                                view.addHyphenTv("check");
                                            }
                                        }
                                    } else {
                                        hasAnswer = false;
                                    }
                                } else if (f.getInt("id_typefield") == CHECK) {

                                    // A CHECK answer is itself a JSON string of the form
                                    // {"val":[...]}, and a first entry that is an empty string
                                    // counts as no answer.
                                    JSONObject valueArr = new JSONObject(ans.getString("answer"));
                                    JSONArray valAns = valueArr.getJSONArray("val");
                                    if (valAns.length() >= 1 && !valAns.getString(0).equals("")) {
                                        for (int k = 0; k < choices.size(); k++) {
                                            boolean hasCheck = false;
                                            for (int l = 0; l < valAns.length(); l++) {
                                                if (choices.get(k).equals(valAns.getString(l))) {
                                                    vote.set(k, vote.get(k) + 1);
                                                    hasCheck = true;
                                                }

                                                // The mark for choice k is emitted only after the
                                                // last value has been compared, so each column gets
                                                // exactly one cell. For example, choices [A, B, C]
                                                // and val [A, C] give checkbox, hyphen, checkbox,
                                                // and add one vote to A and one to C.
                                                if (l == valAns.length() - 1) {
                                                    if (hasCheck) {
                                                        view.addCheckBoxIv();
                                                    } else {
                                                        view.addHyphenTv("check");
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        hasAnswer = false;
                                    }
                                }

                                if (hasAnswer)
                                    view.addLLtoSelectLL(view.getChoiceCheckLL());
                            }

                            // The vote row lists the count for each choice, in the same column
                            // order as the names row.
                            view.setVoteLL();
                            view.addHyphenTv("vote");

                            for (int j = 0; j < vote.size(); j++) {
                                view.addVoteTv(String.valueOf(vote.get(j)));
                            }

                            view.addLLtoSelectLL(view.getVoteLL());
                            view.addLLToEflayout(view.getSelectLL());
                            break;

                    }
                }


            } catch (Exception ign) {
                // Any error clears everything rendered so far and shows the empty state. The loop
                // then continues, so later fields are still drawn into the cleared layout, and i
                // is not incremented for the failed field.
                view.clearEfLayout();
                view.showEmptyEf();
                continue;
            }

            i++;
        }
    }

    /**
     * Draws a title row with the view's comment label, then one text row for each stored comment.
     * onLoadFinished calls it before setEventEfDetail so that comments appear above the fields.
     */
    @Override
    public void setEventComment() {

        if (!commentList.isEmpty()) {
            String title;
            int i;

            view.setEventTitleVerLL();
            view.setEventTitleHorLL();

            title = view.getStringComment();
            view.addEventTitleTv(title, false);
            view.addLLToEflayout(view.getEventTitleVerLL());

            for (i = 0; i < commentList.size(); i++) {

                view.setTextLL();
                view.addTextTv(commentList.get(i));
                view.addLLToEflayout(view.getTextLL());
            }
        }
    }

    /**
     * Renders event fields and rebuilds the four answer lists. Each field's "question" object
     * carries id, id_typefield, the question text and, for SELECT and CHECK, a "values" array. Its
     * "answers" object is keyed by user and holds tfcode, iduser, names and answer. The lists are
     * cleared first, so they reflect only the current efJson.
     */
    @Override
    public void setEventEfDetail() {
        if (efJson == null) return;

        textAnsweredIduserList.clear();
        numberAnsweredIduserList.clear();
        selectAnsweredIduserList.clear();
        checkAnsweredIduserList.clear();

        int i = 0;
        String title;

        Iterator<?> keys = efJson.keys();
        while (keys.hasNext()) {

            String timeKey = (String) keys.next();

            try {
                JSONObject f = new JSONObject();
                JSONObject ql = new JSONObject();
                JSONObject allAns = new JSONObject();

                // Null entries leave f, ql and allAns as empty objects; the getInt on ql then
                // throws, which ends rendering through the catch.
                if (!efJson.isNull(timeKey))
                    f = efJson.getJSONObject(timeKey);

                if (!f.isNull("question"))
                    ql = f.getJSONObject("question");

                if (!f.isNull("answers"))
                    allAns = f.getJSONObject("answers");

                if (ql.getInt("id_typefield") == TEXT ||
                        ql.getInt("id_typefield") == SELECT ||
                        ql.getInt("id_typefield") == NUMBER ||
                        ql.getInt("id_typefield") == CHECK) {

                    view.setEventTitleVerLL();
                    view.setEventTitleHorLL();

                    title = ql.getString("question");
                    view.addEventTitleTv(title, gest);

                    // Only when gest is set, and only for real questions that are not the comment
                    // field: a marker goes into the list for the question's type, ahead of any
                    // user ids added below. The same marker is passed to the view's message icon
                    // and comes back as idquestion in onInformationClicked.
                    if (gest && ql.getInt("id") != 0 && !ql.getString("question").equals(COMMENT)) {
                        // Marker entry ("-1" + question id) that precedes this question's answering users
                        int questionId = Integer.parseInt("-1" + ql.getInt("id"));

                        if (ql.getInt("id_typefield") == TEXT) {
                            textAnsweredIduserList.add(questionId);
                        } else if (ql.getInt("id_typefield") == NUMBER) {
                            numberAnsweredIduserList.add(questionId);
                        } else if (ql.getInt("id_typefield") == SELECT) {
                            selectAnsweredIduserList.add(questionId);
                        } else if (ql.getInt("id_typefield") == CHECK) {
                            checkAnsweredIduserList.add(questionId);
                        }

                        view.addEventMessageIv(ql.getInt("id_typefield"), ql.getString("question"), questionId);
                    }


                    // The first title also gets padding when comments were rendered above it.
                    if (i > 0 || (i == 0 && !commentList.isEmpty())) view.setPaddingToEventTitleLL();

                    view.addLLToEflayout(view.getEventTitleVerLL());

                    switch (ql.getInt("id_typefield")) {

                        case TEXT:
                        case NUMBER:

                            view.setTextLL();

                            if (allAns != null) {
                                Iterator<?> ansKeys = allAns.keys();

                                while (ansKeys.hasNext()) {
                                    String iduserKey = (String) ansKeys.next();

                                    JSONObject ans = allAns.getJSONObject(iduserKey);
                                    String temp;
                                    // Answers with id 0, answers to the comment field and empty
                                    // answers are not shown and are not counted as answered.
                                    // tfcode decides whether the user id goes to the number list
                                    // or the text list.
                                    if (ans.getInt("id") != 0 &&
                                            !ql.getString("question").equals(COMMENT) &&
                                            !ans.getString("answer").isEmpty() &&
                                            !ans.isNull("answer")) {
                                        if (ans.getString("tfcode").equals("number")) {
                                            numberAnsweredIduserList.add(ans.getInt("iduser"));
                                        } else if (ans.getString("tfcode").equals("text")) {
                                            textAnsweredIduserList.add(ans.getInt("iduser"));
                                        }

                                        // Same bold "<b>First Last :</b> answer" format as the
                                        // comment lines, so the view renders both the same way.
                                        temp = "<b>" +
                                                ans.getString("firstname") +
                                                " " +
                                                ans.getString("lastname") +
                                                " :</b> " +
                                                ans.getString("answer");
                                        view.addTextTv(temp);
                                    }
                                }
                            }

                            view.addLLToEflayout(view.getTextLL());
                            break;

                        case SELECT:
                        case CHECK:

                            List<Integer> vote = new ArrayList<>();
                            List<String> values = new ArrayList<>();

                            view.setSelectLL();
                            view.setChoiceNameLL();
                            view.addHyphenTv("text");

                            // Here the choices come as a JSON array, unlike the comma-separated
                            // string of the com variant.
                            JSONArray valArr = ql.getJSONArray("values");

                            for (int j = 0; j < valArr.length(); j++) {
                                view.addChoiceNameTv(valArr.getString(j));
                                values.add(valArr.getString(j));
                                vote.add(0);
                            }

                            view.addLLtoSelectLL(view.getChoiceNameLL());

                            Iterator<?> ansKeys = allAns.keys();

                            while (ansKeys.hasNext()) {

                                String iduserKey = (String) ansKeys.next();

                                // A row is created and attached for every answer key, even when
                                // tfcode matches neither branch or id is 0; such rows stay empty.
                                view.setChoiceCheckLL();
                                JSONObject ans = allAns.getJSONObject(iduserKey);

                                // A SELECT answer is a single string matched against each value,
                                // giving one cell per column and a vote for each match.
                                if (ans.getString("tfcode").equals("select") && ans.getInt("id") != 0) {
                                    selectAnsweredIduserList.add(ans.getInt("iduser"));

                                    String username = ans.getString("firstname").substring(0, 1) + ". " + ans.getString("lastname");
                                    view.addUsernameTv(username);

                                    for (int k = 0; k < values.size(); k++) {
                                        if (values.get(k).equals(ans.getString("answer"))) {
                                            view.addCheckBoxIv();
                                            vote.set(k, vote.get(k) + 1);
                                        } else {
                                            view.addHyphenTv("check");
                                        }
                                    }

                                } else if (ans.getString("tfcode").equals("check") && ans.getInt("id") != 0) {
                                    checkAnsweredIduserList.add(ans.getInt("iduser"));

                                    String username1 = ans.getString("firstname").substring(0, 1) + ". " + ans.getString("lastname");
                                    view.addUsernameTv(username1);

                                    // A CHECK answer here is a JSON array of chosen values, read
                                    // directly rather than from a nested "val" object.
                                    JSONArray anss = ans.getJSONArray("answer");

                                    for (int k = 0; k < values.size(); k++) {
                                        boolean hasCheck = false;
                                        for (int l = 0; l < anss.length(); l++) {
                                            if (values.get(k).equals(anss.getString(l))) {
                                                vote.set(k, vote.get(k) + 1);
                                                hasCheck = true;
                                            }

                                            // As in setComEfDetail, the mark for column k is added
                                            // after the last value is compared. An empty anss
                                            // array therefore adds no cells to this row.
                                            if (l == anss.length() - 1) {
                                                if (hasCheck) {
                                                    view.addCheckBoxIv();
                                                } else {
                                                    view.addHyphenTv("check");
                                                }
                                            }
                                        }
                                    }

                                }


                                view.addLLtoSelectLL(view.getChoiceCheckLL());
                            }

                            // The vote totals row uses the same column order as the choice names
                            // row built above.
                            view.setVoteLL();
                            view.addHyphenTv("vote");

                            for (int j = 0; j < vote.size(); j++) {
                                view.addVoteTv(String.valueOf(vote.get(j)));
                            }

                            view.addLLtoSelectLL(view.getVoteLL());
                            view.addLLToEflayout(view.getSelectLL());

                            break;
                    }
                }


            } catch (Exception ign) {
                // Unlike setComEfDetail, an error stops the loop: the layout is cleared, the empty
                // state is shown, and no later fields are rendered. The answer lists keep whatever
                // was added before the failure.
                view.clearEfLayout();
                view.showEmptyEf();
                return;
            }

            i++;
        }

    }
}
