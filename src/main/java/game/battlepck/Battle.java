/*
 * Simulates a fight tick by tick from queued quantum events and exposes its units, bullets and
 * corpses for drawing. processBattle holds the shared totalLock and turns elapsed
 * Mystery.currentTimeMillis into fixed ticks. Each tickOnce takes one BattleQuantumEvent from
 * quantumEventsAccumed and calls its applyEvents with phases 0 to 3, placed between the unit pass,
 * the bullet pass and the corpse animation. When the queue runs dry before the end, tickOnce
 * snapshots the battle with copyForStoreRestoreTo and keeps ticking on assumed empty quanta; the
 * add-events methods later confirm those guesses, or restore the snapshot and replay. Every random
 * draw in this class that affects units goes through btlRandom, which the snapshot clones, and the
 * drawing methods read the same collections under the same lock.
 */
package game.battlepck;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.lastlimit.map.GameMapExtraBlockerSquare;

import core.Camera;
import core.MRandom;
import core.Mystery;
import core.gprenderer.GPCanvas;

import game.battlepck.client.BattleDrawUnitOrderElement;
import game.battlepck.client.BattleOffscreenIcon;
import game.battlepck.client.BattleSkillCircle;
import game.battlepck.client.BattleTh;
import game.commons.Com;
import game.commons.ImagesGlobal;
import game.commons.SoundManager;
import game.drawables.DrawOrderElementDecor;
import game.drawables.DrawOrderList;
import game.map.Decor;
import game.map.Tile;
import game.map.TileMap;
import game.worldpck.GameSimpleObjectHighlight;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import legacy.ImageLevelAreaDesc;

public class Battle {

    /**
     * Wall-clock length of one simulation step. processActiveState compares it with elapsed
     * Mystery.currentTimeMillis, and every tick adds exactly this amount to battleTime, whatever
     * the playback speed or catch-up state.
     */
    public final int oneTickTime;

    /**
     * Seeded from the stream and cloned into snapshots. A restored battle therefore draws the same
     * sequence for target tie-breaks, crit, block and dodge rolls and damage spread as the run it
     * replaces.
     */
    private MRandom btlRandom;
    /**
     * Start point for correctCoordToAchivable(int, int) and the fallback both variants return when
     * no path can be built; read from the stream.
     */
    private int centerCorrectCoordX;
    private int centerCorrectCoordY;
    /**
     * Only STATE_ACTIVE is handled by processBattle; any other value leaves the battle frozen.
     */
    private int battleState;
    /**
     * Maps Integer hisInd to BattleUnit for lookups, while unitsInOrder holds the same units in
     * insertion order for every simulation pass. Every add or remove must touch both, as
     * addUnitToBattle, innerIterateUnits and the remove-member event do.
     */
    private Hashtable units;
    private Vector unitsInOrder;
    /**
     * Corpse markers shown after units leave; addDeadman keeps at most the newest ten.
     */
    private Vector deadmans;
    private int battleTime;
    /**
     * Last index handed out by addUnitToBattle. It starts at -1 and is incremented before use, so
     * the first unit gets 0 and no unit is ever stored under a negative key.
     */
    private int lastUnitInd;
    /**
     * Ability bullets that are in flight or still playing their explosion, advanced by
     * iterateAbilitiesBullets and removed when canAbilityBulletBeRemoved allows.
     */
    private Vector abilitiesBullets;
    /**
     * Restricted zone read from the stream; onWillBecomeActive installs it on currentMap and rings
     * it with border decor. Snapshots get their own copy through the copy constructor.
     */
    private GameMapExtraBlockerSquare extraBlockerSquare;

    /**
     * Wall-clock time already turned into ticks. -1 means not started, so the first
     * processActiveState call only anchors it to the current time and runs no tick.
     */
    public long lastTickTime;
    /**
     * Number of ticks run so far, read from the stream and copied into snapshots.
     */
    private int curTickInd;

    /**
     * Positive values count ticks run ahead on assumed empty quanta since the snapshot. A negative
     * value makes tickOnce skip that many ticks, counting up to zero. Zero means no speculation is
     * in progress.
     */
    private int emptyQuantumEventsCompensationCount;

    /**
     * Battle copy taken at the first speculative tick, restored when incoming events contradict
     * the assumed empty quanta.
     */
    private Battle emptyQuantumEventsCompensationSavedBattleState;
    /**
     * How many assumed empty quanta incoming batches have confirmed since the snapshot, or since
     * the snapshot was last advanced past them.
     */
    private int emptyQuantumEventsCompensationConfirmedEmptyQuantsCount;
    /**
     * Set when a null quantum event is dequeued or through setWasEnd. Afterwards an empty queue
     * yields empty ticks without speculation, units stop walking, inertia stops, and the
     * pull-apart pass is skipped.
     */
    private boolean wasEnd;

    /**
     * Member id of the local player, read from the stream. It decides which avatar is cached,
     * which sounds play and whose orders are drawn as the player's own.
     */
    private int playerMemberId;
    /**
     * Member whose id equals playerMemberId; null until such a member is read or added, and
     * rebuilt by copyForStoreRestoreTo.
     */
    private BattleMember playerMemberCache;

    /**
     * FIFO of BattleQuantumEvent, one consumed per tick. A null element marks the end of the
     * battle.
     */
    private Vector quantumEventsAccumed;

    /**
     * Members keyed by Integer id, filled from the stream and by the add-member and remove-member
     * events.
     */
    private Hashtable members;
    /**
     * Cached avatar unit of the local player's member; getPlayerAvatar refills it lazily when
     * null.
     */
    private BattleUnit playerAvatar;
    
    public boolean byPvpMatchMaking;
    
    /**
     * With a null stream the battle stays empty and btlRandom stays null; tickOnce builds
     * snapshots this way and then fills them with copyForStoreRestoreTo. The map, the decor pool
     * and the lock are shared, not copied.
     */
    public Battle(TileMap currentMap, Decor[] decorsForRestrictZoneBorder, int oneTickTime, DataInputStream dis,Object totalLock) throws Exception {
        this.decorsForRestrictZoneBorder=decorsForRestrictZoneBorder;
        this.battleState = STATE_ACTIVE;
        this.units = new Hashtable();
        this.unitsInOrder = new Vector();
        this.deadmans = new Vector();
        this.lastTickTime = -1;
        this.lastUnitInd = -1;
        this.oneTickTime = oneTickTime;
        this.curTickInd = 0;
        this.abilitiesBullets = new Vector();
        this.lastUnitInd = -1;
        this.currentMap = currentMap;
        this.emptyQuantumEventsCompensationCount = 0;
        this.emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
        this.emptyQuantumEventsCompensationSavedBattleState = null;
        this.quantumEventsAccumed = new Vector();
        this.playerAvatar = null;
        this.playerMemberCache = null;
        this.wasEnd = false;
        this.members = new Hashtable();
        this.totalLock=totalLock;
        // readFromStream runs last because it replaces the members, units and corpse collections
        // created above.
        if (dis != null) {
            readFromStream(dis);
        }
    }
    
    /**
     * Registers a unit under the next free index and places it at coord, which must hold at least
     * x and y. Side, facing and owner come from the member. For example, a unit of side 0 gets
     * watchDirection 0 and HeadLorR false, while side 1 gets watchDirection 1 and HeadLorR true.
     * The member's hisUnits, units and unitsInOrder all receive the new index.
     */
    public void addUnitToBattle(BattleMember member, BattleUnit unit, int[] coord) {
        lastUnitInd++;
        unit.side = member.side;
        unit.environmentMould.unitSide=member.side;
        unit.hisInd = this.lastUnitInd;
        unit.HeadLorR = member.side == 1;
        unit.LeftRight = member.side;
        unit.hisBattleMemberId = member.id;
        // Even sides face direction 0 and odd sides face direction 1, which iterateUnit treats as
        // facing larger and smaller x respectively.
        unit.watchDirection = (member.side % 2) == 0 ? (byte) 0 : (byte) 1;
        unit.cx = coord[0];
        unit.cy = coord[1];
        member.hisUnits.addElement(new Integer(lastUnitInd));
        // Any member's avatar index is recorded on that member, but only the local player's avatar
        // is cached in playerAvatar.
        if (unit.playersAvatar) {
            member.hisAvatarUnitInd=this.lastUnitInd;
        }
        if (unit.playersAvatar && unit.hisBattleMemberId == playerMemberId) {
            this.playerAvatar = unit;
        }
        this.units.put(new Integer(unit.hisInd), unit);
        this.unitsInOrder.addElement(unit);
    }

    /**
     * Appends a corpse and drops the oldest one once the list grows past ten. For example, the
     * eleventh addition removes the first, so drawing and cloning cost stays bounded.
     */
    public void addDeadman(int cx, int cy, boolean playersAvatar, byte watchDirection, boolean animate) {
        this.deadmans.addElement(new BattleDeadman(cx, cy, playersAvatar, watchDirection, animate));
        if (deadmans.size() > 10) {
            deadmans.removeElementAt(0);
        }
    }

    /**
     * Carries the previous battle's tick clock over so processActiveState does not reset
     * lastTickTime to now. The replay in analyzeAddingEventsByHavingEmptyQuantumEventsCompensation
     * also uses it to put back the clock the restored snapshot overwrote.
     */
    public void setsAfterThisBattleIncomeActualFromPreviousBattle(long prevBattleLastTickTime) {
        lastTickTime = prevBattleLastTickTime;
    }
    /**
     * Map shared with every snapshot of this battle; copyForStoreRestoreTo copies the reference.
     */
    private TileMap currentMap;
    /**
     * Pool from which border decor around the restricted zone is picked; may be null or empty, and
     * then no ring is built.
     */
    private Decor[] decorsForRestrictZoneBorder;
    /**
     * Border decor built by onWillBecomeActive and added to the draw list by iterateGraphicUnits.
     */
    public Vector additionalDrawDecors = new Vector();

    /**
     * Rebuilds the decor ring one tile outside the restricted zone, then installs the zone as the
     * map's extra blocker (null when there is none). For a zone of x 5..7 and y 3..4, it tries the
     * top row x 4..8 at y 2, the side columns x 4 and 8 for y 3..4, and the bottom row x 4..8 at y
     * 5: fourteen candidate tiles.
     */
    public void onWillBecomeActive() {
        additionalDrawDecors.removeAllElements();
        if (this.extraBlockerSquare != null && decorsForRestrictZoneBorder != null && decorsForRestrictZoneBorder.length > 0) {
            // Removing the blocker first means the blocked-tile checks in
            // tryAddAdditionalDrawDecor see the map without this zone.
            currentMap.setExtraBlocker(null);
            // Top row, including both corner tiles.
            for (int x = extraBlockerSquare.getRestrictZoneBelowXTl() - 1; x <= extraBlockerSquare.getRestrictZoneAboveXTl() + 1; x++) {
                tryAddAdditionalDrawDecor(x, extraBlockerSquare.getRestrictZoneBelowYTl() - 1);
            }
            // Left and right columns, corners excluded since the rows cover them.
            for (int y = extraBlockerSquare.getRestrictZoneBelowYTl(); y <= extraBlockerSquare.getRestrictZoneAboveYTl(); y++) {
                tryAddAdditionalDrawDecor(extraBlockerSquare.getRestrictZoneBelowXTl() - 1, y);
                tryAddAdditionalDrawDecor(extraBlockerSquare.getRestrictZoneAboveXTl() + 1, y);
            }
            // Bottom row, including both corner tiles.
            for (int x = extraBlockerSquare.getRestrictZoneBelowXTl() - 1; x <= extraBlockerSquare.getRestrictZoneAboveXTl() + 1; x++) {
                tryAddAdditionalDrawDecor(x, extraBlockerSquare.getRestrictZoneAboveYTl() + 1);
            }
        }
        currentMap.setExtraBlocker(extraBlockerSquare);
    }

    /**
     * Adds one randomly chosen decor centred on tile (x, y) unless that tile is blocked. The pick
     * uses Mystery.randInt, not btlRandom, so building the ring never shifts the simulation's
     * random sequence.
     */
    private void tryAddAdditionalDrawDecor(int x, int y) {
        if (!currentMap.isBlockTl(x, y)) {
            Decor decor = decorsForRestrictZoneBorder[Mystery.randInt(decorsForRestrictZoneBorder.length)];
            int ryGp = TileMap.tlToGpCenterY(y);
            additionalDrawDecors.addElement(DrawOrderElementDecor.getInstance(TileMap.tlToGpCenterX(x), ryGp, decor, false, currentMap, 0, false, false));
        }
    }
    /**
     * The only state processBattle acts on; the constructor starts every battle in it.
     */
    public static final int STATE_ACTIVE = 3;
    public static final int BOTTLES_IN_UNIT_REPEAT_PROTECTION_TIME = 250;
    /**
     * Cap on speculative empty ticks. Once reached, tickOnce stops running ticks, while
     * processActiveState still consumes the wall time for each step.
     */
    public static final int EMPTY_EVENTS_COMPENSATON_MAX_COUNT = 10;
    /**
     * Compared with BattleSettings.battleStyle in iterateUnit to choose how player-controlled
     * units pick targets.
     */
    public static final int BATTLE_STYLE_LEGACY =1;
    public static final int BATTLE_STYLE_MODERN =2;

    /**
     * The whole tick loop runs under totalLock, the same lock taken by the getters, the add-events
     * methods and the drawing methods, so readers that take it never see a half-applied tick.
     */
    public void processBattle() {
        synchronized (totalLock) {
            switch (battleState) {
                case STATE_ACTIVE:
                    processActiveState();
                    break;
            }
        }
    }

    /**
     * Runs as many whole ticks as the elapsed wall time allows and carries the remainder over.
     * With oneTickTime 50, multiplier 1 and no speed-up, 130 ms elapsed gives two ticks, moves
     * lastTickTime by 100 and leaves 30 for the next call. plyabackSpeedMultiplayer must not be
     * zero, since it divides the step.
     */
    public void processActiveState() {
        // First call only anchors the clock, so a fresh battle starts ticking on the following
        // call.
        if (lastTickTime == -1) {
            lastTickTime = Mystery.currentTimeMillis;
        }
        long pr = Mystery.currentTimeMillis;
        long currentFrameTime = pr - lastTickTime;
        // While catch-up ticks remain, each tick takes half the wall time. The simulated time per
        // tick stays oneTickTime because tickOnce is always passed oneTickTime.
        int realTick = oneTickTime;
        if (speedUpForQuantsCount > 0) {
            realTick /= 2;
        }
        // The step is computed once per call, so if speedUpForQuantsCount reaches zero inside the
        // loop, the half step still applies until the next call.
        int fixTick = realTick / plyabackSpeedMultiplayer;
        // Example with speed-up: a step of 25 and 130 ms elapsed runs up to five ticks, each one
        // lowering speedUpForQuantsCount.
        while (currentFrameTime >= fixTick) {
            lastTickTime += fixTick;
            currentFrameTime -= fixTick;
            if (speedUpForQuantsCount > 0) {
                speedUpForQuantsCount--;
            }
            // The result is ignored. false only means the tick was skipped while waiting for
            // events, and its wall time is still consumed.
            if (tickOnce(oneTickTime, true)) {
            }
        }


    }
    public static final int[] ENEMY_SIDE_FAST = new int[]{1, 0};

    /**
     * Picks the quantum event for this tick and applies it. A queued event is used when present; a
     * null element ends the battle and ticks on as empty. With an empty queue before the end, it
     * stalls at the speculation cap, burns one skip while the counter is negative, and otherwise
     * ticks on an empty event. On the first such tick it takes a snapshot. For example, three
     * empty ticks from counter 0 snapshot once and leave the counter at 3. Returns whether a tick
     * actually ran.
     */
    private boolean tickOnce(int realTick, boolean mainBattleObject) {
        BattleQuantumEvent curQuantumEvent = null;
        // An empty queue is the case where the battle has to guess or wait.
        if (quantumEventsAccumed.size() == 0) {
            // After the end nothing more is expected, so empty ticks run without snapshot or
            // counting.
            if (wasEnd) {
                curQuantumEvent = new BattleQuantumEvent(new BattleEvent[0]);
            } else {
                // Too far ahead of confirmed data; wait for events instead of guessing further.
                if (emptyQuantumEventsCompensationCount >= EMPTY_EVENTS_COMPENSATON_MAX_COUNT) {
                    return false;
                }
                // A negative counter is a skip budget: this tick is swallowed and the counter
                // moves one step toward zero.
                if (emptyQuantumEventsCompensationCount < 0) {
                    emptyQuantumEventsCompensationCount++;
                    return false;
                }
                // A failed snapshot makes the tick stall, because speculating without a restore
                // point could not be undone.
                boolean successCopy = true;
                try {
                    // Only the first speculative tick takes a snapshot, so the saved state is the
                    // last one built from confirmed events.
                    if (emptyQuantumEventsCompensationCount == 0) {
                        // Null stream, so the temporary battle reads nothing and gets all of its
                        // state from copyForStoreRestoreTo.
                        Battle tmpBattle = new Battle(currentMap, decorsForRestrictZoneBorder, oneTickTime, null,totalLock);
                        copyForStoreRestoreTo(tmpBattle);
                        emptyQuantumEventsCompensationSavedBattleState = tmpBattle;
                        emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    successCopy = false;
                }
                if (!successCopy) {
                    return false;
                }
                // The guessed quantum carries no events, and the counter records one more tick
                // that incoming data must confirm.
                curQuantumEvent = new BattleQuantumEvent(new BattleEvent[0]);
                emptyQuantumEventsCompensationCount++;
            }
        } else {
            // Consume the head of the FIFO; events are applied strictly in arrival order.
            curQuantumEvent = (BattleQuantumEvent) quantumEventsAccumed.elementAt(0);
            quantumEventsAccumed.removeElementAt(0);
            // A null element is the end marker; the tick still runs, with no events.
            if (curQuantumEvent == null) {
                wasEnd = true;
                curQuantumEvent = new BattleQuantumEvent(new BattleEvent[0]);
            }
            // Real data clears any leftover skip budget but keeps a positive speculation count,
            // which only the add-events analysis may reduce.
            if (emptyQuantumEventsCompensationCount <= 0) {
                emptyQuantumEventsCompensationCount = 0;
            }
        }
        // The fixed order of phases and passes below is what lets a restored snapshot replay the
        // same ticks to the same result. Phase 0 events and processMembers run before battleTime
        // moves, so they see the previous time.
        curQuantumEvent.applyEvents(this, 0);
        processMembers(realTick);
        // Simulated time grows by realTick per tick, independent of the wall-clock step used in
        // processActiveState.
        battleTime += realTick;
        curQuantumEvent.applyEvents(this, 1);
        // Units move and attack after phase 1 events, and bullets launched in this pass are
        // advanced in the same tick by iterateAbilitiesBullets.
        innerIterateUnits(realTick);
        curQuantumEvent.applyEvents(this, 2);
        iterateAbilitiesBullets(realTick);
        curQuantumEvent.applyEvents(this, 3);
        animateSecondaryElements(realTick);

        // Counts ticks actually run; skipped or stalled ticks returned earlier without counting.
        curTickInd++;
        return true;
    }

    /**
     * Advances corpse animations only; units and bullets are handled in their own passes.
     */
    private void animateSecondaryElements(int realTick) {
        for (int i = 0; i < deadmans.size(); i++) {
            BattleDeadman deadman = (BattleDeadman) deadmans.elementAt(i);
            deadman.animate(realTick);
        }
    }

    private void processMembers(int realTick) {

    }

    /**
     * Copies this battle's simulation state into toBattle. It serves both directions: taking a
     * snapshot (live into temporary) and restoring one (saved into live). Members, units, queued
     * events, bullets and corpses are cloned element by element, and the counters array is copied.
     * The map and the saved-snapshot reference are shared. Fields not assigned here, such as
     * oneTickTime, totalLock, the decor pool and the avatar counters, keep the target's own
     * values.
     */
    public void copyForStoreRestoreTo(Battle toBattle) throws Exception {
        toBattle.wasEnd =this.wasEnd;
        toBattle.currentMap =this.currentMap;
        toBattle.centerCorrectCoordX =this.centerCorrectCoordX;
        toBattle.centerCorrectCoordY =this.centerCorrectCoordY;
        toBattle.lastUnitInd =this.lastUnitInd;
        toBattle.battleState =this.battleState;
        // The target gets a clone of the random generator at its current position, so both battles
        // draw the same numbers from here on. The source must already have btlRandom, which holds
        // after readFromStream or a previous copy.
        toBattle.btlRandom =this.btlRandom.cloneTo();
        toBattle.battleTime =this.battleTime;
        toBattle.lastTickTime =this.lastTickTime;
        toBattle.curTickInd =this.curTickInd;
        toBattle.plyabackSpeedMultiplayer =this.plyabackSpeedMultiplayer;
        toBattle.emptyQuantumEventsCompensationCount =this.emptyQuantumEventsCompensationCount;
        toBattle.emptyQuantumEventsCompensationConfirmedEmptyQuantsCount =this.emptyQuantumEventsCompensationConfirmedEmptyQuantsCount;
        // The reference is copied as is; a snapshot taken while another is held points at the same
        // saved battle.
        toBattle.emptyQuantumEventsCompensationSavedBattleState =this.emptyQuantumEventsCompensationSavedBattleState;
        toBattle.byPvpMatchMaking =this.byPvpMatchMaking;
        // The copy constructor gives the target its own square.
        toBattle.extraBlockerSquare =(this.extraBlockerSquare == null) ? null : new GameMapExtraBlockerSquare(this.extraBlockerSquare);
        toBattle.speedUpForQuantsCount =this.speedUpForQuantsCount;
        toBattle.lastFewLeftEventsCountersIndex = this.lastFewLeftEventsCountersIndex;
        // The catch-up history gets a fresh array, so later samples in one battle do not change
        // the other.
        toBattle.lastFewLeftEventsCounters = new int[this.lastFewLeftEventsCounters.length];
        System.arraycopy(this.lastFewLeftEventsCounters, 0, toBattle.lastFewLeftEventsCounters, 0, this.lastFewLeftEventsCounters.length);
        toBattle.playerMemberId =this.playerMemberId;
        // Cleared here and set again below only if a member with the player's id is cloned.
        toBattle.playerMemberCache =null;
        // Members are cloned with toBattle as their owner, so they refer to the battle they now
        // live in.
        toBattle.members.clear();
        Enumeration elements = this.members.elements();
        while (elements.hasMoreElements()) {
            BattleMember el = ((BattleMember) elements.nextElement()).cloneTo(toBattle);
            toBattle.members.put(new Integer(el.id), el);
            if (el.id == this.playerMemberId) {
                toBattle.playerMemberCache = el;
            }
        }
        // The target's previous units are kept aside so each clone can take over state from the
        // old unit with the same index.
        Hashtable wasUnits = toBattle.units;
        toBattle.units =new Hashtable();
        toBattle.unitsInOrder.removeAllElements();
        elements = this.unitsInOrder.elements();
        while (elements.hasMoreElements()) {
            BattleUnit el = (BattleUnit) elements.nextElement();
            Integer hisIndInteger = new Integer(el.hisInd);
            // Each unit is cloned into a fresh BattleUnit, so the two battles never share unit
            // objects.
            BattleUnit clone = el.cloneTo(new BattleUnit(null));
            toBattle.units.put(hisIndInteger, clone);
            toBattle.unitsInOrder.addElement(clone);
            // playerAvatar is pointed at the cloned avatar when one belongs to the player's
            // member.
            if (clone.playersAvatar && clone.hisBattleMemberId == playerMemberId) {
                toBattle.playerAvatar = clone;
            }
            // A matched old unit is removed from wasUnits, so whatever remains there afterwards
            // has no counterpart in the source.
            BattleUnit wasUnit = (BattleUnit) wasUnits.get(hisIndInteger);
            if (wasUnit != null) {
                wasUnits.remove(hisIndInteger);
                // The clone receives data from the unit it replaces, through
                // restoreDataFromActualStateToRestored.
                clone.restoreDataFromActualStateToRestored(wasUnit);
            }
        }
        // Units present in the target but absent from the source, for example ones spawned during
        // speculation, are told they are no longer used.
        elements = wasUnits.elements();
        while (elements.hasMoreElements()) {
            BattleUnit el = (BattleUnit) elements.nextElement();
            el.dropDataInUnusedAfterRestored();
        }

        // Queued events are cloned, so consuming them in one battle does not empty the other's
        // queue.
        toBattle.quantumEventsAccumed.removeAllElements();
        for (int i=0;i<this.quantumEventsAccumed.size();i++ ) {
            BattleQuantumEvent el=(BattleQuantumEvent)this.quantumEventsAccumed.elementAt(i);
            toBattle.quantumEventsAccumed.addElement(el.cloneTo());
        }
        toBattle.abilitiesBullets.removeAllElements();
        for (int i=0;i<this.abilitiesBullets.size();i++) {
            BattleAbilityBullet el=(BattleAbilityBullet)this.abilitiesBullets.elementAt(i);
            toBattle.abilitiesBullets.addElement(el.cloneTo());
        }
        toBattle.deadmans.removeAllElements();
        for (int i = 0; i < deadmans.size(); i++) {
            BattleDeadman el=(BattleDeadman) deadmans.elementAt(i);
            toBattle.deadmans.addElement(el.cloneTo());
        }
    }
    /**
     * Divisor of the wall-clock step in processActiveState; 1 plays in real time, and 2 runs ticks
     * twice as often.
     */
    private int plyabackSpeedMultiplayer = 1;

    /**
     * Reads the full battle state in a fixed field order: tick index, random seed, end flag,
     * player member id, last unit index, members, units, battle time, bullets, corpses,
     * matchmaking flag, centre point, and an optional blocker square. The stream must hold the
     * fields in exactly this order. Each list is preceded by its int count.
     */
    private void readFromStream(DataInputStream dis) throws Exception {
        this.curTickInd = dis.readInt();
        this.btlRandom = new MRandom(dis.readLong());
        this.wasEnd = dis.readBoolean();
        // Read before the members so the player's member can be cached while they are read.
        this.playerMemberId = dis.readInt();
        this.playerMemberCache = null;
        this.lastUnitInd = dis.readInt();
        this.members = new Hashtable();
        // Count of members that follow, each read by the BattleMember stream constructor.
        int ssz = dis.readInt();

        for (int i = 0; i < ssz; i++) {

            BattleMember battleMember=new BattleMember(this, dis);
            this.members.put(new Integer(battleMember.id), battleMember);
            if (battleMember.id == this.playerMemberId) {
                this.playerMemberCache = battleMember;
            }
        }
        this.playerAvatar=null;
        units = new Hashtable();
        unitsInOrder = new Vector();
        // Count of units that follow. Each keeps the hisInd stored in the stream, which must not
        // exceed lastUnitInd or a later addUnitToBattle would reuse an index.
        ssz = dis.readInt();
        for (int i = 0; i < ssz; i++) {
            BattleUnit unit=new BattleUnit(dis);
            this.units.put(new Integer(unit.hisInd), unit);
            this.unitsInOrder.addElement(unit);
            if (unit.playersAvatar && unit.hisBattleMemberId == playerMemberId) {
                playerAvatar = unit;
            }
        }
        // Bullets are appended to the list the constructor created, so a fresh battle starts them
        // from empty.
        battleTime = dis.readInt();
        int cnt = dis.readInt();
        for (int i = 0; i < cnt; i++) {
            BattleAbilityBullet abilityBullet = new BattleAbilityBullet(dis);
            abilitiesBullets.addElement(abilityBullet);
        }
        int deadmansCount = dis.readInt();
        this.deadmans.removeAllElements();
        for (int i = 0; i < deadmansCount; i++) {
            BattleDeadman deadman = new BattleDeadman(dis);
            this.deadmans.addElement(deadman);
        }
        // Read and carried into snapshots; nothing else in this class reads it.
        this.byPvpMatchMaking =dis.readBoolean();
        centerCorrectCoordX = dis.readInt();
        centerCorrectCoordY = dis.readInt();
        // A boolean flag says whether a blocker square follows in the stream.
        this.extraBlockerSquare =(dis.readBoolean())?new GameMapExtraBlockerSquare(dis):null;
    }

    /**
     * Returns the live vector, not a copy. getUnitsArray copies it under the lock for callers that
     * iterate outside a tick.
     */
    public Vector getUnits() {
        return unitsInOrder;
    }

    /**
     * Null until a member with playerMemberId has been read or added by an event.
     */
    public BattleMember getPlayerMember() {
        return playerMemberCache;
    }

    /**
     * Sum of oneTickTime over all ticks run, so it can differ from elapsed wall time during
     * catch-up or waiting.
     */
    public int getBattleTime() {
        return battleTime;
    }

    /**
     * Null for any index not present, including the negative values -1 and -2 that the ai_ fields
     * use for point and stand targets. The lock is re-entrant, so calls from inside a tick do not
     * block.
     */
    public BattleUnit getUnit(int ind) {
        synchronized (totalLock) {
            return (BattleUnit) units.get(new Integer(ind));
        }
    }

    public BattleMember getBattleMember(int memberId) {
        synchronized (totalLock) {
            return (BattleMember) members.get(new Integer(memberId));
        }
    }

    /**
     * Backlog size that the catch-up logic in addEventsWithSpeedCorrection samples.
     */
    public int getLeftQuantumEventsCount() {
        synchronized (totalLock) {
            return quantumEventsAccumed.size();
        }
    }
    /**
     * Ring buffer of backlog sizes sampled just before each corrected batch is added. It starts at
     * zeros, so its minimum stays 0 until ten samples have replaced them.
     */
    private int[] lastFewLeftEventsCounters = new int[10];
    private int lastFewLeftEventsCountersIndex = 0;


    /**
     * Queues a batch and sets a catch-up budget from the smallest backlog seen over the last ten
     * batches. The budget is 2 × max(0, min − 1) half-length ticks. For example, if every recent
     * sample was at least 3, the budget is 4; those four half steps take the wall time of two
     * normal ones, draining about two extra quanta. Empty batches change nothing.
     */
    protected void addEventsWithSpeedCorrection(Vector events) {
        if (events.size() > 0) {
            synchronized (totalLock) {
                if (analyzeAddingEventsByHavingEmptyQuantumEventsCompensation(events)) {
                    return;
                }
                // The sample is the queue length before this batch is added, so it measures
                // backlog left over from earlier data.
                lastFewLeftEventsCounters[lastFewLeftEventsCountersIndex] = quantumEventsAccumed.size();
                lastFewLeftEventsCountersIndex++;
                if (lastFewLeftEventsCountersIndex >= lastFewLeftEventsCounters.length) {
                    lastFewLeftEventsCountersIndex = 0;
                }
                // A persistent backlog shows in the minimum; a single burst does not raise it
                // while any of the ten samples stays low.
                int min = Integer.MAX_VALUE;
                for (int i1 = 0; i1 < lastFewLeftEventsCounters.length; i1++) {
                    min = Math.min(min, lastFewLeftEventsCounters[i1]);
                }
                if (min == Integer.MAX_VALUE) {
                    min = 0;
                }

                // With a minimum of 0 or 1 no catch-up is scheduled, so a backlog of one quantum
                // is treated as normal.
                speedUpForQuantsCount = 2 * Math.max(0, min - 1);
                // Elements are added in order and may include the null end marker.
                for (int i = 0; i < events.size(); i++) {
                    quantumEventsAccumed.addElement(events.elementAt(i));
                }
            }
        }
    }

    /**
     * Same queuing and compensation check as addEventsWithSpeedCorrection, without touching the
     * backlog history or the catch-up budget; accepts a null batch.
     */
    protected void addEventsWithoutSpeedCorrection(Vector events) {
        if (events != null && events.size() > 0) {
            synchronized (totalLock) {
                if (analyzeAddingEventsByHavingEmptyQuantumEventsCompensation(events)) {
                    return;
                }
                for (int i = 0; i < events.size(); i++) {
                    quantumEventsAccumed.addElement(events.elementAt(i));
                }
            }
        }
    }
    /**
     * Remaining half-length ticks; set by addEventsWithSpeedCorrection, decremented per tick in
     * processActiveState, zeroed after a replay.
     */
    private int speedUpForQuantsCount;

    /**
     * Reconciles a new batch with speculative ticks and returns true when the caller must not
     * queue anything. Leading empty quanta confirm guesses and are dropped. If real events remain
     * while guesses are still open, the snapshot is restored and replayed with the data. If every
     * guess is confirmed, the snapshot is discarded. Otherwise, once more than three are
     * confirmed, the snapshot is moved forward past them. Returns false immediately when not
     * speculating.
     */
    private boolean analyzeAddingEventsByHavingEmptyQuantumEventsCompensation(Vector events) {
        if (emptyQuantumEventsCompensationCount > 0) {

            int removeFromIncomeEventsEmptyFirstCount = 0;

            // Matching stops at the first non-empty or null element, or when all open guesses are
            // used up.
            for (int i = 0; i < events.size() && emptyQuantumEventsCompensationCount > 0; i++) {
                BattleQuantumEvent event = (BattleQuantumEvent) events.elementAt(i);
                if (event != null && event.battleEvents.length == 0) {
                    removeFromIncomeEventsEmptyFirstCount++;
                    emptyQuantumEventsCompensationCount--;
                    emptyQuantumEventsCompensationConfirmedEmptyQuantsCount++;
                } else {
                    break;
                }
            }

            // Size of the batch as it arrived, taken before the confirmed empties are removed; it
            // bounds the catch-up amount below.
            int baseEventsCount = events.size();


            // Confirmed empty quanta were already simulated, so they must not be queued a second
            // time.
            for (int i = 0; i < removeFromIncomeEventsEmptyFirstCount; i++) {
                events.removeElementAt(0);
            }


            // Only a contradiction while guesses are still open forces a rollback. Events left
            // after every guess is confirmed go to the caller's normal queuing.
            if (events.size() > 0 && emptyQuantumEventsCompensationCount > 0) {
                // incoming events contradict the assumed empty quanta: roll back to the saved state and replay
                Battle savedBattleState = emptyQuantumEventsCompensationSavedBattleState;
                // Cleared before the restore, since copyForStoreRestoreTo overwrites this battle's
                // fields from the saved one.
                emptyQuantumEventsCompensationSavedBattleState = null;

                int savedEmptyQuantumEventsCompensationCount = emptyQuantumEventsCompensationCount;
                int savedEmptyQuantumEventsCompensationConfirmedEmptyQuantsCount = emptyQuantumEventsCompensationConfirmedEmptyQuantsCount;

                // The restore overwrites lastTickTime with the snapshot's value; the saved clock
                // is put back at the end so wall-time pacing continues from now.
                long saveLastTickTime = lastTickTime;

                try {
                    System.out.println("LAGOCOMPINSATION restore battle");
                    savedBattleState.copyForStoreRestoreTo(this);
                } catch (Exception e) {
                    Com.SendMistace("Error in restore battle", true, true, e);
                    return true;
                }

                // Confirmed empty quanta are queued again because the restored state predates
                // them, followed by the new events in arrival order.
                for (int i = 0; i < savedEmptyQuantumEventsCompensationConfirmedEmptyQuantsCount; i++) {
                    quantumEventsAccumed.addElement(new BattleQuantumEvent(new BattleEvent[0]));
                }
                for (int i = 0; i < events.size(); i++) {
                    quantumEventsAccumed.addElement(events.elementAt(i));
                }
                                

                // Open guesses left in this call plus those matched here. Example: with 5 open
                // guesses, a batch of 6 starting with 2 empties leaves 3 open, confirms 2, and
                // gives an unconfirmed count of 5 against a base of 6.
                int uncofirmedEmptyCount = removeFromIncomeEventsEmptyFirstCount + savedEmptyQuantumEventsCompensationCount;
                int speedUpIncomeEventsCount;
                // Small counts are caught up fully, mid counts are capped at half the batch, and
                // large counts are halved. In the example, 5 > 6/2 but 5 <= 6, so min(5, 3) = 3.
                if (uncofirmedEmptyCount <= baseEventsCount / 2) {
                    speedUpIncomeEventsCount = uncofirmedEmptyCount;
                } else if (uncofirmedEmptyCount <= baseEventsCount) {
                    speedUpIncomeEventsCount = Math.min(uncofirmedEmptyCount, baseEventsCount / 2);
                } else {
                    speedUpIncomeEventsCount = uncofirmedEmptyCount / 2;
                }


                // Ticks to run at once: the confirmed quanta re-queued above, minus those
                // confirmed in this call, plus the catch-up amount. In the example, −2 + 2 + 3 = 3
                // immediate ticks.
                int tickEventsCount = -removeFromIncomeEventsEmptyFirstCount + savedEmptyQuantumEventsCompensationConfirmedEmptyQuantsCount + speedUpIncomeEventsCount;


                // The replay ticks run inside the caller's lock, so readers see only the finished
                // result.
                for (int i = 0; i < tickEventsCount; i++) {
                    tickOnce(oneTickTime, true);
                }
                // The immediate replay replaces the gradual catch-up, so any pending half-length
                // ticks are cancelled.
                speedUpForQuantsCount = 0;
                setsAfterThisBattleIncomeActualFromPreviousBattle(saveLastTickTime);
                return true;
            } else if (emptyQuantumEventsCompensationCount <= 0) {
                emptyQuantumEventsCompensationSavedBattleState = null;
                emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
                emptyQuantumEventsCompensationCount = 0;
            } else if (emptyQuantumEventsCompensationConfirmedEmptyQuantsCount > 3) {
                for (int i = 0; i < emptyQuantumEventsCompensationConfirmedEmptyQuantsCount; i++) {
                    emptyQuantumEventsCompensationSavedBattleState.quantumEventsAccumed.addElement(new BattleQuantumEvent(new BattleEvent[0]));
                    emptyQuantumEventsCompensationSavedBattleState.tickOnce(oneTickTime, false);
                }
                emptyQuantumEventsCompensationConfirmedEmptyQuantsCount = 0;
            }
            // True only when the whole batch was consumed as confirmations.
            return events.size() <= 0;
        }
        return false;
    }

    /**
     * Applies one event by its type and always returns true; unknown types are ignored. Unit-level
     * events look the unit up first and do nothing when it is gone.
     */
    protected boolean applyEvent(BattleEvent event) {
        switch (event.eventType) {
            // A player order: byPlayer true always overwrites the move target and drops any queued
            // ability.
            case 0: // set target
                {                   
                    BattleUnit unit = getUnit(event.setTargetUnitInd);
                    if (unit != null) {
                        setTargetByPlayerOrAI(unit, event.setTargetTargetInd, event.setTargetTargetX, event.setTargetTargetY, true);
                    }
                }
                break;


            // Queues an ability order. When the ordering unit is the local player's, the
            // pending-action markers in BattleManager are cleared because the server has echoed
            // it.
            case 1: // start ability execution
                {
                    startAbilityExecution(event.startAbilityExecutionUnitInd, event.startAbilityExecutionAbility);
                    BattleUnit unit=getUnit(event.startAbilityExecutionUnitInd);
                    if (unit!=null) {
                        if (unit.hisBattleMemberId == playerMemberId) {
                            BattleManager.drawUndoneActionServerImageIndex = -1;
                            BattleManager.hasUnDoneAct = false;
                        }
                    }
                }
                break;
            // Removes the member and each listed unit from both unit collections. Living units
            // leave an animated corpse; already dead ones got theirs when they died.
            case 5: // remove member
                {
                    members.remove(new Integer(event.removeMemberId));
                    for (int i = 0; i < event.removeMemberUnits.length; i++) {
                        int remUnit = event.removeMemberUnits[i];
                        BattleUnit unitRes = (BattleUnit) units.remove(new Integer(remUnit));
                        unitsInOrder.removeElement(unitRes);
                        if (unitRes != null && !unitRes.Dead) {
                            addDeadman(unitRes.cx, unitRes.cy, unitRes.playersAvatar, unitRes.watchDirection, true);
                        }
                        if (unitRes != null && unitRes.playersAvatar && unitRes.hisBattleMemberId == playerMemberId) {
                            playerAvatar = null;
                        }
                    }
                }
                break;
            // The member is attached to this battle before it is stored, and it becomes the player
            // cache when its id matches.
            case 6: // add member
                {                   
                    event.addMemberMember.hisBattle = this;
                    members.put(new Integer(event.addMemberMember.id), event.addMemberMember);
                    if (event.addMemberMember.id == playerMemberId) {
                        this.playerMemberCache = event.addMemberMember;
                    }
                }
                break;
            // The member must already be present, for example from an earlier add-member event;
            // addUnitToBattle gives the unit the next local index whatever index it carried.
            case 7: // add unit
                {

                    BattleMember battleMember = (BattleMember) members.get(new Integer(event.addUnitUnit.hisBattleMemberId));
                    this.addUnitToBattle(battleMember, event.addUnitUnit, new int[]{event.addUnitUnit.cx, event.addUnitUnit.cy});
                }
                break;
            // The bottle is read into the unit's ability owner; it is ignored if the unit is gone.
            case 12: // add bottle
                {
                    BattleUnit unit = getUnit(event.addBottleUnitInd);
                    if (unit != null) {
                        unit.abilitiesOwner.readBottle(event.addBottleBottle);
                    }
                }
                break;
        }
        return true;
    }
    /**
     * Living enemies and friends within BattleSettings.c_ClosetsDist of the player's avatar,
     * recomputed each tick and 0 when the avatar is absent.
     */
    public int playerAvatarEnemiesCount = 0;
    public int playerAvatarFriendsCount = 0;

    /**
     * Runs one tick for every unit in three passes: animation and behaviour, then removal of units
     * dead long enough, then pulling apart overlapping units. Removal is its own pass because
     * removing during the Enumeration would skip elements.
     */
    public void innerIterateUnits(int time) {
        // Reset first so the counts read 0 when no avatar is iterated this tick.
        playerAvatarEnemiesCount = 0;
        playerAvatarFriendsCount = 0;
        Enumeration enu = unitsInOrder.elements();
        while (enu.hasMoreElements()) {
            BattleUnit battleUnit = (BattleUnit) enu.nextElement();
            battleUnit.processAnimation(time);
            iterateUnit(battleUnit, time);
        }
        // Walks backwards so removeElementAt does not shift unvisited elements.
        for (int i = unitsInOrder.size() - 1; i >= 0; i--) {
            BattleUnit battleUnit = (BattleUnit) unitsInOrder.elementAt(i);
            // A unit stays on the field after death until deadTimer reaches the configured delay;
            // then a still corpse replaces it in both collections.
            if (battleUnit.Dead && battleUnit.deadTimer >= BattleSettings.c_unit_death_time_before_remove) {
                addDeadman(battleUnit.cx, battleUnit.cy, battleUnit.playersAvatar, battleUnit.watchDirection, false);
                units.remove(new Integer(battleUnit.hisInd));
                unitsInOrder.removeElementAt(i);
            }
        }
        // After the end units no longer push each other.
        if (!wasEnd) {
            enu = unitsInOrder.elements();
            while (enu.hasMoreElements()) {
                BattleUnit battleUnit = (BattleUnit) enu.nextElement();
                pullStayingUnitFromOthers(battleUnit);
            }
        }
    }

    /**
     * Advances one unit by tickTime: timers, sticked effects, flight or inertia, queued and active
     * abilities, targeting, pathing and walking. Dead units only advance deadTimer. Flight takes
     * precedence over everything, then inertia, then stun, and only a free unit acts. The
     * iteration flags reset here feed pullStayingUnitFromOthers later in the same tick.
     */
    public void iterateUnit(BattleUnit battleUnit, int tickTime) {
        // Only the local player's avatar updates the per-tick counts, so with several avatars only
        // the player's one is reflected.
        if (battleUnit.playersAvatar && battleUnit.hisBattleMemberId == playerMemberId) {
            int[] cEF = getEnemiesFriendsCount(battleUnit);
            playerAvatarEnemiesCount = cEF[0];
            playerAvatarFriendsCount = cEF[1];
        }
        // Height and bouncing flags are per tick; only flight raises cz above zero.
        battleUnit.cz = 0;
        battleUnit.iterationStayingForBouncing = false;
        battleUnit.iterationForBouncingCanAtack = false;
        if (battleUnit.Dead) {
            battleUnit.deadTimer += tickTime;
        } else {
            // The environment mould is refreshed before any decision reads it.
            battleUnit.actualizeEnvironmentMould(this);
            // A unit's first tick picks a target once. In modern style a player-controlled unit
            // stands still instead of choosing one.
            if (battleUnit.ai_FirstTarget
                    ) {
                battleUnit.ai_FirstTarget = false;
                if (BattleSettings.battleStyle == BATTLE_STYLE_MODERN) {
                    if (!battleUnit.underAIControl) {
                        battleUnit.ai_targetMoveUnit = -2;
                        battleUnit.pathFolower.disableMovePath();
                    } else {
                        defineTarget( battleUnit);
                    }
                } else {
                    defineTarget( battleUnit);
                }
            }
            // Transformation time counts down, and the unit reverts when it runs out.
            if (battleUnit.transfromationActive) {
                battleUnit.transformationLeftTime -= tickTime;
                if (battleUnit.transformationLeftTime <= 0) {
                    battleUnit.transformBack();
                }
            }
            // Backwards loop so expired stickers can be removed in place. For the player's own
            // avatar, each live sticker keeps its looping sound going and an expired one stops it.
            boolean stickedAbilitiesChanged = false;
            for (int i = battleUnit.stickedAbilities.size() - 1; i >= 0; i--) {
                BattleAbilitySticker abilitySticker = (BattleAbilitySticker) battleUnit.stickedAbilities.elementAt(i);
                abilitySticker.stickedTime += tickTime;
                if (abilitySticker.stickedTime >= battleUnit.calcAbilityStickedTime(abilitySticker)) {
                    battleUnit.stickedAbilities.removeElementAt(i);
                    stickedAbilitiesChanged = true;
                    if (battleUnit.playersAvatar && battleUnit.hisBattleMemberId == playerMemberId) {
                        SoundManager.instance.stop(SoundManager.instance.soundPoolBattle, battleUnit.soundSource, abilitySticker.battleAbilityType.soundWhileSticked);
                        battleUnit.soundSource = null;
                    }
                } else {
                    if (battleUnit.playersAvatar && battleUnit.hisBattleMemberId == playerMemberId) {
                        battleUnit.soundSource = SoundManager.instance.play(SoundManager.instance.soundPoolBattle, abilitySticker.battleAbilityType.soundWhileSticked, battleUnit.soundSource, false, false);
                    }
                }
            }
            // The combined sticker effects are recomputed once, after all removals.
            if (stickedAbilitiesChanged) {
                battleUnit.fixStickedAbilitiesSum(false);
            }
            {
                int i;
                // Acid and regen run on accumulators with while loops, so a long tick can apply
                // several pulses and the remainder carries over. With a period of 500 and ticks of
                // 50, a sticker pulses every tenth tick; an accumulator of 480 plus 50 pulses once
                // and keeps 30.
                for (i = battleUnit.stickedAbilities.size() - 1; i >= 0; i--) {
                    BattleAbilitySticker abilitySticker = (BattleAbilitySticker) battleUnit.stickedAbilities.elementAt(i);
                    int acidPower = battleUnit.calcAbilityAcidPower(abilitySticker);
                    if (acidPower != 0) {
                        abilitySticker.acidTimeAccum += tickTime;
                        while (abilitySticker.acidTimeAccum >= BattleSettings.c_AcidTime) {
                            abilitySticker.acidTimeAccum -= BattleSettings.c_AcidTime;
                            // Acid damage is reduced by the unit's protection before the hit.
                            int power = (int) applyProtectionToHitPower(battleUnit, acidPower);
                            battleUnit.hit(this, power, ImagesGlobal.getSpriteAddingFromServer(abilitySticker.battleAbilityType.spriteIndIconFlyAwayOnApplyEffect), "acid");
                            if (power > 0) {
                                battleUnit.startOffHit(!battleUnit.HeadLorR);
                            }
                        }
                    }
                    int regenPower = battleUnit.calcAbilityRegenPower(abilitySticker);
                    if (regenPower != 0) {
                        abilitySticker.regenTimeAccum += tickTime;
                        while (abilitySticker.regenTimeAccum >= BattleSettings.c_RegenTime) {
                            abilitySticker.regenTimeAccum -= BattleSettings.c_RegenTime;
                            battleUnit.heal(regenPower, ImagesGlobal.getSpriteAddingFromServer(abilitySticker.battleAbilityType.spriteIndIconFlyAwayOnApplyEffect));
                        }
                    }
                }

                // Counts down every tick; the modern-style auto attack below re-arms it.
                battleUnit.ai_targetDefineTimeout -= tickTime;
                battleUnit.abilitiesIterateChargies(tickTime);
                // A flying unit moves linearly from the From point to the To point as the
                // remaining time falls from base to 0, and does nothing else this tick.
                // btl_FlyToPointBaseTime is set from a positive ability value, so the divisions
                // are defined.
                if (battleUnit.btl_FlyToPointTime > 0) {
                    battleUnit.btl_FlyToPointTime -= tickTime;
                    if (battleUnit.btl_FlyToPointTime < 0) {
                        battleUnit.btl_FlyToPointTime = 0;
                    }
                    // Remaining time equal to base puts the unit at From, and 0 puts it at To; the
                    // clamp above ensures it lands exactly on To.
                    battleUnit.cx = battleUnit.btl_FlyToToX + (battleUnit.btl_FlyToFromX - battleUnit.btl_FlyToToX) * battleUnit.btl_FlyToPointTime / battleUnit.btl_FlyToPointBaseTime;
                    battleUnit.cy = battleUnit.btl_FlyToToY + (battleUnit.btl_FlyToFromY - battleUnit.btl_FlyToToY) * battleUnit.btl_FlyToPointTime / battleUnit.btl_FlyToPointBaseTime;
                    // parabolic jump height over the flight time
                    long fourHeight = 4L * BattleSettings.c_unit_jump_height;
                    // Height is 4h·t·(1−t) with t the elapsed fraction: with base 400 and 200
                    // remaining, 2h − h = h, the peak; at t = 0 and t = 1 it is 0.
                    long dTime = battleUnit.btl_FlyToPointBaseTime - battleUnit.btl_FlyToPointTime;
                    battleUnit.cz = (int) (fourHeight
                            * dTime / battleUnit.btl_FlyToPointBaseTime
                            - fourHeight * dTime
                            / battleUnit.btl_FlyToPointBaseTime
                            * dTime / battleUnit.btl_FlyToPointBaseTime);
                    // Face the flight direction; a purely vertical flight keeps the old facing.
                    int d = battleUnit.btl_FlyToToX - battleUnit.btl_FlyToFromX;
                    if (d != 0) {
                        battleUnit.watchDirection = (d > 0) ? (byte) 0 : (byte) 1;
                    }


                } else {
                    // Inert units freeze once the battle has ended; all other units still run the
                    // rest of their logic.
                    if (!battleUnit.btl_Inerted || !isWasEnd()) {
                        // Inertia spreads btl_InertVect over btl_InertMaxTime. Each axis moves by
                        // the share earned since it last moved, so fractions below one step
                        // accumulate instead of being lost.
                        if (battleUnit.btl_Inerted) {
                            battleUnit.btl_InertTimeAcc += tickTime;
                            if (battleUnit.btl_InertTimeAcc > battleUnit.btl_InertMaxTime) {
                                battleUnit.btl_InertTimeAcc = battleUnit.btl_InertMaxTime;
                            }
                            if (battleUnit.btl_InertMaxTime > 0) {
                                // Example: vector (100, 3), max 300, tick 50. x moves 16 and its
                                // last time becomes 50; y gives 150/300 = 0 and keeps last time 0.
                                // At 100 y gives 300/300 = 1 and moves.
                                int vx = ((battleUnit.btl_InertTimeAcc - battleUnit.btl_InertLastTimeX) * battleUnit.btl_InertVect[0]) / battleUnit.btl_InertMaxTime;
                                int vy = ((battleUnit.btl_InertTimeAcc - battleUnit.btl_InertLastTimeY) * battleUnit.btl_InertVect[1]) / battleUnit.btl_InertMaxTime;
                                if (vx != 0 || vy != 0) {
                                    if (vx != 0) {
                                        battleUnit.btl_InertLastTimeX = battleUnit.btl_InertTimeAcc;
                                    }
                                    if (vy != 0) {
                                        battleUnit.btl_InertLastTimeY = battleUnit.btl_InertTimeAcc;
                                    }
                                    battleUnit.collidMoveOffset(vx, vy, 10, false, -1, -1, currentMap);
                                }
                                // The push ends when the accumulated time reaches the maximum; a
                                // zero maximum ends it at once.
                                if (battleUnit.btl_InertTimeAcc >= battleUnit.btl_InertMaxTime) {
                                    battleUnit.btl_Inerted = false;
                                }
                            } else {
                                battleUnit.btl_Inerted = false;
                            }
                        }
                        else if (battleUnit.stickedAbilitiesSum.stun) {
                            battleUnit.iterationStayingForBouncing = true;
                        } else {
                            // A queued order with a positive range runs only when its target, or
                            // its ground point, is within range. Until then the unit walks toward
                            // it, as the actual-target logic below makes it do. A ground order
                            // whose type does not reach too-far points runs at once, because
                            // releaseAbilityBullet clamps the point.
                            if (battleUnit.executableAbility != null) {
                                boolean allow = true;
                                BattleAbilityHolderForSlot abilityHolderForSlot = battleUnit.abilitiesOwner.getBottleBySlot((byte) battleUnit.executableAbility.abilitySlotInd);
                                if (abilityHolderForSlot != null) {
                                    BattleAbilityType battleAbilityTypeActual = battleUnit.getBattleAbilityTypeActual(abilityHolderForSlot);
                                    int distance = battleUnit.calcAbilityDistance(battleAbilityTypeActual);
                                    if (distance > 0) {
                                        allow = false;
                                        int tx = battleUnit.executableAbility.groundX;
                                        int ty = battleUnit.executableAbility.groundY;
                                        // A target unit that no longer exists leaves tx, ty at the
                                        // order's ground point.
                                        if (battleUnit.executableAbility.targetInd >= 0) {
                                            BattleUnit targetUnit = getUnit(battleUnit.executableAbility.targetInd);
                                            if (targetUnit != null) {
                                                tx = targetUnit.cx;
                                                ty = targetUnit.cy;
                                            }
                                        } else if (!battleAbilityTypeActual.reachTargetOnGroundIfTooFar) {
                                            allow = true;
                                        }
                                        int dx = tx - battleUnit.cx;
                                        int dy = ty - battleUnit.cy;
                                        // Squared comparison; the exact range counts as in range.
                                        if (dx * dx + dy * dy <= distance * distance) {                                           
                                            allow = true;                                           
                                        }

                                    }
                                }
                                // An order that is allowed but whose bottle cannot be used is
                                // dropped rather than retried.
                                if (allow) {
                                    if (battleUnit.abilitiesOwner.canUseBottle(abilityHolderForSlot, -1, battleUnit.calcAbilityIsEnoughCharge(abilityHolderForSlot), battleUnit.stickedAbilities)) {
                                        activateExecutableAbility(battleUnit);
                                    } else {
                                        battleUnit.executableAbility = null;
                                    }
                                }
                            }
                            // The active ability keeps the unit facing its target, fires its first
                            // bullet at useStartBulletTime, and releases any further bullets on a
                            // schedule until useFinishTime.
                            if (battleUnit.activeAbility != null) {
                                battleUnit.activeAbilityTimeAccumulator += tickTime;
                                int tmpX[] = battleUnit.activeAbility.getTargetCoords(this);
                                if (tmpX != null) {
                                    if ((tmpX[0] - battleUnit.cx) > 0) {
                                        battleUnit.watchDirection = 0;
                                    }
                                    if ((tmpX[0] - battleUnit.cx) < 0) {
                                        battleUnit.watchDirection = 1;
                                    }
                                }
                                // Only the first bullet spends the consumable (the true argument),
                                // and only after a final usability check.
                                if (battleUnit.activeAbilityReleasedCount == 0 && battleUnit.activeAbilityTimeAccumulator >= battleUnit.activeAbility.battleAbilityType.useStartBulletTime && battleUnit.abilitiesOwner.canUseBottle(battleUnit.activeAbility.battleAbilityType.battleSlot, battleUnit.activeAbility.baseBattleAbilityTypeId, true, battleUnit.stickedAbilities)) {
                                    releaseAbilityBullet(battleUnit, battleUnit.activeAbility.cloneTo(), true);
                                    battleUnit.activeAbilityReleasedCount++;
                                }
                                // Extra bullets follow every useBulletsDeltaTime, or all at once
                                // when that is 0 or less. Example: 3 bullets, start 200, delta
                                // 100. Accumulator 200 fires the first; 300 gives min(2, 1) − 0 =
                                // 1; 400 gives min(2, 2) − 1 = 1, the third.
                                if (battleUnit.activeAbilityReleasedCount > 0 && battleUnit.activeAbilityReleasedCount < battleUnit.activeAbility.battleAbilityType.useBulletsCount) {
                                    int leftTime = battleUnit.activeAbilityTimeAccumulator - battleUnit.activeAbility.battleAbilityType.useStartBulletTime;
                                    int releaseCount;
                                    if (battleUnit.activeAbility.battleAbilityType.useBulletsDeltaTime <= 0) {
                                        releaseCount = battleUnit.activeAbility.battleAbilityType.useBulletsCount - battleUnit.activeAbilityReleasedCount;
                                    } else {
                                        releaseCount = Math.min(battleUnit.activeAbility.battleAbilityType.useBulletsCount - 1, leftTime / battleUnit.activeAbility.battleAbilityType.useBulletsDeltaTime)
                                                - (battleUnit.activeAbilityReleasedCount - 1);
                                    }
                                    // Several bullets may come out in one tick if the tick is
                                    // longer than the delta.
                                    for (; releaseCount > 0; releaseCount--) {
                                        releaseAbilityBullet(battleUnit, battleUnit.activeAbility.cloneTo(), false);
                                        battleUnit.activeAbilityReleasedCount++;
                                    }
                                }
                                // Finishing clears the ability state and restores the bouncing
                                // budget that was set aside while acting.
                                if (battleUnit.activeAbilityTimeAccumulator >= battleUnit.activeAbility.battleAbilityType.useFinishTime) {
                                    battleUnit.activeAbility = null;
                                    battleUnit.activeAbilityTimeAccumulator = 0;
                                    battleUnit.activeAbilityReleasedCount = 0;
                                    battleUnit.tryRestorePartiallyBouncingPartialLeft();
                                }
                            }


                            // Only an idle unit may auto-cast, walk or retarget; a unit that is
                            // casting stays in place.
                            if (battleUnit.activeAbility == null) {
                                // Auto-cast needs no queued order and a move target other than a
                                // point. It applies to AI units, or to abilities that allow
                                // passive use by the player's avatar, for the auto-attack slot or
                                // once the slot's no-target timeout has run out.
                                if (battleUnit.executableAbility == null && battleUnit.ai_targetMoveUnit != -1) {
                                    for (i = 0; i < battleUnit.abilitiesOwner.bottlesBySlotOrder.length; i++) {
                                        BattleAbilityHolderForSlot bottle = battleUnit.abilitiesOwner.bottlesBySlotOrder[i];
                                        BattleAbilityType abilityType = battleUnit.getBattleAbilityTypeActual(bottle);
                                        if ((battleUnit.underAIControl || abilityType.passiveUsageByPlayerAvatar)
                                                && (bottle.slotInd == BattleSettings.abilityAutoAtackSlotInd || bottle.autoActivationNoTargetsTimeOut <= 0)
                                                && battleUnit.abilitiesOwner.canUseBottle(bottle, -1, battleUnit.calcAbilityIsEnoughCharge(bottle), battleUnit.stickedAbilities)) {
                                            if (!tryAutoActivateAbilityByUnit(battleUnit, bottle)) {
                                                // A failed attempt blocks that slot's auto-cast for
                                                // 250 by its timeout; the auto-attack slot retries
                                                // every tick.
                                                bottle.autoActivationNoTargetsTimeOut = 250;
                                            }
                                        }
                                    }
                                }
                                // ai_targetMoveUnit of 0 or more follows that unit, -1 walks to
                                // ai_targetMoveX/Y, and -2 stands. A retarget is needed when the
                                // followed unit is gone or dead, or when an AI unit has reached
                                // its point or is standing.
                                battleUnit.walkStayAnimationTime += tickTime;
                                boolean needRetarget = false;
                                // A dead or removed followed unit makes any unit retarget.
                                if (battleUnit.ai_targetMoveUnit > -1) {
                                    BattleUnit targetUnit = getUnit(battleUnit.ai_targetMoveUnit);
                                    if (targetUnit == null || targetUnit.Dead) {
                                        needRetarget = true;
                                    }
                                } else if (battleUnit.ai_targetMoveUnit == -1) {
                                    long vx = battleUnit.ai_targetMoveX - battleUnit.cx;
                                    long vy = battleUnit.ai_targetMoveY - battleUnit.cy;
                                    if (vx == 0 && vy == 0) {
                                        battleUnit.ai_targetMoveUnit = -2;
                                        battleUnit.pathFolower.disableMovePath();
                                        if (battleUnit.underAIControl) {
                                            needRetarget = true;
                                        }
                                    }
                                } else if (battleUnit.ai_targetMoveUnit == -2) {
                                    if (battleUnit.underAIControl) {
                                        needRetarget = true;
                                    }
                                }

                                // In modern style the player's own avatar never walks to a chosen
                                // target. It stands when its target is lost and rechecks the
                                // nearest enemy every 400 plus btlRandom.nextInt(200L).
                                boolean autoatackClosestEnemy = false;
                                if (BattleSettings.battleStyle == BATTLE_STYLE_MODERN && battleUnit.playersAvatar && !battleUnit.underAIControl) {
                                    autoatackClosestEnemy = true;
                                }
                                if (autoatackClosestEnemy) {
                                    if (needRetarget) {
                                        battleUnit.ai_targetMoveUnit = -2;
                                        battleUnit.pathFolower.disableMovePath();
                                    }
                                    needRetarget = false;
                                }

                                if (needRetarget) {
                                    defineTarget(battleUnit);
                                }

                                if (autoatackClosestEnemy && battleUnit.ai_targetDefineTimeout <= 0) {
                                    battleUnit.ai_targetAtackUnit = -1;
                                    // Drawn from btlRandom, so a restored snapshot rechecks on the
                                    // same ticks.
                                    battleUnit.ai_targetDefineTimeout = (int) (400L + btlRandom.nextInt(200L));
                                    BattleUnit closestEnemy = getClosestEnemy(battleUnit, -1);
                                    if (closestEnemy != null) {
                                        battleUnit.ai_targetAtackUnit = (short) closestEnemy.hisInd;
                                    }
                                }
                                // A dead or missing attack target is replaced: by -1 for the
                                // modern avatar, or by the preferred enemy for everyone else.
                                BattleUnit atackUnit = getUnit(battleUnit.ai_targetAtackUnit);
                                if (atackUnit == null || atackUnit.Dead) {
                                    battleUnit.ai_targetAtackUnit = (autoatackClosestEnemy) ? (short) -1 : (short) getPreferedTargetUnit(battleUnit);
                                }

                                // A queued order overrides both targets for this tick only,
                                // without changing the unit's own ai_ fields.
                                boolean actualTargetIsOriginalUnit = true;
                                short actualTargetAtackUnit = battleUnit.ai_targetAtackUnit;
                                short actualTargetMoveUnit = battleUnit.ai_targetMoveUnit;
                                int actualTargetMoveX = battleUnit.ai_targetMoveX;
                                int actualTargetMoveY = battleUnit.ai_targetMoveY;
                                if (battleUnit.executableAbility != null) {
                                    actualTargetIsOriginalUnit = false;
                                    actualTargetAtackUnit = (short) battleUnit.executableAbility.targetInd;
                                    actualTargetMoveUnit = (short) battleUnit.executableAbility.targetInd;
                                    actualTargetMoveX = battleUnit.executableAbility.groundX;
                                    actualTargetMoveY = battleUnit.executableAbility.groundY;
                                }


                                // Walking is skipped when the attack target is within auto-attack
                                // range, provided the unit is following a unit or already stands
                                // on its move point; the unit then faces the target.
                                boolean needWalk = true;
                                if (actualTargetAtackUnit >= 0 && (actualTargetMoveUnit != -1 || (battleUnit.cx == actualTargetMoveX && battleUnit.cy == actualTargetMoveY))) {
                                    BattleUnit targetUnit = getUnit(actualTargetAtackUnit);
                                    if (targetUnit != null) {
                                        long vx = targetUnit.cx - battleUnit.cx;
                                        long vy = targetUnit.cy - battleUnit.cy;
                                        long realRange = battleUnit.getAutoAtackAbilityDistance();
                                        if (vx * vx + vy * vy <= realRange * realRange) {
                                            needWalk = false;
                                            if (vx > 0) {
                                                battleUnit.watchDirection = 0;
                                            } else if (vx < 0) {
                                                battleUnit.watchDirection = 1;
                                            }
                                        }
                                    }
                                }

                                // After the end units hold position.
                                if (isWasEnd()) {
                                    needWalk = false;
                                }
                                if (needWalk) {
                                    // Standing targets need no path; point targets rebuild the
                                    // path when the unit is not yet there and the path is missing
                                    // or leads elsewhere; a forced rebuild always wins.
                                    if (actualTargetMoveUnit == -2) {
                                        needWalk = false;
                                    } else if (actualTargetMoveUnit == -1) {
                                        // Because of operator precedence the test reads (not at
                                        // point and path stale) or forced, so a forced rebuild
                                        // happens even on the point.
                                        if ((battleUnit.cx != actualTargetMoveX || battleUnit.cy != actualTargetMoveY) && (battleUnit.pathFolower.isMovePathAbsent() || !battleUnit.pathFolower.isAchivePoint(actualTargetMoveX, actualTargetMoveY)) || battleUnit.forceRebuildPath) {
                                            battleUnit.forceRebuildPath = false;
                                            battleUnit.pathFolower.buildPath(currentMap.pathfindingGrid, battleUnit.cx, battleUnit.cy, actualTargetMoveX, actualTargetMoveY, battleUnit.cdW, battleUnit.cdH, Tile.size.widthGp, Tile.size.heightGp);
                                            battleUnit.pathFolowedToTargetTileX = (short) TileMap.pxToTl(actualTargetMoveX, 1);
                                            battleUnit.pathFolowedToTargetTileY = (short) TileMap.pxToTl(actualTargetMoveY, 0);
                                        }
                                    } else if (actualTargetMoveUnit >= 0) {
                                        BattleUnit targetUnit = getUnit(actualTargetMoveUnit);
                                        if (targetUnit != null) {
                                            short targetUnitCurTileX = (short) TileMap.pxToTl(targetUnit.cx, 1);
                                            short targetUnitCurTileY = (short) TileMap.pxToTl(targetUnit.cy, 0);
                                            // AI followers aim beside the target rather than at
                                            // it, offset along a perpendicular to their approach.
                                            if (battleUnit.pathFolower.isMovePathAbsent() || battleUnit.pathFolowedToTargetTileX != targetUnitCurTileX || battleUnit.pathFolowedToTargetTileY != targetUnitCurTileY || battleUnit.forceRebuildPath) {
                                                int targetX = targetUnit.cx;
                                                int targetY = targetUnit.cy;

                                                if (battleUnit.underAIControl) {
                                                    // spread AI units around the target along the perpendicular direction
                                                    int vectY = targetX - battleUnit.cx;
                                                    // (vectX, vectY) is the approach vector rotated by
                                                    // 90 degrees.
                                                    int vectX = -targetY + battleUnit.cy;
                                                    long autoAtackAbilityDistance = battleUnit.getAutoAtackAbilityDistance();
                                                    long partCorrection = BattleSettings.moveToEnemyTargetPointOffsetsFromCenterByAtackDistancePart3P[battleUnit.hisInd % BattleSettings.moveToEnemyTargetPointOffsetsFromCenterByAtackDistancePart3P.length];
                                                    long vectSqrLength = MathGame.sqr(vectX) + MathGame.sqr(vectY);
                                                    // When follower and target almost coincide, a fixed
                                                    // direction picked by hisInd replaces the degenerate
                                                    // vector, with length ptsToGp(100).
                                                    if (vectSqrLength <= SQR_DISTANCE_MIN_TOLERANCE) {
                                                        long len = GPHelper.ptsToGp(100);
                                                        vectX = (int) ((RANDOM_OFFSETS_DIRECTIONS_3P[battleUnit.hisInd % RANDOM_OFFSETS_DIRECTIONS_3P.length][0] * len) / 1000L);
                                                        vectY = (int) ((RANDOM_OFFSETS_DIRECTIONS_3P[battleUnit.hisInd % RANDOM_OFFSETS_DIRECTIONS_3P.length][1] * len) / 1000L);
                                                        vectSqrLength = len * len;
                                                    }
                                                    // The result gives an offset of length attack
                                                    // distance × partCorrection / 1000 along the
                                                    // perpendicular. Example: distance 300 and part 500
                                                    // give 150. partCorrection is also picked by hisInd,
                                                    // so neighbouring AI units spread to different
                                                    // spots.
                                                    long mul3P = partCorrection * MathGame.sqrtNewton(MathGame.sqr(autoAtackAbilityDistance) * MathGame.sqr(100L) / vectSqrLength);
                                                    targetX += (int) ((vectX * mul3P) / 100000L);
                                                    targetY += (int) ((vectY * mul3P) / 100000L);
                                                }

                                                // The forced flag is consumed by this rebuild.
                                                battleUnit.forceRebuildPath = false;
                                                battleUnit.pathFolower.buildPath(currentMap.pathfindingGrid, battleUnit.cx, battleUnit.cy, targetX, targetY, battleUnit.cdW, battleUnit.cdH, Tile.size.widthGp, Tile.size.heightGp);
                                                battleUnit.pathFolowedToTargetTileX = targetUnitCurTileX;
                                                battleUnit.pathFolowedToTargetTileY = targetUnitCurTileY;
                                            }
                                        }
                                    }
                                }
                                // In range, the unit marks itself as able to attack from its spot
                                // and faces the target. Otherwise it walks unless a stand effect
                                // roots it or it has no move target.
                                boolean wasWalk = false;
                                if (!needWalk) {
                                    BattleUnit targetUnit = getUnit(actualTargetAtackUnit);
                                    if (targetUnit != null) {
                                        battleUnit.iterationForBouncingCanAtack = true;
                                        battleUnit.iterationForBouncingCanAtackPointX = targetUnit.cx;
                                        battleUnit.iterationForBouncingCanAtackPointY = targetUnit.cy;
                                        if ((targetUnit.cx - battleUnit.cx) > 0) {
                                            battleUnit.watchDirection = 0;
                                        }
                                        if ((targetUnit.cx - battleUnit.cx) < 0) {
                                            battleUnit.watchDirection = 1;
                                        }
                                    }
                                } else if (!battleUnit.stickedAbilitiesSum.stand && actualTargetMoveUnit >= -1) {
                                    // Run speed toward units; a point target is capped at walking
                                    // speed.
                                    long rSpeed = battleUnit.environmentMould.battleParams.speedRunGpPer1000Sec[0];
                                    if (actualTargetMoveUnit < 0) {
                                        rSpeed = Math.min(rSpeed, battleUnit.environmentMould.battleParams.speedWalkGpPer1000Sec[0]);
                                    }
                                    // folow reports whether the unit moved; a moveLastDirection8D
                                    // of 8 is treated as standing for animation.
                                    if (battleUnit.pathFolower.folow(battleUnit, tickTime, rSpeed, currentMap)) {
                                        wasWalk = true;
                                        battleUnit.watchDirection = (byte) MathGame.direction8DTo2D(battleUnit.moveLastDirection8D, battleUnit.watchDirection);
                                        if (battleUnit.moveLastDirection8D == 8) {
                                            wasWalk = false;
                                        }
                                    }
                                    // Arrival clears only the unit's own point target; a queued
                                    // order's point is left to that order.
                                    if (actualTargetIsOriginalUnit) {
                                        if (actualTargetMoveUnit == -1 && actualTargetMoveX == battleUnit.cx && actualTargetMoveY == battleUnit.cy) {
                                            battleUnit.ai_targetMoveUnit = -2;
                                            battleUnit.pathFolower.disableMovePath();
                                        }
                                    }
                                }
                                // Walking spends no bouncing budget and resets it. Standing makes
                                // the unit eligible for pull-apart, and the walk and stay clock
                                // restarts on every switch between the two.
                                if (wasWalk) {
                                    battleUnit.resetBouncingPartialLeft();
                                    if (!battleUnit.isWalkOrStay) {
                                        battleUnit.isWalkOrStay = true;
                                        battleUnit.walkStayAnimationTime = 0;
                                    }
                                } else {
                                    battleUnit.iterationStayingForBouncing = true;
                                    if (battleUnit.isWalkOrStay) {
                                        battleUnit.isWalkOrStay = false;
                                        battleUnit.walkStayAnimationTime = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries to auto-cast the bottle's ability and reports whether it started. Target kinds are
     * checked in order: self, friends, enemies, ground. The friends case prefers the nearest
     * player-controlled ally in range over the nearest AI ally; the enemies case needs the current
     * attack target in range. A distance of 0 or less means unlimited range.
     */
    private boolean tryAutoActivateAbilityByUnit(BattleUnit battleUnit,BattleAbilityHolderForSlot bottle) {
        boolean res;
        BattleAbilityType abilityTypeBase = bottle.getBaseBattleAbilityType();
        BattleAbilityType abilityTypeActual = battleUnit.getBattleAbilityTypeActual(bottle);
        // Spawning abilities refuse once this unit's live count for the ability type reaches
        // spawnMonsterMaxCount.
        if (abilityTypeActual.spawnMonsterType >= 0||abilityTypeActual.spawnMonsterUnit!=null) {
            if (abilityTypeActual.spawnMonsterMaxCount > 0) {
                Integer key = new Integer(abilityTypeActual.id);
                Vector monstersIds = (Vector) battleUnit.spawnedMobsByAbilityType.get(key);
                if (monstersIds != null) {
                    if (monstersIds.size() >= abilityTypeActual.spawnMonsterMaxCount) {
                        return false;
                    }
                }
            }
        }
        // Self-targeted abilities always start, aimed at the caster.
        if (abilityTypeActual.targetOnSelf) {
            activateAbility(battleUnit, new BattleAbilityBullet(false, battleUnit.hisBattleMemberId, battleUnit.hisInd, battleUnit.hisInd, battleUnit.cx, battleUnit.cy, -1, -1, abilityTypeBase.id, abilityTypeActual, battleUnit.environmentMould.makeClone()));
            res = true;
        } else if (abilityTypeActual.targetOnFriends) {
            int distance = battleUnit.calcAbilityDistance(abilityTypeActual);
            long prepDist;
            if (distance <= 0) {
                prepDist = 0;
            } else {
                prepDist = distance * distance;
            }
            BattleUnit closest = null;
            long closestDistance = 0;
            BattleUnit closestPlayer = null;
            long closestPlayerDistance = 0;
            for (int j = 0; j < unitsInOrder.size(); j++) {
                BattleUnit unit = (BattleUnit) unitsInOrder.elementAt(j);
                // The caster itself never counts as its own ally.
                if (unit != battleUnit && unit.side == battleUnit.side) {
                    long sqrDistance = MathGame.sqrDistance(unit.cx, unit.cy, battleUnit.cx, battleUnit.cy);
                    if (prepDist <= 0 || sqrDistance <= prepDist) {
                        if (!unit.underAIControl) {
                            if (closestPlayer == null || sqrDistance < closestPlayerDistance) {
                                closestPlayer = unit;
                                closestPlayerDistance = sqrDistance;
                            }
                        }
                        if (unit.underAIControl) {
                            if (closest == null || sqrDistance < closestDistance) {
                                closest = unit;
                                closestDistance = sqrDistance;
                            }
                        }
                    }
                }
            }
            BattleUnit useTargetUnit;
            // A player-controlled ally wins even if an AI ally is closer.
            if (closestPlayer != null) {
                useTargetUnit = closestPlayer;
            } else {
                useTargetUnit = closest;
            }
            if (useTargetUnit != null) {
                activateAbility(battleUnit, new BattleAbilityBullet(false, battleUnit.hisBattleMemberId, battleUnit.hisInd, useTargetUnit.hisInd, battleUnit.cx, battleUnit.cy, -1, -1, abilityTypeBase.id, abilityTypeActual, battleUnit.environmentMould.makeClone()));
                res = true;
            } else {
                res = false;
            }
        } else if (abilityTypeActual.targetOnEnemys) {
            BattleUnit targetUnit=null;
            if (battleUnit.ai_targetAtackUnit >= 0) {                
                targetUnit=getUnit(battleUnit.ai_targetAtackUnit);
            }
            if (targetUnit!=null) {
                int distance = battleUnit.calcAbilityDistance(abilityTypeActual);
                if (distance <= 0 || MathGame.isPointInCircle(targetUnit.cx, targetUnit.cy, battleUnit.cx, battleUnit.cy, distance)) {
                    activateAbility(battleUnit, new BattleAbilityBullet(false, battleUnit.hisBattleMemberId, battleUnit.hisInd, targetUnit.hisInd, battleUnit.cx, battleUnit.cy, -1, -1, abilityTypeBase.id, abilityTypeActual, battleUnit.environmentMould.makeClone()));
                    res = true;
                } else {
                    res = false;
                }
            } else {
              res = false;
            }
        } else if (abilityTypeActual.targetOnGround) {
            BattleUnit targetUnit;
                // Ground abilities that affect friends or self aim at the position of the nearest
                // unit on another side at any distance; they are rejected only when that unit is
                // out of range and the type reaches too-far points.
                if (abilityTypeActual.applyEffectToFriends || abilityTypeActual.applyEffectToSelf) {
                    int distance = battleUnit.calcAbilityDistance(abilityTypeActual);
                    long prepDist;
                    if (distance <= 0) {
                        prepDist = 0;
                    } else {
                        prepDist = distance * distance;
                    }
                    BattleUnit closest = null;
                    long closestDistance = 0;
                    for (int j = 0; j < unitsInOrder.size(); j++) {
                        BattleUnit unit = (BattleUnit) unitsInOrder.elementAt(j);
                        if (unit != battleUnit && unit.side != battleUnit.side) {
                            long sqrDistance = MathGame.sqrDistance(unit.cx, unit.cy, battleUnit.cx, battleUnit.cy);
                            if (closest == null || sqrDistance < closestDistance) {
                                closest = unit;
                                closestDistance = sqrDistance;
                            }
                        }
                    }
                    if (closest != null) {
                        if ((distance <= 0 || closestDistance <= prepDist) || !abilityTypeActual.reachTargetOnGroundIfTooFar) {
                            activateAbility(battleUnit, new BattleAbilityBullet(false, battleUnit.hisBattleMemberId, battleUnit.hisInd, -1, battleUnit.cx, battleUnit.cy, closest.cx, closest.cy, abilityTypeBase.id, abilityTypeActual, battleUnit.environmentMould.makeClone()));
                            return true;
                        }
                    }
                    return false;
                } else if (battleUnit.ai_targetAtackUnit >= 0 && ((targetUnit = getUnit(battleUnit.ai_targetAtackUnit)) != null)) {
                    int distance = battleUnit.calcAbilityDistance(abilityTypeActual);
                    if ((distance <= 0 || MathGame.isPointInCircle(targetUnit.cx, targetUnit.cy, battleUnit.cx, battleUnit.cy, distance)) || !abilityTypeActual.reachTargetOnGroundIfTooFar) {
                        activateAbility(battleUnit, new BattleAbilityBullet(false, battleUnit.hisBattleMemberId, battleUnit.hisInd, -1, battleUnit.cx, battleUnit.cy, targetUnit.cx, targetUnit.cy, abilityTypeBase.id, abilityTypeActual, battleUnit.environmentMould.makeClone()));
                        return true;
                    }
                }
            res = false;
        }else {
            res = false;
        }
        return res;

    }

    /**
     * Separates a standing non-avatar unit from overlapping neighbours by one step of
     * BattleSettings.bouncingOneStepPower, spending its bouncing budget. A unit that can attack
     * only accepts steps that keep its attack point in range; it tries its preferred axis, then
     * the other. Some pushes also move the neighbour the opposite way.
     */
    private void pullStayingUnitFromOthers(BattleUnit unit) {
        // Avatars and walking units are never pushed by this pass.
        if (!unit.Dead && !unit.playersAvatar && unit.iterationStayingForBouncing) {
            if (unit.bouncingPartialLeft > 0) {
                final int bouncePower = BattleSettings.bouncingOneStepPower;
                Enumeration elements = unitsInOrder.elements();
                while (elements.hasMoreElements()) {
                    BattleUnit withUnit = (BattleUnit) elements.nextElement();
                    if (withUnit != unit && !withUnit.Dead) {
                        // An avatar neighbour counts only if it is an enemy, and a non-avatar
                        // neighbour only if it is on the same side.
                        if (withUnit.playersAvatar ? withUnit.side != unit.side : withUnit.side == unit.side) {
                            boolean allowOff;
                            if (!withUnit.playersAvatar) {
                                allowOff = true;
                            } else {
                                allowOff = false;
                            }
                            int deltaX = unit.cx - withUnit.cx;
                            int absDeltaX = Math.abs(deltaX);
                            int deltaY = unit.cy - withUnit.cy;
                            int absDeltaY = Math.abs(deltaY);
                            // Overlap is an axis-aligned box test using bouncingSenseHWidth on
                            // both axes.
                            if (absDeltaX < unit.bouncingSenseHWidth + withUnit.bouncingSenseHWidth && absDeltaY < unit.bouncingSenseHWidth + withUnit.bouncingSenseHWidth) {
                                
                                // Local holder for one candidate step. process keeps the step only
                                // if it passes the optional range check, and marks whether the
                                // neighbour should be pushed back.
                                class PullResult {

                                    public boolean applyed = false;
                                    public boolean offOther = false;
                                    public int offX = 0;
                                    public int offY = 0;

                                    public void process(int setOffX, int setOffY, boolean withDistanceCheck, long vx, long vy, long sqrRealRange, int absDelta, boolean allowOffOther) {

                                        offX = setOffX;
                                        offY = setOffY;
                                        // The step is rejected when the unit's offset vector to
                                        // its attack point, plus the step, would exceed the attack
                                        // range.
                                        if (withDistanceCheck
                                                && (offX + vx) * (offX + vx) + (offY + vy) * (offY + vy)
                                                > sqrRealRange) {
                                            offX = 0;
                                            offY = 0;
                                        } else {
                                            applyed = true;

                                            // The neighbour moves too only when it is not an
                                            // avatar and the overlap on that axis is more than one
                                            // unit.
                                            if (absDelta > 1 && allowOffOther) {
                                                offOther = true;
                                            }

                                        }
                                    }
                                }

                                // One fresh result per overlapping pair, so a step chosen for one
                                // neighbour never carries over to the next.
                                PullResult pullResult = new PullResult();

                                // Example: unit at (100, 50), neighbour at (103, 80). deltaX is −3
                                // and deltaY is −30, so x is the closer axis and the step is
                                // −power on x, away from the neighbour.
                                if (unit.iterationForBouncingCanAtack) {
                                    long vx = unit.cx - unit.iterationForBouncingCanAtackPointX;
                                    long vy = unit.cy - unit.iterationForBouncingCanAtackPointY;
                                    long realRange = unit.getAutoAtackAbilityDistance();
                                    long sqrRealRange = realRange * realRange;
                                    if (absDeltaX < absDeltaY) {
                                        // With no offset on that axis, the lower hisInd decides
                                        // the direction. If that step leaves range, the opposite
                                        // one is tried, so the two units pick opposite sides.
                                        if (deltaX == 0) {
                                            if (!pullResult.applyed) {
                                                pullResult.process(((withUnit.hisInd < unit.hisInd) ? (-bouncePower) : bouncePower), 0, true, vx, vy, sqrRealRange, absDeltaX, allowOff);
                                            }
                                            if (!pullResult.applyed) {
                                                pullResult.process(((withUnit.hisInd < unit.hisInd) ? bouncePower : (-bouncePower)), 0, true, vx, vy, sqrRealRange, absDeltaX, allowOff);
                                            }
                                        } else {
                                            if (!pullResult.applyed) {
                                                pullResult.process(((deltaX < 0) ? (-bouncePower) : bouncePower), 0, true, vx, vy, sqrRealRange, absDeltaX, allowOff);
                                            }
                                        }
                                    } else {
                                        if (deltaY == 0) {
                                            if (!pullResult.applyed) {
                                                pullResult.process(0, ((withUnit.hisInd < unit.hisInd) ? (-bouncePower) : bouncePower), true, vx, vy, sqrRealRange, absDeltaY, allowOff);
                                            }
                                            if (!pullResult.applyed) {
                                                pullResult.process(0, ((withUnit.hisInd < unit.hisInd) ? bouncePower : (-bouncePower)), true, vx, vy, sqrRealRange, absDeltaY, allowOff);
                                            }
                                        } else {
                                            if (!pullResult.applyed) {
                                                pullResult.process(0, ((deltaY < 0) ? (-bouncePower) : bouncePower), true, vx, vy, sqrRealRange, absDeltaY, allowOff);
                                            }
                                        }
                                    }
                                    // If the first axis failed the range check, the other axis is
                                    // tried with the same rules.
                                    if (!pullResult.applyed) {
                                        if (absDeltaX >= absDeltaY) {
                                            if (deltaX == 0) {
                                                if (!pullResult.applyed) {
                                                    pullResult.process(((withUnit.hisInd < unit.hisInd) ? (-bouncePower) : bouncePower), 0, true, vx, vy, sqrRealRange, absDeltaX, allowOff);
                                                }
                                                if (!pullResult.applyed) {
                                                    pullResult.process(((withUnit.hisInd < unit.hisInd) ? bouncePower : (-bouncePower)), 0, true, vx, vy, sqrRealRange, absDeltaX, allowOff);
                                                }
                                            } else {
                                                if (!pullResult.applyed) {
                                                    pullResult.process(((deltaX < 0) ? (-bouncePower) : bouncePower), 0, true, vx, vy, sqrRealRange, absDeltaX, allowOff);
                                                }
                                            }
                                        } else {
                                            if (deltaY == 0) {
                                                if (!pullResult.applyed) {
                                                    pullResult.process(0, ((withUnit.hisInd < unit.hisInd) ? (-bouncePower) : bouncePower), true, vx, vy, sqrRealRange, absDeltaY, allowOff);
                                                }
                                                if (!pullResult.applyed) {
                                                    pullResult.process(0, ((withUnit.hisInd < unit.hisInd) ? bouncePower : (-bouncePower)), true, vx, vy, sqrRealRange, absDeltaY, allowOff);
                                                }
                                            } else {
                                                if (!pullResult.applyed) {
                                                    pullResult.process(0, ((deltaY < 0) ? (-bouncePower) : bouncePower), true, vx, vy, sqrRealRange, absDeltaY, allowOff);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Without an attack point there is no range check, so the
                                    // first chosen step always applies.
                                    if (absDeltaX < absDeltaY) {
                                        if (!pullResult.applyed) {
                                            pullResult.process(((deltaX < 0) ? (-bouncePower) : bouncePower), 0, false, 0, 0, 0, absDeltaX, allowOff);
                                        }
                                    } else {
                                        if (!pullResult.applyed) {
                                            pullResult.process(0, ((deltaY < 0) ? (-bouncePower) : bouncePower), false, 0, 0, 0, absDeltaY, allowOff);
                                        }
                                    }
                                }



                                // The step is scaled by bouncingForceAbsorptionFactor3P / 1000 and
                                // moved with collision. Point and stand targets are re-anchored to
                                // the new position, so the unit does not walk straight back.
                                if (pullResult.applyed) {
                                    unit.decBouncingPartialLeft();
                                    unit.forceRebuildPath = true;
                                    unit.collidMoveOffset(pullResult.offX * unit.bouncingForceAbsorptionFactor3P / 1000, pullResult.offY * unit.bouncingForceAbsorptionFactor3P / 1000, 10, false, -1, -1, currentMap);
                                    if (unit.ai_targetMoveUnit < 0) {
                                        unit.ai_targetMoveX = unit.cx;
                                        unit.ai_targetMoveY = unit.cy;
                                    }
                                    // The neighbour gets the mirrored step only if it also stands
                                    // with budget left; an attacking neighbour is moved only when
                                    // it stays in range of its own attack point.
                                    if (pullResult.offOther) {
                                        if (withUnit.iterationStayingForBouncing) {
                                            if (withUnit.bouncingPartialLeft > 0) {
                                                if (withUnit.iterationForBouncingCanAtack) {
                                                    long vx = withUnit.cx - pullResult.offX - withUnit.iterationForBouncingCanAtackPointX;
                                                    long vy = withUnit.cy - pullResult.offY - withUnit.iterationForBouncingCanAtackPointY;
                                                    long realRange = withUnit.getAutoAtackAbilityDistance();
                                                    if (vx * vx + vy * vy <= realRange * realRange) {
                                                        withUnit.collidMoveOffset(-pullResult.offX * withUnit.bouncingForceAbsorptionFactor3P / 1000, -pullResult.offY * withUnit.bouncingForceAbsorptionFactor3P / 1000, 10, false, -1, -1, currentMap);
                                                        withUnit.forceRebuildPath = true;
                                                        withUnit.decBouncingPartialLeft();
                                                        if (withUnit.ai_targetMoveUnit < 0) {
                                                            withUnit.ai_targetMoveX = unit.cx;
                                                            withUnit.ai_targetMoveY = unit.cy;
                                                        }
                                                    }


                                                } else {
                                                    withUnit.collidMoveOffset(-pullResult.offX * withUnit.bouncingForceAbsorptionFactor3P / 1000, -pullResult.offY * withUnit.bouncingForceAbsorptionFactor3P / 1000, 10, false, -1, -1, currentMap);
                                                    withUnit.forceRebuildPath = true;
                                                    withUnit.decBouncingPartialLeft();
                                                    if (withUnit.ai_targetMoveUnit < 0) {
                                                        withUnit.ai_targetMoveX = unit.cx;
                                                        withUnit.ai_targetMoveY = unit.cy;
                                                    }
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts living units other than forUnit within BattleSettings.c_ClosetsDist, using squared
     * distances. Returns enemies at index 0 and friends at index 1.
     */
    public int[] getEnemiesFriendsCount(BattleUnit forUnit) {
        int cF = 0;
        int cE = 0;
        Enumeration els = unitsInOrder.elements();
        while (els.hasMoreElements()) {
            BattleUnit unit = (BattleUnit) els.nextElement();
            if (unit.hisInd != forUnit.hisInd) {
                if (!unit.Dead) {
                    long vx = unit.cx - forUnit.cx;
                    long vy = unit.cy - forUnit.cy;
                    if (vx * vx + vy * vy <= BattleSettings.c_ClosetsDist * BattleSettings.c_ClosetsDist) {
                        if (forUnit.side == unit.side) {
                            cF++;
                        } else {
                            cE++;
                        }
                    }
                }
            }
        }
        return new int[]{cE, cF};
    }

    /**
     * Nearest living unit on another side by squared distance. The first unit in order wins ties.
     * A negative inRange means no limit; otherwise null is returned when even the nearest is
     * farther than inRange.
     */
    public BattleUnit getClosestEnemy(final BattleUnit forUnit, long inRange) {
        long inSqrRange;
        if (inRange >= 0) {
            inSqrRange = inRange * inRange;
        } else {
            inSqrRange = -1;
        }
        BattleUnit res = null;
        long resDist = -1;
        Enumeration els = unitsInOrder.elements();
        while (els.hasMoreElements()) {
            BattleUnit unit = (BattleUnit) els.nextElement();
            if (!unit.Dead) {
                if (unit.hisInd != forUnit.hisInd) {
                    if (unit.side != forUnit.side) {
                        long vx = unit.cx - forUnit.cx;
                        long vy = unit.cy - forUnit.cy;
                        long dist = vx * vx + vy * vy;
                        if (resDist == -1 || dist < resDist) {
                            resDist = dist;
                            res = unit;
                        }
                    }
                }
            }
        }
        if (resDist != -1 && inSqrRange >= 0) {
            if (resDist > inSqrRange) {
                res = null;
            }
        }
        return res;
    }

    /**
     * Sets an AI target: the preferred enemy, or, when there is none (-1), a reachable point near
     * the member's start coordinates. The unit's member must exist in members.
     */
    public void defineTarget(BattleUnit ownerUnit) {
        int forSetTarget = getPreferedTargetUnit(ownerUnit);
        BattleMember battleMember = (BattleMember) members.get(new Integer(ownerUnit.hisBattleMemberId));
        setTargetByPlayerOrAI(ownerUnit, forSetTarget, battleMember.startCoordX, battleMember.startCoordY, false);
    }

    /**
     * Squared length under which the approach vector counts as zero: twice the square of one point
     * converted to gp.
     */
    private static final int SQR_DISTANCE_MIN_TOLERANCE = GPHelper.ptsToGp(1) * GPHelper.ptsToGp(1) * 2;
    /**
     * Six (x, y) pairs; the code picks one by hisInd, multiplies by a length and divides by 1000.
     */
    private static final int RANDOM_OFFSETS_DIRECTIONS_3P[][] = new int[][]{
        new int[]{866, 500},
        new int[]{-500, -866},
        new int[]{866, -500},
        new int[]{-500, 866},
        new int[]{-866, 500},
        new int[]{500, -866}};

    /**
     * Chooses an enemy index for ownerUnit, or -1 when no living enemy exists. Every draw from
     * btlRandom here depends on the order of unitsInOrder, which copyForStoreRestoreTo preserves.
     */
    public int getPreferedTargetUnit(BattleUnit ownerUnit) {
        int targetToSet = -1;
        long distanceToSetTarget = (long) 2000 * 1000 * 1000;
        int targetSecToSet = -1;
        long distanceToSetTargetSec = (long) 2000 * 1000 * 1000;
        long distanceSqrOnlyNPCs = 0;
        // With NPC priority, the primary pick is the nearest non-avatar enemy within the
        // configured fraction (per 1000) of the attack distance. The fallback is the nearest enemy
        // of any kind.
        if (BattleSettings.agroPriorityToNPCs) {
            distanceSqrOnlyNPCs = MathGame.sqr(ownerUnit.getAutoAtackAbilityDistance() * BattleSettings.agroPriorityToNPCsIfNoTargetThenSelectOnlyNPCsInRangeFractionByAtackDistance / 1000L);
        }
        Enumeration enu = unitsInOrder.elements();
        while (enu.hasMoreElements()) {
            BattleUnit unit = (BattleUnit) enu.nextElement();
            if (unit.side != ownerUnit.side) {
                if (!unit.Dead) {
                    long vx = unit.cx - ownerUnit.cx;
                    long vy = unit.cy - ownerUnit.cy;
                    long dist = vx * vx + vy * vy;
                    if (BattleSettings.agroPriorityToNPCs) {
                        if (targetSecToSet == -1 || dist < distanceToSetTargetSec) {
                            targetSecToSet = unit.hisInd;
                            distanceToSetTargetSec = dist;
                        }
                        if (!unit.playersAvatar
                                && dist <= distanceSqrOnlyNPCs ) {
                            if (targetToSet == -1 || dist < distanceToSetTarget) {
                                targetToSet = unit.hisInd;
                                distanceToSetTarget = dist;
                            }
                        }
                    } else {
                        // nearly equal distances are resolved randomly
                        if (Math.abs(distanceToSetTarget - dist) <= 400) {
                            // Example: best 10000, candidate 10300. The gap of 300 is within 400,
                            // so a coin flip may switch to the farther unit; a gap of 500 would
                            // need a strictly smaller distance.
                            if (btlRandom.nextInt(100) >= 50) {
                                distanceToSetTarget = dist;
                                targetToSet = unit.hisInd;
                            }
                        } else if (dist < distanceToSetTarget) {
                            distanceToSetTarget = dist;
                            targetToSet = unit.hisInd;
                        }
                    }
                }
            }
        }
        // The NPC-only pick wins when found; otherwise the nearest enemy of any kind is used.
        if (targetToSet < 0) {
            targetToSet = targetSecToSet;
        }
        return targetToSet;
    }

    /**
     * Sets the move target and, for a non-negative index, the attack target, then drops the
     * current path. Player orders always apply, cancel any queued ability and draw the order
     * marker. AI calls are skipped when the unit already follows and attacks that same unit, which
     * keeps its path. AI point targets are first moved to a reachable spot.
     */
    public void setTargetByPlayerOrAI(BattleUnit ownerUnit, int targetInd, int targetX, int targetY, boolean byPlayer) {
        if (byPlayer) {
            // A move to a point keeps the existing attack target; only a unit order replaces it.
            if (targetInd >= 0) {
                ownerUnit.ai_targetAtackUnit = (short) targetInd;
            }
            ownerUnit.ai_targetMoveUnit = (short) targetInd;
            ownerUnit.ai_targetMoveX = targetX;
            ownerUnit.ai_targetMoveY = targetY;
            ownerUnit.pathFolower.disableMovePath();
            ownerUnit.executableAbility = null;
            BattleTh.addDrawOrder(ownerUnit.hisBattleMemberId == playerMemberId,targetInd, targetX, targetY);
        } else if (targetInd < 0 || !(ownerUnit.ai_targetMoveUnit == targetInd && ownerUnit.ai_targetAtackUnit == targetInd)) {
            if (targetInd < 0) {
                int[] coordToAchivable = correctCoordToAchivable(ownerUnit, targetX, targetY);
                targetX = coordToAchivable[0];
                targetY = coordToAchivable[1];
            }
            if (targetInd >= 0) {
                ownerUnit.ai_targetAtackUnit = (short) targetInd;
            }
            ownerUnit.ai_targetMoveUnit = (short) targetInd;
            ownerUnit.ai_targetMoveX = targetX;
            ownerUnit.ai_targetMoveY = targetY;
            ownerUnit.pathFolower.disableMovePath();
        }
    }

    /**
     * When an avatar dies, every other living unit of the same member is killed with it.
     */
    public void unitDead(int unitInd) {
        BattleUnit unit = getUnit(unitInd);
        if (unit != null && unit.playersAvatar) {
            Enumeration enu = unitsInOrder.elements();
            while (enu.hasMoreElements()) {
                BattleUnit battleUnit = (BattleUnit) enu.nextElement();
                if (battleUnit != unit && battleUnit.hisBattleMemberId==unit.hisBattleMemberId) {
                    if (!battleUnit.Dead) {
                        battleUnit.kill(this, false);
                    }
                }
            }
        }
    }

    /**
     * Stores the order on the unit, replacing any earlier one, and draws its marker. A unit target
     * must still exist; a negative target means a ground order. iterateUnit later runs it once in
     * range.
     */
    public void startAbilityExecution(int ownerUnitInd, BattleExecutableAbility executableAbility) {
        synchronized (totalLock) {
            BattleUnit ownerUnit = getUnit(ownerUnitInd);
            BattleUnit targetUnit = getUnit(executableAbility.targetInd);
            if (executableAbility.targetInd < 0 || targetUnit != null) {
                if (ownerUnit != null) {
                    ownerUnit.executableAbility = executableAbility;
                    BattleTh.addDrawOrder(ownerUnit.hisBattleMemberId == playerMemberId, executableAbility.targetInd, executableAbility.groundX, executableAbility.groundY);
                }
            }
        }
    }

    /**
     * Starts the queued order if its bottle is still usable. The order is cleared first, so it
     * runs at most once even if the bottle check fails.
     */
    public void activateExecutableAbility(BattleUnit ownerUnit) {
        BattleExecutableAbility dp = ownerUnit.executableAbility;
        if (dp != null) {
            ownerUnit.executableAbility = null;
            BattleAbilityHolderForSlot abilityHolderForSlot = ownerUnit.abilitiesOwner.getBottleBySlot((byte) dp.abilitySlotInd);
            if (abilityHolderForSlot != null) {
                if (ownerUnit.abilitiesOwner.canUseBottle(abilityHolderForSlot, -1, ownerUnit.calcAbilityIsEnoughCharge(abilityHolderForSlot), ownerUnit.stickedAbilities)) {
                    BattleAbilityType battleAbilityTypeActual = ownerUnit.getBattleAbilityTypeActual(abilityHolderForSlot);
                    // The bullet starts from the unit's current position and carries the bottle's
                    // base type id and the unit's actual type for that bottle.
                    activateAbility(ownerUnit, new BattleAbilityBullet(false, ownerUnit.hisBattleMemberId, ownerUnit.hisInd, dp.targetInd, ownerUnit.cx, ownerUnit.cy, dp.groundX, dp.groundY, abilityHolderForSlot.getBaseBattleAbilityType().id, battleAbilityTypeActual, ownerUnit.environmentMould.makeClone()));
                }
            }

        }
    }

    /**
     * Makes dp the unit's active ability, replacing any current one. It resets the timers so
     * iterateUnit schedules bullets from zero and plays the start sound.
     */
    private void activateAbility(BattleUnit ownerUnit, BattleAbilityBullet dp) {
        ownerUnit.activeAbility = dp;
        ownerUnit.activeAbilityTimeAccumulator = 0;
        ownerUnit.activeAbilityReleasedCount = 0;
        SoundManager.instance.play(SoundManager.instance.soundPoolBattle, dp.battleAbilityType.soundOnStart, null, true, false);
    }

    /**
     * Launches one bullet. The consumable is spent only when asked to and the type has a slot. A
     * unit target fixes the ground point to that unit's position; otherwise the point may be
     * clamped to range. Flights and spawns are moved to a reachable spot. A bullet whose target
     * unit has vanished is not launched.
     */
    private void releaseAbilityBullet(BattleUnit ownerUnit, BattleAbilityBullet dp, boolean spendConsumable) {
        if (spendConsumable) {
            if (dp.battleAbilityType.battleSlot >= 0) {
                ownerUnit.abilitiesOwner.useBottleBySlot(dp.battleAbilityType.battleSlot);
            }
        }
        BattleUnit targetUnit = getUnit(dp.targetInd);
        if (dp.targetInd < 0 || targetUnit != null ) {
            if (targetUnit != null) {
                dp.groundX = targetUnit.cx;
                dp.groundY = targetUnit.cy;
            } else {
                long abilityDistance = ownerUnit.calcAbilityDistance(dp.battleAbilityType);
                if (abilityDistance > 0 && !dp.battleAbilityType.reachTargetOnGroundIfTooFar) {
                    // clamp the ground point to the ability distance
                    long dx = dp.groundX - ownerUnit.cx;
                    // Each axis is scaled by range / length, with its sign kept. Example: owner
                    // (0, 0), point (300, 400), range 250. nx = √(90000·62500/250000) = 150 and ny
                    // = √(160000·62500/250000) = 200, giving (150, 200) at distance 250.
                    long dy = dp.groundY - ownerUnit.cy;
                    long vectSqrLength = dx * dx + dy * dy;
                    long distSqr = abilityDistance * abilityDistance;
                    if (vectSqrLength > distSqr) {

                        long nx = MathGame.sqrtNewton((dx * dx) * distSqr / vectSqrLength);
                        if (dx < 0) {
                            dp.groundX = (int) (ownerUnit.cx - nx);
                        } else {
                            dp.groundX = (int) (ownerUnit.cx + nx);
                        }
                        long ny = MathGame.sqrtNewton((dy * dy) * distSqr / vectSqrLength);
                        if (dy < 0) {
                            dp.groundY = (int) (ownerUnit.cy - ny);
                        } else {
                            dp.groundY = (int) (ownerUnit.cy + ny);
                        }
                    }
                }
            }
            // Flying and spawning need a point the map can reach from the caster.
            if (dp.battleAbilityType.flySelfToPoint > 0 || dp.battleAbilityType.flyToPoint > 0 || dp.battleAbilityType.spawnMonsterType >=0) {
                    int[] coordToAchivable = correctCoordToAchivable(ownerUnit, dp.groundX, dp.groundY);
                    dp.groundX = coordToAchivable[0];
                    dp.groundY = coordToAchivable[1];
            }
            // Records whether the bullet travels toward larger x; drawBullet uses it to mirror the
            // launch offset.
            dp.flyDirect = dp.groundX > ownerUnit.cx;
            // Self-targeted bullets do not turn the caster.
            if (dp.atackerInd != dp.targetInd) {
                int d = dp.groundX - ownerUnit.cx;
                if (d != 0) {
                    ownerUnit.watchDirection = (d > 0) ? (byte) 0 : (byte) 1;
                }
            }

            abilitiesBullets.addElement(dp);
            SoundManager.instance.play(SoundManager.instance.soundPoolBattle, dp.battleAbilityType.soundOnBulletStart, null, true, false);
        }
    }

    /**
     * Advances every bullet by one tick. It removes bullets whose owner died when the type
     * requires it, triggers the caster's jump when the jump time is crossed, and applies the
     * bullet's effect once on landing. The bullet then stays until its animation ends. Each
     * removal steps i back so the next element is not skipped.
     */
    private void iterateAbilitiesBullets(int time) {
        for (int i = 0; i < abilitiesBullets.size(); i++) {
            BattleAbilityBullet abilityBullet = (BattleAbilityBullet) abilitiesBullets.elementAt(i);
            {
                if (abilityBullet.battleAbilityType.destroyBulletOnDeath) {
                    BattleUnit ownerUnit = getUnit(abilityBullet.atackerInd);
                    if (ownerUnit == null || ownerUnit.Dead) {
                        abilitiesBullets.removeElementAt(i);
                        i--;
                        continue;                        
                    }
                }
                // Bullets still in flight; once gameTime reaches timeOfBulletFlight only the
                // animation branch below runs, so the influence fires once.
                if (abilityBullet.gameTime < abilityBullet.battleAbilityType.timeOfBulletFlight) {
                    boolean applySelfFlyByPassed = false;
                    // True if the jump time had already passed before this tick. The gameTime > 0
                    // test lets an offset of 0 fire on the first tick.
                    if (abilityBullet.gameTime >= abilityBullet.battleAbilityType.flySelfToPointApplyTimeOffset && abilityBullet.gameTime > 0) {
                        applySelfFlyByPassed = true;
                    }
                    abilityBullet.gameTime += time;

                    if (abilityBullet.battleAbilityType.flySelfToPoint > 0) {
                        if (!applySelfFlyByPassed) {
                            if (abilityBullet.gameTime >= abilityBullet.battleAbilityType.flySelfToPointApplyTimeOffset) {
                                applySelfFlyByAbilityEffect(abilityBullet);
                            }
                        }
                    }

                    // Example: flight 300 and ticks of 50. gameTime goes 250 → 300 on the sixth
                    // tick, and the effect lands then.
                    if (abilityBullet.gameTime >= abilityBullet.battleAbilityType.timeOfBulletFlight) {
                        BattleMember ownerMember = (BattleMember) members.get(new Integer(abilityBullet.atackerMemberId));
                        applyAbilityInfluence(ownerMember, abilityBullet);
                        if (canAbilityBulletBeRemoved(abilityBullet)) {
                            abilitiesBullets.removeElementAt(i);
                            i--;
                        }
                    }
                } else {
                    // After landing, time only drives the explosion or flight animation until it
                    // ends.
                    abilityBullet.gameTime += time;
                    if (canAbilityBulletBeRemoved(abilityBullet)) {
                        abilitiesBullets.removeElementAt(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * With an explosion sprite, removal waits for its last frame, timed from landing. Otherwise it
     * waits for the flight sprite's last frame, or happens at once when the type has no sprite.
     */
    private boolean canAbilityBulletBeRemoved(BattleAbilityBullet abilityBullet) {
        if (abilityBullet.battleAbilityType.bulletExplosionInd >= 0) {
            return ImagesGlobal.addingAnimSprites[abilityBullet.battleAbilityType.bulletExplosionInd]
                    .isLastFrame(abilityBullet.gameTime - abilityBullet.battleAbilityType.timeOfBulletFlight);
        } else if (abilityBullet.battleAbilityType.bulletInd >= 0) {
            return ImagesGlobal.addingAnimSprites[abilityBullet.battleAbilityType.bulletInd].isLastFrame(abilityBullet.gameTime);
        } else {
            return true;
        }
    }

    /**
     * Starts the caster's jump toward the target's current position or the ground point, unless a
     * stopFly effect holds it. A unit target on another side becomes the caster's attack and
     * follow target; any other target leaves the caster standing at the landing point.
     * Self-targeted bullets leave targets untouched.
     */
    private void applySelfFlyByAbilityEffect(BattleAbilityBullet battleAbilityBullet) {
        BattleUnit toUnit = getUnit(battleAbilityBullet.atackerInd);
        if (toUnit != null) {
            int groundX = battleAbilityBullet.groundX;
            int groundY = battleAbilityBullet.groundY;
            BattleUnit targetUnit = getUnit(battleAbilityBullet.targetInd);
            if (targetUnit != null) {
                groundX = targetUnit.cx;
                groundY = targetUnit.cy;
            }
            BattleAbilityType effect = battleAbilityBullet.battleAbilityType;
            {
                if (effect.flySelfToPoint > 0) {
                    if (!toUnit.stickedAbilitiesSum.stopFly) {
                        // The reachable spot is found along a path from the battle's centre point,
                        // not from the caster.
                        int[] toC = correctCoordToAchivable(groundX, groundY);
                        toUnit.btl_FlyToPointTime = effect.flySelfToPoint;
                        toUnit.btl_FlyToPointBaseTime = effect.flySelfToPoint;
                        toUnit.btl_FlyToFromX = toUnit.cx;
                        toUnit.btl_FlyToFromY = toUnit.cy;
                        toUnit.btl_FlyToToX = toC[0];
                        toUnit.btl_FlyToToY = toC[1];
                        if (battleAbilityBullet.targetInd != battleAbilityBullet.atackerInd) {
                            if (targetUnit != null && targetUnit.side != toUnit.side) {
                                toUnit.ai_targetAtackUnit = (short) battleAbilityBullet.targetInd;
                                toUnit.ai_targetMoveUnit = (short) battleAbilityBullet.targetInd;
                            } else {
                                toUnit.ai_targetMoveUnit = -2;
                                toUnit.ai_targetMoveX = toC[0];
                                toUnit.ai_targetMoveY = toC[1];
                            }
                        }
                        toUnit.pathFolower.disableMovePath();
                    }
                }
            }
        }
    }

    /**
     * Applies a landed bullet: spawns a unit if the type has one, then applies the effect to the
     * single target or to every eligible unit within the blast radius. Plays the apply sound once
     * if any unit was affected. The owner may already be gone, in which case getUnit gives null.
     */
    private void applyAbilityInfluence(BattleMember ownerMember, BattleAbilityBullet battleAbilityBullet) {
        SoundManager.instance.play(SoundManager.instance.soundPoolBattle, battleAbilityBullet.battleAbilityType.soundOnBulletFinish, null, true, false);
        BattleUnit ownerUnit = getUnit(battleAbilityBullet.atackerInd);
        int groundX = battleAbilityBullet.groundX;
        int groundY = battleAbilityBullet.groundY;
        BattleUnit targetUnit = getUnit(battleAbilityBullet.targetInd);
        if (targetUnit != null) {
            groundX = targetUnit.cx;
            groundY = targetUnit.cy;
        }
        // The spawned unit is cloned from the type's template, placed at a reachable spot, and
        // joins the bullet owner's member if that member still exists.
        if (battleAbilityBullet.battleAbilityType.spawnMonsterUnit != null) {
            int[] toC = correctCoordToAchivable(groundX, groundY);
            BattleUnit battleUnit ;
            try {
                battleUnit = new BattleUnit(null);
                battleAbilityBullet.battleAbilityType.spawnMonsterUnit.cloneTo(battleUnit);
            } catch (Exception e) {                
                throw new RuntimeException();
            }
            if (ownerMember != null) {
                addUnitToBattle(ownerMember, battleUnit, toC);
            }
            // Spawn indexes are tracked per ability type on the owner. Past spawnMonsterMaxCount
            // the oldest is killed: with a max of 2, the third spawn kills the first.
            if (battleAbilityBullet.battleAbilityType.spawnMonsterMaxCount > 0 && ownerUnit != null) {
                Integer key = new Integer(battleAbilityBullet.battleAbilityType.id);
                Vector monstersIds = (Vector) ownerUnit.spawnedMobsByAbilityType.get(key);
                if (monstersIds == null) {
                    monstersIds = new Vector();
                    ownerUnit.spawnedMobsByAbilityType.put(key, monstersIds);
                }
                monstersIds.addElement(new Integer(battleUnit.hisInd));
                if (monstersIds.size() > battleAbilityBullet.battleAbilityType.spawnMonsterMaxCount) {
                    int removedInd = ((Integer) monstersIds.elementAt(0)).intValue();
                    monstersIds.removeElementAt(0);
                    BattleUnit unit = getUnit(removedInd);
                    if (unit != null) {
                        unit.kill(this, true);
                    }
                }
            }
        }
        boolean wasApplyEffect = false;
        // Example: hitBlastRadiusGp 200, ratio 1500 and fixed 20 give 200·1500/1000 + 20 = 320.
        // Zero or less means a single-target effect.
        long blastRadius = calcBattleAbilityBlastRadius(battleAbilityBullet.battleAbilityType, battleAbilityBullet.ownerEnvironmentMould);
        if (blastRadius <= 0) {
            if (targetUnit != null) {
                if (applyAbilityEffectToInfluencedUnit(battleAbilityBullet, groundX, groundY, targetUnit)) {
                    wasApplyEffect = true;
                }
            }
            applyToOwnerUnitAbilityEffect(ownerUnit, battleAbilityBullet, groundX, groundY);
        } else {
            Enumeration enu = unitsInOrder.elements();
            while (enu.hasMoreElements()) {
                BattleUnit unit = (BattleUnit) enu.nextElement();
                boolean app;
                // Eligibility per unit: an ally (not the attacker) if the type affects friends,
                // any enemy if it affects enemies, or the attacker itself if it affects self.
                app = (battleAbilityBullet.ownerEnvironmentMould.unitSide == unit.side && battleAbilityBullet.battleAbilityType.applyEffectToFriends && battleAbilityBullet.atackerInd != unit.hisInd);
                if (!app) {
                    app = ((battleAbilityBullet.ownerEnvironmentMould.unitSide != unit.side) && battleAbilityBullet.battleAbilityType.applyEffectToEnemys);
                }
                if (!app) {
                    app = (battleAbilityBullet.atackerInd == unit.hisInd && battleAbilityBullet.battleAbilityType.applyEffectToSelf);
                }
                if (app) {
                    int dx = unit.cx - groundX;
                    int dy = unit.cy - groundY;
                    // Units at exactly the radius are included.
                    if (dx * dx + dy * dy <= blastRadius * blastRadius) {                        
                        if (applyAbilityEffectToInfluencedUnit(battleAbilityBullet, groundX, groundY, unit)) {
                            wasApplyEffect = true;
                        }
                        applyToOwnerUnitAbilityEffect(ownerUnit, battleAbilityBullet, groundX, groundY);
                    }

                }
            }
        }
        if (wasApplyEffect) {
            SoundManager.instance.play(SoundManager.instance.soundPoolBattle, battleAbilityBullet.battleAbilityType.soundOnBulletApplyEffect, null, true, false);
        }
    }


    /**
     * Applies the bullet to one unit after rolling crit, block and dodge, and returns false only
     * on a dodge. The rolls draw from btlRandom only when their other conditions hold, so how many
     * numbers are consumed depends on the units involved; replay stays in step because the
     * snapshot clones btlRandom.
     */
    private boolean applyAbilityEffectToInfluencedUnit(BattleAbilityBullet battleAbilityBullet, int groundX, int groundY, BattleUnit toUnit) {
        boolean res;
        BattleUnit ownerUnit = getUnit(battleAbilityBullet.atackerInd);
        BattleAbilityType abilityType = battleAbilityBullet.battleAbilityType;
        boolean krit;
        // Chance is counted per 100000. For example, a total of 5000 crits on 5% of hits.
        if (!(ownerUnit != null && ownerUnit.gpEffects != null && abilityType.appKrit && btlRandom.nextInt(100000) < (ownerUnit.gpEffects[14] * 10 + ownerUnit.params.kritChancePerc3P))) {
            krit = false;
        } else {
            krit = true;
        }
        boolean block;
        // Block uses the target's gpEffects entry times 100 plus its block chance, on the same
        // per-100000 scale.
        if (!(abilityType.appBlock && toUnit.gpEffects != null && btlRandom.nextInt(100000) < (toUnit.gpEffects[16] * 100 + toUnit.params.blockChancePerc3P))) {
            block = false;
        } else {
            block = true;
        }
        boolean dodge;
        if (!(abilityType.appDodge && toUnit.gpEffects != null && btlRandom.nextInt(100000) < (toUnit.gpEffects[15] * 100 + toUnit.params.dodgeChancePerc3P))) {
            dodge = false;
        } else {
            dodge = true;
        }
        // 0 none, 1 krit, 2 block, 3 dodge; krit together with block cancel each other
        byte atackSpecialEffect = 0;
        // Dodge wins over everything, and crit with block neutralise each other to code 0.
        if (dodge) {
            atackSpecialEffect = 3;
        } else if (krit && block) {
        } else if (krit) {
            atackSpecialEffect = 1;
        } else if (block) {
            atackSpecialEffect = 2;
        }
        // A dodge only shows a zero hit with the dodge image on the target; no damage, push or
        // sticker follows.
        if (dodge) {
            ImageLevelAreaDesc imageForAtackSpecialEffect = BattleUnit.getImageForAtackSpecialEffect(atackSpecialEffect);
            String s = "dodge " + battleAbilityBullet.battleAbilityType.name;
            ownerUnit = toUnit;
            ownerUnit.hit(this, 0, imageForAtackSpecialEffect, s);
            res = false;
        } else {
            // Hurt sprite faces away from where the bullet started.
            if (abilityType.bulletHurtInd >= 0) {
                toUnit.startDrawHeart(abilityType.bulletHurtInd, battleAbilityBullet.startX - toUnit.cx >= 0 ? (byte) 0 : (byte) 1);
            }
            if (abilityType.transformToMonsterUnit != null) {
                toUnit.transformWithHystory(abilityType.transformToMonsterUnit, abilityType.transformToMonsterTime);
            }
            {
                // Damage is the clean part plus the dirty part scaled by attacker attack over
                // target defense; defenseValue must not be zero.
                long cleanDamagePower3P = battleAbilityBullet.calcCleanDamagePower3P();
                long dirtyDamagePower3P = battleAbilityBullet.calcDirtyDamagePower3P();
                long sumDamagePower3P = cleanDamagePower3P + ((long) battleAbilityBullet.ownerEnvironmentMould.battleParams.atackValue * dirtyDamagePower3P) / toUnit.environmentMould.battleParams.defenseValue;
                if (sumDamagePower3P > 0) {
                    // Crit triples damage unless blocked; a block alone replaces it with
                    // MathGame.ceil(sum, 3).
                    if (krit) {
                        if (!block) {
                            sumDamagePower3P *= 3;
                        }
                    } else if (block) {
                        sumDamagePower3P = MathGame.ceil(sumDamagePower3P, 3);
                    }
                    // Example: 10000 with crit gives 30000, protection 25000 leaves
                    // 30000·75000/100000 = 22500, and a spread factor of 1000 keeps 22500.
                    sumDamagePower3P = applyProtectionToHitPower(toUnit, sumDamagePower3P);
                    // The spread factor is c_battle_action_random_min plus btlRandom.nextInt(max −
                    // min), divided by 1000.
                    sumDamagePower3P = (((int) btlRandom.nextInt(BattleSettings.c_battle_action_random_max - BattleSettings.c_battle_action_random_min)) + BattleSettings.c_battle_action_random_min) * sumDamagePower3P / 1000;
                    // Knockback hits the attacker with kickbackPowerPerc percent of the final
                    // damage, passed through applyProtectionToHitPower with the target unit.
                    if (abilityType.appKnockback) {
                        if (ownerUnit != null) {
                            long kickbackPower3P = ((long) toUnit.environmentMould.battleParams.kickbackPowerPerc * sumDamagePower3P) / 100;
                            kickbackPower3P = applyProtectionToHitPower(toUnit, kickbackPower3P);
                            ownerUnit.hit(this, kickbackPower3P, null, "appKnockback " + battleAbilityBullet.battleAbilityType.name);
                            ownerUnit.startOffHit(ownerUnit.cx - toUnit.cx < 0);
                        }
                    }
                    // The heal is min(damage, CurCount·1000) · vampiricPower / 100000. Example:
                    // damage 22500, CurCount 10 and power 50 give 10000·50/100000 = 5.
                    if (abilityType.vampiricPower > 0) {
                        if (ownerUnit != null) {
                            ownerUnit.heal((Math.min(sumDamagePower3P, toUnit.CurCount * 1000) * abilityType.vampiricPower / 100000), null);
                        }
                    }
                    // Hit, knock-off away from the bullet start, and shake happen only when damage
                    // is positive.
                    toUnit.hit(this, sumDamagePower3P, BattleUnit.getImageForAtackSpecialEffect(atackSpecialEffect), battleAbilityBullet.battleAbilityType.name);

                    toUnit.startOffHit(toUnit.cx - battleAbilityBullet.startX < 0);

                    toUnit.startShacke();

                    if (ownerUnit != null) {
                        if (battleAbilityBullet.battleAbilityType.usageAddsChargeByHitOnEnemy) {
                            ownerUnit.abilitiesAddChargeByHitEnemy();
                        }
                    }

                }
                // The target is thrown to a reachable spot near the ground point and stands there
                // afterwards.
                if (abilityType.flyToPoint > 0) {
                    int[] toC = correctCoordToAchivable(groundX, groundY);
                    toUnit.btl_FlyToPointTime = abilityType.flyToPoint;
                    toUnit.btl_FlyToPointBaseTime = abilityType.flyToPoint;
                    toUnit.btl_FlyToFromX = toUnit.cx;
                    toUnit.btl_FlyToFromY = toUnit.cy;
                    toUnit.btl_FlyToToX = toC[0];
                    toUnit.btl_FlyToToY = toC[1];
                    toUnit.ai_targetMoveUnit = -2;
                    toUnit.ai_targetMoveX = toC[0];
                    toUnit.ai_targetMoveY = toC[1];
                    toUnit.pathFolower.disableMovePath();
                }
                // Example: healPower0P 5, gpEffects entry 0 and spread 1000 give
                // 5000·1000·1000/1000000 = 5000.
                if (abilityType.healPower0P > 0) {
                    long l = 1000L * abilityType.healPower0P;
                    int i;
                    if (battleAbilityBullet.ownerEnvironmentMould.gpEffects == null) {
                        i = 0;
                    } else {
                        i = battleAbilityBullet.ownerEnvironmentMould.gpEffects[12];
                    }
                    i += 1000;
                    toUnit.heal((int) (l * i
                            * ((((int) btlRandom.nextInt(BattleSettings.c_battle_action_random_max - BattleSettings.c_battle_action_random_min)) + BattleSettings.c_battle_action_random_min)) / 1000000), null

                            );
                }
                // Each charge slot of the type adds its charge to the matching slot on the target.
                for (int i = 0; i < abilityType.chargeSlots.length; i++) {
                    BattleAbilityType.ChargeSlot chargeSlot = abilityType.chargeSlots[i];
                    toUnit.abilitiesAddCharge(
                            (byte) chargeSlot.slotInd,
                            chargeSlot.charge);
                }
                // Push runs away from the bullet start for the direct target, or when
                // pushFromIniter is set, and otherwise away from the ground point. It is scaled to
                // pushPower and lasts c_battle_InertSpeed3PMsPerGp·pushPower/1000.
                int pushPower = battleAbilityBullet.calcPushPower();
                long[] pVectF;
                if (pushPower > 0) {
                    pVectF = new long[2];
                    if ((battleAbilityBullet.targetInd >= 0 && toUnit.hisInd == battleAbilityBullet.targetInd)
                            || abilityType.pushFromIniter) {
                        pVectF[0] = toUnit.cx - battleAbilityBullet.startX;
                        pVectF[1] = toUnit.cy - battleAbilityBullet.startY;
                    } else {
                        pVectF[0] = toUnit.cx - groundX;
                        pVectF[1] = toUnit.cy - groundY;
                    }
                    // A zero length becomes 1, so a unit standing exactly on the origin gets no
                    // push instead of a division by zero.
                    long len = MathGame.sqrtNewton(pVectF[0] * pVectF[0] + pVectF[1] * pVectF[1]);
                    if (len == 0) {
                        len = 1;
                    }
                    pVectF[0] = pVectF[0] * pushPower / len;
                    pVectF[1] = pVectF[1] * pushPower / len;
                    toUnit.addIntertion(new int[]{(int) pVectF[0], (int) pVectF[1]},
                            BattleSettings.c_battle_InertSpeed3PMsPerGp * pushPower / 1000);
                }
                // Pull mirrors push, pointing toward the bullet start or the ground point.
                int pullPower = battleAbilityBullet.calcPullPower();
                if (pullPower > 0) {
                    pVectF = new long[2];
                    if ((battleAbilityBullet.targetInd >= 0 && toUnit.hisInd == battleAbilityBullet.targetInd) || abilityType.pushFromIniter) {
                        pVectF[0] = battleAbilityBullet.startX - toUnit.cx;
                        pVectF[1] = battleAbilityBullet.startY - toUnit.cy;
                    } else {
                        pVectF[0] = groundX - toUnit.cx;
                        pVectF[1] = groundY - toUnit.cy;
                    }
                    long len = MathGame.sqrtNewton(pVectF[0] * pVectF[0] + pVectF[1] * pVectF[1]);
                    if (len == 0) {
                        len = 1;
                    }
                    pVectF[0] = pVectF[0] * pullPower / len;
                    pVectF[1] = pVectF[1] * pullPower / len;
                    toUnit.addIntertion(new int[]{(int) pVectF[0], (int) pVectF[1]},
                            BattleSettings.c_battle_InertSpeed3PMsPerGp * pullPower / 1000);
                }
                // Removal loops run backwards so elements can be removed in place. The sum is
                // recomputed once after all removals and the new sticker.
                boolean wasChangeInStickedAbilities = false;
                int i;
                if (abilityType.removesStandPower) {
                    Vector stickedAbilities = toUnit.stickedAbilities;
                    for (i = stickedAbilities.size() - 1; i >= 0; i--) {
                        BattleAbilitySticker stickedAbility = (BattleAbilitySticker) stickedAbilities.elementAt(i);
                        if (stickedAbility.battleAbilityType.stand) {
                            stickedAbilities.removeElementAt(i);
                            wasChangeInStickedAbilities = true;
                        }
                    }
                }
                if (abilityType.removesStunPower) {
                    Vector stickedAbilities = toUnit.stickedAbilities;
                    for (i = stickedAbilities.size() - 1; i >= 0; i--) {
                        BattleAbilitySticker stickedAbility = (BattleAbilitySticker) stickedAbilities.elementAt(i);
                        if (stickedAbility.battleAbilityType.stun) {
                            stickedAbilities.removeElementAt(i);
                            wasChangeInStickedAbilities = true;
                        }
                    }
                }
                if (abilityType.removesStopSlots) {
                    Vector stickedAbilities = toUnit.stickedAbilities;
                    for (i = stickedAbilities.size() - 1; i >= 0; i--) {
                        BattleAbilitySticker stickedAbility = (BattleAbilitySticker) stickedAbilities.elementAt(i);
                        if (stickedAbility.battleAbilityType.stopSlots.length > 0) {
                            stickedAbilities.removeElementAt(i);
                            wasChangeInStickedAbilities = true;
                        }
                    }
                }
                if (abilityType.removesAcidPower) {
                    Vector stickedAbilities = toUnit.stickedAbilities;
                    for (i = stickedAbilities.size() - 1; i >= 0; i--) {
                        BattleAbilitySticker stickedAbility = (BattleAbilitySticker) stickedAbilities.elementAt(i);
                        if (stickedAbility.battleAbilityType.acidPowerDamageRatio3P > 0 || stickedAbility.battleAbilityType.acidPowerBaseRatio3P > 0 || stickedAbility.battleAbilityType.acidPowerFixed > 0) {
                            stickedAbilities.removeElementAt(i);
                            wasChangeInStickedAbilities = true;
                        }
                    }
                }
                // A timed type sticks a new sticker carrying the owner's mould; health-changing
                // stickers also prepare the health animation.
                if (abilityType.sticksForTime > 0) {
                    toUnit.stickedAbilities.addElement(new BattleAbilitySticker(abilityType, battleAbilityBullet.ownerEnvironmentMould.makeClone()));
                    wasChangeInStickedAbilities = true;
                    if (abilityType.changeHealth != 0) {
                        toUnit.healthAnimPrepare();
                    }
                }
                if (wasChangeInStickedAbilities) {
                    toUnit.fixStickedAbilitiesSum(false);
                }
                // Only damage from a known attacker can pull an AI unit onto that attacker; calls
                // are AI-mode, so a unit already on the attacker keeps its path.
                if (sumDamagePower3P > 0) {
                    if (ownerUnit != null) {
                        if (toUnit.underAIControl) {
                            // decide whether the hit AI unit should retarget to the attacker
                            BattleUnit targetOfTargetUnit = getUnit(toUnit.ai_targetMoveUnit);
                            // A missing followed unit leaves the distance at 0, and that case is
                            // already caught by the null checks.
                            long vx;
                            long vy;
                            vx = 0;
                            vy = 0;
                            if (targetOfTargetUnit != null) {
                                vx = targetOfTargetUnit.cx - toUnit.cx;
                                vy = targetOfTargetUnit.cy - toUnit.cy;
                            }
                            long distanceTargetToHisTarget = vx * vx + vy * vy;
                            // NPC-priority rules: retarget when the current target is gone or
                            // dead, when an NPC hits a unit chasing an avatar or a target beyond
                            // the NPC fraction, or when an avatar hits a unit chasing an avatar
                            // beyond the player fraction.
                            if (BattleSettings.agroPriorityToNPCs) {
                                if (targetOfTargetUnit == null || targetOfTargetUnit.Dead
                                        || (!ownerUnit.playersAvatar && (targetOfTargetUnit.playersAvatar || distanceTargetToHisTarget > MathGame.sqr(toUnit.getAutoAtackAbilityDistance() * BattleSettings.agroPriorityToNPCsIfHittenWithTargetByNPCThenRetargetIfTargetIsNotInRangeFractionByAtackDistanceAndTargetIsNPC / 1000L)))
                                        || (ownerUnit.playersAvatar && targetOfTargetUnit.playersAvatar && distanceTargetToHisTarget > MathGame.sqr(toUnit.getAutoAtackAbilityDistance() * BattleSettings.agroPriorityToNPCsIfHittenWithTargetByPlayerThenRetargetIfTargetIsNotInRangeFractionByAtackDistanceAndTargetIsPlayer / 1000L))) {
                                    setTargetByPlayerOrAI(toUnit, ownerUnit.hisInd, 1, 1, false);
                                }
                            } else if (targetOfTargetUnit == null
                                    || targetOfTargetUnit.Dead
                                    || distanceTargetToHisTarget > MathGame.sqr(targetOfTargetUnit.getAutoAtackAbilityDistance())
                                    || (!targetOfTargetUnit.playersAvatar && ownerUnit.playersAvatar && !toUnit.playersAvatar)) {
                                // Otherwise the attacker must also be within the hit unit's own
                                // attack range.
                                long vx1 = toUnit.cx - ownerUnit.cx;
                                long vy1 = toUnit.cy - ownerUnit.cy;
                                if (vx1 * vx1 + vy1 * vy1 <= MathGame.sqr(toUnit.getAutoAtackAbilityDistance())) {
                                    setTargetByPlayerOrAI(toUnit, ownerUnit.hisInd, 1, 1, false);
                                }
                            }
                        }
                    }
                }

                {
                    // Shows the type's stick icon on the target when the type defines one.
                    ImageLevelAreaDesc spriteFlyAway = ImagesGlobal.getSpriteAddingFromServer(abilityType.spriteIndIconFlyAwayOnStick);
                    if (spriteFlyAway != null) {
                        toUnit.addDrawBuff(spriteFlyAway);
                    }

                }

                res = true;
            }
        }
        return res;
    }

    /**
     * Scales power by (100000 − protection) / 100000, never below zero. Protection 25000 keeps
     * 75%, and 120000 leaves nothing; zero or negative protection leaves power unchanged.
     */
    private long applyProtectionToHitPower(BattleUnit toUnit, long sumDamagePower3P) {
        return (toUnit.stickedAbilitiesSum.protectionPower3P > 0)
                ? (Math.max(0, 100000 - toUnit.stickedAbilitiesSum.protectionPower3P) * sumDamagePower3P) / 100000
                : sumDamagePower3P;

    }

    private void applyToOwnerUnitAbilityEffect(BattleUnit ownerUnit, BattleAbilityBullet battleAbilityBullet, int groundX, int groundY) {
    }

    /**
     * Returns the end of a path built from the battle's centre point toward (toX, toY) with the
     * default collision size, or the centre point itself when no path is found.
     */
    private int[] correctCoordToAchivable(int toX, int toY) {
        Vector path = new Vector();
        currentMap.buildPath(path, centerCorrectCoordX, centerCorrectCoordY, toX, toY, BattleSettings.CD_W, BattleSettings.CD_H);
        return path.size() == 0 ? new int[]{centerCorrectCoordX, centerCorrectCoordY} : new int[]{((int[]) path.elementAt(path.size() - 1))[0], ((int[]) path.elementAt(path.size() - 1))[1]};
    }

    /**
     * Like the private variant, but the path starts at the unit and uses its size; when no path is
     * found it still returns the battle's centre point, not the unit's position.
     */
    public int[] correctCoordToAchivable(BattleUnit forUnit, int toX, int toY) {
        Vector path = new Vector();
        currentMap.buildPath(path, forUnit.cx, forUnit.cy, toX, toY, forUnit.cdW, forUnit.cdH);
        return path.size() == 0 ? new int[]{centerCorrectCoordX, centerCorrectCoordY} : new int[]{((int[]) path.elementAt(path.size() - 1))[0], ((int[]) path.elementAt(path.size() - 1))[1]};
    }

    /**
     * Blast radius: hitBlastRadiusGp × ratio / 1000 + fixed, computed in long before narrowing to
     * int.
     */
    public static int calcBattleAbilityBlastRadius(BattleAbilityType battleAbilityType, BattleUnitEnvironmentMould battleUnitEnvironmentMould) {
        return (int) (((long) battleUnitEnvironmentMould.battleParams.hitBlastRadiusGp * battleAbilityType.blastRadiusBaseRatio3P) / 1000
                + battleAbilityType.blastRadiusFixed);
    }

    /**
     * Draws every bullet that has a sprite and whose owner and unit target, if any, still exist.
     * The target's current position and effect heights replace the stored ground point.
     */
    public void drawAbilitiesBullets(GPCanvas g) {
        synchronized (totalLock) {
            for (int i = 0; i < abilitiesBullets.size(); i++) {
                BattleAbilityBullet abilityBullet = (BattleAbilityBullet) abilitiesBullets.elementAt(i);
                if (abilityBullet.battleAbilityType.bulletInd >= 0 || abilityBullet.battleAbilityType.bulletExplosionInd >= 0) {
                    BattleUnit ownerUnit = getUnit(abilityBullet.atackerInd);
                    BattleUnit targetUnit = getUnit(abilityBullet.targetInd);
                    if (ownerUnit != null && (abilityBullet.targetInd < 0 || targetUnit != null)) {
                        int ownerPadding = ownerUnit.getVertOffsetForEffects(GPHelper.ptsToGp(0));
                        int targetPadding = 0;
                        int groundX = abilityBullet.groundX;
                        int groundY = abilityBullet.groundY;
                        if (targetUnit != null) {
                            groundX = targetUnit.cx;
                            groundY = targetUnit.cy;
                            targetPadding = targetUnit.getVertOffsetForEffects(GPHelper.ptsToGp(0));
                        }
                        drawBullet(g, abilityBullet.gameTime,
                                abilityBullet.battleAbilityType.bulletInd,
                                abilityBullet.battleAbilityType.bulletExplosionInd,
                                abilityBullet.battleAbilityType.bulletBaseX,
                                abilityBullet.battleAbilityType.bulletBaseY,
                                abilityBullet.battleAbilityType.timeOfBulletFlight,
                                abilityBullet.startX,
                                abilityBullet.startY,
                                ownerPadding,
                                (abilityBullet.flyDirect) ? 0 : 1,
                                groundX, groundY,
                                targetPadding);
                    }
                }
            }
        }
    }

    /**
     * Draws one bullet at time. Before landing it uses the flight sprite, looped only when an
     * explosion follows; after landing it uses the explosion sprite, timed from landing and not
     * looped. The position moves linearly from the launch point to the target and is clamped at
     * the flight time. bulletFlyTime must be positive.
     */
    public static void drawBullet(GPCanvas g,
            int time,
            int bulletImageInd,
            int bulletExplosionInd,
            int bulletBaseX,
            int bulletBaseY,
            int bulletFlyTime,
            int fromX,
            int fromY,
            int ownerHeightOffset,
            int onStartFlyWatchDirection,
            int toX,
            int toY,
            int toTargetHeightOffset) {
        if (bulletImageInd >= 0 || bulletExplosionInd >= 0) {
            ImageLevelAreaDesc animSprite = null;
            int animationTime = time;
            boolean animationLooped = false;
            // A bullet without an explosion keeps showing its flight sprite, at the target, after
            // landing.
            if (time >= bulletFlyTime && bulletExplosionInd >= 0) {
                animSprite = ImagesGlobal.addingAnimSprites[bulletExplosionInd];
                animationTime = time - bulletFlyTime;
                animationLooped = false;
            } else if (bulletImageInd >= 0) {
                animSprite = ImagesGlobal.addingAnimSprites[bulletImageInd];
                animationTime = time;
                if (bulletExplosionInd >= 0) {
                    animationLooped = true;
                } else {
                    animationLooped = false;
                }
            }
            if (animSprite != null) {
                // The launch offset is mirrored for direction 1; a base Y of 0 falls back to half
                // the owner's effect height.
                int addX = 0;
                int addY = bulletBaseY;
                switch (onStartFlyWatchDirection) {
                    case 0:
                        addX = bulletBaseX;
                        break;
                    case 1:
                        addX = -bulletBaseX;
                        break;
                }
                if (addY == 0) {
                    addY = ownerHeightOffset / 2;
                }
                // The target is aimed at half its effect height. Example: from x 0, offset 10 and
                // target x 210 at half the flight time give x = 10 + 50·200/100 = 110.
                int vx = toX - (fromX + addX);
                int vy = (toTargetHeightOffset) / 2 + toY - (fromY + addY);
                boolean isRight;
                if (vx > 0) {
                    isRight = true;
                } else {
                    isRight = false;
                }
                vx = fromX + addX + (Math.min(time, bulletFlyTime) * vx) / bulletFlyTime;
                vy = fromY + addY + (Math.min(time, bulletFlyTime) * vy) / bulletFlyTime;
                // Map lighting tints the sprite at its position, and the blend colour is reset to
                // -1 afterwards.
                Com.currentBattleMap.lightingApplyToObjectInCoordinate(g, vx, vy);
                animSprite.drawCenter(g, vx, vy, animSprite.getFrameIndex(animationTime, animationLooped),isRight ? 2 : 0);
                g.setBlendColor(-1);
            }
        }
    }
    
    private void addUnitToDraw(Camera camera, Vector skillCircles, DrawOrderList drawOrderList, BattleUnit unit, boolean highlightSelf, boolean highlightFriends, boolean highlightEnemys, Vector offscreenIconsRes) {
        // highlight types: 2 selected, 3 friendly, 4 hostile
        int highlightType = -1;
        // The selected unit sorts by a key past the bottom of the map instead of by its y.
        // Otherwise the flags apply in priority order, and the avatar's attack target is marked
        // hostile.
        boolean orderByUnit = true;
        if (BattleTh.currentChoosedUnit == unit.hisInd) {
            highlightType = 2;
            orderByUnit = false;
        } else if (playerAvatar != null) {
            if (highlightSelf && playerAvatar.hisInd == unit.hisInd) {
                highlightType = 3;
            } else if (highlightFriends && playerAvatar.side == unit.side) {
                highlightType = 3;
            } else if (highlightEnemys && playerAvatar.side != unit.side) {
                highlightType = 4;
            } else if (playerAvatar.ai_targetAtackUnit == unit.hisInd) {
                highlightType = 4;
            }
        }
        // Skill circles override earlier highlights, and the last matching circle wins.
        if (skillCircles.size() > 0) {
            for (int i = 0; i < skillCircles.size(); i++) {
                BattleSkillCircle circle = (BattleSkillCircle) skillCircles.elementAt(i);
                if ((circle.markSelf && unit.hisInd == circle.ovenrUnit
                        || (circle.markFriends && unit.side == circle.ownerSide && MathGame.isPointInCircle(unit.cx, unit.cy, circle.rxGp, circle.ryGp, circle.radiusGp))
                        || (circle.markEnemies && unit.side != circle.ownerSide && MathGame.isPointInCircle(unit.cx, unit.cy, circle.rxGp, circle.ryGp, circle.radiusGp)))) {
                    highlightType = circle.getGameSimpleObjectHighlightType();
                }
            }
        }
        if (highlightType >= 0) {
            int[] paddings = unit.getPaddings();
            int addPadding = -2;

            GameSimpleObjectHighlight gameSimpleObjectHighlight = new GameSimpleObjectHighlight(unit.cx,
                    unit.cy,
                    (orderByUnit) ? unit.cy : Com.currentBattleMap.heightGp + Tile.size.heightGp,
                    paddings[0] + addPadding,
                    paddings[1] + addPadding,
                    paddings[3] + addPadding,
                    paddings[2] + addPadding, highlightType);
            drawOrderList.addAndSortFromEnd(gameSimpleObjectHighlight);
        }
        drawOrderList.addAndSortFromEnd(BattleDrawUnitOrderElement.getInstance(unit.cx, unit.cy, unit.cy, unit, this));
        // Units outside the camera get an offscreen icon by cover type: 0 friend, 2 own, anything
        // else enemy.
        BattleOffscreenIcon battleOffscreenIcon = BattleOffscreenIcon.tryCreate(camera, unit.cx, unit.cy);
        if (battleOffscreenIcon != null) {
            int coverType = unit.getCoverType(this);
            switch (coverType) {
                case 0:
                    battleOffscreenIcon.setImage(ImagesGlobal.iconBattleOffscreenFriend);
                    break;
                case 2:
                    battleOffscreenIcon.setImage(ImagesGlobal.iconBattleOffscreenMy);
                    break;
                default:
                    battleOffscreenIcon.setImage(ImagesGlobal.iconBattleOffscreenEnemy);
                    break;
            }
            offscreenIconsRes.addElement(battleOffscreenIcon);
        }
    }

    /**
     * Under the lock, adds every unit with its highlight, then all corpses and the border decor,
     * to the draw list. Offscreen icons go into offscreenIconsRes.
     */
    public void iterateGraphicUnits(Camera camera, Vector skillCircles, DrawOrderList drawOrderList, boolean highlightSelf, boolean highlightFriends, boolean highlightEnemys, Vector offscreenIconsRes) {

        synchronized (totalLock) {
            Enumeration enu = unitsInOrder.elements();
            while (enu.hasMoreElements()) {
                BattleUnit unit = (BattleUnit) enu.nextElement();
                addUnitToDraw(camera, skillCircles, drawOrderList, unit, highlightSelf, highlightFriends, highlightEnemys, offscreenIconsRes);
                unit.Drawed = true;
            }
            int i;
            for (i = 0; i < deadmans.size(); i++) {
                BattleDeadman deadman = (BattleDeadman) deadmans.elementAt(i);
                drawOrderList.addAndSortFromEnd(deadman);
            }
            for (i = 0; i < additionalDrawDecors.size(); i++) {
                DrawOrderElementDecor elementDecor = (DrawOrderElementDecor) additionalDrawDecors.elementAt(i);
                drawOrderList.addAndSortFromEnd(elementDecor);
            }
        }
    }

    public void createDrawElementsForAbilitiesBullets(Vector skillsCircles) {
        // Without the player's member the friendly and hostile colours cannot be chosen, so
        // nothing is added.
        if (playerMemberCache != null) {
            for (int i = 0; i < abilitiesBullets.size(); i++) {
                BattleAbilityBullet abilityBullet = (BattleAbilityBullet) abilitiesBullets.elementAt(i);
                // Only bullets still in flight get zone circles; explosions after landing get
                // none.
                if (abilityBullet.gameTime <= abilityBullet.battleAbilityType.timeOfBulletFlight) {
                    int useColor;
                    int useFillColor;
                    int timerColor;
                    int timerFillColor;
                    byte useType;
                    if (abilityBullet.ownerEnvironmentMould.unitSide == playerMemberCache.side) {
                        useColor = abilityBullet.battleAbilityType.drawEffectZoneColorFriendly;
                        useFillColor = abilityBullet.battleAbilityType.drawEffectZoneFillColorFriendly;
                        timerColor = abilityBullet.battleAbilityType.drawEffectZoneTimerColorFriendly;
                        timerFillColor = abilityBullet.battleAbilityType.drawEffectZoneTimerFillColorFriendly;
                        useType = 1;
                    } else {
                        useColor = abilityBullet.battleAbilityType.drawEffectZoneColorHostile;
                        useFillColor = abilityBullet.battleAbilityType.drawEffectZoneFillColorHostile;
                        timerColor = abilityBullet.battleAbilityType.drawEffectZoneTimerColorHostile;
                        timerFillColor = abilityBullet.battleAbilityType.drawEffectZoneTimerFillColorHostile;
                        useType = 0;
                    }
                    long blastRadius = calcBattleAbilityBlastRadius(abilityBullet.battleAbilityType, abilityBullet.ownerEnvironmentMould);
                    if (blastRadius > 0) {
                        int groundX = abilityBullet.groundX;
                        int groundY = abilityBullet.groundY;
                        // A bullet whose target unit has gone is skipped; otherwise the zone
                        // follows the target.
                        if (abilityBullet.targetInd >= 0) {
                            BattleUnit unit = getUnit(abilityBullet.targetInd);
                            if (unit == null) {
                                continue;
                            } else {
                                groundX = unit.cx;
                                groundY = unit.cy;
                            }
                        }
                        // A type with both zone colours at 0 draws no zone circle.
                        if (!(useColor == 0 && useFillColor == 0)) {
                            BattleSkillCircle battleSkillCircle = BattleSkillCircle.getInstance(useType, groundX, groundY, (int) blastRadius, abilityBullet.atackerInd, abilityBullet.ownerEnvironmentMould.unitSide, true, true, true);
                            battleSkillCircle.setSpecialColorSmart(useColor, useFillColor);
                            battleSkillCircle.reorderToBackground();
                            skillsCircles.addElement(battleSkillCircle);
                        }
                        if (!(timerColor == 0 && timerFillColor == 0) && abilityBullet.gameTime > 0) {
                            // growing circle showing the time left until the bullet lands
                            int radiusGp = (int) ((Math.min(abilityBullet.gameTime, abilityBullet.battleAbilityType.timeOfBulletFlight) * blastRadius) / abilityBullet.battleAbilityType.timeOfBulletFlight);
                            // Example: radius 320, flight 400 and gameTime 100 give 80. Rings
                            // under 10 are skipped.
                            if (radiusGp >= 10) {
                                BattleSkillCircle battleSkillCircle = BattleSkillCircle.getInstance(2, groundX, groundY, radiusGp, abilityBullet.atackerInd, abilityBullet.ownerEnvironmentMould.unitSide, false, false, false);
                                battleSkillCircle.setSpecialColorSmart(timerColor, timerFillColor);
                                battleSkillCircle.reorderToBackground();
                                skillsCircles.addElement(battleSkillCircle);
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isWasEnd() {
        return wasEnd;
    }

    /**
     * Package-level way to end the battle without a null quantum event.
     */
    void setWasEnd() {
        wasEnd = true;
    }

    public int getSpeedUpForQuantsCount() {
        return speedUpForQuantsCount;
    }

    /**
     * Returns the cached avatar, or looks for the first unit of the player's member flagged as
     * avatar and caches it. The search does not check Dead and gives null when none is found.
     */
    public BattleUnit getPlayerAvatar() {
        synchronized (totalLock) {
            BattleUnit unit;
            if (playerAvatar == null) {
                unit = null;
                BattleUnit[] units = getPlayerUnitsArray();
                for (int i = 0; i < units.length && unit == null; i++) {
                    if (units[i].playersAvatar) {
                        unit = units[i];
                    }
                }
                playerAvatar = unit;
            } else {
                unit = playerAvatar;
            }
            return unit;
        }
    }

    /**
     * Copies the unit list under the lock so callers can iterate it after the lock is released.
     */
    protected BattleUnit[] getUnitsArray() {
        synchronized (totalLock) {
            BattleUnit[] res = new BattleUnit[getUnits().size()];
            int i = 0;
            Enumeration enu = getUnits().elements();
            while (enu.hasMoreElements()) {
                res[i] = (BattleUnit) enu.nextElement();
                i++;
            }
            return res;
        }
    }

    /**
     * Resolves the player member's unit indexes to units that still exist, dropping removed ones;
     * empty when there is no player member.
     */
    protected BattleUnit[] getPlayerUnitsArray() {
        if (playerMemberCache == null) {
            return new BattleUnit[0];
        } else {
            synchronized (totalLock) {
                Vector resV = new Vector();
                Enumeration enu = playerMemberCache.hisUnits.elements();
                while (enu.hasMoreElements()) {
                    BattleUnit unit = getUnit((Integer) enu.nextElement());
                    if (unit != null) {
                        resV.addElement(unit);
                    }
                }
                BattleUnit[] res = new BattleUnit[resV.size()];
                int i = 0;
                enu = resV.elements();
                while (enu.hasMoreElements()) {
                    res[i] = (BattleUnit) enu.nextElement();
                    i++;
                }
                return res;
            }
        }
    }

    /**
     * Live enumeration over the members table; callers iterating it outside the lock may see
     * changes made by a tick.
     */
    public Enumeration iterateMembers() {
        return members.elements();
    }

    public TileMap getCurrentMap() {
        return currentMap;
    }
    /**
     * Lock shared with every snapshot this battle creates, taken by processBattle and by every
     * reader and writer that synchronises.
     */
    private final Object totalLock;

    /**
     * Divides the wall-clock step in processActiveState. A value of 2 runs ticks twice as often;
     * it must not be zero.
     */
    public void setPlyabackSpeedMultiplayer(int plyabackSpeedMultiplayer) {
        this.plyabackSpeedMultiplayer = plyabackSpeedMultiplayer;
    }
}
