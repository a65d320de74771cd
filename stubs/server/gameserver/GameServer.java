/*
 * Stand-in for the game's server, which cannot be had. It is not a rebuild of that server: it is a
 * plain loopback server that speaks the client's own protocol (as the client in src/main/java
 * writes and reads it) and keeps one small generated world, so that the project's code can run.
 */
package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sockets, dispatch and the log. Listens on loopback: the game port 5200, the error-report port
 * 54014 and, where it can bind it, HTTP port 80 (the connect-config URL answers "1", a hero's photo
 * URL a placeholder PNG). Each request gets exactly one reply, in order, and one log line: code (and
 * sub-code), the fields that matter, and the reply code. Idle world polls are summed up in one line every 10 s.
 */
public final class GameServer {
	public static final int GAME_PORT = 5200, REPORT_PORT = 54014, HTTP_PORT = 80;

	/** A request handler: reads the fields after the code, returns the whole reply body. */
	interface Handler {
		byte[] handle(Session s, Session.Req r) throws IOException;
	}

	private static final Map<Integer, Handler> HANDLERS = new HashMap<>();
	static final List<Session> SESSIONS = new CopyOnWriteArrayList<>();
	private static final List<ServerSocket> LISTENERS = new ArrayList<>();
	private static final List<Socket> CLIENTS = new CopyOnWriteArrayList<>();
	private static PrintStream logFile;
	private static int sessionNo;
	private static volatile boolean running;

	private GameServer() {
	}

	/** Registers the handler of a request code (later requests are added the same way). */
	static void register(int code, Handler h) {
		HANDLERS.put(code, h);
	}

	/** The handler registered for a code, or null (a later registration may wrap it). */
	static Handler handler(int code) {
		return HANDLERS.get(code);
	}

	public static void main(String[] args) throws Exception {
		start();
		Runtime.getRuntime().addShutdownHook(new Thread(GameServer::stop));
		synchronized (GameServer.class) {
			while (running) GameServer.class.wait();
		}
	}

	/** Starts the listeners on background (daemon) threads and returns. */
	public static synchronized void start() throws IOException {
		if (running) return;
		running = true;
		Path logPath = Paths.get(System.getProperty("gameserver.log", "target/server/server.log"));
		if (logPath.getParent() != null) Files.createDirectories(logPath.getParent());
		logFile = new PrintStream(Files.newOutputStream(logPath), true, "UTF-8");
		Accounts.load();
		Handlers.registerAll();
		// -Dgameserver.bind=HOST listens on another address of this machine (default: loopback).
		String bind = System.getProperty("gameserver.bind");
		InetAddress lo = bind == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bind);
		listen(lo, GAME_PORT, true, GameServer::serveGame);
		listen(lo, REPORT_PORT, true, GameServer::serveReport);
		listen(lo, HTTP_PORT, false, GameServer::serveHttp);
		log("stand-in server up: game " + GAME_PORT + ", reports " + REPORT_PORT + ", data id " + Assets.dataId());
		Thread idle = new Thread(GameServer::idleSummaries, "gameserver-idle-log");
		idle.setDaemon(true);
		idle.start();
	}

	/** Closes the listeners and every connection. */
	public static synchronized void stop() {
		if (!running) return;
		running = false;
		for (ServerSocket ss : LISTENERS) close(ss);
		LISTENERS.clear();
		for (Socket s : CLIENTS) close(s);
		for (Session s : SESSIONS) if (s.hero != null) Accounts.save();
		log("stand-in server stopped");
		synchronized (GameServer.class) {
			GameServer.class.notifyAll();
		}
	}

	interface Serve {
		void serve(Socket s) throws IOException;
	}

	private static void listen(InetAddress lo, int port, boolean required, Serve serve) throws IOException {
		ServerSocket ss = new ServerSocket();
		try {
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(lo, port));
		} catch (IOException e) {
			close(ss);
			if (required) throw e;
			return;
		}
		LISTENERS.add(ss);
		Thread t = new Thread(() -> {
			while (running && !ss.isClosed()) { // a stopped stand-in's listeners end, even if it starts again
				try {
					Socket s = ss.accept();
					CLIENTS.add(s);
					Thread c = new Thread(() -> {
						try {
							serve.serve(s);
						} catch (IOException e) {
							if (running) log("port " + port + ": " + e);
						} finally {
							CLIENTS.remove(s);
							close(s);
						}
					}, "gameserver-" + port + "-client");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					if (running) log("accept on " + port + ": " + e);
				}
			}
		}, "gameserver-" + port);
		t.setDaemon(true);
		t.start();
	}

	// ---- game port ----

	private static void serveGame(Socket sock) throws IOException {
		sock.setTcpNoDelay(true);
		Session s;
		synchronized (GameServer.class) {
			s = new Session(++sessionNo);
		}
		SESSIONS.add(s);
		log("#" + s.no + " connected");
		InputStream in = sock.getInputStream();
		OutputStream out = sock.getOutputStream();
		try {
			byte[] body;
			while ((body = Wire.readFrame(in)) != null) {
				Session.Req r = new Session.Req(body);
				Handler h = HANDLERS.get(r.code);
				byte[] reply;
				String err = "";
				try {
					if (h == null) throw new IOException("no handler");
					reply = h.handle(s, r);
				} catch (IOException | RuntimeException e) {
					err = " ERROR " + e;
					reply = new Wire.Out().i(r.code + 2).bytes();
				}
				Wire.writeFrame(out, reply);
				int replyCode = ((reply[0] & 0xFF) << 24) | ((reply[1] & 0xFF) << 16) | ((reply[2] & 0xFF) << 8) | (reply[3] & 0xFF);
				if (r.note.indexOf("!idle") < 0 || !err.isEmpty()) {
					log("#" + s.no + " " + r.code + r.note + " -> " + replyCode + " (" + reply.length + " b)" + err);
				} else {
					idlePolls++;
				}
				if (replyCode == 1101119) break; // the hero logged in elsewhere: this connection ends once told
			}
		} finally {
			SESSIONS.remove(s);
			if (s.hero != null) Accounts.save();
			log("#" + s.no + " disconnected" + (s.hero != null ? " (" + s.hero.name + ")" : ""));
		}
	}

	private static volatile int idlePolls;

	private static void idleSummaries() {
		while (running) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				return;
			}
			int n = idlePolls;
			idlePolls = 0;
			if (n > 0) log("1400000 idle polls x" + n + " (no path, no flags) -> 1400001");
		}
	}

	// ---- error reports ----

	private static void serveReport(Socket sock) throws IOException {
		byte[] body = Wire.readFrame(sock.getInputStream());
		if (body == null) return;
		String text = new java.io.DataInputStream(new java.io.ByteArrayInputStream(body)).readUTF();
		String first = text.split("\n", 2)[0];
		log("error report (" + text.length() + " chars): " + first);
		synchronized (GameServer.class) {
			if (logFile != null) logFile.println(text);
		}
	}

	// ---- HTTP: connect config, photos ----

	private static void serveHttp(Socket sock) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.ISO_8859_1));
		String line = in.readLine();
		if (line == null) return;
		String h;
		while ((h = in.readLine()) != null && !h.isEmpty()) {
		}
		boolean config = line.contains("fow_connect_main.php");
		byte[] photo = config ? null : HeroMenus.photo(line);
		String status = config || photo != null ? "200 OK" : "404 Not Found";
		byte[] body = photo != null ? photo : (config ? "1" : "").getBytes(StandardCharsets.ISO_8859_1);
		OutputStream out = sock.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + (photo != null ? "image/png" : "text/plain") + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
		log("http " + line + " -> " + status);
	}

	// ---- log ----

	static void log(String line) {
		String l = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [server] " + line;
		synchronized (GameServer.class) {
			System.out.println(l);
			if (logFile != null) logFile.println(l);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
