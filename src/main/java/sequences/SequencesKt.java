package sequences;

import java.util.Iterator;
import java.util.List;

/**
 * Public entry points forwarding to SequenceFactory and SequenceBase.
 */
public abstract class SequencesKt extends SequenceBase {
   public static Sequence fromIterator(final Iterator iterator) {
      return SequenceFactory.asSequence(iterator);
   }

   public static Iterable asIterableView(final Sequence sequence) {
      return SequenceBase.asIterableView(sequence);
   }

   public static List collectToList(final Sequence sequence) {
      return SequenceBase.collectToList(sequence);
   }
}
