package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	/**
	 * Text messages are the only kind; type 1 asks for one.
	 */
	TextMessage newMessage(int type);

	void send(Message message) throws IOException;
}
