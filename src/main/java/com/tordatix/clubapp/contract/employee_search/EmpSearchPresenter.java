/*
 * Drives the employee search: it reads the stored token, builds the search parameters, asks the
 * model to send them, and turns the JSON reply into Employee objects in one list that the view's
 * adapter shares. Each reply clears that list and refills it, then the view is told to refresh and
 * hide progress. A failed or malformed reply ends in an empty list and an error snackbar.
 * Lifecycle calls flip MyState's foreground flag.
 */
package com.tordatix.clubapp.contract.employee_search;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Employee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpSearchPresenter implements EmpSearchMvp.Presenter {
    private EmpSearchMvp.Model model;
    private EmpSearchMvp.View view;
    private List<Employee> employeeList;
    private MyPreferences prefs;


    EmpSearchPresenter(EmpSearchMvp.View view) {
        this.view = view;
        model = new EmpSearchModel(this, this.view.getContext());
        // The shared MyPreferences instance is reused once one exists; otherwise it is created
        // with the application context.
        prefs = MyPreferences.noOfInstance > 0 ?
                MyPreferences.getInstance() :
                MyPreferences.getInstance(view.getContext().getApplicationContext());
        employeeList = new ArrayList<>();
    }

    @Override
    public void getEmployee(String searchText){
        // Without a stored token the search does nothing at all: no progress bar, no request and
        // no message.
        if (prefs.contains("token")) {
            view.showProgress();
            // Old results are dropped before the request, and each response replaces the list again.
            employeeList.clear();
            JSONObject params = new JSONObject();
            try {
                params.put("term", searchText);
                params.put("type", "user");
                params.put("env_slug", view.getStringSlug());
            } catch (JSONException e) {
                // A failed put leaves params null, which routes to the error branch below instead
                // of sending a partial request.
                params = null;
            }
            if (params != null) {
                model.getEmployeeRequest(prefs.getToken(), params);
            } else {
                view.hideProgress();
                view.showSnackError();
            }
        }
    }

    @Override
    public List<Employee> getEmployeeList() {
        return employeeList;
    }

    @Override
    public void getEmployeeResponse(JSONObject response) {
        if (null != response) {
            try {
                String status = response.getString("RESP");
                employeeList.clear();
                // RESP "1" means success. An empty DATA array shows the no-result toast, and any
                // other RESP shows the error snackbar; both cases leave the list empty.
                if (status.equals("1")) {
                    if (!response.getString("DATA").equals("[]")) {
                        JSONArray jArray = response.getJSONArray("DATA");
                        for (int i=0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Employee employee = new Employee();
                            String name = jsonObject.getString("name");
                            // a name without a space is taken as first name only
                            int space = name.indexOf(" ");
                            // Only the first space splits the name, so "Jo Van Dam" gives first
                            // name "Jo" and last name "Van Dam".
                            employee.setFirstname(space >= 0 ? name.substring(0, space) : name);
                            employee.setLastname(space >= 0 ? name.substring(space + 1) : "");
                            employee.setIduser(jsonObject.getInt("value"));
                            if (!jsonObject.getString("entities").equals("[]")) {
                                JSONArray entArray = jsonObject.getJSONArray("entities");
                                List<String> tribes = new ArrayList<>();
                                List<String> codes = new ArrayList<>();
                                for (int j=0; j < entArray.length(); j++) {
                                    tribes.add(entArray.getJSONObject(j).getString("entname"));
                                    codes.add(entArray.getJSONObject(j).getString("ident"));
                                }
                                // The view's tribe label is inserted at index 0 after the loop, so
                                // tribes has one more entry than codes: entity j's name sits at
                                // tribes[j+1] and its ident at codes[j].
                                tribes.add(0, view.getStringTribe());
                                employee.setTribeList(tribes);
                                employee.setIdentList(codes);
                            }
                            employeeList.add(employee);
                        }

                    }
                    else view.showToastNoResult();
                }
                else view.showSnackError();

                view.notifyDataSetChanged();
                view.hideProgress();
                // The early return skips the fallback below. The fallback is reached on a null
                // (failed) response or on a JSONException anywhere in parsing, and it discards any
                // employees already added.
                return;
            } catch (JSONException e) { }
        }
        employeeList.clear();
        view.notifyDataSetChanged();
        view.hideProgress();
        view.showSnackError();
    }

    @Override
    public void onEmployeeClicked(Employee employee) {
        view.intentEmployeeDetail(employee);
    }

    @Override
    public void onPause(){
        MyState.appOnForeground = false;
    }
    @Override
    public void onResume(){
        MyState.appOnForeground = true;
        new CheckToken(view.getContext());
        // Rebinding on every resume rebuilds the adapter over this presenter's employeeList, so
        // results kept here reappear after returning from the detail screen.
        view.setRecyclerAdapter();
    }

    @Override
    public void onSearchClicked() {
        getEmployee(view.getSearchEt());
    }
}
