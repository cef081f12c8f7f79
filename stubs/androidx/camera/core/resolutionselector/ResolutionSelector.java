// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core.resolutionselector;

/** The camera has one resolution, the frame's own, so there is nothing to choose. */
public class ResolutionSelector {
  public static class Builder {
    public Builder setAspectRatioStrategy(AspectRatioStrategy aspectRatioStrategy) {
      return this;
    }

    public Builder setResolutionStrategy(ResolutionStrategy resolutionStrategy) {
      return this;
    }

    public ResolutionSelector build() {
      return new ResolutionSelector();
    }
  }
}
