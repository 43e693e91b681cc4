/*
 * Static text-styling helpers. The span helpers find the first occurrence of a substring and put a
 * clickable, color or underline span over it. The view helpers set a hint with its text style or
 * underline a whole TextView.
 */
package com.sylatix.mp.checkout;

import android.graphics.Paint;
import android.support.design.widget.TextInputLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

final class LayoutHelper {

    static void setClickableSpan(SpannableString spanString, String text, ClickableSpan clickableSpan) {
        // indexOf finds the first occurrence only. For "Accept Terms" and "Terms" the range is 7
        // to 12. If the text is absent, start is -1 and setSpan rejects it, so text must occur in
        // spanString.
        int startIndex = spanString.toString().indexOf(text);
        int endIndex = startIndex + text.length();

        // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either edge.
        spanString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    static void setColorAndUnderline(SpannableString spanString, String text, int color) {
        int startIndex = spanString.toString().indexOf(text);
        int endIndex = startIndex + text.length();

        spanString.setSpan(new ForegroundColorSpan(color),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A second span over the same range adds the underline on top of the color.
        spanString.setSpan(new UnderlineSpan(),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    static void setColor(SpannableString spanString, String text, int color) {
        int startIndex = spanString.toString().indexOf(text);
        int endIndex = startIndex + text.length();

        spanString.setSpan(new ForegroundColorSpan(color),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    static void setHintText(TextInputLayout editTextInputLayout, String hint) {
        editTextInputLayout.setHint(hint);
        // The hint appearance comes from the R.style.TextInputLayout style resource.
        editTextInputLayout.setHintTextAppearance(R.style.TextInputLayout);
    }

    static void setUnderlinedText(TextView textView, String text) {
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's other paint flags and underlines all of
        // its text without spans.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setText(text);
    }

}
