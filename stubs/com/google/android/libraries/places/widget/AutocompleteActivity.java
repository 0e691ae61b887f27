// Part of the Google Places stand-in (the library's picker screen can't be had): a search field
// over the stand-in's place list. Picking a row returns RESULT_OK with the place's id, which
// Autocomplete.getPlaceFromIntent turns back into a Place; Back returns RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {
    private final List<Place> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText searchEt = new EditText(this);
        searchEt.setHint("Search a place");
        searchEt.setSingleLine(true);
        searchEt.setInputType(InputType.TYPE_CLASS_TEXT);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        root.addView(searchEt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // This stub only ever returns RESULT_CANCELED or RESULT_OK, while the library's picker can
        // also return AutocompleteActivity.RESULT_ERROR.
        setResult(RESULT_CANCELED);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { show(s.toString()); }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent()
                    .putExtra(Autocomplete.EXTRA_PLACE_ID, shown.get(position).getId())
                    .putStringArrayListExtra(Autocomplete.EXTRA_FIELDS,
                            getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS));
            setResult(RESULT_OK, result);
            finish();
        });
        show("");
    }

    private void show(String query) {
        shown.clear();
        // Each keystroke searches the local place list at once, whereas the library's picker
        // queries the Places service.
        shown.addAll(PlaceList.search(query));
        adapter.clear();
        for (Place p : shown) adapter.add(p.getName() + "\n" + p.getAddress());
        adapter.notifyDataSetChanged();
    }
}
