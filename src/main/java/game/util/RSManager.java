package game.util;

import game.commons.Com;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Named storages of several parts (the map cache). Each storage is one RecordStore; part N is
 * record N+1. Parts may be written in any order: missing records before a part are kept empty,
 * and an empty or unreadable part reads as null.
 */
public class RSManager {
    private static final String STORE_PREFIX = "_rsm_";

    private static String getStoreName(String name) {
        return Com.getRecordStoreBaseName(false) + STORE_PREFIX + name;
    }

    /**
     * Names of the storages named prefix + "@" + anything.
     */
    public static String[] getStoragesByPrefix(String prefix) {
        String[] list = RecordStore.listRecordStores();
        if (list == null)
            return null;
        String storePrefix = getStoreName(prefix + "@");
        Vector found = new Vector();
        for (int i = 0; i < list.length; i++) {
            if (list[i].startsWith(storePrefix))
                found.addElement(list[i].substring(getStoreName("").length()));
        }
        String[] res = new String[found.size()];
        found.copyInto(res);
        return res;
    }

    /**
     * Creates an empty storage; false when it cannot be created or the space left is less than
     * sizeBytes.
     */
    public static boolean createStorage(String name, int sizeBytes) {
        try {
            deleteStorageByName(name, true);
            RecordStore rs = Com.innerOpenRecordStore(getStoreName(name), true);
            boolean enough = rs.getSizeAvailable() >= sizeBytes;
            Com.innerCloseRecordStore(rs);
            if (!enough)
                deleteStorageByName(name, true);
            return enough;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void addStorageWithData(String name, byte[] data, int part) {
        try {
            RecordStore rs = Com.innerOpenRecordStore(getStoreName(name), true);
            try {
                int id = part + 1;
                while (rs.getNumRecords() < id - 1)
                    rs.addRecord(new byte[0], 0, 0);
                if (rs.getNumRecords() >= id)
                    rs.setRecord(id, data, 0, data.length);
                else
                    rs.addRecord(data, 0, data.length);
            } finally {
                Com.innerCloseRecordStore(rs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] getDataFromStorage(String name, int part) {
        try {
            RecordStore rs = Com.innerOpenRecordStore(getStoreName(name), false);
            try {
                if (rs.getNumRecords() < part + 1)
                    return null;
                byte[] data = rs.getRecord(part + 1);
                return data != null && data.length > 0 ? data : null;
            } finally {
                Com.innerCloseRecordStore(rs);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ignoreErrors: a missing storage or a failed delete is not reported to the caller.
     */
    public static void deleteStorageByName(String name, boolean ignoreErrors) throws RecordStoreException {
        try {
            RecordStore.deleteRecordStore(getStoreName(name));
        } catch (RecordStoreException e) {
            if (!ignoreErrors)
                throw e;
        }
    }
}
