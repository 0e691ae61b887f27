/*
 * Defines the contract between the event edit screen, its presenter and its model. The presenter
 * fills and reads the form through the View's set.../get... methods and toggles sections with
 * show.../hide.... It asks the Model for the environment, for the update and for place details.
 * Replies come back through getEnvironmentResponse, editEventResponse and setLocationResponse,
 * with null meaning failure. The View is handed to the presenter through attachView and forwards
 * switch changes, clicks, date picks and pause/resume to the Presenter's on... methods.
 */
package com.tordatix.clubapp.contract.event_edit;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.hootsuite.nachos.chip.Chip;

import com.tordatix.clubapp.my_model.Extrafield;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public interface EventEditMvp {
    interface View{
        void showToastEdited();

        void showSnackChooseName();

        void showSnackChooseTribe();

        void showSnackError();

        void showSnackFillEf();

        void showSnackErrorEvent();

        void showSnackErrorDate();

        void showSnackErrorDateBegin();

        void setNameEt(String name);

        void setDescEt(String desc);

        /**
         * The begin, end and limit setters each take an offset string alongside the value, while
         * the separate date and time setters below take one string each.
         */
        void setBeginEt(String begin, String offset);

        void setEndEt(String end, String offset);

        void setLimitEt(String limit, String offset);

        void setMaxPartEt(String maxpart);

        void setBeginDateEt(String begin);

        void setBeginTimeEt(String begin);

        void setEndDateEt(String end);

        void setEndTimeEt(String end);

        void setLimitDateEt(String limit);

        void setLimitTimeEt(String limit);

        void setExistingEfQuestionTv(String text);

        /**
         * The type arrives as an int with a separate isSelect flag, and setExistingEfChoicesTv
         * takes the choices as an array.
         */
        void setExistingEfTypeTv(int type, boolean isSelect);

        void setExistingEfMaxTv(String text);

        void setExistingEfChoicesTv(String[] text);

        Bundle getBundle();

        Context getContext();

        Context getAppContext();

        void finishActivity();

        void finishActivityWithSuccess();

        void showSmsTil();

        void hideSmsTil();

        void showSnackErrorSms();

        void showSnackErrorAnswer();

        void showEndDateLayout();

        void hideEndDateLayout();

        void setEndDateSwitched();

        void setBeginCal();

        void setEndCal();

        void setLimitCal();

        void showLimitAnswerLayout();

        void hideLimitAnswerLayout();

        void setLimitAnswerSwitched();

        void showFrequencyLayout();

        void hideFrequencyLayout();

        void setFrequencySw(boolean isRecurring);

        void print(String toShow);

        void showRecurModifyCb();

        void hideRecurModifyCb();

        void showEfRequiredLayout();

        void hideEfRequiredLayout();

        void showEfLayout();

        void hideEfLayout();

        void showExtrafieldDialog();

        void addTextExtrafield(int extrafieldid, Extrafield extrafield);

        void addChoiceExtrafield(int extrafieldid, boolean isMultiple, Extrafield extrafield);

        void setExistingEfDeleteIv(Extrafield extrafield, LinearLayout linearLayout);

        void hideExistingEfLayout();

        void showExistingEfLayout();

        void setExistingEfLayout();

        void setPaddingQuestion();

        void setPaddingMax();

        void setPaddingChoices();

        void addToExistingEfLayout(LinearLayout hor);

        void removeFromExistingEfLayout(LinearLayout ll_q);

        LinearLayout getLinearLayoutVer();

        void showPriorityLayout();

        void hidePriorityLayout();

        void setPrioritySw(boolean isPriority);

        void setPriorityCg(int priority);

        void setPriorityChip(int priority);

        String getNameEt();

        String getDescEt();

        String getMaxPartEt();

        String getDateBeginEt();

        String getTimeBeginEt();

        String getBeginDateEt();

        String getBeginTimeEt();

        String getEndDateEt();

        String getEndTimeEt();

        String getLimitDateEt();

        String getLimitTimeEt();

        String getPriorityCg(int priority);

        String getSmsEt();

        String getAddLocationTv();

        void setAddLocationTv(String text);

        void intentGoogleMaps();

        /**
         * getPlacesClient and getPlace supply the two arguments Model.setLocationRequest needs.
         * The place must carry an id, because the model fetches it by place.getId().
         */
        PlacesClient getPlacesClient();

        String getStringHigh();

        String getStringMedium();

        String getStringLow();

        void setSeePartSpinnerText(int seenPartInitPos);

        String getSeePartSpinnerText();

        void setSeePartSpinnerAdapter();

        Place getPlace();

        String[] getSeePartStringArray();

        void showProgress();

        void hideProgress();
    }

    interface Model{
        void editEventRequest(JSONObject jsonObject, String token);

        void getEnvironmentRequest(String token);

        /**
         * Unlike the other two requests, this one takes no token. It goes through the given
         * PlacesClient, not through the REST base URL.
         */
        void setLocationRequest(Place place, PlacesClient placesClient);
    }

    /**
     * Several switch and checkbox handlers take the new state together with an isUserTouch flag.
     * EventEditModel calls the three ...Response methods with the reply, or with null.
     */
    interface Presenter{
        void getEnvironment();

        void setDetail();

        void getEnvironmentResponse(JSONObject jsonObject);

        void editEvent();

        void editEventResponse(JSONObject jsonObject);

        void onEndDateSwitched(boolean isEndDateSwitchChecked, boolean isUserTouch);

        void onAddEfClicked();

        void onDeleteExistingEfClicked(Extrafield getextrafield);

        void onLimitAnswerSwitched(boolean isLimitAnswerChecked, boolean isUserTouch);

        void onFrequencySwitched(boolean isFrequencyChecked, boolean isUserTouch);

        void onRecurModifyChecked(boolean isRecurModifyChecked, boolean isUserTouch);

        void onExtrafieldChoiceClicked(int extrafieldid);

        void onDeleteEfClicked(Extrafield extrafield);

        void onPriorityChecked(int priority);

        void onPrioritySwitched(boolean isPriorityChecked, boolean isUserTouch);

        void setEfDialogSelectedChoice(int which);

        int getEfDialogSelectedChoice();

        boolean getRecurModify();

        boolean getNotify();

        void setEndSw(boolean isEndDateSwitchChecked);

        void setLimitSw(boolean isLimitAnswerChecked);

        void onPrioritySpinnerItemSelected(int selectedItemPosition);

        void onNotifyChecked(boolean isNotifyChecked, boolean isUserTouch);

        int getPriority();

        boolean isDatePriorToToday(Date date);

        /**
         * The View reaches the presenter through this method.
         */
        void attachView(View view);

        void onLocationReceived();

        void onAddLocationClicked();

        void onEfCheckboxClicked(boolean isChecked, String efid);

        void setLocation();

        /**
         * EventEditModel.setLocationRequest calls this from both its success and its failure
         * listener.
         */
        void setLocationResponse(JSONObject jsonObject);

        /**
         * Each pick arrives as two separate strings, a date and a time, for the begin, the end and
         * the answer limit.
         */
        void onDateBeginSelected(String beginDate, String beginTime);

        void onDateEndSelected(String endDate, String endTime);

        void onDateLimitAnswerSelected(String limitDate, String limitTime);

        void onCancelClicked();

        void setExistingEf();


        /**
         * Extra field edits name the field by its position efPos, while onDeleteEfClicked and
         * onDeleteExistingEfClicked pass the Extrafield itself.
         */
        void onEfQuestionChanged(int efPos, String efQuestion);

        void onEfChoiceChanged(int efPos, List<Chip> listChoiceData);

        void onEditEventClicked();

        void onEfMaxChanged(int efPos, String efMax);

        void onPause();

        void onResume();

        /**
         * Priority travels as an int here and in View.setPriorityCg and setPriorityChip.
         * View.getPriorityCg returns a String for such an int.
         */
        void setPriority(int mPriority);
    }
}
