/*
 * Picks a connection type from the scheme prefix of the name and wraps the matching platform
 * object around it. Prefixes are tested in order (socket, http/https, sms), and any other name
 * raises ConnectionNotFoundException.
 */
package javax.microedition.io;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/**
 * Opens "socket://host:port", "http://..." / "https://..." (a GET) and "sms://number".
 */
public class Connector {

	public static Connection open(String name) throws IOException {
		if (name.startsWith("socket://")) {
			String address = name.substring("socket://".length());
			int colon = address.lastIndexOf(':');
			// The Socket constructor connects at once, so an unreachable host fails here, inside
			// open.
			return new SocketConnectionImpl(new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
		}
		if (name.startsWith("http://") || name.startsWith("https://")) {
			// openConnection does not send anything yet; the GET goes out on the first
			// getResponseCode or input stream call.
			return new HttpConnectionImpl((HttpURLConnection)new URL(name).openConnection());
		}
		if (name.startsWith("sms://")) {
			return new SmsConnection(name.substring("sms://".length()));
		}
		throw new ConnectionNotFoundException(name);
	}
}
