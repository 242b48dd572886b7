/*
 * Shows a list of options whose content depends on a type stored in shared preferences. A caller
 * saves the type with vSaveListOptionType before showing the dialog, and onCreateDialog reads it
 * back. Only optionsPhotoRotate (1) has content: five rotation entries that map by position to
 * DialogPhotoViewer's rotate methods, and any pick closes the dialog. Any other stored value,
 * including the default 0 when nothing was saved, leaves the title and list unfilled.
 */
package com.mirolix.dskonekeysdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.adapters.OptionAdapter;
import com.mirolix.dskonekeysdk.adapters.items.OptionItem;
import com.mirolix.dskonekeysdk.utils.DialogUtils;

public class DialogListOptions extends DialogFragment {

    /**
     * The only type this dialog fills in; the unset default 0 matches nothing.
     */
    public static final int optionsPhotoRotate = 1;
    /**
     * Name of the preference file; listOptionType is the key inside it.
     */
    private static String TAG = "DialogListOptions";
    private static String listOptionType = "listOptionType";
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = DialogUtils.getNewDialog(mActivity);
        dialog.setContentView(R.layout.dialog_list_options);
        dialog.show();

        TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
        ListView lvOptions = (ListView) dialog.findViewById(R.id.lvOptions);

        // The type is read on every creation, so the value saved before show is the one used.
        if (getListOptionType(mActivity) == optionsPhotoRotate) {
            tvDialogTitle.setText(getString(R.string.textviewRotate));

            OptionAdapter optionAdapter = new OptionAdapter(mActivity);
            // Items are added in the order the click switch expects: 0 left, 1 right, 2 reverse, 3
            // auto, 4 not.
            optionAdapter.add(new OptionItem(getString(R.string.textviewRotateLeft), false, false, false, false, true, false));
            optionAdapter.add(new OptionItem(getString(R.string.textviewRotateRight), false, false, false, false, false, false));
            optionAdapter.add(new OptionItem(getString(R.string.textviewRotateReverse), false, false, false, false, false, false));
            optionAdapter.add(new OptionItem(getString(R.string.textviewRotateAuto), false, false, false, false, false, false));
            optionAdapter.add(new OptionItem(getString(R.string.textviewRotateNot), false, false, false, false, false, true));

            lvOptions.setAdapter(optionAdapter);
            lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position indexes the items in the order they were added; for example, a tap
                    // at position 2 calls vRotateReverse. A position outside 0–4 calls nothing,
                    // but the dialog still closes.
                    switch (position) {
                        case 0:
                            DialogPhotoViewer.vRotateLeft();
                            break;
                        case 1:
                            DialogPhotoViewer.vRotateRight();
                            break;
                        case 2:
                            DialogPhotoViewer.vRotateReverse();
                            break;
                        case 3:
                            DialogPhotoViewer.vRotateAuto();
                            break;
                        case 4:
                            DialogPhotoViewer.vRotateNot();
                            break;
                    }
                    dismiss();
                }
            });
        }
        return dialog;
    }

    public static void vSaveListOptionType(Context mContext, int type) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(listOptionType, type);
        // commit writes synchronously, so the type is already stored when onCreateDialog reads it.
        editor.commit();
    }

    private static int getListOptionType(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved, and no type matches 0.
        return sp.getInt(listOptionType, 0);
    }
}
