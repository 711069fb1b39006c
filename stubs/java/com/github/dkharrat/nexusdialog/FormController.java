/*
 * Stand-in for the nexusdialog form library, which no registry serves: written from this app's
 * calls alone. A form: sections of fields bound to one FormModel.
 */
package com.github.dkharrat.nexusdialog;

import android.content.Context;
import android.view.ViewGroup;

import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.controllers.LabeledFieldController;

import java.util.ArrayList;
import java.util.List;

public class FormController {

    private final FormModel model = new FormModel();
    private final List<FormSectionController> sections = new ArrayList<>();

    public FormController(Context ctx) {
        model.addOnValueChangeListener(new FormModel.OnValueChangeListener() {
            @Override
            public void onValueChanged(String name) {
                FormElementController element = getElement(name);
                if (element != null) {
                    element.refresh();
                }
            }
        });
    }

    public FormModel getModel() {
        return model;
    }

    public void addSection(FormSectionController section) {
        sections.add(section);
        section.setModel(model);
    }

    public FormElementController getElement(String name) {
        for (FormSectionController section : sections) {
            for (FormElementController element : section.getElements()) {
                if (element.getName().equals(name)) {
                    return element;
                }
            }
        }
        return null;
    }

    public void addFormElementsToView(ViewGroup container) {
        for (FormSectionController section : sections) {
            container.addView(section.getView());
            for (FormElementController element : section.getElements()) {
                container.addView(element.getView());
            }
        }
    }

    /** True when every required field holds a value. */
    public boolean isValidInput() {
        for (LabeledFieldController field : fields()) {
            if (!field.isValidInput()) {
                return false;
            }
        }
        return true;
    }

    /** Marks each required field that is empty, and clears the mark of the others. */
    public void showValidationErrors() {
        for (LabeledFieldController field : fields()) {
            field.showError(!field.isValidInput());
        }
    }

    private List<LabeledFieldController> fields() {
        List<LabeledFieldController> fields = new ArrayList<>();
        for (FormSectionController section : sections) {
            for (FormElementController element : section.getElements()) {
                if (element instanceof LabeledFieldController) {
                    fields.add((LabeledFieldController) element);
                }
            }
        }
        return fields;
    }
}
