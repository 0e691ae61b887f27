/*
 * Defines the three-part contract for a screen where a member writes a message with a subject to
 * one tribe. The member can also attach files, set a priority, an expiry date and an answer
 * deadline, and add custom answer fields. The View forwards user events to the Presenter, which
 * keeps the form state, validates it and tells the View which sections to show or hide, which date
 * fields to fill and which errors to report in snackbars. When the form passes, the Presenter
 * builds a JSON object and gives it, with the file paths and the tribe id, to the View to open the
 * next screen. The Model declares only a request that takes a URL.
 */
package com.tordatix.clubapp.contract.com_add;

import android.content.Context;

import com.hootsuite.nachos.chip.Chip;

import com.tordatix.clubapp.my_model.Extrafield;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public interface ComAddMvp {

    /**
     * Implemented by ComAddPresenter; a View must be set through the constructor or attachView
     * before any event method runs, because those methods call the View directly.
     */
    interface Presenter {
        int getEfDialogSelectedChoice();
        List<String> getFileList();
        int getPriority();
        void getTribeName();
        List<String> getTribeNameList();
        boolean isDatePriorToToday(Date date);
        void onAddClicked();
        void onAddExtrafieldClicked();
        void onAddFileClicked();
        void onAnswerSwitchClicked(boolean isChecked, boolean isPressed);
        void onCancelClicked();
        void onDateExpirySelected(String date, String time);
        void onDateLimitSelected(String date, String time);
        void onDeleteEfClicked(Extrafield extrafield);
        void onEfCheckboxClicked(boolean isChecked, String posExtrafield);
        /**
         * Receives the current chips of a choice field; the presenter keeps their text, passed
         * through MyList.removeOccByValue and joined with commas.
         */
        void onEfChoiceChanged(int posExtrafield, List<Chip> arrayList);
        void onEfMaxChanged(int posExtrafield, String max);
        void onEfQuestionChanged(int posExtrafield, String question);
        void onExpirySwitchClicked(boolean isChecked, boolean isPressed);
        void onExtrafieldChoiceClicked(int option);
        void onFileDeleteClicked(int posFile);
        void onFileSelected(String path);
        void onLimitSwitchClicked(boolean isChecked, boolean isPressed);
        void onPause();
        void onPermissionGranted();
        void onPriorityChecked(int checkedID);
        void onPrioritySwitched(boolean isChecked, boolean isPressed);
        void onResume();
        void onTribeSpinnerItemSelected(int position);
        JSONObject setJsonParams();
        /**
         * Takes positions into the presenter's tribe list and an indent prefix; getTribeName calls
         * it for each top-level tribe, and it calls itself for deeper levels.
         */
        void setSubTribeRecursion(List<Integer> pos, String space);
        void setEfDialogSelectedChoice(int efDialogSelectedChoice);
        void setExpirySw(boolean expirySw);
        void attachView(View view);
    }

    interface Model {
        void getMimeTypesRequest(String url);
    }

    /**
     * The getters return the raw text of form fields; the presenter parses the date getters as
     * dd-MM-yyyy and the time getters as HH:mm, joined by a single space.
     */
    interface View {
        /**
         * posList is the field's pos value; isMax is true only for the checkbox type, the one type
         * whose JSON also carries a max.
         */
        void addChoiceExtrafield(int posList, boolean isMax, Extrafield extrafield);
        void addTextExtrafield(int posList, Extrafield extrafield);
        void disableInviteButton();
        void enableInviteButton();
        void finishActivity();
        Context getAppContext();
        Context getContext();
        String getDateExpiryEt();
        String getDateLimitEt();
        String getMessageEt();
        /**
         * Returns the label of the priority option with the given id; the presenter compares it
         * with getStringLow, getStringMedium and getStringHigh to set priority 1, 2 or 3.
         */
        String getPriorityCg(int position);
        String getSmsEt();
        String getStringHigh();
        String getStringLow();
        String getStringMedium();
        String getStringNoTribe();
        String getStringSelectTribe();
        String getSubjectEt();
        String getTimeExpiryEt();
        String getTimeLimitEt();
        void hideAnswerLayout();
        void hideEfRequired();
        void hideExpiryLayout();
        void hideLimitLayout();
        void hidePriorityLayout();
        void hideProgress();
        void hideRecyclerView();
        void hideSmsTil();
        /**
         * Receives the result of setJsonParams, which is null if building it threw a
         * JSONException, along with the attached file paths and the selected tribe ident.
         */
        void intentInviteMemActivity(JSONObject jsonObject, ArrayList<String> fileList, int extra);
        void intentPickFile();
        boolean isAnonymousSwitchChecked();
        void notifyDataSetChanged();
        void notifyItemRemoved(int position);
        void print(String message);
        void setDateExpiryEt(String date);
        void setDateLimitEt(String date);
        void setExpiryCalendar();
        void setExpiryEt(String date, String time);
        void setFileRecyclerAdapter();
        void setLimitCalendar();
        void setLimitEt(String date, String time);
        void setPriorityCg(int checkedID);
        void setTimeExpiryEt(String time);
        void setTimeLimitEt(String time);
        void setTribeSpinnerAdapter();
        void showAnswerLayout();
        void showEfRequired();
        void showExpiryLayout();
        void showExtrafieldDialog();
        void showLimitLayout();
        void showPriorityLayout();
        void showProgress();
        void showRecyclerView();
        void showSmsTil();
        void showSnackError();
        void showSnackErrorDate();
        void showSnackErrorDateLimit();
        void showSnackErrorSms();
        void showSnackErrorTime();
        void showSnackFillEf();
        void showSnackFillMsg();
        void showSnackFillSubject();
        void showSnackLength();
    }
}
