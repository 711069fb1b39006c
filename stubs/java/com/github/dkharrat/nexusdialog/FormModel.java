/*
 * Stand-in for the nexusdialog form library, which no registry serves: written from this app's
 * calls alone. The form's values by field name; an empty field holds null.
 */
package com.github.dkharrat.nexusdialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FormModel {

    interface OnValueChangeListener {
        void onValueChanged(String name);
    }

    private final Map<String, Object> values = new HashMap<>();
    private final List<OnValueChangeListener> listeners = new ArrayList<>();

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        if (Objects.equals(values.put(name, value), value)) {
            return;
        }
        for (OnValueChangeListener listener : listeners) {
            listener.onValueChanged(name);
        }
    }

    void addOnValueChangeListener(OnValueChangeListener listener) {
        listeners.add(listener);
    }
}
