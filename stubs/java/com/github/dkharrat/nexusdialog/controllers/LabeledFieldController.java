/*
 * Stand-in for the nexusdialog form library, which no registry serves: written from this app's
 * calls alone. A field with its label (id field_label) above the view that createFieldView makes.
 */
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.dkharrat.nexusdialog.FormElementController;
import com.github.dkharrat.nexusdialog.R;

public abstract class LabeledFieldController extends FormElementController {

    private final String label;
    private final boolean isRequired;

    protected LabeledFieldController(Context ctx, String name, String label, boolean isRequired) {
        super(ctx, name);
        this.label = label;
        this.isRequired = isRequired;
    }

    protected abstract View createFieldView();

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nexusdialog_labeled_field, null);
        ((TextView) view.findViewById(R.id.field_label)).setText(label);
        ((ViewGroup) view.findViewById(R.id.field_container)).addView(createFieldView());
        return view;
    }

    public boolean isValidInput() {
        return !isRequired || (getModel() != null && getModel().getValue(getName()) != null);
    }

    public void showError(boolean show) {
        TextView error = (TextView) getView().findViewById(R.id.field_error);
        error.setText(label + " is required");
        error.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
