/*
 * Drives a login screen. On resume it either checks a stored session token (when the bundle's
 * "splash" flag is set) or fetches environment settings for the view's slug, and it submits the
 * form as a login or a password-recovery request. Each action builds a JSON request and hands it
 * to the model, and the matching *Response method takes the result, updating preferences, the
 * static MyEnv and MyState fields, and the view. A successful session check or login stores data,
 * requests tribe membership, registers a Firebase token with the server and opens the main
 * activity.
 */
package com.tordatix.clubapp.contract.login;

import com.tordatix.clubapp.my_class.MyAdditionalFunc;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPattern;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.TribeSort;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginPresenter implements LoginMvp.Presenter {

    private LoginMvp.View view;
    private LoginMvp.Model model;
    private MyPreferences prefs;
    /**
     * Both are set in login() and read back in loginResponse(), so the stored values match the
     * most recent submission.
     */
    private String currentLogin, uuid;
    /**
     * splash picks the onResume path; loginView is true while the form is in login mode and false
     * in password-recovery mode.
     */
    private boolean splash, loginView;

    public LoginPresenter() {
        // Empty constructor
    }

    LoginPresenter(LoginMvp.View view) {
        this.view = view;
        model = new LoginModel(this, view.getContext());
        // Reuses the existing MyPreferences instance when one has been created, otherwise creates
        // it from the application context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());
        loginView = true;
        getFromBundle();
    }

    /**
     * splash stays false when there is no bundle or no "splash" key, so onResume fetches the slug
     * instead of checking the session.
     */
    private void getFromBundle() {
        if (view.getBundle() != null && view.getBundle().containsKey("splash")) {
            splash = view.getBundle().getBoolean("splash");
        }
    }

    /**
     * Prefixes the view's build UUID with "35"; for example, a build UUID "abc" gives "35abc",
     * which is sent with the login and saved on success.
     */
    private String setUuid() {
        return "35" + view.getBuildUuid();
    }

    @Override
    public void attachView(LoginMvp.View view) {
        this.view = view;
    }

    @Override
    public void checkIfLoggedIn() {
        // Only a stored token leads to a server check; otherwise only the register button's
        // visibility is set, from the register_user function flag.
        if (prefs.contains("token")) {
            view.showProgress();

            JSONObject request = new JSONObject();
            try {
                request.put("token", prefs.getToken());
            } catch (JSONException e) {
                request = null;
            }
            if (request != null) {
                model.checkIfLoggedInRequest(request);
            } else {
                if (MyEnv.hasFunc(MyAdditionalFunc.register_user)) {
                    view.showRegisterButton();
                } else {
                    view.hideRegisterButton();
                }
            }
        } else {
            if (MyEnv.hasFunc(MyAdditionalFunc.register_user)) {
                view.showRegisterButton();
            } else {
                view.hideRegisterButton();
            }
        }
    }

    @Override
    public void checkIfLoggedInResponse(JSONObject response) {
        if (response != null) {
            try {
                // RESP "0" means the stored session was rejected and the user stays on this
                // screen; any other value is treated as a valid session.
                if (response.getString("RESP").equals("0")) {
                    if (MyEnv.hasFunc(MyAdditionalFunc.register_user)) {
                        view.showRegisterButton();
                    } else {
                        view.hideRegisterButton();
                    }
                    view.hideProgress();
                } else {
                    getTribeMembership();
                    // The DATA array is sorted by TribeSort and saved as admjson before the token
                    // is re-registered and the main activity opens.
                    prefs.putString("admjson", new TribeSort().sortJson(response.getJSONArray("DATA")));
                    registerToken(prefs.getString("token"));
                    view.intentMainActivity();
                }
                return;
            } catch (JSONException e) {
                // A parse failure clears admjson and falls through to hide the progress indicator.
                prefs.putString("admjson", "");
            }
        }
        view.hideProgress();
    }

    @Override
    public boolean emailPatternMatcher(String email) {
        // The pattern is compiled on each call; validateCredentials checks emails with
        // MyPattern.matchEmail rather than this method.
        Pattern pattern = Pattern.compile("^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$");
        return pattern.matcher(email).matches();
    }

    @Override
    public void getSlug() {
        view.showProgress();

        JSONObject request = new JSONObject();
        try {
            request.put("slug", view.getStringSlug());
        } catch (Exception e) {
            request = null;
        }
        if (request != null) {
            model.getSlugRequest(request);
        } else {
            view.finishActivityWithError();
        }
    }

    @Override
    public void getSlugResponse(JSONObject response) {
        if (response != null) {
            try {
                // Only RESP "1" keeps the screen open; any other value, a null response or a parse
                // error closes it with an error.
                if (response.getString("RESP").equals("1")) {
                    JSONObject env = response.getJSONObject("MSG");
                    // Each missing key resets its MyEnv field to 0 or null, so values from an
                    // earlier environment do not remain.
                    MyEnv.id = env.has("id") ? env.getInt("id") : 0;
                    MyEnv.overall = env.has("overall") ? env.getInt("overall") : 0;
                    MyEnv.func = env.has("func") ? env.getString("func") : null;
                    MyEnv.url = env.has("default_url") ? env.getString("default_url") : null;
                    MyEnv.colorPrimary = env.has("app_primary") ? env.getString("app_primary") : null;
                    MyEnv.colorPrimaryDark = env.has("app_primary_dark") ? env.getString("app_primary_dark") : null;
                    MyEnv.colorAccent = env.has("app_accent") ? env.getString("app_accent") : null;
                    if (MyEnv.hasFunc(MyAdditionalFunc.register_user)) {
                        view.showRegisterButton();
                    } else {
                        view.hideRegisterButton();
                    }
                    view.hideProgress();
                    return;
                }
            } catch (JSONException e) {
                // Json parsing error
            }
        }
        view.finishActivityWithError();
    }

    @Override
    public void getTribeMembership() {
        // Reads the token and iduser from preferences, so both must be stored before this call;
        // the result arrives in getTribeMembershipResponse.
        model.getTribeMembershipRequest(prefs.getString("token"), prefs.getInt("iduser"));
    }

    @Override
    public void getTribeMembershipResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("RESP").equals("1")) {
                    JSONArray array = response.getJSONArray("MSG");
                    prefs.putString("memjson", array.toString());
                } else {
                    // Every outcome other than RESP "1" stores an empty memjson, replacing any
                    // list saved for a previous user.
                    prefs.putString("memjson", "");
                }
                return;
            } catch (JSONException e) {
                // Json parsing error
            }
        }
        prefs.putString("memjson", "");
    }

    @Override
    public void login(String username, String password) {
        view.showProgress();

        currentLogin = username;
        // A new uuid is built on each attempt and saved only if the login succeeds.
        uuid = setUuid();

        JSONObject request = new JSONObject();
        try {
            request.put("username", username);
            request.put("password", password);
            request.put("device", view.getBuildDevice());
            request.put("devicemodel", "android");
            request.put("uuid", uuid);
            request.put("device_type", "android");
            request.put("operating_system", view.getAndroidVersionName());
            request.put("operating_system_version", view.getAndroidVersionCode());
            request.put("app_version", view.getAppVersion());
            request.put("env_slug", view.getStringSlug());
        } catch (JSONException e) {
            request = null;
        }
        if (request != null) {
            model.loginRequest(request);
        } else {
            // When the request can't be built, progress is hidden and no message is shown.
            view.hideProgress();
        }
    }

    @Override
    public void loginResponse(JSONObject response) {
        if (response != null) {
            try {
                // RESP "0" means wrong credentials; any other value is a success, and TOKEN and
                // user.iduser are then required.
                if (response.getString("RESP").equals("0")) {
                    view.showSnackWrongLogin();
                    view.hideProgress();
                } else {
                    // Sends the new server token directly, before it is written to preferences
                    // below.
                    registerToken(response.getString("TOKEN"));

                    prefs.putString("uuid", uuid);
                    prefs.putString("lastlogin", currentLogin);
                    prefs.putString("token", response.getString("TOKEN"));
                    prefs.putString("current_login", currentLogin);
                    prefs.putInt("iduser", response.getJSONObject("user").getInt("iduser"));

                    // The notification counters start at zero for the user who has just logged in.
                    prefs.putInt("inviteNotif", 0);
                    prefs.putInt("comNotif", 0);
                    prefs.putInt("eventNotif", 0);
                    // So do the tribes restored in the spinners, whose lists are this user's.
                    MyState.procedureSpinnerPosition = 0;
                    MyState.locationSpinnerPosition = 0;

                    // admjson is replaced only when ADM is present; otherwise the earlier value
                    // stays.
                    if (response.has("ADM")) {
                        prefs.putString("admjson", new TribeSort().sortJson(response.getJSONArray("ADM")));
                    }

                    if (response.has("user") && !response.isNull("user")) {
                        JSONObject user = response.getJSONObject("user");
                        // A picture given as the string "[]" counts as no picture. The smallest
                        // available size wins: small, then medium, then large; with none of them,
                        // MyEnv.picture and profile_picture stay as they were.
                        if (user.has("picture") && !user.isNull("picture") && !user.getString("picture").equals("[]")) {
                            JSONObject picture = user.getJSONObject("picture");
                            String pictureUrl;
                            if (picture.has("small") && !picture.isNull("small")) {
                                pictureUrl = picture.getString("small");
                                MyEnv.picture = pictureUrl;
                                prefs.putString("profile_picture", pictureUrl);
                            } else if (picture.has("medium") && !picture.isNull("medium")) {
                                pictureUrl = picture.getString("medium");
                                MyEnv.picture = pictureUrl;
                                prefs.putString("profile_picture", pictureUrl);
                            } else if (picture.has("large") && !picture.isNull("large")) {
                                pictureUrl = picture.getString("large");
                                MyEnv.picture = pictureUrl;
                                prefs.putString("profile_picture", pictureUrl);
                            }
                        }
                    }

                    // Runs after token and iduser are written above, because getTribeMembership
                    // reads both from preferences.
                    getTribeMembership();

                    view.intentMainActivity();
                }
                return;
            } catch (JSONException e) {
                prefs.putString("admjson", "");
            }
        }
        // Reached for a null response or a parse error; preferences written before the error
        // remain.
        view.hideProgress();
        view.showSnackErrorLogin();
    }

    @Override
    public void onForgotPasswordClicked() {
        // Each click flips between the two forms, so two clicks return to the login form.
        if (loginView) {
            view.showForgotPwView();
            loginView = false;
        } else {
            view.showLoginView();
            loginView = true;
        }
    }

    @Override
    public void onLoginClicked(String email, String password) {
        // validateCredentials has already shown the field errors when it returns false.
        if (!validateCredentials(email, password))
            return;
        if (loginView) {
            login(email, password);
        } else {
            passwordRecovery(email);
        }
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onRegisterClicked() {
        view.intentRegisterToTordatix();
    }

    @Override
    public void onResume() {
        MyState.appOnForeground = true;
        // Started from the splash flow, the stored session is checked; otherwise the environment
        // is loaded from the slug first.
        if (splash) {
            checkIfLoggedIn();
        } else {
            getSlug();
        }
    }

    @Override
    public void passwordRecovery(String email) {
        // Unlike login, no progress indicator is shown while recovery is pending.
        JSONObject request = new JSONObject();
        try {
            request.put("email", email);
        } catch (JSONException e) {
            request = null;
        }
        if (request != null) {
            model.passwordRecoveryRequest(request);
        } else {
            view.showSnackErrorSending();
        }
    }

    @Override
    public void passwordRecoveryResponse(JSONObject response) {
        if (response != null) {
            // Any non-null response counts as success; its content is not inspected.
            view.showSnackMajLink();
        } else {
            view.showSnackErrorSending();
        }
    }

    @Override
    public void registerToken(String token) {
        // The Firebase token is saved under fbtok before the server confirms it; the outcome is
        // recorded as fbreg in registerTokenResponse.
        String fbToken = FirebaseInstanceId.getInstance().getToken();
        prefs.putString("fbtok", fbToken);

        JSONObject data = new JSONObject();
        try {
            data.put("fbtok", fbToken);
        } catch (JSONException e) {
            data = null;
        }

        if (data != null) {
            // The server session token goes as a separate argument, not in the JSON body.
            model.registerTokenRequest(data, token);
        }
    }

    @Override
    public void registerTokenResponse(JSONObject response) {
        if (response != null) {
            try {
                // fbreg is true only for a readable RESP other than "0"; a null response or a
                // parse error also leaves it false.
                if (response.getString("RESP").equals("0")) {
                    prefs.putBoolean("fbreg", false);
                } else {
                    prefs.putBoolean("fbreg", true);
                }
                return;
            } catch (JSONException e) {
                // Json parsing error
            }
        }
        prefs.putBoolean("fbreg", false);
    }

    @Override
    public void setLoginView(boolean loginView) {
        // Only the flag changes here; unlike onForgotPasswordClicked, the view's form is not
        // switched.
        this.loginView = loginView;
    }

    @Override
    public boolean validateCredentials(String email, String password) {
        boolean valid = true;

        // Both fields are checked before returning, so email and password errors can appear
        // together; a null error clears a field that is now valid.
        if (email.isEmpty() || !MyPattern.matchEmail(email)) {
            view.setEmailError(view.getStringValidEmail());
            valid = false;
        } else {
            view.setEmailError(null);
        }
        // The password is checked only in login mode, so recovery needs a valid email alone.
        if (loginView) {
            if (password.isEmpty()) {
                view.setPasswordError(view.getStringValidField());
                valid = false;
            } else {
                view.setPasswordError(null);
            }
        }
        return valid;
    }
}
