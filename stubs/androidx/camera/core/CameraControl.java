// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

import androidx.concurrent.futures.ResolvableFuture;
import com.google.common.util.concurrent.ListenableFuture;

/** Changes the state that the camera's CameraInfo reports; called on the main thread. */
public class CameraControl {
  private final CameraInfo cameraInfo;

  CameraControl(CameraInfo cameraInfo) {
    this.cameraInfo = cameraInfo;
  }

  public ListenableFuture<Void> enableTorch(boolean torch) {
    cameraInfo.torchState.setValue(torch ? 1 : 0);
    ResolvableFuture<Void> future = ResolvableFuture.create();
    future.set(null);
    return future;
  }

  /** A value outside 0..1 fails the future and leaves the zoom as it is. */
  public ListenableFuture<Void> setLinearZoom(float linearZoom) {
    ResolvableFuture<Void> future = ResolvableFuture.create();
    if (linearZoom < 0f || linearZoom > 1f) {
      future.setException(new IllegalArgumentException("linearZoom " + linearZoom + " is not in 0..1"));
      return future;
    }
    ZoomState zoom = cameraInfo.zoomState.getValue();
    cameraInfo.zoomState.setValue(new ZoomState(zoom.getMinZoomRatio(), zoom.getMaxZoomRatio(), linearZoom));
    future.set(null);
    return future;
  }
}
