/*
 * Declares no members of its own; it only provides an instance of SoundCallback.
 */
package unnamed;

public final class NoOpCallback implements SoundCallback {
}
