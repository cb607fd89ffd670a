package com.zenratia.real.drum.hologram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The twin of ThemeSelectFragment for the camera: On and Off, in Camera_ONOFF's order.
 */
@SuppressLint("NewApi")
public class CameraSelectFragment extends DialogFragment {
    private CameraSelectionListener mListener;
    private int mPrevSelection;
    private int mSelected;
    private final String[] cameras = {"On", "Off" };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (CameraSelectionListener) activity;
        } catch (ClassCastException e) {
            e.toString();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       mSelected = getArguments().getInt(Play_DrumActivity.KEY_CURR_CAMERA, -1);
       // Selection to restore when the dialog is cancelled
       mPrevSelection = mSelected;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Select Camera")
                .setSingleChoiceItems(cameras, mSelected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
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
        // As in ThemeSelectFragment, every pause reports the current choice.
        mListener.onCameraSelect(mSelected);
        super.onPause();
    }
}
