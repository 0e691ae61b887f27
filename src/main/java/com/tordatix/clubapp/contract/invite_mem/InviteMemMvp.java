/*
 * Defines the three-part contract for the member-invitation screen. The Model sends server
 * requests, and the Presenter receives their results through its *Response methods and drives the
 * View. The View exposes its context and bundle and carries out display actions such as progress,
 * list, selection and snackbar updates. In the model shown, every *Response call gets either the
 * server's JSON or null.
 */
package com.tordatix.clubapp.contract.invite_mem;

import android.content.Context;
import android.os.Bundle;

import com.tordatix.clubapp.my_model.Member;

import tellh.com.recyclertreeview_lib.TreeNode;

import java.util.List;

import org.json.JSONObject;

public interface InviteMemMvp {

    /**
     * Each request method returns at once; its outcome arrives later through the presenter method
     * of matching name.
     */
    interface Model {

        /**
         * Passing -1 as idEvt requests the member list by idCom alone instead of by event.
         */
        void getMemberRequest(int idEvt, int idCom, String token);

        void inviteEventCreationRequest(JSONObject jObj, String token);
        void inviteEventAfterRequest(JSONObject jObj, String token);
        /**
         * Sends idUserDel in the request path rather than in jObj; the result comes back through
         * deleteMemEventResponse.
         */
        void deleteMemEventRequest(JSONObject jObj, int idEvt, int idUserDel, String token);
        void inviteComCreationRequest(JSONObject jObj, String token);
        void inviteComAfterRequest(JSONObject jObj, String token);

        /**
         * Takes no token; the shown model reads it from MyPreferences.
         */
        void uploadFileRequest(String filePath, String fileSavingName, String ident, String idCom);
    }

    /**
     * Gives the presenter the Android context and launch bundle and exposes the screen's display
     * changes.
     */
    interface View {

        Bundle getBundle();
        Context getContext();
        Context getAppContext();

        void showProgress();
        void hideProgress();
        void hideRecyclerView();
        void showRecyclerView();

        void hideEmptyMemListTv();
        void showEmptyMemListTv();

        void print(String str);

        void setTreeAdapter();

        void showSnackError();
        void showSnackSelectMem();

        void showToastCreated(boolean isEvent);
        void finishActivityWithResultAndSuccess(boolean emailSending);

        void finishActivity();
        void finishActivityWithResult();
        void finishActivityWithSuccess();
        void notifyDataSetChanged();
        void setUserSelectedQty(int nb);
        void showDeleteDialog();
        void enableSelectAll();
        void disableSelectAll();
        void checkSelectAll();
        void uncheckSelectAll();
        void showToastInvited();

        void showRecur();
        void hideRecur();
        boolean isRecurChecked();
    }

    /**
     * Keeps the member lists and tree nodes behind the list. It takes user actions from the view
     * and the server results from the model.
     */
    interface Presenter {

        void onResume();
        void onPause();
        void attachView(View view);
        void setTreeNodeFull();
        void setTreeNodeTmp();
        void getMember();
        void setMemList(List<Member> memList);
        void setMemListFull(List<Member> memListFull);
        List<TreeNode> getFinalNode();
        List<Member> getMemList();
        void onSearchTextChanged(String s);

        /**
         * Gets the server's JSON, or null when the request failed.
         */
        void getMemberResponse(JSONObject response);
        void inviteEventCreation();
        void inviteEventAfter();
        void inviteEventCreationResponse(JSONObject response);
        void inviteEventAfterResponse(JSONObject response);
        void deleteMemEvent();
        void deleteMemEventResponse(JSONObject response);
        void inviteComCreation();
        void inviteComAfter();
        void inviteComCreationResponse(JSONObject response);
        void inviteComAfterResponse(JSONObject response);

        int getIduserDeleted();

        void onCancelClicked();
        void onInviteClicked();
        void onSelectAllClicked(boolean isChecked);
        void uploadFile(String filePath);
        void uploadFileResponse(JSONObject response);
    }
}
