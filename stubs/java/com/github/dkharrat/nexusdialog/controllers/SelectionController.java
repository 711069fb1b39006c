/*
 * Stand-in for the nexusdialog form library, which no registry serves: written from this app's
 * calls alone. A Spinner showing the prompt, then the items, bound both ways to the model: the
 * prompt holds null, an item its own text.
 */
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SelectionController extends LabeledFieldController {

    private final String prompt;
    private final List<String> items;
    private Spinner spinner;

    public SelectionController(Context ctx, String name, String label, boolean isRequired, String prompt, List<String> items, boolean useItemsAsValues) {
        super(ctx, name, label, isRequired);
        this.prompt = prompt;
        this.items = items;
    }

    @Override
    protected View createFieldView() {
        List<String> choices = new ArrayList<>();
        choices.add(prompt);
        choices.addAll(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = new Spinner(getContext(), Spinner.MODE_DROPDOWN);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (getModel() != null) {
                    getModel().setValue(getName(), position == 0 ? null : items.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    @Override
    public void refresh() {
        Object value = getModel() == null ? null : getModel().getValue(getName());
        spinner.setSelection(value == null ? 0 : items.indexOf(value) + 1);
    }
}
