package detection.camera

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.spresto.plugin.detection_plugin.ui.OverlayView
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import platformview.CameraViewFactory
import unnamed.CameraViewController

/**
 * DetectionPlugin
 *
 * Flutter Android plugin entry point for the detection_plugin.
 * Responsible for:
 *  - Setting up the method channel ("detection_plugin").
 *  - Registering the camera platform view ("<camera_view>").
 *  - Requesting camera permission and initializing CameraViewController.
 *  - Forwarding Flutter method calls to CameraViewController.
 */
class DetectionPlugin : FlutterPlugin, MethodCallHandler, ActivityAware, ActivityCompat.OnRequestPermissionsResultCallback {

    private lateinit var channel: MethodChannel

    private var activity: Activity? = null
    private lateinit var cameraController: CameraViewController

    private lateinit var pluginBinding: FlutterPluginBinding
    private lateinit var rootView: View

    // app config keys provided from Flutter
    private lateinit var webAuthKey: String
    private lateinit var connectKey: String
    private lateinit var wallKey: String
    private lateinit var openChannelId: String
    private lateinit var applicationShareId: String

    // result of the last start call, answered once the permission is granted
    private lateinit var startResult: Result

    // Flutter hands the activity's permission answers to the listeners added on its binding.
    private val permissionsResultListener =
        PluginRegistry.RequestPermissionsResultListener { requestCode, permissions, grantResults ->
            onRequestPermissionsResult(requestCode, permissions, grantResults)
            true
        }

    /**
     * Checks camera permission and initializes the camera controller.
     *
     * @param result Flutter result that receives the initialization outcome.
     */
    private fun startCamera(result: Result, webAuthKey: String, connectKey: String, wallKey: String, openChannelId: String, applicationShareId: String) {
        // Kept so that onRequestPermissionsResult can answer the same Flutter call once the user
        // grants the camera permission.
        startResult = result

        this.webAuthKey = webAuthKey
        this.connectKey = connectKey
        this.wallKey = wallKey
        this.openChannelId = openChannelId
        this.applicationShareId = applicationShareId

        activity?.let { activity ->
            // Check permissions first
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous; setup waits for the grant, which is handled in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.CAMERA),
                    100 // requestCode
                )
                return
            }

            // Proceed with normal setup
            // Initialize camera
            val viewFinder: PreviewView = rootView.findViewById(PluginResourceIds.viewFinder)
            val overlay: OverlayView = rootView.findViewById(PluginResourceIds.overlay)
            val context = activity.applicationContext
            // The cast requires the host activity to implement LifecycleOwner; otherwise it throws
            // ClassCastException.
            val owner = activity as LifecycleOwner

            cameraController = CameraViewController(activity, context, owner, viewFinder, overlay, rootView)
            // The start call is answered from onInitialized when the controller reports ready, not
            // when initialize returns.
            cameraController.initialize(
                faceBoundingModeState = 2,
                showCustomBoxState = true,
                webAuthKey = webAuthKey,
                connectKey = connectKey,
                wallKey = wallKey,
                openChannelId = openChannelId,
                applicationShareId = applicationShareId,
                onInitialized = { started -> result.success(started) }
            )
        }
    }

    /**
     * Inflates the camera layout and registers it as the native camera platform view.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addRequestPermissionsResultListener(permissionsResultListener)

        // Inflate and hold
        val inflater = LayoutInflater.from(activity)
        // Inflated once with no parent and held. The platform view factory and both controller
        // setups look up their views in this same rootView.
        rootView = inflater.inflate(PluginLayouts.both, null)

        // pluginBinding is set in onAttachedToEngine, which Flutter calls before any activity
        // attach.
        pluginBinding.platformViewRegistry.registerViewFactory(
            "<camera_view>",
            CameraViewFactory(rootView)
        )
    }

    /**
     * Called when plugin is attached to Flutter engine.
     * Sets up method channel and stores binding reference.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        // Store binding
        pluginBinding = flutterPluginBinding

        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "detection_plugin")
        channel.setMethodCallHandler(this)
    }

    /**
     * Called when the plugin detaches from an activity (release references).
     */
    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * Called on configuration changes (e.g. rotation) when activity briefly detaches.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        // Only the activity reference is dropped. rootView and the registered factory stay, and
        // onReattachedToActivityForConfigChanges restores the activity.
        activity = null
    }

    /**
     * Called when the plugin is detached from engine (cleanup).
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // After this the channel no longer dispatches calls to this instance.
        channel.setMethodCallHandler(null) // Cleanup
    }

    /**
     * Handles Flutter method calls.
     *
     * Supported:
     *  - start camera: initializes the camera and answers with the initialization result.
     *  - torch: enables/disables the torch and echoes the value back.
     *  - zoom info: returns min/max/video zoom values.
     *  - zoom ratio: sets a new zoom ratio and echoes it back.
     *  - bounding scale: sets a new bounding scale and echoes it back.
     *  - capture snapshot: returns the captured image bytes.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        // Method names are read from string resources through the attached activity. While
        // activity is null every branch key is null, so the call is answered as not implemented.
        when (call.method) {
            activity?.applicationContext?.getString(PluginStrings.startCameraMethod) -> {
                // Each argument uses `!!`, so a missing one throws here before startCamera runs.
                val webAuthKey =
                    call.argument<String>(activity!!.applicationContext.getString(PluginStrings.webAuthKeyArg))!!
                val connectKey =
                    call.argument<String>(activity!!.applicationContext.getString(PluginStrings.connectKeyArg))!!
                val wallKey =
                    call.argument<String>(activity!!.applicationContext.getString(PluginStrings.wallKeyArg))!!
                val openChannelId =
                    call.argument<String>(activity!!.applicationContext.getString(PluginStrings.openChannelIdArg))!!
                val applicationShareId =
                    call.argument<String>(activity!!.applicationContext.getString(PluginStrings.applicationShareIdArg))!!

                startCamera(result, webAuthKey, connectKey, wallKey, openChannelId, applicationShareId)
            }
            // cameraController is lateinit, so this branch and the zoom, scale and snapshot
            // branches throw if no start call has created it yet.
            activity?.applicationContext?.getString(PluginStrings.torchMethod) -> {
                val torch =
                    call.argument<Boolean>(activity!!.applicationContext.getString(PluginStrings.torchArg))
                cameraController.enableTorch(torch!!)
                result.success(torch)
            }
            activity?.applicationContext?.getString(PluginStrings.zoomInfoMethod) -> {
                val zoomInfo: MutableMap<String, Any>? =
                    hashMapOf(
                        activity!!.applicationContext.getString(PluginStrings.minZoomKey) to cameraController.getMinZoomRatio(),
                        activity!!.applicationContext.getString(PluginStrings.maxZoomKey) to cameraController.getMaxZoomRatio(),
                        activity!!.applicationContext.getString(PluginStrings.videoZoomKey) to cameraController.getLinearZoom()
                    )
                result.success(zoomInfo)
            }
            activity?.applicationContext?.getString(PluginStrings.zoomRatioMethod) -> {
                // A missing ratio returns early, before the controller or the result is touched.
                val zoomRatio =
                    call.argument<Double>(activity!!.applicationContext.getString(PluginStrings.zoomRatioArg))
                        ?: return
                cameraController.setZoomRatio(zoomRatio)
                result.success(zoomRatio)
            }
            activity?.applicationContext?.getString(PluginStrings.boundingScaleMethod) -> {
                // A missing scale returns early, before the controller or the result is touched.
                val boundingScale =
                    call.argument<Double>(activity!!.applicationContext.getString(PluginStrings.boundingScaleArg))
                        ?: return
                cameraController.setBoundingScale(boundingScale)
                result.success(boundingScale)
            }
            activity?.applicationContext?.getString(PluginStrings.captureSnapshotMethod) -> {
                // The result is answered asynchronously, from the capture callback.
                cameraController.captureSnapshot(onComplete = { bitmap ->
                    result.success(bitmap)
                })
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Called when the activity is re-attached after configuration changes.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // rootView is not inflated again, so the view held by the factory stays the same across
        // the change.
        activity = binding.activity // Re-bind after config change
        binding.addRequestPermissionsResultListener(permissionsResultListener)
    }

    /**
     * Handles camera permission result and initializes the camera if granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Request code 100 must match the one passed in startCamera. The callback carries only the
        // permission outcome, so the keys and the Flutter result come from the fields stored by
        // the last start call.
        if (requestCode == 100 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted, proceed with normal setup
            // Initialize camera
            activity?.let { activity ->
                val viewFinder: PreviewView = rootView.findViewById(PluginResourceIds.viewFinder)
                val overlay: OverlayView = rootView.findViewById(PluginResourceIds.overlay)
                val context = activity.applicationContext
                val owner = activity as LifecycleOwner

                // Builds the controller on grant; startCamera builds none while the permission is
                // missing.
                cameraController = CameraViewController(activity, context, owner, viewFinder, overlay, rootView)
                cameraController.initialize(
                    faceBoundingModeState = 2,
                    showCustomBoxState = true,
                    webAuthKey = webAuthKey,
                    connectKey = connectKey,
                    wallKey = wallKey,
                    openChannelId = openChannelId,
                    applicationShareId = applicationShareId,
                    onInitialized = { started -> startResult.success(started) }
                )
            }
        }
    }

    companion object
}
