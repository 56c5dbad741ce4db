/*
 * Renders each stored checklist item as a read-only row: SimpleAdapter binds the item's text and
 * its checked marker into the row, then getView reads that marker back from the bound view and
 * styles the content text to match.
 */
package com.doodlemobile.zy.easynote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Read-only checklist rows: done items show struck through and grey, the others black.
 */
public class ChecklistAdapter extends SimpleAdapter {

	public ChecklistAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent call fills both TextViews from this row's map first, so the checked marker
		// read below belongs to the current row and not to a recycled one.
		View view = super.getView(position, convertView, parent);
		TextView contentView = (TextView) view.findViewById(R.id.checklist_item_content);
		TextView checkedView = (TextView) view.findViewById(R.id.checklist_item_checked);
		// Rows are recycled, so both branches set the colour and the strike-through flag.
		if (Const.CHECKLIST_ITEM_CHECKED_TRUE.equals(checkedView.getText().toString())) {
			contentView.setTextColor(Color.parseColor(Const.CHECKLIST_ITEM_CHECKED_COLOR));
			contentView.setPaintFlags(contentView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			contentView.setTextColor(Color.parseColor(Const.CHECKLIST_ITEM_UNCHECKED_COLOR));
			contentView.setPaintFlags(contentView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		}
		return view;
	}
}
