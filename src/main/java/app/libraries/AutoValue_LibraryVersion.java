/*
 * Holds a library name and version as an immutable pair. The constructor throws
 * NullPointerException for a null in either field, so equals, hashCode and toString use both
 * fields without null checks. Two instances compare equal when both strings match, and the mixed
 * hash below gives equal instances equal hash codes.
 */
package app.libraries;

public final class AutoValue_LibraryVersion extends LibraryVersion {

    public final String libraryName;
    public final String version;

    public AutoValue_LibraryVersion(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LibraryVersion) {
            AutoValue_LibraryVersion that = (AutoValue_LibraryVersion) o;
            return libraryName.equals(that.libraryName) && version.equals(that.version);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }
}
