// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

public interface ImageInfo {
  /** How far the frame must turn clockwise to stand upright. */
  int getRotationDegrees();
}
