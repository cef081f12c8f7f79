/*
 * Reads styled attributes, preferring AppCompatResources when an attribute holds a resource
 * reference and falling back to the array's own getter otherwise. Also holds small helpers for
 * attribute-index fallback, wrapping animated-vector references and testing font-scale thresholds.
 */
package ui.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

/**
 * Attribute-loading helpers that try AppCompatResources for a referenced resource before the
 * TypedArray's own getter.
 */
public abstract class ResourceUtils {
  public static ColorStateList loadColorStateList(
      Context context, TypedArray a, int resId) {
    ColorStateList baseColor;
    // A resource reference goes through AppCompatResources; an absent attribute, a zero resource id
    // or a null lookup falls back to the array's getter.
    if (a.hasValue(resId)) {
      final int colorResId = a.getResourceId(resId, 0);
      if (colorResId != 0) {
        baseColor = AppCompatResources.getColorStateList(context, colorResId);
        if (baseColor != null) {
          return baseColor;
        }
      }
    }
    // Otherwise we'll let TypedArray handle it
    return a.getColorStateList(resId);
  }

  /**
   * Same lookup order as the TypedArray overload, applied to a TintTypedArray.
   */
  public static ColorStateList loadColorStateList(
      Context context, TintTypedArray a, int resId) {
    ColorStateList baseColor;
    if (a.hasValue(resId)) {
      final int colorResId = a.getResourceId(resId, 0);
      if (colorResId != 0) {
        baseColor = AppCompatResources.getColorStateList(context, colorResId);
        if (baseColor != null) {
          return baseColor;
        }
      }
    }
    // Otherwise we'll let TintTypedArray handle it
    return a.getColorStateList(resId);
  }

  /**
   * Uses the same order as loadColorStateList: a nonzero reference goes through
   * AppCompatResources, and the array's getDrawable is used otherwise.
   */
  public static Drawable loadDrawable(Context context, TypedArray a, int resId) {
    Drawable background;
    if (a.hasValue(resId)) {
      final int drawableResId = a.getResourceId(resId, 0);
      if (drawableResId != 0) {
        background = AppCompatResources.getDrawable(context, drawableResId);
        if (background != null) {
          return background;
        }
      }
    }
    return a.getDrawable(resId);
  }

  /**
   * Returns an attribute index, not a resource id: originalResId when the array holds a value
   * there, otherwise fallbackResId.
   */
  static int resolveResourceId(TypedArray a, int originalResId, int fallbackResId) {
    if (!a.hasValue(originalResId)) return fallbackResId;
    return originalResId;
  }

  /**
   * Returns null when the attribute is absent or its resource id is 0; otherwise the reference is
   * wrapped in a StyledResource.
   */
  public static StyledResource loadAnimatedVector(
      Context context, TypedArray a, int id) {
    if (a.hasValue(id)) {
      final int vectorResId = a.getResourceId(id, 0);
      if (vectorResId != 0) {
        return new StyledResource(context, vectorResId);
      }
    }
    return null;
  }

  /**
   * Inclusive threshold: 1.3 counts as large and 1.15 does not.
   */
  public static boolean isLargeFontScale(Context context) {
    return context.getResources().getConfiguration().fontScale >= 1.3f;
  }

  /**
   * A font scale of exactly 2.0 counts as extra large.
   */
  public static boolean isExtraLargeFontScale(Context context) {
    return context.getResources().getConfiguration().fontScale >= 2;
  }
}
