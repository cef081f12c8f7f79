// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

public class ZoomState {
  private final float minZoomRatio;
  private final float maxZoomRatio;
  private final float linearZoom;

  ZoomState(float minZoomRatio, float maxZoomRatio, float linearZoom) {
    this.minZoomRatio = minZoomRatio;
    this.maxZoomRatio = maxZoomRatio;
    this.linearZoom = linearZoom;
  }

  public float getMinZoomRatio() {
    return minZoomRatio;
  }

  public float getMaxZoomRatio() {
    return maxZoomRatio;
  }

  public float getLinearZoom() {
    return linearZoom;
  }
}
