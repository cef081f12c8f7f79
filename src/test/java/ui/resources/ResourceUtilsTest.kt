/*
 * Checks ResourceUtils against style TestAttributes. A referenced value loads through the context
 * as a color state list, a drawable, or a StyledResource carrying the reference's id; a literal
 * falls back to what the typed array itself gives, and an absent value yields null. The color
 * check is repeated through TintTypedArray, and the remaining tests cover resolveResourceId's
 * default and the font-scale thresholds.
 */
package ui.resources

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.widget.TintTypedArray
import detection.camera.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Style TestAttributes (src/test/res) sets textColor to @color/test_red, textColorHint to a literal green, no background. */
@RunWith(RobolectricTestRunner::class)
class ResourceUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The order of these attributes gives the indexes below: textColor 0, textColorHint 1,
     * background 2.
     */
    private val attrs = intArrayOf(android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.background)
    private val referenced = 0
    private val literal = 1
    private val absent = 2

    @Test
    fun loadsReferencedResources() {
        val array = context.obtainStyledAttributes(R.style.TestAttributes, attrs)
        assertEquals(Color.RED, ResourceUtils.loadColorStateList(context, array, referenced).defaultColor)
        assertEquals(Color.RED, (ResourceUtils.loadDrawable(context, array, referenced) as ColorDrawable).color)
        // The result holds the id of the referenced color, not a loaded color.
        assertEquals(R.color.test_red, ResourceUtils.loadAnimatedVector(context, array, referenced).resId)

        val tintArray = TintTypedArray.obtainStyledAttributes(context, R.style.TestAttributes, attrs)
        assertEquals(Color.RED, ResourceUtils.loadColorStateList(context, tintArray, referenced).defaultColor)
    }

    @Test
    fun literalOrAbsentValueFallsBackToTheArray() {
        val array = context.obtainStyledAttributes(R.style.TestAttributes, attrs)
        // The literal green has no resource id, so the color comes from the array's own value.
        assertEquals(Color.GREEN, ResourceUtils.loadColorStateList(context, array, literal).defaultColor)
        assertNull(ResourceUtils.loadColorStateList(context, array, absent))
        assertNull(ResourceUtils.loadDrawable(context, array, absent))
        // A literal value is not a reference, so loadAnimatedVector gives null though the index
        // holds a value.
        assertNull(ResourceUtils.loadAnimatedVector(context, array, literal))
        assertNull(ResourceUtils.loadAnimatedVector(context, array, absent))

        val tintArray = TintTypedArray.obtainStyledAttributes(context, R.style.TestAttributes, attrs)
        assertEquals(Color.GREEN, ResourceUtils.loadColorStateList(context, tintArray, literal).defaultColor)
        assertNull(ResourceUtils.loadColorStateList(context, tintArray, absent))
    }

    @Test
    fun resolveResourceIdKeepsAnIndexThatHoldsAValue() {
        val array = context.obtainStyledAttributes(R.style.TestAttributes, attrs)
        // An index holding a value comes back unchanged, here 0; an absent one gives the default
        // 42.
        assertEquals(referenced, ResourceUtils.resolveResourceId(array, referenced, 42))
        assertEquals(42, ResourceUtils.resolveResourceId(array, absent, 42))
    }

    @Test
    fun fontScaleEdges() {
        // A context whose configuration differs from the application's only in its font scale.
        fun scaled(scale: Float) =
            context.createConfigurationContext(Configuration(context.resources.configuration).apply { fontScale = scale })
        // 1.29 falls short of the large threshold and 1.3 reaches it; 1.99 and 2 bracket extra
        // large, and 2 also counts as large, so each threshold counts as reached at its own value.
        assertFalse(ResourceUtils.isLargeFontScale(scaled(1.29f)))
        assertTrue(ResourceUtils.isLargeFontScale(scaled(1.3f)))
        assertFalse(ResourceUtils.isExtraLargeFontScale(scaled(1.99f)))
        assertTrue(ResourceUtils.isExtraLargeFontScale(scaled(2f)))
        assertTrue(ResourceUtils.isLargeFontScale(scaled(2f)))
    }
}
