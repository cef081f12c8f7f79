package ui.resources;

import android.content.Context;

/**
 * A resource referenced from a styled attribute, kept with the context to load it in.
 */
public class StyledResource {
  final Context context;
  final int resId;

  public StyledResource(Context context, int resId) {
    this.context = context;
    this.resId = resId;
  }
}
