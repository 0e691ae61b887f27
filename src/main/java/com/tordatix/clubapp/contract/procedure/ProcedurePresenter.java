/*
 * Drives the procedure folder screen. It fills the tribe spinner from stored preferences, asks the
 * model for the selected tribe's nested folder JSON, and flattens that JSON into Procedure
 * objects. It then builds the TreeNode tree that the view renders. Selecting a tribe calls
 * getProcedure, and the model answers through getProcedureResponse, which parses with
 * setProcedureDirectoryRecursion and builds with setTreeNodeFull. procedureListFull, procedureList
 * and finalNode are shared by parsing, search and tree building, and ident holds the selected
 * tribe. Every tree item carries one shared listener that routes row clicks back into this
 * presenter.
 */
package com.tordatix.clubapp.contract.procedure;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.tordatix.clubapp.contract.procedure.procedure_tree.ProcedureItem;
import com.tordatix.clubapp.my_class.CheckFileTypes;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.TribeSort;
import com.tordatix.clubapp.my_model.Procedure;
import com.tordatix.clubapp.my_model.Tribe;

import tellh.com.recyclertreeview_lib.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProcedurePresenter implements ProcedureMvp.Presenter {

    private ProcedureMvp.Model model;
    private ProcedureMvp.View view;

    private MyPreferences prefs;

    /**
     * Idents of the listed tribes, without the spinner's placeholder entry, so spinner position p
     * maps to index p - 1.
     */
    private List<Integer> tribeIdentList;

    /**
     * Every folder parsed from the last response, in parse order; positions returned by
     * getRootDirectoryPos and getSubDirectoryPos are indices into this list and stay valid only
     * until it is cleared or refilled.
     */
    private List<Procedure> procedureListFull;
    /**
     * Folders matching the current search text; setTreeNodeTmp renders it as a flat list.
     */
    private List<Procedure> procedureList;
    /**
     * Root nodes read by the tree adapter; getFinalNode hands out this same object, so it is
     * always cleared and refilled in place, never replaced.
     */
    private List<TreeNode> finalNode;

    private List<String> tribeNameList;
    private List<Tribe> admTribeList;
    private JSONArray admTribeJson;

    private TribeSort tribeSort;

    /**
     * Ident of the selected tribe; 0 means the placeholder entry is selected and no folders are
     * loaded, which disables refresh and search.
     */
    private int ident;

    ProcedurePresenter(@NonNull ProcedureMvp.View view) {
        this.view = view;
        model = new ProcedureModel(this, view.getContext());

        // Reuses the existing preferences singleton when one has been created; otherwise it
        // creates one with the application context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());

        tribeIdentList = new ArrayList<>();

        procedureListFull = new ArrayList<>();
        procedureList = new ArrayList<>();

        tribeNameList = new ArrayList<>();

        admTribeList = new ArrayList<>();
        admTribeJson = new JSONArray();

        tribeSort = new TribeSort();

        finalNode = new ArrayList<>();
    }

    @Override
    public void addDirectory(int ident, int id_entity_folder_parent, @NonNull String name) {
        // An empty name only shows a hint, and with no stored token nothing happens at all, not
        // even the progress indicator.
        if (name.isEmpty()) {
            view.showSnackFolderName();
        } else if (prefs.contains("token")) {
            view.showProgress();

            JSONObject jBody = new JSONObject();
            try {
                jBody.put("ident", ident);
                jBody.put("id_entity_folder_parent", id_entity_folder_parent);
                jBody.put("name", name);
            } catch (JSONException e) {
                // A null body marks the build failure, so the error branch below runs instead of
                // sending a request.
                jBody = null;
            }

            if (jBody != null) {
                model.addDirectoryRequest(prefs.getToken(), jBody);
            } else {
                view.showSnackError();
                view.hideProgress();
            }
        }
    }

    @Override
    public void addDirectoryResponse(@Nullable JSONObject jResponse) {
        if (jResponse != null) {
            try {
                String resp = jResponse.getString("RESP");
                if (resp.equals("1")) {
                    // Success reloads the whole tree for the tribe held in the ident field, not
                    // for the ident argument given to addDirectory.
                    getProcedure(ident);
                } else {
                    view.showSnackError();
                }

                view.hideProgress();

                // Returning skips the shared error handling below, which therefore runs only for a
                // null response or a JSONException.
                return;
            } catch (JSONException e) {
                // malformed response falls through to the error handling below
            }
        }

        view.showSnackError();
        view.hideProgress();
    }

    /**
     * Builds a subtree depth first. For each index j it wraps procedureListFull[j] in an item and
     * attaches it under node. It then recurses with the indices of folders whose parent id equals
     * that folder's id. Example: with A (id 5, parent 0) and B (id 7, parent 5), a call with A's
     * node and [index of B] adds B under A. The next call gets an empty list and ends at once.
     */
    @Override
    public void addSubProcedureRecursion(TreeNode<ProcedureItem> node, List<Integer> intList) {

        for (int i = 0; i < intList.size(); i++) {

            int j = intList.get(i);

            ProcedureItem item = new ProcedureItem(
                    procedureListFull.get(j),
                    onProcedureClickListener,
                    view.getContext()
            );

            TreeNode<ProcedureItem> n = new TreeNode<>(item);
            node.addChild(n);

            List<Integer> finalIntList = getSubDirectoryPos(procedureListFull.get(j).getId());


            if (!intList.isEmpty()) {
                addSubProcedureRecursion(n, finalIntList);
            }
        }
    }

    @Override
    public List<TreeNode> getFinalNode() {
        return finalNode;
    }

    @Override
    public void getProcedure(int ident) {
        if (prefs.contains("token")) {
            view.showProgress();

            // Clearing all three lists before the request keeps old indices out of the tree while
            // the response is pending.
            procedureList.clear();
            procedureListFull.clear();

            finalNode.clear();

            model.getProcedureRequest(prefs.getToken(), ident);
        }
    }

    /**
     * RESP "1" with a non-empty folders object parses the data and rebuilds the tree. RESP "0"
     * with MSG "NORESULT" shows the empty label, and any other RESP shows an error. A null
     * response or any JSONException clears the lists and the tree before reporting the error.
     */
    @Override
    public void getProcedureResponse(@Nullable JSONObject jResponse) {
        try {
            if (jResponse != null) {

                String resp = jResponse.getString("RESP");

                if (resp.equals("1")) {
                    JSONObject data = jResponse.getJSONObject("DATA");

                    if (data.has("folders")) {
                        // An empty folder set arrives as an array that prints as "[]", so it is
                        // tested as text first; getJSONObject on an array would throw.
                        if (!data.getString("folders").equals("[]")) {
                            view.hideNoProcedureTv();
                            // Appends to procedureList and procedureListFull, which getProcedure
                            // cleared before the request.
                            setProcedureDirectoryRecursion(data.getJSONObject("folders"));

                            setTreeNodeFull();
                        }
                    }
                } else if (resp.equals("0") && jResponse.getString("MSG").equals("NORESULT")) {
                    view.showNoProcedureTv();
                } else {
                    view.showSnackError();
                }

                view.notifyDataSetChanged();

                view.hideProgress();

            } else {
                procedureListFull.clear();
                procedureList.clear();

                finalNode.clear();
                view.notifyDataSetChanged();

                view.hideProgress();
                view.showSnackError();
            }

        } catch (JSONException e) {
            procedureListFull.clear();
            procedureList.clear();

            finalNode.clear();
            view.notifyDataSetChanged();

            view.hideProgress();
            view.showSnackError();
        }
    }

    /**
     * Collects indices of folders whose parent id is 0, in list order; setTreeNodeFull uses them
     * as the tree roots.
     */
    @Override
    public List<Integer> getRootDirectoryPos() {
        List<Integer> intList = new ArrayList<>();
        for (int i = 0; i < procedureListFull.size(); i++) {
            if (procedureListFull.get(i).getId_entity_folder_parent() == 0) {
                intList.add(i);
            }
        }

        return intList;
    }

    /**
     * Linear scan, so building the full tree costs one pass over procedureListFull per folder; the
     * result holds list indices, not folder ids.
     */
    @Override
    public List<Integer> getSubDirectoryPos(int parent) {
        List<Integer> intList = new ArrayList<>();

        for (int i = 0; i < procedureListFull.size(); i++) {

            if (procedureListFull.get(i).getId_entity_folder_parent() == parent) {
                intList.add(i);
            }
        }

        return intList;
    }

    /**
     * Rebuilds the spinner from the "admjson" preference. A tribe is listed when its ident equals
     * its ida or its parent id is "0". The placeholder string is then inserted at index 0, so
     * tribeIdentList stays one shorter than tribeNameList. A JSON error or a null list leaves a
     * single no-tribe entry.
     */
    @Override
    public void getTribe() {
        try {
            tribeNameList.clear();
            tribeIdentList.clear();

            admTribeJson = new JSONArray(prefs.getString("admjson"));
            admTribeList = tribeSort.jsonToList(admTribeJson, true);

            if (admTribeList != null) {
                for (int i = 0; i < admTribeList.size(); i++) {

                    if (admTribeList.get(i).getIdent().equals(admTribeList.get(i).getIda()) ||
                            admTribeList.get(i).getIdparent().equals("0")) {

                        tribeNameList.add(admTribeList.get(i).getEntname());
                        tribeIdentList.add(Integer.valueOf(admTribeList.get(i).getIdent()));

                        admTribeList.get(i).setAdded(true);
                    }
                }

                tribeNameList.add(0, view.getStringTribe());

                view.setTribeSpinnerAdapter(tribeNameList);
            } else {
                tribeNameList.clear();
                tribeNameList.add(view.getStringNoTribe());

                view.setTribeSpinnerAdapter(tribeNameList);
            }

        } catch (JSONException e) {
            tribeNameList.clear();
            tribeNameList.add(view.getStringNoTribe());

            view.setTribeSpinnerAdapter(tribeNameList);
        }
    }

    @Override
    public void onDirectoryClicked(int ident, int id_entity_folder_parent, String name) {
        view.showDialogAddDirectory(ident, id_entity_folder_parent, name);
    }

    @Override
    public void onPause() {
        MyState.onProcedureView = false;
        MyState.appOnForeground = false;
    }

    @Override
    public void onProcedureClicked(int id_entity_folder, String name, int ident) {
        view.intentProcedureDetail(id_entity_folder, name, ident);
    }

    @Override
    public void onRefreshSwiped() {
        // With no tribe selected there is nothing to reload, so only the refresh indicator is
        // stopped.
        if (ident != 0) {
            new CheckToken(view.getContext());
            getProcedure(ident);
        } else {
            view.hideRefreshing();
        }
    }

    @Override
    public void onResume() {
        // These instances are created and not kept.
        new CheckToken(view.getContext());
        new CheckFileTypes(view.getContext());

        MyState.onProcedureView = true;
        MyState.appOnForeground = true;

        view.setRefreshingColor();
        view.setTreeAdapter();
        getTribe();
        // Restored after getTribe has filled the spinner, since the saved position indexes
        // tribeNameList.
        view.setTribeSpinnerPosition(MyState.procedureSpinnerPosition);
    }

    /**
     * Matches folder names by case-insensitive substring and is ignored while no tribe is
     * selected. Empty text restores the full nested tree. Other text shows the matches as a flat
     * list: searching "pol" over "Policy" and its child "Sub Policies" lists both at top level.
     * Any exception rebuilds the full tree and shows an error.
     */
    @Override
    public void onSearchTextChanged(String text) {
        if (ident != 0) {
            try {
                procedureList.clear();

                // The list is hidden during the rebuild and shown again on both the normal and the
                // exception path.
                view.hideRecyclerView();

                if (text.length() == 0) {
                    procedureList.addAll(procedureListFull);
                    setTreeNodeFull();
                } else {
                    for (int i = 0; i < procedureListFull.size(); i++) {
                        if (procedureListFull.get(i).getName().toLowerCase().contains(text.toLowerCase())) {
                            procedureList.add(procedureListFull.get(i));
                        }
                    }

                    setTreeNodeTmp();
                }

                view.showRecyclerView();
            } catch (Exception e) {

                setTreeNodeFull();
                view.notifyDataSetChanged();

                view.showRecyclerView();

                view.showSnackError();
            }
        }
    }

    /**
     * Position 0 is the placeholder, which clears everything and fetches nothing. Position p > 0
     * loads tribeIdentList[p - 1], so position 2 loads the second listed tribe.
     */
    @Override
    public void onTribeSpinnerItemSelected(int position) {
        MyState.procedureSpinnerPosition = position;

        if (position == 0) {
            ident = 0;

            procedureList.clear();
            procedureListFull.clear();

            finalNode.clear();
            view.notifyDataSetChanged();
        } else {
            ident = tribeIdentList.get(position - 1);
            getProcedure(ident);
        }
    }

    /**
     * Each key of jData is one folder entry: a folder object, a files object with image, pdf,
     * spreadsheet, text and video arrays, an optional hasFiles flag and optional nested folders.
     * The entry is appended to both lists before its nested folders are parsed, so a parent always
     * comes before its children in procedureListFull.
     */
    @Override
    public void setProcedureDirectoryRecursion(JSONObject jData) {
        Iterator<String> iterator = jData.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();

            JSONObject folders = null;

            JSONObject data = null;
            JSONObject files = null;

            int size = 0;

            try {
                folders = jData.getJSONObject(key);

                data = folders.getJSONObject("folder");
                files = folders.getJSONObject("files");

                // The size is counted unless hasFiles is present and equals "false"; 2 images, 1
                // pdf and three empty arrays give 3. Any JSONException in this block nulls folders
                // and data, so the entry and all its nested folders are skipped.
                if (!folders.isNull("hasFiles")) {
                    if (!folders.getString("hasFiles").equals("false")) {
                        size = files.getJSONArray("image").length() +
                                files.getJSONArray("pdf").length() +
                                files.getJSONArray("spreadsheet").length() +
                                files.getJSONArray("text").length() +
                                files.getJSONArray("video").length();
                    } else {
                        size = 0;
                    }
                } else {
                    size = files.getJSONArray("image").length() +
                            files.getJSONArray("pdf").length() +
                            files.getJSONArray("spreadsheet").length() +
                            files.getJSONArray("text").length() +
                            files.getJSONArray("video").length();
                }
            } catch (JSONException e) {
                folders = null;
                data = null;
            }

            if (data != null) {

                GsonBuilder builder = new GsonBuilder();
                // Date fields in the folder JSON are parsed with this pattern.
                builder.setDateFormat("yyyy-MM-dd HH:mm:ss");

                Gson gson = builder.create();

                Procedure procedure = gson.fromJson(data.toString(), new TypeToken<Procedure>() {
                }.getType());
                // The size comes from the file counts worked out above, not from the folder JSON.
                procedure.setSize(size);

                procedureList.add(procedure);
                procedureListFull.add(procedure);
            }

            try {
                if (folders != null) {
                    if (folders.has("folders")) {
                        // Same "[]" text check as in getProcedureResponse, since an empty nested
                        // set arrives as an array.
                        if (!folders.getString("folders").equals("[]")) {
                            setProcedureDirectoryRecursion(folders.getJSONObject("folders"));
                        }
                    }
                }
            } catch (JSONException e) {
                // malformed sub folders are skipped
            }
        }
    }

    /**
     * Each root folder gets its whole subtree built before it is added to finalNode. A folder
     * whose parent id is neither 0 nor the id of a parsed folder never appears in this tree,
     * although search can still list it.
     */
    @Override
    public void setTreeNodeFull() {
        finalNode.clear();
        List<Integer> intList = getRootDirectoryPos();

        if (!intList.isEmpty()) {
            for (int i = 0; i < intList.size(); i++) {

                int j = intList.get(i);

                ProcedureItem item = new ProcedureItem(
                        procedureListFull.get(j),
                        onProcedureClickListener,
                        view.getContext()
                );

                List<Integer> finalIntList = getSubDirectoryPos(procedureListFull.get(j).getId());

                TreeNode<ProcedureItem> n = new TreeNode<>(item);

                addSubProcedureRecursion(n, finalIntList);

                finalNode.add(n);
            }
        }

        view.notifyDataSetChanged();
    }

    /**
     * Each match in procedureList becomes a root node with no children, so the binder hides its
     * arrow.
     */
    @Override
    public void setTreeNodeTmp() {
        finalNode.clear();

        for (int i = 0; i < procedureList.size(); i++) {
            ProcedureItem item = new ProcedureItem(
                    procedureList.get(i),
                    onProcedureClickListener,
                    view.getContext()
            );

            TreeNode<ProcedureItem> n = new TreeNode<>(item);
            finalNode.add(n);
        }

        view.notifyDataSetChanged();
    }

    /**
     * One listener shared by every item. It forwards add-folder clicks to onDirectoryClicked,
     * which opens the add-directory dialog, and detail clicks to onProcedureClicked, which opens
     * the detail screen.
     */
    private ProcedureItem.OnProcedureClickListener onProcedureClickListener =
            new ProcedureItem.OnProcedureClickListener() {
                @Override
                public void onAddDirectoryClicked(int ident, int id_entity_folder_parent, String folderName) {
                    onDirectoryClicked(ident, id_entity_folder_parent, folderName);
                }

                @Override
                public void onViewProcedureClicked(int id_entity_folder, String name, int ident) {
                    onProcedureClicked(id_entity_folder, name, ident);
                }
            };
}
