package Base;

/**
 * Only clan and squad chat are enabled. Common and private messages are off.
 */
public class GamePlayConfig {
	/** Разрешены ли общие сообщения в чате */
	public static final boolean CHAT_ENABLED_COMMON = false;
	/** Разрешены ли приватные сообщения в чате */
	public static final boolean CHAT_ENABLED_PRIVATE = false;
	/** Отображать ли уровкень игрока в сообщении в чате */
	public static final boolean CHAT_SHOW_LVL = false;
	/** Разрешён ли клановый чат */
	public final static boolean CHAT_ENABLED_CLAN = true;
	/** Разрешены ли сообщения для отряда игрока */
	public final static boolean CHAT_ENABLED_SQUAD = true;

}
