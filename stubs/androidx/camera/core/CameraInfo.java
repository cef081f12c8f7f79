// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/** The camera's state: a fixed zoom range of 1 to 8, and the torch. */
public class CameraInfo {
  final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(new ZoomState(1f, 8f, 0f));
  final MutableLiveData<Integer> torchState = new MutableLiveData<>(0);

  public LiveData<ZoomState> getZoomState() {
    return zoomState;
  }

  /** 1 (TorchState.ON) while the torch is on, 0 (TorchState.OFF) while it is off. */
  public LiveData<Integer> getTorchState() {
    return torchState;
  }
}
