package detection.camera

import android.graphics.Rect
import android.graphics.RectF
import example.FlutterHost
import example.START_ARGUMENTS
import example.frame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The stand-in model's boxes (top, left, bottom, right; class): 0.1-0.4 (0), 0.15-0.45 (1),
 * 0.6-0.9 (2); labels "background,person,cat,dog". On a 640-pixel square, white under a box
 * scores it 0.996, black 0.
 */
@RunWith(RobolectricTestRunner::class)
class LiveDetectionTest {
    private val underFirst = Rect(64, 64, 256, 256)
    private val underThird = Rect(384, 384, 576, 576)

    private fun started(arguments: Map<String, String> = START_ARGUMENTS) =
        FlutterHost().attach().apply {
            call("startCamera", arguments)
            grantPermissions()
        }

    @Test
    fun brightObjectUnderOneBoxIsWhatTheOverlayShows() {
        val host = started()
        host.showFrame(frame(640, 640, underThird))
        val detection = host.overlay.results.single()
        assertEquals(RectF(0.6f, 0.6f, 0.9f, 0.9f), detection.boundingBox)
        assertEquals("dog", detection.label)
        assertEquals(0.996f, detection.score, 0.001f)
    }

    @Test
    fun boundingScaleAboveTheScoreDropsTheBox() {
        val host = started()
        // A first frame waits for the detector, which the camera thread builds after the start.
        host.showFrame(frame(640, 640, underThird))
        assertEquals(1, host.overlay.results.size)
        host.call("boundingScale", mapOf("boundingScale" to 0.999))
        host.showFrame(frame(640, 640, underThird))
        assertEquals(emptyList<Any>(), host.overlay.results)
    }

    /** The second box overlaps the first by IoU 0.53 and scores lower, about 0.69. */
    @Test
    fun overlapSuppressionKeepsTheHigherScoreAndDisjointBoxes() {
        val host = started()
        host.showFrame(frame(640, 640, underFirst, underThird))
        assertEquals(listOf("person", "dog"), host.overlay.results.map { it.label })
    }

    /**
     * 90 degrees turns this 640x480 frame upright to 480x640; the detector sees its top 480 square,
     * not its lit bottom. Held level, the frame gives its left 480 square.
     */
    @Test
    fun frameIsTurnedUprightAndCroppedToTheSquareOfItsShorterSide() {
        val host = started()
        host.showFrame(frame(640, 480, Rect(288, 48, 432, 192), Rect(480, 0, 640, 480)), 90)
        assertEquals(listOf("dog"), host.overlay.results.map { it.label })

        host.showFrame(frame(640, 480, Rect(288, 288, 432, 432), Rect(480, 0, 640, 480)))
        assertEquals(listOf("dog"), host.overlay.results.map { it.label })
    }

    @Test
    fun wrongKeyFailsTheSetupAndNothingIsDetected() {
        val host = started(START_ARGUMENTS + ("webAuthKey" to "fedcba9876543210"))
        host.showFrame(frame(640, 640, underFirst, underThird))
        assertTrue(host.overlay.results.isEmpty())
    }
}
