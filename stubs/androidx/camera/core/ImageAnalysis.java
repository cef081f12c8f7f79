// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

import android.graphics.Bitmap;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/** Hands each frame, as an RGBA_8888 ImageProxy, to its analyzer on the analyzer's executor. */
public class ImageAnalysis extends UseCase {
  public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
  public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;

  private Executor executor;
  private Analyzer analyzer;

  public void setAnalyzer(Executor executor, Analyzer analyzer) {
    this.executor = executor;
    this.analyzer = analyzer;
  }

  /** Returns once the analyzer is done with the frame, so that the host knows when results are out. */
  @Override
  public void onFrame(Bitmap frame, int rotationDegrees) {
    Analyzer analyzer = this.analyzer;
    if (analyzer == null) {
      return;
    }
    FutureTask<Void> analysis =
        new FutureTask<>(() -> analyzer.analyze(new ImageProxy(frame, rotationDegrees)), null);
    executor.execute(analysis);
    try {
      analysis.get();
    } catch (InterruptedException | ExecutionException e) {
      throw new IllegalStateException("The analyzer failed on a frame", e);
    }
  }

  public interface Analyzer {
    void analyze(ImageProxy image);
  }

  public static class Builder {
    public Builder setResolutionSelector(ResolutionSelector resolutionSelector) {
      return this;
    }

    public Builder setBackpressureStrategy(int strategy) {
      return this;
    }

    public Builder setOutputImageFormat(int outputImageFormat) {
      return this;
    }

    public ImageAnalysis build() {
      return new ImageAnalysis();
    }
  }
}
