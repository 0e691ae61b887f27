/*
 * Defines the contract for the message detail screen as three interfaces. The View renders fields,
 * shows messages and starts other screens. The Presenter reacts to user actions, keeps the
 * screen's state, such as extra-field answers and file lists, and drives the View. The Model
 * performs network and download work. Control flows from View to Presenter, which calls a Model
 * *Request method, and the Model answers asynchronously through the matching Presenter *Response
 * method, after which the Presenter updates the View.
 */
package com.tordatix.clubapp.contract.com_detail;

import android.content.Context;
import android.os.Bundle;

import com.tordatix.clubapp.my_model.ComDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface ComDetailMvp {

    /**
     * Every method returns void; results arrive only through the Presenter callbacks, so callers
     * must not expect anything to be ready when a call returns.
     */
    interface Model {
        void downloadFile(String downloadUrl, String fileName);
        void getComDetailRequest(JSONObject body, String token);
        /**
         * In the shown Model, iduser and uuid become path segments of the roles URL, and the
         * request also uses the MyEnv environment values.
         */
        void getTribeRightRequest(int iduser, String uuid, String token);
        void saveComAnswerRequest(JSONObject body, String token);
    }

    /**
     * Everything the Presenter needs from Android, including contexts and the launch Bundle, comes
     * through this interface.
     */
    interface View {
        void finishActivity();
        void finishActivityWithSuccess();
        void finishActivityWithBackPress();
        String getCommentEt();
        Context getContext();
        Context getAppContext();
        Bundle getBundle();
        String getStringRequired();
        String getStringChoicesMax();

        // Getting network response:
        void showSnackError();
        void showSnackErrorCom();
        void showSnackAnswerEf();

        // Intent:
        void intentExtrafieldActivity(JSONObject efDetail, int idExtrafield, int idcom);
        void intentComEditActivity(ComDetail comDetail, JSONObject efDetail, ArrayList<String> filenameList, String processCom);
        void intentBrowser(String url);
        void intentInviteMemActivity(int idcom, int idTribe, ArrayList<Integer> iduserIntoTribeList);
        void intentPdfActivity(String filename);
        void intentImageActivity(String filename);
        void intentParticipationActivity(String url);
        void intentPdfViewer(String url);

        // Visibility
        void hidePossibilityAnswer();
        void showPossibilityAnswer();
        void setRecyclerAdapter();
        void notifyDataSetChanged();
        void clearEfLayout();
        void hideEfLayout();
        void showEfLayout();
        void setOptionnalCom(String optionnalCom);
        void hideCommentLayout();
        void showCommentLayout();
        void hideYesNoLayout();
        void showYesNoLayout();
        void hideFileLayout();
        void showFileLayout();
        void hideLimitLayout();
        void showLimitLayout(String comLimit);

        void hideProgress();
        void showProgress();

        void setSubject(String subject);
        void setMessage(String message);
        void setTribeName(String tribeName);

        /**
         * The four setEf* methods share the efid, comment and canBeAnswered parameters; setEfCheck
         * takes the checked items as a single String, while its text and default items come as
         * lists.
         */
        void setEfNumber(String efid, String comment, String message, boolean canBeAnswered);
        void setEfText(String efid, String comment, String message, boolean canBeAnswered);
        void setEfCheck(String efid, String comment, String checkedItems, List<String> textItems,
                        List<String> defaultItems, boolean canBeAnswered);
        void setEfSelect(String efid, String comment, String selectedItem, List<String> textItems, boolean canBeAnswered);
        void setCommentChecked(boolean bool);

        /**
         * The isSaveButtonClicked flag has the same name and type as the one taken by
         * Presenter.onDiscardClicked.
         */
        void showDiscardChangeDialog(boolean isSaveButtonClicked);
        void hideMenu();
        void showMenu();
        void showMenuOption();

        void showToastSaved();
        void showMsgDlProgress();
        void showMsgDlComplete();

        void print(String msg);
    }

    /**
     * Holds the screen's state between the asynchronous Model replies and the View calls.
     */
    interface Presenter {
        void getComDetail();
        void onSaveComClicked();
        // 1- Handle Visibility :
        void onCommentSwChecked(boolean isPressed, boolean isChecked);
        void onInviteMemberClicked();
        void onEditComClicked();
        void onExtrafieldClicked();
        void onViewsListClicked();
        void onCancelClicked();
        void onDiscardClicked(boolean isSaveButtonClicked);
        void onPause();
        void onResume();
        void onPermissionGranted();
        void onMenuClicked();
        void onImageClicked(String filename);
        void onPdfClicked(String filename);
        // 2- Handle Network :
        void getTribeRight();
        void saveComAnswer();
        // Manage Extrafield:
        void setEfDetail(JSONObject efDetail);
        /**
         * Returns the same ArrayList<Integer> type that View.intentInviteMemActivity accepts for
         * its user id list.
         */
        ArrayList<Integer> getInvitedIduserList();
        int checkAndSetEfAnswer(String efId, String efType);
        void setEfAnswerMap(String key, String value);
        boolean haveExtrafieldBeenModified();
        // Handle Extrafield download:
        void onDownloadClicked(String url, String name);
        void onDownloadCompete(long idFile);
        /**
         * Called by the shown Model's downloadFile with the DownloadManager id, and only when the
         * manager was available.
         */
        void downloadManagerEnqueue(long enqueue);
        List<String> getTextList();
        List<String> getImageList();
        List<String> getPdfList();
        List<String> getSpreadsheetList();
        // Network responses:
        void getTribeRightResponse(JSONObject response);
        void getComDetailResponse(JSONObject response);
        void saveComAnswerResponse(JSONObject response);
        /**
         * Takes the main reply together with the extra-field and file detail objects as three
         * separate JSON objects.
         */
        void setComDetail(JSONObject response, JSONObject newExtrafieldDetailList, JSONObject newFileDetailList);
        void setFile(JSONObject directusFileResponse);

        void onRefreshSwiped();

        void onBackPressed();
    }
}
