/*
 * Checks TribeSort.sortJson on rows of entities an admin can reach. It orders them by ident, with
 * sub-entities listed right after their parent. It keeps one row per duplicate ident, gives "[]"
 * for an empty array and null when an ident is not numeric.
 */
package com.tordatix.clubapp.my_class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TribeSortTest {

    private static String row(String name, Object ident, int ida, int idparent) {
        // ident is spliced in raw, so passing "\"x\"" yields a JSON string and not a number.
        return "{\"entname\":\"" + name + "\",\"ident\":" + ident + ",\"ida\":" + ida + ",\"idparent\":" + idparent + "}";
    }

    private static String sort(String... rows) throws Exception {
        return new TribeSort().sortJson(new JSONArray("[" + String.join(",", rows) + "]"));
    }

    @Test
    public void sortsByIdentGroupsUnderHeadsAndDedups() throws Exception {
        // Admin of club 1 (teams 2 with sub-team 3, and 4), also of team 2 directly (the row with
        // the lower ida is kept), and of teams 5 (with sub-team 7) and 6 of another club.
        String sorted = sort(row("Team A", 2, 2, 1), row("Team A", 2, 1, 1), row("Team B", 4, 1, 1),
                row("Team C-1", 7, 5, 5), row("Team C", 5, 5, 9), row("Club", 1, 1, 0),
                row("Team D", 6, 6, 9), row("Team A-U12", 3, 1, 2));
        JSONArray out = new JSONArray(sorted);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < out.length(); i++) {
            JSONObject o = out.getJSONObject(i);
            rows.append(o.getString("entname")).append(' ').append(o.getString("ident")).append(' ')
                    .append(o.getString("ida")).append(' ').append(o.getString("idparent")).append(';');
        }
        // Traced result: the two ident 2 rows collapse to the one with ida 1, ident 3 follows its
        // parent 2 before ident 4, and ident 7 follows its parent 5 before ident 6.
        assertEquals("Club 1 1 0;Team A 2 1 1;Team A-U12 3 1 2;Team B 4 1 1;Team C 5 5 9;"
                + "Team C-1 7 5 5;Team D 6 6 9;", rows.toString());
    }

    @Test
    public void emptyGivesEmptyArrayAndNonNumericIdentGivesNull() throws Exception {
        assertEquals("[]", sort());
        // One non-numeric ident makes the whole result null rather than dropping only that row.
        assertNull(sort(row("Club", 1, 1, 0), row("X", "\"x\"", 1, 0)));
    }
}
