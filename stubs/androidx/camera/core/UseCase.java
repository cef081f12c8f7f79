// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

import android.graphics.Bitmap;

public abstract class UseCase {
  /** The stand-in's own hook: the camera hands each frame to every use case bound to it. */
  public void onFrame(Bitmap frame, int rotationDegrees) {}
}
