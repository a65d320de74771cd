/*
 * Holds the game's global sprites in static fields and fills them in two ways. The first way loads
 * fixed PNG files from /Data/All/ at the active density. loadBaseImages loads the loading-screen
 * images, loadCommonImages loads the interface icons, and the no-argument loadAnimSprites loads
 * the animations. Com.drawCover picks which of two file sets is used. addForAtlasing then collects
 * the pixel data of those sprites, so all three loaders must have run before it. The second way
 * parses binary server data from a DataInputStream: server animations, phased game images and
 * adding descriptors. There, readSize rejects negative counts and readBytes reads payloads in
 * bounded chunks.
 */
package game.commons;

import core.gprenderer.GPSprite;

import game.network.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import legacy.AnimSprite;
import legacy.ImageLevelAreaDesc;

/**
 * Класс, хранящий ссылки на необходимые игре графические ресурсы, которые не привязанны к конкретной области. А также методы, позволяющие их
 * загрузку.
 */
public class ImagesGlobal {

    public static final int ADDING_BASE_X = 0;
    public static final int ADDING_BASE_Y = 1;

    public static final int IND_SIGN_INFO = 31, IND_SIGN_TRADER = 32;
    public static final int IND_FRAME_FIRE = 21, IND_FRAME_ICE = 22, IND_FRAME_NORMAL = 23;
    public static final int IND_CHAT_CLOUD_SMALL = 4, IND_CHAT_CLOUD = 5;
        
    public static final int IND_CLOUD_DIF_RED = 9, IND_CLOUD_DIF_GREEN = 9, IND_CLOUD_DIF_BLUE = 10, IND_CLOUD_DIF_YELLOW = 7, IND_UNKNOWN_SKIP = 43;
    public static final int IND_CLOUD_DIF_PURPLE = 43, IND_MARK_GREEN = 44;
    public static final int IND_EFFECT_BLOCK = 48, IND_EFFECT_DODGE = 49, IND_EFFECT_KRIT = 50;
    public static final int IND_CLOUD_SWORDS_CROSS = 24, IND_CLOUD_SWORDS_AVAILABLE = 25;
    public static final int IND_SELECT_LT_RED = 33, IND_SELECT_LT_GREEN = 34,IND_SELECT_LT_YELLOW=35, IND_SELECT_LB_RED = 36, IND_SELECT_LB_GREEN=37, IND_SELECT_LB_YELLOW = 38;
    public static final int IND_PASS_TOP = 39, IND_PASS_BOT = 40, IND_PASS_LEFT = 41, IND_PASS_RIGHT = 42;
    public static final int IND_QUEST_COMPASS_GROUND = 26, IND_QUEST_SIGNE_DONE = 27, IND_QUEST_SIGNE_HAVE = 28, IND_QUEST_SIGNE_PRGRESS = 29, IND_QUEST_SIGNE_WILL = 30;
    public static final int IND_MOB_COUNT_1 = 15, IND_MOB_COUNT_2 = 16, IND_MOB_COUNT_3 = 17, IND_MOB_COUNT_4 = 18, IND_MOB_COUNT_5 = 19, IND_MOB_COUNT_6 = 20;
    public static final int IND_COVER_ME = 14, IND_COVER_FRIENDS = 13, IND_COVER_ENEMYS = 12;

    /** Изображения трупов смертных */
    public static GPSprite deadMob;
    /** Изображение трупа ГГ */
    public static GPSprite deadHero;

    /** Изображение фигуры для боевой полосы */
    public static GPSprite lifeBar;
    /** Иконка игроков(смертных) */
    public static GPSprite playersIcon;

    /** Кнопка для закрытия боевого интерфейса */
    public static GPSprite buttonCloseBattle;
    /** Иконка возврата в начальную точку */
    public static GPSprite iconStepBack;
    /** Иконка сдачи в плен */
    public static GPSprite iconSurrender;

    /** Курсоры */
    public static GPSprite Cursors[];
    
    /** Иконка атаки */
    public static GPSprite iconAtack;

    /** Боковая стрелка интерфейса */
    public static GPSprite uiSideArrow;

    /** Иконка чата (выключено) */
    public static GPSprite iconChatDisable;
    /** Иконка чата (общий) */
    public static GPSprite iconChatCommon;
    /** Иконка чата (клановый чат) */
    public static GPSprite iconChatClan;
    /** Иконка чата (частный чат) */
    public static GPSprite iconChatPrivate;
    /** Иконка чата (чат партии) */
    public static GPSprite iconChatParty;

    /** Иконка чата (общий, выбран) */
    public static GPSprite iconChatCommonSelect;
    /** Иконка чата (клановый чат, выбран) */
    public static GPSprite iconChatClanSelect;
    /** Иконка чата (частный чат, выбран) */
    public static GPSprite iconChatPrivateSelect;
    /** Иконка чата (чат партии, выбран) */
    public static GPSprite iconChatPartySelect;

    /** Иконка участника за пределами экрана битвы: соперник */
    public static GPSprite iconBattleOffscreenEnemy;
    /** Друг (смертный или ГГ) */
    public static GPSprite iconBattleOffscreenFriend;
    /** ГГ игрока */
    public static GPSprite iconBattleOffscreenMy;

    /** Иконка для списка игроков */
    public static GPSprite iconBattleFriends, iconBattleEnemys;

    /** Положение игрока на карте мира */
    public static GPSprite worldMapPlayerPosition;
    /** Положение квестового задания на карте мира */
    public static GPSprite worldMapQuest;

    /** Изображения для отрисовки процесса загрузки. */
    public static GPSprite loadingSnake;
    /**
     * Assigned together with loadingSnake in loadBaseImages, from the snake/smoke or clock files
     * depending on Com.drawCover.
     */
    public static GPSprite loadingSmoke0;
    public static GPSprite loadingSmoke1;

    /** анимированные спрайты */
    public static AnimSprite spriteExpl, spriteDeathMob, spriteDeathHero, spriteHand;
    /**
     * Loaded, along with the line above, by the no-argument loadAnimSprites, and all eight are
     * later passed to addForAtlasing through their source.imagePx.
     */
    public static AnimSprite spriteMoveFriendly, spriteMoveHostile, spriteAtackFriendly, spriteAtackHostile;
    /**
     * Also loaded by the no-argument loadAnimSprites, but addForAtlasing adds no pixel data from
     * these two.
     */
    public static AnimSprite spriteDinar, spriteSkull;
    /** спрайты с анимацией с сервера */
    public static AnimSprite[] animServerSprites;

    /** Изображение ручки джойстика */
    public static GPSprite joystickStick;

    /** Иконка компаса для квеста */
    public static GPSprite questCompass;
    /** Отметка имеющегося квеста на миникарте */
    public static GPSprite questMinimapHave;
    /** Отметка выполненного квеста на миникарте */
    public static GPSprite questMinimapDone;
    
    
    /**Массив игровых изображений. Смысл каждого изображения в массиве зависит от конкретной реализации клиента.
     * */
    public static GPSprite strategGameImages[];
    public static int strategGameImagesPhasesCount;
    /**
     * Slot of the last image written into strategGameImages. It persists between phased calls, so
     * each phase continues where the previous one stopped. Phase 0 resets it to -1 so the first
     * sprite lands in slot 0.
     */
    private static int strategGameImagesPhaseLastInd;

    /** Спрайты аддингов, полученные с сервера. */
    public static ImageLevelAreaDesc[] addingAnimSprites;

    /**
     * Загрузка графики для игры.
     */
    public static void loadCommonImages() {
        // Any exception while loading is printed and swallowed. Fields assigned before the failure
        // keep their new sprites. The rest keep their previous value, which is null on a first
        // run, and addForAtlasing would then fail on them.
        try {
            // One density value is read once and passed to every createGPSprite call below, so all
            // common images share it.
            int densityDef = Com.densityForDataLoadsActive;
            String relPath = "/Data/All/";
            // drawCover selects between two art sets. In the else branch deadHero becomes the same
            // object as deadMob, so addForAtlasing adds that one imagePx twice.
            if (Com.drawCover) {
                deadMob = GPSprite.createGPSprite(relPath + "deadMob.png", densityDef);
                deadHero = GPSprite.createGPSprite(relPath + "deadHero.png", densityDef);
            } else {
                deadMob = GPSprite.createGPSprite(relPath + "_oldDeadBody.png", densityDef);
                deadHero = deadMob;
            }
            lifeBar = GPSprite.createGPSprite(relPath + "empty.png", densityDef);
            playersIcon = GPSprite.createGPSprite(relPath + "str_head.png", densityDef);

            buttonCloseBattle = GPSprite.createGPSprite(relPath + "button_close_battle.png", densityDef);

            iconAtack = GPSprite.createGPSprite(relPath + "atack_icon.png", densityDef);

            uiSideArrow = GPSprite.createGPSprite(relPath + "ui_side_arrow_25.png", densityDef);

            iconChatDisable = GPSprite.createGPSprite(relPath + "post_disable.png", densityDef);
            
            iconChatCommon = GPSprite.createGPSprite(relPath + "post1.png", densityDef);
            iconChatClan = GPSprite.createGPSprite(relPath + "post2.png", densityDef);
            iconChatPrivate = GPSprite.createGPSprite(relPath + "post3.png", densityDef);
            iconChatParty = GPSprite.createGPSprite(relPath + "post4.png", densityDef);

            iconChatCommonSelect = GPSprite.createGPSprite(relPath + "post1_select.png", densityDef);
            iconChatClanSelect = GPSprite.createGPSprite(relPath + "post2_select.png", densityDef);
            iconChatPrivateSelect = GPSprite.createGPSprite(relPath + "post3_select.png", densityDef);
            iconChatPartySelect = GPSprite.createGPSprite(relPath + "post4_select.png", densityDef);

            iconBattleOffscreenEnemy = GPSprite.createGPSprite(relPath + "battle_offscreen_icon_enemy.png", densityDef);
            iconBattleOffscreenFriend = GPSprite.createGPSprite(relPath + "battle_offscreen_icon_friend.png", densityDef);
            iconBattleOffscreenMy = GPSprite.createGPSprite(relPath + "battle_offscreen_icon_my.png", densityDef);

            worldMapPlayerPosition = GPSprite.createGPSprite(relPath + "world_map_player.png", densityDef);
            worldMapQuest = GPSprite.createGPSprite(relPath + "world_map_quest.png", densityDef);

            iconBattleFriends = GPSprite.createGPSprite(relPath + "battle_friends_icon.png", densityDef);
            iconBattleEnemys = GPSprite.createGPSprite(relPath + "battle_enemys_icon.png", densityDef);

            iconStepBack = GPSprite.createGPSprite(relPath + "stepback_icon.png", densityDef);
            iconSurrender = GPSprite.createGPSprite(relPath + "surrender_icon.png", densityDef);
                        
            // The array size must match the eleven assignments below. addForAtlasing walks
            // Cursors.length, so a null slot would fail there.
            Cursors = new GPSprite[11];
            Cursors[0] = GPSprite.createGPSprite(relPath + "Cursors/Fist.png", densityDef);
            Cursors[1] = GPSprite.createGPSprite(relPath + "Cursors/Hand.png", densityDef);
            Cursors[2] = GPSprite.createGPSprite(relPath + "Cursors/Sword.png", densityDef);
            Cursors[3] = GPSprite.createGPSprite(relPath + "Cursors/Walk.png", densityDef);
            Cursors[4] = GPSprite.createGPSprite(relPath + "Cursors/Jaw.png", densityDef);
            Cursors[5] = GPSprite.createGPSprite(relPath + "Cursors/NoWalk.png", densityDef);
            Cursors[6] = GPSprite.createGPSprite(relPath + "Cursors/Flag.png", densityDef);
            Cursors[7] = GPSprite.createGPSprite(relPath + "Cursors/Rage.png", densityDef);
            Cursors[8] = GPSprite.createGPSprite(relPath + "Cursors/Item.png", densityDef);
            Cursors[9] = GPSprite.createGPSprite(relPath + "Cursors/ArrowUp.png", densityDef);
            Cursors[10] = GPSprite.createGPSprite(relPath + "Cursors/ArrowUpRight.png", densityDef);

            joystickStick = GPSprite.createGPSprite(relPath + "itrfc/joystick_stick.png", densityDef);

            questCompass = GPSprite.createGPSprite(relPath + "quest_compass.png", densityDef);
            questMinimapHave = GPSprite.createGPSprite(relPath + "quest_minimap_have.png", densityDef);
            questMinimapDone = GPSprite.createGPSprite(relPath + "quest_minimap_done.png", densityDef);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Package-private counterpart of the stream-based overload. Each AnimSprite gets numeric
     * parameters, a file path and the active density. drawCover picks the file set for death and
     * explosion animations. In the else branch the mob and hero death sprites are separate objects
     * built from the same file.
     */
    static void loadAnimSprites() {
        if (Com.drawCover) {
            spriteDeathMob = new AnimSprite(46, 0, 250, "/Data/All/deathMob.png", Com.densityForDataLoadsActive);
            spriteDeathHero = new AnimSprite(62, 0, 250, "/Data/All/deathHero.png", Com.densityForDataLoadsActive);
            spriteExpl = new AnimSprite(48, 0, 150, "/Data/All/expl.png", Com.densityForDataLoadsActive);
        } else {
            spriteDeathMob = new AnimSprite(24, 0, 333, "/Data/All/_oldDead.png", Com.densityForDataLoadsActive);
            spriteDeathHero = new AnimSprite(24, 0, 333, "/Data/All/_oldDead.png", Com.densityForDataLoadsActive);
            spriteExpl = new AnimSprite(32, 0, 200, "/Data/All/_oldExpl.png", Com.densityForDataLoadsActive);
        }
        //общие аним спрайты
        spriteHand = new AnimSprite(16, 0, 500, "/Data/All/Hand.png", Com.densityForDataLoadsActive);
        spriteMoveFriendly = new AnimSprite(36, 0, 110, "/Data/All/APM1_.png", Com.densityForDataLoadsActive);
        spriteMoveHostile = new AnimSprite(36, 0, 110, "/Data/All/APM2_.png", Com.densityForDataLoadsActive);
        spriteAtackFriendly = new AnimSprite(35, 0, 110, "/Data/All/APH1_.png", Com.densityForDataLoadsActive);
        spriteAtackHostile = new AnimSprite(35, 0, 110, "/Data/All/APH1_.png", Com.densityForDataLoadsActive);
        spriteDinar = new AnimSprite(8, 0, 333, "/Data/All/Dinar.png", Com.densityForDataLoadsActive);
        spriteSkull = new AnimSprite(8, 0, 333, "/Data/All/Skull.png", Com.densityForDataLoadsActive);
    }

    /**
     * Reads an int count, validated by readSize, then that many ImageLevelAreaDesc records in
     * sequence, each wrapped in an AnimSprite. The stream must deliver records in exactly this
     * order. Any earlier server array is replaced, and a count of 0 yields an empty array.
     */
    public static void loadAnimSprites(DataInputStream dis) throws Exception {
        animServerSprites = new AnimSprite[readSize(dis.readInt())];
        for (int i = 0; i < animServerSprites.length; i++) {
            animServerSprites[i] = new AnimSprite(new ImageLevelAreaDesc(dis));
        }
    }

    /**
     * эти спрайты отображаются на экране загрузки. Поэтому помещены в отдельную группу
     */
    public static void loadBaseImages() {
        // Same swallow-and-print handling as loadCommonImages. A failure leaves the loading fields
        // partly set, and addForAtlasing dereferences all three.
        try {
            int densityDef = Com.densityForDataLoadsActive;
            String relPath = "/Data/All/";
            if (Com.drawCover) {
                loadingSnake = GPSprite.createGPSprite(relPath + "loading_snake.png", densityDef);
                loadingSmoke0 = GPSprite.createGPSprite(relPath + "loading_smoke_0.png", densityDef);
                loadingSmoke1 = GPSprite.createGPSprite(relPath + "loading_smoke_1.png", densityDef);
            } else {
                loadingSnake = GPSprite.createGPSprite(relPath + "loading_clock.png", densityDef);
                loadingSmoke0 = GPSprite.createGPSprite(relPath + "loading_clock_0.png", densityDef);
                loadingSmoke1 = GPSprite.createGPSprite(relPath + "loading_clock_1.png", densityDef);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Добавляет созданые изображения в вектор для последующей упаковки в Атлас.
     */
    public static Vector addForAtlasing(Vector vect) {
        // Every field read here must already be non-null, so loadBaseImages, loadCommonImages and
        // the no-argument loadAnimSprites must all have completed. Otherwise a
        // NullPointerException is thrown partway, after some elements were already added. The
        // caller's Vector is mutated in place and the same instance is returned.
        vect.addElement(ImagesGlobal.deadMob.imagePx);
        vect.addElement(ImagesGlobal.deadHero.imagePx);

        vect.addElement(ImagesGlobal.loadingSnake.imagePx);
        vect.addElement(ImagesGlobal.loadingSmoke0.imagePx);
        vect.addElement(ImagesGlobal.loadingSmoke1.imagePx);

        vect.addElement(ImagesGlobal.spriteDeathMob.source.imagePx);
        vect.addElement(ImagesGlobal.spriteDeathHero.source.imagePx);
        vect.addElement(ImagesGlobal.spriteExpl.source.imagePx);
        vect.addElement(ImagesGlobal.spriteHand.source.imagePx);
        vect.addElement(ImagesGlobal.spriteMoveFriendly.source.imagePx);
        vect.addElement(ImagesGlobal.spriteMoveHostile.source.imagePx);
        vect.addElement(ImagesGlobal.spriteAtackFriendly.source.imagePx);
        vect.addElement(ImagesGlobal.spriteAtackHostile.source.imagePx);
        
        vect.addElement(ImagesGlobal.lifeBar.imagePx);
        vect.addElement(ImagesGlobal.playersIcon.imagePx);

        vect.addElement(ImagesGlobal.buttonCloseBattle.imagePx);

        vect.addElement(ImagesGlobal.iconAtack.imagePx);

        vect.addElement(ImagesGlobal.uiSideArrow.imagePx);

        vect.addElement(ImagesGlobal.iconChatDisable.imagePx);
        vect.addElement(ImagesGlobal.iconChatCommon.imagePx);
        vect.addElement(ImagesGlobal.iconChatClan.imagePx);
        vect.addElement(ImagesGlobal.iconChatPrivate.imagePx);
        vect.addElement(ImagesGlobal.iconChatParty.imagePx);

        vect.addElement(ImagesGlobal.iconChatCommonSelect.imagePx);
        vect.addElement(ImagesGlobal.iconChatClanSelect.imagePx);
        vect.addElement(ImagesGlobal.iconChatPrivateSelect.imagePx);
        vect.addElement(ImagesGlobal.iconChatPartySelect.imagePx);


        vect.addElement(ImagesGlobal.worldMapPlayerPosition.imagePx);
        vect.addElement(ImagesGlobal.worldMapQuest.imagePx);
        
        vect.addElement(ImagesGlobal.iconBattleEnemys.imagePx);
        vect.addElement(ImagesGlobal.iconBattleFriends.imagePx);

        vect.addElement(ImagesGlobal.iconStepBack.imagePx);
        vect.addElement(ImagesGlobal.iconSurrender.imagePx);

        vect.addElement(ImagesGlobal.iconBattleOffscreenEnemy.imagePx);
        vect.addElement(ImagesGlobal.iconBattleOffscreenFriend.imagePx);
        vect.addElement(ImagesGlobal.iconBattleOffscreenMy.imagePx);

        // Adds one element per cursor in array order, so the element count grows with
        // Cursors.length.
        for(int i=0;i<ImagesGlobal.Cursors.length;i++)
            vect.addElement(ImagesGlobal.Cursors[i].imagePx);
            
        vect.addElement(ImagesGlobal.joystickStick.imagePx);

        vect.addElement(ImagesGlobal.questCompass.imagePx);
        vect.addElement(ImagesGlobal.questMinimapHave.imagePx);
        vect.addElement(ImagesGlobal.questMinimapDone.imagePx);
        return vect;
    }

    /**
     * Replaces any phased array with a one-element array. It does not touch
     * strategGameImagesPhaseLastInd, and only phase 0 of loadStrategGameImages rebuilds the array
     * and resets that index.
     */
    public static void setStrategGameImage(GPSprite image) throws IOException{
        strategGameImages = new GPSprite[] {image};
    }

    /**
     * Загрузка игровых изображений частями; на нулевой фазе читается общий размер массива.
     */
    public static void loadStrategGameImages(DataInputStream dis, int phase) throws IOException {
        // Phase 0 must come first in a sequence: it allocates the array from a short total and
        // resets the write position. Later phases rely on both from the earlier call.
        if(phase==0) {
            strategGameImagesPhaseLastInd = -1;
            strategGameImages = new GPSprite[readSize(dis.readShort())];
        }
        // Per-phase sprite count. It is rejected if negative or if it would write past the array
        // end. Example: total 10 and index -1; a count of 10 passes (-1+10=9<10) and leaves the
        // index at 9. A following phase with count 1 gives 9+1=10>=10 and throws.
        short c = dis.readShort();
        if (c < 0 || strategGameImagesPhaseLastInd + c >= strategGameImages.length) {
            throw new IOException("Invalid sprite count: " + c);
        }
        for (int i = 0; i < c; i++) {
            strategGameImagesPhaseLastInd++;
            // Shows 1-based progress against the full array length, for example "Спрайт 3/10"
            // after the third sprite overall, counting across phases.
            Com.PrBarTh.setText("Спрайт "+(strategGameImagesPhaseLastInd+1)+"/"+strategGameImages.length);
            // Per sprite, the stream carries an int byte length, then the image bytes, then an int
            // density, then whatever readWhitePixel consumes. These reads must stay in this order.
            byte[] arr = readBytes(dis, readSize(dis.readInt()));
            int density = dis.readInt();//плотность изображения
            // Builds the sprite from the whole byte array at the density sent with it, not at
            // Com.densityForDataLoadsActive.
            strategGameImages[strategGameImagesPhaseLastInd] = GPSprite.createGPSprite(arr, 0, arr.length, density);
            // Runs before the next sprite's length is read, so anything it reads from the stream
            // belongs to this sprite's record.
            NetworkUtils.readWhitePixel(dis, strategGameImages[strategGameImagesPhaseLastInd]);
        }
    }

    /**
     * Получение аддинг спрайта по индексу с сервера; null, если индекс вне границ.
     */
    public static ImageLevelAreaDesc getSpriteAddingFromServer(int index) {
        // Out-of-range indices, including negatives, return null instead of throwing. Because it
        // reads addingAnimSprites.length, loadAddingAnimSprites must have run first.
        return (index >= 0 && index < addingAnimSprites.length) ? addingAnimSprites[index] : null;
    }

    /**
     * Загружаем аддинг анимации.
     */
    public static void loadAddingAnimSprites(DataInputStream dis) throws IOException {
        // Same count-then-records pattern as the stream loadAnimSprites. An int count is
        // validated, then each ImageLevelAreaDesc is parsed from the stream in order, and any
        // previous array is replaced.
        addingAnimSprites = new ImageLevelAreaDesc[readSize(dis.readInt())];
        for (int i = 0; i < addingAnimSprites.length; i++) {
            addingAnimSprites[i] = new ImageLevelAreaDesc(dis);
        }
    }

    /**
     * Only rejects negative values, which would otherwise make array allocation throw
     * NegativeArraySizeException. Zero passes and produces empty arrays. Example: -1 raises
     * IOException "Invalid size: -1", while 5 is returned unchanged.
     */
    private static int readSize(int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid size: " + size);
        }
        return size;
    }

    /**
     * Reads exactly length bytes in pieces of at most 8192, so a large declared length allocates
     * no full buffer up front. Memory grows only as data actually arrives. Example: 20000 bytes
     * are read as 8192, 8192 and 3616. Length 0 makes a zero-size buffer, skips the loop and
     * returns an empty array. readFully throws EOFException if the stream ends early.
     */
    private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
        byte[] buf = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, buf.length);
            dis.readFully(buf, 0, n);
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

}
