/*
 * Shows the detail of one item (tribe name, subject, message, limit, attached files and
 * extra-field questions) and lets the user answer it with yes/no buttons and an optional comment.
 * Every user event is forwarded to ComDetailPresenter, which calls back into the View methods
 * below to fill text, build widgets and show or hide sections. The extra-field widgets are built
 * at runtime and push each answer into the presenter through setEfAnswerMap as it changes.
 * Download completions arrive through a broadcast receiver that is registered in onCreate and
 * unregistered in onDestroy. The presenter is created inside initView, and setRecyclerAdapter must
 * run before notifyDataSetChanged because fileAdapter stays null until then.
 */
package com.tordatix.clubapp.contract.com_detail;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com_edit.ComEditActivity;
import com.tordatix.clubapp.contract.extrafield.ExtrafieldActivity;
import com.tordatix.clubapp.contract.invite_mem.InviteMemActivity;
import com.tordatix.clubapp.contract.participation.ParticipationActivity;
import com.tordatix.clubapp.contract.viewer_image.ViewerImageActivity;
import com.tordatix.clubapp.contract.viewer_pdf.ViewerPdfActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPermission;
import com.tordatix.clubapp.my_model.ComDetail;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ComDetailActivity extends AppCompatActivity implements ComDetailMvp.View, PopupMenu.OnMenuItemClickListener {
    //---------- Field ----------
    //start activity
    private static final int REQ_COMINVITE = 1;

    //object
    private ComDetailMvp.Presenter presenter;
    /**
     * Created only in setRecyclerAdapter, so it is null until the presenter asks for the adapter.
     */
    private FileAdapter fileAdapter;
    /**
     * Rebuilt from the menu resource each time showMenuOption runs.
     */
    private PopupMenu popup;

    //view
    private ConstraintLayout mainframe;
    private RelativeLayout progressLayout;
    private RelativeLayout ynLayout;
    private RelativeLayout headerLayout;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private TextView tribeTv; //nameTv
    private TextView subjectTv; //functionTv
    private TextView msgTv;
    private TextView limitTv;
    private ImageView menuIv;
    private LinearLayout possibilityAnswerLayout;
    private LinearLayout limitLayout;
    private LinearLayout extrafieldLayout;
    private LinearLayout fileLayout;
    private LinearLayout commentSwitchLayout;
    private LinearLayout commentLayout;
    private LinearLayout efDividerLayout;
    private Button yesButton;
    private Button noButton;
    private EditText commentEt;
    private RecyclerView fileRecyclerView;
    private Switch commentSw;
    private Toolbar toolbar;
    private View divider;

    //--------------------------------------------------
    // Method override
    //--------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_detail);

        //init
        initView();
        // The receiver gets every download-complete broadcast, not only this screen's downloads,
        // so the presenter decides by id which one matters. It must stay paired with the
        // unregister call in onDestroy.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        //listener
        menuIv.setOnClickListener(v -> presenter.onMenuClicked());
        refreshLayout.setOnRefreshListener(() -> presenter.onRefreshSwiped());
        yesButton.setOnClickListener(v -> presenter.onSaveComClicked());
        noButton.setOnClickListener(v -> presenter.onCancelClicked());
        // isPressed is true only for a real touch, so the presenter can tell a user toggle from
        // the programmatic setChecked calls made in setCommentChecked.
        commentSw.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onCommentSwChecked(buttonView.isPressed(), isChecked));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_COMINVITE:
                if(resultCode == RESULT_OK) {
                    // Only an OK result carrying fromInvite equal to 1 closes this screen; a
                    // missing extra reads as 0 and leaves it open.
                    if(data.getIntExtra("fromInvite", 0) == 1) {
                        finishActivity();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(onDownloadComplete);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Ids come from menu_com_detail; any other id returns false so the menu's default handling
        // still applies.
        switch (item.getItemId()) {
            case R.id.view_list:
                presenter.onViewsListClicked();
                return true;
            case R.id.invite_member:
                presenter.onInviteMemberClicked();
                return true;
            case R.id.extrafield:
                presenter.onExtrafieldClicked();
                return true;
            case R.id.edit_com:
                presenter.onEditComClicked();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MyPermission.PERMISSION_REQUEST : {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    MyPermission.showMessageSettings(this);
                } else if (grantResults.length > 0) {
                    //permission granted
                    presenter.onPermissionGranted();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    //--------------------------------------------------
    // Method
    //--------------------------------------------------

    //---------- Listener ----------
    private FileAdapter.OnDownloadClickListener onDownloadClickListener = new FileAdapter.OnDownloadClickListener() {
        @Override
        public void onDownloadClicked(String url, String fileName) {
            presenter.onDownloadClicked(url, fileName);
        }
    };

    private FileAdapter.OnFileClickListener onFileClickListener = new FileAdapter.OnFileClickListener() {
        @Override
        public void onImageClicked(String fileName) {
            presenter.onImageClicked(fileName);
        }

        @Override
        public void onPdfClicked(String fileName) {
            presenter.onPdfClicked(fileName);
        }
    };

    /**
     * Receives DownloadManager completion broadcasts; the id falls back to -1 when the broadcast
     * carries no download id.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            presenter.onDownloadCompete(id);
        }
    };

    //---------- Self ----------
    private void initView() {
        mainframe = findViewById(R.id.mainframe);
        progressLayout = findViewById(R.id.progressLayout);
        ynLayout = findViewById(R.id.ynLayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        scrollView = findViewById(R.id.scrollView);
        tribeTv = findViewById(R.id.nameTv);
        subjectTv = findViewById(R.id.functionTv);
        msgTv = findViewById(R.id.msgTv);
        limitTv = findViewById(R.id.limitTv);
        menuIv = findViewById(R.id.menuIv);
        possibilityAnswerLayout = findViewById(R.id.possibilityAnswerLayout);
        limitLayout = findViewById(R.id.limitLayout);
        extrafieldLayout = findViewById(R.id.extrafieldLayout);
        fileLayout = findViewById(R.id.fileLayout);
        commentSwitchLayout = findViewById(R.id.commentSwitchLayout);
        commentLayout = findViewById(R.id.commentLayout);
        efDividerLayout = findViewById(R.id.efDividerLayout);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        commentEt = findViewById(R.id.commentEt);
        divider = findViewById(R.id.divider);
        headerLayout = findViewById(R.id.headerLayout);
        toolbar = findViewById(R.id.toolbar);
        fileRecyclerView = findViewById(R.id.fileRecyclerView);
        commentSw = findViewById(R.id.commentSw);
        setColor();
        setBackArrow();
        presenter = new ComDetailPresenter(this);
    }

    private void setBackArrow() {
        // The title is blanked so the toolbar shows only the back arrow and no default label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //back arrow button at upper left
        // The back arrow goes through the presenter rather than finishing directly, so the
        // presenter can first ask about unsaved changes.
        toolbar.setNavigationOnClickListener(v -> presenter.onBackPressed());
    }

    /**
     * Each color is parsed from the string held in MyEnv; any exception, such as an unparsable or
     * absent value, falls back to the matching color resource, so one bad value does not affect
     * the other two.
     */
    private void setColor() {
        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        } catch(Exception e) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        try {
            headerLayout.setBackgroundColor(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }
    }

    //--------------------------------------------------
    // Method Mvp
    //--------------------------------------------------

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Bundle getBundle() {
        // Extras of the launching intent; null when the intent carried none.
        return getIntent().getExtras();
    }

    @Override
    public String getCommentEt() {
        return commentEt.getText().toString();
    }

    @Override
    public String getStringChoicesMax() {
        return getString(R.string.choicesmax);
    }

    @Override
    public String getStringRequired() {
        return getString(R.string.required);
    }

    @Override
    public void clearEfLayout() {
        extrafieldLayout.removeAllViews();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void finishActivityWithBackPress() {
        // Goes through the normal back handling instead of a plain finish.
        onBackPressed();
    }

    @Override
    public void finishActivityWithSuccess() {
        // The toast is shown before finish so the confirmation stays visible after the screen
        // closes.
        showToastSaved();
        finish();
    }

    @Override
    public void hideCommentLayout() {
        commentLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideEfLayout() {
        efDividerLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideFileLayout() {
        fileLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLimitLayout() {
        limitLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideMenu() {
        menuIv.setVisibility(View.GONE);
    }

    @Override
    public void hidePossibilityAnswer() {
        possibilityAnswerLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        // hideProgress and showProgress swap between the loading layout and the main frame, so
        // exactly one of them is visible.
        progressLayout.setVisibility(View.GONE);
        mainframe.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideYesNoLayout() {
        ynLayout.setVisibility(View.GONE);
    }

    @Override
    public void intentBrowser(String fileUrl) {
        // FLAG_ACTIVITY_NEW_TASK lets the browser or viewer app open in its own task.
        Intent insta = new Intent();
        insta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        insta.setAction(Intent.ACTION_VIEW);
        insta.setData(Uri.parse(fileUrl));
        startActivity(insta);
    }

    @Override
    public void intentComEditActivity(ComDetail comDetail, JSONObject efJson, ArrayList<String> existingFileList, String ident) {
        Intent i = new Intent(this, ComEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("comDetail", comDetail);
        bundle.putString("ident", ident);
        bundle.putStringArrayList("existingFileList", existingFileList);
        if(efJson != null) {
            bundle.putString("efJson", efJson.toString());
        }
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void intentExtrafieldActivity(JSONObject efJson, int ident, int comId) {
        Intent i = new Intent(this, ExtrafieldActivity.class);
        Bundle bundle = new Bundle();
        if(efJson != null) {
            bundle.putString("efJson", efJson.toString());
        }
        bundle.putBoolean("com", true);
        bundle.putInt("ident", ident);
        bundle.putInt("comId", comId);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void intentImageActivity(String fileName) {
        Intent i = new Intent(this, ViewerImageActivity.class);
        i.putExtra("url", fileName);
        startActivity(i);
    }

    @Override
    public void intentInviteMemActivity(int ident, int comId, ArrayList<Integer> comInvitedIduserlist) {
        Intent i = new Intent(this, InviteMemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ident", ident);
        bundle.putInt("comId", comId);
        bundle.putBoolean("comAfter", true);
        bundle.putBoolean("com", true);
        bundle.putIntegerArrayList("comInvitedIduserlist", comInvitedIduserlist);
        i.putExtras(bundle);
        startActivityForResult(i, REQ_COMINVITE);
    }

    @Override
    public void intentParticipationActivity(String comInvitedMember) {
        Intent i = new Intent(this, ParticipationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("comInvitedMemberJson", comInvitedMember);
        bundle.putBoolean("com", true);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void intentPdfActivity(String fileName) {
        Intent i = new Intent(this, ViewerPdfActivity.class);
        i.putExtra("url", fileName);
        startActivity(i);
    }

    @Override
    public void intentPdfViewer(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uri), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void notifyDataSetChanged() {
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void print(String text) {
        Log.d(getString(R.string.print), text);
    }

    @Override
    public void setCommentChecked(boolean gotoComment) {
        if(gotoComment) {
            commentSw.setChecked(true);
            showCommentLayout();
        } else {
            commentSw.setChecked(false);
            hideCommentLayout();
        }
    }

    @Override
    public void setEfCheck(String efiId, String choicesMax, String title, final List<String> answerList, List<String> possibilityList, boolean isLast) {
        //title below a line
        //list of choice that is checkbox with ture or false

        List<CheckBox> checkBoxList = new ArrayList<>();

        //layout
        final RadioGroup layout = new RadioGroup(mainframe.getContext());
        layout.setOrientation(RadioGroup.VERTICAL);

        //title text
        TextView tv = new TextView(mainframe.getContext());
        tv.setText(title);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(12,0,0,10);
        layout.addView(tv);

        //checkbox
        for(int i = 0 ; i < possibilityList.size() ; i++) {
            checkBoxList.add(new CheckBox(mainframe.getContext()));
            checkBoxList.get(i).setText(possibilityList.get(i));
            layout.addView(checkBoxList.get(i));

            // The listener reads checkBoxList, which holds every box by the time any of them can
            // be toggled.
            checkBoxList.get(i).setOnCheckedChangeListener((buttonView, isChecked) -> {
                //set val in map
                //prepare data
                int currentCount = 0;
                String val;
                StringBuilder response = new StringBuilder("{\"val\":[");
                //count checked
                for(int j = 0 ; j < checkBoxList.size() ; j++) {
                    if(checkBoxList.get(j).isChecked()) {
                        currentCount++;
                    }
                }
                //uncheck the clicked checkbox when over the max
                if(!choicesMax.isEmpty()) {
                    boolean stopNow = false;
                    if (currentCount > Integer.valueOf(choicesMax)) {
                        // The clicked box is found by comparing labels, so with duplicate labels
                        // the first box with that text is the one unchecked. Unchecking it fires
                        // this same listener again, which writes the reduced answer before this
                        // outer pass writes the same value.
                        for (int k = 0; k < checkBoxList.size(); k++) {
                            if (!stopNow) {
                                if (buttonView.getText().toString().equals(checkBoxList.get(k).getText().toString())) {
                                    checkBoxList.get(k).setChecked(false);
                                    currentCount--;
                                    stopNow = true;
                                }
                            }
                        }
                    }
                }
                //get val
                int x = 1;
                for(int i2 = 0 ; i2 < checkBoxList.size() ; i2++) {
                    if(checkBoxList.get(i2).isChecked()) {
                        response.append("\"");
                        response.append(checkBoxList.get(i2).getText().toString().replace("\\", "\\\\").replace("\"", "\\\""));
                        response.append("\"");
                        x++;
                    }
                    if(checkBoxList.get(i2).isChecked() && x <= currentCount) {
                        response.append(",");
                    }
                }
                response.append("]}");
                // x still equal to 1 means no box is checked, and the answer is stored as an empty
                // string rather than an empty array.
                val = (x == 1) ? "" : response.toString();
                //insert in map
                presenter.setEfAnswerMap(efiId, val);
            });
        }

        // Restoring saved answers calls setChecked, which fires the listener above. The
        // presenter's answer map is therefore refilled from the saved values, and the same
        // choicesMax limit applies while restoring.
        if(!answerList.isEmpty()) {
            //set checkbox
            for (int i = 0; i < possibilityList.size(); i++) {
                for(int i2 = 0 ; i2 < answerList.size() ; i2++) {
                    if(checkBoxList.get(i).getText().toString().equals(answerList.get(i2))) {
                        checkBoxList.get(i).setChecked(true);
                    }
                }
            }
        }

        // Bottom padding separates this question from the next one; the last question gets none.
        if(!isLast) {
            layout.setPadding(0,0,0,50);
        }

        extrafieldLayout.addView(layout);
    }

    @Override
    public void setEfNumber(final String efiId, String title, String answer, boolean isLast) {
        //direct write number
        //number keyboard

        TextInputLayout layout = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        layout.setHint(title);

        EditText et = new TextInputEditText(mainframe.getContext());
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.setEfAnswerMap(efiId, s.toString());
                if(s.toString().length() == 0) {
                    presenter.setEfAnswerMap(efiId, "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watcher is attached before setText, so a restored answer is written into the
        // presenter's map straight away.
        if(answer != null) {
            et.setText(answer);
        }

        layout.addView(et);

        if(!isLast) {
            layout.setPadding(0,0,0,70);
        }

        extrafieldLayout.addView(layout);
    }

    @Override
    public void setEfSelect(String efiId, String title, final String answer, List<String> possibilityList, boolean isLast) {
        //title below a line
        //list of possibility
        //select 1 in possibility

        List<RadioButton> radioButtonList = new ArrayList<>();

        //layout
        final RadioGroup layout = new RadioGroup(mainframe.getContext());
        layout.setOrientation(RadioGroup.VERTICAL);

        //title text
        TextView tv = new TextView(mainframe.getContext());
        tv.setText(title);
        tv.setPadding(12,0,0,10);
        tv.setTextColor(Color.BLACK);
        layout.addView(tv);

        //radio buttons
        for(int i = 0 ; i < possibilityList.size() ; i++) {
            radioButtonList.add(new RadioButton(mainframe.getContext()));
            radioButtonList.get(i).setText(possibilityList.get(i));
            layout.addView(radioButtonList.get(i));

            // Unchecks are ignored, because the group unchecks the previous button whenever
            // another one is checked.
            radioButtonList.get(i).setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) {
                    presenter.setEfAnswerMap(efiId, buttonView.getText().toString());
                }
            });
        }

        //set radiobutton
        if(answer != null) {
            for (int i = 0; i < possibilityList.size(); i++) {
                if(answer.equals(radioButtonList.get(i).getText().toString())) {
                    radioButtonList.get(i).setChecked(true);
                    break;
                }
            }
        }

        if(!isLast) {
            layout.setPadding(0,0,0,50);
        }

        extrafieldLayout.addView(layout);
    }

    @Override
    public void setEfText(final String efiId, String title, String answer, boolean isLast) {
        //direct write text
        TextInputLayout layout = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        layout.setHint(title);

        EditText et = new TextInputEditText(mainframe.getContext());
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.setEfAnswerMap(efiId, s.toString());
                if(s.toString().length() == 0) {
                    presenter.setEfAnswerMap(efiId, "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if(answer != null) {
            et.setText(answer);
        }

        layout.addView(et);

        if(!isLast) {
            layout.setPadding(0,0,0,70);
        }

        extrafieldLayout.addView(layout);
    }

    @Override
    public void setMessage(String message) {
        msgTv.setText(message);
    }

    @Override
    public void setOptionnalCom(String text) {
        commentEt.setText(text);
    }

    @Override
    public void setRecyclerAdapter() {
        fileAdapter = new FileAdapter(presenter.getImageList(),
                presenter.getPdfList(),
                presenter.getSpreadsheetList(),
                presenter.getTextList(),
                onDownloadClickListener,
                onFileClickListener);
        fileRecyclerView.setAdapter(fileAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        fileRecyclerView.setLayoutManager(mLayoutManager);
        fileRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setSubject(String subject) {
        subjectTv.setText(subject);
    }

    @Override
    public void setTribeName(String tribeName) {
        tribeTv.setText(tribeName);
    }

    @Override
    public void showCommentLayout() {
        commentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDiscardChangeDialog(boolean goBack) {
        //Alert Dialog
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.discard_change));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                (dialog, which) -> {
                    presenter.onDiscardClicked(goBack);
                    dialog.dismiss();
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    @Override
    public void showEfLayout() {
        efDividerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFileLayout() {
        fileLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLimitLayout(String limit) {
        limitLayout.setVisibility(View.VISIBLE);
        limitTv.setText(limit);
    }

    @Override
    public void showMenu() {
        menuIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMenuOption() {
        popup = new PopupMenu(this, menuIv);
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(R.menu.menu_com_detail, popup.getMenu());
        popup.getMenu().findItem(R.id.view_list).setVisible(true);
        popup.getMenu().findItem(R.id.invite_member).setVisible(true);
        popup.getMenu().findItem(R.id.extrafield).setVisible(true);
        popup.getMenu().findItem(R.id.edit_com).setVisible(true);
        popup.show();
    }

    @Override
    public void showMsgDlComplete() {
        Toast.makeText(this, getResources().getString(R.string.dl_complete), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMsgDlProgress() {
        Toast.makeText(this, getResources().getString(R.string.dl_progress), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPossibilityAnswer() {
        possibilityAnswerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        // Also stops the swipe-refresh spinner, so a pull-to-refresh that triggers a reload does
        // not leave it spinning behind the progress layout.
        progressLayout.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showSnackAnswerEf() {
        Snackbar.make(mainframe, getString(R.string.answer_requiredef), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackErrorCom() {
        Snackbar.make(mainframe, getString(R.string.errorcom), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToastSaved() {
        Toast.makeText(this, getString(R.string.com_saved), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showYesNoLayout() {
        ynLayout.setVisibility(View.VISIBLE);
    }
}
