package detection.camera

/** The views of layout `both` that the plugin and the controller look up. */
object PluginResourceIds {
    val viewFinder = R.id.view_finder
    val overlay = R.id.overlay
}

/** The layout that the plugin inflates once and shows as the `<camera_view>` platform view. */
object PluginLayouts {
    val both = R.layout.both
}

/** The method channel's method names, argument keys and reply keys (res/values/strings.xml). */
object PluginStrings {
    val startCameraMethod = R.string.startCameraMethod
    val webAuthKeyArg = R.string.webAuthKeyArg
    val connectKeyArg = R.string.connectKeyArg
    val wallKeyArg = R.string.wallKeyArg
    val openChannelIdArg = R.string.openChannelIdArg
    val applicationShareIdArg = R.string.applicationShareIdArg
    val torchMethod = R.string.torchMethod
    val torchArg = R.string.torchArg
    val zoomInfoMethod = R.string.zoomInfoMethod
    val minZoomKey = R.string.minZoomKey
    val maxZoomKey = R.string.maxZoomKey
    val videoZoomKey = R.string.videoZoomKey
    val zoomRatioMethod = R.string.zoomRatioMethod
    val zoomRatioArg = R.string.zoomRatioArg
    val boundingScaleMethod = R.string.boundingScaleMethod
    val boundingScaleArg = R.string.boundingScaleArg
    val captureSnapshotMethod = R.string.captureSnapshotMethod
}
