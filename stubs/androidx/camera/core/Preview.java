// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

import android.graphics.Bitmap;
import androidx.camera.core.resolutionselector.ResolutionSelector;

/** Shows each frame on its surface provider, a PreviewView. */
public class Preview extends UseCase {
  private SurfaceProvider surfaceProvider;

  public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    this.surfaceProvider = surfaceProvider;
  }

  @Override
  public void onFrame(Bitmap frame, int rotationDegrees) {
    if (surfaceProvider != null) {
      surfaceProvider.onFrame(frame, rotationDegrees);
    }
  }

  /** Where the preview goes; the stand-in hands it the frame itself instead of a surface. */
  public interface SurfaceProvider {
    void onFrame(Bitmap frame, int rotationDegrees);
  }

  public static class Builder {
    public Builder setResolutionSelector(ResolutionSelector resolutionSelector) {
      return this;
    }

    public Preview build() {
      return new Preview();
    }
  }
}
