package com.tordatix.clubapp.contract.com_edit;

import android.content.ActivityNotFoundException;

import com.hootsuite.nachos.chip.Chip;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyAdditionalFunc;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyFileUtils;
import com.tordatix.clubapp.my_class.MyList;
import com.tordatix.clubapp.my_class.MyPermission;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MySlug;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.MyString;
import com.tordatix.clubapp.my_model.ComDetail;
import com.tordatix.clubapp.my_model.Extension;
import com.tordatix.clubapp.my_model.Extrafield;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//implements the methods which link with model(ComEditModel) and view(ComEditActivity)
public final class ComEditPresenter implements ComEditMvp.Presenter
{
    //-----------------------------------------VARIABLE-----------------------------------------------------//
    //actually there is no need to have these variables here since they constants always have these values
    //but for clarity, i put them here
    private final int TEXT = 1;
    private final int SELECT = 2;
    private final int NUMBER = 3;
    private final int CHECK = 4;

    private boolean comLoaded;

    private ComDetail comDetail;
    private ArrayList<String> existingFileList;
    /**
     * Locally picked files waiting to be uploaded by uploadFile.
     */
    private ArrayList<String> fileList;
    /**
     * Existing server files removed on screen. They are only deleted on the server by deleteFile
     * when the edit is saved.
     */
    private ArrayList<String> fileDeletedList;
    /**
     * Existing fields whose ids are sent as eftodelete.
     */
    private List<Extrafield> efExistingToDelList;
    private List<Extrafield> efExistingToKeepList;
    private List<Extrafield> extrafieldList;

    private boolean prioritySw;
    private int priority;
    private int priorityCgId;
    private boolean expirySw;
    private boolean answerSw;
    private boolean limitSw;
    private boolean notify;
    private int efPosition;
    /**
     * Count of new fields on screen. At zero or below, the required label is hidden.
     */
    private int efQuantity;
    private int efDialogSelectedChoice;
    private JSONObject efJson;
    private String ident;

    private MyPreferences prefs;

    //link with 1 view instance (my activity)
    private ComEditMvp.View view;

    //link with 1 model instance (my com:activity model)
    private ComEditMvp.Model model;


    //------------------------------------------METHOD------------------------------------------------------//
    /**
     * This function assigns the given activity (MyComEditActivity) to the presenter object
     * @param comView : the given activity
     */
    ComEditPresenter(ComEditMvp.View comView)
    {
        view = comView;
        // The model gets this presenter so that its requests come back to the *Response methods.
        model = new ComEditModel(this, view.getContext());

        //MyPreferences request may cause some errors when called before its instance initiated
        prefs = (MyPreferences.noOfInstance > 0) ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());

        //initiate all variable at time of initialization to make testing easier
        existingFileList = new ArrayList<>();
        fileList = new ArrayList<>();
        fileDeletedList = new ArrayList<>();
        efExistingToDelList = new ArrayList<>();
        efExistingToKeepList = new ArrayList<>();
        extrafieldList = new ArrayList<>();

        // Must run after view is assigned, since it reads view.getBundle(). It also replaces the
        // empty existingFileList with the bundle's list.
        getFromBundle();
    }
    /*
    requires: -
    modifies: -
    effects: checks what is input when this activity is created
     */
    private void getFromBundle()
    {
        //get ComDetail
        comDetail = (view.getBundle().containsKey("comDetail") && view.getBundle().getParcelable("comDetail") != null)
                ? (ComDetail)view.getBundle().getParcelable("comDetail")
                : null;

        //get JSON for complementary ef
        try
        {
            // efJson stays null when the key is absent or its value is null, and setDetail then
            // skips the existing fields.
            if(view.getBundle().containsKey("efJson") && view.getBundle().getString("efJson") != null)
            {
                efJson = new JSONObject(view.getBundle().getString("efJson"));
            }
        }
        catch(JSONException e)
        {
            // Malformed JSON is treated as having no existing fields.
            efJson = null;
        }

        //get ident
        ident = (view.getBundle().containsKey("ident")) ? view.getBundle().getString("ident") : null;

        //get (existing) file list
        existingFileList = (view.getBundle().containsKey("existingFileList")) ? view.getBundle().getStringArrayList("existingFileList") : new ArrayList<String>();
        // The list from the bundle may be null, so null is checked before isEmpty.
        if(existingFileList != null && !existingFileList.isEmpty())
        {
            view.showExistingFileRecyclerView();
        }

    }
    /*
    requires: boolean comLoaded
    modifies: -
    effects: if loading is finished, hide the loading progress bar
             if not, show the loading progress bar
     */
    private void onLoadFinished()
    {
        if(comLoaded)
        {
            view.hideProgress();
        }
        else
        {
            view.showProgress();
        }
    }
    /*
    requires: -
    modifies: boolean comLoaded
    effects: setting the load status
     */
    private void resetLoad()
    {
        comLoaded = false;
        onLoadFinished();
    }
    /*
    requires: -
    modifies: progressBar's status
    effects: show the com data on the custom views
     */
    private void setAllData()
    {
        // Shows the progress while setDetail fills the views.
        resetLoad();
        setDetail();
    }
    /*
    requires: -
    modifies: view's content
    effects: set com detail on the views
     */
    private void setDetail()
    {
        //get all data
        //subject & message
        view.setSubjectEt(comDetail.getSubject());
        view.setMessageEt(comDetail.getMessage());

        //priority switch
        if(comDetail.getImportanceId() != 0)
        {
            view.setPrioritySw(true);
            onPrioritySwitched(true, true);
            view.setPriorityChip(comDetail.getImportanceId());
        }

        //expiry switch
        if(comDetail.getDate_expiry() != null)
        {
            view.setExpirySwChecked(true);
            onExpirySwitchClicked(true,true);
            String formatted = null;
            String time = null;
            try
            {
                // Stored dates are "yyyy-MM-dd HH:mm:ss.SSS". They are split into a dd-MM-yyyy
                // date and an HH:mm time for the fields.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                Date date = format.parse(comDetail.getDate_expiry());
                SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                formatted = format2.format(date);
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                time = timeFormat.format(date);
            }
            catch(ParseException e)
            {
                // On a parse failure, time is still null because it is assigned after parsing.
                // Both fields then fall back to the current date and time.
                formatted = null;
            }
            view.setDateExpiryEt((formatted != null) ? formatted : new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
            view.setTimeExpiryEt((time != null) ? time : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        }
        else
        {
            view.setExpirySwChecked(false);
        }

        //answer switch
        if(comDetail.getAnswer_possibility() == 1)
        {
            view.setAnswerSwChecked(true);
            onAnswerSwitchClicked(true, true);

            //answer limit switch
            if(comDetail.getDate_limit_answer() != null)
            {
                view.setLimitSwChecked(true);
                onLimitSwitchClicked(true, true);
                String formatted = null;
                String time = null;
                try
                {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                    Date date = format.parse(comDetail.getDate_limit_answer());
                    SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    formatted = format2.format(date);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    time = timeFormat.format(date);
                }
                catch(ParseException e)
                {
                    formatted = null;
                }
                view.setDateLimitEt((formatted != null) ? formatted : new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
                view.setTimeLimitEt((time != null) ? time : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime()));
            }
            else
            {
                view.setLimitSwChecked(false);
            }
        }
        else
        {
            view.setAnswerSwChecked(false);
        }

        //complementary information
        if(efJson != null)
        {
            setExistingEf();
        }

        // Hides the progress shown by resetLoad once every view has been filled.
        comLoaded = true;
        onLoadFinished();
    }
    /*
    requires: JSONObject efJson
    modifies: List<Extrafield> efExistingToKeepList
    effects: builds a view row for each existing extrafield and keeps it in the list
     */
    private void setExistingEf()
    {
        view.showExistingEfLayout();

        for(Iterator<String> iterator = efJson.keys(); iterator.hasNext();)
        {
            String key = iterator.next();
            // Called for every key, before parsing, so it also runs for an entry that later fails.
            view.setExistingEfLayout();

            try
            {
                JSONObject thisEfJson = new JSONObject();
                // A null entry becomes an empty object. getString("id") then throws, which hides
                // the whole existing section.
                thisEfJson = (!efJson.isNull(key)) ? efJson.getJSONObject(key) : thisEfJson;

                Extrafield me = new Extrafield();
                me.setId(thisEfJson.getString("id"));
                me.setRequired(thisEfJson.getString("required"));
                me.setId_typefield(thisEfJson.getString("id_typefield"));

                // Types 2 and 4 store their question as a nested JSON string holding title and
                // comma-separated values. Type 4 also holds max. "red,blue" gives two choices.
                if(thisEfJson.getInt("id_typefield") == 2 || thisEfJson.getInt("id_typefield") == 4)
                {
                    JSONObject question = new JSONObject(thisEfJson.getString("question"));
                    me.setQuestion(question.getString("title"));
                    String [] choices = question.getString("values").split(",");
                    me.setValues(choices, choices.length);

                    if(thisEfJson.getInt("id_typefield") == 4)
                    {
                        me.setMax(question.getString("max"));
                    }
                }
                else
                {
                    me.setQuestion(thisEfJson.getString("question"));
                }

                view.setExistingEfDeleteIv(me, view.getLinearLayoutVer());

                // Required is stored as "1" or "0".
                view.setExistingEfTypeTv(Integer.parseInt(me.getId_typefield()), me.getRequired().equals("1"));
                view.setExistingEfQuestionTv(me.getQuestion());

                // Type 4 always shows its choices. Type 2 shows them only when it has values.
                if(me.getId_typefield().equals("4") || (me.getId_typefield().equals("2") && me.getValues().length > 0))
                {
                    view.setExistingEfChoicesTv(me.getValues());
                }
                if(me.getId_typefield().equals("4") && me.getMax().length() > 0)
                {
                    view.setExistingEfMaxTv(me.getMax());
                }

                // Padding is only adjusted when another entry follows. The choice depends on the
                // last line drawn for this row: choices, max or question.
                if(iterator.hasNext())
                {
                    if((me.getId_typefield().equals("4") || (me.getId_typefield().equals("2") && me.getValues().length > 0))
                            && !(me.getId_typefield().equals("4") && me.getMax().length() > 0))
                    {
                        //view 2 : padding adjustment, view 3 : question, choices, and imageView
                        view.setPaddingChoices();
                    }
                    else
                    {
                        if(me.getId_typefield().equals("4") && me.getMax().length() > 0)
                        {
                            //view 2 : padding adjustment, view 3 : question, imageView, and max
                            view.setPaddingMax();
                        }
                        else
                        {
                            //view 2 : padding adjustment, view 3 : question and imageView
                            view.setPaddingQuestion();
                        }
                    }
                }

                view.addToExistingEfLayout(view.getLinearLayoutVer());
                // Only fully parsed entries are kept. This list is used only to know when the last
                // existing row has been deleted.
                efExistingToKeepList.add(me);
            }
            catch(JSONException e)
            {
                // One bad entry hides the whole existing section, but the loop goes on with the
                // remaining keys.
                view.hideExistingEfLayout();
            }
        }
    }

    /*
    requires: List<String> fileDeletedList
    modifies: -
    effects: for each fileName that is deleted, put it in JSONObject and call deleteFileRequest
     */
    @Override
    public void deleteFile()
    {
        for(String filename: fileDeletedList)
        {
            JSONObject jsonParams = new JSONObject();
            try
            {
                jsonParams.put("filename", MyFileUtils.getNameWithExtension(filename));
                jsonParams.put("type", Extension.getExtensionType(filename));
                jsonParams.put("comId", comDetail.getId());
                jsonParams.put("ident", ident);
            }
            catch (JSONException e)
            {
                jsonParams = null;
            }

            //call delete file request by using the created jsonParams
            if (jsonParams != null)
            {
                // One request per file. A file whose parameters fail to build is skipped.
                model.deleteFileRequest(jsonParams, prefs.getToken());
            }
        }
    }
    /*
    requires: -
    modifies: -
    effects: ignores the response of deleteFileRequest
     */
    @Override
    public void deleteFileResponse(JSONObject response)
    {
        //do nothing, we don't need this actually. the point is only to make sure that the request is sent
        //if we want, we could check what 'response' contains
    }

    /*
    requires: JSONObject jsonParams
    modifies: -
    effects: if a token is stored, uploads/deletes pending files
             if jsonParams is not null, call api method editComRequest
             if jsonParams is null, show error message and hide progress
    */
    @Override
    public void editCom(JSONObject jsonParams)
    {
        // Without a stored token nothing happens: no progress and no error message.
        if(prefs.contains("token"))
        {
            view.showProgress();

            // Uploads and deletions are issued before the edit request, and their responses are
            // handled separately. The progress stays visible until a response finishes the screen
            // or reports an error.
            if(!fileList.isEmpty())
            {
                uploadFile();
            }
            if(!fileDeletedList.isEmpty())
            {
                deleteFile();
            }
            if (jsonParams != null)
            {
                model.editComRequest(jsonParams, prefs.getToken());
            }
            else
            {
                view.showSnackError();
                view.hideProgress();
            }
        }
    }
    /*
    requires: JSONObject response from server
    modifies: -
    effects: if result is success, finish activity with success
             if not, show the matching error and hide progress
     */
    @Override
    public void editComResponse(JSONObject response)
    {
        if (response != null)
        {
            try
            {
                // RESP "1" is success. Only MSG ERROR_DATE_LIMIT_ANSWER gets its own message, and
                // everything else gets the generic error.
                if(response.getString("RESP").equals("1"))
                {
                    view.finishActivityWithSuccess();
                }
                else
                {
                    if(response.getString("MSG").equals("ERROR_DATE_LIMIT_ANSWER"))
                    {
                        view.showSnackLimitAnswer();
                    }
                    else
                    {
                        view.showSnackError();
                    }
                    view.hideProgress();
                }
            }
            catch (JSONException e)
            {
                //can't retrieve the response
                view.hideProgress();
                view.showSnackError();
            }
        }
        else
        {
            //null response
            view.hideProgress();
            view.showSnackError();
        }
    }
    /*
    requires: -
    modifies: -
    effects: returns efDialogSelectedChoice value
     */
    @Override
    public int getEfDialogSelectedChoice()
    {
        return efDialogSelectedChoice;
    }
    /*
    requires: -
    modifies: -
    effects: returns existing file list
     */
    @Override
    public List<String> getExistingFileList()
    {
        return existingFileList;
    }
    /*
    requires: -
    modifies: -
    effects: returns file list
     */
    @Override
    public List<String> getFileList()
    {
        return fileList;
    }
    /*
    requires: Date date : input date
    modifies: -
    effects: returns true if input date is prior to current  time
             returns false if input date is later than current time
     */
    @Override
    public boolean isDatePriorToToday(Date date)
    {
        // The current time is formatted and parsed back to drop seconds and milliseconds. With the
        // clock at 14:30:45, a pick of 14:30 compares equal and is refused, because equal counts
        // as prior. The date must not be null.
        String today = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
        Date current = null;
        try
        {
            current = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(today);
        }
        catch(ParseException e)
        {
            current = null;
        }
        return (current != null && date.compareTo(current) <= 0);
    }
    /*
    requires: -
    modifies: -
    effects: calls custom view method to show the extrafield choice dialog
     */
    @Override
    public void onAddExtrafieldClicked()
    {
        view.showExtrafieldDialog();
    }
    /*
    requires: -
    modifies: -
    effects: check permission for storage then if it's granted, calls view.intentPickFile, if not, requests the storage permission
     */
    @Override
    public void onAddFileClicked()
    {
        if(MyPermission.checkStorage(view.getContext()))
        {
            view.intentPickFile();
        }
        else
        {
            MyPermission.requestStorage(view.getContext());
        }
    }
    /*
    requires: boolean checked
    modifies: boolean answerSw
    effects: if answer switch is on and pressed, shows the answer section
     */
    @Override
    public void onAnswerSwitchClicked(boolean checked, boolean pressed)
    {
        // The switch only counts as on when it is both checked and pressed. The same rule
        // applies to the expiry, limit and notify flags.
        answerSw = (pressed && checked);

        if(answerSw)
        {
            view.showAnswerLayout();
        }
        else
        {
            view.hideAnswerLayout();
        }
    }
    /*
    requires: -
    modifies: -
    effects: stop activity and does check token
     */
    @Override
    public void onCancelClicked()
    {
        view.finishActivity();
        // The token is checked after finishActivity has been called.
        new CheckToken(view.getContext());
    }
    /*
    requires: -
    modifies: -
    effects: refuses an expiry date prior to now
             if an answer limit is set and the expiry date is later than it, only update the expiry
             otherwise update expiry and answer limit with the chosen date and refresh the limit calendar
     */
    @Override
    public void onDateExpirySelected(String dateStr, String timeStr)
    {
        Date date = null;
        Date dateLimit = null;
        try
        {
            date = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(dateStr + " " + timeStr);
            dateLimit = (limitSw) ? new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(view.getDateLimitEt() + " " + view.getTimeLimitEt()) : null;
        }
        catch(ParseException e)
        {
            date = null;
            dateLimit = null;
        }

        if(isDatePriorToToday(date))
        {
            view.showSnackErrorDate();
        }
        else if((!limitSw || date == null || dateLimit == null) && (limitSw || date == null))
        {
            //do nothing
        }
        else if((limitSw && date != null && dateLimit != null) && (date.compareTo(dateLimit) > 0))
        {
            view.setExpiryEt(dateStr, timeStr);
        }
        else
        {
            // The new expiry is at or before the limit, so the limit is pulled down to it. This
            // keeps the rule that the answer limit is never later than the expiry.
            view.setExpiryEt(dateStr, timeStr);
            view.setLimitEt(dateStr, timeStr);
            view.setLimitCalendar();
        }
    }
    /*
    requires: -
    modifies: -
    effects: checks whether the expiry date is prior to the limit date
             if so, refuse the input and shows error
             if not, change the limit date
     */
    @Override
    public void onDateLimitSelected(String dateStr, String timeStr)
    {
        Date dateExp = null;
        Date dateLimit = null;
        try
        {
            dateExp = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(view.getDateExpiryEt() + " " + view.getTimeExpiryEt());
            dateLimit = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(dateStr + " " + timeStr);

        }
        catch(ParseException e)
        {
            dateExp = null;
            dateLimit = null;
        }

        if(isDatePriorToToday(dateLimit))
        {
            view.showSnackErrorDate();
        }
        else if(dateExp == null || dateLimit == null)
        {
            //do nothing
        }
        else if(dateLimit.compareTo(dateExp) > 0)
        {
            view.showSnackErrorDateLimit();
            view.setLimitEt(view.getDateExpiryEt(), view.getTimeExpiryEt());
            view.setLimitCalendar();
        }
        else
        {
            view.setLimitEt(dateStr, timeStr);
        }
    }
    /*
    requires: Extrafield ef (clicked extrafield)
    modifies: List<Extrafield> extrafieldList
    effects: deletes clicked extrafield
             if extrafield number is not greater than 0,
                call view's hideEfRequired method
             if not,
                call view's showEfRequired
     */
    @Override
    public void onDeleteEfClicked(Extrafield ef)
    {
        extrafieldList.remove(ef);
        efQuantity--;
        // The counter drops even if ef was not in the list. At zero or below, the required label
        // is hidden.
        if(efQuantity <= 0)
        {
            view.hideEfRequired();
        }
        else
        {
            view.showEfRequired();
        }
    }
    /*
    requires: Extrafield ef in existing list
    modifies: List<Extrafield> efExistingToDelList, List<Extrafield> efExistingToKeepList
    effects: deletes existing ef from ef existing to keep list and add it to existing to delete list
             then update view depends on existing ef number left
             if no existing ef is left, hide existing ef layout
     */
    @Override
    public void onDeleteExistingEfClicked(Extrafield ef)
    {
        // Its id is collected for eftodelete. The section is hidden once no existing field is
        // left.
        efExistingToDelList.add(ef);
        efExistingToKeepList.remove(ef);

        if(efExistingToKeepList.isEmpty())
        {
            view.hideExistingEfLayout();
        }
    }
    /*
    requires: -
    modifies: edittext's errors(subject, message, sms)
              extrafieldList(if empty or some data haven't entered yet)
    effects: if subject edittext is empty, show error
             if message edittext is empty, show error
             if sms edittext contains non digit number,  show error
             if some ef data have not been filled, show error
             if nothing goes wrong, calls editCom
     */
    @Override
    public void onEditClicked()
    {
        if(view.getSubjectEt().isEmpty())
        {
            view.showSnackFillSubject();
        }
        else if(view.getSubjectEt().length() > 150)
        {
            view.showSnackLength();
        }
        else if(view.getMessageEt().isEmpty())
        {
            view.showSnackFillMsg();
        }
        else if(MyEnv.func.contains(MyAdditionalFunc.emergency_sms) && !view.getSmsEt().isEmpty() && !(MyString.containsOnlyDigit(view.getSmsEt())))
        {
            view.showSnackErrorSms();
        }
        else
        {
            boolean filled = true;
            boolean empty = false;

            if(!extrafieldList.isEmpty())
            {
                // Stops at the first new field with an empty question, or with empty choices for
                // types 2 and 4, so only one message is shown.
                for(int i=0; i<extrafieldList.size(); i++)
                {
                    if(extrafieldList.get(i).getQuestion().equals(""))
                    {
                        view.showSnackFillEf();
                        filled = false;
                        break;
                    }
                    if((extrafieldList.get(i).getId_typefield().equals("2") || extrafieldList.get(i).getId_typefield().equals("4")) && extrafieldList.get(i).getChoice().equals(""))
                    {
                        view.showSnackFillEf();
                        filled = false;
                        break;
                    }
                }
            }
            else
            {
                // With no new fields, the loop is skipped and the edit goes ahead.
                empty = true;
            }

            if(empty || filled)
            {
                editCom(setJsonParams());
            }
        }
    }
    /*
    requires: final String ef_pos, final boolean isChecked
    modifies: List<Extrafield> extrafieldList
    effects: iterate efList and find one with position equals to ef_pos
             sets this extra field as required if checked or not required if unchecked
     */
    @Override
    public void onEfCheckboxClicked(boolean checked, String ef_pos)
    {
        for(int i=0; i<extrafieldList.size(); i++)
        {
            // ef_pos is compared as a string against the position. Only the first match is
            // changed.
            if(ef_pos.equals(String.valueOf(extrafieldList.get(i).getPos())))
            {
                extrafieldList.get(i).setRequired(checked ? "1" : "0");
                break;
            }
        }
    }
    /*
    requires: final int position, final List<Chip> choicesList
    modifies: final List<Extrafield> extrafieldList
    effects: find extrafield in ef list with position equals to given (parameter) position
             remove choice (Chip) that has the same value(s)
             set extrafield's choice with the list (make from given choices list)
     */
    @Override
    public void onEfChoiceChanged(int position, List<Chip> choicesList)
    {
        for(int i=0; i<extrafieldList.size(); i++)
        {
            if(position == extrafieldList.get(i).getPos())
            {
                //combine all list elements into a single string and add to list then call method
                List<String> stringList = new ArrayList<>();
                for(int j=0; j<choicesList.size(); j++)
                {
                    stringList.add(choicesList.get(j).toString());
                }
                stringList = MyList.removeOccByValue(stringList);
                StringBuilder choicesStr = new StringBuilder();
                // Joined without a trailing comma: ["a","b"] becomes "a,b". This matches the comma
                // split used when existing fields are loaded.
                for(int j=0; j<stringList.size(); j++)
                {
                    choicesStr.append(stringList.get(j));
                    if(j < stringList.size()-1)
                    {
                        choicesStr.append(",");
                    }
                }
                extrafieldList.get(i).setChoice(choicesStr.toString());
            }
        }
    }
    /*
    requires: final int position, final String max
    modifies: final List<Extrafield> extrafieldList
    effects: find extrafield in ef list with position equals to given (parameter) position
             set its max with given str
     */
    @Override
    public void onEfMaxChanged(int position, String max)
    {
        for(int i=0; i<extrafieldList.size(); i++)
        {
            if(position == extrafieldList.get(i).getPos())
            {
                extrafieldList.get(i).setMax(max);
            }
        }
    }
    /*
    requires: final int position, final String texts
    modifies: final List<Extrafield> extrafieldList
    effects: iterate efList, find extrafield in ef list with position equals to given (parameter) position
             set its question str with given str
     */
    @Override
    public void onEfQuestionChanged(int position, String texts)
    {
        //set efList question
        for(int i=0; i<extrafieldList.size(); i++)
        {
            if(position == extrafieldList.get(i).getPos())
            {
                extrafieldList.get(i).setQuestion(texts);
            }
        }
    }
    /*
            requires: -
            modifies: List<String> existingFileList, List<String> fileDeletedList
            effects: move chosen file from existing file list to deleted list and notify item removal
                     if there is no any file left in the list, hide recycle view
     */
    @Override
    public void onExistingFileDeleteClicked(int index)
    {
        // Added to fileDeletedList before it is removed, so the name is not lost. The server
        // deletion is only sent when the edit is saved. index must be valid in existingFileList.
        fileDeletedList.add(existingFileList.get(index));
        existingFileList.remove(index);

        view.notifyItemRemoved(index,true);

        if(existingFileList.isEmpty())
        {
            view.hideExistingFileRecyclerView();
        }
    }
    /*
        requires: -
        modifies: -
        effects: based on extension of chosen file, it either starts intent image if it is image or
                 intent pdf viewer if it is pdf. if there is exception handled when intent to pdf viewer,
                 open the in-app pdf activity
    */
    @Override
    public void onExistingFileNameClicked(int index)
    {
        String extensionType = Extension.getExtensionType(MyFileUtils.getExtension(existingFileList.get(index)));
        if(extensionType != null)
        {
            switch(extensionType)
            {
                case "image" : view.intentImageActivity(existingFileList.get(index));
                    break;

                // With no external PDF viewer installed, the in-app PDF activity is opened
                // instead. Types other than image and pdf are ignored.
                case "pdf"   : try
                {
                    view.intentPdfViewer(existingFileList.get(index));
                }
                catch (ActivityNotFoundException e)
                {
                    view.intentPdfActivity(existingFileList.get(index));
                }
                    break;
            }
        }

    }
    /*
    requires:
    modifies: boolean expirySw
    effects: if expiration switch is on and pressed, shows the expiry section
     */
    @Override
    public void onExpirySwitchClicked(boolean checked, boolean pressed)
    {
        expirySw = (pressed && checked);

        if(expirySw)
        {
            view.showExpiryLayout();
        }
        else
        {
            view.hideExpiryLayout();
        }
    }
    /*
    requires: -
    modifies: List<Extrafield> extrafieldList
    effects: creates a new extrafield of the chosen type, adds it to the list and to the view
     */
    @Override
    public void onExtrafieldChoiceClicked(int typeEf)
    {
        String typeField = "";
        // efPosition only ever grows, so positions stay unique after deletions. Adding three
        // fields, deleting the second and adding one more gives positions 1, 3 and 4. The
        // onEf*Changed methods find their field by this position.
        efPosition++;
        efQuantity++;
        if(efQuantity > 0)
        {
            view.showEfRequired();
        }
        else
        {
            view.hideAnswerLayout();
        }

        Extrafield ef = new Extrafield();
        ef.setPos(efPosition);
        ef.setQuestion("");
        ef.setRequired("0");
        // The dialog types map to server type ids: TEXT "1", SELECT "2", NUMBER "3", CHECK "4".
        // Choice and max start as "" so that the checks in onEditClicked and setJsonParams never
        // meet null for types 2 and 4.
        switch(typeEf)
        {
            case TEXT : typeField = "1";
                        ef.setId_typefield(typeField);
                        break;
            case NUMBER: typeField = "3";
                        ef.setId_typefield(typeField);
                        break;
            case SELECT:typeField = "2";
                        ef.setId_typefield(typeField);
                        ef.setChoice("");
                        break;
            case CHECK: typeField = "4";
                        ef.setId_typefield(typeField);
                        ef.setChoice("");
                        ef.setMax("");
                        break;
        }
        extrafieldList.add(ef);

        switch(typeEf)
        {
            case TEXT : view.addTextExtrafield(efPosition, ef);
                        break;
            case NUMBER: view.addTextExtrafield(efPosition, ef);
                        break;
            // typeEf == CHECK is false in this branch and true in the next, so a single method
            // draws both choice kinds.
            case SELECT: view.addChoiceExtrafield(efPosition, (typeEf == CHECK), ef);
                        break;
            case CHECK: view.addChoiceExtrafield(efPosition, (typeEf == CHECK), ef);
                        break;
        }
    }
    /*
    requires: List<String> fileList
    modifies: -
    effects: delete chosen file name from list and notify the adapter then if file list is empty, hide list
     */
    @Override
    public void onFileDeleteClicked(int index)
    {
        // Only the local pick list changes. Nothing has been uploaded for this file yet.
        fileList.remove(index);
        view.notifyItemRemoved(index, false);

        if(fileList.isEmpty())
        {
            view.hideFileRecyclerView();
        }
    }
    /*
    requires: String filename pick result from view
    modifies: List<String> fileList
    effects: add the chosen file to file list then notify the adapter
     */
    @Override
    public void onFileSelected(final String filename)
    {
        // The same file may be added twice, and then it is uploaded twice.
        fileList.add(filename);

        view.notifyDataSetChanged();
        view.showFileRecyclerView();
    }
    /*
    requires: boolean checked
    modifies: boolean limitSw
    effects: if answer limit switch is on and pressed, shows the answer limit section
     */
    @Override
    public void onLimitSwitchClicked(boolean checked, boolean pressed)
    {
        limitSw = (pressed && checked);

        if(limitSw)
        {
            view.showLimitLayout();
        }
        else
        {
            view.hideLimitLayout();
        }
    }
    /*
    requires: boolean checked
    modifies: boolean notify
    effects: if checked, set notify as true
             if not, set it as false
     */
    @Override
    public void onNotifyChecked(boolean checked, boolean pressed)
    {
        notify = (checked && pressed);
    }
    /*
    requires: -
    modifies: appOnForeground state
    effects: marks the app as not in foreground
     */
    @Override
    public void onPause()
    {
        MyState.appOnForeground = false;
    }
    /*
    requires: -
    modifies: -
    effects: implements intent to pick file
     */
    @Override
    public void onPermissionGranted()
    {
        view.intentPickFile();
    }
    /*
    requires: int checkedId
    modifies: int priority, int priorityCgId
    effects: if a chip is checked, according to the id, set priority value and layout status
             (if high value set, show the sms til and if other, hide it)
             if nothing is checked, restore the previous selection
     */
    @Override
    public void onPriorityChecked(int checkedId)
    {
        // -1 means no chip is checked. The previous chip is re-selected so that one priority
        // always stays chosen.
        if(checkedId != -1)
        {
            priorityCgId = checkedId;
            // Priority is taken from the chip's label: low 1, medium 2, high 3. A label matching
            // none of them keeps the previous value.
            if(view.getPriorityCg(priorityCgId).equals(view.getStringLow()))
            {
                priority = 1;
            }
            else if(view.getPriorityCg(priorityCgId).equals(view.getStringMedium()))
            {
                priority = 2;
            }
            else if(view.getPriorityCg(priorityCgId).equals(view.getStringHigh()))
            {
                priority = 3;
            }
            // The SMS field is only offered for high priority when the emergency SMS function is
            // enabled.
            if(MyEnv.func.contains(MyAdditionalFunc.emergency_sms) && view.getPriorityCg(priorityCgId).equals(view.getStringHigh()))
            {
                view.showSmsTil();
            }
            else
            {
                view.hideSmsTil();
            }
        }
        else
        {
            view.setPriorityCg(priorityCgId);
        }
    }
    /*
    requires: boolean priority value probably has been changed
    modifies: boolean prioritySw
    effects: if priority is set and pressed, show priority layout
     */
    @Override
    public void onPrioritySwitched(boolean checked, boolean pressed)
    {
        if(checked && pressed)
        {
            prioritySw = true;
            view.showPriorityLayout();
        }
        else
        {
            prioritySw = false;
            view.hidePriorityLayout();
        }
    }
    /*
    requires: -
    modifies: appOnForeground state
    effects: check token and set everything up
     */
    @Override
    public void onResume()
    {
        MyState.appOnForeground = true;
        new CheckToken(view.getContext());
        view.setFileRecyclerAdapter();
        view.setExistingFileRecyclerAdapter();
        // The views are filled from comDetail once; a later resume (after the file picker or any
        // pause) keeps what the user changed.
        if(!comLoaded) setAllData();
    }
    /*
    requires: int efDialogSelectedChoice
    modifies: -
    effects: set efDialogSelectedChoice equals with input
     */
    @Override
    public void setEfDialogSelectedChoice(int efDialogSelectedChoice)
    {
        this.efDialogSelectedChoice = efDialogSelectedChoice;
    }
    /*
    requires: -
    modifies: -
    stdout: -
    effects: it takes the related fields(edittext etc) and put them into Json object to be forwarded to the server
     */
    @Override
    public JSONObject setJsonParams()
    {
        JSONObject jsonParams = new JSONObject();

        try
        {
            jsonParams.put("id",comDetail.getId());
            jsonParams.put("ident",ident);
            jsonParams.put("environment",view.getEnv());
            jsonParams.put("message",(view.getMessageEt() != null) ? view.getMessageEt() : "");
            jsonParams.put("subject",(view.getSubjectEt() != null) ? view.getSubjectEt() : "");

            // iduser falls back to 0 without preferences.
            jsonParams.put("iduser",(prefs != null) ? prefs.getInt("iduser") : 0);
            jsonParams.put("notif",notify);

            //if priority status is true, get the priority value and put it to jsonParams
            if(prioritySw)
            {
                jsonParams.put("importance_id", priority);
                // time_limit is only sent with priority on, the emergency SMS function enabled and
                // a non-empty SMS field.
                if (MyEnv.func.contains(MyAdditionalFunc.emergency_sms) && !view.getSmsEt().isEmpty())
                {
                    jsonParams.put("time_limit", view.getSmsEt());
                }
            }
            //if expiry date is available add data to jsonParams
            if(expirySw)
            {
                jsonParams.put("date_expiry", 1);
                // The date is sent through MyString.dateToSqlDate and the time as shown (HH:mm).
                // The flag keys carry 1 or 0.
                jsonParams.put("datecomExpiry", MyString.dateToSqlDate(view.getDateExpiryEt()));
                jsonParams.put("timecomExpiry", view.getTimeExpiryEt());
            }
            else
            {
                jsonParams.put("date_expiry", 0);
            }
            //if answerSw status is true, get answerSw value and put it to jsonParams
            if(answerSw)
            {
                jsonParams.put("answer_possibility", 1);
                if(limitSw)
                {
                    jsonParams.put("date_limit_answer", 1);
                    jsonParams.put("datecomLimitAnswer", MyString.dateToSqlDate(view.getDateLimitEt()));
                    jsonParams.put("timecomLimitAnswer", view.getTimeLimitEt());
                }
                else
                {
                    jsonParams.put("date_limit_answer", 0);
                }

                //Extrafield to be deleted
                JSONArray efToDel = new JSONArray();
                for(Extrafield ef : efExistingToDelList)
                {
                    efToDel.put(ef.getId());
                }
                jsonParams.put("eftodelete", efToDel);

                if(!extrafieldList.isEmpty())
                {
                    JSONArray complementaryInfoJsonArr = new JSONArray();
                    if (extrafieldList.size() > 0)
                    {
                        for (int i = 0; i < extrafieldList.size(); i++)
                        {
                            JSONObject complementaryInfo = new JSONObject();
                            complementaryInfo.put("id_typefield", extrafieldList.get(i).getId_typefield());
                            complementaryInfo.put("question", extrafieldList.get(i).getQuestion());
                            complementaryInfo.put("required", extrafieldList.get(i).getRequired());

                            if (extrafieldList.get(i).getId_typefield().equals("2") || extrafieldList.get(i).getId_typefield().equals("4"))
                            {
                                complementaryInfo.put("values", extrafieldList.get(i).getChoice());
                            }
                            if (extrafieldList.get(i).getId_typefield().equals("4"))
                            {
                                complementaryInfo.put("max", extrafieldList.get(i).getMax());
                            }

                            complementaryInfoJsonArr.put(complementaryInfo);
                        }
                    }
                    jsonParams.put("extrafield", complementaryInfoJsonArr);
                }
            }
            else
            {
                jsonParams.put("answer_possibility", 0);
            }
        }
        catch (JSONException e)
        {
            // Any put failure returns null, which editCom reports as an error without sending
            // anything.
            jsonParams = null;
        }
        return jsonParams;
    }
    /*
    requires: List<String> fileList
    modifies: -
    effects: uploads each chosen file under its slugified name with a random 4-digit suffix
     */
    @Override
    public void uploadFile()
    {
        for(String filename : fileList)
        {
            // Random 0 to 9999, padded to four digits: 42 becomes "0042". The file id is the
            // slugified base name, "-", then these digits.
            String identity = String.format(Locale.getDefault(), "%04d", new Random().nextInt(10000));
            String fileId = MySlug.slugify(MyFileUtils.getNameWithoutExtension(filename))+"-"+identity;
            model.uploadFileRequest(filename, fileId, String.valueOf(ident), String.valueOf(comDetail.getId()));
        }
    }
    /*
    requires: JSONObject response
    modifies: progressBar's status
    effects: if result is success, finish activity with success
             if result is not successful ("RESP") or can't parse json, hide progress and showSnackError
    */
    @Override
    public void uploadFileResponse(JSONObject response)
    {
        if(response != null)
        {
            try
            {
                if(response.getString("RESP").equals("1"))
                {
                    // Every upload has its own response, and the first success from either upload
                    // or edit finishes the screen.
                    view.finishActivityWithSuccess();
                }
                else
                {
                    view.hideProgress();
                    view.showSnackError();
                }
            }
            catch (JSONException e)
            {
                //can't retrieve the response
                view.hideProgress();
                view.showSnackError();
            }
        }
        else
        {
            view.hideProgress();
            view.showSnackError();
        }
    }
}
