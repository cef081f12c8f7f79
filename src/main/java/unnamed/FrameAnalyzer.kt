package unnamed

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

/** Hands each analysis frame to the controller that bound it. */
internal class FrameAnalyzer(private val controller: CameraViewController) : ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        CameraViewController.handleImageFrame(controller, image)
    }
}
