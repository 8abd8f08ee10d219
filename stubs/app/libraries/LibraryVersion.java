package app.libraries;

/**
 * Stand-in for the library-version value type that AutoValue_LibraryVersion implements.
 */
public abstract class LibraryVersion {
}
