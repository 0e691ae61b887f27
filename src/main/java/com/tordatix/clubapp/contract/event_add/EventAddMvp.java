/*
 * Declares the contract of the add-event screen. The View exposes the form's text fields,
 * spinners, chips and string resources as plain values, and offers show, hide and snackbar methods
 * for each section. The Presenter reacts to clicks, switches, picker results and extra-field
 * edits. The Model resolves a picked place: setLocationRequest fetches it with a PlacesClient and
 * calls Presenter.setLocationResponse with the address JSON or null.
 */
package com.tordatix.clubapp.contract.event_add;

import android.content.Context;

import com.hootsuite.nachos.chip.Chip;

import com.tordatix.clubapp.my_model.Extrafield;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public interface EventAddMvp {
    interface Model {
        /**
         * This is asynchronous. The result arrives through Presenter.setLocationResponse, not as a
         * return value.
         */
        void setLocationRequest(Place place, PlacesClient placesClient);
    }

    interface View {
        String getNameEt();
        String getDescEt();
        String getDateBeginEt();
        String getTimeBeginEt();
        String getBeginDateEt();
        String getBeginTimeEt();
        String getEndDateEt();
        String getEndTimeEt();
        /**
         * setLocationRequest takes a client of this type to fetch place details.
         */
        PlacesClient getPlacesClient();
        String getAddLocationTv();
        Context getContext();
        Context getAppContext();
        String getPriorityCg(int id);
        /**
         * EventAddModel looks up a Place only by its id.
         */
        Place getPlace();
        String getLimitFrequencyEt();
        String getLimitDateEt();
        String getLimitTimeEt();
        String getMaxPartEt();
        String getSmsEt();
        String getFrequencyEt();
        String getSeePartSpinnerText();
        String getFrequencySpinnerText();
        /**
         * These arrays hold the options behind the two spinners whose current text the getters
         * above return.
         */
        String[] getSeePartStringArray();
        String[] getFrequencyStringArray();
        String getStringNoTribe();
        String getStringSelectTribe();
        String getStringHigh();
        String getStringMedium();
        String getStringLow();

        void showEfLayout();
        void hideEfLayout();
        void showExistingEfLayout();
        void hideExistingLayout();
        void showNotifCb();
        void hideNotifCb();
        void showExtrafieldDialog();

        void addChoiceExtrafield(int position, boolean hasRadio, Extrafield extrafield);
        void addTextExtrafield(int position, Extrafield extrafield);


        void setBeginCal();
        void setEndCal();
        void setLimitCal();
        void setDateFrequency(String date);
        void setPriorityCg(int id);

        void showEfRequiredLayout();
        void hideEfRequiredLayout();
        void showFrequencyLayout();
        void hideFrequencyLayout();

        /**
         * Dates and times pass as separate strings here, matching the separate date and time
         * getters.
         */
        void setBeginEt(String beginDate, String beginTime);
        void setEndEt(String endDate, String endTime);
        void setLimitEt(String date, String time);
        void showLimitAnswerLayout();
        void hideLimitAnswerLayout();
        void showSmsTil();
        void hideSmsTil();
        void showPriorityLayout();
        void hidePriorityLayout();
        void hideEndDateLayout();
        void showEndDateLayout();
        void showRecurModifyCb();
        void hideRecurModifyCb();

        /**
         * Each validation or request error has its own snackbar method.
         */
        void showSnackFillEf();
        void showSnackLength();
        void showSnackErrorSms();
        void showSnackErrorDateBegin();
        void showSnackChooseTribe();
        void showSnackChooseName();
        void showSnackErrorAnswer();
        void showSnackError();
        void showSnackErrorEvent();
        void showSnackErrorDate();


        void setSeePartSpinnerAdapter();
        void setFrequencySpinnerAdapter();
        void setTribeSpinnerAdapter();

        void setAddLocationTv(String response);

        void intentGoogleMaps();

        void intentInviteMemActivity(JSONObject json, int idt, int idae);

        void finishActivity();

        void print(String text);
    }

    interface Presenter {
        void attachView(EventAddMvp.View view);
        void getTribeName();
        int getFidae();
        int getIdae();
        void onAddEfClicked();
        /**
         * The getter and setter keep the selected option of the extra-field dialog in the
         * presenter.
         */
        int getEfDialogSelectedChoice();
        void setEfDialogSelectedChoice(int efDialogSelectedChoice);
        void onExtrafieldChoiceClicked(int size);

        void onCancelClicked();
        void addEvent();

        void onAddEventClicked();

        void setLocation();

        void onDateLimitAnswerSelected(String date, String time);

        /**
         * Date pickers report back as a date string and a time string, the same split the View
         * setters use.
         */
        void onDateBeginSelected(String date, String time);

        void onDateEndSelected(String date, String time);

        void onAddLocationClicked();

        int getIdent();

        boolean isDatePriorToToday(Date date);

        void setLimitSw(boolean isCheck);

        void setEndSw(boolean isCheck);

        void onDeleteEfClicked(Extrafield extrafield);

        void onLocationReceived();

        /**
         * Takes the JSON built by EventAddModel: result.address_components[], each with long_name
         * and types. It receives null when the fetch or the conversion failed.
         */
        void setLocationResponse(JSONObject json);

        void onTribeSpinnerItemSelected(int position);

        List<String> getTribeList();

        int getTribe();

        void onDateLimitFrequencySelected(String limit);

        /**
         * Each switch callback receives the new state along with the isPressed value.
         */
        void onPrioritySwitched(boolean isChecked, boolean isPressed);

        void onFrequencySwitched(boolean isChecked, boolean isPressed);

        void onEndDateSwitched(boolean isChecked, boolean isPressed);

        void onPriorityChecked(int id);

        void onLimitAnswerSwitched(boolean isChecked, boolean isPressed);

        void onEfMaxChanged(int position, String max);

        void onEfCheckboxClicked(boolean isChecked, String subject);

        void onEfChoiceChanged(int position, List<Chip> choice);

        void onEfQuestionChanged(int position, String question);

        void onResume();

        void onPause();

        void setSubTribeRecursion(List<Integer> idtribe, String name);

        int getPriority();
    }
}
