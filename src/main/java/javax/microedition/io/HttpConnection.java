/*
 * Minimal HTTP view of a connection: the response status, to compare with HTTP_OK, and a stream
 * over the body.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;

public interface HttpConnection extends Connection {
	int HTTP_OK = 200;

	int getResponseCode() throws IOException;

	DataInputStream openDataInputStream() throws IOException;
}
