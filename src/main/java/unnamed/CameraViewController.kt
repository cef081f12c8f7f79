/*
 * Runs a back-facing CameraX session that shows a preview, runs object detection on frames off the
 * main thread, and draws the detector's boxes onto an overlay view. initialize() stores the keys,
 * decides whether analysis is on, sizes the preview, queues detector setup on a single-thread
 * executor and then starts CameraX. The provider listener binds the preview, analysis and capture
 * use cases and reads the zoom limits. Frames go through processImageFrame, which rotates,
 * optionally mirrors and square-crops them for the detector, and onResults posts the boxes back to
 * the overlay on the UI thread. Torch and zoom calls need startCamera to have run first, because
 * cameraControl is only assigned there.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.spresto.plugin.detection_plugin.ui.OverlayView
import detection.camera.PluginResourceIds
import detector.ObjectDetector
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class CameraViewController(
    private val activity: Activity,
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val viewFinder: PreviewView,
    private val overlayView: OverlayView,
    private val rootView: View
) : ObjectDetector.DetectorListener {
    /**
     * When true, processImageFrame flips each frame horizontally after rotating it.
     */
    private var mirrorImage: Boolean = false
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var objectDetector: ObjectDetector? = null

    /**
     * Created in initialize(). Detector setup, frame analysis and snapshot encoding all share it,
     * so these tasks run one at a time, in the order they were queued.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Assigned only in startCamera. enableTorch and setZoomRatio throw
     * UninitializedPropertyAccessException if they are called before the camera is bound.
     */
    private lateinit var cameraInfo: CameraInfo
    private lateinit var cameraControl: CameraControl

    /**
     * Read once from zoomState when the camera is bound and not refreshed afterwards. They stay
     * 0.0 when zoomState has no value yet.
     */
    private var maxZoomRatio = 0.0
    private var minZoomRatio = 0.0
    private var linearZoom = 0.0

    /**
     * Set by initialize(). When false, frames are closed unprocessed and detector results are
     * ignored.
     */
    private var analysisEnabled: Boolean = false
    /**
     * Passed to the overlay with every result set.
     */
    private var mirrorOverlay: Boolean = false

    private var webAuthKey: String = ""
    private var connectKey: String = ""
    private var wallKey: String = ""
    private var openChannelId: String = ""
    private var applicationShareId: String =""

    /**
     * Runs on the main executor from the provider listener. It throws if cameraProvider was never
     * set, and it reports only success, because failures surface as exceptions.
     */
    private fun startCamera(onStarted: (Boolean) -> Unit) {
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Failed")

        // All three use cases share one selector: prefer 4:3 and fall back automatically, at the
        // highest available resolution.
        val cameraSelector =
            CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()

        // Preview
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
            .setResolutionStrategy(ResolutionStrategy.HIGHEST_AVAILABLE_STRATEGY)
            .build()

        preview = Preview.Builder()
            .setResolutionSelector(resolutionSelector)
            .build()

        // KEEP_ONLY_LATEST drops frames while the analyzer is busy. RGBA_8888 lets plane 0 be
        // copied straight into an ARGB_8888 bitmap in processImageFrame.
        imageAnalysis = ImageAnalysis.Builder()
            .setResolutionSelector(resolutionSelector)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
            .build()

        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setResolutionSelector(resolutionSelector)
            .build()

        imageAnalysis?.setAnalyzer(cameraExecutor, FrameAnalyzer(this))

        // Clears any earlier binding so that calling this again rebinds cleanly instead of
        // stacking use cases.
        cameraProvider.unbindAll()

        camera = cameraProvider.bindToLifecycle(
            lifecycleOwner, cameraSelector, preview, imageAnalysis, imageCapture
        )

        cameraInfo = camera!!.cameraInfo
        cameraControl = camera!!.cameraControl

        // zoomState may have no value right after binding, so each limit falls back to 0.0.
        maxZoomRatio = cameraInfo.zoomState.value?.maxZoomRatio?.toDouble() ?: 0.0
        minZoomRatio = cameraInfo.zoomState.value?.minZoomRatio?.toDouble() ?: 0.0
        linearZoom = cameraInfo.zoomState.value?.linearZoom?.toDouble() ?: 0.0

        preview?.setSurfaceProvider(viewFinder.surfaceProvider)
        onStarted(true)
    }

    // Initialize CameraX, and prepare to bind the camera use cases
    private fun initCameraProvider(result: (Boolean) -> Unit) {
        // getInstance returns a future. The listener runs on the main thread once the provider is
        // ready, and only then binds the camera.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

        cameraProviderFuture.addListener({

            // CameraProvider
            cameraProvider = cameraProviderFuture.get()

            // Build and bind the camera use cases
            startCamera(result)
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Returns the linear zoom captured at bind time, or 0.0 before the camera has started; the
     * ratio getters below work the same way.
     */
    fun getLinearZoom(): Double {
        return linearZoom
    }

    fun getMaxZoomRatio(): Double {
        return maxZoomRatio
    }

    fun getMinZoomRatio(): Double {
        return minZoomRatio
    }

    /**
     * The preview bitmap is taken on the calling thread, and the !! throws if the preview has no
     * frame yet. Composition and encoding run on cameraExecutor, so they wait behind any queued
     * detector work.
     */
    fun captureSnapshot(onComplete: (ByteArray) -> Unit) {
        val width = getScreenWidth(context)
        val height = getScreenHeight(context)
        var screenParamBitmap = viewFinder.bitmap!!

        cameraExecutor.execute {
            // 비트맵 높이가 화면 높이의 절반보다 작으면 화면 크기로 재생성
            if (screenParamBitmap.height < (height / 2)) {
                screenParamBitmap =
                    Bitmap.createScaledBitmap(screenParamBitmap, width, height, false)
            }

            val finalOutputBitmap =
                Bitmap.createBitmap(
                    screenParamBitmap.width,
                    screenParamBitmap.height,
                    screenParamBitmap.config
                )

            // 결과를 담을 비트맵 canvas 설정
            val canvas = Canvas(finalOutputBitmap)

            canvas.drawBitmap(screenParamBitmap, Matrix(), null)
            // The overlay is drawn at the origin without scaling, on top of the camera image.
            canvas.drawBitmap(drawViewToBitmap(overlayView), Matrix(), null)

            val baos = ByteArrayOutputStream()

            // PNG is lossless, so the quality argument of 30 is ignored for this format.
            finalOutputBitmap.compress(Bitmap.CompressFormat.PNG, 30, baos)

            onComplete(baos.toByteArray())
        }
    }

    /**
     * On API 30 and above, subtracts the top and bottom system-bar insets from the window bounds;
     * for example, 2400 - 100 - 50 = 2250. Older versions return the display height in pixels.
     */
    private fun getScreenHeight(context: Context): Int {
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = wm.currentWindowMetrics

            val windowInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )

            windowMetrics.bounds.height() - windowInsets.bottom - windowInsets.top
        } else {
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.heightPixels
        }
    }

    /**
     * Same approach as getScreenHeight, using the window width and the left and right insets.
     */
    private fun getScreenWidth(context: Context): Int {
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = wm.currentWindowMetrics

            val windowInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )

            windowMetrics.bounds.width() - windowInsets.left - windowInsets.right
        } else {
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
    }

    /**
     * Renders the view at its current laid-out size. createBitmap throws IllegalArgumentException
     * if the view has zero width or height.
     */
    private fun drawViewToBitmap(view: View): Bitmap {
        val overlayViewBitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)

        view.draw(Canvas(overlayViewBitmap))

        return overlayViewBitmap
    }

    /**
     * Called by the detector. The boxes are posted to the UI thread because view state can only be
     * touched there.
     */
    override fun onResults(
        boundingBoxes: MutableList<Any>,
        inferenceTime: Long
    ) {
        if (!analysisEnabled) return
        
        activity.runOnUiThread {
            overlayView.setResults(boundingBoxes, mirrorOverlay)
            overlayView.invalidate()
        }
    }

    fun enableTorch(enable: Boolean) {
        cameraControl.enableTorch(enable)
    }

    /**
     * Forwards the value to the detector as its threshold. It does nothing until the detector has
     * been created on the executor.
     */
    fun setBoundingScale(value: Double) {
        objectDetector?.setThreshold(value)
    }

    /**
     * Converts a ratio to the linear value CameraControl expects by dividing by the max ratio. For
     * example, zoom 2 with a max ratio of 8 gives 0.25.
     */
    fun setZoomRatio(zoom: Double) {
        cameraControl.setLinearZoom(zoom.toFloat() / maxZoomRatio.toFloat())
    }

    companion object {

        fun handleImageFrame(controller: CameraViewController, imageProxy: ImageProxy) {
            processImageFrame(controller, imageProxy)
        }

        private fun processImageFrame(controller: CameraViewController, imageProxy: ImageProxy) {
            // Closing the frame releases it so that CameraX can deliver the next one.
            if (!controller.analysisEnabled) {
                imageProxy.close()
                return
            }

            val source = Bitmap
                .createBitmap(imageProxy.width, imageProxy.height, Bitmap.Config.ARGB_8888)

            // The whole of plane 0 is copied in one pass, which relies on the RGBA_8888 output
            // format set in startCamera.
            imageProxy.use { source.copyPixelsFromBuffer(it.planes[0].buffer) }
            imageProxy.close()

            // Rotating by rotationDegrees turns the frame upright. createBitmap moves the
            // transformed result back to the origin, so the pivot given to postScale does not
            // offset the output.
            val matrix = Matrix().apply {
                postRotate(imageProxy.imageInfo.rotationDegrees.toFloat())

                if (controller.mirrorImage) {
                    postScale(-1f, 1f, imageProxy.width.toFloat(), imageProxy.height.toFloat())
                }
            }

            // The true argument turns on bilinear filtering for the rotated pixels.
            val rotateBitmap =
                Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)

            // Crops to a square taken from the top left, with both sides equal to the rotated
            // bitmap's shorter side. For example, 480x640 and 640x480 both become 480x480.
            val side = minOf(rotateBitmap.width, rotateBitmap.height)
            val croppedBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, side, side)

            // The safe call skips the frame while the detector is still null.
            controller.objectDetector?.detectObjects(croppedBitmap)
        }
    }

    /**
     * Stores the keys, sets the analysis flag and the preview size, queues detector setup, then
     * starts the camera. onInitialized is called from startCamera once the use cases are bound.
     */
    fun initialize(
        faceBoundingModeState: Int,
        showCustomBoxState: Boolean,
        webAuthKey: String,
        connectKey: String,
        wallKey: String,
        openChannelId: String,
        applicationShareId: String,
        onInitialized: (Boolean) -> Unit
    ) {
        this.webAuthKey = webAuthKey
        this.connectKey = connectKey
        this.wallKey = wallKey
        this.openChannelId = openChannelId
        this.applicationShareId = applicationShareId

        // Analysis runs when showCustomBoxState is set or faceBoundingModeState is exactly 3.
        // Otherwise frames and results are dropped, and the preview fills its parent.
        analysisEnabled = showCustomBoxState || faceBoundingModeState == 3

        // In a ConstraintLayout, a width and height of 0 mean match constraints, so with analysis
        // on the preview takes the size its constraints give it.
        val previewView = rootView.findViewById<PreviewView>(PluginResourceIds.viewFinder)
        val layoutParams = previewView.layoutParams as ConstraintLayout.LayoutParams
        if (analysisEnabled) {
            layoutParams.width = 0
            layoutParams.height = 0
        } else {
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        }
        previewView.layoutParams = layoutParams

        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()
        // The detector is built on the same single-thread executor the analyzer later runs on.
        // Tasks run in order, so setup finishes before any frame reaches detectObjects(). Until
        // then objectDetector is null and frames are skipped by the safe call.
        cameraExecutor.execute {
            // The controller registers itself as the listener, so detections arrive through
            // onResults.
            val detector = ObjectDetector(
                context, this@CameraViewController, webAuthKey, connectKey, wallKey,
                openChannelId, applicationShareId
            )
            objectDetector = detector
            detector.setupInterpreter(true)
        }
        // Runs after detector setup has been queued, so that setup is already ahead of any frame
        // on the executor.
        initCameraProvider(onInitialized)
    }
}
