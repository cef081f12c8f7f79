// Stand-in for TensorFlow Lite's GPU delegate: this machine has no GPU, so none is supported.
package org.tensorflow.lite.gpu;

public class CompatibilityList {
  public boolean isDelegateSupportedOnThisDevice() {
    return false;
  }

  public GpuDelegate.Options getBestOptionsForThisDevice() {
    return new GpuDelegate.Options();
  }
}
