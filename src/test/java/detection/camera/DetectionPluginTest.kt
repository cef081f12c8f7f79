/*
 * Checks how the plugin follows Flutter's lifecycle. Attaching registers the `<camera_view>`
 * factory and the channel; detaching from the activity makes startCamera answer not implemented
 * until reattachment, and detaching from the engine leaves calls unanswered. The remaining tests
 * check that CAMERA is requested, with code 100, only when it is not yet granted, that only a
 * grant starts the camera and answers the saved call once, and that a missing start argument
 * throws before any permission is asked.
 */
package detection.camera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Rect
import androidx.camera.view.PreviewView
import com.spresto.plugin.detection_plugin.ui.OverlayView
import example.FlutterHost
import example.NOT_IMPLEMENTED
import example.START_ARGUMENTS
import example.frame
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetectionPluginTest {
    @Test
    fun attachRegistersTheCameraViewAndTheChannel() {
        val host = FlutterHost().attach()
        // The factory hands back the one inflated layout for any view id, so this view with id 1
        // is the one that attach shows.
        val view = host.registry.getFactory("<camera_view>").create(host.activity, 1, null).view
        assertTrue(view.findViewById<PreviewView>(R.id.view_finder) is PreviewView)
        assertTrue(view.findViewById<OverlayView>(R.id.overlay) is OverlayView)
        // The returned list is live: true is added to it when the grant below arrives, after call
        // has returned.
        val replies = host.call("startCamera", START_ARGUMENTS)
        host.grantPermissions()
        assertEquals(listOf(true), replies)
    }

    @Test
    fun detachDropsTheActivityAndReattachRestoresIt() {
        val host = FlutterHost()
        // With CAMERA already granted, startCamera answers at once and no request is raised.
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.CAMERA)
        host.attach().plugin.onDetachedFromActivityForConfigChanges()
        assertEquals(listOf(NOT_IMPLEMENTED), host.call("startCamera", START_ARGUMENTS))
        host.plugin.onReattachedToActivityForConfigChanges(host.activityBinding)
        assertEquals(listOf(true), host.call("startCamera", START_ARGUMENTS))

        host.plugin.onDetachedFromEngine(host.engineBinding)
        // Once detached from the engine the call gets no answer at all, not even not implemented.
        assertEquals(emptyList<Any>(), host.call("startCamera", START_ARGUMENTS))
    }

    @Test
    fun startAsksForTheCameraOnlyWhenItIsDenied() {
        val host = FlutterHost().attach()
        // Without the permission the call stays unanswered while the request is pending.
        assertEquals(emptyList<Any>(), host.call("startCamera", START_ARGUMENTS))
        val request = shadowOf(host.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        assertEquals(100, request.requestCode)

        val granted = FlutterHost()
        shadowOf(granted.activity.application).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(listOf(true), granted.attach().call("startCamera", START_ARGUMENTS))
        assertNull(shadowOf(granted.activity).lastRequestedPermission)
    }

    @Test
    fun onlyTheGrantStartsTheCameraAndAnswersTheSavedCallOnce() {
        val host = FlutterHost().attach()
        val replies = host.call("startCamera", START_ARGUMENTS)
        // A denial neither starts the camera nor answers the saved call, so the frame shown next
        // reaches no overlay.
        host.plugin.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        host.showFrame(frame(640, 640, Rect(384, 384, 576, 576)))
        assertEquals(emptyList<Any>(), replies)
        assertTrue(host.overlay.results.isEmpty())

        // The earlier request is still the activity's last one, so there is one to grant.
        assertTrue(host.grantPermissions())
        // A single true: the saved call is answered once, after the grant only.
        assertEquals(listOf(true), replies)
        host.showFrame(frame(640, 640, Rect(384, 384, 576, 576)))
        assertEquals(listOf("dog"), host.overlay.results.map { it.label })
    }

    @Test
    fun startWithoutAnArgumentThrowsAndStartsNothing() {
        for (missing in START_ARGUMENTS.keys) {
            val host = FlutterHost().attach()
            // Each of the five keys is dropped in turn; the call throws at once and no permission
            // request is made.
            assertThrows(NullPointerException::class.java) { host.call("startCamera", START_ARGUMENTS - missing) }
            assertNull(shadowOf(host.activity).lastRequestedPermission)
        }
    }
}
