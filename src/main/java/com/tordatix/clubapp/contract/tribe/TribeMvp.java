/*
 * Defines the three roles of the tribe screen. The Model sends network requests. The Presenter
 * holds screen state and logic. The View is the set of UI callbacks the fragment implements. Model
 * results come back through the Presenter's *Response methods, and user actions on the View reach
 * the Presenter through its on*Clicked and lifecycle methods.
 */
package com.tordatix.clubapp.contract.tribe;

import android.content.Context;

import com.tordatix.clubapp.contract.tribe.tribe_tree.TribeItem;
import com.tordatix.clubapp.my_model.Invite;
import com.tordatix.clubapp.my_model.Tribe;

import tellh.com.recyclertreeview_lib.TreeNode;

import java.util.List;

import org.json.JSONObject;

public interface TribeMvp {
    /**
     * Requests return nothing directly; each result, or null on failure, arrives later through the
     * Presenter's matching *Response method.
     */
    interface Model {
        void getChildRequest(int iduser, String token);
        void getInviteRequest(String token);
        void acceptInviteRequest(JSONObject params);
    }
    /**
     * The Presenter keeps state between calls: the tribe stored by setInfoOnClick, used by the
     * menu handlers, the dialog's selected choice, and the root list from getFinalNode that the
     * View's adapter displays.
     */
    interface Presenter {
        void acceptInvite(String code, int amount);
        void acceptInviteResponse(JSONObject response);
        List<Tribe> addTribe(List<Tribe> tribes, List<Tribe> invite);
        void getChild();
        void getChildResponse(JSONObject response);
        void getInvite();
        void getInviteResponse(JSONObject response);
        void getTribe();
        void onAcceptInviteClicked(Invite inv);
        void onAdvProfileClicked();
        void onRefreshSwiped();
        void onBillingInfoClicked();
        void onModifyLogoClicked();
        void onOfficeLocClicked();
        void onPause();
        void onPreferenceChanged(String preferences);
        void onResume();
        void onTribeInviteClicked();
        void setInfoOnClick(int tribeID, String tribename);
        void setTree();
        void setTribeTree(List<Tribe> addedTribe);
        void setSubTribeRecursion(TreeNode<TribeItem> node, List<Integer> idList);
        List<TreeNode> getFinalNode();
        int getSelectedChoice();
        void setSelectedChoice(int selectedChoice);
    }
    /**
     * Besides navigation and feedback, the View supplies localized labels through the getString*
     * methods and the row click listener through getTribeListener.
     */
    interface View {
        void finishActivity();
        Context getAppContext();
        Context getContext();
        String getStringAddPerson();
        String getStringMe();
        String getStringYourInvites();
        String getStringYourTribes();
        TribeItem.OnTribeInviteClickListener getTribeListener();
        void hideProgress();
        void intentAdvProfileActivity(int tribeID, String tribename);
        void intentBillingInfoActivity(int tribeID, String tribename);
        void intentTribeChildAdd(int ident, String node, String entity);
        void intentOfficeLocActivity(int tribeID, String tribename);
        void intentTribeInviteActivity(int ident, String entname);
        void intentTribeLogoActivity(int tribeID, String tribename);
        void notifyDataSetChanged();
        void print(String message);
        void setRefreshingColor();
        void setTreeAdapter();
        void showAcceptInviteDialog(Invite invite, String[] str);
        void showMenuOption(android.view.View view);
        void showProgress();
        void showSnackAlreadyMem();
        void showSnackError();
        void showToastAccepted();
    }
}
