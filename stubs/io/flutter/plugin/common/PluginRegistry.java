// Stand-in for Flutter's embedding, the host program that no registry serves: only the members
// that the plug-in and its example call, under Flutter's own names and signatures.
package io.flutter.plugin.common;

public interface PluginRegistry {
  interface RequestPermissionsResultListener {
    /** Returns whether the listener handled the answer. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }
}
