// Stand-in for TensorFlow Lite's GPU delegate: this machine has no GPU, so it delegates nothing.
package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;

public class GpuDelegate implements Delegate {
  public GpuDelegate(Options options) {}

  @Override
  public long getNativeHandle() {
    return 0;
  }

  public static class Options {}
}
