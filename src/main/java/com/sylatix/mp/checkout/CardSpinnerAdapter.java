/*
 * Backs a spinner of saved cards from two parallel lists read at the same position. The list
 * passed to ArrayAdapter sets the item count and gives the second part of each drop-down row,
 * while the titles list gives the first part. The closed spinner shows only the title in brackets,
 * and the open list shows the title and subtitle joined by a space.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class CardSpinnerAdapter extends ArrayAdapter {
    Context context;
    int viewLayoutRes;
    int dropDownLayoutRes;
    private final String separator = " ";
    private final String openBracket = "(";
    private final String closeBracket = ")";
    private final List<String> subtitles;
    private final List<String> titles;

    /**
     * items goes to the superclass, so the item count comes from it; itemTitles must hold at least
     * as many entries, or titles.get(position) throws IndexOutOfBoundsException.
     */
    CardSpinnerAdapter(@NonNull Context context, @LayoutRes int viewLayoutRes, int dropDownLayoutRes, @NonNull List<String> items, List<String> itemTitles) {
        super(context, viewLayoutRes, items);
        this.context = context;
        this.viewLayoutRes = viewLayoutRes;
        this.dropDownLayoutRes = dropDownLayoutRes;
        subtitles = items;
        titles = itemTitles;

    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView view = (TextView) inflater.inflate(dropDownLayoutRes, parent, false);
        String cardBrand = titles.get(position);
        String cardLastFourDigits = subtitles.get(position);
        // Example: title "Visa" and subtitle "1234" give "Visa 1234".
        view.setText(cardBrand + this.separator + cardLastFourDigits);
        return view;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView view = (TextView) inflater.inflate(viewLayoutRes, parent, false);
        // Example: title "Visa" gives "(Visa)".
        view.setText(this.openBracket + titles.get(position) + this.closeBracket);
        return view;
    }
}
