/*
 * Applies a typeface to TextViews, optionally also as a span that is reapplied after each text
 * edit. Fonts load from asset paths, with an explicit path taking precedence over the config's
 * path. The read methods pull a single string attribute from a view's attributes, its
 * textAppearance style, or the theme. They read only the first entry of attrList, which must
 * therefore be non-empty. The two availability checks cache a class lookup in static fields.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

final class ViewTypefaceUtils {

  // the textAppearance attribute, used to find the text appearance style of a view
  public static final int[] TEXT_APPEARANCE_ATTRS = { android.R.attr.textAppearance };

  /**
   * Null means not yet checked. The first call stores the result and later calls reuse it.
   */
  private static Boolean toolbarAvailable = null;
  private static Boolean appCompatTextViewAvailable = null;

  /**
   * Apply a typeface span to the {@link CharSequence}.
   *
   * @param text the original {@link CharSequence} to apply the span.
   * @param typeface the typeface to apply to the span.
   * @return the {@link CharSequence} with the applied typeface span.
   */
  public static CharSequence applyTypefaceSpan(CharSequence text, Typeface typeface) {
    // Null or empty text is returned unchanged. Otherwise the span covers the whole text as
    // exclusive-exclusive, so characters typed at either end fall outside it.
    if (text != null && text.length() > 0) {
      // A plain CharSequence is copied into a SpannableString, so callers must use the return
      // value rather than the argument.
      if (!(text instanceof Spannable)) {
        text = new SpannableString(text);
      }

      ((Spannable) text).setSpan(FontUtils.wrap(typeface), 0, text.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return text;
  }

  /**
   * Applies a typeface to the view
   * @param view the TextView to apply the typeface.
   * @param typeface the typeface to apply to the TextView.
   * @return {@code true} if successfully applied typeface to the TextView, {@code false} otherwise.
   */
  public static boolean applyTypeface(TextView view, Typeface typeface) {
    // This path never adds the span or the text watcher.
    return applyTypefaceToView(view, typeface, false);
  }

  private static boolean applyTypefaceToView(final TextView view, final Typeface typeface,
      final boolean deferredTypeface) {
    // A null view or a null typeface returns false and leaves the view untouched.
    if (view != null && typeface != null) {
      // apply paint flags
      view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
      view.setTypeface(typeface);
      // if deferredTypeface is true, also apply the typeface as a span and keep it applied as the text changes
      if (deferredTypeface) {
        view.setText(applyTypefaceSpan(view.getText(), typeface), TextView.BufferType.SPANNABLE);
        // Each deferred call adds another watcher, so repeated calls on one view stack listeners.
        view.addTextChangedListener(new TextWatcher() {
          @Override public void beforeTextChanged(final CharSequence s, final int start, final int count,
              final int after) {
            /* do nothing */
          }

          @Override public void onTextChanged(final CharSequence s, final int start, final int before,
              final int count) {

          }

          @Override public void afterTextChanged(final Editable s) {
            // An Editable is already Spannable, so the span is set in place and the return value
            // is not needed. Reapplying it covers text typed outside the exclusive span
            // boundaries.
            applyTypefaceSpan(s, typeface);
          }
        });
      }
      return true;
    }
    return false;
  }

  /**
   * Returns false for a null context or view. It also returns false when the loaded typeface is
   * null, through applyTypefaceToView.
   */
  private static boolean applyFontFromAssets(final Context context, final TextView view, final String assetPath,
      final boolean deferredTypeface) {
    if (view != null && context != null) {
      final AssetManager assetManager = context.getAssets();
      final Typeface tf = FontUtils.loadTypeface(assetManager, assetPath);
      return applyTypefaceToView(view, tf, deferredTypeface);
    }
    return false;
  }

  static void applyConfig(final Context context, final TextView view, final CalligraphyConfig config,
      final String fontAssetPath,
      final boolean deferredTypeface) {

    if (context == null || view == null || config == null) {
      return;
    }

    // check to see if we have a custom fontPath to load
    if (!TextUtils.isEmpty(fontAssetPath)) {
      String fontPath = fontAssetPath;
      if (fontPath != null && applyFontFromAssets(context, view, fontPath, deferredTypeface)) {
        return;
      }
    }

    // if we are enabled, we will apply these now
    if (config.enabled) {
      applyFontFromAssets(context, view, config.fontPath, deferredTypeface);
    }
  }

  static String readResourceAttribute(Context context, AttributeSet attr, int[] attrList) {

    if (attrList == null || attr == null) {
      return null;
    }

    String attrValue = null;
    String attrName;
    try {
      attrName = context.getResources().getResourceEntryName(attrList[0]);
    } catch (Resources.NotFoundException e) {
      // means we have nothing
      return null;
    }

    // The default of -1 marks a plain value, so anything above 0 is treated as a resource
    // reference.
    int resourceId = attr.getAttributeResourceValue(null, attrName, -1);
    if (resourceId > 0) {
      attrValue = context.getString(resourceId);
    } else {
      attrValue = attr.getAttributeValue(null, attrName);
    }
    return attrValue;
  }

  /**
   * Resolves through obtainStyledAttributes so that styles are applied. An empty result is treated
   * as absent and yields null, and the array is recycled before returning.
   */
  static String readStyledString(Context context, AttributeSet attr, int[] attrList) {
    if (attrList == null || attr == null) {
      return null;
    }

    String attrValue = null;
    TypedArray values = context.obtainStyledAttributes(attr, attrList);
    if (values != null) {
      try {
        attrValue = values.getString(0);
        if (!TextUtils.isEmpty(attrValue)) {
          return attrValue;
        }
      } catch (Exception ignored) {
        // means we have nothing
      } finally {
        values.recycle();
      }
    }

    return null;
  }

  /**
   * Reads the view's textAppearance style id first, then reads attrList[0] from that style. Unlike
   * readStyledString, this can return an empty string.
   */
  static String readReferencedStyleString(Context context, AttributeSet attr, int[] attrList) {
    if (attrList == null || attr == null) {
      return null;
    }

    String attrValue = null;
    TypedArray values = context.obtainStyledAttributes(attr, TEXT_APPEARANCE_ATTRS);
    int textAppearanceId = -1;

    if (values != null) {
      try {
        textAppearanceId = values.getResourceId(0, -1);
      } catch (Exception ignored) {
        // means we have nothing
        return null;
      } finally {
        values.recycle();
      }
    }

    TypedArray valuesFromStyle = context.obtainStyledAttributes(textAppearanceId, attrList);
    if (valuesFromStyle != null) {
      try {
        attrValue = valuesFromStyle.getString(0);
      } catch (Exception ignored) {
        // means we have nothing
      } finally {
        valuesFromStyle.recycle();
      }
    }
    return attrValue;
  }

  /**
   * Resolves attrId in the current theme to a resource and reads attrList[0] from it. The finally
   * block still recycles the array after the return inside the try.
   */
  static String readThemeString(Context context, int attrId, int[] attrList) {
    if (attrId != -1 && attrList != null) {

      Resources.Theme currentTheme = context.getTheme();
      TypedValue tv = new TypedValue();
      currentTheme.resolveAttribute(attrId, tv, true);

      TypedArray values = currentTheme.obtainStyledAttributes(tv.resourceId, attrList);
      String attrValue = null;
      try {
        attrValue = values.getString(0);
        return attrValue;
      } catch (Exception ignored) {
        // means we have nothing
      } finally {
        values.recycle();
      }
    }

    return null;
  }

  /**
   * Works in two hops: referenceAttrId resolves to a style, valueAttrId inside that style names a
   * second style, and attrList[0] is read from that second style. A missing second style id (-1)
   * returns null.
   */
  static String readThemeReferenceString(Context context, int referenceAttrId, int valueAttrId, int[] attrList) {
    if (referenceAttrId != -1 && attrList != null) {
      Resources.Theme currentTheme = context.getTheme();
      TypedValue typedValue = new TypedValue();
      currentTheme.resolveAttribute(referenceAttrId, typedValue, true);

      TypedArray values = currentTheme.obtainStyledAttributes(typedValue.resourceId, new int[] { valueAttrId });
      int themeStyleId = -1;
      try {
        themeStyleId = values.getResourceId(0, -1);
      } catch (Exception ignored) {
        // means we have nothing
      } finally {
        values.recycle();
      }

      if (themeStyleId == -1) {
        return null;
      } else {
        TypedArray valuesFromStyle = context.obtainStyledAttributes(themeStyleId, attrList);
        if (valuesFromStyle != null) {
          try {
            return valuesFromStyle.getString(0);
          } catch (Exception ignored) {
            // means we have nothing
            return null;
          } finally {
            valuesFromStyle.recycle();
          }
        }
        return null;
      }
    }

    return null;
  }

  /**
   * Checks through Class.forName whether the support Toolbar class is present, so it never needs a
   * compile-time reference to that class.
   */
  static boolean isToolbarAvailable() {
    if (toolbarAvailable == null) {
      try {
        Class.forName("android.support.v7.widget.Toolbar");
        toolbarAvailable = true;
      } catch (ClassNotFoundException e) {
        toolbarAvailable = false;
      }
    }
    return toolbarAvailable;
  }

  static boolean isAppCompatTextViewAvailable() {
    if (appCompatTextViewAvailable == null) {
      try {
        Class.forName("android.support.v7.widget.AppCompatTextView");
        appCompatTextViewAvailable = true;
      } catch (ClassNotFoundException e) {
        appCompatTextViewAvailable = false;
      }
    }
    return appCompatTextViewAvailable;
  }
}
