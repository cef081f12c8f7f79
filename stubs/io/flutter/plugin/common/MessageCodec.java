// Stand-in for Flutter's embedding, the host program that no registry serves: only the members
// that the plug-in and its example call, under Flutter's own names and signatures.
package io.flutter.plugin.common;

/** Encodes a platform view's creation arguments; the camera view takes none. */
public interface MessageCodec<T> {}
