/*
 * A spinner that shows one line: the checked item names joined by commas. Tapping it opens an
 * AlertDialog with a multi-choice list built from the same checkedItems array. Each toggle updates
 * that array and rebuilds the summary line. setItems must be called before the spinner is tapped
 * or getSelectedItemList is used, because spinnerItemList stays null until then. The starting
 * check states come from each SpinnerItem's getValue.
 */
package com.tordatix.clubapp.my_class;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_model.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

public final class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    // variables
    private List<SpinnerItem> spinnerItemList;
    private boolean[] checkedItems;
    /**
     * Always holds a single entry: the current summary string.
     */
    private ArrayAdapter<String> adapter;
    private String spinnerTitle;

    public MultiSelectionSpinner(Context context) {
        super(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    private String buildSelectedItemString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;
        // For items A (checked), B and C (checked) the result is "A, C". With nothing checked it
        // is "".
        for (int i = 0; i < spinnerItemList.size(); ++i) {
            if (checkedItems[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;
                sb.append(spinnerItemList.get(i).getName());
            }
        }
        return sb.toString();
    }

    private void setSelection(List<SpinnerItem> items) {
        // The items list must be at least as long as checkedItems; setItems passes the same list
        // that sized the array.
        for (int i = 0; i < checkedItems.length; i++) {
            checkedItems[i] = items.get(i).getValue();
        }

        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    public List<String> getSelectedItemList() {
        List<String> selectedItemList = new ArrayList<>();
        for (int i = 0; i < spinnerItemList.size(); ++i) {
            if (checkedItems[i]) {
                selectedItemList.add(spinnerItemList.get(i).getName());
            }
        }

        return selectedItemList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // A null array, before setItems, or an index past its end is rejected with an exception.
        if (checkedItems != null && which < checkedItems.length) {
            checkedItems[which] = isChecked;

            adapter.clear();
            adapter.add(buildSelectedItemString());
        } else {
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (spinnerTitle != null)
            builder.setTitle(spinnerTitle);

        String[] stringItems = new String[spinnerItemList.size()];
        for (int i = 0; i < spinnerItemList.size(); i++) {
            stringItems[i] = spinnerItemList.get(i).getName();
        }

        builder.setMultiChoiceItems(stringItems, checkedItems, this);
        // OK only closes the dialog, because each toggle has already been applied through onClick.
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {

        });
        builder.show();
        // Returning true without calling super means the base spinner's own dropdown never opens.
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Replacing the adapter would detach the summary adapter that onClick and setSelection
        // write to.
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    public void setItems(List<SpinnerItem> items) {
        spinnerItemList = items;
        // A fresh array drops any earlier selection before setSelection refills it from the items.
        checkedItems = new boolean[spinnerItemList.size()];

        adapter.clear();

        setSelection(items);
    }

    public void setTitle(String spinnerTitle) {
        this.spinnerTitle = spinnerTitle;
    }
}
