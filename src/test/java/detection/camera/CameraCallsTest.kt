/*
 * Checks the channel's camera calls against the stubbed CameraX camera. Before each test a host is
 * attached, startCamera is sent, and the CAMERA request it raises is granted, so the camera is
 * bound; the first available CameraInfo then shows the torch and zoom state that the calls change.
 * A reply list holds every answer that came, so an empty list means the call answered nothing.
 */
package detection.camera

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import androidx.camera.core.CameraInfo
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import example.FlutterHost
import example.START_ARGUMENTS
import example.frame
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraCallsTest {
    private lateinit var host: FlutterHost
    private lateinit var camera: CameraInfo

    @Before
    fun startCamera() {
        host = FlutterHost().attach()
        host.call("startCamera", START_ARGUMENTS)
        host.grantPermissions()
        camera = ProcessCameraProvider.getInstance(host.activity).get().availableCameraInfos[0]
    }

    @Test
    fun torchTurnsOnAndOff() {
        assertEquals(listOf(true), host.call("torch", mapOf("torch" to true)))
        // 1 is the torch on, 0 off.
        assertEquals(1, camera.torchState.value)
        host.call("torch", mapOf("torch" to false))
        assertEquals(0, camera.torchState.value)
    }

    @Test
    fun zoomInfoRepliesTheCameraZoom() {
        val zoom = camera.zoomState.value!!
        val expected = mapOf(
            "minZoom" to zoom.minZoomRatio.toDouble(),
            "maxZoom" to zoom.maxZoomRatio.toDouble(),
            "videoZoom" to zoom.linearZoom.toDouble(),
        )
        assertEquals(listOf(expected), host.call("zoomInfo"))
    }

    @Test
    fun zoomRatioSetsTheLinearZoomOverTheMaximum() {
        assertEquals(8f, camera.zoomState.value!!.maxZoomRatio)
        // The ratio is taken over the maximum of 8, so 4.0 sets the linear zoom to 4 / 8 = 0.5,
        // and the reply echoes 4.0.
        assertEquals(listOf(4.0), host.call("zoomRatio", mapOf("zoomRatio" to 4.0)))
        assertEquals(0.5f, camera.zoomState.value!!.linearZoom)

        // Without a zoomRatio argument there is no reply and the linear zoom stays at 0.5.
        assertEquals(emptyList<Any>(), host.call("zoomRatio"))
        assertEquals(0.5f, camera.zoomState.value!!.linearZoom)
    }

    @Test
    fun boundingScaleRepliesOnlyWithAValue() {
        assertEquals(listOf(0.7), host.call("boundingScale", mapOf("boundingScale" to 0.7)))
        assertEquals(emptyList<Any>(), host.call("boundingScale"))
    }

    /** The model's third box, 0.6 to 0.9 of the square, lies over the white square. */
    @Test
    fun snapshotIsThePreviewWithTheOverlayDrawnOverIt() {
        // The white square spans 384 to 576 of 640, that is 0.6 to 0.9, under the third box, so
        // the overlay shows one box there.
        host.showFrame(frame(640, 640, Rect(384, 384, 576, 576)))
        // The snapshot's reply can come after the first idle, so the call polls for up to ten
        // seconds.
        val png = host.call("captureSnapshot", waitMillis = 10_000).single() as ByteArray
        val snapshot = BitmapFactory.decodeByteArray(png, 0, png.size)

        val preview = host.activity.findViewById<PreviewView>(R.id.view_finder)
        assertEquals(preview.width to preview.height, snapshot.width to snapshot.height)
        val side = snapshot.width
        // The centre, at 0.5, lies outside the white square.
        assertEquals(Color.BLACK, snapshot.getPixel(side / 2, side / 2))
        // At 0.75 across and 0.85 down the point is inside the box, clear of its stroke and of the
        // label patch at its top-left corner.
        assertEquals(Color.WHITE, snapshot.getPixel(side * 3 / 4, side * 85 / 100))
        // At 0.9 across the point sits on the box's right edge, under the 8-pixel yellow stroke.
        assertEquals(Color.YELLOW, snapshot.getPixel(side * 9 / 10, side * 85 / 100))
    }
}
