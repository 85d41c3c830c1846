/*
 * Shows a confirm-or-cancel alert from a fragment: newInstance packs the four strings into the
 * argument bundle and attaches the click listeners, and onCreateDialog builds an AlertDialog from
 * those arguments each time the framework asks for one. With no negative text the dialog gets a
 * single button that only dismisses. Otherwise it gets two buttons, and the negative one falls
 * back to a dismiss-only handler when no listener was given. The fragment asks to be retained, so
 * its listener fields outlive activity recreation, and onDismiss ignores dismissals from stale
 * dialogs.
 */
package com.fenvidex.crossword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

public class MessageDialog extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreateDialog, which reads them
     * back; changing one without the other yields null strings.
     */
    private static String titleKey = "TITLE";
    private static String messageKey = "MESSAGE";
    private static String positiveKey = "POSITIVE";
    private static String negativeKey = "NEGATIVE";
    /**
     * These are not saved in the arguments, so they last only as long as this fragment instance
     * does; a fragment recreated from scratch has both null.
     */
    public android.content.DialogInterface.OnClickListener positiveListener;
    public android.content.DialogInterface.OnClickListener negativeListener;

    public static MessageDialog newInstance(String title,
                                            String message,
                                            String positiveText,
                                            String negativeText,
                                            android.content.DialogInterface.OnClickListener positiveListener,
                                            android.content.DialogInterface.OnClickListener negativeListener) {
        MessageDialog frag = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(titleKey, title);
        args.putString(messageKey, message);
        args.putString(positiveKey, positiveText);
        args.putString(negativeKey, negativeText);
        frag.setArguments(args);
        // The strings are kept in the arguments bundle; the listeners stay with the fragment, which
        // is retained over a rotation.
        frag.positiveListener = positiveListener;
        frag.negativeListener = negativeListener;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString(titleKey);
        String message = getArguments().getString(messageKey);
        String positiveText = getArguments().getString(positiveKey);
        String negativeText = getArguments().getString(negativeKey);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);

        // A null negative text means an info-only dialog: positiveListener is not used here, and
        // the one button only closes the dialog.
        if (negativeText == null) {
            builder.setPositiveButton(positiveText, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(positiveText, positiveListener);
            if (negativeListener != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            } else {
                builder.setNegativeButton(negativeText, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        return alertDialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this instance, and with it the listener fields set in newInstance, across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The old dialog that a rotation closes leaves the fragment and its new dialog in place.
        if (dialog == getDialog()) super.onDismiss(dialog);
    }
}
