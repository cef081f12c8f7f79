// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

/** There is only the back camera to select. */
public class CameraSelector {
  public static final int LENS_FACING_BACK = 1;

  public static class Builder {
    public Builder requireLensFacing(int lensFacing) {
      return this;
    }

    public CameraSelector build() {
      return new CameraSelector();
    }
  }
}
