// Stand-in for CameraX with its camera, a device that this machine lacks: one back camera whose
// frames the host puts before it. Only the members that the plug-in and its example call, under
// CameraX's own names and signatures.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.camera.core.Preview;

/** Shows the last frame, turned upright and stretched to the view. */
public class PreviewView extends FrameLayout {
  private Bitmap frame;

  public PreviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
  }

  public Preview.SurfaceProvider getSurfaceProvider() {
    return (frame, rotationDegrees) -> {
      Matrix rotation = new Matrix();
      rotation.postRotate(rotationDegrees);
      this.frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), rotation, true);
      invalidate();
    };
  }

  /** The frame shown, at the view's size; null before the first frame. */
  public Bitmap getBitmap() {
    return frame == null ? null : Bitmap.createScaledBitmap(frame, getWidth(), getHeight(), true);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (frame != null) {
      canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }
  }
}
