/*
 * Reads a batch of chat messages and registers their writers while parsing. On apply, it hands
 * every message to the chat in stream order.
 */
package game.indirectevents;

import game.chat.Chat;
import game.chat.ChatMessage;

import java.io.DataInputStream;

public class HeroEventChatMessagesPack extends HeroEvent {
	private ChatMessage[] messages;
	
	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		boolean isResponse = dis.readBoolean();
		messages = new ChatMessage[dis.readInt()];
		
		for (int i = 0; i < messages.length; i++) {
			// Messages with a negative playerId skip both the last-writer list and the head list.
			// The head list is filled only when the pack is a response.
			ChatMessage message = new ChatMessage(dis);
			if (message.playerId >= 0)
				Chat.instance.addLastWriterFromUncommonThread(message.playerId);
			
			if (isResponse){
				if (message.playerId >= 0)
					Chat.instance.addHeadMessage(message);
			}
			
			messages[i] = message;
		}
		
	}

	@Override
	public void apply() throws Exception {
		for (int i = 0; i < messages.length; i++) {
			ChatMessage message = messages[i];
			Chat.instance.incomeMessage(message);
		}
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
