// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

/** The one back camera; it opens with the torch off and no zoom. */
public class Camera {
  private final CameraInfo cameraInfo = new CameraInfo();
  private final CameraControl cameraControl = new CameraControl(cameraInfo);

  public CameraInfo getCameraInfo() {
    return cameraInfo;
  }

  public CameraControl getCameraControl() {
    return cameraControl;
  }
}
