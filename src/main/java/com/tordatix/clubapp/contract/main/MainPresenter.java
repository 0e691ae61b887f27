/*
 * Runs the main screen's logic. On creation it sends a notification tap, read from the view's
 * bundle, to the matching fragment. It also asks the model for the club's configuration ("slug")
 * and for unseen counts, and it handles logout. Requests go out through MainModel, and the replies
 * come back through getSlugResponse, hasUnseenResponse and logoutResponse, which update the view.
 * The slug reply is written into static MyEnv fields; the participation screens read these for
 * their colors. Each onResume starts the cycle again: a token check, then the slug request, and
 * only after a successful slug reply, the unseen request.
 */
package com.tordatix.clubapp.contract.main;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;

import org.json.JSONException;
import org.json.JSONObject;

public final class MainPresenter implements MainMvp.Presenter
{
    private MainMvp.View view;
    private MainMvp.Model model;
    private MyPreferences myPref;

    public MainPresenter(){}

    MainPresenter(MainMvp.View mainView)
    {
        this.view = mainView;
        this.model = new MainModel(this, mainView.getContext());
        // Reuses the MyPreferences singleton when an instance already exists; otherwise it creates
        // one with the application context.
        this.myPref = (MyPreferences.noOfInstance >0 ?
                MyPreferences.getInstance() : MyPreferences.getInstance(mainView.getAppContext()));

        // Must run last in the constructor because it reads the view's bundle and myPref.
        hasUserClickedOnNotif();
    }

    private void hasUserClickedOnNotif()
    {
        if (view.getBundle() != null && view.getBundle().containsKey("path"))
        {
            String path = view.getBundle().getString("path");
            // The key is removed so that the same bundle cannot route the user a second time if it
            // is read again.
            view.getBundle().remove("path");
            if (path != null)
            {
                // Unknown path values do nothing, so the default screen stays.
                switch (path)
                {
                    case "part":
                        // Stays 0 when the notification carried no "iditem".
                        int eventId = 0;
                        if (view.getBundle().containsKey("iditem"))
                            eventId = view.getBundle().getInt("iditem");

                        // Only sets the flag when it is absent; an existing value, even false, is
                        // left as it is.
                        if (!myPref.contains("goFromNotifToEvent"))
                            myPref.putBoolean("goFromNotifToEvent", true);

                        view.loadFragmentEvent(eventId);
                        break;
                    case "com":
                        view.loadFragmentCom();
                        break;
                    case "invite":
                        view.loadFragmentTribe();
                        break;
                }
            }
        }
    }


    @Override
    public void attachView(MainMvp.View mainView)
    {
        this.view = mainView;
    }

    @Override
    public void getSlug()
    {
        // The progress indicator is hidden again on every path, either in the error branch below
        // or in getSlugResponse.
        view.showProgress();

        JSONObject jsonRequest = new JSONObject();
        try
        {
            jsonRequest.put("slug", view.getStringSlug());
        }
        catch (Exception e)
        {
            // A null request marks the build failure, so the error branch below runs instead of a
            // network call.
            jsonRequest = null;
        }

        if (jsonRequest != null)
            this.model.getSlugRequest(jsonRequest);
        else {
            view.showSnackError();
            view.hideProgress();
        }
    }

    @Override
    public void getSlugResponse(JSONObject response)
    {
        if (response != null)
        {
            try
            {
                // "RESP" equal to "1" is the only success value. A missing "RESP" or "MSG" throws
                // JSONException and falls through to the shared error handling at the end.
                if (response.getString("RESP").equals("1"))
                {
                    JSONObject responseMsg = response.getJSONObject("MSG");

                    // Missing fields default to 0 or null. MyEnv is static, so these values
                    // persist across screens until the next successful reply overwrites them.
                    MyEnv.id = responseMsg.has("id") ?
                            responseMsg.getInt("id") : 0;

                    MyEnv.overall = responseMsg.has("overall") ?
                            responseMsg.getInt("overall") : 0;

                    MyEnv.func = responseMsg.has("func") ?
                            responseMsg.getString("func") : null;

                    MyEnv.url = responseMsg.has("default_url") ?
                            responseMsg.getString("default_url") : null;

                    MyEnv.colorPrimary = responseMsg.has("app_primary") ?
                            responseMsg.getString("app_primary") : null;

                    MyEnv.colorPrimaryDark = responseMsg.has("app_primary_dark") ?
                            responseMsg.getString("app_primary_dark") : null;

                    MyEnv.colorAccent = responseMsg.has("app_accent") ?
                            responseMsg.getString("app_accent") : null;

                    view.initViewWithSlugInfo();
                    view.setNavHeadTv(myPref.getCurrentLogin());
                    // Shows the first character of the login in upper case, e.g. "abc" shows "A";
                    // none once a token check has cleared the login.
                    view.setAccountTv(myPref.getCurrentLogin().substring(0, Math.min(1, myPref.getCurrentLogin().length())).toUpperCase());

                    // A one-shot flag: it opens the com fragment once and is removed right away.
                    if (myPref.contains("fromInviteCom"))
                    {
                        view.loadFragmentCom();
                        myPref.remove("fromInviteCom");
                    }

                    // Unseen counts are requested only after a successful slug reply, not when the
                    // slug request fails.
                    hasUnseen();
                }
                else
                    view.showSnackError();

                view.hideProgress();
                // The return skips the error handling below. A JSONException thrown partway
                // through still reaches it, which shows the error and hides progress.
                return;
            }
            catch (JSONException e){/*do nothing*/}
        }

        view.showSnackError();
        view.hideProgress();
    }

    @Override
    public void hasUnseen()
    {
        if (myPref.contains("token"))
            this.model.hasUnseenRequest(myPref.getString("token"));
    }

    @Override
    public void hasUnseenResponse(JSONObject response)
    {

        if (response != null)
        {
            try
            {
                if (response.getString("RESP").equals("1"))
                {
                    //show unseen n. if unseen > 0
                    JSONObject responseMsg = response.getJSONObject("MSG");
                    // The counts arrive as strings and are parsed to ints.
                    int unseenEvent = Integer.parseInt(responseMsg.getString("nbpart"));
                    int unseenMsg = Integer.parseInt(responseMsg.getString("nbcom"));
                    int unseenInvitedEvent = Integer.parseInt(responseMsg.getString("nbinv"));

                    // Badge indexes are 0 for events, 1 for messages and 2 for invitations. A
                    // badge is shown only for a count above 0; for example, "nbcom" = "0" hides
                    // badge 1.
                    view.showUnseenBadge(0, unseenEvent > 0, unseenEvent);
                    view.showUnseenBadge(1, unseenMsg > 0, unseenMsg);
                    view.showUnseenBadge(2, unseenInvitedEvent > 0, unseenInvitedEvent);
                }
                // A RESP other than "1" returns here and leaves the badges as they were.
                return;
            }
            catch (JSONException e){/*do nothing*/}
        }

        //case null response or exception
        view.showUnseenBadge(0, false, 0);
        view.showUnseenBadge(1, false, 0);
        view.showUnseenBadge(2, false, 0);
    }

    @Override
    public void logout()
    {
        // With no stored token, no request is sent and nothing visible happens.
        if (myPref.contains("token"))
        {
            JSONObject jsonRequest = new JSONObject();
            try
            {
                jsonRequest.put("token", myPref.getString("token"));
            }
            catch (JSONException e)
            {
                jsonRequest = null;
            }

            if (jsonRequest != null)
                this.model.logoutRequest(jsonRequest);
        }
    }

    @Override
    public void logoutResponse(JSONObject response)
    {
        if (response != null)
        {
            try
            {
                // Only "0" counts as failure. Any other RESP value clears every preference,
                // including the token, and opens the login screen.
                if (response.getString("RESP").equals("0"))
                {
                    view.showSnackError();
                    return;
                }

                myPref.clear();
                view.intentLoginActivity();
                return;
            }
            catch (JSONException e){/*do nothing*/}
        }

        view.showSnackError();
    }


    @Override
    public void onContactClicked()
    {
        view.showContactDialog();
    }

    @Override
    public void onLogoutClicked(int which)
    {
        // A value of 0 asks for confirmation through the dialog; any other value logs out at once.
        if (which == 0)
            view.showLogoutDialog();
        else
            this.logout();
    }

    @Override
    public void onPause()
    {
        // A static flag shared across screens; ParticipationActivity sets it the same way.
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume()
    {
        MyState.appOnForeground = true;

        //check the token
        new CheckToken(view.getContext());

        //get the current slug (fill app information ex: colors)
        //and init mainView if response OK
        this.getSlug();

        //show dialog if notifications are disabled for the application
        boolean isNotifEnabled = view.areNotificationsEnabled();
        // The dialog is suppressed only when the preference exists and is false; a missing key
        // counts as true.
        boolean showDialog = (myPref.contains("show_notif_disabled_dialog") &&
                myPref.getBoolean("show_notif_disabled_dialog")) ||
                !myPref.contains("show_notif_disabled_dialog");

        // Example: notifications disabled and no stored preference gives showDialog true, so the
        // dialog opens.
        if (!isNotifEnabled && showDialog)
            view.showDialogNotification();
    }


}
