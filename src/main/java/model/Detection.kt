package model

import android.graphics.RectF

/** One detected object: its box in 0..1 of the analysed square, its label and its score. */
data class Detection(val boundingBox: RectF, val label: String, val score: Float)
