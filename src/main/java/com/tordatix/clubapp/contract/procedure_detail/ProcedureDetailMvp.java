/*
 * Contract tying together the three parts of the procedure-detail screen. The View forwards user
 * and lifecycle events to the Presenter, the Presenter asks the Model for network or download
 * work, and the Model answers through the Presenter's response callbacks. The Presenter then
 * updates the View through its show, hide and intent methods.
 */
package com.tordatix.clubapp.contract.procedure_detail;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import org.json.JSONObject;

public interface ProcedureDetailMvp {

    interface Model {
        void downloadFile(String url, String filename);

        void getFileRequest(String token, JSONObject myjson);

        void uploadFileRequest(String filepath, String filename, String ident, String idFolder);
    }

    interface Presenter {
        /**
         * Receives the id that DownloadManager.enqueue returned, used to recognise the matching
         * completion.
         */
        void downloadManagerEnqueue(long id);

        void getFile();

        List<String> getFileList();

        /**
         * Called with null on any request error.
         */
        void getFileResponse(JSONObject jsonObject);

        void onAddFileClicked();

        void onDownloadClicked(String url);

        /**
         * Receives the id from every completion broadcast on the device, or -1 when the broadcast
         * carries no id.
         */
        void onDownloadCompete(long id);

        void onFileSelected(String filename, String path);

        void onPause();

        void onPermissionGranted();

        void onProcedureClicked(String url);

        void onRefreshSwiped();

        void onResume();

        void uploadFile();

        /**
         * Receives null on any upload failure, including no response and a response that is not
         * JSON.
         */
        void uploadFileResponse(JSONObject jsonObject);
    }

    interface View {
        Bundle getBundle();

        Context getContext();

        void hideNoProcedureTv();

        void hideProgress();

        void intentImageActivity(String url);

        void intentPdfActivity(String url);

        void intentPdfViewer(String path);

        void intentPickFile();

        void intentVideoActivity(String url);

        void notifyDataSetChanged();

        void print(String info);

        /**
         * Must be called before notifyDataSetChanged, since it creates the adapter over
         * getFileList.
         */
        void setRecyclerAdapter();

        void showDialogUpload(String filename);

        void showMsgDlComplete();

        void showMsgDlProgress();

        void showNoProcedureTv();

        void showProgress();

        void showSnackError();

        void showSnackFile();

        void showSnackRight();
    }
}
