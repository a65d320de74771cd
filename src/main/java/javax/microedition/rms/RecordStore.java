/*
 * Keeps MIDP-style record stores as plain files. openRecordStore maps a name to its folder and
 * returns a handle that holds only that folder; each read or write opens and closes the record's
 * file within one call. New ids are the file count plus one, so a store with records 1..3 gets 4
 * next. getRecordInputStream reads the whole record first. Size queries sum file lengths and ask
 * the volume for free space.
 */
package javax.microedition.rms;

import com.melnoren.rpg.LastLimitActivity;
import com.welvoto.framework.FrameWorkSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Named store of records numbered from 1, kept in the app's private storage: one folder per store
 * under FrameWorkSettings.RECORDSTORES_DIR_NAME (the name URL-encoded), one file per record named
 * by its id. Records are never deleted one by one, so the ids run 1..getNumRecords().
 * All file work is serialised on the class.
 */
public class RecordStore {

	private final File dir;

	private RecordStore(File dir) {
		this.dir = dir;
	}

	/**
	 * The folder is created on demand, so every caller that needs the root finds it there.
	 */
	private static File root() {
		File root = new File(LastLimitActivity.instance.getFilesDir(), FrameWorkSettings.RECORDSTORES_DIR_NAME);
		root.mkdirs();
		return root;
	}

	private static File storeDir(String name) {
		try {
			// Encoding keeps names with '/' or other special characters as a single folder name;
			// for example, "a b" becomes "a+b", and listRecordStores decodes it back.
			return new File(root(), URLEncoder.encode(name, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
		synchronized (RecordStore.class) {
			File dir = storeDir(name);
			// An existing folder is reused; a missing one is created only when the caller asks,
			// and a failed mkdirs becomes a RecordStoreException.
			if (!dir.isDirectory()) {
				if (!createIfNecessary) {
					throw new RecordStoreNotFoundException(name);
				}
				if (!dir.mkdirs()) {
					throw new RecordStoreException("Can't create " + name);
				}
			}
			return new RecordStore(dir);
		}
	}

	public static void deleteRecordStore(String name) throws RecordStoreException {
		synchronized (RecordStore.class) {
			File dir = storeDir(name);
			if (!dir.isDirectory()) {
				throw new RecordStoreNotFoundException(name);
			}
			// Record files are removed first, because File.delete removes only an empty folder.
			for (File record : dir.listFiles()) {
				record.delete();
			}
			if (!dir.delete()) {
				throw new RecordStoreException("Can't delete " + name);
			}
		}
	}

	/**
	 * Never null (empty when there are no stores).
	 */
	public static String[] listRecordStores() {
		synchronized (RecordStore.class) {
			String[] names = root().list();
			try {
				for (int i = 0; i < names.length; i++) {
					// Undoes the encoding that storeDir applied.
					names[i] = URLDecoder.decode(names[i], "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			return names;
		}
	}

	/**
	 * Nothing is held open between calls.
	 */
	public void closeRecordStore() throws RecordStoreException {
	}

	public int getNumRecords() {
		synchronized (RecordStore.class) {
			// Each file in the folder is one record.
			return dir.list().length;
		}
	}

	public byte[] getRecord(int recordId) throws RecordStoreException {
		synchronized (RecordStore.class) {
			File file = new File(dir, Integer.toString(recordId));
			if (!file.isFile()) {
				throw new RecordStoreException("No record " + recordId);
			}
			// The record is read whole into an array sized from the file length.
			byte[] data = new byte[(int)file.length()];
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					int done = 0;
					while (done < data.length) {
						int n = in.read(data, done, data.length - done);
						// If the file shrinks during the read, the loop ends early and the unread
						// tail stays zero.
						if (n < 0) {
							break;
						}
						done += n;
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RecordStoreException(e.toString());
			}
			return data;
		}
	}

	/**
	 * The record's bytes in memory, so the stream stays readable after the store is closed.
	 */
	public InputStream getRecordInputStream(int recordId) throws RecordStoreException {
		return new ByteArrayInputStream(getRecord(recordId));
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		synchronized (RecordStore.class) {
			// The lock is held from the count through the write, so two adders cannot take the
			// same id; with 3 records, the new file is named "4".
			int recordId = getNumRecords() + 1;
			write(new File(dir, Integer.toString(recordId)), data, offset, numBytes);
			return recordId;
		}
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		synchronized (RecordStore.class) {
			File file = new File(dir, Integer.toString(recordId));
			if (!file.isFile()) {
				throw new RecordStoreException("No record " + recordId);
			}
			write(file, newData, offset, numBytes);
		}
	}

	private void write(File file, byte[] data, int offset, int numBytes) throws RecordStoreException {
		try {
			// Opening the stream truncates the file, so setRecord replaces the record's bytes
			// entirely.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data, offset, numBytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write is reported as full only when free space is below the record size;
			// for example, 100 usable bytes and a 500-byte record give RecordStoreFullException.
			if (dir.getUsableSpace() < numBytes) {
				throw new RecordStoreFullException(e.toString());
			}
			throw new RecordStoreException(e.toString());
		}
	}

	/**
	 * Bytes the records take.
	 */
	public int getSize() {
		synchronized (RecordStore.class) {
			long size = 0;
			for (File record : dir.listFiles()) {
				size += record.length();
			}
			// Summed in a long, then clamped to the int range.
			return (int)Math.min(Integer.MAX_VALUE, size);
		}
	}

	/**
	 * Capped so that getSize() + getSizeAvailable() still fits an int.
	 */
	public int getSizeAvailable() {
		// With 2,000 bytes used and ample free space, the result is Integer.MAX_VALUE - 2000.
		return (int)Math.min(Integer.MAX_VALUE - getSize(), dir.getUsableSpace());
	}
}
