// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** One client connection: its hero, its indirect-event version counter and what it was told about other heroes. */
final class Session {
	final int no;
	Accounts.Hero hero;
	private byte bigVersion = 1;
	private int version;
	/** other hero id -> {x, y, dir, time of last full record} as last sent */
	final Map<Integer, long[]> heroesSent = new HashMap<>();
	int heroesMapIndex = -1;
	long lastSave;
	/** Where the next world poll puts the hero (a beaten hero, taken away from the monsters), or null. */
	int[] reset;
	/** Events for the hero that come from others (clan, squad, chat), sent with the next world poll. */
	private final java.util.List<Events> pending = new java.util.ArrayList<>();

	Session(int no) {
		this.no = no;
	}

	/** Something that writes strateg/hero events into a block. */
	interface Events {
		int write(Wire.Out o) throws IOException;
	}

	/**
	 * An IndirectBlock: the first after login has version 1 (full reload), then each block takes
	 * the next number, empty ones included, as the client requires.
	 */
	void block(Wire.Out o, Events events) throws IOException {
		version++;
		o.b(bigVersion).i(version);
		if (events == null) {
			o.z(false);
			return;
		}
		Wire.Out ev = new Wire.Out();
		int n = events.write(ev);
		o.z(true).i(n).raw(ev.bytes());
	}

	synchronized void push(Events e) {
		pending.add(e);
	}

	synchronized java.util.List<Events> drain() {
		java.util.List<Events> l = new java.util.ArrayList<>(pending);
		pending.clear();
		return l;
	}

	void startVersions() {
		version = 0;
		bigVersion = (byte) (bigVersion % 100 + 1);
	}

	/** A request body after its code, with a note of the fields that matter for the log line. */
	static final class Req extends DataInputStream {
		final int code;
		final StringBuilder note = new StringBuilder();

		Req(byte[] body) throws IOException {
			super(new ByteArrayInputStream(body));
			code = readInt();
		}

		Req note(Object... kv) {
			for (int i = 0; i + 1 < kv.length; i += 2) note.append(' ').append(kv[i]).append('=').append(kv[i + 1]);
			return this;
		}
	}
}
