package example

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.camera.lifecycle.ProcessCameraProvider
import com.spresto.plugin.detection_plugin.ui.OverlayView
import detection.camera.DetectionPlugin
import detection.camera.PluginResourceIds
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformViewRegistry
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Start arguments that open the stand-in model asset (README, "The stand-in model"). */
val START_ARGUMENTS = mapOf(
    "webAuthKey" to "0123456789abcdef",
    "connectKey" to "connect",
    "wallKey" to "AES/CBC/PKCS5Padding",
    "openChannelId" to "detector.model",
    "applicationShareId" to "background,person,cat,dog",
)

const val NOT_IMPLEMENTED = "not implemented"

/** A black frame with white rectangles, in pixels. */
fun frame(width: Int, height: Int, vararg white: Rect): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        val canvas = Canvas(this)
        canvas.drawColor(Color.BLACK)
        white.forEach { canvas.drawRect(it, Paint().apply { color = Color.WHITE }) }
    }

/**
 * Flutter's part and no more, under Robolectric: an engine and an activity that the plugin is
 * attached to, the `<camera_view>` platform view shown in that activity, calls sent through the
 * plugin's channel, permission answers handed to the plugin, and the main looper run as
 * Flutter's would.
 */
class FlutterHost {
    val activity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    val messenger = BinaryMessenger()
    val registry = PlatformViewRegistry()
    val plugin = DetectionPlugin()
    val engineBinding = FlutterPlugin.FlutterPluginBinding(messenger, registry)
    private val permissionsResultListeners = mutableListOf<PluginRegistry.RequestPermissionsResultListener>()
    val activityBinding = object : ActivityPluginBinding {
        override fun getActivity(): Activity = this@FlutterHost.activity

        override fun addRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener) {
            permissionsResultListeners += listener
        }
    }

    val overlay: OverlayView get() = activity.findViewById(PluginResourceIds.overlay)

    /** Attaches the plugin to the engine and the activity, and shows its platform view. */
    fun attach(): FlutterHost {
        plugin.onAttachedToEngine(engineBinding)
        plugin.onAttachedToActivity(activityBinding)
        activity.setContentView(registry.getFactory("<camera_view>").create(activity, 0, null).view)
        idle()
        return this
    }

    /**
     * Sends a call on the plugin's channel. The list returned holds every reply, those that come
     * later too, with NOT_IMPLEMENTED for that answer; waitMillis waits that long at most for the
     * first.
     */
    fun call(method: String, arguments: Map<String, Any?> = emptyMap(), waitMillis: Long = 0): List<Any?> {
        val replies = CopyOnWriteArrayList<Any?>()
        messenger.send("detection_plugin", MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result }

            override fun notImplemented() { replies += NOT_IMPLEMENTED }
        })
        val deadline = System.currentTimeMillis() + waitMillis
        idle()
        while (replies.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
        return replies
    }

    /** Grants the activity's last permission request, as the user would, and hands on the answer. */
    fun grantPermissions(): Boolean {
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val grants = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        permissionsResultListeners.forEach {
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants)
        }
        idle()
        return true
    }

    /** Puts a frame before the camera and lets what the detector finds reach the overlay. */
    fun showFrame(frame: Bitmap, rotationDegrees: Int = 0) {
        ProcessCameraProvider.putFrame(frame, rotationDegrees)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
