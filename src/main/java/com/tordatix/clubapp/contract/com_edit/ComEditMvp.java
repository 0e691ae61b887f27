/*
 * Declares the three roles of the message-edit screen: View for widgets and navigation, Presenter
 * for user events and server replies, and Model for network calls. ComEditModel implements Model,
 * holds a Presenter, and calls its editComResponse when the edit request finishes. The interfaces
 * carry no state; implementations are linked only through the references they are given.
 */
package com.tordatix.clubapp.contract.com_edit;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.hootsuite.nachos.chip.Chip;

import com.tordatix.clubapp.my_model.Extrafield;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * MVP
 */

public interface ComEditMvp {
    /**
     * Holds the calls that read or change the screen. Several are declared on one line, and any
     * method added here must be implemented by every class implementing View.
     */
    interface View {
        Context getContext(); Context getAppContext();

        /**
         * Each of these takes no argument and shows a fixed message.
         */
        void showToastEdited(); void showSnackError(); void showSnackLength(); void showSnackFillSubject(); void showSnackFillMsg();
        void showSnackFillEf(); void showSnackLimitAnswer();

        /**
         * Dates and times are passed as ready-made strings, while priority is passed as an int.
         */
        void setSubjectEt(String subject); void setMessageEt(String message); void setDateExpiryEt(String dateExpiry); void setTimeExpiryEt(String timeExpiry);
        void setDateLimitEt(String dateLimit); void setTimeLimitEt(String timeLimit); void setPriorityCg(int priority);

        Bundle getBundle(); String getSubjectEt(); String getMessageEt(); String getPriorityCg(int checkedId); void setPriorityChip(int priority);
        String getStringSelectTribe(); String getStringHigh(); String getStringLow(); String getStringMedium();

        LinearLayout getLinearLayoutVer(); void addTextExtrafield(int position, Extrafield extrafield);
        void addChoiceExtrafield(int typeResInt, boolean available, Extrafield extrafield);

        void showProgress(); void hideProgress(); void finishActivity(); void finishActivityWithSuccess(); void intentPickFile();

        void disableInviteButton(); void enableInviteButton();

        void showPriorityLayout(); void hidePriorityLayout(); void showExpiryLayout(); void hideExpiryLayout();
        void showLimitLayout(); void hideLimitLayout(); void showAnswerLayout(); void hideAnswerLayout();
        void showExistingFileRecyclerView(); void hideExistingFileRecyclerView();
        void showFileRecyclerView(); void hideFileRecyclerView();

        void setExistingFileRecyclerAdapter(); void setExistingEfLayout();
        void addToExistingEfLayout(LinearLayout linearLayout); void hideExistingEfLayout(); void showExistingEfLayout();
        void intentPdfViewer(String path); void intentPdfActivity(String path); void intentImageActivity(String path);
        void setPrioritySw(boolean checked); void setExpirySwChecked(boolean checked); void setLimitSwChecked(boolean checked);
        void setAnswerSwChecked(boolean checked); void showSnackErrorDate(); void showSnackErrorDateLimit(); void showSnackErrorTime();
        void showSnackErrorSms(); String getTimeLimitEt(); String getDateLimitEt(); String getTimeExpiryEt(); String getDateExpiryEt();
        void showSmsTil(); void hideSmsTil(); String getSmsEt(); String getEnv();
        void showEfRequired(); void hideEfRequired(); void setExistingEfTypeTv(int typeResInt, boolean requiredBoolean);
        void setExistingEfQuestionTv(String question); void setExistingEfChoicesTv(String[] choicesStr);
        void setExistingEfMaxTv(String maxStr); void setPaddingQuestion(); void setPaddingMax();
        void print(String message); void setFileRecyclerAdapter(); void setExistingEfDeleteIv(Extrafield extrafield, LinearLayout layout);
        /**
         * intentInviteMemActivity receives the request params, the member id strings and the
         * message id together.
         */
        void showExtrafieldDialog(); void setPaddingChoices(); void intentInviteMemActivity(JSONObject params, ArrayList<String> memIdList, int idCom);
        void notifyItemRemoved(int position, boolean existing); void notifyDataSetChanged(); void setLimitCalendar(); void setExpiryCalendar();
        void setLimitEt(String dateString, String timeString); void setExpiryEt(String dateString, String timeString);
    }

    /**
     * Receives events from the View and replies from the Model.
     */
    interface Presenter {
        void onCancelClicked(); void onEditClicked(); void onPriorityChecked(int checkedId); void onAnswerSwitchClicked(boolean checked, boolean pressed);
        void onPermissionGranted();

        boolean isDatePriorToToday(Date date); void onPause(); void onResume(); void onAddExtrafieldClicked(); void onDeleteExistingEfClicked(Extrafield extrafield);
        void onExtrafieldChoiceClicked(int interval); void onAddFileClicked(); void onDateLimitSelected(String dateString, String timeString);
        void onDateExpirySelected(String dateString, String timeString); void onNotifyChecked(boolean checked, boolean pressed);
        void onPrioritySwitched(boolean checked, boolean pressed); void onExpirySwitchClicked(boolean checked, boolean pressed);
        /**
         * editComResponse receives null when ComEditModel's PUT fails, so an implementation has to
         * handle a null argument.
         */
        void onLimitSwitchClicked(boolean checked, boolean pressed); void editCom(JSONObject params); void editComResponse(JSONObject response);
        void deleteFile(); void deleteFileResponse(JSONObject response); void onEfQuestionChanged(int efInt, String question);
        void onEfChoiceChanged(int efInt, List<Chip> options); void onEfCheckboxClicked(boolean multiChecked, String interval);
        void onEfMaxChanged(int efInt, String max); void onDeleteEfClicked(Extrafield extrafield); void setEfDialogSelectedChoice(int extrafieldChoice);
        /**
         * onExistingFileDeleteClicked, onExistingFileNameClicked and onFileDeleteClicked match the
         * listener methods of ExistingFileAdapter and FileAdapter by name and int argument. Those
         * adapters fill that argument with the row's adapter position at click time.
         */
        int getEfDialogSelectedChoice(); void onExistingFileDeleteClicked(int interval); void onExistingFileNameClicked(int interval);
        JSONObject setJsonParams(); void uploadFile(); void uploadFileResponse(JSONObject response); void onFileSelected(String path);
        /**
         * Both return List<String>, the element type that the two edit adapters take.
         */
        void onFileDeleteClicked(int interval); List<String> getFileList(); List<String> getExistingFileList();
    }

    /**
     * Every method returns void, so results come back only through Presenter calls.
     */
    interface Model {
        void deleteFileRequest(JSONObject params, String token);
        void editComRequest(JSONObject params, String token);
        /**
         * Unlike the other two methods, this one takes no token; ComEditModel reads the token from
         * MyPreferences.
         */
        void uploadFileRequest(String uriPath, String newFilename, String ident, String idCom);
    }
}
