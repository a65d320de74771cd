/*
 * Adapts HttpURLConnection to HttpConnection, with each method delegating to the wrapped
 * connection.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

final class HttpConnectionImpl implements HttpConnection {

	private final HttpURLConnection connection;

	HttpConnectionImpl(HttpURLConnection connection) {
		this.connection = connection;
	}

	@Override
	public int getResponseCode() throws IOException {
		// The first of these calls sends the request and blocks until the status line arrives.
		return connection.getResponseCode();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(connection.getInputStream());
	}

	@Override
	public void close() {
		// Ends the connection with disconnect; a stream from openDataInputStream is not closed
		// here and stays the caller's to close.
		connection.disconnect();
	}
}
