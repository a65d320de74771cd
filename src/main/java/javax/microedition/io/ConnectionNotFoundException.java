/*
 * IOException that Connector.open throws, carrying the full name, when no scheme prefix matches.
 */
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
	public ConnectionNotFoundException(String message) {
		super(message);
	}
}
