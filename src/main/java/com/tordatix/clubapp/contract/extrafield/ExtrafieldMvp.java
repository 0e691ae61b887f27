/*
 * Declares the three roles of the extra-field screen. The Model issues network requests, the
 * Presenter receives their replies through its Response methods and decides what to show, and the
 * View exposes layout containers and add, set, show and hide operations that the presenter drives.
 * Requests and responses come in pairs: getEventEfRequest leads to getEventEfResponse,
 * getParticipation to getParticipationResponse, getEventCommentRequest to getEventCommentResponse
 * and getComEfRequest to getComEfResponse. In ExtrafieldModel, each response method receives null
 * when its request failed.
 */
package com.tordatix.clubapp.contract.extrafield;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Specify the contract between the View and the Presenter
 */

public interface ExtrafieldMvp {


    /**
     * Implemented by ExtrafieldModel; each method only queues a request and returns, and the
     * result arrives later through the presenter.
     */
    interface Model {

        void getComEfRequest(JSONObject params, int idev, int idcom, String tok);

        void getEventCommentRequest(String tok, int idev, JSONObject params);

        void getEventEfRequest(int idev, String tok);

        void getParticipation(int idev, String tok);

    }





    /**
     * Gives the presenter the activity's bundle, both contexts and the containers it fills, and
     * lets it toggle progress, the empty state, dialogs and navigation to the event message
     * screen.
     */
    interface View {

        Bundle getBundle();

        void addCheckBoxIv();

        void addChoiceNameTv(String name);

        void addDialogAdapter(String name);

        void addEventMessageIv(int nbmess, String slug, int idev);

        void addEventTitleTv(String title, boolean multiline);

        void addHyphenTv(String side);

        void addLLToEflayout(LinearLayout ll);

        void addLLtoSelectLL(LinearLayout ll);

        void addTextTv(String text);

        void addTitleTv(String fieldname);

        void addUsernameTv(String username);

        void addVoteTv(String vote);

        void clearDialogAdapter();

        void clearEfLayout();

        Context getAppContext();

        Context getContext();

        LinearLayout getChoiceCheckLL();

        LinearLayout getChoiceNameLL();

        LinearLayout getEventTitleVerLL();

        LinearLayout getSelectLL();

        String getStringComment();

        String getStringSlug();

        LinearLayout getTextLL();

        LinearLayout getTitleLL();

        LinearLayout getVoteLL();

        void hideEmptyEf();

        void hideProgress();

        void intentEventMessageActivity();

        void print(String msg);

        void setChoiceCheckLL();

        void setChoiceNameLL();

        void setEventTitleHorLL();

        void setEventTitleVerLL();

        void setPaddingToEventTitleLL();

        void setPaddingToTitleLL();

        void setSelectLL();

        void setTextLL();

        void setTitleLL();

        void setVoteLL();

        void showEmptyEf();

        void showParticipantDialog();

        void showProgress();

    }





    /**
     * The Response methods take the JSON reply, or null on failure. onPause, onResume and
     * onRefreshSwiped carry lifecycle and refresh events from the view.
     */
    interface Presenter {

        List<List<Integer>> getAnsweredArray();

        int getAnsweredListSize();

        void getComEf();

        void getComEfResponse(JSONObject response);

        String getEfTitle();

        void getEventComment();

        void getEventCommentResponse(JSONObject response);

        void getEventEf();

        void getEventEfResponse(JSONObject response);

        int getIdent();

        int getIdevent();

        ArrayList<Integer> getNotAnsweredList();

        int getParListSize();

        void getParticipation();

        void getParticipationResponse(JSONObject response);

        String getTitleInfoClicked();

        void onDialogSendMessageClicked();

        void onInformationClicked(int idm, String fieldname, List<List<Integer>> answered, int parsize);

        void onPause();

        void onRefreshSwiped();

        void onResume();

        void setComEfDetail();

        void setEventComment();

        void setEventEfDetail();
    }



}
