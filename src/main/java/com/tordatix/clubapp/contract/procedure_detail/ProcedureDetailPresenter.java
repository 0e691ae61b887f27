/*
 * Drives a screen that lists the files of one folder and lets the user open, download or upload
 * them. The constructor reads the folder id and ident from the view's bundle. On resume and on
 * refresh, the load flags are reset, the progress bar is shown, and the model is asked for the
 * file URLs. The model answers through getFileResponse, which fills the shared fileList that the
 * view's adapter reads via getFileList. The flags set there then decide which snackbar
 * onLoadFinished shows. Uploads need three steps in order: a permission check, then onFileSelected
 * storing the URI, then uploadFile sending it, with a reload on success.
 */
package com.tordatix.clubapp.contract.procedure_detail;

import android.content.ActivityNotFoundException;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyFileUtils;
import com.tordatix.clubapp.my_class.MyPermission;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MySlug;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Extension;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProcedureDetailPresenter implements ProcedureDetailMvp.Presenter {
    /**
     * Preferences wrapper; a stored "token" key is required before any list or upload request is
     * sent.
     */
    private MyPreferences prefs;

    /**
     * Id passed in by downloadManagerEnqueue; onDownloadCompete reacts only to a completion
     * carrying this same id, so only the latest enqueued download is announced.
     */
    private long downloadId;
    private int folderId;
    private int ident;
    /**
     * Set by onFileSelected and read by uploadFile, so an upload only makes sense after a file has
     * been picked.
     */
    private String fileUri;

    // Checking connexion errors
    private boolean fileLoaded;

    /**
     * Set for malformed or failed responses; when right is false it is ignored, because the rights
     * snackbar takes priority in onLoadFinished.
     */
    private boolean error;
    // Checking rights errors
    private boolean right;

    // ArrayList
    private List<String> fileList;

    //------------------------------------------------------
    //  MVP
    //------------------------------------------------------

    private ProcedureDetailMvp.Model model;
    private ProcedureDetailMvp.View view;

    // Constructor
    ProcedureDetailPresenter(ProcedureDetailMvp.View view){
        this.view = view;
        this.model = new ProcedureDetailModel(this, view.getContext());
        // Reuses the preferences instance if one already exists, otherwise creates it with the
        // application context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getContext().getApplicationContext());
        this.fileList = new ArrayList<>();
        // Must run after view is assigned; missing keys leave folderId and ident at 0.
        getFromBundle();
    }

    //------------------------------------------------------
    //  Methods
    //------------------------------------------------------

    private void getAllData(){
        // Reset first so the previous load's flags are cleared and the progress bar is shown
        // before the request goes out.
        resetLoad();
        getFile();
    }

    private void getFromBundle(){
        if(view.getBundle() != null){
            if(view.getBundle().containsKey("id")){
                folderId = view.getBundle().getInt("id");
            }
            if(view.getBundle().containsKey("ident")){
                ident = view.getBundle().getInt("ident");
            }
        }
    }

    /**
     * Called with fileLoaded false at the start of a load, which only shows progress, and with it
     * true at the end; if both right is false and error is true, only the rights snackbar appears.
     */
    private void onLoadFinished(){
        if(fileLoaded){
            view.hideProgress();
            if(!right) {
                view.showSnackRight();
            }
            else if(error){
                view.showSnackError();
            }
        } else {
            view.showProgress();
        }
    }

    private void resetLoad(){
        // Checking connexion errors
        this.fileLoaded = false;
        this.error = false;
        // Checking rights errors
        this.right = true;
        // Setting ProgressBar
        onLoadFinished();
    }

    //------------------------------------------------------
    //  Presenter views
    //------------------------------------------------------

    @Override
    public void downloadManagerEnqueue(long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void getFile() {
        if(prefs.contains("token")){
            // Cleared before each request so a reload replaces the list instead of appending to
            // it; without a token nothing is sent and the flags stay as resetLoad left them.
            fileList.clear();
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("idFolder", folderId);
                jsonObject.put("ident", ident);
            } catch (JSONException e) {
                jsonObject = null;
            }
            // A null object means building the request body failed, which is reported like a
            // connection error.
            if(jsonObject != null){
                model.getFileRequest(prefs.getToken(), jsonObject);
            } else {
                // Checking connexion errors
                error = true;
                // Setting ProgressBar
                fileLoaded = true;
                onLoadFinished();
            }
        }
    }

    @Override
    public List<String> getFileList() {
        return fileList;
    }

    @Override
    public void getFileResponse(JSONObject jsonObject) {
        // A null response, or any JSONException such as a missing RESP or MSG key or a DATA value
        // that is not an array, drops to the code after this block and marks a connection error.
        if(jsonObject != null){
            try{
                boolean resp = jsonObject.getString("RESP").equals("1");
                if(resp){
                    // The literal "[]" is checked as a string first, so an empty DATA array adds
                    // nothing.
                    if(!jsonObject.getString("DATA").equals("[]")){
                        JSONArray dataArray = jsonObject.getJSONArray("DATA");
                        for(int i=0; i<dataArray.length(); i++){
                            fileList.add(dataArray.getString(i));
                        }
                    }
                } else {
                    // NO_FOLDER only shows the empty-state text; error stays false, so no snackbar
                    // follows.
                    if(jsonObject.getString("MSG").equals("NO_FOLDER")){
                        view.showNoProcedureTv();
                    } else if(jsonObject.getString("MSG").equals("NO_RIGHT")) {
                        // Checking rights errors
                        right = false;
                    } else {
                        error = true;
                    }
                }
                // Checking data empty
                if(fileList.isEmpty()){
                    // Runs for failed responses too, so a NO_RIGHT answer with an empty list also
                    // shows the empty-state text.
                    view.showNoProcedureTv();
                } else {
                    view.hideNoProcedureTv();
                }
                view.notifyDataSetChanged();
                // Setting ProgressBar
                fileLoaded = true;
                onLoadFinished();
                // Break
                return;
            } catch (JSONException e){}
        }
        // Checking connexion errors
        error = true;
        // Setting ProgressBar
        fileLoaded = true;
        onLoadFinished();
    }

    @Override
    public void onAddFileClicked() {
        if(MyPermission.checkStorage(view.getContext())){
            view.intentPickFile();
        } else {
            MyPermission.requestStorage(view.getContext());
        }
    }

    @Override
    public void onDownloadClicked(String fileUrl) {
        if(MyPreferences.getInstance().contains("token")){
            try{
                view.showMsgDlProgress();
                // Any exception from deriving the file name or from the model shows the error
                // snackbar, after the progress message has already been shown.
                model.downloadFile(fileUrl, MyFileUtils.getNameWithExtension(fileUrl));
            } catch (Exception e){
                view.showSnackError();
            }}
    }

    @Override
    public void onDownloadCompete(long downloadId) {
        if(this.downloadId == downloadId){
            view.showMsgDlComplete();
        }
    }

    @Override
    public void onFileSelected(String fileName, String fileUri) {
        this.fileUri = fileUri;
        view.showDialogUpload(fileName);
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onPermissionGranted() {
        view.intentPickFile();
    }

    @Override
    public void onProcedureClicked(String fileUrl) {
        String extensionType = Extension.getExtensionType(MyFileUtils.getExtension(fileUrl));
        // Unknown extensions have no type
        if(extensionType == null){
            return;
        }
        switch (extensionType){
            case ("image"):
                view.intentImageActivity(fileUrl);
                break;
            case ("pdf"):
                // Tries an external PDF viewer first; if no activity can handle it, the in-app PDF
                // activity is used instead.
                try{
                    view.intentPdfViewer(fileUrl);
                } catch(ActivityNotFoundException e){
                    view.intentPdfActivity(fileUrl);
                }
                break;
            case ("video"):
                view.intentVideoActivity(fileUrl);
                break;
        }
    }

    @Override
    public void onRefreshSwiped() {
        // This method is used to reload data only
        getAllData();
    }

    @Override
    public void onResume() {
        new CheckToken(view.getContext());
        // Setting app to foreground
        MyState.appOnForeground = true;
        // Initializing adapter of recyclerView
        view.setRecyclerAdapter();
        // Getting data
        getAllData();
    }

    @Override
    public void uploadFile() {
        if(prefs.contains("token")){
            view.showProgress();
            int int_rand = new Random().nextInt(10000);
            // nextInt(10000) yields 0 to 9999 and %04d zero-pads it, so 42 becomes "0042", giving
            // the slugified base name plus "-0042".
            String randomString = String.format(Locale.getDefault(), "%04d", int_rand);
            String newFileName = MySlug.slugify(MyFileUtils.getNameWithoutExtension(fileUri)) + "-" + randomString;
            // ident and folderId are sent as strings.
            model.uploadFileRequest(fileUri, newFileName, String.valueOf(ident), String.valueOf(folderId));
        }
    }

    @Override
    public void uploadFileResponse(JSONObject jsonObject) {
        if(jsonObject != null){
            try{
                // On success the list is reloaded through getAllData; any other RESP value only
                // shows the error snackbar.
                if(jsonObject.getString("RESP").equals("1")){
                    getAllData();
                } else {
                    view.showSnackError();
                }
                view.hideProgress();
                // Break
                return;
            } catch (JSONException e){}
        }
        view.hideProgress();
        view.showSnackError();
    }

}
