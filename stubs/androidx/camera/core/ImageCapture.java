// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

import androidx.camera.core.resolutionselector.ResolutionSelector;

/** Bound beside the others; no picture is taken through it. */
public class ImageCapture extends UseCase {
  public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

  public static class Builder {
    public Builder setCaptureMode(int captureMode) {
      return this;
    }

    public Builder setResolutionSelector(ResolutionSelector resolutionSelector) {
      return this;
    }

    public ImageCapture build() {
      return new ImageCapture();
    }
  }
}
