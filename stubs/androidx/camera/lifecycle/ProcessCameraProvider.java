// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The process's one provider, holding the back camera and the use cases bound to it. */
public class ProcessCameraProvider {
  private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

  private final List<UseCase> bound = new CopyOnWriteArrayList<>();
  private Camera camera = new Camera();

  public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
    future.set(INSTANCE);
    return future;
  }

  public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
    bound.addAll(Arrays.asList(useCases));
    return camera;
  }

  /** With nothing bound the camera closes; it opens again as it first did. */
  public void unbindAll() {
    bound.clear();
    camera = new Camera();
  }

  public List<CameraInfo> getAvailableCameraInfos() {
    return Collections.singletonList(camera.getCameraInfo());
  }

  /** The host's call, standing in for the sensor: puts a frame before the camera. */
  public static void putFrame(Bitmap frame, int rotationDegrees) {
    for (UseCase useCase : INSTANCE.bound) {
      useCase.onFrame(frame, rotationDegrees);
    }
  }
}
