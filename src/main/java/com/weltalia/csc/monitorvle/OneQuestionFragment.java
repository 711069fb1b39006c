/*
 * Shows one question of a day's questionnaire as a paged form and submits its answers to Parse as
 * VLE_ANSWERS objects. create packs the question number, question count and day into the arguments
 * and shares the ViewPager statically; onCreate reads them back, and onCreateView builds the form
 * from locally stored subquestions and wires the navigation and submit buttons. Submitting asks
 * for confirmation, loads the VLE object, builds one answer per subquestion, saves them all, then
 * stores the object ids and a saved flag in Hawk under keys built from day and question. Those
 * Hawk entries later prefill the form and turn later submits into updates of the same server
 * objects.
 */
package com.weltalia.csc.monitorvle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.dkharrat.nexusdialog.FormController;
import com.github.dkharrat.nexusdialog.FormModel;
import com.github.dkharrat.nexusdialog.controllers.EditTextController;
import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.controllers.SelectionController;
import com.weltalia.csc.monitorvle.tools.Common;
import com.orhanobut.hawk.Hawk;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OneQuestionFragment extends Fragment {
    /**
     * Argument keys shared by create, which writes them, and onCreate, which reads them.
     */
    public static final String FragmentNo = "FragmentNo";
    public static final String TotalFragment = "TotalFragment";
    public static final String DayNo = "DayNo";
    /**
     * Static, so every instance uses the pager passed to the most recent create call, both for
     * button navigation and for the goToFrag jump.
     */
    private static ViewPager viewPager;
    private FormController formController;
    private int currentQ;
    private int TotalQ;
    private int currentDay;
    Context ct;
    /**
     * Filled by setupForm in ascending SUBQUESTION order; the submit check, postQuestionAnswer and
     * create_VLEANS all walk it in that same order.
     */
    List<ParseObject> all_subquestions;

    /**
     * The navigation code treats the pager position as page minus 1, so question 1 sits at
     * position 0.
     */
    public static OneQuestionFragment create(int page, int total, int DAY, ViewPager viewP) {
        Bundle args = new Bundle();
        args.putInt(FragmentNo, page);
        args.putInt(TotalFragment, total);
        args.putInt(DayNo, DAY);
        viewPager = viewP;
        OneQuestionFragment fragment = new OneQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hawk must be initialised before setupForm and setNaviLayout read the saved flag and
        // answers during onCreateView.
        Hawk.init(getActivity()).build();
        ct = getActivity();
        currentQ = getArguments().getInt(FragmentNo);
        TotalQ = getArguments().getInt(TotalFragment);
        currentDay = getArguments().getInt(DayNo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onequestion, container, false);
        setupForm(view, getActivity());
        setNaviLayout(view, getActivity());
        Intent intent = getActivity().getIntent();
        // After a successful save the activity restarts with goToFrag holding the saved question's
        // position; removing the extra keeps every later-created page from jumping again. Example:
        // saving question 3 stores 2, so the pager reopens on the third page.
        if (intent.hasExtra("goToFrag")) {
            int goTo = intent.getIntExtra("goToFrag", 0);
            intent.removeExtra("goToFrag");
            viewPager.setCurrentItem(goTo);
        }

        return view;
    }

    void setupForm(View view, Context ct) {
        //QUERY THE QUESTION
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Common.parseClass_QUESTION);
        // Reads only the local datastore, so find runs synchronously and the form is built before
        // the view is returned.
        query.fromLocalDatastore();
        query.include("DATE");
        query.whereEqualTo("DAY", currentDay);
        query.whereEqualTo("QUESTION", currentQ);
        query.addAscendingOrder("SUBQUESTION");
        try {
            all_subquestions = query.find();
        } catch (ParseException e) {
            //ERROR
            all_subquestions = new ArrayList<>();
            // On failure the list is empty, so the form gets no sections and the submit check has
            // nothing to loop over.
            Common.FAILED_INFO_LOAD(ct);
        }

        //CREATE THE FORM
        formController = new FormController(ct);

        // Set only by Final_ParseSaveQAVLE after a successful server save; when true the fields
        // are prefilled from stored answers.
        boolean onceSaved = Hawk.get("QA_isSAVED_" + currentDay + "_" + currentQ, false);
        Log.i("onceSaved", onceSaved + "");

        for (ParseObject one_subquestion : all_subquestions) {
            int sDay_id = one_subquestion.getInt("DAY");
            int sQQues_id = one_subquestion.getInt("QUESTION");
            int sQSubQues_id = one_subquestion.getInt("SUBQUESTION");
            String sQText = one_subquestion.getString("TEXT");
            int sQAnsType = one_subquestion.getInt("ANSWER_TYPE");
            String KEY = one_subquestion.getObjectId();

            //settings
            boolean isRequired;
            // Only subquestion 0 is required by the form controller; later subquestions are
            // checked in the submit handler instead.
            if (sQSubQues_id == 0) {
                isRequired = true;
            } else {
                isRequired = false;
            }
            Log.e(currentDay + "/" + currentQ + "> " + sDay_id + "_" + sQQues_id + "_" + sQSubQues_id, sQText);
            // One section per subquestion, headed by its text; the field key is the subquestion's
            // object id, which ties form values back to questions.
            FormSectionController section1 = new FormSectionController(ct, sQText);

            // Types 1 and 4 both give a Yes/No selection, 2 a numeric field, 3 a text field; any
            // other type adds a section with no field. The label is SUBQUESTION plus one, e.g. 0
            // gives "Answer 1".
            if (sQAnsType == 1) {
                SelectionController sc = new SelectionController(ct, KEY, "Answer " + (sQSubQues_id + 1), isRequired, "Select", Arrays.asList("Yes", "No"), true);
                section1.addElement(sc);
            } else if (sQAnsType == 2) {
                EditTextController e = new EditTextController(ct, KEY, "Answer " + (sQSubQues_id + 1), null, isRequired, InputType.TYPE_CLASS_NUMBER);
                section1.addElement(e);
            } else if (sQAnsType == 3) {

                EditTextController nonnumber = new EditTextController(ct, KEY, "Answer " + (sQSubQues_id + 1), null, isRequired, InputType.TYPE_CLASS_TEXT);
                section1.addElement(nonnumber);
            } else if (sQAnsType == 4) {

                SelectionController sc = new SelectionController(ct, KEY, "Answer " + (sQSubQues_id + 1), isRequired, "Select", Arrays.asList("Yes", "No"), true);
                section1.addElement(sc);

            }
            if (onceSaved) {
                // Reads by SUBQUESTION number while create_VLEANS saves by list position, so the
                // values line up when subquestions are numbered 0, 1, 2 in order.
                String savedVALUE = retrieveForm(sQSubQues_id);
                // An empty string is how an unanswered subquestion is stored, so such fields stay
                // blank.
                if (savedVALUE != null && savedVALUE.length() >= 1) {
                    if (sQAnsType == 1 || sQAnsType == 3 || sQAnsType == 4) {
                        formController.getModel().setValue(KEY, savedVALUE);
                    } else if (sQAnsType == 2) {
                        // Numeric answers are stored as text and parsed back to an Integer for the
                        // numeric field; parseInt throws if the stored text is not an integer.
                        formController.getModel().setValue(KEY, Integer.parseInt(savedVALUE));
                    }
                }
            }
            formController.addSection(section1);
        }

        ViewGroup containerView = (ViewGroup) view.findViewById(R.id.form_elements_container);
        // Clears earlier views so building the form again does not duplicate the fields.
        containerView.removeAllViews();
        formController.addFormElementsToView(containerView);
    }

    void setNaviLayout(View view, Context ct) {
        Button bRight = (Button) view.findViewById(R.id.button_right);
        Button bLeft = (Button) view.findViewById(R.id.button_left);
        Button bMid = (Button) view.findViewById(R.id.button_middle);
        TextView status_complete = (TextView) view.findViewById(R.id.status);

        // Same flag as in setupForm: decides whether the completed status shows and whether the
        // middle button reads as an update.
        boolean onceSaved = Hawk.get("QA_isSAVED_" + currentDay + "_" + currentQ, false);
        if (onceSaved) {
            status_complete.setVisibility(View.VISIBLE);
            bMid.setText("UPDATE ANSWER");
        } else {
            status_complete.setVisibility(View.GONE);
            bMid.setText("SUBMIT ANSWERS");
        }
        bMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only the no-network dialog shows and nothing is validated or sent.
                if (Common.checkNetworkStatus(ct, false)) {
                    if (formController.isValidInput()) {
                        String Error = "";
                        // Starts true, since the enclosing check already passed; the loop below
                        // can only turn it false.
                        boolean isValid = formController.isValidInput();
                        boolean isFirstQuestionTrue = false;

                        // Relies on subquestion 0 coming first: once it is answered Yes, the first
                        // later subquestion with no value stops the loop with an error. Example:
                        // sub 0 Yes and sub 2 blank blocks the save; sub 0 No lets blanks through.
                        for (ParseObject one_subquestion : all_subquestions) {
                            int sDay_id = one_subquestion.getInt("DAY");
                            int sQQues_id = one_subquestion.getInt("QUESTION");
                            int sQSubQues_id = one_subquestion.getInt("SUBQUESTION");
                            String KEY = one_subquestion.getObjectId();
                            Object VALUE = formController.getModel().getValue(KEY);

                            //remember whether the first question was answered YES
                            if (sDay_id == currentDay && sQQues_id == currentQ && sQSubQues_id == 0 && VALUE.toString().trim().equalsIgnoreCase("YES")) {
                                isFirstQuestionTrue = true;
                            }
                            if (isFirstQuestionTrue && sQSubQues_id > 0 && VALUE == null) {
                                isValid = false;
                                Error = "Please answer ALL the Questions on this page!";
                                break;
                            }
                        }
                        if (isValid) {
                            // Only the confirmation dialog in postQuestionAnswer sends anything to
                            // the server.
                            postQuestionAnswer(ct, all_subquestions, formController.getModel());
                        } else {
                            Common.showAlertMessage("Invalid Input", Error, ct);
                        }
                    } else {
                        formController.showValidationErrors();
                    }
                } else {
                    Common.showNoNetworkDialog(ct);
                }
            }
        });

        // The last question's right button leaves the pager by a back press instead of moving on.
        if (currentQ == TotalQ) {
            bRight.setText("FINISH");
            bRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            bRight.setText("NEXT");
            bRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is currentQ minus 1, so the next item equals currentQ; question 2
                    // at position 1 moves to position 2.
                    int position = currentQ - 1;
                    viewPager.setCurrentItem(position + 1);
                }
            });
        }
        if (currentQ == 1) {
            // INVISIBLE rather than GONE keeps the button's space, so the other buttons stay in
            // place on the first page.
            bLeft.setVisibility(View.INVISIBLE);
        } else {
            bLeft.setText("BACK");
            bLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Question 3 sits at position 2, so BACK moves to position 1.
                    int position = currentQ - 1;
                    viewPager.setCurrentItem(position - 1);
                }
            });
        }

    }

    /**
     * Only the positive button starts the save; the negative one just closes the dialog so the
     * form can be edited.
     */
    void postQuestionAnswer(final Context ct, final List<ParseObject> all_Q, final FormModel all_A) {
        AlertDialog alertDialog = new AlertDialog.Builder(ct).create();

        alertDialog.setTitle("Are you sure?");

        alertDialog.setMessage("Have you entered everything correctly?");

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No, Make Changes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes, It is Correct", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is passed down so whichever path ends the save can dismiss
                // it; show failures are logged and the save carries on.
                final ProgressDialog pd = Common.newProgressIndicator("Saving Answers...", ct);
                //Show The nEW PROGRESS BAR
                try {
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //GET VLE PARSE OBJECT
                ParseQuery<ParseObject> query = ParseQuery.getQuery("VLE");
                // The VLE object id comes from Hawk and is looked up in the local datastore only.
                String VLE_KEY = Hawk.get(Common.hawklabel_VLE_ObjectID, null);
                query.fromLocalDatastore();
                query.getInBackground(VLE_KEY, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject VLE_Object, ParseException e) {
                        if (e == null) {
                            List<ParseObject> all_vleans = new ArrayList<>();
                            // One answer object per subquestion, built with the same index i that
                            // create_VLEANS uses to pick stored object ids.
                            for (int i = 0; i < all_Q.size(); i++) {
                                ParseObject vle_ans = create_VLEANS(all_Q, all_A, VLE_Object, i);
                                Log.d("VLE ANS hasAnswer", vle_ans.getBoolean("hasAnswer") + "");
                                all_vleans.add(vle_ans);
                            }
                            Final_ParseSaveQAVLE(all_vleans, all_A, pd);

                        } else {
                            // If the VLE object cannot be loaded, no answers are built or saved.
                            FAILED(pd);
                        }

                    }
                });
            }
        });

        //show it now
        alertDialog.show();
    }

    /**
     * Dismisses the progress dialog, logging any failure, then tells the user to retry.
     */
    public void FAILED(ProgressDialog pd) {
        try {
            pd.dismiss();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Toast.makeText(ct, "FAILED! Please Try Again!", Toast.LENGTH_SHORT).show();
    }

    public void Final_ParseSaveQAVLE(final List<ParseObject> all_vleans, final FormModel all_A, final ProgressDialog pd) {
        Log.i("Count How Many subQ Answers", "" + all_vleans.size());
        for (ParseObject test : all_vleans) {
            Log.d("VLE mainLIST hasAnswer", test.getBoolean("hasAnswer") + "");
        }
        //SAVE
        ParseObject.saveAllInBackground(all_vleans, new SaveCallback() {
            // All answer objects are saved in one batch, so the ids and saved flag below are
            // written only when the whole batch succeeds.
            public void done(ParseException e) {
                if (e == null) {
                    List<String> allObjectIDs = new ArrayList<>();
                    for (ParseObject pob : all_vleans) {
                        Log.d("VLE ANS", "Object=" + pob.getObjectId());
                        allObjectIDs.add(pob.getObjectId());
                    }
                    // Ids are stored in subquestion list order; create_VLEANS reuses them by index
                    // on the next submit so the same server rows are updated.
                    Hawk.put("QA_ObjectID_" + currentDay + "_" + currentQ, allObjectIDs);
                    // Set after the ids are stored, so the flag implies a full id list is present
                    // for create_VLEANS.
                    Hawk.put("QA_isSAVED_" + currentDay + "_" + currentQ, true);
                    Toast.makeText(ct, "Answers Successfully Submitted!", Toast.LENGTH_SHORT).show();
                    Log.d("Common-QuestionSaveFunction", "User QA data saved!");
                    int position = currentQ - 1;
                    //Get the Intent of the Activity

                    Intent intent = ((Activity) ct).getIntent();
                    // Restarts the same activity with the saved question's position; onCreateView
                    // then jumps back to that page and the new form reads the stored answers.
                    intent.putExtra("goToFrag", position);
                    ((Activity) ct).finish();
                    startActivity(intent);
                } else {
                    Toast.makeText(ct, "Network Error! Please try again!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    // FAILED dismisses the dialog and shows its own toast in addition to the
                    // network message above.
                    FAILED(pd);
                    Log.d("Common-PostQ", "Error updating user data: " + e);
                }
                try {
                    // Runs on both paths; on failure the dialog was already dismissed by FAILED,
                    // and any exception here is only logged.
                    pd.dismiss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds or reuses the VLE_ANSWERS object for the subquestion at index i and writes its answer
     * to Hawk as a side effect.
     */
    ParseObject create_VLEANS(List<ParseObject> all_Q, FormModel all_A, ParseObject VLE, int i) {
        String Q_ObjectID = all_Q.get(i).getObjectId();
        boolean onceSaved = Hawk.get("QA_isSAVED_" + currentDay + "_" + currentQ, false);
        List<String> ObjectIDs = Hawk.get("QA_ObjectID_" + currentDay + "_" + currentQ, null);
        ParseObject vle_ans;
        // After a save, index i picks the stored id so the existing row is updated; this needs the
        // same count and order of subquestions as at the first save. Otherwise a new row is
        // created.
        if (onceSaved && ObjectIDs != null) {
            vle_ans = ParseObject.createWithoutData("VLE_ANSWERS", ObjectIDs.get(i));
        } else {
            vle_ans = new ParseObject("VLE_ANSWERS");
        }

        int sQAnsType = all_Q.get(i).getInt("ANSWER_TYPE");

        vle_ans.put("ANSWER_TYPE", sQAnsType);

        Object VALUE = all_A.getValue(Q_ObjectID);
        if (VALUE != null) {
            vle_ans.put("hasAnswer", true);
            // The field name carries the answer type, e.g. ANSWER_TYPE_2 holds a numeric answer,
            // and hasAnswer tells readers whether any such field is set.
            vle_ans.put("ANSWER_TYPE_" + sQAnsType, all_A.getValue(Q_ObjectID));
        } else {
            vle_ans.put("hasAnswer", false);
        }
        //RefS
        vle_ans.put("QUESTION", all_Q.get(i));
        // The answer points to both its question and the VLE object.
        vle_ans.put("VLE", VLE);
        //Save Form in the Loccal Repo
        // The local copy is written while the objects are built, before the server save returns.
        // Unanswered subquestions are stored as an empty string.
        if (VALUE != null) {
            // The local copy is keyed by list index i, the form reads it back by SUBQUESTION
            // number.
            saveForm(i, VALUE + "");
        } else {
            saveForm(i, "");
        }
        return vle_ans;
    }

    /**
     * Stores one subquestion's answer as text under a key built from day, question and index;
     * failures are only logged.
     */
    void saveForm(int subQ, String Value) {
        try {
            Hawk.put("QA_ANS_" + currentDay + "_" + currentQ + "_" + subQ, Value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to an empty string, the same marker used for an unanswered subquestion, so a
     * missing entry leaves the field blank.
     */
    String retrieveForm(int subQ) {
        return Hawk.get("QA_ANS_" + currentDay + "_" + currentQ + "_" + subQ, "");
    }
}
