/*
 * Declares the contract between the three parts of the employee screen. The view forwards
 * lifecycle and UI events to the presenter, which builds request bodies and hands them to the
 * model. The model answers through the presenter's two response methods, and the presenter drives
 * the view through the show, hide, adapter and intent methods. The string getters let the
 * presenter read localized text without holding a Context.
 */
package com.tordatix.clubapp.contract.employee;

import android.content.Context;

import com.tordatix.clubapp.my_model.Employee;

import java.util.List;

import org.json.JSONObject;

public interface EmpMvp {

    interface Model {
        void getEmployeeRequest(String token, JSONObject params);
        void getTribeRequest(String token, JSONObject params);
    }

    interface Presenter {
        void getEmployee(int ident);
        /**
         * The implementation returns the live list the adapter displays, not a copy.
         */
        List<Employee> getEmployeeList();
        void getEmployeeResponse(JSONObject response);
        void getTribe();
        void getTribeResponse(JSONObject response);
        void onAdvancedSearchClicked();
        void onEmployeeClicked(Employee employee);
        void onPause();
        void onRefreshSwiped();
        void onResume();
        void onSearchTextChanged(String string);
        void onTribeSpinnerItemSelected(int position);
    }

    interface View {
        Context getContext();
        Context getAppContext();
        String getStringAllTribe();
        String getStringNoTribe();
        String getStringSlug();
        String getStringTribe();
        void hideEmptyEmployeeListTv();
        void hideProgress();
        void hideRecyclerView();
        void hideSpinnerLayout();
        void intentAdvancedSearchActivity();
        void intentEmployeeDetail(Employee employee, int ident);
        void notifyDataSetChanged();
        void print(String string);
        void setRecyclerAdapter();
        void setRefreshing(boolean refresh);
        void setRefreshingColor();
        void setSpinnerAdapter(List<String> strings);
        void setSpinnerSelection(int position);
        void showEmptyEmployeeListTv();
        void showProgress();
        void showRecyclerView();
        void showSnackError();
        void showSpinnerLayout();
    }
}
