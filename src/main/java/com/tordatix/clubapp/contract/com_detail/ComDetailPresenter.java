/*
 * Drives a detail screen for one "com" item in an MVP setup, where the presenter sits between the
 * view and a model that sends the network requests. The constructor builds the model and reads the
 * "com" parcelable from the view's bundle. onResume and onRefreshSwiped start two requests, one
 * for the com detail and one for the tribe rights, and progress stays visible until both responses
 * are handled. The detail response fills the subject, message, extrafield questions and file lists
 * on the view. The user's extrafield answers collect in efAnswerMap, are compared with the stored
 * ones before leaving, and are checked into efIdJson before saveComAnswer sends them.
 */
package com.tordatix.clubapp.contract.com_detail;

import android.content.ActivityNotFoundException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPermission;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.MyString;
import com.tordatix.clubapp.my_model.Com;
import com.tordatix.clubapp.my_model.ComDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ComDetailPresenter implements ComDetailMvp.Presenter {

    private ComDetailMvp.View view;
    private ComDetailMvp.Model model;
    private MyPreferences prefs;

    /**
     * Each flag is set true once its response, or a failure to build its request, has been
     * handled; resetLoad sets both false.
     */
    private boolean comLoaded, rightLoaded;
    /**
     * url and name hold a download that is waiting for storage permission, so onPermissionGranted
     * can replay it; ident is copied from the bundle's com.
     */
    private String ident, url, name;
    private Com com;
    private ComDetail comDetail;
    /**
     * efJson holds the extrafield definitions keyed by id and is set only in setEfDetail; efIdJson
     * is rebuilt on each save with the checked answers; invitedMemberJson is the "usercom" object
     * from the last detail response.
     */
    private JSONObject comDetailJson, efJson, efIdJson, invitedMemberJson;
    /**
     * Every file URL of every type from the last setFile call, passed on to the edit screen.
     */
    private ArrayList<String> existingFileList;
    /**
     * efAnswerOld holds answers already stored on the server, efAnswerNew is rebuilt on each
     * comparison, and efCheckId lists check-type fields whose answers are JSON objects with a
     * "val" array.
     */
    private List<String> rightList, efAnswerOld, efAnswerNew, efCheckId;
    /**
     * Maps extrafield id to the user's current answer string; setEfDetail seeds every field with
     * "".
     */
    private HashMap<String,String> efAnswerMap;
    private List<String> imageList, pdfList, spreadsheetList, textList;
    /**
     * answerPossibility becomes true only when the com allows answers, and it decides whether
     * leaving the screen checks for unsaved changes.
     */
    private boolean commentChecked, answerPossibility;
    /**
     * Id of the download this presenter enqueued, so completion events for other downloads are
     * ignored.
     */
    private long downloadId;

    /**
     * These match the id_typefield values switched on in setEfDetail: TEXT 1, SELECT 2, NUMBER 3,
     * CHECK 4.
     */
    private final int TEXT = 1; //selectFormat
    private final int NUMBER = 3; //selectFormat
    private final int SELECT = 2; //selectFormat
    private final int CHECK = 4; //selectFormat

    /**
     * Later methods read com to get ids, so they depend on the bundle having supplied it; the
     * existing MyPreferences instance is reused when one already exists.
     */
    ComDetailPresenter(ComDetailMvp.View v) {
        view = v;
        model = new ComDetailModel(this, view.getContext());
        // When no instance exists yet, the preferences are created from the application context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());
        existingFileList = new ArrayList<>();
        rightList = new ArrayList<>();
        efAnswerOld = new ArrayList<>();
        efAnswerNew = new ArrayList<>();
        efCheckId = new ArrayList<>();
        efAnswerMap = new HashMap<>();
        imageList = new ArrayList<>();
        pdfList = new ArrayList<>();
        spreadsheetList = new ArrayList<>();
        textList = new ArrayList<>();
        // Runs last, after every list is allocated, so com and ident are set before any lifecycle
        // callback.
        getFromBundle();
    }

    /**
     * Resetting first shows the progress again, so a refresh hides it only after both new
     * responses arrive.
     */
    private void getAllData(){
        resetLoad();
        getComDetail();
        getTribeRight();
    }

    /**
     * com and ident stay null if the bundle has no non-null "com" entry.
     */
    private void getFromBundle() {
        if (view.getBundle() != null && view.getBundle().containsKey("com")) {
            if (view.getBundle().getParcelable("com") != null) {
                com = view.getBundle().getParcelable("com");
                if (com != null) {
                    ident = com.getIdent();
                }
            }
        }
    }

    private void onLoadFinished(){
        // Either the progress hides when both loads are done, or it is shown.
        if(comLoaded && rightLoaded) view.hideProgress();
        else view.showProgress();
    }

    private void resetLoad(){
        comLoaded = rightLoaded = false;
        onLoadFinished();
    }

    //Interface Presenter
    @Override
    public int checkAndSetEfAnswer(String id_ef, String answer) {
        //1 si good
        //0 si ef optionnel vide
        //-1 si ef required et answer is empty
        //-2 si exception se produit
        try{
            // An unknown id_ef throws and returns -2, and so does a null answer. Example: required
            // 1 with "" returns -1, and optional with "" returns 0 without writing anything.
            JSONObject efJson2 = efJson.getJSONObject(id_ef);
            if(answer.isEmpty() && efJson2.getInt("required") == 1) return -1;
            else if(answer.isEmpty()) return 0;
            else {
                JSONObject efAnswer = new JSONObject();
                efAnswer.put("id_extrafield", efJson2.getString("id"));
                efAnswer.put("answer", answer);
                // The answer is stored under the definition's own "id" value, and efIdJson must
                // already exist; onSaveComClicked creates it before calling this.
                efIdJson.put(efJson2.getString("id"), efAnswer);
                return 1;
            }
        }catch (Exception e){
            return -2;
        }
    }

    @Override
    public void downloadManagerEnqueue(long id){
        // Stored so that onDownloadCompete reacts only to this download's id.
        downloadId = id;
    }

    @Override
    public void getComDetail() {
        // Without a stored token no request is sent and comLoaded is not set here.
        if(prefs.contains("token")) {
            JSONObject json = new JSONObject();
            try {
                json.put("iduser", prefs.getInt("iduser"));
                json.put("type_model","com_entity");
                json.put("id_com", com.getComId());
            } catch (JSONException ignored) {
                // A build failure becomes null so the else branch can still mark the load done and
                // report the error.
                json = null;
            }
            if(json != null){
                model.getComDetailRequest(json, prefs.getString("token"));
            }
            else{
                comLoaded = true;
                onLoadFinished();
                view.showSnackErrorCom();
            }
        }
    }

    @Override
    public void getComDetailResponse(JSONObject resp) {
        if (resp != null) {
            try {
                if (resp.getString("RESP").equals("1")) {
                    // DATA is keyed by the com id; the com, its extrafields, the connected user's
                    // participation and the invited users are each read as null when absent.
                    JSONObject data = resp.getJSONObject("DATA").getJSONObject(com.getComId());
                    JSONObject comJson = !data.isNull("com") ? data.getJSONObject("com") : null;
                    // Extrafields count as absent when the key is missing, null, or serialised as
                    // the empty array "[]" rather than an object.
                    JSONObject efJson = (data.has("extrafields") && !data.isNull("extrafields") && !data.getString("extrafields").equals("[]")) ? data.getJSONObject("extrafields") : null;
                    JSONObject ucomInvitedJson = !data.isNull("usercomConnected") ? data.getJSONObject("usercomConnected") : null;
                    invitedMemberJson = !data.isNull("usercom") ? data.getJSONObject("usercom") : null;

                    // Overwritten on every successful response, even with null, so a later edit
                    // uses the latest data.
                    comDetailJson = comJson;
                    if (comDetailJson != null){
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        Gson gson = gsonBuilder.create();
                        // Dates in the com JSON are parsed with the millisecond SQL-style pattern
                        // set above.
                        comDetail = gson.fromJson(comDetailJson.toString(), new TypeToken<ComDetail>(){}.getType());
                    }

                    if(comDetailJson != null){
                        // Receives the local extrafields object; the efJson field changes only
                        // when setEfDetail runs.
                        setComDetail(comJson, efJson, ucomInvitedJson);
                        // An empty file list comes as the string "[]", otherwise files is an
                        // object of typed URL arrays.
                        if (comDetailJson.getString("files").equals("[]")){
                            view.hideFileLayout();
                        }
                        else{
                            setFile(comDetailJson.getJSONObject("files"));
                            view.showFileLayout();
                        }
                    }
                }
                // Also reached when RESP is not "1": the load is marked done but no error is
                // shown.
                comLoaded = true;
                onLoadFinished();
                return;
            } catch (JSONException ignored) {}
        }
        // Reached on a null response or any JSON error above.
        view.showSnackErrorCom();
        comLoaded = true;
        onLoadFinished();
    }

    @Override
    public List<String> getImageList() {
        return imageList;
    }

    @Override
    public ArrayList<Integer> getInvitedIduserList(){
        // Returns an empty list when no invited members were loaded.
        ArrayList<Integer> invitedUseriduserList = new ArrayList<>();
        if (this.invitedMemberJson == null) return invitedUseriduserList;
        Iterator<String> keys = this.invitedMemberJson.keys();
        while (keys.hasNext()) {
            String usercomId = keys.next();
            try {
                // Each usercom entry adds its receiverId; after the first entry that fails to
                // parse, the list becomes null, later entries are skipped, and null is returned.
                JSONObject usercomJson = this.invitedMemberJson.getJSONObject(usercomId);
                if (invitedUseriduserList != null) invitedUseriduserList.add(usercomJson.getInt("receiverId"));
            } catch (Exception ignored) {
                invitedUseriduserList = null;
            }
        }
        return invitedUseriduserList;
    }

    @Override
    public List<String> getPdfList() {
        return pdfList;
    }

    @Override
    public List<String> getSpreadsheetList() {
        return spreadsheetList;
    }

    @Override
    public List<String> getTextList() {
        return textList;
    }

    @Override
    public void getTribeRight() {
        if(prefs.contains("token")) {
            // The receiver id is parsed as an int for the request; without a token nothing is sent
            // and rightLoaded stays false.
            model.getTribeRightRequest(Integer.parseInt(com.getReceiverId()), com.getIdent(), prefs.getString("token"));
        }
    }

    @Override
    public void getTribeRightResponse(JSONObject resp) {
        if(resp != null) {
            try {
                if (resp.getString("RESP").equals("1")) {
                    JSONArray jsonArray = resp.getJSONArray("MSG");
                    // On success the rights are replaced; when RESP is not "1" the previous rights
                    // and menu state are kept.
                    rightList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        rightList.add(jsonArray.getString(i));
                    }
                    // The "gest" right controls whether the management menu is shown.
                    if (rightList.contains("gest")) { //droit de gestion
                        view.showMenu();
                    } else {
                        view.hideMenu();
                    }
                }
                rightLoaded = true;
                onLoadFinished();
                return;
            } catch (JSONException ignored) {}
        }
        // On a null or unparsable response all rights are dropped, but the menu visibility is left
        // as it was.
        rightList.clear();
        rightLoaded = true;
        onLoadFinished();
    }

    @Override
    public boolean haveExtrafieldBeenModified(){
        // Flattens the current answers into efAnswerNew, skipping empty ones; check fields are
        // unpacked from {"val":[...]}, so {"val":["a","b"]} adds "a" and "b" one by one.
        efAnswerNew.clear();
        if(!efAnswerMap.isEmpty()) {
            for (Map.Entry<String, String> entry : efAnswerMap.entrySet()) {
                String ef_id = entry.getKey(), ef_answer = entry.getValue();
                if(!ef_answer.equals("")) {
                    if (efCheckId.contains(ef_id)) {
                        try {
                            JSONObject answer_values = new JSONObject(ef_answer);
                            JSONArray ef_answer_array = answer_values.getJSONArray("val");
                            for (int i = 0; i < ef_answer_array.length(); i++) {
                                String value = ef_answer_array.getString(i);
                                efAnswerNew.add(value);
                            }
                        } catch (JSONException e) {
                            // A check answer that is not valid JSON is compared as its raw string.
                            efAnswerNew.add(ef_answer); // ajoute quand meme en cas d exception
                        }
                    }
                    else {
                        efAnswerNew.add(ef_answer);
                    }
                }
            }
            // Different counts mean a change; with equal counts the answers are compared by
            // membership, so old [a,b] and new [b,a] count as unchanged.
            if(efAnswerOld.size() != efAnswerNew.size()) return true;
            else{
                for (int q = 0; q < efAnswerNew.size(); q++) {
                    if (!efAnswerOld.contains(efAnswerNew.get(q))) return true;
                }
            }
        }
        // An empty answer map always reports no change.
        return false;
    }

    @Override
    public void onBackPressed() {
        // answerPossibility is checked first, so screens without answers never build efAnswerNew.
        boolean haveChanage = answerPossibility && haveExtrafieldBeenModified();
        // true makes a confirmed discard finish through the back-press path in onDiscardClicked.
        if ( haveChanage ) view.showDiscardChangeDialog(true);
        else view.finishActivity();
    }

    @Override
    public void onCancelClicked() {
        boolean haveChanage = answerPossibility && haveExtrafieldBeenModified();
        if ( haveChanage ) view.showDiscardChangeDialog(false);
        else view.finishActivity();
    }

    @Override
    public void onCommentSwChecked(boolean isPressed, boolean isChecked) {
        // Only a switch the user pressed reacts. isChecked true shows the comment field, and false
        // hides it.
        if(isPressed){
            if(isChecked) {
                view.showCommentLayout();
                commentChecked = true;
            }
            else {
                view.hideCommentLayout();
                commentChecked = false;
            }
        }
    }

    @Override
    public void onDiscardClicked(boolean withBackPress) {
        // withBackPress comes from the dialog opened by onBackPressed or onCancelClicked.
        if (withBackPress) view.finishActivityWithBackPress();
        else view.finishActivity();
    }

    @Override
    public void onDownloadClicked(String url, String name){
        // Without a token the click is ignored.
        if(prefs.contains("token")) {
            // Saved before the permission check so that onPermissionGranted can replay the same
            // download.
            this.url = url;
            this.name = name;
            if(MyPermission.checkStorage(view.getContext())){
                try{
                    // Cleared before the download starts, so a later permission grant does not
                    // download again; the local parameters still carry the values.
                    this.url = null;
                    this.name = null;
                    view.showMsgDlProgress();
                    model.downloadFile(url, name);
                }
                catch (Exception e){
                    // Any exception while starting the download shows the generic error.
                    view.showSnackError();
                }
            }
            else MyPermission.requestStorage(view.getContext());
        }
    }

    @Override
    public void onDownloadCompete(long id){
        // Download ids differ per enqueue, so only the download stored by downloadManagerEnqueue
        // shows the message.
        if(downloadId == id) view.showMsgDlComplete();
    }

    @Override
    public void onEditComClicked() {
        // Passes the field efJson, which is null if no extrafields have been loaded.
        view.intentComEditActivity(comDetail, efJson, existingFileList, ident);
    }

    @Override
    public void onExtrafieldClicked() {
        // The ident and com id strings are parsed to integers for the extrafield screen.
        view.intentExtrafieldActivity(efJson, Integer.valueOf(com.getIdent()), Integer.valueOf(com.getComId()));
    }

    @Override
    public void onImageClicked(String url) {
        view.intentImageActivity(url);
    }

    @Override
    public void onInviteMemberClicked() {
        // getInvitedIduserList may pass null when an invited entry could not be parsed.
        view.intentInviteMemActivity(Integer.parseInt(com.getIdent()), Integer.parseInt(com.getComId()), getInvitedIduserList());
    }

    @Override
    public void onMenuClicked() {
        view.showMenuOption();
    }

    @Override
    public void onPause() {
        // Records in the shared MyState that the app left the foreground.
        MyState.appOnForeground = false;
    }

    @Override
    public void onPdfClicked(String url) {
        try {
            // When no external viewer handles the PDF, the in-app PDF screen opens instead.
            view.intentPdfViewer(url);
        } catch (ActivityNotFoundException e) {
            view.intentPdfActivity(url);
        }
    }

    @Override
    public void onPermissionGranted() {
        // Replays the click with the url and name saved when permission was first requested.
        onDownloadClicked(url, name);
    }

    @Override
    public void onRefreshSwiped() {
        // The CheckToken instance is created for its constructor's work and is not kept.
        new CheckToken(view.getContext());
        getAllData();
    }

    @Override
    public void onResume() {
        // Marks the app as in the foreground and clears onComView before reloading.
        MyState.appOnForeground = true;
        MyState.onComView = false;
        new CheckToken(view.getContext());
        // The adapter is set before reloading, so it uses the current file lists until setFile
        // replaces them.
        view.setRecyclerAdapter();
        getAllData();
    }

    @Override
    public void onSaveComClicked() {
        // A fresh object for each save keeps answers from an earlier failed attempt out of the
        // request.
        efIdJson = new JSONObject();
        boolean found = false;
        int efCheck = 0;
        if(efAnswerMap != null && !efAnswerMap.isEmpty()){
            for (Map.Entry<String, String> entry : efAnswerMap.entrySet()) {
                // Returns of 0 and 1 go on to the next entry; the first -1 or -2 stops the loop,
                // and efCheck keeps it to choose the message. Which failing field is found first
                // follows HashMap order.
                efCheck = checkAndSetEfAnswer(entry.getKey(), entry.getValue());
                if (efCheck == -1 || efCheck == -2){
                    found = true;
                    break;
                }
            }
        }
        // With no failure, even when every answer is an optional empty one, the answer is sent.
        if(!found){
            saveComAnswer();
        }
        else if(efCheck == -1) view.showSnackAnswerEf();
        else view.showSnackError();
    }
    @Override
    public void onViewsListClicked(){
        // Nothing opens until a detail response has supplied "usercom".
        if (invitedMemberJson == null) return;
        view.intentParticipationActivity(invitedMemberJson.toString());
    }

    @Override
    public void saveComAnswer() {
        if(prefs.contains("token")) {
            JSONObject json = new JSONObject();
            try {
                // Keyed by the user's participation id from the bundle's com.
                json.put("id_participation_model", com.getUcomId());
                json.put("type_model","com_entity");
                // The comment is sent only while the comment switch is on.
                if(commentChecked) json.put("comment",view.getCommentEt());
                // With no checked answers, the literal string "{}" is sent instead of an empty
                // object.
                json.put("extrafields", !efIdJson.toString().equals("{}") ? efIdJson : "{}");
            } catch (JSONException ignored) {
                json = null;
            }
            // When there is no token or the JSON cannot be built, nothing is sent and no error is
            // shown.
            if(json != null){
                model.saveComAnswerRequest(json, prefs.getString("token"));
            }
        }
    }

    @Override
    public void saveComAnswerResponse(JSONObject resp) {
        if(resp != null) {
            try {
                // Only RESP "1" closes the screen as a success; any other value, a null response
                // or a parse error shows the generic error.
                if(resp.getString("RESP").equals("1")){
                    view.finishActivityWithSuccess();
                    return;
                } else {
                    view.showSnackError();
                    return;
                }
            } catch (JSONException ignored) {}
        }
        view.showSnackError();
    }

    @Override
    public void setComDetail(JSONObject comJson, JSONObject efJson, JSONObject ucomInvitedJson) {
        if(comJson != null){
            try{
                // When the com was received by the logged-in user, only the entity name is shown;
                // otherwise the receiver's first name is appended.
                if(Integer.valueOf(com.getReceiverId()) == prefs.getInt("iduser")){
                    view.setTribeName(com.getEntname());
                }
                else {
                    view.setTribeName(com.getEntname() + " - " + com.getReceiverFirstname());
                }

                String subject = !comJson.isNull("subject") ? comJson.getString("subject") : "";
                view.setSubject(subject);
                String message = !comJson.isNull("message") ? comJson.getString("message") : "";
                view.setMessage(message);
                // The limit date is converted from the SQL format by MyString before display.
                if(!comJson.isNull("date_limit_answer"))
                    view.showLimitLayout(MyString.fromSqlDtToComDt(comJson.getString("date_limit_answer")));
                else view.hideLimitLayout();
                // Answering is enabled only when answer_possibility equals 1; answerPossibility is
                // set true only here.
                if(!comJson.isNull("answer_possibility") && comJson.getInt("answer_possibility") == 1){
                    answerPossibility = true;
                    view.showPossibilityAnswer();
                    view.showYesNoLayout();
                    //ucom connected
                    if(ucomInvitedJson != null){
                        // A non-empty stored comment turns the switch on and fills the text,
                        // otherwise the switch is turned off.
                        if(!ucomInvitedJson.isNull("comment") && !ucomInvitedJson.getString("comment").equals("")){
                            view.setCommentChecked(true);
                            view.setOptionnalCom(ucomInvitedJson.getString("comment"));
                        }
                        else view.setCommentChecked(false);
                    }
                    //extrafield
                    if(efJson != null){
                        view.showEfLayout();
                        setEfDetail(efJson);
                    }
                }
                else{
                    view.hideYesNoLayout();
                    view.hidePossibilityAnswer();
                }
            }
            catch (JSONException e) {
                // A JSON error skips the rest of the layout setup and shows the com error.
                view.showSnackErrorCom();
            }
        }
    }

    @Override
    public void setEfAnswerMap(String id_ef, String ef_answer){
        // A later answer for the same id replaces the earlier one.
        efAnswerMap.put(id_ef,ef_answer);
    }

    @Override
    public void setEfDetail(JSONObject efJson) {
        // The map, the layout and the stored answers are cleared first, so a reload does not
        // duplicate fields.
        this.efJson = efJson;
        efAnswerMap.clear();
        view.clearEfLayout();
        efAnswerOld.clear();
        Iterator<String> keys = efJson.keys();
        while (keys.hasNext()) {
            String id_ef = keys.next();
            try {
                JSONObject efSubJson = efJson.getJSONObject(id_ef);
                JSONObject efAnswer = new JSONObject();

                // Picks the first answer whose receiverId matches the com's receiver; if none
                // matches, efAnswer stays an empty object and every answer below reads as null.
                if(!efSubJson.isNull("answers")){
                    JSONArray arrayAnswer = efSubJson.getJSONArray("answers");
                    for(int i=0; i<arrayAnswer.length(); i++){
                        if(arrayAnswer.getJSONObject(i).getInt("receiverId") == Integer.parseInt(com.getReceiverId())){
                            efAnswer = arrayAnswer.getJSONObject(i);
                            break;
                        }
                    }
                }

                // Field types other than 1 to 4 add nothing to the map or the layout.
                int id_typefield = efSubJson.getInt("id_typefield");

                switch(id_typefield){
                    case TEXT:
                        efAnswerMap.put(id_ef, "");
                        // Required fields get the localised required label appended to the
                        // question.
                        String required_text = (efSubJson.getString("required").equals("1")) ? " ("+view.getStringRequired()+")" : "";
                        String question_text = efSubJson.getString("question") + required_text;
                        String answer_text = (!efAnswer.isNull("answer")) ? efAnswer.getString("answer") : null;
                        if(answer_text != null && !answer_text.isEmpty()) efAnswerOld.add(answer_text);
                        // The last argument is true only for the last key, so the view can tell
                        // which field comes last.
                        view.setEfText(id_ef, question_text, answer_text, !keys.hasNext());
                        break;
                    case NUMBER:
                        efAnswerMap.put(id_ef, "");
                        String required_number = (efSubJson.getString("required").equals("1")) ? " ("+view.getStringRequired()+")" : "";
                        String question_number = efSubJson.getString("question") + required_number;
                        String answer_number = (!efAnswer.isNull("answer")) ? efAnswer.getString("answer") : null;
                        if(answer_number != null && !answer_number.isEmpty()) efAnswerOld.add(answer_number);
                        view.setEfNumber(id_ef, question_number, answer_number, !keys.hasNext());
                        break;
                    case SELECT:
                        efAnswerMap.put(id_ef, "");
                        // For select and check fields the question is itself a JSON string with
                        // "title" and "values".
                        JSONObject questionSelectJson = new JSONObject(efSubJson.getString("question"));
                        // The values are split on commas with the surrounding spaces removed, so
                        // "Red , Blue,Green" becomes [Red, Blue, Green].
                        String[] valuesSelect = questionSelectJson.getString("values").split("\\s*,\\s*");
                        List<String> valuesSelectList = Arrays.asList(valuesSelect);
                        String required_select = (efSubJson.getString("required").equals("1")) ? " ("+view.getStringRequired()+")" : "";
                        String question_select = questionSelectJson.getString("title") + required_select;
                        String answer_select = (!efAnswer.isNull("answer")) ? efAnswer.getString("answer") : null;
                        if(answer_select != null && !answer_select.isEmpty()) efAnswerOld.add(answer_select);
                        view.setEfSelect(id_ef, question_select, answer_select, valuesSelectList, !keys.hasNext());
                        break;
                    case CHECK:
                        efAnswerMap.put(id_ef, "");
                        // Marks this id so that haveExtrafieldBeenModified unpacks its answer from
                        // the "val" array.
                        efCheckId.add(id_ef);
                        String required_check = (efSubJson.getString("required").equals("1")) ? " ("+view.getStringRequired()+")" : "";
                        JSONObject questionJson = new JSONObject(efSubJson.getString("question"));
                        String question_check = questionJson.getString("title") + required_check;
                        String[] values_check = questionJson.getString("values").split("\\s*,\\s*");
                        List<String> valuesCheckList = Arrays.asList(values_check);
                        // A non-empty max adds a suffix, so max "2" yields " (<choices max label>
                        // : 2)".
                        String max_check = ((questionJson.getString("max").length()>0) ? " ("+view.getStringChoicesMax() +" : " + questionJson.getString("max")+")" : "");
                        question_check = question_check + max_check;
                        JSONArray answerValue = new JSONArray();
                        List<String> ef_answer_list = new ArrayList<>();
                        // A stored check answer is a JSON object whose "val" array holds the
                        // chosen values.
                        if(!efAnswer.isNull("answer") && !efAnswer.getString("answer").isEmpty()){
                            JSONObject answer_values = new JSONObject(efAnswer.getString("answer"));
                            if(!answer_values.isNull("val")) answerValue = answer_values.getJSONArray("val");
                        }
                        // A non-empty efAnswer means a matching answer row was found, and its
                        // values go into efAnswerOld one by one, the same way
                        // haveExtrafieldBeenModified flattens new answers.
                        if(efAnswer.length()>0){
                            for (int q=0; q<answerValue.length(); q++) {
                                String value = answerValue.getString(q);
                                ef_answer_list.add(value);
                            }
                            efAnswerOld.addAll(ef_answer_list);
                        }
                        view.setEfCheck(id_ef, questionJson.getString("max"), question_check, ef_answer_list, valuesCheckList, !keys.hasNext());
                        break;
                }
            } catch (JSONException e) {
                // Any parse error clears the whole extrafield layout and stops, leaving fields
                // already seeded in the answer map.
                view.clearEfLayout();
                view.showSnackErrorCom();
                return;
            }
        }
    }

    @Override
    public void setFile(JSONObject fileJson) {
        // New list objects are created on each call, so lists returned earlier by the getters keep
        // their old contents.
        imageList = new ArrayList<>();
        pdfList = new ArrayList<>();
        spreadsheetList = new ArrayList<>();
        textList = new ArrayList<>();
        existingFileList.clear();
        try {
            // Each known type key is optional; every URL goes into its type list and into
            // existingFileList.
            if(fileJson.has("image")) {
                JSONArray imageJSONArray = fileJson.getJSONArray("image");
                for (int h=0; h<imageJSONArray.length(); h++) {
                    String url_image = imageJSONArray.getString(h);
                    imageList.add(url_image);
                    existingFileList.add(url_image);
                }
            }
            if(fileJson.has("pdf")) {
                JSONArray pdfJSONArray = fileJson.getJSONArray("pdf");
                for (int h=0; h<pdfJSONArray.length(); h++) {
                    String url_pdf = pdfJSONArray.getString(h);
                    pdfList.add(url_pdf);
                    existingFileList.add(url_pdf);
                }
            }
            if(fileJson.has("spreadsheet")) {
                JSONArray spreadsheetJSONArray = fileJson.getJSONArray("spreadsheet");
                for (int h=0; h<spreadsheetJSONArray.length(); h++) {
                    String url_spreadsheet = spreadsheetJSONArray.getString(h);
                    spreadsheetList.add(url_spreadsheet);
                    existingFileList.add(url_spreadsheet);
                }
            }
            if(fileJson.has("text")) {
                JSONArray textJSONArray = fileJson.getJSONArray("text");
                for (int h=0; h<textJSONArray.length(); h++) {
                    String url_text = textJSONArray.getString(h);
                    textList.add(url_text);
                    existingFileList.add(url_text);
                }
            }
            // Refreshes the adapter so it reads the new lists.
            view.setRecyclerAdapter();
        } catch (JSONException e) {
            // A parse error empties the type lists, hides the file area and refreshes the adapter
            // with the empty lists.
            imageList.clear();
            pdfList.clear();
            spreadsheetList.clear();
            textList.clear();
            view.hideFileLayout();
            view.setRecyclerAdapter();
        }
    }

}
