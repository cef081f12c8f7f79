/*
 * Gives Java code static access to sequence helpers: fromIterator uses the Kotlin standard
 * library, and the other two call into SequenceBase.
 */
package sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;

/**
 * Public entry points forwarding to kotlin.sequences.SequencesKt and SequenceBase.
 */
public abstract class SequencesKt extends SequenceBase {
   public static Sequence fromIterator(final Iterator iterator) {
      // Kotlin's Iterator.asSequence yields a sequence that can be iterated only once.
      return kotlin.sequences.SequencesKt.asSequence(iterator);
   }

   public static Iterable asIterableView(final Sequence sequence) {
      return SequenceBase.asIterableView(sequence);
   }

   public static List collectToList(final Sequence sequence) {
      return SequenceBase.collectToList(sequence);
   }
}
