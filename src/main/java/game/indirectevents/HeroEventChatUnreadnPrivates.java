/*
 * Reads a length-prefixed list of ints and passes the whole array to the chat's unread-privates
 * handler on apply. An empty list is passed as a zero-length array.
 */
package game.indirectevents;

import game.chat.Chat;

import java.io.DataInputStream;

public class HeroEventChatUnreadnPrivates extends HeroEvent {
	private int[] unreadnPrivates;

	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		unreadnPrivates = new int[dis.readInt()];
		for (int i = 0; i < unreadnPrivates.length; i++) {
			unreadnPrivates[i] = dis.readInt();
		}
	}

	@Override
	public void apply() throws Exception {
		Chat.instance.incomeUnreadnPrivates(unreadnPrivates);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
	

}
