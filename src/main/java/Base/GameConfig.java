/*
 * Compile-time switches for lighting, battle overlays, camera modes and soft-key layout. As static
 * final constants they are inlined into the classes that read them, so changing one means
 * recompiling those classes.
 */
package Base;

public class GameConfig {
	
	
	
	public static final boolean PER_TILE_LIGHTING = true;
	
	public final static boolean ENABLED_BATTLE_BUFFS_TEXT_INFO = true;

	
	
	public final static boolean ENABLED_BATTLE_ENEMY_INFO = false;
	
	
	
	public final static boolean ENABLED_BATTLE_ENEMIES_AND_FRIENDS_COUNTERS = false;
	
	/**
	 * Показывать вверху описание горяйшх клавиш в бою
	 */
	public final static boolean ENABLED_BATTLE_HOT_KEYS_CAPTION = false;
	
	
	
	/**
	 * 2 equals CAMERA_TYPE_FOLOW, while the watch-battle value 1 equals CAMERA_TYPE_DRAGABLE.
	 */
	public final static int CAMERA_TYPE_IN_BATTLE = 2;

	public final static int CAMERA_TYPE_IN_WATCH_BATTLE = 1;

	public final static int CAMERA_TYPE_DRAGABLE = 1;
	public final static int CAMERA_TYPE_FOLOW = 2;
	
	public static final boolean CAMERA_DRAGABLE_IN_WORLD = false;
	
	
	
	
	
	/** отображать ли окно с результатами боя после боя */
	public final static boolean ENABLED_FLOAT_AFTER_BATTLE = false;
	
	
	public final static boolean INCREASED_SOFT_HEIGHT = true;
	
	public final static boolean ENABLED_SOFT_IN_BATTLE = false;
}
