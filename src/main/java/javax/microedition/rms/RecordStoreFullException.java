/*
 * Subtype of RecordStoreException, so catching that also catches this.
 */
package javax.microedition.rms;

public class RecordStoreFullException extends RecordStoreException {
}
