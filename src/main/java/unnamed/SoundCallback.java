package unnamed;

/**
 * Marker for objects told about sound events; it declares no methods.
 */
public interface SoundCallback {
}
