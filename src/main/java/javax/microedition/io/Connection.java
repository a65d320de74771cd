/*
 * Base type that Connector.open returns; close releases the underlying socket, HTTP connection or
 * message channel.
 */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {
	void close() throws IOException;
}
