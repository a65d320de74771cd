/*
 * Updates the general or clan chat player count and refreshes the chat header.
 */
package game.indirectevents;

import game.chat.Chat;
import game.commons.Com;

import java.io.DataInputStream;

public class HeroEventChatCounting extends HeroEvent {
	private int countPlayers = 0;
	private int roomType;

	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		roomType = dis.readInt();
		countPlayers = dis.readInt();
	}

	@Override
	public void apply() throws Exception {
		// Room type 0 is the general chat and 1 is the clan chat. Other types change no count, but
		// the header is still refreshed.
		switch (roomType) {
		case 0:
			Com.playersInChat = countPlayers;
			break;
		case 1:
			Com.playersInClanChat = countPlayers;
			break;
		default:
			break;
		}
		Chat.instance.onHeaderDependentDataChanged();
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
