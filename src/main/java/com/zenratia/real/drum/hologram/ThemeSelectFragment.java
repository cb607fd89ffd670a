/*
 * Shows a single-choice dialog of five colour themes and reports the chosen index to the host
 * activity. Item clicks update mSelected. Cancel or a cancel event restores the value saved in
 * mPrevSelection, while OK has no handler and just closes the dialog. The result is sent from
 * onPause, so it goes out whether the user confirmed or cancelled.
 */
package com.zenratia.real.drum.hologram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

@SuppressLint("NewApi")
public class ThemeSelectFragment extends DialogFragment {
    /**
     * Host activity, set in onAttach. onPause calls it without a null check, so the activity must
     * implement ThemeSelectionListener.
     */
    private ThemeSelectionListener mListener;
    private int mPrevSelection;
    private int mSelected;
    private final String[] themes = {"Red", "Purple", "Yellow", "Green", "Orange" };

    private static final String TAG = "InstrumentSelectDialog";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ThemeSelectionListener) activity;
        } catch (ClassCastException e) {
            e.toString();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       // The value is -1 when the key is absent, which leaves no item checked. Arguments must be
       // set before the dialog is shown.
       mSelected = getArguments().getInt(Play_DrumActivity.KEY_CURR_THEME, -1);
       // Selection to restore when the dialog is cancelled
       mPrevSelection = mSelected;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Select Instrument Type")
                .setSingleChoiceItems(themes, mSelected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is an index into themes, 0 to 4.
                                mSelected = which;
                            }
                        })
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mSelected = mPrevSelection;
                            }
                        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The back key or a tap outside rolls the choice back, as Cancel does.
        mSelected = mPrevSelection;
        super.onCancel(dialog);
    }

    @Override
    public void onPause() {
        // This runs on every pause, even while the dialog is still open, so the listener may get
        // an unconfirmed choice.
        mListener.onThemeSelect(mSelected);
        super.onPause();
    }
}
