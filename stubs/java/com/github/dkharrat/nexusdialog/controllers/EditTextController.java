/*
 * Stand-in for the nexusdialog form library, which no registry serves: written from this app's
 * calls alone. A text field bound both ways to the model: an empty field holds null, a number
 * field an Integer.
 */
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class EditTextController extends LabeledFieldController {

    private final String placeholder;
    private final int inputType;
    private EditText editText;

    public EditTextController(Context ctx, String name, String label, String placeholder, boolean isRequired, int inputType) {
        super(ctx, name, label, isRequired);
        this.placeholder = placeholder;
        this.inputType = inputType;
    }

    private boolean isNumber() {
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    protected View createFieldView() {
        editText = new EditText(getContext());
        editText.setInputType(inputType);
        editText.setHint(placeholder);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getModel() != null) {
                    getModel().setValue(getName(), toValue(s.toString()));
                }
            }
        });
        return editText;
    }

    private Object toValue(String text) {
        if (text.isEmpty()) {
            return null;
        }
        if (isNumber()) {
            try {
                return Integer.valueOf(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return text;
    }

    @Override
    public void refresh() {
        Object value = getModel() == null ? null : getModel().getValue(getName());
        String text = value == null ? "" : value.toString();
        if (!text.equals(editText.getText().toString())) {
            editText.setText(text);
        }
    }
}
