/*
 * Lets Java code treat a Kotlin Sequence as an Iterable view or collect it into a List. Both
 * methods pull elements through sequence.iterator().
 */
package sequences;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class SequenceBase extends SequenceCore {
   /**
    * Each iterator() call on the view asks the sequence for a new iterator, so a sequence that
    * allows only one pass allows only one pass through the view as well.
    */
   public static Iterable asIterableView(final Sequence sequence) {
      Intrinsics.checkNotNullParameter(sequence, "<this>");
      return new Iterable() {
    public Iterator iterator() {
      return sequence.iterator();
    }
   };
   }

   /**
    * Empty gives CollectionsKt.emptyList(), one element CollectionsKt.listOf(first), more a new
    * ArrayList; the sequence is iterated once.
    */
   public static List collectToList(final Sequence sequence) {
      Intrinsics.checkNotNullParameter(sequence, "<this>");
      Iterator iterator = sequence.iterator();
      List result;
      if (!iterator.hasNext()) {
         result = CollectionsKt.emptyList();
      } else {
         Object first = iterator.next();
         if (!iterator.hasNext()) {
            result = CollectionsKt.listOf(first);
         } else {
            ArrayList list = new ArrayList();
            list.add(first);

            // A do-while is used because a second element is already known to exist.
            do {
               list.add(iterator.next());
            } while(iterator.hasNext());

            result = list;
         }
      }

      return result;
   }
}
