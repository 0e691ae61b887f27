/*
 * Loads an event's members, sorts them into three lists by participation code (1, 0 and -1) and
 * lets the user check members one by one or a whole section at once, then sends a typed message to
 * every checked member. onResume calls getMem, which resets all lists and flags and asks the model
 * for members. getMemResponse parses the reply with Gson, splits the members, preselects any
 * not-answered user ids and builds the tree through setTreeNodeFull. Member checked flags,
 * checkedMemList and selectAllCheckedList are state shared by the two listeners, onMemberChecked
 * and onCheckAllClicked, and finalNode is refilled for the view after each load or search.
 * onSendClicked checks the input before sendMsg posts it, and sendMsgResponse handles the reply.
 */
package com.tordatix.clubapp.contract.event_msg;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.tordatix.clubapp.contract.event_msg.mem_tree.MemItem;
import com.tordatix.clubapp.contract.event_msg.mem_tree.SectionItem;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Member;

import tellh.com.recyclertreeview_lib.TreeNode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventMsgPresenter implements EventMsgMvp.Presenter {

    /**
     * Built in the constructor with this presenter, and every member and message request goes out
     * through it.
     */
    private EventMsgModel model;
    private EventMsgMvp.View view;

    /**
     * The same list instance is cleared and refilled by both setTreeNode methods, so the reference
     * returned by getFinalNode stays current after each rebuild.
     */
    private List<TreeNode> finalNode;

    /**
     * Holds three section flags: index 0 for participants (code 1), 1 for invited (code 0) and 2
     * for non-participants (code -1). The same instance is handed to every SectionItem built here.
     */
    private List<Boolean> selectAllCheckedList;
    private List<Member> participantList;
    /**
     * Each Tmp list holds only the search matches for its section and is cleared at the start of
     * every search.
     */
    private List<Member> participantListTmp;
    private List<Member> invitedList;
    private List<Member> invitedListTmp;
    private List<Member> nonParticipantList;
    private List<Member> nonParticipantListTmp;
    private List<Member> memList;
    private List<Member> memListFull;
    /**
     * Members currently selected, in the order they were checked; sendMsg sends their iduser
     * values and the selected count shown is its size.
     */
    private List<Member> checkedMemList;

    private MyPreferences prefs;

    /**
     * Each id defaults to 0 when its bundle key is absent.
     */
    private int idevent;
    private int ident;
    private int idbatch;
    private String efTitle;
    /**
     * When non-null, the screen shows only the participants as one section and preselects those
     * whose iduser is in this list. Search also skips the invited and non-participant lists in
     * this mode.
     */
    private ArrayList<Integer> efNotAnsweredList;

    public EventMsgPresenter() {}

    /**
     * The model and prefs are created before getFromBundle runs. That call uses the view, so the
     * view must be assigned first.
     */
    EventMsgPresenter(EventMsgMvp.View view) {
        this.view = view;
        model = new EventMsgModel(this, view.getContext());

        // Reuses the existing preferences instance when one exists; otherwise it calls the
        // overload that takes the application context.
        prefs = (MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext()));

        finalNode = new ArrayList<>();
        participantList = new ArrayList<>();
        nonParticipantList = new ArrayList<>();
        invitedList = new ArrayList<>();
        participantListTmp = new ArrayList<>();
        nonParticipantListTmp = new ArrayList<>();
        invitedListTmp = new ArrayList<>();
        memList = new ArrayList<>();
        memListFull = new ArrayList<>();
        checkedMemList = new ArrayList<>();
        selectAllCheckedList = new ArrayList<>();
        // Three entries are needed because later code only calls set(0..2), and ArrayList.set
        // throws IndexOutOfBoundsException on an index at or past the size.
        selectAllCheckedList.add(false);
        selectAllCheckedList.add(false);
        selectAllCheckedList.add(false);
        view.setUserSelectedQty(0);
        getFromBundle();

    }

    private void getFromBundle(){
        idevent = view.getBundle().containsKey("idevent") ? view.getBundle().getInt("idevent") : 0;
        ident = view.getBundle().containsKey("ident") ? view.getBundle().getInt("ident") : 0;
        idbatch = view.getBundle().containsKey("idbatch") ? view.getBundle().getInt("idbatch") : 0;
        efTitle = view.getBundle().containsKey("efTitle") ? view.getBundle().getString("efTitle") : null;
        efNotAnsweredList = view.getBundle().containsKey("efNotAnsweredList") ? view.getBundle().getIntegerArrayList("efNotAnsweredList") : null;
        // A passed title is written into the message field as its starting text.
        if(efTitle != null){
            view.setMsg(efTitle);
        }
    }

    @Override
    public void attachView(EventMsgMvp.View view) {
        // Replaces only this presenter's view reference; the model keeps whatever it was given in
        // the constructor.
        this.view = view;
    }

    @Override
    public List<TreeNode> getFinalNode() {
        return finalNode;
    }

    @Override
    public List<Member> getInvitedList() {
        return invitedList;
    }

    @Override
    public void getMem() {
        // Without a stored token nothing happens, not even the progress indicator. With one, every
        // list and flag is reset first so a reload does not stack members on top of the previous
        // load.
        if (prefs.contains("token")) {
            view.showProgress();
            memList.clear();
            participantList.clear();
            nonParticipantList.clear();
            invitedList.clear();
            checkedMemList.clear();
            selectAllCheckedList.set(0, false);
            selectAllCheckedList.set(1, false);
            selectAllCheckedList.set(2, false);
            view.setUserSelectedQty(0);
            model.getMemRequest(idevent, prefs.getToken());
        }
    }

    @Override
    public List<Member> getMemList() {
        return memList;
    }

    @Override
    public void getMemResponse(JSONObject response) {
        if (response != null) {
            try {
                // Any RESP other than "1" skips parsing but still reaches the empty check below.
                // For example, RESP "0" leaves memList empty from getMem, so the empty state is
                // shown and progress hides with no error snack.
                if (response.getString("RESP").equals("1")) {
                    JSONArray data = response.getJSONArray("MSG");

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Date fields in the member JSON are parsed with this pattern.
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    Type memberTypeFromApi = new TypeToken<List<Member>>(){}.getType();
                    List<Member> members = (List<Member>) gsonBuilder.create().fromJson(data.toString(), memberTypeFromApi);
                    memList.addAll(members);
                    memListFull.addAll(members);

                    // split members by participation
                    for (int i = 0; i < memList.size(); i++) {
                        // A member whose code is none of 1, -1 or 0 stays in memList but goes into
                        // none of the three section lists.
                        if (memList.get(i).getParticipate() == 1) {
                            participantList.add(memList.get(i));
                        } else if (memList.get(i).getParticipate() == -1) {
                            nonParticipantList.add(memList.get(i));
                        } else if (memList.get(i).getParticipate() == 0) {
                            invitedList.add(memList.get(i));
                        }
                    }

                    // Only participants are matched, so an id belonging to an invited or
                    // non-participant member is ignored. For example, ids [5, 9] against
                    // participants 9 and 12 check only 9, giving a count of 1. If an id appears
                    // twice in the list, the member is added to checkedMemList twice and counted
                    // twice.
                    if(efNotAnsweredList != null){
                        for(int i = 0; i < efNotAnsweredList.size(); i++){
                            for(int j = 0; j < participantList.size(); j++){
                                if(efNotAnsweredList.get(i).intValue() == participantList.get(j).getIduser()){
                                    participantList.get(j).setChecked(true);
                                    // The code 7 matches none of the 1, 0 or -1 branches in
                                    // onMemberChecked, so preselecting here marks and collects the
                                    // member but never sets a select-all flag. The check
                                    // below does that instead.
                                    onMemberChecked(participantList.get(j), true, 7);
                                }
                            }
                        }
                        // The participant flag turns on only when every participant is checked.
                        if(isAllMemberChecked(1)){
                            // With no participants at all, isAllMemberChecked returns true, so
                            // this flag is also set for an empty section.
                            selectAllCheckedList.set(0, true);
                        }
                        view.setUserSelectedQty(checkedMemList.size());
                    }

                    // The tree is rebuilt only on a "1" response.
                    setTreeNodeFull();
                }
                if (memList.isEmpty()) {
                    view.showEmptyMemList();
                } else {
                    view.hideEmptyMemList();
                }
                view.hideProgress();
                return;
            } catch (JSONException e) {
               // A JSON error drops the parsed members and falls through to the error snack below.
               memList.clear();
            }
        }
        // Reached for a null response or a JSONException.
        view.hideProgress();
        view.showSnackErrorMem();
    }

    @Override
    public List<Member> getNonParticipantList() {
        return nonParticipantList;
    }

    @Override
    public MemItem.OnMemCheckListener getOnMemCheckListener() {
        return onMemCheckListener;
    }

    @Override
    public SectionItem.OnSelectAllCheckListener getOnSelectAllCheckListener() {
        return onSelectAllCheckListener;
    }

    @Override
    public List<Member> getParticipantList() {
        return participantList;
    }

    @Override
    public List<Boolean> getSelectAllCheckedList() {
        return selectAllCheckedList;
    }

    /**
     * Returns false at the first unchecked member of the chosen section. An empty section, or any
     * code other than 1, 0 or -1, returns true. For example, participants [checked, unchecked]
     * return false on the second one.
     */
    @Override
    public boolean isAllMemberChecked(int participateValue) {
        if(participateValue == 1){
            for(int i = 0; i < participantList.size(); i++){
                if(!participantList.get(i).isChecked()){
                    return false;
                }
            }

        }else if(participateValue == 0){
            for(int i = 0; i < invitedList.size(); i++){
                if(!invitedList.get(i).isChecked()){
                    return false;
                }
            }
        }else if(participateValue == -1){
            for(int i = 0; i < nonParticipantList.size(); i++){
                if(!nonParticipantList.get(i).isChecked()){
                    return false;
                }
            }

        }
        return true;
    }

    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    @Override
    public void onCheckAllClicked(int participantValue, boolean checked) {
        if (participantValue == 1) {
            for (int i = 0; i < participantList.size(); i++) {
                boolean memberChecked = participantList.get(i).isChecked();
                if(checked){
                    if(!memberChecked){
                        onMemberChecked(participantList.get(i), true, 1);
                    }
                }else{
                    if(memberChecked){
                        onMemberChecked(participantList.get(i), false, 1);
                    }
                }
            }
        } else if (participantValue == 0) {
            for (int i = 0; i < invitedList.size(); i++) {
                boolean memberChecked = invitedList.get(i).isChecked();
                if(checked){
                    if(!memberChecked){
                        onMemberChecked(invitedList.get(i), true, 0);
                    }
                }else{
                    if(memberChecked){
                        onMemberChecked(invitedList.get(i), false, 0);
                    }
                }

            }
        } else if (participantValue == -1) {
            for (int i = 0; i < nonParticipantList.size(); i++) {
                boolean memberChecked = nonParticipantList.get(i).isChecked();
                if(checked){
                    if(!memberChecked){
                        onMemberChecked(nonParticipantList.get(i), true, -1);
                    }
                }else{
                    if(memberChecked){
                        onMemberChecked(nonParticipantList.get(i), false, -1);
                    }
                }

            }
        }
    }

    @Override
    public void onMemberChecked(Member member, boolean checked, int participant) {
        if (checked) {
            member.setChecked(true);
            checkedMemList.add(member);
            if (participant == 1 && !selectAllCheckedList.get(0)) {
                if (isAllMemberChecked(1) && !selectAllCheckedList.get(0)) {
                    selectAllCheckedList.set(0, true);
                }
            } else if (participant == 0 && !selectAllCheckedList.get(1) && (!selectAllCheckedList.get(1))) {
                if (isAllMemberChecked(0)) {
                    selectAllCheckedList.set(1, true);
                }
            }else if (participant == -1 && !selectAllCheckedList.get(2) && (!selectAllCheckedList.get(2))) {
                if (isAllMemberChecked(-1)) {
                    selectAllCheckedList.set(2, true);
                }
            }

        } else {
            member.setChecked(false);
            // List.remove(Object) removes only the first occurrence that equals the member.
            checkedMemList.remove(member);
            if (participant == 1 && selectAllCheckedList.get(0)) {
                selectAllCheckedList.set(0, false);
            } else if (participant == 0 && selectAllCheckedList.get(1)) {
                selectAllCheckedList.set(1, false);
            } else if (participant == -1 && selectAllCheckedList.get(2)) {
                selectAllCheckedList.set(2, false);
            }
        }

    }

    @Override
    public void onPause() {
        // Clears the app-wide foreground flag that onResume sets.
        MyState.appOnForeground = false;
    }

    @Override
    public void onRefreshSwiped() {
        // getMem resets these flags again, but only when a token is stored; without one the flags
        // are still cleared here.
        selectAllCheckedList.set(0, false);
        selectAllCheckedList.set(1, false);
        selectAllCheckedList.set(2, false);
        getMem();
    }

    @Override
    public void onResume() {
        MyState.appOnForeground = true;
        // The object is created only for what its constructor does; the reference is not kept.
        new CheckToken(view.getContext());
        // The adapter is set before getMem starts the load that later rebuilds finalNode.
        view.setTreeAdapter();
        getMem();

    }

    @Override
    public void onSearchTextChanged(String text) {
        try {
            participantListTmp.clear();
            invitedListTmp.clear();
            nonParticipantListTmp.clear();
            view.hideRecyclerView();
            // Empty text restores the full tree instead of filtering.
            if (text.length() == 0) {
                setTreeNodeFull();
            } else {
                for (int i = 0; i < participantList.size(); i++) {
                    String fname = participantList.get(i).getFirstname().toLowerCase();
                    String lname = participantList.get(i).getLastname().toLowerCase();
                    if (fname.contains(text.toLowerCase()) || (lname.contains(text.toLowerCase())) || (fname + " " + lname).contains(text.toLowerCase())) {
                        participantListTmp.add(participantList.get(i));
                    }
                }

                // In not-answered mode only participants are searched, matching the single section
                // that setTreeNodeFull shows.
                if(efNotAnsweredList == null) {
                    for (int i = 0; i < invitedList.size(); i++) {
                        String fname = invitedList.get(i).getFirstname().toLowerCase();
                        String lname = invitedList.get(i).getLastname().toLowerCase();
                        if (fname.contains(text.toLowerCase()) || (lname.contains(text.toLowerCase())) || (fname + " " + lname).contains(text.toLowerCase())) {
                            invitedListTmp.add(invitedList.get(i));
                        }
                    }

                    for (int i = 0; i < nonParticipantList.size(); i++) {
                        String fname = nonParticipantList.get(i).getFirstname().toLowerCase();
                        String lname = nonParticipantList.get(i).getLastname().toLowerCase();
                        if (fname.contains(text.toLowerCase()) || (lname.contains(text.toLowerCase())) || (fname + " " + lname).contains(text.toLowerCase())) {
                            nonParticipantListTmp.add(nonParticipantList.get(i));
                        }
                    }
                }
                setTreeNodeTmp();
            }
            view.showRecyclerView();
        } catch (Exception e) {
            view.showRecyclerView();
            view.showSnackError();
        }
    }

    @Override
    public void onSendClicked() {
        // The selection is checked before the message, so with neither present only the
        // select-members snack appears.
        if(!checkedMemList.isEmpty()){
            if(!view.getMsg().isEmpty()){
                sendMsg();
            } else{
                view.showSnackSpecifyMsg();
            }
        }else{
            view.showSnackSelectMem();
        }
    }

    @Override
    public void sendMsg() {
        // Like getMem, this does nothing without a stored token.
        if(prefs.contains("token")){
            view.showProgress();
            JSONObject requestData = new JSONObject();
            JSONArray arrayListMem = new JSONArray();
            // Ids are sent in checkedMemList order, repeats included.
            for(Member member : checkedMemList){
                arrayListMem.put(member.getIduser());
            }

            try {
                requestData.put("checkedMembers", arrayListMem);
                requestData.put("idevent", idevent);
                requestData.put("ident", ident);
                requestData.put("contentMsg", view.getMsg());
            }catch (JSONException e){
                // A null request marks a failed build, so the error branch below hides progress
                // instead of sending.
                requestData = null;
            }
            if(requestData != null){
                model.sendMsgRequest(requestData, prefs.getToken());
            }else{
                view.showSnackError();
                view.hideProgress();
            }
        }
    }

    @Override
    public void sendMsgResponse(JSONObject response) {
        // On success the activity finishes without hiding progress. Any other RESP, a null reply
        // or a JSONException shows the error and hides progress.
        if (response != null) {
            try {
                if (response.getString("RESP").equals("1")) {
                    view.finishActivityWithSuccess();
                    return;
                }
            } catch (JSONException e) { }
        }
        view.showSnackError();
        view.hideProgress();
    }


    @Override
    public void setCheckedMemList(List<Member> checkedMemList) {
        this.checkedMemList = checkedMemList;
    }

    @Override
    public void setInvitedList(List<Member> invitedList) {
        this.invitedList = invitedList;
    }

    @Override
    public void setNonParticipantList(List<Member> nonParticipantList) {
        this.nonParticipantList = nonParticipantList;
    }

    @Override
    public void setParticipantList(List<Member> participantList) {
        this.participantList = participantList;
    }

    @Override
    public void setSelectAllCheckedList(List<Boolean> selectAllCheckedList) {
        this.selectAllCheckedList = selectAllCheckedList;
    }

    @Override
    public void setTreeNodeFull() {
        finalNode.clear();


        if(efNotAnsweredList == null) {
            // participated
            TreeNode sectionParticipated = new TreeNode<>(new SectionItem(participantList.size(), 1, false, false, selectAllCheckedList, onSelectAllCheckListener, view.getContext()));
            for (int i = 0; i < participantList.size(); i++) {
                TreeNode node = new TreeNode<>(new MemItem(participantList.get(i), 1, onMemCheckListener, view.getContext()));
                sectionParticipated.addChild(node);
            }
            finalNode.add(sectionParticipated);

            // invited
            TreeNode sectionInvited = new TreeNode<>(new SectionItem(invitedList.size(), 0, false, false, selectAllCheckedList, onSelectAllCheckListener, view.getContext()));
            for (int i = 0; i < invitedList.size(); i++) {
                TreeNode node = new TreeNode<>(new MemItem(invitedList.get(i), 0, onMemCheckListener, view.getContext()));
                sectionInvited.addChild(node);
            }
            finalNode.add(sectionInvited);

            // nonParticipant
            TreeNode sectionNonParticipant = new TreeNode<>(new SectionItem(nonParticipantList.size(), -1, false, false, selectAllCheckedList, onSelectAllCheckListener, view.getContext()));
            for (int i = 0; i < nonParticipantList.size(); i++) {
                TreeNode node = new TreeNode<>(new MemItem(nonParticipantList.get(i), -1, onMemCheckListener, view.getContext()));
                sectionNonParticipant.addChild(node);
            }
            finalNode.add(sectionNonParticipant);
        }else{
            // section not answered
            TreeNode sectionNotAnswered = new TreeNode<>(new SectionItem(participantList.size(), 1, true, false, selectAllCheckedList, onSelectAllCheckListener, view.getContext()));
            finalNode.add(sectionNotAnswered);
            // not answered
            for (int i = 0; i < participantList.size(); i++) {
                TreeNode node = new TreeNode<>(new MemItem(participantList.get(i), 1, onMemCheckListener, view.getContext()));
                finalNode.add(node);
            }
        }


        // The view is told to refresh only after finalNode is complete.
        view.notifyDataSetChanged();
    }

    @Override
    public void setTreeNodeTmp() {
        finalNode.clear();

        // participated
        if (!participantListTmp.isEmpty()) {
            TreeNode sectionParticipated = new TreeNode<>(new SectionItem(participantListTmp.size(), 1, false, true, selectAllCheckedList, onSelectAllCheckListener, view.getContext()));
            finalNode.add(sectionParticipated);
            for (int i = 0; i < participantListTmp.size(); i++) {
                TreeNode node = new TreeNode<>(new MemItem(participantListTmp.get(i), 1, onMemCheckListener, view.getContext()));
                finalNode.add(node);
            }
        }

        // invited
        if (!invitedListTmp.isEmpty()) {
            TreeNode sectionInvited = new TreeNode<>(new SectionItem(invitedListTmp.size(), 0, false, true, selectAllCheckedList, onSelectAllCheckListener, view.getContext()));
            finalNode.add(sectionInvited);
            for (int i = 0; i < invitedListTmp.size(); i++) {
                TreeNode node = new TreeNode<>(new MemItem(invitedListTmp.get(i), 0, onMemCheckListener, view.getContext()));
                finalNode.add(node);
            }
        }

        // nonParticipant
        if (!nonParticipantListTmp.isEmpty()) {
            TreeNode sectionNonParticipant = new TreeNode<>(new SectionItem(nonParticipantListTmp.size(), -1, false, true, selectAllCheckedList, onSelectAllCheckListener, view.getContext()));
            finalNode.add(sectionNonParticipant);
            for (int i = 0; i < nonParticipantListTmp.size(); i++) {
                TreeNode node = new TreeNode<>(new MemItem(nonParticipantListTmp.get(i), -1, onMemCheckListener, view.getContext()));
                finalNode.add(node);
            }
        }

        view.notifyDataSetChanged();
    }

    /**
     * Handed to every MemItem. It repeats the flag logic of onMemberChecked, then also updates the
     * selected count and refreshes the view.
     */
    private MemItem.OnMemCheckListener onMemCheckListener = new MemItem.OnMemCheckListener() {
        @Override
        public void onMemChecked(Member member, boolean checked, int from_list) {
            if (checked) {
                member.setChecked(true);
                checkedMemList.add(member);
                if (from_list == 1 && !selectAllCheckedList.get(0)) {
                    if (isAllMemberChecked(1) && !selectAllCheckedList.get(0)) {
                        selectAllCheckedList.set(0, true);
                    }
                } else if (from_list == 0 && !selectAllCheckedList.get(1) && (!selectAllCheckedList.get(1))) {
                    if (isAllMemberChecked(0)) {
                        selectAllCheckedList.set(1, true);
                    }
                } else if (from_list == -1 && !selectAllCheckedList.get(2) && (!selectAllCheckedList.get(2))) {
                    if (isAllMemberChecked(-1)) {
                        selectAllCheckedList.set(2, true);
                    }
                }

            } else {
                member.setChecked(false);
                checkedMemList.remove(member);
                if (from_list == 1 && selectAllCheckedList.get(0)) {
                    selectAllCheckedList.set(0, false);
                } else if (from_list == 0 && selectAllCheckedList.get(1)) {
                    selectAllCheckedList.set(1, false);
                } else if(from_list == -1 && selectAllCheckedList.get(2)){
                    selectAllCheckedList.set(2, false);
                }

            }
            view.setUserSelectedQty(checkedMemList.size());
            view.notifyDataSetChanged();
        }
    };

    /**
     * Sets the section flag straight to the requested state, then toggles only members whose state
     * differs, so checkedMemList gets no repeats from this path. It walks the full section lists,
     * not the search results, so select-all while filtering also affects members not currently
     * shown.
     */
    private SectionItem.OnSelectAllCheckListener onSelectAllCheckListener = new SectionItem.OnSelectAllCheckListener() {
        @Override
        public void onSelectAllChecked(int from_list, boolean checked) {
            if (from_list == 1) {
                selectAllCheckedList.set(0, checked);
                for (int i = 0; i < participantList.size(); i++) {
                    boolean memberChecked = participantList.get(i).isChecked();
                    if (checked) {
                        if (!memberChecked) {
                            participantList.get(i).setChecked(true);
                            checkedMemList.add(participantList.get(i));
                        }
                    } else {
                        if (memberChecked) {
                            participantList.get(i).setChecked(false);
                            checkedMemList.remove(participantList.get(i));
                        }
                    }
                }

            } else if (from_list == 0) {
                selectAllCheckedList.set(1, checked);
                for (int i = 0; i < invitedList.size(); i++) {
                    boolean memberChecked = invitedList.get(i).isChecked();
                    if (checked) {
                        if (!memberChecked) {
                            invitedList.get(i).setChecked(true);
                            checkedMemList.add(invitedList.get(i));
                        }

                    } else {
                        if (memberChecked) {
                            invitedList.get(i).setChecked(false);
                            checkedMemList.remove(invitedList.get(i));
                        }
                    }

                }
            } else if (from_list == -1) {
                selectAllCheckedList.set(2, checked);
                for (int i = 0; i < nonParticipantList.size(); i++) {
                    boolean memberChecked = nonParticipantList.get(i).isChecked();
                    if (checked) {
                        if (!memberChecked) {
                            nonParticipantList.get(i).setChecked(true);
                            checkedMemList.add(nonParticipantList.get(i));
                        }
                    } else {
                        if (memberChecked) {
                            nonParticipantList.get(i).setChecked(false);
                            checkedMemList.remove(nonParticipantList.get(i));
                        }
                    }
                }
            }
            // After the bulk change the count and the tree are refreshed once, not per member.
            view.setUserSelectedQty(checkedMemList.size());
            view.notifyDataSetChanged();
        }


    };
}
