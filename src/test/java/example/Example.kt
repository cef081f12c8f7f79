package example

import android.graphics.BitmapFactory
import android.graphics.Rect
import androidx.camera.lifecycle.ProcessCameraProvider
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The example's options (name=value on its command line) and their defaults. */
private val DEFAULTS = START_ARGUMENTS + mapOf(
    "frame" to "",
    "rotation" to "0",
    "torch" to "true",
    "zoomRatio" to "4.0",
    "boundingScale" to "0.5",
    "snapshot" to "target/snapshot.png",
)

/** Runs the example under Robolectric, then ends the process (camera threads would keep it up). */
fun main(args: Array<String>) {
    args.forEach { System.setProperty("example." + it.substringBefore('='), it.substringAfter('=')) }
    val result = JUnitCore.runClasses(Example::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Plays Flutter: starts the camera, makes each call that the channel offers and prints the replies. */
@RunWith(RobolectricTestRunner::class)
class Example {
    private fun option(name: String) = System.getProperty("example.$name") ?: DEFAULTS.getValue(name)

    @Test
    fun run() {
        val host = FlutterHost().attach()
        val start = host.call("startCamera", START_ARGUMENTS.mapValues { option(it.key) })
        println("startCamera -> $start")
        if (host.grantPermissions()) println("CAMERA asked for and granted -> startCamera replies $start")

        // By default black, with white squares under the model's first and third boxes.
        val picture = option("frame").ifEmpty { null }?.let { File(it).readBytes() }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            ?: frame(640, 640, Rect(64, 64, 256, 256), Rect(384, 384, 576, 576))
        // The camera streams frames; the first also waits for the detector to be built.
        host.showFrame(picture, option("rotation").toInt())

        val camera = ProcessCameraProvider.getInstance(host.activity).get().availableCameraInfos[0]
        val torch = host.call("torch", mapOf("torch" to option("torch").toBoolean()))
        println("torch -> $torch; the camera's torch state is ${camera.torchState.value}")
        println("zoomInfo -> ${host.call("zoomInfo")}")
        val zoomRatio = host.call("zoomRatio", mapOf("zoomRatio" to option("zoomRatio").toDouble()))
        println("zoomRatio -> $zoomRatio; the camera's linear zoom is ${camera.zoomState.value!!.linearZoom}")
        println("boundingScale -> ${host.call("boundingScale", mapOf("boundingScale" to option("boundingScale").toDouble()))}")

        host.showFrame(picture, option("rotation").toInt())
        println("the overlay shows ${host.overlay.results.size} detection(s)")
        host.overlay.results.forEach {
            println("  ${it.label} ${"%.3f".format(it.score)} at ${it.boundingBox.toShortString()}")
        }

        val snapshot = host.call("captureSnapshot", waitMillis = 10_000).single() as ByteArray
        File(option("snapshot")).writeBytes(snapshot)
        println("captureSnapshot -> ${snapshot.size} PNG bytes, written to ${option("snapshot")}")
    }
}
