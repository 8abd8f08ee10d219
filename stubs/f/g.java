package f;

import java.io.Closeable;

/**
 * Stand-in for Okio's BufferedSource, under its short name: a source that can be closed.
 */
public interface g extends Closeable {
}
