/*
 * Lines up the floating hint with the text inside the EditText after each layout pass. It reaches
 * the support library's private collapsing-text helper by reflection and moves the left edge of
 * its collapsed bounds. The constructor looks up the field and method once. If any lookup fails,
 * all three fields are null and the view behaves as a plain TextInputLayout.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class CardNumberTextInputLayout extends TextInputLayout {
    private Object collapsingTextHelper;
    private Rect collapsedBounds;
    private Method recalculateMethod;

    public CardNumberTextInputLayout(Context context) {
        this(context, null);
    }

    public CardNumberTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardNumberTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            Field tmpCollapsingTextHelperField = TextInputLayout.class.getDeclaredField("mCollapsingTextHelper");
            tmpCollapsingTextHelperField.setAccessible(true);
            collapsingTextHelper = tmpCollapsingTextHelperField.get(this);

            Field tmpCollapsedBoundsField = collapsingTextHelper.getClass().getDeclaredField("mCollapsedBounds");
            tmpCollapsedBoundsField.setAccessible(true);
            // This is the Rect object the helper itself holds, so changing it in onLayout changes
            // the helper's state.
            collapsedBounds = (Rect) tmpCollapsedBoundsField.get(collapsingTextHelper);

            recalculateMethod = collapsingTextHelper.getClass().getDeclaredMethod("recalculate");
        } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException e) {
            // All three are reset together because onLayout checks only collapsingTextHelper
            // before using the other two.
            collapsingTextHelper = null;
            collapsedBounds = null;
            recalculateMethod = null;

            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (collapsingTextHelper != null) {
            try {
                // For example, an EditText at left 24 with padding 16 puts the collapsed hint's
                // left edge at 40.
                collapsedBounds.left = getEditText().getLeft() + getEditText().getPaddingLeft();
                // The helper recomputes hint positions from the adjusted bounds.
                recalculateMethod.invoke(collapsingTextHelper);
            } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
