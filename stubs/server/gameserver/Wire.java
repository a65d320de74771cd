// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Framing of the client's socket protocol: a 4-byte little-endian length whose bytes are offset
 * by -128 (XOR 0x80), then a big-endian DataStream body. The same prefix frames both directions.
 */
public final class Wire {
	/** Largest reply body the client accepts. */
	public static final int MAX_REPLY = 4097152;

	private Wire() {
	}

	/** Reads one frame body, or null at end of stream. */
	public static byte[] readFrame(InputStream in) throws IOException {
		byte[] p = new byte[4];
		if (!readFully(in, p, true)) return null;
		int len = 0;
		for (int i = 0; i < 4; i++) len |= ((p[i] ^ 0x80) & 0xFF) << (8 * i);
		if (len < 0 || len > 64 * 1024 * 1024) throw new IOException("bad frame length " + len);
		byte[] body = new byte[len];
		readFully(in, body, false);
		return body;
	}

	public static void writeFrame(OutputStream os, byte[] body) throws IOException {
		if (body.length < 1 || body.length > MAX_REPLY) throw new IOException("reply size " + body.length + " out of range");
		byte[] p = new byte[4];
		for (int i = 0; i < 4; i++) p[i] = (byte) (((body.length >> (8 * i)) & 0xFF) ^ 0x80);
		os.write(p);
		os.write(body);
		os.flush();
	}

	private static boolean readFully(InputStream in, byte[] b, boolean eofOk) throws IOException {
		int n = 0;
		while (n < b.length) {
			int r = in.read(b, n, b.length - n);
			if (r < 0) {
				if (eofOk && n == 0) return false;
				throw new EOFException();
			}
			n += r;
		}
		return true;
	}

	/** A reply (or any record) under construction, with the few compound writers the client reads. */
	public static final class Out extends DataOutputStream {
		public Out() {
			super(new ByteArrayOutputStream());
		}

		public byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}

		public Out i(int v) throws IOException {
			writeInt(v);
			return this;
		}

		public Out s(int v) throws IOException {
			writeShort(v);
			return this;
		}

		public Out b(int v) throws IOException {
			writeByte(v);
			return this;
		}

		public Out z(boolean v) throws IOException {
			writeBoolean(v);
			return this;
		}

		public Out l(long v) throws IOException {
			writeLong(v);
			return this;
		}

		public Out u(String v) throws IOException {
			writeUTF(v);
			return this;
		}

		public Out raw(byte[] v) throws IOException {
			write(v);
			return this;
		}

		/** int n ; int x n */
		public Out ints(int... v) throws IOException {
			writeInt(v.length);
			for (int x : v) writeInt(x);
			return this;
		}

		/** int n ; UTF x n */
		public Out strs(String... v) throws IOException {
			writeInt(v.length);
			for (String x : v) writeUTF(x);
			return this;
		}

		/** Image payload: int len ; PNG ; int density ; WhitePixel (pixel 0,0 is white in every generated image). */
		public Out png(byte[] png, int density) throws IOException {
			writeInt(png.length);
			write(png);
			writeInt(density);
			writeBoolean(true);
			writeInt(0);
			writeInt(0);
			return this;
		}

		/** SoundRef: the stand-in serves no sounds. */
		public Out noSound() throws IOException {
			writeBoolean(false);
			return this;
		}
	}
}
