/*
 * A NexusDialog form field built from the same item_formelement layout, exposing its button and
 * image view for the caller to wire up. refresh is empty, so no model value is ever written back
 * into the view.
 */
package com.weltalia.csc.monitorvle.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.github.dkharrat.nexusdialog.controllers.LabeledFieldController;
import com.weltalia.csc.monitorvle.R;

public class CustomFormElement_Map extends LabeledFieldController {

    public CustomFormElement_Map(Context ctx, String name, String label, boolean isReq) {
        super(ctx, name, label, isReq);

    }

    @Override
    protected View createFieldView() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so layout attributes on the XML root are not applied here.
        View itemView = inflater.inflate(R.layout.item_formelement, null);

        return itemView;
    }

    @Override
    public void refresh() {
    }

    /**
     * Both getters search the view returned by getView, so they only work once the field view
     * exists.
     */
    public Button getButton() {
        return (Button) getView().findViewById(R.id.btn);
    }

    public ImageView getImageView() {
        return (ImageView) getView().findViewById(R.id.img);
    }
}
