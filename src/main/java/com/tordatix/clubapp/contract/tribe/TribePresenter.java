/*
 * Presents the tribe screen: pending invites, the user's tribes arranged as a tree, and the list
 * of people an invite can be accepted for. It gathers these from three sources: two server
 * requests through the model for invites and children, and tribe JSON stored in preferences. Each
 * source sets its own loaded flag and calls onLoadFinished, and the tree is rebuilt only once all
 * three flags are true. The view must be hosted by a MainActivity, because its context is cast to
 * that class in several places.
 */
package com.tordatix.clubapp.contract.tribe;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.tribe.tribe_tree.InviteItem;
import com.tordatix.clubapp.contract.tribe.tribe_tree.TitleItem;
import com.tordatix.clubapp.contract.tribe.tribe_tree.TribeItem;
import com.tordatix.clubapp.my_class.CheckFileTypes;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.TribeSort;
import com.tordatix.clubapp.my_model.Child;
import com.tordatix.clubapp.my_model.Invite;
import com.tordatix.clubapp.my_model.Tribe;

import tellh.com.recyclertreeview_lib.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each response callback from the model lands back here, and every path through a response marks
 * its source as loaded so the progress indicator can end.
 */
public final class TribePresenter implements TribeMvp.Presenter{

    private MyPreferences prefs;
    private TribeMvp.Model model;
    private TribeMvp.View view;
    /**
     * These three flags gate setTree; resetLoad clears them before a full reload.
     */
    private boolean inviteLoaded;
    private boolean tribeLoaded;
    private boolean childLoaded;
    /**
     * Set only when an invite notification arrives, so that getInvite and getInviteResponse show
     * and hide progress for that one refresh.
     */
    private boolean onPreferenceChanged;
    private TribeSort tribeSort;
    private List<Tribe> memTribeList;
    private List<Tribe> admTribeList;
    private List<Tribe> finalTribeList;
    private List<Invite> inviteList;
    private List<Child> childList;
    /**
     * Index into childList of the person chosen in the accept dialog; it starts at 0, the entry
     * for the current user.
     */
    private int selectedChoice;
    private List<TreeNode> tribeNode;
    private List<TreeNode> finalNode;
    /**
     * ident and entname are stored by setInfoOnClick and passed to every screen opened by the
     * on...Clicked navigation methods.
     */
    private int ident;
    private String entname;

    private InviteItem.OnAcceptInviteClickListener onAcceptInviteClickListener = new InviteItem.OnAcceptInviteClickListener() {

        @Override
        public void onAcceptInviteClicked(Invite data) {
            // The labels line up with childList by index, so the chosen dialog position can be
            // used directly as selectedChoice. For example, with one child the array holds the
            // "me" label, that child's full name and the "add person" label.
            String[] nameChoices = new String[childList.size()];
            if(!childList.isEmpty()) {
                for (int ctr = 0; ctr < childList.size(); ctr++)
                    nameChoices[ctr] = childList.get(ctr).getFirstname() + " " + childList.get(ctr).getLastname();
            }
            view.showAcceptInviteDialog(data, nameChoices);
        }
    };


    TribePresenter(TribeMvp.View view) {
        this.view = view;
        model = new TribeModel(this, view.getContext());
        // Reuses the preferences singleton if one already exists, and otherwise creates it from
        // the application context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());
        tribeSort = new TribeSort();
        tribeNode = new ArrayList<>();
        finalNode = new ArrayList<>();
        memTribeList = new ArrayList<>();
        admTribeList = new ArrayList<>();
        finalTribeList = new ArrayList<>();
        inviteList = new ArrayList<>();
        childList = new ArrayList<>();
        selectedChoice = 0;
    }

    private void getAllData() {
        // Calling resetLoad also calls onLoadFinished, which shows progress because all flags are
        // now false.
        resetLoad();
        ((MainActivity) view.getContext()).checkIfHasUnseen();
        getInvite();
        // getTribe reads preferences synchronously, so tribeLoaded is already true before either
        // network response can arrive.
        getTribe();
        getChild();
    }

    private void resetLoad() {
        inviteLoaded = false;
        tribeLoaded = false;
        childLoaded = false;
        onLoadFinished();
    }

    private void onLoadFinished() {
        // Progress stays visible until the last of the three sources has reported in, whatever
        // order they finish in.
        if(!inviteLoaded || !tribeLoaded || !childLoaded) view.showProgress();
        else {
            setTree();
            view.hideProgress();
        }
    }

    @Override
    public void acceptInvite(String code, int iduser) {
        // Nothing is sent without a stored token, and in that case no progress or error is shown.
        if(prefs.contains("token")) {
            view.showProgress();
            JSONObject param;
            try {
                JSONObject bod = new JSONObject();
                bod.put("code", code);
                bod.put("iduser", iduser);
                param = bod;
            } catch (JSONException e) {
                // A null param is the signal for the error branch below, which shows an error
                // instead of sending a request.
                param = null;
            }
            if(param != null) model.acceptInviteRequest(param);
            else {
                view.hideProgress();
                view.showSnackError();
            }
        }
    }

    @Override
    public void acceptInviteResponse(JSONObject resp) {
        if(resp != null) {
            try {
                // Any RESP other than "1" is a failure; only the ALREADY_MEMBER message gets its
                // own feedback, and other failures are silent.
                if(resp.getString("RESP").equals("1")) {
                    view.showToastAccepted();
                } else {
                    if(resp.getString("MSG").equals("ALREADY_MEMBER"))
                        view.showSnackAlreadyMem();
                }
                ((MainActivity) view.getContext()).checkIfHasUnseen();
                // The invite list is refetched on success, on failure and on a parse error, so an
                // accepted invite drops out of the list.
                getInvite();
                view.hideProgress();
            } catch (JSONException e) {
                ((MainActivity) view.getContext()).checkIfHasUnseen();
                getInvite();
                view.hideProgress();
                view.showSnackError();
            }
        } else {
            ((MainActivity) view.getContext()).checkIfHasUnseen();
            getInvite();
            view.hideProgress();
            view.showSnackError();
        }
    }//end of acceptInviteResponse(JSONOBject)

    @Override
    public List<Tribe> addTribe(List<Tribe> admList, List<Tribe> memList) {
        List<Tribe> result = new ArrayList<>();
        // Merges the admin and member lists without duplicates, with admin entries first. Two
        // tribes count as the same only when both ident and entname match. For example, admin [A,
        // B] and member [B, C] give [A, B, C].
        if(!admList.isEmpty() && !memList.isEmpty()) {
            result.addAll(admList);
            for(int i = 0; i < memList.size(); i++) {
                int counter = 0;
                for(int ctr = 0; ctr < admList.size(); ctr++) {
                    if(memList.get(i).getIdent().equals(admList.get(ctr).getIdent()) &&
                            memList.get(i).getEntname().equals(admList.get(ctr).getEntname()))
                        counter++;
                    // The decision is taken on the last admin index, once the member has been
                    // compared with every admin tribe.
                    if(ctr == admList.size() - 1 && counter == 0)
                        result.add(memList.get(i));
                }
            }
        } else if (admList.isEmpty() && !memList.isEmpty()) {
            result.addAll(memList);
        } else if (!admList.isEmpty()) result.addAll(admList);
        return result;
    }

    @Override
    public void getChild() {
        if(prefs.contains("token")) {
            // The list is emptied as soon as the request is sent, so that the response can rebuild
            // it in full.
            childList.clear();
            int iduser = prefs.getInt("iduser");
            String token = prefs.getString("token");
            model.getChildRequest(iduser, token);
        }
    }

    @Override
    public void getChildResponse(JSONObject resp) {
        if(resp != null) {
            try {
                if(resp.getString("RESP").equals("1")) {
                    // The current user is always put first and the "add person" entry always last,
                    // with any children from the server in between.
                    childList.add(0, new Child(prefs.getInt("iduser"), view.getStringMe()));
                    // An empty string in MSG means there are no children. Otherwise MSG must be a
                    // JSON array, or getJSONArray throws and the catch empties the list.
                    if(!resp.getString("MSG").equals("")) {
                        JSONArray arrChild = resp.getJSONArray("MSG");
                        GsonBuilder builder = new GsonBuilder();
                        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        List<Child> child = (List<Child>) builder.create().fromJson(arrChild.toString(), new TypeToken<List<Child>>(){}.getType());
                        childList.addAll(child);
                    }
                    // The -1 id marks this entry as the "add person" choice that
                    // onAcceptInviteClicked tests for.
                    childList.add(new Child(-1, view.getStringAddPerson()));
                }
                childLoaded = true;
                onLoadFinished();
            } catch (JSONException e) {
                childList.clear();
                childLoaded = true;
                onLoadFinished();
            }
        } else {
            childList.clear();
            childLoaded = true;
            onLoadFinished();
        }
    }

    @Override
    public List<TreeNode> getFinalNode() {
        return finalNode;
    }//end of getFinalNode()

    @Override
    public void getInvite() {
        if(prefs.contains("token")) {
            // Progress is shown here only for a refresh triggered by a notification. A full reload
            // already shows it through resetLoad.
            if(onPreferenceChanged) view.showProgress();
            inviteList.clear();
            String token = prefs.getString("token");
            model.getInviteRequest(token);
        }
    }

    @Override
    public void getInviteResponse(JSONObject resp) {
        if(resp != null) {
            try {
                if(resp.getString("RESP").equals("1")) {
                    // The invite array is read under the lowercase key "msg".
                    JSONArray arrInvite = resp.getJSONArray("msg");
                    GsonBuilder builder = new GsonBuilder();
                    builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    List<Invite> invite = (List<Invite>) builder.create().fromJson(arrInvite.toString(), new TypeToken<List<Invite>>(){}.getType());
                    inviteList.addAll(invite);
                }
                inviteLoaded = true;
                onLoadFinished();
                // A notification refresh ends its own progress indicator and clears the flag, so
                // that later reloads rely only on the loaded flags.
                if(onPreferenceChanged) {
                    view.hideProgress();
                    onPreferenceChanged = false;
                }
            } catch (JSONException e) {
                inviteList.clear();
                inviteLoaded = true;
                onLoadFinished();
                if(onPreferenceChanged) {
                    view.hideProgress();
                    onPreferenceChanged = false;
                }
            }
        } else {
            inviteList.clear();
            inviteLoaded = true;
            onLoadFinished();
            if(onPreferenceChanged) {
                view.hideProgress();
                onPreferenceChanged = false;
            }
        }
    }

    @Override
    public int getSelectedChoice() {
        return selectedChoice;
    }//end of getSelectedChoice()

    @Override
    public void getTribe() {
        // All three lists are cleared first, so when no tribe JSON is stored the tree comes out
        // empty and tribeLoaded is still set.
        admTribeList.clear();
        memTribeList.clear();
        finalTribeList.clear();
        //member json
        if(prefs.contains("memjson") && !prefs.getString("memjson").equals("")) {
            try {
                JSONArray mem = new JSONArray(prefs.getString("memjson"));
                // The boolean passed to jsonToList is false for member data here and true for
                // admin data below.
                memTribeList = tribeSort.jsonToList(mem, false);
            } catch (Exception e) {
                memTribeList.clear();
            }
        }
        //adminaccess json
        if(prefs.contains("admjson") && !prefs.getString("admjson").equals("")) {
            try {
                JSONArray adm = new JSONArray(prefs.getString("admjson"));
                admTribeList = tribeSort.jsonToList(adm, true);
            } catch (JSONException e) {
                admTribeList.clear();
            }
        }
        // The merged list is what setTribeTree and setSubTribeRecursion read through the
        // finalTribeList field.
        finalTribeList = addTribe(admTribeList, memTribeList);
        setTribeTree(finalTribeList);
        tribeLoaded = true;
        onLoadFinished();
    }

    @Override
    public void onAcceptInviteClicked(Invite data) {
        // selectedChoice must still be a valid index into childList. The -1 entry opens the
        // add-child screen with the invite's id, code and name instead of sending an accept
        // request.
        if (childList.get(getSelectedChoice()).getIduser2() == -1)
            view.intentTribeChildAdd(data.getId(), data.getCode(), data.getEntname());
        else
            acceptInvite(data.getCode(), childList.get(getSelectedChoice()).getIduser2());
    }//end of onAcceptInviteClicked(Invite)

    @Override
    public void onAdvProfileClicked() {
        view.intentAdvProfileActivity(ident, entname);
    }

    @Override
    public void onBillingInfoClicked() {
        view.intentBillingInfoActivity(ident, entname);
    }

    @Override
    public void onModifyLogoClicked() {
        view.intentTribeLogoActivity(ident, entname);
    }

    @Override
    public void onOfficeLocClicked() {
        view.intentOfficeLocActivity(ident, entname);
    }

    @Override
    public void onTribeInviteClicked() {
        view.intentTribeInviteActivity(ident, entname);
    }

    @Override
    public void onPause() {
        // These shared flags are cleared when the screen pauses and set again in onResume.
        // onPreferenceChanged reads onTribeView before it reacts.
        MyState.onTribeView = false;
        MyState.appOnForeground = false;
    }

    @Override
    public void onPreferenceChanged(String key) {
        // Reacts only to an inviteNotif value of 1 while the tribe screen is showing.
        if(key.equals("inviteNotif") && prefs.getInt("inviteNotif") == 1 && MyState.onTribeView) {
            prefs.remove("inviteNotif");
            onPreferenceChanged = true;
            getInvite();
            ((MainActivity) view.getContext()).checkIfHasUnseen();
        }
        // The value is reset to 0 after every call, whatever the key, so the same notification is
        // not handled twice.
        prefs.putInt("inviteNotif", 0);
    }//end of onPreferenceChanged(String)

    @Override
    public void onRefreshSwiped() {
        // A swipe refresh checks the token and then reloads all three sources.
        new CheckToken(view.getContext());
        getAllData();
    }

    @Override
    public void onResume() {
        new CheckToken(view.getContext());
        new CheckFileTypes(view.getContext());
        MyState.onTribeView = true;
        MyState.appOnForeground = true;
        view.setRefreshingColor();
        // The adapter is set before getAllData so that the notifyDataSetChanged call in setTree
        // has a target.
        view.setTreeAdapter();
        ((MainActivity) view.getContext()).checkIfHasUnseen();
        getAllData();
    }//end of onResume()

    @Override
    public void setInfoOnClick(int ident, String entname) {
        this.ident = ident;
        this.entname = entname;
    }//end of setInfoOnClick(int, String)

    @Override
    public void setSelectedChoice(int selectedChoice) {
        this.selectedChoice = selectedChoice;
    }//end of setSelectedChoice(int)

    @Override
    public void setSubTribeRecursion(TreeNode<TribeItem> parentNode, List<Integer> posList) {
        // Adds one tribe node under parentNode for each position in posList, then recurses into
        // that node's own sub-tribes. Each entry is flagged as added, so setTribeTree will not
        // place it again as a top-level orphan.
        if(!posList.isEmpty()) {
            for (int ctr1 = 0; ctr1 < posList.size(); ctr1++) {
                TreeNode tempNode = new TreeNode<>(new TribeItem(view.getContext(), view.getTribeListener(), finalTribeList.get(posList.get(ctr1)).getEntname(),
                        finalTribeList.get(posList.get(ctr1)).getIsAdmin(), finalTribeList.get(posList.get(ctr1)).getIdent()));
                parentNode.addChild(tempNode);
                finalTribeList.get(posList.get(ctr1)).setAdded(true);
                // The lookup is passed the tribe's ident and the index just after its position.
                List<Integer> subPos = tribeSort.getSubTribePos(finalTribeList, finalTribeList.get(posList.get(ctr1)).getIdent(), posList.get(ctr1) + 1, true);
                if(!subPos.isEmpty()) setSubTribeRecursion(tempNode, subPos);
            }
        }
    }

    @Override
    public void setTree() {
        // Builds the flat list the adapter shows, in this order: the invites title, one node per
        // invite, the tribes title, and then the tribe nodes built earlier by setTribeTree.
        TreeNode titleInviteNode;
        TreeNode titleTribeNode;
        TreeNode inviteNode;
        //(1) Title Invite
        if(inviteList.isEmpty()) titleInviteNode = new TreeNode<>
                (new TitleItem(view.getStringYourInvites(), true, view.getContext()));
        else titleInviteNode = new TreeNode<>
                (new TitleItem(view.getStringYourInvites(), false, view.getContext()));
        // The list is cleared only here, so repeated reloads replace its contents instead of
        // appending to them.
        finalNode.clear();
        finalNode.add(titleInviteNode);
        //(2) Invite
        if(!inviteList.isEmpty()) {
            for(int ctr = 0; ctr < inviteList.size(); ctr++) {
                // Every invite row shares the one listener, which opens the accept dialog built
                // from the current childList.
                inviteNode = new TreeNode<>(new InviteItem
                        (inviteList.get(ctr).getEntname(), inviteList.get(ctr).getFirstname(),
                                inviteList.get(ctr).getLastname(), onAcceptInviteClickListener,
                                inviteList.get(ctr), view.getContext()));
                finalNode.add(inviteNode);
            }
        }
        //(3) Title Tribe
        if(tribeNode.isEmpty()) titleTribeNode = new TreeNode<>
                (new TitleItem(view.getStringYourTribes(), true, view.getContext()));
        else titleTribeNode = new TreeNode<>
                (new TitleItem(view.getStringYourTribes(), false, view.getContext()));
        finalNode.add(titleTribeNode);
        //(4) Tribe
        finalNode.addAll(tribeNode);
        // The view is notified only after the whole list has been rebuilt.
        view.notifyDataSetChanged();
    }//end of setTree()

    @Override
    public void setTribeTree(List<Tribe> tribeList) {
        // Walks finalTribeList in order. An entry whose ident equals its ida, or whose idparent is
        // "0", becomes a root, and its sub-tribes are attached recursively.
        tribeNode.clear();
        for(int ctr1 = 0; ctr1 < this.finalTribeList.size(); ctr1++) {
            //Parent Tribe or Sub-Tribe
            if(this.finalTribeList.get(ctr1).getIdent().equals(this.finalTribeList.get(ctr1).getIda()) || this.finalTribeList.get(ctr1).getIdparent().equals("0")) {
                //Add to ListNode
                TreeNode node = new TreeNode<>(new TribeItem(view.getContext(), view.getTribeListener(), this.finalTribeList.get(ctr1).getEntname(),
                        this.finalTribeList.get(ctr1).getIsAdmin(), this.finalTribeList.get(ctr1).getIdent()));
                tribeNode.add(node);
                this.finalTribeList.get(ctr1).setAdded(true);
                //Add to Tree
                List<Integer> subPos = tribeSort.getSubTribePos(this.finalTribeList, this.finalTribeList.get(ctr1).getIdent(), ctr1 + 1, true);
                setSubTribeRecursion(node, subPos);
            //Child Tribe
            } else {
                //Not yet added
                if(!this.finalTribeList.get(ctr1).isAdded()) {
                    //Not yet added in tree; no parent
                    if(!tribeSort.hasSubTribeParent(this.finalTribeList, this.finalTribeList.get(ctr1), ctr1 + 1, true)) {
                        //Add to ListNode
                        TreeNode node = new TreeNode<>(new TribeItem(view.getContext(), view.getTribeListener(), this.finalTribeList.get(ctr1).getEntname(),
                                this.finalTribeList.get(ctr1).getIsAdmin(), this.finalTribeList.get(ctr1).getIdent()));
                        tribeNode.add(node);
                        this.finalTribeList.get(ctr1).setAdded(true);
                    }
                }
            }
        }
    }//end of setTribeTree()

}
