/*
 * Carries the name of one installed package in an immutable field.
 */
package events;

/**
 * Posted on the app event bus when a package is installed.
 */
public final class PackageAddedEvent {
    public final String packageName;

    public PackageAddedEvent(String packageName) {
        this.packageName = packageName;
    }
}
