/*
 * Shows country names in a spinner, using one layout for both the closed and open views. getView
 * and getDropDownView both return bindView's result. With no view to reuse, bindView inflates
 * custom_spinner_country and stores a ViewHolder as its tag; otherwise it reuses the given view
 * and its holder. It then writes the item at that position into the label.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.List;

/**
 * Adapter showing country names in a {@link android.widget.Spinner}.
 */
final class CountrySpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Stored as given; no method in this class reads it.
     */
    TextCache selectListener;


    protected CountrySpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> objects, TextCache selectListener) {
        super(context, resource, objects);
        this.selectListener = selectListener;
    }

    @NonNull
    @Override
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        super.getView(position, convertView, parent);
        return bindView(convertView, position);
    }

    @Override
    public final View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        super.getDropDownView(position, convertView, parent);
        return bindView(convertView, position);
    }

    private View bindView(View convertView, int position) {
        ViewHolder holder;
        View theView;
        String item = getItem(position);

        // The layout is inflated with a null parent, so layout params on the layout's root are not
        // applied.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            theView = layoutInflater.inflate(R.layout.custom_spinner_country, null, false);
            holder.label = (TextView) theView.findViewById(android.R.id.text1);
            theView.setTag(holder);
        } else {
            theView = convertView;
            // A reused view must come from this method, since its tag is cast to ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the label's old text, so a reused view keeps the previous country's
        // name.
        if (item != null) {
            holder.label.setText(item);
        }
        return theView;
    }

    private final class ViewHolder {
        TextView label;
    }
}
