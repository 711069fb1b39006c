/*
 * Stand-in for the nexusdialog form library, which no registry serves: written from this app's
 * calls alone. A titled group of fields.
 */
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.github.dkharrat.nexusdialog.FormElementController;
import com.github.dkharrat.nexusdialog.FormModel;

import java.util.ArrayList;
import java.util.List;

public class FormSectionController extends FormElementController {

    private final String title;
    private final List<FormElementController> elements = new ArrayList<>();

    public FormSectionController(Context ctx, String title) {
        super(ctx, title);
        this.title = title;
    }

    public void addElement(FormElementController element) {
        elements.add(element);
        element.setModel(getModel());
    }

    public List<FormElementController> getElements() {
        return elements;
    }

    @Override
    public void setModel(FormModel model) {
        super.setModel(model);
        for (FormElementController element : elements) {
            element.setModel(model);
        }
    }

    @Override
    protected View createView() {
        TextView header = new TextView(getContext());
        header.setText(title);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setPadding(0, 24, 0, 8);
        return header;
    }

    @Override
    public void refresh() {
    }
}
