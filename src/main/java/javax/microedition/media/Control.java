package javax.microedition.media;

/**
 * Marker type of the controls a Player hands out through getControl.
 */
public interface Control {
}
