/*
 * Stream socket contract: options set by byte codes, plus raw or data streams over one connection.
 */
package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SocketConnection extends Connection {
	/** 0 turns off the small-write delay (Nagle). */
	byte DELAY = 0;
	/** Non-zero turns keep-alive on. */
	byte KEEPALIVE = 2;

	void setSocketOption(byte option, int value) throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;
}
