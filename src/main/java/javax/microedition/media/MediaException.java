package javax.microedition.media;

/**
 * Thrown when a Player method cannot be carried out.
 */
public class MediaException extends Exception {
}
