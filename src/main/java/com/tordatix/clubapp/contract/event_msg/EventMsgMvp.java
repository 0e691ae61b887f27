/*
 * Declares the view, presenter and model contracts for the event message screen. EventMsgActivity
 * implements View and EventMsgModel implements Model. Data flows from user actions on the View to
 * the Presenter, then to Model requests, whose results return to the Presenter and finally back to
 * View updates. The Presenter holds the participant, non-participant, invited and checked member
 * lists plus per-section select-all flags, and builds the tree nodes the View displays.
 */
package com.tordatix.clubapp.contract.event_msg;

import android.content.Context;
import android.os.Bundle;

import com.tordatix.clubapp.contract.event_msg.mem_tree.MemItem;
import com.tordatix.clubapp.contract.event_msg.mem_tree.SectionItem;
import com.tordatix.clubapp.my_model.Member;

import tellh.com.recyclertreeview_lib.TreeNode;

import java.util.List;

import org.json.JSONObject;

public interface EventMsgMvp {

    /**
     * setTreeAdapter has to be called before notifyDataSetChanged, since the latter refreshes the
     * adapter the former creates.
     */
    interface View {

        void finishActivity();
        void finishActivityWithSuccess();
        Context getAppContext();
        Bundle getBundle();
        Context getContext();
        void hideEmptyMemList();
        void hideProgress();
        void hideRecyclerView();
        void notifyDataSetChanged();
        void print(String s);
        void setMsg(String msg);
        /**
         * Builds the adapter from getFinalNode, so the presenter's node list should be ready
         * first.
         */
        void setTreeAdapter();
        void setUserSelectedQty(int size);
        void showEmptyMemList();
        void showProgress();
        void showRecyclerView();
        void showSnackError();
        void showSnackErrorMem();
        void showSnackSelectMem();
        void showSnackSpecifyMsg();
        void showToastSent();
        String getMsg();
    }

    interface Presenter {

        void attachView(EventMsgMvp.View view);
        /**
         * Supplies the node list that the View's adapter both starts from and refreshes from.
         */
        List<TreeNode> getFinalNode();
        List<Member> getInvitedList();
        MemItem.OnMemCheckListener getOnMemCheckListener();
        SectionItem.OnSelectAllCheckListener getOnSelectAllCheckListener();
        List<Member> getMemList();
        List<Member> getParticipantList();
        List<Member> getNonParticipantList();
        List<Boolean> getSelectAllCheckedList();
        boolean isAllMemberChecked(int position);
        void getMem();
        /**
         * In EventMsgModel this receives null when the request fails.
         */
        void getMemResponse(JSONObject response);
        void onCancelClicked();
        void onRefreshSwiped();
        void onSendClicked();
        void onSearchTextChanged(String search);
        void sendMsg();
        /**
         * As with getMemResponse, a null argument means the send failed.
         */
        void sendMsgResponse(JSONObject response);
        void setCheckedMemList(List<Member> list);
        void setInvitedList(List<Member> invitedList);
        void setNonParticipantList(List<Member> nonParticipantList);
        void setParticipantList(List<Member> participantList);
        void setSelectAllCheckedList(List<Boolean> list);
        void setTreeNodeFull();
        void setTreeNodeTmp();
        void onCheckAllClicked(int position, boolean isChecked);
        void onMemberChecked(Member member, boolean isChecked, int position);
        void onPause();
        void onResume();
    }

    /**
     * Methods return nothing; results arrive asynchronously through getMemResponse and
     * sendMsgResponse on the presenter.
     */
    interface Model {

        /**
         * EventMsgModel uses id as the event id in the member-list URL.
         */
        void getMemRequest(int id, String token);
        void sendMsgRequest(JSONObject jsonObject, String token);
    }
}
