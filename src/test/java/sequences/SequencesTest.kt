/*
 * Checks the SequencesKt helpers: an iterator wrapped as a sequence collects in its order, an
 * iterable view over a sequence can be walked twice with the same result, and collectToList keeps
 * order for none, one or several elements.
 */
package sequences

import org.junit.Assert.assertEquals
import org.junit.Test

class SequencesTest {
    @Test
    fun iteratorBecomesSequenceListAndIterable() {
        val sequence = SequencesKt.fromIterator(listOf("a", "b", "c").iterator())
        assertEquals(listOf("a", "b", "c"), SequencesKt.collectToList(sequence))

        // Each iteration of the view asks the sequence anew.
        val view = SequencesKt.asIterableView(sequenceOf(1, 2))
        assertEquals(listOf(1, 2), view.toList())
        assertEquals(listOf(1, 2), view.toList())
    }

    @Test
    fun collectToListTakesNoneOneOrSeveral() {
        assertEquals(emptyList<Any>(), SequencesKt.collectToList(emptySequence<Any>()))
        assertEquals(listOf(7), SequencesKt.collectToList(sequenceOf(7)))
        assertEquals(listOf(1, 2, 3, 4), SequencesKt.collectToList(sequenceOf(1, 2, 3, 4)))
    }
}
