/*
 * Array adapter for spinners whose closed view and dropdown rows both pass through setFont, so a
 * font list can show each font in its own typeface.
 */
package com.km.photos.uglyface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.km.photos.uglyface.util.FontUtils;

import java.util.List;

/**
 * Shows each item in a row. With isFont, each row is shown in the font at the same index of
 * fontPaths.
 */
public class CustomAdapter extends ArrayAdapter<String> {
    private boolean isFont;
    private String[] fontPaths;

    public CustomAdapter(Context context, int resource, List<String> items, boolean isFont, String[] fontPaths) {
        super(context, resource, items);
        this.isFont = isFont;
        this.fontPaths = fontPaths;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setFont(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setFont(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Each row must be a TextView, and with isFont, fontPaths needs an entry for every position;
     * with isFont false, a recycled row keeps whatever typeface it already had.
     */
    private View setFont(View row, int position) {
        if (isFont)
            FontUtils.setTypeface(getContext(), (TextView) row, fontPaths[position]);
        return row;
    }
}
