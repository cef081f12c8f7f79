package sequences;

/**
 * The abstract base of SequenceBase; the sequence helpers themselves live in its subclasses.
 */
abstract class SequenceCore {
}
