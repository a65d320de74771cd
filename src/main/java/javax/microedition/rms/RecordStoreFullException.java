/*
 * Thrown when a write fails and free space is below the record size.
 */
package javax.microedition.rms;

public class RecordStoreFullException extends RecordStoreException {
	public RecordStoreFullException(String message) {
		super(message);
	}
}
