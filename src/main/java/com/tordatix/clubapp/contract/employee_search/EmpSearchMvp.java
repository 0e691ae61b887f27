/*
 * Defines the contract between the employee search screen, its presenter and its network model.
 * The view only displays results and reports input, the model only issues the request, and the
 * presenter sits between them and owns the result list.
 */
package com.tordatix.clubapp.contract.employee_search;

import android.content.Context;

import com.tordatix.clubapp.my_model.Employee;

import java.util.List;

import org.json.JSONObject;

public interface EmpSearchMvp {

    interface Model {
        void getEmployeeRequest(String token, JSONObject params);
    }

    interface View {
        Context getContext();
        String getSearchEt();
        String getStringSlug();
        String getStringTribe();
        void hideProgress();
        void hideRecyclerView();
        void intentEmployeeDetail(Employee employee);
        void notifyDataSetChanged();
        void print(String msg);
        void setRecyclerAdapter();
        void showProgress();
        void showRecyclerView();
        void showSnackError();
        void showToastNoResult();
    }

    interface Presenter {
        void getEmployee(String searchText);
        List<Employee> getEmployeeList();
        /**
         * Receives the parsed server reply, or null when the request failed.
         */
        void getEmployeeResponse(JSONObject response);
        void onEmployeeClicked(Employee employee);
        void onPause();
        void onResume();
        void onSearchClicked();
    }
}
