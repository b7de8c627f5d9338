/*
 * Builds a two-button alert for deleting a sticker and passes the choice back only through the
 * hosting activity, which must implement DialogClickListener.
 */
package com.km.photos.uglyface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to delete the sticker. Delete calls the activity's onDialogDeleteClick, Cancel
 * keeps the sticker.
 */
public class ConfirmDialogFragment extends DialogFragment {
    public interface DialogClickListener {
        void onDialogDeleteClick();
    }

    public static ConfirmDialogFragment newInstance() {
        return new ConfirmDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Delete this sticker?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    // The activity is cast only when Delete is clicked, so a host without
                    // DialogClickListener fails here with a ClassCastException; Cancel has no
                    // listener and only dismisses.
                    public void onClick(DialogInterface dialog, int which) {
                        ((DialogClickListener) getActivity()).onDialogDeleteClick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
