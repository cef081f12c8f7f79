// Stand-in for Flutter's embedding, the host program that no registry serves: only the members
// that the plug-in and its example call, under Flutter's own names and signatures.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import io.flutter.plugin.common.PluginRegistry;

/** The host activity, which hands its permission answers to the listeners added here. */
public interface ActivityPluginBinding {
  Activity getActivity();

  void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
