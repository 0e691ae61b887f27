/*
 * Holds the state of the employee detail screen and turns view events into requests and rendering
 * calls. The employee, ident and search flag come from the launch extras. onResume then either
 * loads the detail straight away or, for a search launch, first fills the tribe spinner and waits
 * for a selection. getDetail builds the request body for the model, whose callback
 * getDetailResponse parses the reply into the employee, the location list and videoUri before
 * setDetail renders them. onPause sets a flag so that the next onResume reloads the detail for the
 * current ident.
 */
package com.tordatix.clubapp.contract.employee_detail;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Employee;
import com.tordatix.clubapp.my_model.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmpDetailPresenter implements EmpDetailMvp.Presenter {

    private EmpDetailMvp.View view;
    private EmpDetailMvp.Model model;
    /**
     * Holds the token; getDetail does nothing without it.
     */
    private MyPreferences prefs;

    // contiene los identificadores del empleado de cada entidad
    private List<Integer> identList;

    // datos traídos en el bundle
    private boolean fromSearch;
    /**
     * Entity currently shown; set to 0 when the prompt row is selected.
     */
    private int ident;
    private Employee employee;

    /**
     * Given to the employee through setLocationList and passed to the location screen; cleared and
     * refilled on each reply that has locations.
     */
    private ArrayList<Location> locationList;

    // url del video a obtener, si es null no hay video,
    // al obtener el request se le actualiza
    private String videoUri;

    // indica si hubo un pause, para volver a pedir el detalle en el onResume
    private boolean pauseAfterCreate;

    EmpDetailPresenter(EmpDetailMvp.View view) {
        this.view = view;
        model = new EmpDetailModel(this, this.view.getContext());
        // Reuses the existing preferences instance when one exists, otherwise creates it from the
        // application context.
        prefs = MyPreferences.noOfInstance > 0
                ? MyPreferences.getInstance()
                : MyPreferences.getInstance(this.view.getAppContext());
        identList = new ArrayList<>();
        locationList = new ArrayList<>();
        videoUri = null;
        pauseAfterCreate = false;
        // Runs last, once the model exists, and sets the toolbar title as a side effect.
        getFromBundle();
    }

    private void getFromBundle() {
        if (view.getBundle() != null) {
            // Only the presence of the key counts, so a stored false still marks a search launch.
            fromSearch = view.getBundle().containsKey("fromSearch");
            ident = view.getBundle().getInt("ident");
            // The employee must be present, since its full name is read on the next line.
            employee = view.getBundle().getParcelable("employee");
            view.setToolbarTitleTv(employee.getFullName());
        }
    }

    @Override
    public void getDetail(int iduserSelected, int identSelected) {
        // Without a stored token nothing happens: no progress, no request and no error shown.
        if (prefs.contains("token")) {
            view.showProgress();
            // For iduser 7 and ident 3 the body is {"iduser":7,"env_slug":<slug
            // string>,"entities":[3]}.
            JSONObject objectSend = new JSONObject();
            try {
                objectSend.put("iduser", iduserSelected); // dato parcelable empleado
                objectSend.put("env_slug", view.getStringSlug()); // local
                JSONArray entitiesJsonArray = new JSONArray();
                entitiesJsonArray
                        .put(identSelected); // identificador seleccionado de la entidad
                objectSend.put("entities", entitiesJsonArray);
            } catch (JSONException e) {
                // A null body is the failure marker checked below.
                objectSend = null;
            }
            if (objectSend != null) {
                model
                        .getDetailRequest(prefs.getToken(), objectSend);
            } else {
                view.hideProgress();
                view.showSnackError();
            }
        }
    }

    @Override
    public void getDetailResponse(JSONObject response) {
        // A null response is the model's signal that the request failed.
        if (response != null) {
            try {
                if (response
                        .getString("RESP")
                        .equals("1")) {
                    // getString returns the JSON text of DATA, so an empty object compares equal
                    // to "{}".
                    if (!response
                            .getString("DATA")
                            .equals("{}")) {
                        // notar que hay un nivel mas dentro de DATA
                        JSONObject dataJsonObject = response.getJSONObject("DATA");
                        // Only the first key of DATA is read; any other entities are ignored.
                        JSONObject entityJsonObject = dataJsonObject.getJSONObject(dataJsonObject.keys().next()); // assets de la entidad
                        JSONObject profileJsonObject = entityJsonObject.getJSONObject("profile");
                        JSONObject videoJsonObject = profileJsonObject.getJSONObject("video");

                        employee.setIdent(entityJsonObject.getInt("ident"));
                        employee.setJob(profileJsonObject.getString("job"));
                        employee.setBiography(profileJsonObject.getString("biography"));

                        // hasVideo is compared as text, so a boolean true and the string "true"
                        // both match.
                        if (videoJsonObject
                                .getString("hasVideo")
                                .equals("true")) {
                            employee
                                    .setVideo("true");
                            employee
                                    .setVideoUri(videoJsonObject.getString("url"));
                            videoUri = videoJsonObject.getString("url");
                        } else {
                            employee
                                    .setVideo("false");
                            videoUri = null;
                        }

                        // contiene los objetos locations
                        if (profileJsonObject.has("locations") &&
                                !profileJsonObject
                                        .getString("locations")
                                        .equals("{}")) {
                            employee
                                    .setLocation("true");
                            locationList.clear();
                            JSONObject locationsJsonObject = profileJsonObject
                                    .getJSONObject("locations");
                            Iterator<String> iterator = locationsJsonObject
                                    .keys();
                            // cada posición del array
                            while (iterator.hasNext()) {
                                // devuelve el object location y le paso el key del iterator
                                JSONObject locationJsonObject = locationsJsonObject
                                        .getJSONObject(iterator.next());
                                Location location = new Location();
                                location
                                        .setOlId(locationJsonObject.getInt("olId"));
                                location
                                        .setOluId(locationJsonObject.getInt("oluId"));
                                location
                                        .setIdent(locationJsonObject.getInt("ident"));
                                location
                                        .setFilename(locationJsonObject.getString("filename"));
                                location
                                        .setPath(locationJsonObject.getString("path"));
                                // Coordinates arrive as strings and are parsed to float.
                                location
                                        .setCoordX(Float.parseFloat(locationJsonObject.getString("coordX")));
                                location
                                        .setCoordY(Float.parseFloat(locationJsonObject.getString("coordY")));
                                locationList
                                        .add(location);
                            }
                            // usamos el método clear para que no se repita la lista
                            employee
                                    .setLocationList(locationList);
                        } else {
                            employee
                                    .setLocation("false");
                        }
                        // Fills the content while the progress bar is still shown; hideProgress
                        // follows below.
                        setDetail();
                    } else { // data es vacio
                        videoUri = null;
                        view
                                .showNoVideoTv();
                    }
                } else {
                    view
                            .showSnackError();
                    videoUri = null;
                    view
                            .showNoVideoTv();
                }
                // Reached after the success branch, the empty DATA branch and a RESP other than
                // "1".
                view
                        .hideProgress();
            } catch (JSONException e) {
                view
                        .hideProgress();
                view
                        .showSnackError();
                videoUri = null;
                view
                        .showNoVideoTv();
            }
        } else {
            view
                    .hideProgress();
            view
                    .showSnackError();
            videoUri = null;
            view
                    .showNoVideoTv();
        }
    }

    @Override
    public void onVideoClicked() {
        // Taps are ignored while no URL is known, for example before a reply or after a selection
        // reset.
        if (videoUri != null) {
            view
                    .intentEmployeeVideoActivity(videoUri);
        }
    }

    @Override
    public void onTribeSpinnerItemSelected(int position) {
        // Reset first so the previous tribe's data never stays visible while the new one loads.
        view.resetViews();
        videoUri = null;
        // si selecciona el mensaje principal
        if (position == 0) {
            view
                    .hideMainframe();
            ident = 0;
        } else {
            // Position 2 reads identList index 1, the second tribe's ident.
            ident = identList
                    .get(position - 1);
            getDetail(
                    employee.getIduser(),
                    ident);
        }
    }

    @Override
    public void setDetail() {
        // muestro el video solo si hay uno si no muestro el textview
        if (videoUri != null) {
            view
                    .hideNoVideoTv();
            view
                    .setVideoUri(videoUri);
        } else {
            view
                    .showNoVideoTv();
        }
        // muestro el location si tienen y si no lo oculto
        if (employee
                .hasLocation()
                .equals("true")) {
            view
                    .showLocationIv();
        } else {
            view
                    .hideLocationIv();
        }
        view
                .setJob(employee.getJob());
        view
                .setBiography(employee.getBiography());
    }

    @Override
    public void onResume() {
        // The token check runs on every resume, before any request.
        new CheckToken(view.getContext());
        // lo necesito para saber cuando se esta en el activity y cuando no
        MyState.appOnForeground = true;
        // si no viene desde el search se pide el detalle de la entidad recibida en ident
        if (!fromSearch) {
            getDetail(employee.getIduser(), ident);
        } else { // si viene del search: la primera vez se arma el spinner, tras un onPause se vuelve a pedir el detalle
            // On the first resume only, the spinner is shown and filled; the detail is then
            // fetched when an item is selected.
            if (!pauseAfterCreate) {
                view
                        .showSpinnerLayout();
                // por cada uno de los id los agrego a la lista en presenter
                for (String id : employee.getIdentList()) {
                    // Ident strings are converted to integers for the spinner lookups.
                    identList.add(Integer.valueOf(id));
                }
                view
                        .setSpinnerAdapter(employee.getTribeList());
            } else {
                getDetail(employee.getIduser(), ident);
                // Cleared after the reload; the next onPause sets it again.
                pauseAfterCreate = false;
            }
        }
    }

    @Override
    public void onPause() {
        // Marks the app as in the background until the next onResume.
        MyState.appOnForeground = false;
        pauseAfterCreate = true;
    }

    @Override
    public void onRefreshSwiped() {
        // Reloads with the current ident, which is 0 if only the prompt has been selected.
        getDetail(employee.getIduser(), ident);
    }

    @Override
    public void onLocationClicked() {
        // Passes the same list instance that the employee holds.
        view
                .intentLocationActivity(employee, ident, locationList);
    }
}
