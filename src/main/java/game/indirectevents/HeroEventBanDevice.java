/*
 * Stores a player id received from the server as the only record of a freshly created record
 * store, then switches the cover screen to state 3.
 */
package game.indirectevents;

import game.commons.Com;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HeroEventBanDevice extends HeroEvent {
	private long playerId;

	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		playerId = dis.readLong();
	}

	@Override
	public void apply() throws Exception {
		// DataOutputStream writes the id as eight big-endian bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeLong(playerId);
		dos.flush();
		dos.close();
		byte[] arr = baos.toByteArray();
		baos.close();

		// Both deletes swallow failures such as an absent store, so the store is recreated below
		// with exactly one record.
		try {
			RecordStore.deleteRecordStore("banned_player_id");
		} catch (Exception e) {}
		
		try {
			RecordStore.deleteRecordStore("rqWPBnn_98");
		} catch (Exception e) {}

		RecordStore rs = RecordStore.openRecordStore("rqWPBnn_98", true);// true - создавать
		rs.addRecord(arr, 0, arr.length);
		rs.closeRecordStore();

		Com.CoverTh.Set(3);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
