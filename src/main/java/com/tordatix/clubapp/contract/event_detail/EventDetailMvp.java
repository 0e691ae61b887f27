/*
 * Defines the contract that ties the event detail screen's view, presenter and model together. The
 * presenter drives the View through show/hide, set and intent calls, and it reads user input and
 * texts back through the View's getters. It starts server work through the Model, whose replies
 * come back through the Presenter's Response methods as a JSONObject, or as null when the request
 * failed. The View forwards clicks, checks, swipes, back presses and pause/resume to the
 * Presenter's on... methods.
 */
package com.tordatix.clubapp.contract.event_detail;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.tordatix.clubapp.my_model.Event;
import com.tordatix.clubapp.my_model.Participation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public interface EventDetailMvp {
    interface View {
        Context getContext();

        Context getAppContext();

        String getCommentEt();

        String getStringYes();

        String getStringNo();

        String getStringRequired();

        String getStringMax();

        String getStringChoicesMax();

        String getStringReceived();

        String getStringPart();

        Bundle getBundle();

        void hideCommentLayout();

        void showCommentLayout();

        void finishActivityWithSuccess();

        void finishActivityWithResult();

        void finishActivityWithDelete();

        void clearEfLayout();//Clear extrafield layout

        /**
         * Each setEf... method adds one extra field control keyed by idef and showing question and
         * max. The check and select variants also take the choice list, and only the check variant
         * takes the already selected values.
         */
        void setEfNumber(String idef, String question, String max);

        void setEfText(String idef, String question, String max);

        void setEfCheck(String idef, String question, String max, List<String> choice, List<String> selection);

        void setEfSelect(String idef, String question, String max, List<String> choice);

        void showSnackError();

        void showSnackRequiredEf();

        void setMsg(String var);

        void setTribe(String var);

        void setSubject(String subject);

        void setTimeBegin(String timeBegin);

        void setTimeEnd(String timeEnd);

        void setTimeSeparator(String separator);

        /**
         * Unlike the other location methods, this one hands out the TextView itself rather than
         * setting its text.
         */
        TextView getLocation();

        void intentExtrafieldActivity();

        void intentParticipationActivity();

        void intentWebBrowser(String str);

        void intentEventEditActivity();

        void intentEventMsgActivity();

        void checkPartYes();

        void checkPartNo();

        boolean isPartYesChecked();

        boolean isPartNoChecked();

        void showExtraField();

        void hideExtraField();

        void showMsg();

        void hideMsg();

        void hideQueud();

        void hideProgress();

        void showProgress();

        void showQueud();

        void showMenu();

        void hideMenu();

        void showToastSaved();

        void showToastQueued();

        void showToastDeleted();

        void hideAddCalCb();

        void showAddCalCb();

        boolean isCalChecked();

        void setComment(String comment);

        void setCommentChecked(boolean b);

        void setLocationEmpty();

        void showCalDialog(String ddate);

        void showMsgDialog(String title, String text);

        void showMenuOption(boolean isFull, boolean isOneOpen);

        void showDeleteEventDialog(boolean isComingPast);

        /**
         * The restart flag has the same name and type as the one Presenter.onDiscardClicked takes.
         */
        void showDiscardChangeDialog(boolean restart);

        void setLocation(String var);

        void setMsgEmpty();

        void setMsgFocus();

        void showSnackErrorEventDetail();

        void showSnackAnswerPart();

        /**
         * Takes the event id together with ints of the same names as the values Presenter exposes
         * through getIdup and getIdae.
         */
        void intentInviteMemActivity(int idevent, int idup, int idae);

        void intentGoogleMap(String loc);

        void openCalendar(Date date, String start, String end, String timezone, String title);

        void setPartTv(String s);

        void print(String toShow);

        void finishActivity();

        void finishActivityWithBackPress();

        void setMsgRecyclerAdapter();

        void notifyDataSetChanged();
    }

    /**
     * No method here returns a result. Each reply comes back later through the matching Presenter
     * Response method, and every call ends its URL with the token.
     */
    interface Model {
        void getEventDetailRequest(JSONObject jsonObject, String token);

        void getMsgRequest(JSONObject jsonObject, String token);

        /**
         * The second id is named identity here and idae in EventDetailModel. Either way it is the
         * value placed after "/entity/" in the URL.
         */
        void getTribeRighRequest(int iduser, int identity, String token);

        void saveEventRequest(JSONObject jsonObject, String token);

        void getEventEfRequest(int idevent, String token);

        void getInvitedMemRequest(int idevent, String token);

        void deleteEventRequest(int idevent, String token);
    }

    /**
     * EventDetailModel calls all seven ...Response methods here, each with the reply or with null
     * when its request failed. The request behind getTribeRightResponse is the Model method
     * spelled getTribeRighRequest.
     */
    interface Presenter {
        void getEventDetail();

        void getEventDetailResponse(JSONObject jsonObject);

        void getMsg();

        void getMsgResponse(JSONObject jsonObject);

        void getTribeRight();

        void getTribeRightResponse(JSONObject jsonObject);

        void setEventDetail();

        void setEfDetail(JSONObject jsonObject);

        void setEfAnswerMap(String id, String value);

        int checkAndSetEfAnswer(String id, String value);

        void onMenuClicked();

        void onEditEventClicked();

        void onParticipationClicked();

        void onParticipateChecked(String id, boolean isCheck);

        void onDiscardClicked(boolean restart);

        void onExtrafieldClicked();

        void onInviteMemberClicked();

        int getIdup();

        int getIdae();

        void getEventEf();

        int getTeamid();

        void getInvitedMem();

        void hasGoToInviteMem();

        void onCancelClicked();

        void onSaveEventClicked();

        void onLocationClicked(String loc);

        Event getEvent();

        void saveEvent();

        void saveEventResponse(JSONObject jsonObject);

        ArrayList<Participation> getPartList();

        List<String> getMsgList();

        List<String> getMsgTimeList();

        void onAddCalClicked();

        void onNotAddCalClicked();

        void getEventEfResponse(JSONObject jsonObject);

        void addToCal();

        void onDeleteEventClicked();

        void onConfirmDeleteClicked();

        void getInvitedMemResponse(JSONObject jsonObject);

        boolean getGest();

        void deleteEventResponse(JSONObject jsonObject);

        void onBackPressed();

        void onMsgUriClicked(String s);

        void onSendMsgClicked();

        void onCommentChecked(boolean isPressed, boolean isChecked);

        JSONObject getEfJson();

        boolean haveExtrafieldBeenModified();

        void deleteEvent();

        /**
         * Same signature as MsgAdapter.OnMsgClickListener.onMsgClicked, which passes the adapter
         * position of the tapped message.
         */
        void onMsgClicked(int position);

        void onRefreshSwiped();

        int getNumberOfParticipant();

        void onPause();

        void onResume();
    }
}
