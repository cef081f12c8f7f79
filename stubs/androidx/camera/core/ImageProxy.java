// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.core;

import android.graphics.Bitmap;
import java.nio.ByteBuffer;

/** One RGBA_8888 frame: a single plane of four bytes a pixel, row after row. */
public class ImageProxy implements AutoCloseable {
  private final int width;
  private final int height;
  private final ByteBuffer pixels;
  private final int rotationDegrees;

  ImageProxy(Bitmap frame, int rotationDegrees) {
    Bitmap rgba = frame.getConfig() == Bitmap.Config.ARGB_8888 ? frame : frame.copy(Bitmap.Config.ARGB_8888, false);
    width = rgba.getWidth();
    height = rgba.getHeight();
    pixels = ByteBuffer.allocate(rgba.getByteCount());
    rgba.copyPixelsToBuffer(pixels);
    pixels.rewind();
    this.rotationDegrees = rotationDegrees;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public PlaneProxy[] getPlanes() {
    return new PlaneProxy[] {() -> pixels};
  }

  public ImageInfo getImageInfo() {
    return () -> rotationDegrees;
  }

  @Override
  public void close() {}

  public interface PlaneProxy {
    ByteBuffer getBuffer();
  }
}
