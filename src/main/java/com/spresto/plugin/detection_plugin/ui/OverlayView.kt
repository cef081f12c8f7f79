/*
 * Draws each detection as a yellow outlined box, scaled from 0..1 coordinates to the view's pixel
 * size, and puts its label and two-decimal score in white on a black patch at the box's top-left
 * corner. setResults replaces the list and the mirror flag together, and onDraw reads both,
 * flipping each box left to right while mirror is set.
 */
package com.spresto.plugin.detection_plugin.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import model.Detection

/** Draws the detector's boxes, each with its label and score, over the camera preview. */
class OverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /** The detections shown, their boxes in 0..1 of the view. */
    var results: List<Detection> = emptyList()
        private set
    private var mirror = false

    private val boxPaint = Paint().apply {
        color = Color.YELLOW
        style = Paint.Style.STROKE
        strokeWidth = 8f
    }
    private val textBackgroundPaint = Paint().apply { color = Color.BLACK }
    private val textPaint = Paint().apply {
        color = Color.WHITE
        textSize = 36f
    }

    fun setResults(detections: List<Any>, mirror: Boolean) {
        // Each element is cast to Detection, so a list holding anything else throws
        // ClassCastException here and keeps the earlier results.
        results = detections.map { it as Detection }
        this.mirror = mirror
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (detection in results) {
            val box = detection.boundingBox
            // When mirrored, the edges swap and flip: a box from 0.2 to 0.5 over a 1000-pixel-wide
            // view is drawn from 500 to 800.
            val left = (if (mirror) 1 - box.right else box.left) * width
            val right = (if (mirror) 1 - box.left else box.right) * width
            val top = box.top * height
            canvas.drawRect(left, top, right, box.bottom * height, boxPaint)

            val text = "${detection.label} ${"%.2f".format(detection.score)}"
            val bounds = Rect()
            textPaint.getTextBounds(text, 0, text.length, bounds)
            // The text's measured size plus 8 pixels of padding on each side.
            canvas.drawRect(left, top, left + bounds.width() + 16, top + bounds.height() + 16, textBackgroundPaint)
            // drawText takes a baseline and bounds.top is negative, so subtracting it puts the
            // text's top 8 pixels below the box's top.
            canvas.drawText(text, left + 8, top + 8 - bounds.top, textPaint)
        }
    }
}
