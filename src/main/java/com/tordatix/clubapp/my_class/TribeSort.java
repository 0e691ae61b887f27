/*
 * Turns a JSON array of tribe records into Tribe objects, reorders them so each top-level tribe is
 * followed by the records that point to it, and writes the result back as a JSON string. sortJson
 * runs the steps in order: jsonToList, sortByIdent, sortByIda, removeOcc, sortParentSub, then
 * serialization. sortParentSub uses the added flag on each Tribe to place a record at most once.
 * Any exception along the way, including a non-numeric id, makes sortJson return null.
 */
package com.tordatix.clubapp.my_class;

import com.tordatix.clubapp.my_model.Tribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TribeSort {
    private List<Tribe> removeOcc(List<Tribe> myList) {
        // Copying the Tribe list to remove duplicated elements
        List<Tribe> singleList = new ArrayList<>(myList);

        // The loops read the unchanged myList, so indexes i and j stay valid while entries are
        // removed from the copy.
        for (int i=0; i<myList.size(); i++) {
            // Compare with every later item
            for (int j=i+1; j<myList.size(); j++) {
                /** Example:
                 * list                   singleList
                 * a b d a c              a b d a c
                 *   ^                        ^
                 *     ^                      ^
                 *       ^ ~ ~ ~ ~            ^
                 *           ^ ~ ~ ~ ~        ^
                 *             ^ ~ ~ ~        a b d c
                 *                 ^          ^
                 *                   ^        ^
                 */
                if (myList.get(i).getIdent().equals(myList.get(j).getIdent())) {
                    // Same ident and same entname means a duplicated element
                    if (myList.get(i).getEntname().equals(myList.get(j).getEntname())) {
                        // List.remove(Object) drops the first element of the copy that equals the
                        // later match, so one removal is made for each later duplicate found.
                        singleList.remove(myList.get(j));
                    }
                }
            }
        }
        return singleList;
    }

    /**
     * Swaps two entries with the same ident in either of two cases. The first is when the earlier
     * entry has idparent "0" and an ida different from its idparent. The second is when its ida is
     * numerically larger than a non-zero later ida. For example, an entry with ida "7" before one
     * with ida "3", under the same ident and with non-zero idparents, is swapped so that ida 3
     * comes first.
     */
    private List<Tribe> sortByIda(List<Tribe> myList) {
        for (int i=0; i<myList.size()-1; i++) {
            for (int j=i+1; j<myList.size(); j++) {
                if (myList.get(i).getIdent().equals(myList.get(j).getIdent())) {
                    if ((!myList.get(i).getIda().equals(myList.get(i).getIdparent()) &&
                                myList.get(i).getIdparent().equals("0")) ||
                            (Integer.valueOf(myList.get(i).getIda()) >
                                Integer.valueOf(myList.get(j).getIda()) &&
                                    !myList.get(j).getIda().equals("0"))) {
                        Tribe temp = myList.get(i);
                        myList.set(i, myList.get(j));
                        myList.set(j, temp);
                    }
                }
            }
        }
        return myList;
    }

    /**
     * Every pair (i, j) is visited, including j below i, and the entries are swapped when entry
     * i's ident is smaller. This leaves the list in ascending numeric order: idents 3, 1, 2 become
     * 1, 2, 3, and "10" sorts after "9".
     */
    private List<Tribe> sortByIdent(List<Tribe> myList) {
        for (int i=0; i<myList.size(); i++) {
            for (int j=0; j<myList.size(); j++) {
                if (Integer.valueOf(myList.get(i).getIdent()) <
                        Integer.valueOf(myList.get(j).getIdent())) {
                    Tribe temp = myList.get(i);
                    myList.set(i, myList.get(j));
                    myList.set(j, temp);
                }
            }
        }
        return myList;
    }

    private List<Tribe> sortParentSub(List<Tribe> myList) {
        List<Tribe> myNewList = new ArrayList<>();

        for (int i=0; i<myList.size(); i++) {
            // A record counts as a parent when its ident equals its ida or its idparent is "0".
            if (!myList.get(i).isAdded() &&
                    (myList.get(i).getIdent().equals(myList.get(i).getIda()) || myList.get(i).getIdparent().equals("0"))) {
                myList.get(i).setAdded(true);
                myNewList.add(myList.get(i));
                // We need to find out the position of sub-tribes
                List<Integer> posList = getSubTribePos(myList, myList.get(i).getIdent(), i+1, false);
                if (!posList.isEmpty()) {
                    for (int x = 0; x < posList.size(); x++) {
                        myList.get(posList.get(x)).setAdded(true);
                        myNewList.add(myList.get(posList.get(x)));
                    }
                }
            } else {
                // A record that is neither a parent nor already placed is appended here only when
                // no later entry has an ident equal to its idparent or ida.
                if (!myList.get(i).isAdded() &&
                        !hasSubTribeParent(myList, myList.get(i), i+1, false)) {
                    myList.get(i).setAdded(true);
                    myNewList.add(myList.get(i));
                }
            }
        }

        return myNewList;
    }

    /**
     * Find out the position of sub-tribes in the list.
     * <p>isParent=true: Tribes whose parent ID equals the given ID</p>
     * <p>isParent=false: Tribes whose ida equals the given ID</p>
     * @param myList List of tribes
     * @param idParent ID to look for
     * @param startIdx Index of start look up
     * @param isParent true to compare with the parent ID of the tribes,
     *                 false to compare with their ida
     * @return List of sub-tribe positions
     */
    public List<Integer> getSubTribePos(List<Tribe> myList, String idParent, int startIdx, boolean isParent) {
        List<Integer> posList = new ArrayList<>();
        for (int j=startIdx; j<myList.size(); j++) {
            Tribe myTribe = myList.get(j);
            // look up whether there are sub admin
            if (isParent) {
                if (idParent.equals(myTribe.getIdparent())) {
                    posList.add(j);
                }
            } else {
                if (idParent.equals(myTribe.getIda())) {
                    posList.add(j);
                }
            }
        }
        return posList;
    }

    /**
     * Returns true at the first later entry whose ident matches myTribe's idparent, or, with
     * isParent false, its ida. Returns false when startIdx is at or past the end.
     */
    public boolean hasSubTribeParent(List<Tribe> myList, Tribe myTribe, int startIdx, boolean isParent) {
        for (int j=startIdx; j<myList.size(); j++) {
            if (isParent) {
                if (myTribe.getIdparent().equals(myList.get(j).getIdent())) {
                    return true;
                }
            } else {
                if (myTribe.getIdparent().equals(myList.get(j).getIdent()) ||
                        myTribe.getIda().equals(myList.get(j).getIdent())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * isAdm selects the key set: admin records read ida and idparent, while others read "parent"
     * into idparent and leave ida unset. An empty array gives an empty list. A missing key throws
     * a JSONException caught below, and the whole call then returns null.
     */
    public List<Tribe> jsonToList(JSONArray jsonArray, boolean isAdm) {
        List<Tribe> myList = new ArrayList<>();

        if (jsonArray.length() > 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Tribe myTribe = new Tribe();
                    myTribe.setEntname(jsonArray.getJSONObject(i).getString("entname"));
                    myTribe.setIdent(jsonArray.getJSONObject(i).getString("ident"));
                    if (isAdm) {
                        myTribe.setIda(jsonArray.getJSONObject(i).getString("ida"));
                        myTribe.setIdparent(jsonArray.getJSONObject(i).getString("idparent"));
                        myTribe.setIsAdmin(true);
                    } else {
                        myTribe.setIdparent(jsonArray.getJSONObject(i).getString("parent"));
                        myTribe.setIsAdmin(false);
                    }
                    myList.add(myTribe);
                }
            } catch (Exception e) {
                return null;
            }
        }

        return myList;
    }

    public String sortJson(JSONArray list) {

        JSONArray jsonArray = new JSONArray();

        try {
            // A null list from jsonToList fails on the first size() call in sortByIdent and ends
            // in the catch, which returns null.
            List<Tribe> myList = jsonToList(list, true);

            myList = sortByIdent(myList);

            myList = sortByIda(myList);

            myList = removeOcc(myList);

            myList = sortParentSub(myList);

            // Only entname, ident, ida and idparent are written; the added and admin flags are
            // not.
            for (int i=0; i<myList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("entname", myList.get(i).getEntname());
                jsonObject.put("ident", myList.get(i).getIdent());
                jsonObject.put("ida", myList.get(i).getIda());
                jsonObject.put("idparent", myList.get(i).getIdparent());
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            return null;
        }
        return jsonArray.toString();
    }
}
