/*
 * Holds one combatant in a battle: its health, combat parameters, ability charge slots, applied
 * (sticked) abilities, transformation state, knock-back inertia, AI target fields and client-side
 * visual effects. Its state is loaded by readFromStream in a fixed field order or deep-copied with
 * cloneTo, and both end by rebuilding stickedAbilitiesSum, which getMaxHealthReal and
 * actualizeEnvironmentMould read. Damage and healing go through hit and heal, which gather values
 * in thousandths and apply only whole points; each applied change starts a health-bar trail and a
 * floating number effect. Each frame processAnimation advances the effect timers, and draw renders
 * either the living unit with its cover marker, life bar and effects, or the dying and then dead
 * sprite.
 */
package game.battlepck;

import com.welvoto.fow.game1.ai.pathfinding.MoveableUnitDiscretInt;
import com.welvoto.fow.game1.ai.pathfinding.PathFolowerInterface;
import com.welvoto.fow.game1.ai.pathfinding.PathfindingFactory;
import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.framework.sound.Sound;

import core.MystFont;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.sound.SoundSource;

import game.battlepck.client.BattleDrawBuffEffect;
import game.battlepck.client.BattleDrawHeartEffect;
import game.commons.Com;
import game.commons.ImagesGlobal;
import game.commons.SoundManager;
import game.map.Tile;
import game.mobs.MobUnitsHelper;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import legacy.AnimSprite;
import legacy.ImageLevelAreaDesc;
import legacy.StrategAnimGroup;
import legacy.StrategGraphic;

/**
 * Extends the discrete movable unit base, which supplies the position cx, cy, cz, the collision
 * sizes cdW, cdH, cdHW, cdHH and the movement fields read and cloned below.
 */
public class BattleUnit extends MoveableUnitDiscretInt {

    public static final int EFFECTS_GAP = 1;
   
    /**
     * Hit-recoil offset added to the drawn position: startOffHit sets it, processAnimation counts
     * leftOffHitTime down and zeroes both offsets when it runs out.
     */
    public int addXOffHit = 0;
    public int addYOffHit = 0;
    public long leftOffHitTime = 0;
    
    /**
     * Index of this unit within its battle; kill passes it to battle.unitDead, and readFromStream
     * copies it into drawInd.
     */
    public int hisInd;
    /**
     * Compared with the player member's side to choose the friend or enemy cover marker and the
     * enemy life-bar height.
     */
    public int side;
    public boolean playersAvatar = false; // true - avatar, false - not
    public boolean underAIControl = false;
    
    /**
     * Optional per-unit modifier table; null means no modifiers. Index 12 scales regeneration and
     * index 13 shortens stun time, and actualizeEnvironmentMould copies the whole array into the
     * mould.
     */
    public int[] gpEffects = null;
    
    
    public int drawInd;

    //Parametres
    
    public long CurCount = 100;
    /**
     * Base maximum health; the effective maximum also includes applied-ability changes and comes
     * from getMaxHealthReal, which the life bar and heal clamp use.
     */
    public long MaxCount = 100;
    public int Level = 1;
    
    /**
     * -1 means no health-bar trail is shown; otherwise it holds the bar width in gp that was on
     * screen just before the last health change.
     */
    public int healthAnimFromBarWidth = -1;
    public long healthAnimTimeAccum = 0;
    /**
     * The trail is first held at full size for PROCESS_TIME, then shrinks linearly over WAIT_TIME,
     * and processAnimation ends it once the 1200 total is reached. For example, a 30 gp trail at
     * accumulated time 900 is drawn as 30*(600-300)/600 = 15 gp.
     */
    private static final int HEALTH_ANIMATION_PROCESS_TIME = 600;
    private static final int HEALTH_ANIMATION_WAIT_TIME = 600;
    private static final int HEALTH_ANIMATION_TOTAL_TIME = HEALTH_ANIMATION_PROCESS_TIME + HEALTH_ANIMATION_WAIT_TIME;

    /**
     * Base combat parameters; actualizeEnvironmentMould copies them into the mould and applies the
     * applied-ability modifiers there, so this object keeps the unmodified values.
     */
    public BattleParams params = new BattleParams();
    /**
     * Snapshot of this unit's modified state that ability formulas take as input; it must be
     * refreshed by actualizeEnvironmentMould before charge or distance values are used.
     */
    public BattleUnitEnvironmentMould environmentMould = new BattleUnitEnvironmentMould();
    /**
     * Owns the per-slot charge holders, reachable by slot key (bottlesBySlot) or in slot order
     * (bottlesBySlotOrder).
     */
    public BattleAbilitiesOwner abilitiesOwner = new BattleAbilitiesOwner();
    
    /**
     * Time since death, reset to 0 by setDead; draw uses it as the dying animation time.
     */
    public int deadTimer = 0;
    
    /**
     * walkStayAnimationTime picks the idle or walk frame, isWalkOrStay selects walking, and
     * watchDirection 0 or 1 selects the facing that getPaddings caches and draw mirrors.
     */
    public long walkStayAnimationTime = 0;
    public boolean isWalkOrStay = false;
    public byte watchDirection = 0;
    
    /**
     * AI targeting state, carried through the stream and through clones; the unit target fields
     * start at -1.
     */
    public int ai_targetDefineTimeout = 0;
    public short ai_targetAtackUnit = -1;
    public short ai_targetMoveUnit = -1;
    public int ai_targetMoveX = 0;
    public int ai_targetMoveY = 0;
    
    /**
     * Follows the current movement path; addIntertion disables it when the unit is knocked back.
     */
    public PathFolowerInterface pathFolower = PathfindingFactory.createPathFolower();

    public short pathFolowedToTargetTileX = 0;
    public short pathFolowedToTargetTileY = 0;
    /**
     * Carried through the stream and clones with the path-target tile fields above.
     */
    public boolean forceRebuildPath = false;

    /**
     * Per-iteration bouncing state, serialized and cloned unchanged by this class.
     */
    public boolean iterationStayingForBouncing = false;
    public boolean iterationForBouncingCanAtack = false;
    public int iterationForBouncingCanAtackPointX = 0;
    public int iterationForBouncingCanAtackPointY = 0;
    
    public short bouncingForceAbsorptionFactor3P = 1000;
    
    /**
     * executableAbility is an ability waiting to run, while activeAbility is the one in progress;
     * when activeAbility has a non-negative useAnimationIndex, its accumulator drives the attack
     * animation instead of walkStayAnimationTime.
     */
    public BattleExecutableAbility executableAbility = null;
    public BattleAbilityBullet activeAbility = null;
    public int activeAbilityTimeAccumulator = 0;
    public int activeAbilityReleasedCount = 0;
    
    /**
     * Timing and endpoints of a fly-to-point movement, kept in the stream and in clones.
     */
    public int btl_FlyToPointTime = 0;
    public int btl_FlyToPointBaseTime = 0;
    public int btl_FlyToFromX = 0;
    public int btl_FlyToFromY = 0;
    public int btl_FlyToToX = 0;
    public int btl_FlyToToY = 0;
    
    /**
     * Knock-back state set by addIntertion: a push vector, the elapsed and maximum time, and the
     * flag that says the push is active.
     */
    public int btl_InertTimeAcc;
    public int btl_InertMaxTime;
    public int btl_InertVect[] = new int[2];
    public int btl_InertLastTimeX;
    public int btl_InertLastTimeY;
    public boolean btl_Inerted;
    
    /**
     * Damage and healing gather here in thousandths of a health point. For example, a hit of 2500
     * applies 2 points and leaves 500 for the next hit.
     */
    public long btl_HitAccum;
    public long btl_HealAccum;

    /**
     * Abilities currently applied to the unit. stickedAbilitiesSum is their combined effect and is
     * rebuilt by fixStickedAbilitiesSum after the list changes; the hashtable maps an Integer key
     * to a Vector of Integer ids.
     */
    public Vector stickedAbilities = new Vector();
    public BattleAbilityType stickedAbilitiesSum = new BattleAbilityType();
    public Hashtable spawnedMobsByAbilityType = new Hashtable();
    
    /**
     * While a transformation is active, transformationBackUnit keeps a snapshot of the look,
     * health scale and parameters that transformBack restores.
     */
    public boolean transfromationActive = false;
    public int transformationLeftTime = 0;
    public BattleUnit transformationBackUnit = null;
    
    /**
     * Short shake started by startShacke; it lasts 120 time units of processAnimation and nudges
     * the sprite by one unit in draw.
     */
    public boolean shakeActive = false;
    public long shakeTime = 0;
    
    /**
     * Floating buff icons and hit or heal numbers; each entry removes itself once its animate call
     * reports it has finished.
     */
    public Vector drawBuffsList = new Vector();
    public Vector drawHeartEffectsList = new Vector();
    
    /**
     * Index into ImagesGlobal.addingAnimSprites of the heart overlay being played, or -1 for none;
     * drawHeartTime selects its frame.
     */
    public int drawHeartInd = -1;
    public int drawHeartTime = 0;
    public byte drawHeartFromSide = 0;
    
    /**
     * Layout cursor for addDrawBuff: the vertical position of the current icon row, the tallest
     * icon in that row and the width of the row's first icon.
     */
    private int lastBufPosVert = 0;
    private int lastBufMaxHeight = 0;
    private int lastBufWidth = 0;

    /**
     * Animated graphic used when drawType is 1; transfromToUnit replaces it and clears the padding
     * caches.
     */
    public StrategGraphic strategGraphic = new StrategGraphic();
    
    //Public

    public static final byte ATACK_SPEC_EFFECT_NONE = 0;
    /**
     * Codes for getImageForAtackSpecialEffect; KRIT, BLOCK and DODGE map to sprites, while NONE or
     * any other value gives a null image.
     */
    public static final byte ATACK_SPEC_EFFECT_KRIT = 1;
    public static final byte ATACK_SPEC_EFFECT_BLOCK = 2;
    public static final byte ATACK_SPEC_EFFECT_DODGE = 3;
    /**
     * Values returned by getCoverType, which draw uses to pick the marker drawn under the unit.
     */
    public static final int COVER_TYPE_NONE = -1;
    public static final int COVER_TYPE_FRIEND = 0;
    public static final int COVER_TYPE_ENEMY = 1;
    public static final int COVER_TYPE_MY = 2;
    /**
     * Body and head sprite indices used by MobUnitsHelper when drawType is 0.
     */
    public int BodyInd, HeadInd;
    public boolean HeadLorR;
    public int LeftRight;
    /**
     * Compared with the player member's id to tell the player's own units apart from friends and
     * enemies.
     */
    public int hisBattleMemberId;
    public String Name;
    public boolean Dead;
    /**
     * 0 draws through MobUnitsHelper and 1 through strategGraphic; any other value draws no body,
     * uses tile-sized default paddings and treats every pixel as transparent.
     */
    public int drawType;
    public boolean Active;
    public boolean Drawed;
    public boolean ai_FirstTarget;
    
    public static MystFont dGFont, dRFont, mFont;
    /**
     * Per-unit sound source; cloneTo does not copy it, so restoreDataFromActualStateToRestored
     * hands it over separately.
     */
    public SoundSource soundSource;
    
    /**
     * Bare constructor used only for the transformation snapshot; it reads no stream, and
     * resetting bouncing sets the sense half-sizes from the full bouncing value.
     */
    private BattleUnit(int cX, int cY, int cdW, int cdH) {
        super(cX, cY, cdW, cdH);

        //reset bouncing
        resetBouncingPartialLeft();
    }
    
    /**
     * A null stream gives a blank unit at (-1, -1); cloneTo and transformationBackUnit cloning use
     * such blank units as copy targets.
     */
    public BattleUnit(DataInputStream dis) throws Exception {
        super(-1, -1, BattleSettings.CD_W, BattleSettings.CD_H);

        //reset bouncing
        resetBouncingPartialLeft();

        cx = -1;
        cy = -1;
        Dead = false;
        drawType = 0;
        if (dis != null) readFromStream(dis);
    }

    /**
     * Fields are read strictly in the order they were written; reading one field too many or too
     * few shifts every value after it. Nested objects read their own sections at the same point in
     * the sequence.
     */
    public void readFromStream(DataInputStream dis) throws Exception {        
        hisInd = dis.readInt();
        playersAvatar = dis.readBoolean();
        underAIControl = dis.readBoolean();
        side = dis.readInt();
        CurCount = dis.readLong();
        ai_FirstTarget = dis.readBoolean();
        moveLastDirection8D = dis.readInt();
        moveAccumTime = dis.readInt();
        cdH = dis.readShort();
        cdW = dis.readShort();
        cdHW = dis.readShort();
        cdHH = dis.readShort();

        // Each optional object is preceded by a boolean presence flag; a false flag clears the
        // field.
        boolean hasExecutableAbility = dis.readBoolean();
        if (hasExecutableAbility)
            executableAbility = new BattleExecutableAbility(dis);
        else
            executableAbility = null;
        
        boolean hasActiveAbility = dis.readBoolean();
        if (hasActiveAbility)
            activeAbility = new BattleAbilityBullet(dis);
        else 
            activeAbility = null;
        
        activeAbilityTimeAccumulator = dis.readInt();
        activeAbilityReleasedCount = dis.readInt();
        
        pathFolower.readFromStream(dis);
        
        pathFolowedToTargetTileX = dis.readShort();
        pathFolowedToTargetTileY = dis.readShort();

        forceRebuildPath = dis.readBoolean();

        iterationStayingForBouncing = dis.readBoolean();
        iterationForBouncingCanAtack = dis.readBoolean();
        iterationForBouncingCanAtackPointX = dis.readShort();
        iterationForBouncingCanAtackPointY = dis.readShort();
        
        // These are assigned directly rather than through setBouncingPartialLeft, so the sense
        // half-sizes come from the stream as written and are not recomputed.
        bouncingPartialLeft = dis.readShort();
        bouncingSenseHWidth = dis.readShort();
        bouncingSenseHHeight = dis.readShort();
        
        ai_targetDefineTimeout = dis.readInt();
        ai_targetAtackUnit = dis.readShort();
        ai_targetMoveUnit = dis.readShort();
        ai_targetMoveX = dis.readInt();
        ai_targetMoveY = dis.readInt();
        
        btl_HealAccum = dis.readLong();
        btl_HitAccum = dis.readLong();
        
        btl_InertLastTimeX = dis.readInt();
        btl_InertLastTimeY = dis.readInt();
        btl_InertMaxTime = dis.readInt();
        btl_InertTimeAcc = dis.readInt();
        btl_Inerted = dis.readBoolean();
        btl_InertVect[0] = dis.readInt();
        btl_InertVect[1] = dis.readInt();
        
        btl_FlyToPointTime = dis.readInt();
        btl_FlyToPointBaseTime = dis.readInt();
        btl_FlyToFromX = dis.readInt();
        btl_FlyToFromY = dis.readInt();
        btl_FlyToToX = dis.readInt();
        btl_FlyToToY = dis.readInt();
        
        cx = dis.readInt();
        cy = dis.readInt();
        drawType = dis.readInt();
        BodyInd = dis.readInt();
        HeadInd = dis.readInt();
        LeftRight = dis.readInt();
        hisBattleMemberId = dis.readInt();
        CurCount = dis.readLong();
        MaxCount = dis.readLong();
        params.readFromStream(dis);
        environmentMould.readFromStream(dis);
        abilitiesOwner.readFromStream(dis);
        Level = dis.readInt();
        // A freshly loaded unit starts with no health-bar trail.
        healthAnimReset();
        Name = dis.readUTF();
        bouncingForceAbsorptionFactor3P = dis.readShort();

        HeadLorR = dis.readBoolean();
        Dead = dis.readBoolean();
        deadTimer = dis.readInt();
        Active = dis.readBoolean();
        walkStayAnimationTime = dis.readLong();
        isWalkOrStay = dis.readBoolean();
        watchDirection = dis.readByte(); 
        
        strategGraphic.readFromNet(dis);
        
        transfromationActive = dis.readBoolean();
        transformationLeftTime = dis.readInt();
        // The snapshot is read recursively through the stream constructor, so a snapshot that
        // holds its own snapshot is read in the same way.
        boolean needReadForTransformationBackUnit = dis.readBoolean();
        if (needReadForTransformationBackUnit)
            transformationBackUnit = new BattleUnit(dis);
        else
            transformationBackUnit = null;
        
        // The array is prefixed by a short length, then one int per entry.
        boolean gpEffectsNeedLoad = dis.readBoolean();
        if (gpEffectsNeedLoad) {
            gpEffects = new int[dis.readShort()];
            for (int i = 0; i < gpEffects.length; i++) 
                gpEffects[i] = dis.readInt();
        } else
            gpEffects = null;
        
        // Passing true rebuilds the sum without rescaling CurCount, so the health value read above
        // is kept as it is.
        short stickedAbilitiesCount = dis.readShort();
        stickedAbilities.removeAllElements();
        for (int i = 0; i < stickedAbilitiesCount; i++)
            stickedAbilities.addElement(new BattleAbilitySticker(dis));
        fixStickedAbilitiesSum(true);
        
        // Written as a short type count, then for each type an int key, a short id count and that
        // many int ids.
        spawnedMobsByAbilityType.clear();
        int typesCount = dis.readShort();
        for (int i = 0; i < typesCount; i++) {
            int key = dis.readInt();
            int idsCount = dis.readShort();
            Vector arr = new Vector();
            for (int j = 0; j < idsCount; j++)
                arr.addElement(new Integer(dis.readInt()));
            spawnedMobsByAbilityType.put(new Integer(key), arr);
        }
        
        // Sounds [begin]
        soundOnHeart = SoundManager.instance.readSoundById(dis);
        // Sounds are stored as ids and resolved through SoundManager.
        soundOnDeath = SoundManager.instance.readSoundById(dis);
        // [end]
        
        drawInd = hisInd; //set on battle hisInd
    }

    /**
     * Deep-copies this unit into res and returns res. The buff and heart lists are appended to and
     * not replaced, so a fresh unit such as new BattleUnit(null) keeps them equal to the source;
     * soundSource is left for restoreDataFromActualStateToRestored.
     */
    public BattleUnit cloneTo(BattleUnit res) throws Exception {
        super.cloneTo(res);
        
        res.addXOffHit = addXOffHit;
        res.addYOffHit = addYOffHit;
        res.leftOffHitTime = leftOffHitTime;
        
        res.drawType = drawType;
        
        res.playersAvatar = playersAvatar;
        res.underAIControl = underAIControl;

        // Arrays and mutable members are copied or cloned so changes to res do not reach this
        // unit.
        if (gpEffects != null) {
            res.gpEffects = new int[gpEffects.length];
            System.arraycopy(gpEffects, 0, res.gpEffects, 0, gpEffects.length);
        } else
            res.gpEffects = null;
        
        res.BodyInd = BodyInd;
        res.HeadInd = HeadInd;
        res.HeadLorR = HeadLorR;
        res.LeftRight = LeftRight;
        res.hisBattleMemberId = hisBattleMemberId;
        res.Name = Name;
        res.bouncingForceAbsorptionFactor3P = bouncingForceAbsorptionFactor3P;
        res.CurCount = CurCount;
        res.MaxCount = MaxCount;
        res.Level = Level;
        
        res.healthAnimTimeAccum = healthAnimTimeAccum;
        res.healthAnimFromBarWidth = healthAnimFromBarWidth;
        res.params = params.cloneTo();
        res.environmentMould = environmentMould.makeClone();
        res.abilitiesOwner = abilitiesOwner.cloneTo();
        res.Dead = Dead;
        res.deadTimer = deadTimer;
        res.Active = Active;
        res.Drawed = Drawed;
        res.walkStayAnimationTime = walkStayAnimationTime;
        res.isWalkOrStay = isWalkOrStay;
        res.watchDirection = watchDirection;
        res.ai_targetDefineTimeout = ai_targetDefineTimeout;
        res.ai_targetAtackUnit = ai_targetAtackUnit;
        res.ai_targetMoveUnit = ai_targetMoveUnit;
        res.ai_targetMoveX = ai_targetMoveX;
        res.ai_targetMoveY = ai_targetMoveY;
        res.executableAbility = (executableAbility == null) ? null : executableAbility.makeClone();
        res.activeAbility = (activeAbility == null) ? null : activeAbility.cloneTo();
        res.activeAbilityTimeAccumulator = activeAbilityTimeAccumulator;
        res.activeAbilityReleasedCount = activeAbilityReleasedCount;
        
        res.pathFolower = pathFolower.cloneTo();
        res.pathFolowedToTargetTileX = pathFolowedToTargetTileX;
        res.pathFolowedToTargetTileY = pathFolowedToTargetTileY;
        res.forceRebuildPath = forceRebuildPath;
        
        res.iterationStayingForBouncing = iterationStayingForBouncing;
        res.iterationForBouncingCanAtack = iterationForBouncingCanAtack;
        res.iterationForBouncingCanAtackPointX = iterationForBouncingCanAtackPointX;
        res.iterationForBouncingCanAtackPointY = iterationForBouncingCanAtackPointY;
        
        res.bouncingPartialLeft = bouncingPartialLeft;
        res.bouncingSenseHWidth = bouncingSenseHWidth;
        res.bouncingSenseHHeight = bouncingSenseHHeight;
        
        res.ai_FirstTarget = ai_FirstTarget;
        
        res.btl_FlyToPointTime = btl_FlyToPointTime;
        res.btl_FlyToPointBaseTime = btl_FlyToPointBaseTime;
        res.btl_FlyToFromX = btl_FlyToFromX;
        res.btl_FlyToFromY = btl_FlyToFromY;
        res.btl_FlyToToX = btl_FlyToToX;
        res.btl_FlyToToY = btl_FlyToToY;
        
        res.btl_Inerted = btl_Inerted;
        res.btl_InertTimeAcc = btl_InertTimeAcc;
        res.btl_InertMaxTime = btl_InertMaxTime;
        
        res.btl_InertLastTimeX = btl_InertLastTimeX;
        res.btl_InertLastTimeY = btl_InertLastTimeY;
        res.btl_InertVect[0] = btl_InertVect[0];
        res.btl_InertVect[1] = btl_InertVect[1];
        
        res.btl_HitAccum = btl_HitAccum;
        res.btl_HealAccum = btl_HealAccum;
        
        res.transfromationActive = transfromationActive;
        res.transformationLeftTime = transformationLeftTime;
        // The snapshot is cloned recursively into a blank unit.
        if (transformationBackUnit == null)
            res.transformationBackUnit = null;
        else
            res.transformationBackUnit = transformationBackUnit.cloneTo(new BattleUnit(null));
        
        res.shakeActive = shakeActive;
        res.shakeTime = shakeTime;
        
        for (int i = 0; i < drawBuffsList.size(); i++)
            res.drawBuffsList.addElement(((BattleDrawBuffEffect)drawBuffsList.elementAt(i)).cloneTo());

        for (int i = 0; i < drawHeartEffectsList.size(); i++) 
            res.drawHeartEffectsList.addElement(((BattleDrawHeartEffect)drawHeartEffectsList.elementAt(i)).cloneTo());
        
        res.drawHeartInd = drawHeartInd;
        res.drawHeartTime = drawHeartTime;
        res.drawHeartFromSide = drawHeartFromSide;
        
        res.hisInd = hisInd;
        res.side = side;
        
        res.drawInd = drawInd;
        
        res.lastBufPosVert = lastBufPosVert;
        res.lastBufMaxHeight = lastBufMaxHeight;
        res.lastBufWidth = lastBufWidth;
        
        res.strategGraphic = strategGraphic.makeClone();
        
        // Padding caches are copied as they are; a null cache is rebuilt on demand by getPaddings.
        if (paddingsCachLeft == null)
            res.paddingsCachLeft = null;
        else {
            res.paddingsCachLeft = new int[paddingsCachLeft.length];
            System.arraycopy(paddingsCachLeft, 0, res.paddingsCachLeft, 0, paddingsCachLeft.length);
        }
        
        if (paddingsCachRight == null)
            res.paddingsCachRight = null;
        else {
            res.paddingsCachRight = new int[paddingsCachRight.length];
            System.arraycopy(paddingsCachRight, 0, res.paddingsCachRight, 0, paddingsCachRight.length);
        }

        res.stickedAbilities = new Vector();
        for (int i = 0; i < stickedAbilities.size(); i++) {
            BattleAbilitySticker abilitySticker = (BattleAbilitySticker)stickedAbilities.elementAt(i);
            res.stickedAbilities.addElement(abilitySticker.makeClone());
        }
        // The sum is recomputed from the cloned stickers without rescaling health.
        res.fixStickedAbilitiesSum(true);
        
        // Each id list becomes a new Vector; its Integer elements are immutable and are shared.
        res.spawnedMobsByAbilityType = new Hashtable();
        for (Enumeration keys = spawnedMobsByAbilityType.keys(); keys.hasMoreElements();) {
            Integer key = (Integer) keys.nextElement();
            Vector value = (Vector) spawnedMobsByAbilityType.get(key);
            Vector arr = new Vector();
            for (int i = 0; i < value.size(); i++) {
                Integer el = (Integer) value.elementAt(i);
                arr.addElement(el);
            }
            res.spawnedMobsByAbilityType.put(new Integer(key.intValue()),arr);
        }
        
        // Sounds [begin]
        res.soundOnHeart = soundOnHeart;
        res.soundOnDeath = soundOnDeath;
        // [end]

        return res;
    }

    /**
     * The restored copy takes over the live unit's soundSource, which cloneTo does not copy.
     */
    public void restoreDataFromActualStateToRestored(BattleUnit actualState){
    	this.soundSource = actualState.soundSource;
    }

    /**
     * Stops this unit's sound source in the battle pool for a unit that is set aside after a
     * restore.
     */
    public void dropDataInUnusedAfterRestored(){
		SoundManager.instance.stop(SoundManager.instance.soundPoolBattle, soundSource, null);
    }
    
    public void healthAnimReset() {
        healthAnimFromBarWidth = -1;
        healthAnimTimeAccum = 0;
    }

    /**
     * Records the width currently on screen, including any trail still running, before health
     * changes; hit and heal call it before changing CurCount so the trail starts from what the
     * player sees.
     */
    public void healthAnimPrepare() {
        healthAnimFromBarWidth = calcLifeCurAnimateBarWidth();
        healthAnimTimeAccum = 0;
    }

    /**
     * A negative index is ignored and leaves any overlay already running.
     */
    public void startDrawHeart(int ind, byte fromSide) {
        if (ind >= 0) {
            drawHeartInd = ind;
            drawHeartTime = 0;
            drawHeartFromSide = fromSide;
        }
    }
    
    /**
     * Effective maximum health: MaxCount adjusted by the summed changeHealth of the applied
     * abilities through MathGame.percentLogicPropotionalCorrect.
     */
    public long getMaxHealthReal() {
        return MathGame.percentLogicPropotionalCorrect(this.MaxCount, this.stickedAbilitiesSum.changeHealth);
    }

    /**
     * Rebuilds the sum from the list each time. Unless onlyMainFix is set, health is rescaled to
     * the new maximum: with a maximum going from 200 to 300, CurCount 50 becomes 75. A living unit
     * rounding to 0 is kept at 1, and the result is clamped to the new maximum.
     */
    public void fixStickedAbilitiesSum(boolean onlyMainFix) {
        // Taken before the rebuild, since it still reflects the old sum.
        long wasMaxHealth = getMaxHealthReal();

        stickedAbilitiesSum = new BattleAbilityType();
        for (int i = 0; i < stickedAbilities.size(); i++) {
            BattleAbilitySticker el = (BattleAbilitySticker) stickedAbilities.elementAt(i);
            stickedAbilitiesSum.add(el.battleAbilityType);
        }
        
        if (!onlyMainFix) {
            long curMaxHealth = getMaxHealthReal();
            if (wasMaxHealth != curMaxHealth) {
                boolean isDead = this.CurCount <= 0;
                this.CurCount = (int) (this.CurCount * curMaxHealth / wasMaxHealth);
                if (this.CurCount <= 0 && !isDead)
                    this.CurCount = 1;
                if (this.CurCount > curMaxHealth)
                    this.CurCount = (int) curMaxHealth;
            }        
        }
    }
    
    /**
     * True when any applied ability stops this slot; a stopped slot gains no charge from hits or
     * time.
     */
    public boolean abilitySlotStoped(byte slotInd) {
        boolean stopped = false;        
        for (int i = 0; i < stickedAbilities.size(); i++) {
            BattleAbilitySticker ability = (BattleAbilitySticker) stickedAbilities.elementAt(i);
            if (ability.battleAbilityType.containsStopSlot(slotInd)) {
                stopped = true;
                break;
            }
        }
        return stopped;
    }
    
    /**
     * Caps at the full maximum, which includes every additional tier.
     */
    public void abilityHolderForSlotAddCharge(int value, BattleAbilityHolderForSlot bottle) {
        abilityHolderForSlotAddCharge(value, bottle, calcAbilityFullMaxCharge(bottle));
    }
    
    /**
     * Clamps the charge to [0, maxCharge]. When the holder has no charges left and reaches the
     * base tier's maximum, it is refilled with the base type's chargesInHolder. For example, with
     * a base maximum of 1000, going from 950 to 1050 refills it.
     */
    public void abilityHolderForSlotAddCharge(int value, BattleAbilityHolderForSlot bottle, int maxCharge) {
        bottle.chargeAccumulated = Math.min(maxCharge, bottle.chargeAccumulated + value);
        bottle.chargeAccumulated = Math.max(0, bottle.chargeAccumulated);
        if (bottle.chargesLeft == 0 && this.calcAbilityIsEnoughCharge(bottle))
            bottle.chargesLeft = bottle.getBaseBattleAbilityType().chargesInHolder;
    }
    
    /**
     * A slot with no holder is ignored.
     */
    public void abilitiesAddCharge(byte slotInd, int value) {
        if (!abilitySlotStoped(slotInd)) {
            BattleAbilityHolderForSlot bottle = abilitiesOwner.getBottleBySlot(slotInd);
            if (bottle != null) 
                abilityHolderForSlotAddCharge(value, bottle);
        }
    }
    
    /**
     * Each slot that is not stopped gains its current tier's chargeChangeByHitOnMe; hit calls this
     * on any positive damage, even damage too small to apply.
     */
    public void abilitiesAddChargeByHitMe() {
        for (int i = 0; i < abilitiesOwner.bottlesBySlotOrder.length; i++) {
            BattleAbilityHolderForSlot bottle = abilitiesOwner.bottlesBySlotOrder[i];
            if (!abilitySlotStoped(bottle.slotInd)) {
                BattleAbilityType battleAbilityTypeActual = this.getBattleAbilityTypeActual(bottle);
                this.abilityHolderForSlotAddCharge(battleAbilityTypeActual.chargeChangeByHitOnMe, bottle);
            }
        }
    }
    
    /**
     * Same as above but with chargeChangeByHitOnEnemy, for when this unit hits someone.
     */
    public void abilitiesAddChargeByHitEnemy() {
        for (int i = 0; i < abilitiesOwner.bottlesBySlotOrder.length; i++) {
            BattleAbilityHolderForSlot bottle = abilitiesOwner.bottlesBySlotOrder[i];
            if (!abilitySlotStoped(bottle.slotInd)) {
                BattleAbilityType battleAbilityTypeActual = this.getBattleAbilityTypeActual(bottle);
                this.abilityHolderForSlotAddCharge(battleAbilityTypeActual.chargeChangeByHitOnEnemy, bottle);
            }
        }
    }
    
    /**
     * The no-target timeout counts down for every slot, even stopped ones. Time charge is added
     * only for types that charge by time, and only while below the maximum or while no charges are
     * left.
     */
    public void abilitiesIterateChargies(int tickTime) {
        for (int i = 0; i < abilitiesOwner.bottlesBySlotOrder.length; i++) {
            BattleAbilityHolderForSlot bottle = abilitiesOwner.bottlesBySlotOrder[i];
            if (bottle.autoActivationNoTargetsTimeOut > 0)
                bottle.autoActivationNoTargetsTimeOut -= tickTime;
            if (!abilitySlotStoped(bottle.slotInd)) {
                BattleAbilityType battleAbilityTypeActual = this.getBattleAbilityTypeActual(bottle);
                if (battleAbilityTypeActual.chargeChangeByTime) {                    
                    int maxCharge = calcAbilityFullMaxCharge(bottle);                    
                    if (bottle.chargeAccumulated < maxCharge || bottle.chargesLeft == 0)
                        abilityHolderForSlotAddCharge(tickTime, bottle, maxCharge);
                }
            }
        }
    }
    
    /**
     * Sum of the base tier's maximum and every additional tier's maximum; for example, 1000 + 500
     * + 700 = 2200.
     */
    public int calcAbilityFullMaxCharge(BattleAbilityHolderForSlot battleAbilityHolderForSlot) {
        BattleAbilityType battleAbilityType = battleAbilityHolderForSlot.getBaseBattleAbilityType();
        
        int res = calcAbilityMaxCharge(battleAbilityType);
        
        for (int i = 0; i < battleAbilityType.chargeAdditional.length; i++) {
            BattleAbilityType.ChargeAdditional chargeAdditional = battleAbilityType.chargeAdditional[i];
            res += calcAbilityMaxCharge(chargeAdditional.abilityType);
        }
                
        return res;
    }
    
    /**
     * Only the base tier's maximum, the amount calcAbilityIsEnoughCharge requires.
     */
    public int calcAbilityMinimalMaxCharge(BattleAbilityHolderForSlot battleAbilityHolderForSlot) {
        return calcAbilityMaxCharge(battleAbilityHolderForSlot.getBaseBattleAbilityType());
    }

    public boolean calcAbilityIsEnoughCharge(BattleAbilityHolderForSlot battleAbilityHolderForSlot) {
        return battleAbilityHolderForSlot.chargeAccumulated >= calcAbilityMinimalMaxCharge(battleAbilityHolderForSlot);
    }
    
    /**
     * Returns the highest tier that is fully filled. With tiers of 1000, 500 and 700: a charge of
     * 1200 gives the base type, 1500 gives the first additional type, and 2200 or more gives the
     * last one.
     */
    public BattleAbilityType getBattleAbilityTypeActual(
            BattleAbilityHolderForSlot battleAbilityHolderForSlot) {
        BattleAbilityType battleAbilityType = battleAbilityHolderForSlot.getBaseBattleAbilityType();   
        
        if (battleAbilityType.chargeAdditional.length != 0) {
            int charge = battleAbilityHolderForSlot.chargeAccumulated;
            int maxCharge = calcAbilityMaxCharge(battleAbilityType);
            if (charge > maxCharge) {
                charge -= maxCharge;
                BattleAbilityType prevBattleAbilityType = battleAbilityType;
                for (int i = 0; i < battleAbilityType.chargeAdditional.length; i++) {
                    BattleAbilityType.ChargeAdditional chargeAdditional = battleAbilityType.chargeAdditional[i];
                    maxCharge = calcAbilityMaxCharge(chargeAdditional.abilityType);
                    if (charge < maxCharge) {
                        battleAbilityType = prevBattleAbilityType;
                        return battleAbilityType;
                    }
                    charge -= maxCharge;
                    prevBattleAbilityType = chargeAdditional.abilityType;
                }
                battleAbilityType = battleAbilityType.chargeAdditional[battleAbilityType.chargeAdditional.length - 1].abilityType;
            }
        }

        return battleAbilityType;
    }
    
    /**
     * Returns the tier currently being filled, using <= in place of <. With tiers of 1000, 500 and
     * 700: a charge of 1200 or 1500 gives the first additional type, 1600 gives the second, and a
     * charge of 1000 or less gives the base type.
     */
    public BattleAbilityType getBattleAbilityTypeNext(
            BattleAbilityHolderForSlot battleAbilityHolderForSlot) {
        BattleAbilityType battleAbilityType = battleAbilityHolderForSlot.getBaseBattleAbilityType();   
        
        if (battleAbilityType.chargeAdditional.length != 0) {
            int charge = battleAbilityHolderForSlot.chargeAccumulated;
            int maxCharge = calcAbilityMaxCharge(battleAbilityType);
            if (charge > maxCharge) {
                charge -= maxCharge;
                for (int i = 0; i < battleAbilityType.chargeAdditional.length; i++) {
                    BattleAbilityType.ChargeAdditional chargeAdditional = battleAbilityType.chargeAdditional[i];
                    maxCharge = calcAbilityMaxCharge(chargeAdditional.abilityType);
                    if (charge <= maxCharge) {
                        battleAbilityType = chargeAdditional.abilityType;
                        return battleAbilityType;
                    }
                    charge -= maxCharge;
                }
                battleAbilityType = battleAbilityType.chargeAdditional[battleAbilityType.chargeAdditional.length - 1].abilityType;
            }
        }

        return battleAbilityType;
    }
    
    /**
     * Both delegate to the type with this unit's environmentMould, so they depend on the last
     * actualizeEnvironmentMould call.
     */
    public int calcAbilityMaxCharge(BattleAbilityType battleAbilityType) {
        return battleAbilityType.getMaxCharge(environmentMould);
    }

    public int calcAbilityDistance(BattleAbilityType battleAbilityType) {
        return battleAbilityType.getDistanceGp(environmentMould);
    }
    
    /**
     * The auto-attack holder is looked up under a Byte key, and a holder must exist for that slot
     * because the result is dereferenced.
     */
    public BattleAbilityType getAutoAtackAbility() {
        BattleAbilityHolderForSlot abilityHolderForSlot = (BattleAbilityHolderForSlot)abilitiesOwner.bottlesBySlot.get(
                new Byte((byte) BattleSettings.abilityAutoAtackSlotInd));
        return getBattleAbilityTypeActual(abilityHolderForSlot);
    }
    
    public long getAutoAtackAbilityDistance() {
        BattleAbilityHolderForSlot abilityHolderForSlot = (BattleAbilityHolderForSlot)abilitiesOwner.bottlesBySlot.get(
                new Byte((byte) BattleSettings.abilityAutoAtackSlotInd));
        return calcAbilityDistance(getBattleAbilityTypeActual(abilityHolderForSlot));
    }
    
    /**
     * Uses the caster's mould stored in the sticker, not this unit's own mould.
     */
    public int calcAbilityAcidPower(BattleAbilitySticker battleAbilitySticker) {
        return battleAbilitySticker.battleAbilityType.getAcidPower(battleAbilitySticker.ownerEnvironmentMould);
    }
    
    /**
     * The result carries a factor of 1000, the scale heal and hit accumulate in. For example, a
     * ratio of 500, hitPower0P of 40 and a fixed value of 2 give 20000 + 2000 = 22000; with
     * gpEffects[12] at 200 this becomes 26400.
     */
    public int calcAbilityRegenPower(BattleAbilitySticker battleAbilitySticker) {
        long res = (int)(battleAbilitySticker.battleAbilityType.regenPowerDamageRatio3P * 1000L * 
                battleAbilitySticker.ownerEnvironmentMould.battleParams.hitPower0P / 1000L + 
                battleAbilitySticker.battleAbilityType.regenPowerFixed * 1000L);
        if (gpEffects != null)
            res = (gpEffects[12] + 1000) * res / 1000;
        return (int)res;
    }
    
    /**
     * For stun types with a modifier table, the time is cut by gpEffects[13] percent; for example,
     * 2000 with 25 becomes 1500.
     */
    public int calcAbilityStickedTime(BattleAbilitySticker battleAbilitySticker) {
        long res = battleAbilitySticker.battleAbilityType.sticksForTime;
        if (battleAbilitySticker.battleAbilityType.stun && gpEffects != null)
            res = (100 - gpEffects[13]) * res / 100;
        return (int)res;
    }
    
    /**
     * Rebuilds the mould from the current side, the counts of nearby enemies and friends, the
     * modifier table and the applied-ability sums; it must run again after params or applied
     * abilities change.
     */
    public void actualizeEnvironmentMould(Battle hisBattle) {
        
        // Index 0 holds the enemy count and index 1 the friend count, as assigned below.
        int[] cEF = hisBattle.getEnemiesFriendsCount(this);
        
        environmentMould.unitSide = side;
        environmentMould.friendsCount = cEF[1];
        environmentMould.enemiesCount = cEF[0];
        
        if (this.gpEffects != null) {
            environmentMould.gpEffects = new int[this.gpEffects.length];
            System.arraycopy(this.gpEffects, 0, environmentMould.gpEffects, 0, this.gpEffects.length);
        } else
            environmentMould.gpEffects = null;
        
        environmentMould.changeDamage = this.stickedAbilitiesSum.changeDamage;
        environmentMould.changeRange = this.stickedAbilitiesSum.changeRange;
        environmentMould.changeSpeed = this.stickedAbilitiesSum.changeSpeed;
        
        // A clone is changed below, so this.params keeps its base values.
        environmentMould.battleParams = this.params.cloneTo();
        
        environmentMould.battleParams.speedRunGpPer1000Sec[0] = (int)MathGame.percentLogicPropotionalCorrect(
                environmentMould.battleParams.speedRunGpPer1000Sec[0], 
                this.stickedAbilitiesSum.changeMove);
        environmentMould.battleParams.speedRunGpPer1000Sec[1] = (int)MathGame.percentLogicPropotionalCorrect(
                environmentMould.battleParams.speedRunGpPer1000Sec[1], 
                this.stickedAbilitiesSum.changeMove);
        
        environmentMould.battleParams.hitsPer1000Sec = (int)MathGame.percentLogicPropotionalCorrect(
                environmentMould.battleParams.hitsPer1000Sec, 
                this.stickedAbilitiesSum.changeSpeed);
        
        environmentMould.battleParams.hitDistanceGp = (int)MathGame.percentLogicPropotionalCorrect(
                environmentMould.battleParams.hitDistanceGp,  
                this.stickedAbilitiesSum.changeRange);
        
        environmentMould.battleParams.damageIncForNearFriendsPerc += this.stickedAbilitiesSum.changeDamageIncForNearFriendsPerc;
        environmentMould.battleParams.damageDecForNearEnemysPerc += this.stickedAbilitiesSum.changeDamageDecForNearEnemysPerc;
        environmentMould.battleParams.kickbackPowerPerc += this.stickedAbilitiesSum.changeAnswerPowerPerc;
        
        environmentMould.battleParams.atackValue = (int)MathGame.percentLogicPropotionalCorrect(
                environmentMould.battleParams.atackValue, 
                this.stickedAbilitiesSum.changeAtack);
        environmentMould.battleParams.defenseValue = (int)MathGame.percentLogicPropotionalCorrect(
                environmentMould.battleParams.defenseValue, 
                this.stickedAbilitiesSum.changeDefence);
        // fix is applied after the percentage changes and again after hit power is recomputed with
        // them.
        environmentMould.battleParams.fix();   
        
        environmentMould.battleParams.hitPower0P = (int)BattleAbilityType.calcDamageWithIncDecByEnvironment(environmentMould.battleParams.hitPower0P, stickedAbilitiesSum, environmentMould, true, false);
        environmentMould.battleParams.fix();
    }
    
    //Bounsing :
    
    public long bouncingPartialLeft;
    
    /**
     * Collision half-sizes scaled by the remaining bouncing part relative to the maximum.
     */
    public int bouncingSenseHWidth;
    public int bouncingSenseHHeight;
    
    public long getBouncingPartialLeft() {
        return bouncingPartialLeft;
    }
    
    /**
     * Raises the value to half the maximum only when it is below half. With a maximum of 10, a
     * value of 3 becomes 5, while a value of 5 stays.
     */
    public void tryRestorePartiallyBouncingPartialLeft() {
        if (bouncingPartialLeft*2 < BattleSettings.bouncingSenseMaxPartValue)
            setBouncingPartialLeft(BattleSettings.bouncingSenseMaxPartValue/2);
    }
    
    public void resetBouncingPartialLeft() {
        setBouncingPartialLeft(BattleSettings.bouncingSenseMaxPartValue);
    }
    
    /**
     * Decrements by one with a floor of 0.
     */
    public void decBouncingPartialLeft() {
        if (bouncingPartialLeft > 0)
            setBouncingPartialLeft(bouncingPartialLeft - 1);
    }
    
    /**
     * Sizes are recomputed only on a real change; for example, at half the maximum each half-size
     * is half of CD_HW or CD_HH.
     */
    public void setBouncingPartialLeft(long value) {
        if (bouncingPartialLeft != value) {
            bouncingPartialLeft = value;
            bouncingSenseHWidth  = (int)(bouncingPartialLeft * BattleSettings.CD_HW /
                    BattleSettings.bouncingSenseMaxPartValue);
            bouncingSenseHHeight = (int)(bouncingPartialLeft * BattleSettings.CD_HH /
                    BattleSettings.bouncingSenseMaxPartValue);
        }
    } 
    
    //transformation:
    
    public void transformWithHystory(BattleUnit toUnit, int time) {
        // Only the first transformation takes a snapshot, so chained transformations still revert
        // to the original look; a repeated call only resets the time and adds the new unit on top.
        if (!transfromationActive) {
            transformationBackUnit = new BattleUnit(cx, cy, cdW, cdH);
            transformationBackUnit.transfromToUnit(this, true);
        }
        transformationLeftTime = time;
        transfromationActive = true;
        transfromToUnit(toUnit, false);
    }
    
    /**
     * Restores with fullReplace from the snapshot and drops it; it does nothing when no
     * transformation is active.
     */
    public void transformBack() {
        if (transfromationActive) {
            transformationLeftTime = 0;
            transfromationActive = false;
            transfromToUnit(transformationBackUnit, true);
            transformationBackUnit = null;
        }
    }
    
    /**
     * Copies the look, graphic and parameters, and keeps the health fraction in thousandths.
     * Without fullReplace, MaxCount, attack and defense are added to the current values. Example:
     * 30/120 is 250 thousandths; adding 80 gives a maximum of 200 and current health of 50.
     */
    public void transfromToUnit(BattleUnit toUnit, boolean fullReplace) {

        BodyInd = toUnit.BodyInd;
        HeadInd = toUnit.HeadInd;
        drawType = toUnit.drawType;
        
        long wasHealthPart = this.CurCount * 1000 /this.MaxCount;
        if (fullReplace)
            this.MaxCount = toUnit.MaxCount;
        else
            this.MaxCount += toUnit.MaxCount;
        
        this.CurCount = this.MaxCount * wasHealthPart / 1000;
        if (this.CurCount > this.MaxCount)
            this.CurCount = this.MaxCount;
        
        this.healthAnimReset();
        
        BattleParams tmp = toUnit.params.cloneTo();
        if (!fullReplace) {
            tmp.atackValue += this.params.atackValue;
            tmp.defenseValue += this.params.defenseValue;
        }
        this.params = tmp;
        
        
        this.strategGraphic = toUnit.strategGraphic.makeClone();
        // Padding caches belong to the old graphic and are rebuilt by getPaddings.
        paddingsCachLeft = null;
        paddingsCachRight = null;
    }
    
    public int getVertOffsetForEffects(int inc) {
        return MobUnitsHelper.getUnitInfoVerticalOffset(drawType, BodyInd, HeadInd, strategGraphic) + inc;
    }
    
    public int getHorizOffsetForEffects() {
        return MobUnitsHelper.getUnitHorizHalf(drawType, BodyInd, HeadInd, strategGraphic);
    }
    
    /**
     * hit uses color 0 and heal uses color 1; a null text shows only the image.
     */
    public void addHeartEffect(byte color, String text, ImageLevelAreaDesc postfix1Image) {
        drawHeartEffectsList.addElement(new BattleDrawHeartEffect(
                color,
                text,
                postfix1Image, 
                null, //postfix2Image, 
                getVertOffsetForEffects(0) / 2,
                getVertOffsetForEffects(GPHelper.ptsToGp(-8))));
    }

    /**
     * Lays buff icons out three per row. The first icon of a row is centred, the second sits to
     * its left and the third to its right, and every fourth icon starts a row above, raised by the
     * tallest icon of the previous row.
     */
    public void addDrawBuff(ImageLevelAreaDesc image) {
        if (drawBuffsList.size() == 0) {
            lastBufPosVert = getVertOffsetForEffects(GPHelper.ptsToGp(-3));
            lastBufMaxHeight = image.rhGp;
            lastBufWidth = image.frWGp;
        } else {
            if ((drawBuffsList.size() % 3) == 0) {
                lastBufPosVert -= lastBufMaxHeight;
                lastBufMaxHeight = image.rhGp; 
                lastBufWidth = image.frWGp;
            }
        }
        if (image.rhGp > lastBufMaxHeight)
            lastBufMaxHeight = image.rhGp;
        
        BattleDrawBuffEffect buffEffect = null;
        switch (drawBuffsList.size() % 3) {
            case 0:
                buffEffect = new BattleDrawBuffEffect(
                        image, -lastBufWidth/2, lastBufPosVert);
                break;
            case 1:
                buffEffect = new BattleDrawBuffEffect(
                        image, -lastBufWidth/2-image.frWGp, lastBufPosVert);
                break;
            case 2:
                buffEffect = new BattleDrawBuffEffect(
                        image, lastBufWidth/2, lastBufPosVert);
                break;
        }
        drawBuffsList.addElement(buffEffect);
    }
    
    /**
     * Iterates backwards so removing a finished entry does not skip the next one.
     */
    public void animateDrawBuffs(int time) {
        int i, l;
        l = drawBuffsList.size();
        for (i = l - 1; i >= 0; i--) {
            BattleDrawBuffEffect eff = (BattleDrawBuffEffect)drawBuffsList.elementAt(i);
            if (eff.animate(time))
                drawBuffsList.removeElementAt(i);
        }
        l = drawHeartEffectsList.size();
        for (i = l - 1; i >= 0; i--) {
            BattleDrawHeartEffect eff = (BattleDrawHeartEffect)drawHeartEffectsList.elementAt(i);
            if (eff.animate(time))
                drawHeartEffectsList.removeElementAt(i);
        }
    }
    
    /**
     * Buff icons are hidden once the unit is dead, while floating numbers keep drawing. When a
     * number reports a vertical offset, all entries before it are shifted by that offset.
     */
    public void drawDrawBuffs(GPCanvas g, int cx, int cy) {
        if (!Dead) {
            for (int i = drawBuffsList.size() - 1; i >= 0; i--) {
                BattleDrawBuffEffect eff = (BattleDrawBuffEffect)drawBuffsList.elementAt(i);
                eff.draw(g, cx, cy);
            }
        }
        
        for (int i = 0, l = drawHeartEffectsList.size(); i < l; i++) {
            BattleDrawHeartEffect eff = (BattleDrawHeartEffect)drawHeartEffectsList.elementAt(i);
            int offY = eff.draw(Com.cameraBattle, g, cx, cy);
            if (offY != 0)
                for (int j = 0; j < i; j++) {
                    BattleDrawHeartEffect eff2 = (BattleDrawHeartEffect)drawHeartEffectsList.elementAt(j);
                    eff2.toYOffset += offY;
                }
        }
    }
    
    // Effects :
    
    public void startShacke(){
        // draw reads shakeActive to nudge the sprite, and processAnimation ends the shake after
        // 120 time units.
        shakeActive = true;        
        shakeTime = 0;
    }    
    
    /**
     * Recoil of 300 time units: the sprite moves up 2 and one unit toward the hit side.
     */
    public void startOffHit(boolean leftOfRight) {
        leftOffHitTime = 300;
        addYOffHit = -2;
        if (leftOfRight) {
            addXOffHit = -1;
        } else {
            addXOffHit = 1;
        }
    }
    
    /**
     * A non-positive time leaves the unit not inerted; in either case the current move path is
     * disabled.
     */
    public void addIntertion(int[] inertVect, int inertTime) {
        btl_InertVect[0] = inertVect[0];
        btl_InertVect[1] = inertVect[1];
        btl_InertMaxTime = inertTime;        

        btl_InertTimeAcc = 0;
        btl_InertLastTimeX = 0;
        btl_InertLastTimeY = 0;
        btl_Inerted = true; 

        btl_InertTimeAcc = 0;
        btl_InertLastTimeX = 0;
        btl_InertLastTimeY = 0;
        if (btl_InertMaxTime <= 0)
            btl_Inerted = false;
        pathFolower.disableMovePath();
    }

    /**
     * Dead units ignore healing. Amounts below 1000 only accumulate and may show the image alone;
     * for example, 2300 adds 2 points and keeps 300, clamped to getMaxHealthReal.
     */
    public void heal(long HealValue, ImageLevelAreaDesc effectImage) {
        if (!Dead) {
            btl_HealAccum += HealValue;
            long pr = btl_HealAccum / 1000;
            if (pr > 0) {
                btl_HealAccum = btl_HealAccum % 1000;
                addHeartEffect((byte)1, String.valueOf(pr), effectImage);

                healthAnimPrepare();
                
                CurCount += pr;
                long mCount = getMaxHealthReal();
                if (CurCount > mCount) {
                    CurCount = mCount;
                }
            } else {
                if (effectImage != null) {
                    addHeartEffect((byte)1, null, effectImage);
                }
            }
        }
    }
    
    /**
     * Sprites are fetched by index from the server-provided additions; NONE or an unknown code
     * gives null.
     */
    public static ImageLevelAreaDesc getImageForAtackSpecialEffect(byte atackEffect) {
        ImageLevelAreaDesc effectImage = null;
        switch (atackEffect) {
            case ATACK_SPEC_EFFECT_DODGE:
                effectImage = ImagesGlobal.getSpriteAddingFromServer(49);
                break;
            case ATACK_SPEC_EFFECT_BLOCK:
                effectImage = ImagesGlobal.getSpriteAddingFromServer(48);
                break;
            case ATACK_SPEC_EFFECT_KRIT:
                effectImage = ImagesGlobal.getSpriteAddingFromServer(50);
                break;
        }
        return effectImage;
    }
    
    /**
     * Dead units ignore hits. For example, 1500 on top of an accumulated 700 makes 2200, applying
     * 2 points and keeping 200. Reaching 0 health kills the unit with battle notification;
     * otherwise the hurt sound plays.
     */
    public void hit(Battle battle, long HitValue, ImageLevelAreaDesc effectImage, String reason) {
        if (!Dead) {
            btl_HitAccum += HitValue;
            if (btl_HitAccum < 0) {
                btl_HitAccum = -btl_HitAccum;
                btl_HitAccum = -btl_HitAccum;                
            }
            long pr = btl_HitAccum / 1000;
            
            if (HitValue > 0)
                abilitiesAddChargeByHitMe();
            
            if (pr > 0) {
                
                btl_HitAccum = btl_HitAccum % 1000;
                addHeartEffect((byte)0, String.valueOf(pr), effectImage);

                this.healthAnimPrepare();                
                CurCount -= pr;

                if (CurCount <= 0) {
                    CurCount = 0;
                    kill(battle, true);
                } else {
                    SoundManager.instance.play(SoundManager.instance.soundPoolBattle, soundOnHeart,
                    		null, true, false);
                }
            } else {
                if (effectImage != null) {
                    addHeartEffect((byte)0, null, effectImage);
                }
            }
        }
    }
    
    /**
     * The death sound plays even when notify is false; only notify with a non-null battle reports
     * the death.
     */
    public void kill(Battle battle, boolean notify) {
    	SoundManager.instance.play(SoundManager.instance.soundPoolBattle, soundOnDeath,
    			null, true, false);
        setDead();
        if (notify && battle != null)
        {
            battle.unitDead(hisInd);
        }
    }
    
    /**
     * Resetting the timer makes the dying animation start from its first frame.
     */
    public void setDead() {
        Dead = true;
        deadTimer = 0;
    }
    
    /**
     * Hit recoil and shake advance only while the unit is alive; the heart overlay, health trail
     * and effect lists keep running after death.
     */
    public void processAnimation(int timeDouble) {
        animateDrawBuffs(timeDouble);
        
        if (drawHeartInd >= 0) {
            drawHeartTime += timeDouble;
            if (ImagesGlobal.addingAnimSprites[drawHeartInd].isLastFrame(drawHeartTime))
                drawHeartInd = -1;
        }
        
        if (healthAnimFromBarWidth >= 0) {
            healthAnimTimeAccum += timeDouble;
            if (healthAnimTimeAccum >= HEALTH_ANIMATION_TOTAL_TIME)
                healthAnimFromBarWidth = -1;
        }
        
        if (!Dead) {
            if (shakeActive){
                shakeTime += timeDouble;
                if (shakeTime >= 120){
                    shakeActive = false;
                }
            }

            leftOffHitTime -= timeDouble;
            if (leftOffHitTime <= 0) {
                leftOffHitTime = 0;
                addXOffHit = 0;
                addYOffHit = 0;
            }
        }

    }
    
    /**
     * The fill fades from green to red as health drops. For example, 75 of 100 gives red 64 and
     * green 255, while 25 of 100 gives red 255 and green 127; a maximum below 1 is treated as 1.
     */
    public void drawLife(GPCanvas g, int dx, int dy, boolean isEnemy) {
        long curHealthMaxCount = getMaxHealthReal();
        long drawLifeCount = Math.max(0, Math.min(CurCount, curHealthMaxCount));

        g.setColorRGB(0x00000000);
        int h;
        if (isEnemy)
            h = BattleSettings.c_LifeBarHeightEnemys;
        else
            h = BattleSettings.c_LifeBarHeight;
        // A black background covers the full bar width first.
        g.fillRect(dx - BattleSettings.c_LifeBarHWidth, dy - h, BattleSettings.c_LifeBarWidth, h);
        
        int green, red;

        long maxLifeCount = Math.max(curHealthMaxCount, 1);
        if (drawLifeCount > maxLifeCount / 2) {
            green = 255;
            red = Math.max(0, (int)(-drawLifeCount * 255 / maxLifeCount + 255));
        } else {
            red = 255;
            green = Math.max(0, (int)(255 * drawLifeCount * 2 / maxLifeCount));
        }
        g.setColor(red, green, 0);
        
        int lifeWidth = calcLifeCurBarWidth(drawLifeCount, maxLifeCount);
        int barLeft = dx - BattleSettings.c_LifeBarHWidth;
        int barTop = dy - h;
        g.fillRect(barLeft, barTop, lifeWidth, h);
        
        // When health dropped, the old width shows as a red strip past the fill. When it rose, the
        // newly gained part of the fill is redrawn in green.
        if (healthAnimFromBarWidth >= 0) {             
            int animateWidth = calcLifeCurAnimateBarWidth(lifeWidth); 
            
            int deltaWidth = animateWidth - lifeWidth;
            
            if (deltaWidth >= 0) {
                g.setColor(213, 28, 13);

                g.fillRect(barLeft + lifeWidth, barTop, deltaWidth, h);
            } else {
                g.setColor(18, 121, 15);
                g.fillRect(barLeft + lifeWidth + deltaWidth, barTop, -deltaWidth, h);
            } 
        }

        // A white 1-pt marker sits at the end of the fill.
        g.setColorRGB(0x00FFFFFF);
        g.fillRect(
                barLeft + lifeWidth - GPHelper.ptsToGp(1),
                barTop - GPHelper.ptsToGp(1), 
                GPHelper.ptsToGp(1), 
                (h + GPHelper.ptsToGp(2)));
    }
    
    private int calcLifeCurBarWidth() {
        long curHealthMaxCount = Math.max(1, getMaxHealthReal());
        return calcLifeCurBarWidth(Math.max(0, Math.min(CurCount, curHealthMaxCount)), curHealthMaxCount);
    }

    private int calcLifeCurBarWidth(long curLifeCount) {
        return calcLifeCurBarWidth(curLifeCount, Math.max(1, getMaxHealthReal()));
    }
    
    /**
     * Adds a 1-pt minimum, so even 0 health shows a sliver; the rest of the bar is scaled by the
     * health fraction.
     */
    private int calcLifeCurBarWidth(long curLifeCount, long maxLifeCount) {
        return Math.max(0, (int) (
                GPHelper.ptsToGp(1) + 
                ((BattleSettings.c_LifeBarWidth - GPHelper.ptsToGp(1)) * (curLifeCount) / maxLifeCount)));
    }

    private int calcLifeCurAnimateBarWidth() {
        return calcLifeCurAnimateBarWidth(calcLifeCurBarWidth());
    }

    private int calcLifeCurAnimateBarWidth(long curLifeCount, long maxLifeCount) {
        return calcLifeCurAnimateBarWidth(calcLifeCurBarWidth(curLifeCount, maxLifeCount));
    }
    
    /**
     * Adds the trail delta, held in full for PROCESS_TIME and then shrunk linearly toward 0.
     */
    private int calcLifeCurAnimateBarWidth(int lifeCurBarWidth) {
        if (healthAnimFromBarWidth >= 0) {                
            int deltaWidth = healthAnimFromBarWidth - lifeCurBarWidth;
        
            if (healthAnimTimeAccum >= HEALTH_ANIMATION_PROCESS_TIME) {                
                deltaWidth = (int)(deltaWidth * (HEALTH_ANIMATION_PROCESS_TIME - 
                        (healthAnimTimeAccum - HEALTH_ANIMATION_PROCESS_TIME)) / 
                        HEALTH_ANIMATION_PROCESS_TIME);
            }         
            lifeCurBarWidth += deltaWidth;
        }          
        return lifeCurBarWidth;
    }
    
    /**
     * A sticker whose sprite index resolves to null draws nothing; the frame follows the sticker's
     * stickedTime.
     */
    public void drawAbilitiesEffects(GPCanvas g, int dx, int dy) {
        for (int i = 0; i < stickedAbilities.size(); i++) {
            BattleAbilitySticker ability = (BattleAbilitySticker) stickedAbilities.elementAt(i);
            ImageLevelAreaDesc sprite = ImagesGlobal.getSpriteAddingFromServer(
                    ability.battleAbilityType.spriteIndStickedEffectOnUnit);
            if (sprite != null)
                sprite.drawWithBase(
                        g, dx, dy, 
                        ability.stickedTime, 
                        true, 0);
        }
    }
    
    // Sounds [begin]
    public Sound soundOnHeart;
    public Sound soundOnDeath;
    
    public void drawEffects(GPCanvas g, int dx, int dy, Battle battle) {
        drawDrawBuffs(g, dx, dy);
    }

    public AnimSprite getSpriteForDying() {
        return playersAvatar ? ImagesGlobal.spriteDeathHero : ImagesGlobal.spriteDeathMob;
    }

    public GPSprite getImageForDead() {
        return playersAvatar ? ImagesGlobal.deadHero : ImagesGlobal.deadMob;
    }
    
    /**
     * COVER_TYPE_NONE when there is no player member; the player's own units come before the side
     * check.
     */
    public int getCoverType(Battle battle) {
        if (battle.getPlayerMember() == null) {
            return COVER_TYPE_NONE;
        } else {
            if (hisBattleMemberId == battle.getPlayerMember().id) {
                return COVER_TYPE_MY;
            } else {
            	return side == battle.getPlayerMember().side ? COVER_TYPE_FRIEND : COVER_TYPE_ENEMY;
            }
        }
    }
    
    /**
     * Living units draw with the recoil offset; the dying and dead sprites use the raw position.
     */
    public void draw(GPCanvas g, int drawUndoneActionServerImageIndex, Battle battle) {
        
        int nX = cx + addXOffHit;
        int nY = cy + addYOffHit;

        if (!Dead) {
        	if (battle != null) {
        		int coverType = getCoverType(battle);
        		switch (coverType) {
        			case COVER_TYPE_FRIEND:
                        ImagesGlobal.addingAnimSprites[13].drawCenterJitCorrection(g, nX, nY, 0);
        				break;
        			case COVER_TYPE_ENEMY:
                        ImagesGlobal.addingAnimSprites[12].drawCenterJitCorrection(g, nX, nY, 0);
        				break;
        			case COVER_TYPE_MY:
                        ImagesGlobal.addingAnimSprites[14].drawCenterJitCorrection(g, nX, nY, 0);
        				break;
        		}
        	}
        			
            byte addOffX = 0, addOffY = 0;
            
            // Only directions 0 and 1 get a shake offset.
            if (shakeActive){
                switch (watchDirection) {
                case 0:
                    addOffX = -1;
                    addOffY = -1;
                    break;
                case 1:
                    addOffX = 1;
                    addOffY = -1;
                    break;
                }
            }

            int topPadding = 0;
            
            // drawType 0 bobs: during an animated attack or while idle the head moves every 333
            // time units, and while walking the body drops 2 every other 200.
            switch (drawType) {
			case 0: {
				int addB = 0;
				int addH = 0;
				if (activeAbility != null
						&& activeAbility.battleAbilityType.useAnimationIndex >= 0) {
					if ((activeAbilityTimeAccumulator / 333) % 2 == 1)
						addH = 1;
				} else if (isWalkOrStay) {
					if ((walkStayAnimationTime / 200) % 2 == 0)
						addB = -2;
				} else {
					if ((walkStayAnimationTime / 333) % 2 == 1)
						addH = 1;
				}
				MobUnitsHelper.draw(g, nX + addOffX, nY, 
								BodyInd,
								HeadInd, 
								watchDirection, 
								addB + addOffY - cz,
								addH);			
				
				topPadding = MobUnitsHelper.getPaddings(
						BodyInd,
						HeadInd, 
						watchDirection)[2];
				break;
			}
			case 1:
				strategGraphic.draw(g, nX + addOffX, nY, watchDirection,
						getCurrentAnimationState(),
						getCurrentAnimationTime(),
						activeAbility == null || activeAbility.battleAbilityType.useAnimationIndex < 0,
						(short)(addOffY - cz));
				topPadding = strategGraphic.getPaddings(watchDirection,
						StrategAnimGroup.ANIMATION_STATE_STAY,
						false)[2];
				break;
			}
            
            drawAbilitiesEffects(g, nX, nY);
            
            // The overlay sits at half the sprite's top padding; side 0 passes transform 2, the
            // same value the dead image uses for direction 0.
            if (drawHeartInd >= 0) {
            	ImageLevelAreaDesc sprite = ImagesGlobal.addingAnimSprites[drawHeartInd];
            	sprite.drawCenter(g, 
            			nX, 
            			nY - topPadding / 2, 
            			sprite.getFrameIndex(this.drawHeartTime, false), 
            			drawHeartFromSide == 0 ? 2 : 0);
            }
            
            // Without a player member every unit gets the non-enemy bar height.
            boolean isEnemy = (battle != null && battle.getPlayerMember() != null && side != battle.getPlayerMember().side);
            
            drawLife(g, nX, nY + MobUnitsHelper.getUnitInfoVerticalOffset(drawType, BodyInd, HeadInd, strategGraphic), isEnemy);
            if (battle != null) {
            	// The undone-action icon is drawn only above the player's own avatar, and only for
            	// an index above -1.
            	if (this.playersAvatar && battle.getPlayerMember() != null && hisBattleMemberId == battle.getPlayerMember().id) {
                    if (drawUndoneActionServerImageIndex > -1) {
                        ImageLevelAreaDesc animSprite = ImagesGlobal.addingAnimSprites[drawUndoneActionServerImageIndex];
                        animSprite.draw(g,  
                                nX - animSprite.centerOffXGp, nY - topPadding - 2 - animSprite.rhGp, 0);
                    }
            	}
            }
            drawEffects(g, nX, nY, battle);
        } else {   
        	// Plays the dying animation until its last frame by deadTimer, then shows the static
        	// dead image.
        	if (!getSpriteForDying().isLastFrameByTime(
        			deadTimer)) {
        		ImagesGlobal.addingAnimSprites[1].drawCenter(g, cx, cy, 0);
        		AnimSprite sprite = getSpriteForDying();
        		sprite.draw(g, 
        				deadTimer, 
        				false, 
        				cx - sprite.swHalfGp, cy - sprite.shGp + GPHelper.ptsToGp(9), 
        				watchDirection == 0);
        	} else {
                GPSprite img = getImageForDead();
                g.drawRegion(
                        img, 
                        0, 0, 
                        img.sizeGp.widthGp, img.sizeGp.heightGp,
                        (watchDirection == 0) ? 2 : 0,
                        cx - img.sizeGp.widthGp / 2, 
                        cy - img.sizeGp.heightGp + GPHelper.ptsToGp(9), 
                        0);                	
        	}
            drawEffects(g, nX, nY, battle);
        }
    }

    /**
     * Both helpers pick the attack animation only while an active ability has an animation index.
     */
    private long getCurrentAnimationTime(){
    	return (activeAbility != null  && activeAbility.battleAbilityType.useAnimationIndex >= 0) ?
    			activeAbilityTimeAccumulator : 
    			walkStayAnimationTime;
    }
    
    private byte getCurrentAnimationState(){
    	return (activeAbility != null  && activeAbility.battleAbilityType.useAnimationIndex >= 0) ?
    			StrategAnimGroup.ANIMATION_STATE_ATACK :
    			(isWalkOrStay ? StrategAnimGroup.ANIMATION_STATE_WALK : StrategAnimGroup.ANIMATION_STATE_STAY);
    }
    
    //--------- optimization references:
    
    private int[] paddingsCachLeft = null;
    private int[] paddingsCachRight = null;
    
    /**
     * Caches paddings for each of directions 1 and 0 and returns the cached array itself. Any
     * other direction gets a new zero array that is not cached; transfromToUnit clears the caches.
     */
    public int[] getPaddings() {
        if ( watchDirection == 1) {
            if (paddingsCachLeft == null) {
            	switch (drawType) {
				case 0:
					paddingsCachLeft = MobUnitsHelper.getPaddings(
							BodyInd,
							HeadInd, 
							watchDirection);
					break;
				case 1:
					paddingsCachLeft = strategGraphic.getPaddings(watchDirection,
																  StrategAnimGroup.ANIMATION_STATE_STAY,
																  false);
					break;
				default:
					paddingsCachLeft = new int[]{
							Tile.sizeHalf.widthGp,
							Tile.sizeHalf.widthGp,
							Tile.size.heightGp,
							0};
					break;
				}
            }
            return paddingsCachLeft;
        } else if (watchDirection == 0) {
            if (paddingsCachRight == null) {
            	switch (drawType) {
				case 0:
	                paddingsCachRight = MobUnitsHelper.getPaddings(
	                        BodyInd,
	                        HeadInd, 
	                        watchDirection);
					break;
				case 1:
					paddingsCachRight = strategGraphic.getPaddings(watchDirection,
																  StrategAnimGroup.ANIMATION_STATE_STAY,
																  false);
					break;
				default:
					paddingsCachRight = new int[]{
							Tile.sizeHalf.widthGp,
							Tile.sizeHalf.widthGp,
							Tile.size.heightGp,
							0};
					break;
				}
            }
            return paddingsCachRight;
        }
        return new int[4];
    }
    
    public int getXForCamera() {
        return cx;
    }
    
    /**
     * Shifts the camera point by half the difference between padding entries 2 and 3, which draw
     * treats as the top padding.
     */
    public int getYForCamera() {
        int[] paddings = getPaddings();
        return cy - GPHelper.gpJitCorrection((paddings[2] - paddings[3]) / 2);
    }
    
    /**
     * Units with an unknown drawType count every pixel as transparent.
     */
    public boolean isPixelTransporant(int offX, int offY) {
    	boolean pixelTransparent;
		switch (drawType) {
		case 0:
                pixelTransparent = MobUnitsHelper.isPixelTransporant(offX, offY,
                                                                     BodyInd, HeadInd, watchDirection,
                                                                     0,
                                                                     0,
                                                                     false);
			break;
		case 1:
			pixelTransparent = strategGraphic.isPixelTransporant(offX, offY,
																 watchDirection,
																 getCurrentAnimationState(),
																 getCurrentAnimationTime(),
																 activeAbility == null || activeAbility.battleAbilityType.useAnimationIndex < 0,
																 false,
																 0,
																 false);
			break;
		default:
			pixelTransparent = true;
			break;
		}
    	return pixelTransparent;
    }
}
