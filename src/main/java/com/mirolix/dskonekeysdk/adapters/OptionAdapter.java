/*
 * Backs a list of option rows: items enter through add, are held in a private list that getCount
 * and getItem read, and getView builds one row per position, switching parts of it on or off from
 * the item's flags. Title rows show a heading, while other rows show an item layout with either a
 * checkbox or an image, plus edge lines for top and bottom rows.
 */
package com.mirolix.dskonekeysdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.adapters.items.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends ArrayAdapter<OptionItem> {
    // ===========================================================
    // Fields
    // ===========================================================
    private List<OptionItem> arrayList = new ArrayList<OptionItem>();

    // ===========================================================
    // Constructors
    // ===========================================================
    public OptionAdapter(Activity mActivity) {
        // Resource id 0 is passed because getView is overridden and inflates its own layout, so
        // the superclass never builds a default row.
        super(mActivity, 0);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public void add(OptionItem object) {
        // The item goes into both lists, so the superclass's list stays in step with the mirror.
        arrayList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return this.arrayList.size();
    }

    @Override
    public OptionItem getItem(int i) {
        return this.arrayList.get(i);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so no visibility
        // state from an earlier row carries over.
        View v = inflater.inflate(R.layout.ui_list_item_option, parent, false);

        RelativeLayout layoutTitle = (RelativeLayout) v.findViewById(R.id.layoutTitle);
        RelativeLayout layoutItem = (RelativeLayout) v.findViewById(R.id.layoutItem);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        TextView tvItem = (TextView) v.findViewById(R.id.tvItem);
        CheckBox cbItem = (CheckBox) v.findViewById(R.id.cbItem);

        OptionItem option = getItem(position);

        // Title and item layouts are exclusive: a title row shows only layoutTitle and hides
        // layoutItem, vLeft and vRight.
        layoutTitle.setVisibility(option.isTitle ? View.VISIBLE : View.GONE);
        layoutItem.setVisibility(option.isTitle ? View.GONE : View.VISIBLE);
        layoutItem.setBackgroundResource(option.isSelected ? R.drawable.list_selector2 : R.drawable.list_selector);

        tvTitle.setText(option.title);
        tvItem.setText(option.title);
        // The checkbox and ivItem are exclusive: isCheckbox true shows the checkbox with its
        // isChecked state and hides the image, and false does the reverse.
        cbItem.setVisibility(option.isCheckbox ? View.VISIBLE : View.GONE);
        cbItem.setChecked(option.isChecked);
        v.findViewById(R.id.ivItem).setVisibility(!option.isCheckbox ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.vTop).setVisibility(option.isItemTop ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.vBottom).setVisibility(option.isItemBottom ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.vBottom2).setVisibility(option.isItemBottom ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.vLeft).setVisibility(!option.isTitle ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.vRight).setVisibility(option.isTitle ? View.GONE : View.VISIBLE);

        return v;
    }

    public Bitmap decodeToBitmap(byte[] decodedByte) {
        // Decodes the whole array, and BitmapFactory returns null when the bytes are not a
        // decodable image.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
