/*
 * Wraps an already connected java.net.Socket, mapping the option codes to TCP_NODELAY and
 * SO_KEEPALIVE. Every stream comes from that one socket.
 */
package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class SocketConnectionImpl implements SocketConnection {

	private final Socket socket;

	SocketConnectionImpl(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void setSocketOption(byte option, int value) throws IOException {
		if (option == DELAY) {
			// DELAY 0 means no delay, so it enables TCP_NODELAY; any other value leaves Nagle on.
			socket.setTcpNoDelay(value == 0);
		} else if (option == KEEPALIVE) {
			// Any non-zero value enables keep-alive; unknown option codes fall through and change
			// nothing.
			socket.setKeepAlive(value != 0);
		}
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		// A new wrapper on each call, over the same socket stream; closing it closes the socket as
		// well.
		return new DataOutputStream(socket.getOutputStream());
	}

	@Override
	public void close() throws IOException {
		// Closing the socket also closes every stream obtained from it.
		socket.close();
	}
}
