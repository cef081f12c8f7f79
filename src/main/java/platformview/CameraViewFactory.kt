package platformview

import android.content.Context
import android.view.View
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates the `<camera_view>` platform view: the layout that the plugin inflated once and holds,
 * so the preview and overlay that the controller drives are the ones Flutter shows.
 */
class CameraViewFactory(private val rootView: View) : PlatformViewFactory(null) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView =
        object : PlatformView {
            override fun getView(): View = rootView

            override fun dispose() {}
        }
}
