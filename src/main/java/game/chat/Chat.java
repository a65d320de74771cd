package game.chat;

import core.Mystery;

import game.activitiessimple.ChatWindow;
import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.hero.Strategist;
import game.network.IndirectNetworkHandler;
import game.menu.MenuPlayerDescription;
import game.menu.MenuSupport;
import game.network.NetRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Chat model and controller: keeps the messages of the four channels (common, clan, private,
 * party), the unread states shown by the HUD posts, the speech bubbles above heroes and the
 * battle chat line, and opens the native chatWindow on a channel.
 */
public class Chat {

	public static final Chat instance = new Chat();

	public static ChatWindow chatWindow = new ChatWindow();

	/** Request: int channelType ; int channelId ; UTF text. Reply: 4530001 ; IndirectBlock. */
	private static final int REQUEST_SEND_MESSAGE = 4530000;

	private static final int MAX_MESSAGES_PER_CHANNEL = 50;
	private static final int MAX_LAST_WRITERS = 20;
	private static final long HEAD_MESSAGE_TIME = 5000;

	/** All stored messages in arrival order; each channel type keeps its newest MAX_MESSAGES_PER_CHANNEL. */
	private final Vector messages = new Vector();

	private final Vector lastWriters = new Vector();
	private final Hashtable headMessages = new Hashtable();

	private boolean unreadnCommon = false;
	private boolean unreadnClan = false;
	private boolean unreadnParty = false;
	/** Opponent ids of private chats with unread messages. */
	private final Vector unreadnPrivates = new Vector();
	/** Opponent ids of private chats read here, sent in the next world poll (flag 4). */
	private final Vector markPrivates = new Vector();

	private int privateOponentId = -1;
	private String privateOponentName = "";

	/** Which other channels are mirrored into the common flow. */
	private boolean showPrivatesInCommon = true;
	private boolean showClanInCommon = true;
	private boolean showPartyInCommon = true;

	private ChatMessage forBattleMessage = null;

	private long deltaTimeClientServer = 0;

	private Chat() {
	}

	//*****************************************************
	//* Opening the window
	//*****************************************************

	public void startCommonChat() {
		unreadnCommon = false;
		chatWindow.activate(1, ChatMessage.TYPE_COMMON, 0);
	}

	public void startClanChat() {
		unreadnClan = false;
		chatWindow.activate(1, ChatMessage.TYPE_CLAN, 0);
	}

	public void startPartyChat() {
		unreadnParty = false;
		chatWindow.activate(1, ChatMessage.TYPE_PARTY, Strategist.instance.partyId);
	}

	/**
	 * The battle chat is the party channel; the window closes after one message.
	 */
	public void startBattleChat() {
		unreadnParty = false;
		chatWindow.activate(3, ChatMessage.TYPE_PARTY, Strategist.instance.partyId);
	}

	/**
	 * Makes playerId the current private channel and marks it read. With justSelect the window is
	 * not opened (the activity log reads the flow of channel -1 this way).
	 */
	public void startPrivateChat(int playerId, boolean justSelect) {
		if (playerId != privateOponentId) {
			privateOponentName = findPlayerName(playerId);
		}
		privateOponentId = playerId;
		markPrivateRead(playerId);
		if (!justSelect) {
			chatWindow.activate(1, ChatMessage.TYPE_PRIVATE, playerId);
		}
	}

	/**
	 * Returns false when the server knows no hero of that name.
	 */
	public boolean startPrivateChat(String playerName, boolean justSelect) {
		MenuPlayerDescription player = Com.getHeroByName(playerName);
		if (player == null) {
			return false;
		}
		privateOponentId = player.id;
		privateOponentName = player.name;
		startPrivateChat(player.id, justSelect);
		return true;
	}

	public void onCloseChatWindow() {
		// what came into an open private chat was read there
		if (chatWindow.getChannelType() == ChatMessage.TYPE_PRIVATE) {
			markPrivateRead(chatWindow.getChannelId());
		}
	}

	private void markPrivateRead(int playerId) {
		synchronized (unreadnPrivates) {
			unreadnPrivates.removeElement(new Integer(playerId));
		}
		if (playerId >= 0) {
			synchronized (markPrivates) {
				if (!markPrivates.contains(new Integer(playerId))) {
					markPrivates.addElement(new Integer(playerId));
				}
			}
		}
	}

	private String findPlayerName(int playerId) {
		MenuPlayerDescription[] players = MenuSupport.instance.otherPlayers;
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null && players[i].id == playerId) {
					return players[i].name;
				}
			}
		}
		synchronized (messages) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				ChatMessage message = (ChatMessage) messages.elementAt(i);
				if (message.playerId == playerId) {
					return message.playerName;
				}
			}
		}
		return "";
	}

	//*****************************************************
	//* Window texts
	//*****************************************************

	public String createHeader(int channelType) {
		String name = GamePlayConstants.c_chat_channels_names_new[channelType];
		switch (channelType) {
			case ChatMessage.TYPE_COMMON:
				return name + " (" + Com.playersInChat + ")";
			case ChatMessage.TYPE_CLAN:
				return name + " (" + Com.playersInClanChat + ")";
			case ChatMessage.TYPE_PRIVATE:
				return privateOponentName.length() > 0 ? name + ": " + privateOponentName : name;
			default:
				synchronized (Strategist.instance.partyInfoLock) {
					return name + " (" + Strategist.instance.partyInfo.length + ")";
				}
		}
	}

	/**
	 * The flow of a channel as one text, a line per message. The common flow also holds the
	 * channels chosen by setShowInCommonFlags (with their channel name); the private flow holds the
	 * current private chat.
	 */
	public String createChatFlowText(int channelType, boolean withTime, boolean oldestFirst, boolean withAuthors) {
		StringBuffer sb = new StringBuffer();
		synchronized (messages) {
			int count = messages.size();
			for (int n = 0; n < count; n++) {
				ChatMessage message = (ChatMessage) messages.elementAt(oldestFirst ? n : count - 1 - n);
				if (!isInFlow(message, channelType)) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('\n');
				}
				if (withTime) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date(message.time + deltaTimeClientServer));
					int minute = calendar.get(Calendar.MINUTE);
					sb.append(calendar.get(Calendar.HOUR_OF_DAY)).append(minute < 10 ? ":0" : ":").append(minute).append(' ');
				}
				if (withAuthors) {
					if (message.channelType != channelType) {
						sb.append('(').append(GamePlayConstants.c_chat_channels_names_new[message.channelType]).append(") ");
					}
					if (message.playerId >= 0) {
						if (message.playerRace >= 0 && message.playerLevel >= 0) {
							sb.append('[').append(GamePlayConstants.c_chat_class_symb[message.playerRace]).append(message.playerLevel).append(']');
						}
						sb.append(message.playerName).append(">>");
					}
				}
				sb.append(message.message);
			}
		}
		return sb.toString();
	}

	private boolean isInFlow(ChatMessage message, int channelType) {
		if (message.channelType == channelType) {
			return channelType != ChatMessage.TYPE_PRIVATE
				|| message.getPrivateOponentId(Strategist.instance.id) == privateOponentId;
		}
		if (channelType == ChatMessage.TYPE_COMMON) {
			switch (message.channelType) {
				case ChatMessage.TYPE_PRIVATE:
					return showPrivatesInCommon;
				case ChatMessage.TYPE_CLAN:
					return showClanInCommon;
				case ChatMessage.TYPE_PARTY:
					return showPartyInCommon;
			}
		}
		return false;
	}

	public void onHeaderDependentDataChanged() {
		if (chatWindow.isActive) {
			chatWindow.onHeaderDependentDataChanged();
		}
	}

	/**
	 * Flags follow Strategist.commonChatShowTypes (0 all, 1 privates and party, 2 clan and party,
	 * 3 none).
	 */
	public void setShowInCommonFlags(boolean showPrivates, boolean showClan, boolean showParty) {
		showPrivatesInCommon = showPrivates;
		showClanInCommon = showClan;
		showPartyInCommon = showParty;
		if (chatWindow.isActive) {
			chatWindow.onVisibleChatContentChanged();
		}
	}

	//*****************************************************
	//* Incoming data
	//*****************************************************

	public void incomeMessage(ChatMessage message) {
		synchronized (messages) {
			messages.addElement(message);
			int inChannel = 0;
			for (int i = messages.size() - 1; i >= 0; i--) {
				ChatMessage m = (ChatMessage) messages.elementAt(i);
				if (m.channelType == message.channelType && ++inChannel > MAX_MESSAGES_PER_CHANNEL) {
					messages.removeElementAt(i);
					break;
				}
			}
		}

		boolean visible = chatWindow.isActive && isInFlow(message, chatWindow.getChannelType());
		if (visible) {
			chatWindow.onVisibleChatContentChanged();
			if (message.channelType == ChatMessage.TYPE_PRIVATE && chatWindow.getChannelType() == ChatMessage.TYPE_PRIVATE) {
				markPrivateRead(privateOponentId);
			}
		} else if (message.playerId != Strategist.instance.id) {
			switch (message.channelType) {
				case ChatMessage.TYPE_COMMON:
					unreadnCommon = true;
					Com.GameTh.postBlinkCommon();
					break;
				case ChatMessage.TYPE_CLAN:
					unreadnClan = true;
					Com.GameTh.postBlinkClan();
					break;
				case ChatMessage.TYPE_PRIVATE:
					int oponentId = message.getPrivateOponentId(Strategist.instance.id);
					if (oponentId >= 0) {
						synchronized (unreadnPrivates) {
							if (!unreadnPrivates.contains(new Integer(oponentId))) {
								unreadnPrivates.addElement(new Integer(oponentId));
							}
						}
						Com.GameTh.postBlinkPrivates();
					}
					break;
				case ChatMessage.TYPE_PARTY:
					unreadnParty = true;
					Com.GameTh.postBlinkParty();
					break;
			}
		}

		if (message.channelType == ChatMessage.TYPE_PARTY) {
			synchronized (this) {
				forBattleMessage = message;
			}
		}
	}

	/**
	 * The server's list of private chats with unread messages replaces the local one.
	 */
	public void incomeUnreadnPrivates(int[] playerIds) {
		boolean wasEmpty;
		synchronized (unreadnPrivates) {
			wasEmpty = unreadnPrivates.isEmpty();
			unreadnPrivates.removeAllElements();
			for (int i = 0; i < playerIds.length; i++) {
				unreadnPrivates.addElement(new Integer(playerIds[i]));
			}
		}
		if (wasEmpty && playerIds.length > 0) {
			Com.GameTh.postBlinkPrivates();
		}
	}

	public boolean isUnreadnCommon() {
		return unreadnCommon;
	}

	public boolean isUnreadnPrivates() {
		synchronized (unreadnPrivates) {
			return !unreadnPrivates.isEmpty();
		}
	}

	public boolean isUnreadnClan() {
		return unreadnClan;
	}

	public boolean isUnreadnParty() {
		return unreadnParty;
	}

	/**
	 * Private chats read since the last call, or null when none.
	 */
	public int[] pullMarkPrivatesList() {
		synchronized (markPrivates) {
			if (markPrivates.isEmpty()) {
				return null;
			}
			int[] res = new int[markPrivates.size()];
			for (int i = 0; i < res.length; i++) {
				res[i] = ((Integer) markPrivates.elementAt(i)).intValue();
			}
			markPrivates.removeAllElements();
			return res;
		}
	}

	/**
	 * The newest party message since the last call, or null. Battle start calls it once to drop
	 * what came before.
	 */
	public synchronized ChatMessage pullForBattleMessage() {
		ChatMessage res = forBattleMessage;
		forBattleMessage = null;
		return res;
	}

	public void setDeltaTimeClientServer(long deltaTime) {
		deltaTimeClientServer = deltaTime;
	}

	//*****************************************************
	//* Last writers and head messages
	//*****************************************************

	public void initLastWriters() {
		synchronized (lastWriters) {
			lastWriters.removeAllElements();
		}
	}

	/**
	 * Newest writer first, each once.
	 */
	public void addLastWriterFromUncommonThread(int playerId) {
		synchronized (lastWriters) {
			Integer id = new Integer(playerId);
			lastWriters.removeElement(id);
			lastWriters.insertElementAt(id, 0);
			if (lastWriters.size() > MAX_LAST_WRITERS) {
				lastWriters.removeElementAt(MAX_LAST_WRITERS);
			}
		}
	}

	public int[] getLastWriters() {
		synchronized (lastWriters) {
			int[] res = new int[lastWriters.size()];
			for (int i = 0; i < res.length; i++) {
				res[i] = ((Integer) lastWriters.elementAt(i)).intValue();
			}
			return res;
		}
	}

	public void addHeadMessage(ChatMessage message) {
		synchronized (headMessages) {
			headMessages.put(new Integer(message.playerId), message);
		}
	}

	public ChatMessage findHeadMessage(int playerId) {
		synchronized (headMessages) {
			return (ChatMessage) headMessages.get(new Integer(playerId));
		}
	}

	/**
	 * Drops bubbles older than HEAD_MESSAGE_TIME; heroes lose them on their next load.
	 */
	public void processHeadMessages() {
		synchronized (headMessages) {
			Vector expired = new Vector();
			for (Enumeration e = headMessages.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				ChatMessage message = (ChatMessage) headMessages.get(key);
				if (Mystery.currentTimeMillis - message.creationTime > HEAD_MESSAGE_TIME) {
					expired.addElement(key);
				}
			}
			for (int i = 0; i < expired.size(); i++) {
				headMessages.remove(expired.elementAt(i));
			}
		}
	}

	//*****************************************************
	//* Sending
	//*****************************************************

	/**
	 * Runs on the chat window's sender thread. The server returns the message in the reply's
	 * indirect block (hero event 1100).
	 */
	public void sendMessage(String text, int channelType, int channelId) {
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(REQUEST_SEND_MESSAGE);
			request.dos.writeInt(channelType);
			request.dos.writeInt(channelId);
			request.dos.writeUTF(text);
			Com.sendRequest(request);
			if (request.dis.readInt() == REQUEST_SEND_MESSAGE + 1) {
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
			} else {
				GameCommons.instance.showFloatText("Сообщение не отправлено", 3000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameCommons.instance.showFloatText("Сообщение не отправлено", 3000);
		}
	}
}
