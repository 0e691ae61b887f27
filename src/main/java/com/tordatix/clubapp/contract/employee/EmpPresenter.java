/*
 * Holds the employee screen's state and logic. On resume it sets up the adapter and requests the
 * tribe list; the response fills the spinner, and selecting a position above zero requests that
 * tribe's employees. Employee responses fill both a full list and a displayed list, and search
 * text filters the displayed list from the full one without a new request. The selected tribe
 * ident and the spinner position are kept, so refresh, taps and a later resume reuse them.
 */
package com.tordatix.clubapp.contract.employee;

import com.tordatix.clubapp.my_class.CheckFileTypes;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Employee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmpPresenter implements EmpMvp.Presenter {

    private EmpMvp.Model model;
    private EmpMvp.View view;
    private MyPreferences prefs;

    private List<String> tribeList;
    /**
     * Tribe idents in server order; tribeList has a header at index 0, so spinner position p maps
     * to identList.get(p - 1).
     */
    private List<Integer> identList;
    /**
     * The employees last loaded from the server; the search filter rebuilds the displayed list
     * from this one.
     */
    private List<Employee> employeeListFull;
    /**
     * The displayed subset, shared by reference with the adapter.
     */
    private List<Employee> employeeList;

    /**
     * Ident of the selected tribe; 0 while position 0 is selected.
     */
    private int ident;

    EmpPresenter(EmpMvp.View view){
        this.view = view;
        this.model = new EmpModel(this, view.getContext());
        // Reuses the preferences singleton if one has already been created, otherwise creates it
        // from the application context.
        this.prefs = (MyPreferences.noOfInstance > 0) ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());

        this.tribeList = new ArrayList<>();
        this.identList = new ArrayList<>();
        this.employeeListFull = new ArrayList<>();
        this.employeeList = new ArrayList<>();
    }

    @Override
    public void getEmployee(int ident) {

        // Without a stored token nothing is requested and the view is left as it is.
        if (!prefs.contains("token")) return;

        view.showProgress();
        employeeList.clear();
        employeeListFull.clear();

        JSONObject params = new JSONObject();
        try {
            params.put("ident", ident);
            params.put("env_slug", view.getStringSlug());
        } catch (JSONException e){
            params = null;
        }
        if(params != null){
            model.getEmployeeRequest(prefs.getToken(), params);
        } else {
            view.hideProgress();
            view.showSnackError();
        }
    }

    @Override
    public List<Employee> getEmployeeList() {
        return employeeList;
    }

    @Override
    public void getEmployeeResponse(JSONObject response) {
        if (response != null){

            try {
                JSONObject jsonObject;
                // A RESP of "1" means success; a DATA whose text is [] is an empty list, so both
                // lists stay empty.
                if(response.getString("RESP").equals("1")){
                    employeeList.clear();
                    employeeListFull.clear();
                    if(!response.getString("DATA").equals("[]")){
                        JSONArray jsonArray = response.getJSONArray("DATA");
                        for (int i = 0; i < jsonArray.length(); i++){
                            Employee employee = new Employee();
                            jsonObject = jsonArray.getJSONObject(i);
                            employee.setIduser(jsonObject.getInt("iduser"));
                            employee.setFirstname(jsonObject.getString("firstname"));
                            employee.setLastname(jsonObject.getString("lastname"));
                            employee.setJob(jsonObject.getString("job"));
                            // Any flag value other than the string true is stored as false.
                            employee.setVideo(jsonObject.getString("hasVideo").equals("true") ? "true" : "false");
                            employee.setLocation(jsonObject.getString("hasLocation").equals("true") ? "true" : "false");
                            employee.setAdvancedProfile(jsonObject.getString("hasAdvancedProfile").equals("true") ? "true" : "false");
                            employeeList.add(employee);
                            // The same Employee object goes into both lists, so the filtered list
                            // shows the same instances.
                            employeeListFull.add(employee);
                        }
                    }
                } else {
                    view.hideProgress();
                    view.showSnackError();
                }

                // Reached on success and also after a RESP other than "1", whose error has already
                // been shown.
                view.notifyDataSetChanged();
                view.hideProgress();
                return;

            } catch (JSONException ignored) {
            }
        }
        // A null response (a network error) or malformed JSON ends here: the lists are emptied and
        // an error is shown.
        employeeList.clear();
        employeeListFull.clear();

        view.notifyDataSetChanged();
        view.hideProgress();
        view.showSnackError();
    }

    @Override
    public void getTribe() {

        if (!prefs.contains("token")) return;

        view.showProgress();
        view.hideSpinnerLayout();

        // Cleared before each request, so the header added in the response lands at index 0 of an
        // empty list.
        tribeList.clear();
        identList.clear();

        JSONObject params = new JSONObject();
        try {
            params.put("env_slug", view.getStringSlug());
        } catch (JSONException e){
            params = null;
        }
        if(params != null){
            model.getTribeRequest(prefs.getToken(), params);
        } else {
            identList.clear();
            tribeList.clear();
            // The fallback spinner holds a single no-tribe entry at position 0, which loads
            // nothing when selected.
            tribeList.add(view.getStringNoTribe());
            view.setSpinnerAdapter(tribeList);
            view.hideProgress();
            view.showSnackError();
        }
    }

    @Override
    public void getTribeResponse(JSONObject response) {
        if(response != null){
            try {
                if(response.getString("RESP").equals("1")){
                        if(!response.getString("DATA").equals("[]")){
                            JSONArray jsonArray = response.getJSONArray("DATA");
                            // Example: a DATA with tribes A (ident 7) and B (ident 9) gives
                            // tribeList [header, A, B] and identList [7, 9]; position 2 then
                            // selects ident 9.
                            tribeList.add(0, view.getStringTribe());
                            for(int i = 0; i < jsonArray.length(); i ++){
                                tribeList.add(jsonArray.getJSONObject(i).getString("entname"));
                                identList.add(jsonArray.getJSONObject(i).getInt("ident"));
                            }
                            view.setSpinnerAdapter(tribeList);
                            view.showSpinnerLayout();
                            // Restores the position from the previous visit; the fragment's
                            // listener turns that selection into a call to
                            // onTribeSpinnerItemSelected.
                            view.setSpinnerSelection(MyState.empSpinnerPosition);
                            // With a saved tribe the progress bar stays up; the employee load
                            // started by that selection hides it when its response arrives.
                            if(MyState.empSpinnerPosition > 0 ){
                                return;
                            }
                        } else {
                            tribeList.add(view.getStringNoTribe());
                            view.setSpinnerAdapter(tribeList);
                            view.showSpinnerLayout();
                        }
                } else {
                    view.showSnackError();
                }
                view.hideProgress();
                return;
            } catch (JSONException ignored){
            }
        }
        identList.clear();
        tribeList.clear();
        tribeList.add(view.getStringNoTribe());
        view.setSpinnerAdapter(tribeList);
        view.hideProgress();
        view.showSnackError();
    }

    @Override
    public void onAdvancedSearchClicked() {view.intentAdvancedSearchActivity();}

    @Override
    public void onEmployeeClicked(Employee employee) {
        // Stamps the currently selected tribe ident onto the employee before it is parcelled into
        // the detail intent.
        employee.setIdent(ident);
        view.intentEmployeeDetail(employee, ident);
    }

    @Override
    public void onPause() {
        MyState.onEmployeeView = false;
        MyState.appOnForeground = false;
    }


    @Override
    public void onRefreshSwiped() {
        // With no tribe selected there is nothing to reload, so only the swipe indicator is
        // stopped.
        if (ident > 0) {
            getEmployee(ident);
        } else {
            view.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        new CheckToken(view.getContext());
        new CheckFileTypes(view.getContext());
        MyState.onEmployeeView = true;
        MyState.appOnForeground = true;
        view.setRefreshingColor();
        // The adapter is created before the tribe request, so it exists before any response calls
        // notifyDataSetChanged.
        view.setRecyclerAdapter();
        getTribe();
    }

    @Override
    public void onSearchTextChanged(String string) {
        try {
            employeeList.clear();
            view.hideRecyclerView();
            if(string.length() == 0){
                employeeList.addAll(employeeListFull);
            } else {
                for (int i = 0; i < employeeListFull.size(); i++){
                    String firstname = employeeListFull.get(i).getFirstname().toLowerCase();
                    String lastname = employeeListFull.get(i).getLastname().toLowerCase();
                    // A case-insensitive substring match on the first name, the last name, or both
                    // joined by a space; for example, the query "n s" matches Ann Smith through
                    // "ann smith".
                    if(firstname.contains(string.toLowerCase()) || lastname.contains(string.toLowerCase()) || (firstname + " " + lastname).contains(string.toLowerCase())){
                        employeeList.add(employeeListFull.get(i));
                    }
                }
            }
            view.notifyDataSetChanged();
            view.showRecyclerView();
        } catch (Exception ignored) {
            view.notifyDataSetChanged();
            view.showRecyclerView();
            view.showSnackError();
        }
    }

    @Override
    public void onTribeSpinnerItemSelected(int position) {
        // Stored in MyState so that getTribeResponse can restore this selection on the next
        // resume.
        MyState.empSpinnerPosition = position;
        if (position == 0){
            view.hideRecyclerView();
            ident = 0;
        } else {
            ident = identList.get(position - 1);
            getEmployee(ident);
        }
    }

}
