/*
 * Declares the contract that ties the invitation screen's view, presenter and model together. The
 * View builds and reads the row widgets and shows feedback, and the Presenter receives clicks,
 * lifecycle calls and network results. The Model turns requests into HTTP calls whose outcomes
 * come back through the Presenter's methods ending in Response. Widgets are reached by row index,
 * and where a method serves both grids, a boolean flag picks between mail and phone.
 */
package com.tordatix.clubapp.contract.tribe_invite;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridLayout;

import com.tordatix.clubapp.my_class.MultiSelectionSpinner;
import com.tordatix.clubapp.my_model.SpinnerItem;
import com.tordatix.clubapp.my_model.TribeInvite;
import com.lamudi.phonefield.PhoneEditText;

import java.util.List;

import org.json.JSONObject;

public interface TribeInviteMvp {
    interface View {
        /**
         * rowCount is the number of rows before adding, and it becomes the new row's index.
         */
        void addRow(int rowCount, boolean isMail);
        /**
         * Takes the current row count and removes the row at rowCount - 1.
         */
        void deleteEmailRow(int rowCount);
        void finishActivity();
        void finishActivityWithSuccess();
        String getEmailAt(int i);
        String getLangSelection(int i, boolean isMail);
        Bundle getBundle();
        Context getContext();
        Context getAppContext();
        EditText getEmailEtAt(int i);
        GridLayout getMailGridLayout();
        PhoneEditText getPhoneEtAt(int i);
        GridLayout getPhoneGridLayout();
        String getPhoneNumberAt(int i);
        /**
         * Returns the index of the chosen status, not its text.
         */
        int getStatusSelection(int i, boolean isMail);
        String getStringFormatMail();
        String getStringFormatPhone();
        MultiSelectionSpinner getTribeSelectionEmail(int i);
        MultiSelectionSpinner getTribeSelectionPhone(int i);
        void hideProgress();
        void showProgress();
        void print(String message);
        void setTitle(String title);
        void showFieldChoiceDialog();
        void showSnackErrorFormat();
        void showSnackErrorInvite();
        void showSnackSpecify();
        void showToastInvited();
    }

    interface Presenter {
        void getLang();
        /**
         * The Response methods receive null when the request failed, because TribeInviteModel
         * passes null from every error path.
         */
        void getLangResponse(JSONObject jsonObject);
        List<String> getLangList();
        String getLanguage(String string);
        int getSelectedChoice();
        List<SpinnerItem> getSpinnerItemTribeList();
        /**
         * An overload: this form takes an index and returns a string, while getStatusCode() takes
         * nothing and returns nothing.
         */
        String getStatusCode(int i);
        void getStatusCode();
        void getStatusCodeResponse(JSONObject jsonObject);
        void getSubEntities();
        void getSubEntitiesResponse(JSONObject jsonObject);
        void onAddClicked();
        void onAddRowClicked(int i);
        void onCancelClicked();
        void onInviteClicked();
        void onPause();
        void onResume();
        /**
         * The mail and phone invitations arrive as two separate lists.
         */
        void invite(
                List<TribeInvite> mailList,
                List<TribeInvite> phoneNumberList);
        void inviteResponse(JSONObject jsonObject);
        boolean isEmailListEmpty();
        boolean isPhoneNumberListEmpty();
        boolean isReadyToInviteEmailList();
        boolean isReadyToInvitePhoneNumberList();
        void setSelectedChoice(int choice);
    }

    interface Model {
        void getLangRequest();
        /**
         * Argument order is token, then club id. The URL places them in the opposite order.
         */
        void getStatusCodeRequest(String token, String rootEntity);
        /**
         * Argument order is token, user id, then club id.
         */
        void getSubEntitiesRequest(
                String token, String userId, String rootEntity);
        /**
         * root is the request body, and token goes into the path.
         */
        void inviteRequest(JSONObject root, String token);
    }
}
