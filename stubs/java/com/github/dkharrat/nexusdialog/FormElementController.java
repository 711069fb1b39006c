/*
 * Stand-in for the nexusdialog form library, which no registry serves: written from this app's
 * calls alone. One element of a form, with its view made on first use.
 */
package com.github.dkharrat.nexusdialog;

import android.content.Context;
import android.view.View;

public abstract class FormElementController {

    private final Context context;
    private final String name;
    private FormModel model;
    private View view;

    protected FormElementController(Context ctx, String name) {
        this.context = ctx;
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public FormModel getModel() {
        return model;
    }

    public void setModel(FormModel model) {
        this.model = model;
    }

    public View getView() {
        if (view == null) {
            view = createView();
            refresh();
        }
        return view;
    }

    protected abstract View createView();

    /** Shows the model's value in the view. */
    public abstract void refresh();
}
