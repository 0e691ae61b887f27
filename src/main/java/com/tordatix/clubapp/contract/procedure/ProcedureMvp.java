package com.tordatix.clubapp.contract.procedure;

import android.content.Context;

import com.tordatix.clubapp.contract.procedure.procedure_tree.ProcedureItem;

import tellh.com.recyclertreeview_lib.TreeNode;

import java.util.List;

import org.json.JSONObject;

/**
 * <h1>ProcedureMvp</h1>
 * This Mvp handles all the retrieval from the
 * server related to procedure.
 */

public interface ProcedureMvp {
    //Model for fetching and posting data to the server
    interface Model {
        //adds a new folder
        void addDirectoryRequest(String token, JSONObject jsonObject);

        // get the procedures related to this folder
        void getProcedureRequest(String token, int ident);
    }

    //Presenter for sending information to views
    interface Presenter {
        //adds a new folder
        void addDirectory(int ident, int parentId, String title);

        // handles the server response to adding a folder
        void addDirectoryResponse(JSONObject response);

        // recursively adds sub procedures to a tree node
        void addSubProcedureRecursion(TreeNode<ProcedureItem> firstItem, List<Integer> listDirectory);

        /**
         * Root nodes the tree shows. ProcedureFragment reads this list both when building the
         * adapter and on every refresh, so replacing or reordering it changes what the tree shows.
         */
        List<TreeNode> getFinalNode();

        /**
         * Requests the tree for ident. The reply arrives later through getProcedureResponse, where
         * null means the request failed.
         */
        void getProcedure(int ident);

        // handles the server response with the procedures
        void getProcedureResponse(JSONObject response);

        // positions of the root directories
        List<Integer> getRootDirectoryPos();

        /**
         * Counterpart of getRootDirectoryPos for the entries below the directory at nPos.
         */
        List<Integer> getSubDirectoryPos(int nPos);

        // check the tribe if there is one
        void getTribe();

        // called when a folder is clicked
        void onDirectoryClicked(int id, int parentId, String title);

        // called when the view is paused
        void onPause();

        // called when a procedure is clicked
        void onProcedureClicked(int id, String title, int ident);

        // swiping down to refresh the data
        void onRefreshSwiped();

        // coming back into the app
        void onResume();

        // search box filtering the search results
        void onSearchTextChanged(String query);

        // change the tribe
        void onTribeSpinnerItemSelected(int nPosition);

        // builds the procedure directories recursively from the json
        void setProcedureDirectoryRecursion(JSONObject arrayJson);

        // initialize the tree nodes
        void setTreeNodeFull();

        // initialize the temporary tree
        void setTreeNodeTmp();
    }

    //View for interacting with the user
    interface View {
        //returns the application context
        Context getAppContext();

        //returns the current context of this instance
        Context getContext();

        //returns the no tribe text
        String getStringNoTribe();

        //returns the tribe text
        String getStringTribe();

        //get rid of empty procedure list
        void hideEmptyProcedureListTv();

        //get rid of text view of no procedure
        void hideNoProcedureTv();

        //get rid of activity indicator on the screen
        void hideProgress();

        //get rid of the recycler view that contains the procedures
        void hideRecyclerView();

        //get rid of the activity indicator
        void hideRefreshing();

        //opens the procedure detail screen
        void intentProcedureDetail(int id, String title, int ident);

        //refreshes the tree with the current nodes
        void notifyDataSetChanged();

        //log something to debug
        void print(String msg);

        //change the color of activity indicator
        void setRefreshingColor();

        //adds an adapter to the tree
        void setTreeAdapter();

        //changes the adapter values to the tribenames
        void setTribeSpinnerAdapter(List<String> tribeNameArr);

        //sets the tribe position
        void setTribeSpinnerPosition(int nPosition);

        //shows dialog to add a new folder
        void showDialogAddDirectory(int ident, int parentId, String title);

        //shows the empty procedure list text
        void showEmptyProcedureListTv();

        //shows the no procedure text
        void showNoProcedureTv();

        //show activity indicator
        void showProgress();

        //shows the recycler view
        void showRecyclerView();

        //shows an error message
        void showSnackError();

        //asks the user to specify a folder name
        void showSnackFolderName();
    }
}
