/*
 * Drives a screen for choosing club members to invite to an event or a communication, or to remove
 * from an event, with members grouped into sections by entity. getMember asks the model for
 * members, and getMemberResponse marks who is already invited, sorts the members and builds
 * finalNode, the flat list of TreeNode items the view's adapter shows. memListFull, memListTmp and
 * checkedMemList share the same Member objects, so a tick made in a search result is also seen in
 * the full tree. Mode flags are read once from the view's bundle in the constructor; they decide
 * how members are marked and which invite request onInviteClicked sends. The invite and delete
 * response methods treat a null reply or a RESP other than "1" as an error.
 */
package com.tordatix.clubapp.contract.invite_mem;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.tordatix.clubapp.contract.invite_mem.mem_tree.MemItem;
import com.tordatix.clubapp.contract.invite_mem.mem_tree.SectionItem;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyFileUtils;
import com.tordatix.clubapp.my_class.MyList;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MySlug;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Member;

import tellh.com.recyclertreeview_lib.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InviteMemPresenter implements InviteMemMvp.Presenter {

    private InviteMemMvp.View view;
    private InviteMemMvp.Model model;

    /**
     * Members currently shown: every loaded member after a load, or only the search matches while
     * a filter is active.
     */
    private List<Member> memListTmp;
    /**
     * Every loaded member, with already invited ones first and each group ordered by first name;
     * tree building and select-all read from this list.
     */
    private List<Member> memListFull;
    /**
     * Members the user has ticked; their iduser values are what the invite requests send. remove
     * relies on Member equality to find an entry.
     */
    private List<Member> checkedMemList;
    /**
     * Flat list handed to the tree adapter; setTreeNodeFull or setTreeNodeTmp clears and rebuilds
     * it each time.
     */
    private List<TreeNode> finalNode;
    /**
     * Entity name mapped to the number of loaded members in it, filled by findAllEntities.
     */
    private HashMap<String, Integer> entitySizeMap;
    /**
     * Same counts as entitySizeMap, but only for the current search matches.
     */
    private HashMap<String, Integer> entitySizeMapTmp;
    private List<String> entityList;
    /**
     * Entity name mapped to whether that section's select-all box shows as ticked; every
     * SectionItem gets this same map.
     */
    private HashMap<String, Boolean> selectAllCheckedMap;

    private MyPreferences prefs;
    /**
     * True only when the bundle contains a "com" key; getMember then sends no event id.
     */
    private boolean isCom;
    private int ident;
    private int idevent, iduserDeleted;
    private int idbatch;
    private int comId;
    /**
     * These mode flags are true when the bundle merely contains the key; the stored value is never
     * read.
     */
    private boolean event;
    private boolean eventAfter;
    private boolean eventCreation;
    private boolean comAfter;
    private boolean comCreation;
    private ArrayList<Integer> comInvitedIduserlist;
    private JSONObject comJsonParams;
    private JSONObject eventJsonParams;
    private ArrayList<String> fileList;
    private int alreadyInvitedQty;

    /**
     * Section select-all callback; it forwards one entity to selectAllCheck.
     */
    private SectionItem.OnSelectAllCheckListener onSelectAllCheckListener = new SectionItem.OnSelectAllCheckListener() {
        @Override
        public void onSelectAllChecked(boolean isAllChecked, String entity) {
            selectAllCheck(isAllChecked, entity);
        }
    };

    /**
     * Per-member callback shared by every MemItem.
     */
    private MemItem.OnMemCheckListener onMemCheckListener = new MemItem.OnMemCheckListener() {
        @Override
        public void onMemChecked(Member member, boolean isChecked) {
            memCheck(member, isChecked);
        }

        @Override
        public void onMemDeleteClicked(Member member) {
            memDelete(member);
        }
    };

    public InviteMemPresenter() { }

    /**
     * view must be set before getFromBundle runs, because it reads the view's bundle, and the
     * collections are created first so later callbacks find them.
     */
    InviteMemPresenter(InviteMemMvp.View view) {
        this.view = view;
        this.model = new InviteMemModel(this, view.getContext());

        // MyPreferences is kept as one shared instance; the application context is passed only
        // when none exists yet.
        if (MyPreferences.noOfInstance > 0) {
            this.prefs = MyPreferences.getInstance();
        }
        else {
            this.prefs = MyPreferences.getInstance(view.getAppContext());
        }

        this.memListTmp = new ArrayList<>();
        this.memListFull = new ArrayList<>();
        this.checkedMemList = new ArrayList<>();
        this.finalNode = new ArrayList<>();
        this.entitySizeMap = new HashMap<>();
        this.entitySizeMapTmp = new HashMap<>();
        this.entityList = new ArrayList<>();
        this.selectAllCheckedMap = new HashMap<>();

        getFromBundle();
    }

    @Override
    public void attachView(InviteMemMvp.View view) {
        this.view = view;
    }

    @Override
    public void deleteMemEvent() {
        // Without a stored token nothing happens. Otherwise this asks to remove iduserDeleted, set
        // earlier by memDelete, from idevent, with is_recurrent taken from the view's recurrence
        // checkbox.
        if (prefs.contains("token")) {
            view.showProgress();
            JSONObject params = null;
            try {
                params = new JSONObject();
                params.put("is_recurrent", view.isRecurChecked());
            }
            catch (JSONException e) {
                params = null;
            }
            if (params != null) {
                model.deleteMemEventRequest(params, idevent, iduserDeleted, prefs.getToken());
            }
            else {
                view.hideProgress();
                view.showSnackError();
            }
        }
    }

    @Override
    public void deleteMemEventResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("RESP").equals("1")) {
                    // When the removed member is the logged-in user, the activity is closed with a
                    // result; getMember still runs afterwards to reload the list.
                    if (iduserDeleted == prefs.getIduser()) {
                        view.finishActivityWithResult();
                    }
                    getMember();
                }
                else {
                    view.showSnackError();
                    view.hideProgress();
                }
            }
            catch (JSONException e) {
                view.showSnackError();
                view.hideProgress();
            }
        }
        else {
            view.showSnackError();
            view.hideProgress();
        }
    }

    @Override
    public List<TreeNode> getFinalNode() {
        return finalNode;
    }

    @Override
    public int getIduserDeleted() {
        return iduserDeleted;
    }

    @Override
    public List<Member> getMemList() {
        return memListTmp;
    }

    @Override
    public void getMember() {
        // Without a token no request is sent. The visible list is emptied at once so stale rows do
        // not stay on screen while loading.
        if (prefs.contains("token")) {
            memListTmp.clear();
            view.showProgress();
            // -1 is sent as the destination id for a communication; for an event it is idevent.
            int iddest = -1;
            if (!isCom) {
                iddest = idevent;
            }
            model.getMemberRequest(iddest, ident, prefs.getString("token"));
        }
    }

    @Override
    public void getMemberResponse(JSONObject response) {
        if (response != null) {
            try {
                // All derived state is reset before RESP is checked, so a reply whose RESP is not
                // "1" leaves an empty list and the empty-state text rather than the previous
                // members.
                memListFull.clear();
                memListTmp.clear();
                entityList.clear();
                selectAllCheckedMap.clear();
                entitySizeMap.clear();
                checkedMemList.clear();
                if (response.getString("RESP").equals("1")) {
                    JSONArray msg = response.getJSONArray("MSG");
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Gson maps the MSG array directly onto Member objects and parses dates in the
                    // given pattern; findAllEntities then fills entityList, selectAllCheckedMap
                    // and entitySizeMap.
                    List<Member> memList = gsonBuilder.create().fromJson(msg.toString(), new TypeToken<List<Member>>(){}.getType());

                    // populate entityList and map entity->memberQty
                    entityList = findAllEntities(memList);

                    // com creation or com after
                    if (comCreation) {
                        // For a new communication nobody is invited yet: every member gets
                        // participate -2, the value this class treats as invitable, and starts
                        // unticked.
                        for (int i = 0; i < memList.size(); i++) {
                            memList.get(i).setParticipate(-2);
                            memList.get(i).setChecked(false);
                        }
                    }
                    else if (comAfter) {
                        // For an existing communication, participation comes from
                        // comInvitedIduserlist: a listed iduser gets 1 and a tick, anyone else
                        // gets -2. In event modes the participate value from the server is kept
                        // unchanged.
                        for (int i = 0; i < memList.size(); i++) {
                            boolean isInList = false;
                            for (int j = 0; j < comInvitedIduserlist.size(); j++) {
                                if (memList.get(i).getIduser() == comInvitedIduserlist.get(j)) {
                                    isInList = true;
                                    break;
                                }
                            }
                            // if already invited, member participate == 1
                            if (isInList) {
                                memList.get(i).setParticipate(1);
                                memList.get(i).setChecked(true);
                            }
                            // if not already invited, member participate == -2 and can be invited
                            else {
                                memList.get(i).setParticipate(-2);
                                memList.get(i).setChecked(false);
                            }
                        }
                    }

                    // separate already invited (eventAfter & comAfter) or not
                    List<Member> listAlreadyInvited = new ArrayList<>();
                    // Any participate value above -2 counts as already invited; these members are
                    // pulled out so they can be listed first.
                    if (eventAfter || comAfter) {
                        for (int i = 0; i < memList.size(); i++) {
                            if (memList.get(i).getParticipate() > -2) {
                                listAlreadyInvited.add(memList.get(i));
                            }
                        }

                        // delete already invited from all member list
                        for (int i = 0; i < listAlreadyInvited.size(); i++) {
                            // indexOf uses Member equality, and the j >= 0 check skips an item
                            // that is not found.
                            int j = memList.indexOf(listAlreadyInvited.get(i));
                            if (j >= 0) {
                                memList.remove(j);
                            }
                        }

                        // order already invited list
                        for (int i = 0; i < listAlreadyInvited.size(); i++) {
                            // This double loop swaps whenever item i sorts before item j, and the
                            // list ends up ascending by lowercased first name. Example with c, a,
                            // b: at i=1, a is swapped with c, giving a, c, b; at i=2, b is swapped
                            // with c, giving a, b, c. It takes n² comparisons.
                            for (int j = 0; j < listAlreadyInvited.size(); j++) {
                                if (listAlreadyInvited.get(i).getFirstname().toLowerCase().compareTo(listAlreadyInvited.get(j).getFirstname().toLowerCase()) < 0) {
                                    // replace i and j in list
                                    Member tmpMem = listAlreadyInvited.get(i);
                                    listAlreadyInvited.set(i, listAlreadyInvited.get(j));
                                    listAlreadyInvited.set(j, tmpMem);
                                }
                            }
                        }
                    }

                    // order members not already invited member list
                    for (int i = 0; i < memList.size(); i++) {
                        for (int j = 0; j < memList.size(); j++) {
                            // Same ascending first-name order for the members not yet invited.
                            if (memList.get(i).getFirstname().toLowerCase().compareTo(memList.get(j).getFirstname().toLowerCase()) < 0) {
                                // replace i and j in list
                                Member tmpMem = memList.get(i);
                                memList.set(i, memList.get(j));
                                memList.set(j, tmpMem);
                            }
                        }
                    }

                    // Both lists receive the same objects in the same order, so one index points
                    // to the same member in each.
                    memListTmp.addAll(listAlreadyInvited);
                    memListTmp.addAll(memList);
                    memListFull.addAll(listAlreadyInvited);
                    memListFull.addAll(memList);

                    if (eventCreation || comCreation) {
                        // put me on top of memList and checked
                        for (int i = 0; i < memListFull.size(); i++) {
                            // On creation screens the logged-in user, if invitable, is ticked,
                            // added to checkedMemList and moved to the top. Because the indices
                            // match, both lists drop position i. Only the first match is moved.
                            if (memListFull.get(i).getIduser() == prefs.getIduser() &&
                                    memListFull.get(i).getParticipate() == -2) {
                                Member me = memListFull.get(i);
                                me.setChecked(true);
                                checkedMemList.add(me);
                                memListFull.remove(i);
                                memListTmp.remove(i);
                                memListFull.add(0, me);
                                memListTmp.add(0, me);
                                break;
                            }
                        }
                    }
                }

                // show empty tv if empty
                if (memListTmp.isEmpty()) {
                    // Rebuilds the tree and the selected count from the fresh lists.
                    view.showEmptyMemListTv();
                }
                else {
                    view.hideEmptyMemListTv();
                }
                setTreeNodeFull();
                view.setUserSelectedQty(checkedMemList.size());
                view.notifyDataSetChanged();
                view.hideProgress();
            }
            catch (JSONException e) {
                // On a parse error only the visible list is emptied before the error is shown.
                memListTmp.clear();
                view.notifyDataSetChanged();
                view.hideProgress();
                view.showSnackError();
            }
        }
        else {
            memListTmp.clear();
            view.notifyDataSetChanged();
            view.hideProgress();
            view.showSnackError();
        }
    }

    @Override
    public void inviteComAfter() {
        // Sends only the members in checkedMemList. Already invited members were ticked in
        // getMemberResponse without being added to that list, so they are not sent again.
        if (prefs.contains("token")) {
            view.showProgress();
            JSONObject params = null;
            try {
                JSONArray membersArray = new JSONArray();
                for (Member member : checkedMemList) {
                    membersArray.put(member.getIduser());
                }
                params = new JSONObject();
                params.put("id_communication", comId);
                params.put("members", membersArray);
                params.put("ident", ident);
            }
            catch (JSONException e) {
                // If the parameters cannot be built, progress is hidden and nothing is sent.
                params = null;
            }
            if (params != null) {
                model.inviteComAfterRequest(params, prefs.getString("token"));
            }
            else {
                view.hideProgress();
            }
        }
    }

    @Override
    public void inviteComAfterResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("RESP").equals("1")) {
                    // Success closes the screen; any other outcome leaves it open with an error.
                    view.finishActivityWithSuccess();
                }
                else {
                    view.hideProgress();
                    view.showSnackError();
                }
            }
            catch (JSONException e) {
                view.hideProgress();
                view.showSnackError();
            }
        }
        else {
            view.hideProgress();
            view.showSnackError();
        }
    }

    @Override
    public void inviteComCreation() {
        if (prefs.contains("token")) {
            view.showProgress();
            // The ticked ids are stored under "checkedMembers" in the creation parameters read
            // from the bundle, and the whole object is sent to create the communication.
            JSONArray membersArray = new JSONArray();
            for (Member member : checkedMemList) {
                membersArray.put(member.getIduser());
            }
            try {
                comJsonParams.put("checkedMembers", membersArray);
            }
            catch (JSONException e) {
                view.showSnackError();
            }
            model.inviteComCreationRequest(comJsonParams, prefs.getString("token"));
        }
    }

    @Override
    public void inviteComCreationResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("RESP").equals("1")) {
                    // When files were passed in, each is uploaded against the new id in DATA. The
                    // activity then closes without waiting for upload replies, which
                    // uploadFileResponse ignores; event tells the caller which kind of screen this
                    // was.
                    if (!fileList.isEmpty()) {
                        uploadFile(response.getString("DATA"));
                    }
                    view.finishActivityWithResultAndSuccess(event);
                }
                else {
                    view.hideProgress();
                    view.showSnackError();
                }
            }
            catch (JSONException e) {
                view.hideProgress();
                view.showSnackError();
            }
        }
        else {
            view.hideProgress();
            view.showSnackError();
        }
    }

    @Override
    public void inviteEventAfter() {
        // Adds the ticked members to event idevent, with idadmin set to the logged-in user and
        // is_recurrent taken from the view's checkbox.
        if (prefs.contains("token")) {
            view.showProgress();
            JSONObject params = null;
            try {
                JSONArray membersArray = new JSONArray();
                for (Member member : checkedMemList) {
                    membersArray.put(member.getIduser());
                }
                params = new JSONObject();
                params.put("iduser", membersArray);
                params.put("idae", idevent);
                params.put("idadmin", prefs.getIduser());
                params.put("is_recurrent", view.isRecurChecked());
            }
            catch (JSONException e) {
                params = null;
            }
            if (params != null) {
                model.inviteEventAfterRequest(params, prefs.getToken());
            }
            else {
                view.hideProgress();
            }
        }
    }

    @Override
    public void inviteEventAfterResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("RESP").equals("1")) {
                    view.finishActivityWithSuccess();
                }
                else {
                    view.hideProgress();
                    view.showSnackError();
                }
            }
            catch (JSONException e) {
                view.hideProgress();
                view.showSnackError();
            }
        }
        else {
            view.hideProgress();
            view.showSnackError();
        }
    }

    @Override
    public void inviteEventCreation() {
        if (prefs.contains("token")) {
            // Works like inviteComCreation, but the ticked ids go into eventJsonParams.
            JSONArray membersArray;
            view.showProgress();
            try {
                membersArray = new JSONArray();
                for (Member member : checkedMemList) {
                    membersArray.put(member.getIduser());
                }
                eventJsonParams.put("checkedMembers", membersArray);
            }
            catch (JSONException e) {
                view.showSnackError();
            }
            model.inviteEventCreationRequest(eventJsonParams, prefs.getToken());
        }
    }

    @Override
    public void inviteEventCreationResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("RESP").equals("1")) {
                    // Event creation has no file upload step.
                    view.finishActivityWithResultAndSuccess(event);
                }
                else {
                    view.hideProgress();
                    view.showSnackError();
                }
            }
            catch (JSONException e) {
                view.hideProgress();
                view.showSnackError();
            }
        }
        else {
            view.hideProgress();
            view.showSnackError();
        }
    }

    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    @Override
    public void onInviteClicked() {
        // Nothing is sent while no member is ticked. Modes are tested in a fixed order:
        // comCreation, comAfter, eventCreation, then eventAfter. If none is set, the click does
        // nothing.
        if (!checkedMemList.isEmpty()) {
            if (comCreation) {
                inviteComCreation();
            }
            else if (comAfter) {
                inviteComAfter();
            }
            else if (eventCreation) {
                inviteEventCreation();
            }
            else if (eventAfter) {
                inviteEventAfter();
            }
        }
        else {
            view.showSnackSelectMem();
        }
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume() {
        // Each resume checks the token, resets the adapter and reloads the members, which clears
        // all ticks.
        MyState.appOnForeground = true;
        new CheckToken(view.getContext());
        view.setTreeAdapter();
        getMember();
    }

    @Override
    public void onSearchTextChanged(String s) {
        // Matching is a case-insensitive substring test on first name, last name or "first last".
        // For example, "ann sm" matches Anna Smith only through the combined form.
        String firstname, lastname, firstlast;
        try {
            entitySizeMapTmp.clear();
            memListTmp.clear();
            view.hideRecyclerView();
            // Empty text restores the full tree and recomputes select-all from the current ticks.
            if (s.length() == 0) {
                setTreeNodeFull();
                checkSelectAll();
            }
            else {
                for (int i = 0; i < memListFull.size(); i++) {
                    firstname = memListFull.get(i).getFirstname().toLowerCase();
                    lastname = memListFull.get(i).getLastname().toLowerCase();
                    firstlast = firstname + " " + lastname;

                    if (firstname.contains(s.toLowerCase()) || lastname.contains(s.toLowerCase()) || firstlast.contains(s.toLowerCase())) {
                        memListTmp.add(memListFull.get(i));
                    }
                }
                // Counts the matches in each entity; a member in two entities counts in both.
                // Entities without matches get no entry, and setTreeNodeTmp skips them.
                for (int i = 0; i < entityList.size(); i++) {
                    for (int j = 0; j < memListTmp.size(); j++) {
                        if (Arrays.asList(memListTmp.get(j).getEntity()).contains(entityList.get(i))) {
                            Integer memberCountFiltered = entitySizeMapTmp.get(entityList.get(i));
                            entitySizeMapTmp.put(entityList.get(i), memberCountFiltered != null ? memberCountFiltered + 1 : 1);
                        }
                    }
                }
                setTreeNodeTmp();
            }
            view.showRecyclerView();
        }
        catch (Exception e) {
            view.showRecyclerView();
            view.showSnackError();
        }
    }

    @Override
    public void setMemList(List<Member> memList) {
        // Replaces the reference, so this presenter then works on the caller's list.
        this.memListTmp = memList;
    }

    @Override
    public void setMemListFull(List<Member> memList) {
        this.memListFull = memList;
    }

    @Override
    public void setTreeNodeFull() {
        // With several entities, each becomes a section with its members as children; with exactly
        // one, the section and its members are listed flat; with none, the tree stays empty.
        // Counts come from entitySizeMap, so they cover all members, not only search matches.
        finalNode.clear();
        if (entityList.size() > 1) {
            for (int i = 0; i < entityList.size(); i++) {
                Integer memberCount = entitySizeMap.get(entityList.get(i));
                addNode(entityList.get(i), memberCount != null ? memberCount : 0, false);
            }
        }
        else if (!entityList.isEmpty()) {
            Integer memCount = entitySizeMap.get(entityList.get(0));
            addNode(entityList.get(0), memCount != null ? memCount : 0, true);
        }
        view.notifyDataSetChanged();
    }

    @Override
    public void setTreeNodeTmp() {
        // Only entities with at least one match get a section, each laid out flat with its
        // matching members.
        finalNode.clear();
        for (int i = 0; i < entityList.size(); i++) {
            Integer memberCountFiltered = entitySizeMapTmp.get(entityList.get(i));
            if (memberCountFiltered != null && memberCountFiltered > 0) {
                addNodeTmp(entityList.get(i), memberCountFiltered);
            }
        }
        view.notifyDataSetChanged();
    }

    @Override
    public void uploadFile(String newId) {
        // Each file gets a random four-digit suffix: nextInt(10000) gives 0 to 9999 and %04d pads
        // it, so 42 becomes "-0042" after the slugified base name. Each file is sent as a separate
        // request tagged with ident and the new id.
        if (prefs.contains("token")) {
            int i;
            for (String fileUri : fileList) {
                i = new Random().nextInt(10000);
                String filenameSource = String.format(Locale.getDefault(), "%04d", i);
                String nameClean = MyFileUtils.getNameWithoutExtension(fileUri);
                String filenameSlug = MySlug.slugify(nameClean) + "-" + filenameSource;
                model.uploadFileRequest(fileUri, filenameSlug, String.valueOf(ident), newId);
            }
        }
    }

    @Override
    public void uploadFileResponse(JSONObject response) {

        // nothing to do
    }

    /**
     * In tree mode, member nodes hang under the section node. In flat mode (displayMember), the
     * section and its members are siblings in finalNode, and the section's fourth argument is
     * true. Members come from memListFull, and a member in several entities appears under each
     * one.
     */
    private void addNode(String s, int memberQty, boolean displayMember) {
        TreeNode parent_node;
        if (!displayMember) {
            parent_node = new TreeNode(
                    new SectionItem(memberQty, s, false, false, selectAllCheckedMap, onSelectAllCheckListener)
            );
            for (int j = 0; j < memListFull.size(); j++) {
                if (Arrays.asList(memListFull.get(j).getEntity()).contains(s)) {
                    TreeNode child_node = new TreeNode<>(
                            new MemItem(memListFull.get(j), onMemCheckListener, view.getContext())
                    );
                    parent_node.addChild(child_node);
                }
            }
            finalNode.add(parent_node);
        }
        else if (displayMember) {
            parent_node = new TreeNode(
                    new SectionItem(memberQty, s, false, true, selectAllCheckedMap, onSelectAllCheckListener)
            );
            finalNode.add(parent_node);
            for (int j = 0; j < memListFull.size(); j++) {
                if (Arrays.asList(memListFull.get(j).getEntity()).contains(s)) {
                    TreeNode child_node = new TreeNode<>(
                            new MemItem(memListFull.get(j), onMemCheckListener, view.getContext())
                    );
                    finalNode.add(child_node);
                }
            }
        }
    }

    // used when filtering by search text
    private void addNodeTmp(String s, int memberQty) {
        // Same flat layout as single-entity addNode, but members come from memListTmp and the
        // section's third argument is true.
        TreeNode parentNode;
        parentNode = new TreeNode<>(
                new SectionItem(memberQty, s, true, false, selectAllCheckedMap, onSelectAllCheckListener)
        );
        finalNode.add(parentNode);
        for (int i = 0; i < memListTmp.size(); i++) {
            if (Arrays.asList(memListTmp.get(i).getEntity()).contains(s)) {
                TreeNode child_node = new TreeNode<>(
                        new MemItem(memListTmp.get(i), onMemCheckListener, view.getContext())
                );
                finalNode.add(child_node);
            }
        }
    }

    /**
     * Collects every entity of every member and removes duplicates with MyList.removeOccByValue.
     * For each entity it then sets select-all to false and counts its members. The counts are
     * added into entitySizeMap, which getMemberResponse clears beforehand so they do not grow
     * across reloads.
     */
    private List<String> findAllEntities(List<Member> memList) {
        List<String> entityArray = new ArrayList<>();

        for (int i = 0; i < memList.size(); i++) {
            entityArray.addAll(Arrays.asList(memList.get(i).getEntity()));
        }
        entityArray = MyList.removeOccByValue(entityArray);

        for (int i = 0; i < entityArray.size(); i++) {
            selectAllCheckedMap.put(entityArray.get(i), false);
            for (int j = 0; j < memList.size(); j++) {
                if (Arrays.asList(memList.get(j).getEntity()).contains(entityArray.get(i))) {
                    Integer memberCount = entitySizeMap.get(entityArray.get(i));
                    entitySizeMap.put(entityArray.get(i), memberCount != null ? memberCount + 1 : 1);
                }
            }
        }

        return entityArray;
    }

    private void getFromBundle() {
        // Without a bundle every flag stays false and every id stays 0.
        if (view.getBundle() != null) {
            isCom = view.getBundle().containsKey("com");
            comCreation = view.getBundle().containsKey("comCreation");
            event = view.getBundle().containsKey("event");
            eventAfter = view.getBundle().containsKey("eventAfter");
            eventCreation = view.getBundle().containsKey("eventCreation");
            comAfter = view.getBundle().containsKey("comAfter");
            // Missing ids default to 0.
            idevent = view.getBundle().containsKey("idevent") ? view.getBundle().getInt("idevent") : 0;
            idbatch = view.getBundle().containsKey("idbatch") ? view.getBundle().getInt("idbatch") : 0;
            ident = view.getBundle().containsKey("ident") ? view.getBundle().getInt("ident") : 0;
            comId = view.getBundle().containsKey("comId") ? view.getBundle().getInt("comId") : 0;

            // comInvitedIduserlist stays unset when absent; getMemberResponse reads it only in
            // comAfter mode.
            if (view.getBundle().containsKey("comInvitedIduserlist")) {
                if (view.getBundle().getIntegerArrayList("comInvitedIduserlist") != null) {
                    comInvitedIduserlist = view.getBundle().getIntegerArrayList("comInvitedIduserlist");
                }
            }
            if (view.getBundle().containsKey("comJsonParams")) {
                if (view.getBundle().getString("comJsonParams") != null) {
                    try {
                        // Invalid JSON leaves the parameters null.
                        comJsonParams = new JSONObject(view.getBundle().getString("comJsonParams"));
                    }
                    catch (JSONException e) {
                        comJsonParams = null;
                    }
                }
            }
            if (view.getBundle().containsKey("eventJsonParams")) {
                if (view.getBundle().getString("eventJsonParams") != null) {
                    try {
                        eventJsonParams = new JSONObject(view.getBundle().getString("eventJsonParams"));
                    }
                    catch (JSONException e) {
                        eventJsonParams = null;
                    }
                }
            }
            // Defaults to an empty list when the key is missing.
            fileList = view.getBundle().containsKey("fileList") ? view.getBundle().getStringArrayList("fileList") : new ArrayList<String>();

            // The recurrence option is shown only for a nonzero idbatch.
            if (idbatch == 0) {
                view.hideRecur();
            }
            else {
                view.showRecur();
            }
        }
    }

    private void memCheck(Member member, boolean isChecked) {
        // Updates the shared Member, so the tick survives search filtering, then refreshes the
        // select-all flags and the selected count.
        if (isChecked) {
            member.setChecked(true);
            checkedMemList.add(member);
        }
        else {
            member.setChecked(false);
            checkedMemList.remove(member);
        }
        checkSelectAll();
        view.setUserSelectedQty(checkedMemList.size());
        view.notifyDataSetChanged();
    }

    private void memDelete(Member member) {
        // Removal works only in event mode: the member's id is stored for deleteMemEvent and the
        // view is asked to show its confirmation dialog.
        if (event) {
            iduserDeleted = member.getIduser();
            view.showDeleteDialog();
        }
    }

    @Override
    public void onSelectAllClicked(boolean isChecked) {
        // Applies to every entity. A member in several entities is visited more than once, but the
        // isChecked test in selectAllCheck keeps it from being added twice.
        for (String entity : entityList) {
            selectAllCheck(isChecked, entity);
        }
    }

    private void selectAllCheck(boolean isAllChecked, String entity) {
        // The flag set here is then recomputed by checkSelectAll from the actual ticks. For
        // example, an entity whose members are all already invited reads true even after
        // unticking.
        selectAllCheckedMap.put(entity, isAllChecked);
        for (int j = 0; j < memListFull.size(); j++)
        {
            if (Arrays.asList(memListFull.get(j).getEntity()).contains(entity)) {

                // check only for not already invited members, i.e. with participate value == -2
                if (memListFull.get(j).getParticipate() == -2) {
                    // Already invited members are skipped, so select-all never changes their tick.
                    // Adding only when unticked and removing only when ticked keeps this path from
                    // creating duplicates in checkedMemList.
                    boolean isChecked = memListFull.get(j).isChecked();
                    if (isAllChecked) {
                        if (!isChecked) {
                            memListFull.get(j).setChecked(true);
                            checkedMemList.add(memListFull.get(j));
                        }
                    }
                    else {
                        if (isChecked) {
                            memListFull.get(j).setChecked(false);
                            checkedMemList.remove(memListFull.get(j));
                        }
                    }
                }
            }
        }
        checkSelectAll();
        view.setUserSelectedQty(checkedMemList.size());
        view.notifyDataSetChanged();
    }

    private void checkSelectAll() {
        // An entity counts as fully checked when every invitable member in it is ticked, and break
        // ends only that entity's member scan. An entity with no invitable members counts as
        // checked.
        boolean isCompletelyChecked;
        for (int i = 0; i < entityList.size(); i++) {
            isCompletelyChecked = true;
            for (int j = 0; j < memListFull.size(); j++) {
                if (Arrays.asList(memListFull.get(j).getEntity()).contains(entityList.get(i))) {

                    // check only for not already invited members, i.e. with participate value == -2
                    if (memListFull.get(j).getParticipate() == -2) {
                        if (!memListFull.get(j).isChecked()) {
                            isCompletelyChecked = false;
                            break;
                        }
                    }
                }
            }
            selectAllCheckedMap.put(entityList.get(i), isCompletelyChecked);
        }
    }
}
