/*
 * Tracks another player's hero on the map and animates it along a queue of walk points that the
 * manager fills from the network. iterate consumes one GameWalkPathElement per 50 ms of
 * accumulated time. It interpolates cx and cy between the first two queued points and switches the
 * animation between stay and walk. A point with a negative coordinate marks a jump, so the hero
 * snaps there instead of sliding. Instances are pooled, so clear must reset every field before
 * reuse, and path must be assigned before clearPath or iterate runs.
 */
package game.otherheroes;

import com.welvoto.fow.game1.ai.pathfinding.MoveableUnitDiscretInt;
import com.welvoto.fow.game1.ai.pathfinding.PathFolowerAnalog;

import core.Mystery;

import game.battlepck.BattleAbilityType;
import game.chat.ChatMessage;
import game.commons.GamePlayConstants;
import game.map.Tile;
import game.worldpck.GameSimpleObjectHighlight;
import game.worldpck.GameWalkPathElement;

import java.io.DataInputStream;
import java.util.Vector;

import legacy.StrategGraphic;

public class HeroOnMap {
	
	public static final int TYPE_HIGHLIGHT_SELECT = 0;
	public static final int TYPE_HIGHLIGHT_ATACK = 1;
	public static final int TYPE_HIGHLIGHT_JOIN = 2;
	
	public static final int SWORDS_STATE_NONE = 0;
	public static final int SWORDS_STATE_OPEN = 1;
	public static final int SWORDS_STATE_CLOSE = 2;
	
	public int id;
	/**
	 * Queue of GameWalkPathElement in which element 0 is the point being left and element 1 the
	 * next target; it is null after clear until the manager assigns a new Vector.
	 */
	public Vector path;
	
	/**
	 * Set while parsing when the batch carries a fresh position that replaces any queued path.
	 */
	public boolean incomeResetPath = false;
	/**
	 * True when the batch included the record read by loadFromNet; the manager adds an unknown
	 * hero only when this is set.
	 */
	public boolean incomeIsFull = false;
	public int incomeFlags = 0;
	
	public boolean incomeFightingData = false;
	public short fightingWithMobInd = -1;
	
	
	public String name;
	
	public String clan;
	public int cx;
	public int cy;
	public byte watchDirection = 0;
	
	public int level;
	public int petH;
	public int petB;
	/**
	 * Holds one of the SWORDS_STATE constants, decoded from the batch flags.
	 */
	public int swords;
	
	public int partyId = -1;
	
	public game.battlepck.BattleAbilityType autoAtackAbility;
	
	public boolean availAtack = false;
	
	public legacy.StrategGraphic strategGraphic;
	public int walkSpeedGpPer1000Sec = 1000;
	
	public final static byte HIGHLIGHT_SAME_PARTY = 4;
	public final static byte HIGHLIGHT_QUEST = 2;
	public byte addHighlighFlags = 0;
	
	public int petDirection = 1;
	public MoveableUnitDiscretInt petUnit = new MoveableUnitDiscretInt(-1, -1, 0, 0);	
	public PathFolowerAnalog petFolower = new PathFolowerAnalog(GamePlayConstants.c_pet_folow_pieces_buffer*2, GamePlayConstants.c_pet_folow_pieces_buffer);	
	
	///animation
	public long noPathStartTime = -1;
	public boolean setAnimationState = false;
	public long animationTime = 0;
	public byte animationState = legacy.StrategAnimGroup.ANIMATION_STATE_STAY;
	public int accPathTime = 0;
	/**
	 * Number of points from the latest batch still queued; while it is above 2, iterate runs the
	 * hero 1.5 times faster so it catches up.
	 */
	public int onIncomeLeftPathCount = 0;
	
	public ChatMessage headMessage = null;
	public long visibleSinceTime = Mystery.currentTimeMillis;
	
	public void clear(){
		this.incomeFightingData = false;
		this.fightingWithMobInd = -1;
		this.accPathTime = 0;
		this.onIncomeLeftPathCount = 0;
		
		this.headMessage = null;
		
		this.incomeResetPath = false;
		this.incomeIsFull = false;
		
		this.name = null;
		this.clan = null;
		this.path = null;
		this.cx = -1;
		this.cy = -1;
		this.watchDirection = 0;
		this.id = -1;
		this.level = 0;
		this.swords = 0;
		
		this.petH = -1;
		this.petB = -1;
		
		this.partyId = -1;
		
		this.availAtack = false;
		
		this.strategGraphic = null;
		this.walkSpeedGpPer1000Sec = 1000;
		
		this.addHighlighFlags = 0;
		this.visibleSinceTime = Mystery.currentTimeMillis;
		
		// Runs last because it resets the pet to cx and cy, which are -1 by this point.
		clearCalculations();
	}
	
	private void clearCalculations(){
		this.petUnit.resetPosition(cx, cy);
		this.petFolower.reset();
		
		this.animationTime = 0;
		this.animationState = legacy.StrategAnimGroup.ANIMATION_STATE_STAY;
		this.setAnimationState = false;
		this.noPathStartTime = -1;
	}
	
	/**
	 * Takes name, look, speed, pets and party from a full incoming record; position is taken only
	 * when that record also reset the path, otherwise the queued walk keeps driving it.
	 */
	public void copyFromIncomeToWasForFullIncome(HeroOnMap income){
		this.name = income.name;
		this.clan = income.clan;
		this.level = income.level;
		this.walkSpeedGpPer1000Sec = income.walkSpeedGpPer1000Sec;
		
		this.petB = income.petB;
		this.petH = income.petH;
	
		this.strategGraphic = income.strategGraphic;
		this.partyId = income.partyId;
		
		this.autoAtackAbility = income.autoAtackAbility;
		
		if(income.incomeResetPath){
			this.cx = income.cx;
			this.cy = income.cy;
			this.watchDirection = income.watchDirection;
			clearPath();
		}
	}
	
	/**
	 * Field order must match the sender: two UTF strings, int x and y, byte direction, short
	 * level, int walk speed, short petB then petH, an ability record, a graphic record and an int
	 * party.
	 */
	public void loadFromNet(DataInputStream inp) throws Exception{
		this.name = inp.readUTF();
		this.clan = inp.readUTF();
		this.cx = inp.readInt();
		this.cy = inp.readInt();
		this.watchDirection = inp.readByte();
		this.level = inp.readShort();
		this.walkSpeedGpPer1000Sec = inp.readInt();
		
		this.petB = inp.readShort();
		this.petH = inp.readShort();
		
		this.autoAtackAbility = new BattleAbilityType(inp);
		this.strategGraphic = new StrategGraphic(inp);
		this.partyId = inp.readInt();
	}
	
	/**
	 * Requires a non-null path; also resets the pet to the current cx and cy.
	 */
	public void clearPath(){
		this.accPathTime = 0;
		this.path.removeAllElements();	
		clearCalculations();
	}

	
	public boolean isPetAvailable(){
		return petH > -1 || petB > -1;
	}
	
	/**
	 * With 120 ms accumulated, two points are dropped and 20 ms remain, so the hero sits 40% of
	 * the way from element 0 to element 1; the loop always leaves at least one point queued as the
	 * last known position.
	 */
	public void iterate(int passedTime){
		this.animationTime += passedTime;
		
		this.accPathTime += passedTime;
		// A backlog of more than two unwalked points adds half the elapsed time again.
		if(this.onIncomeLeftPathCount > 2){
			this.accPathTime += passedTime / 2;
			this.animationTime += passedTime / 2;
		}
		
		int countLimit = this.accPathTime / 50;
		for(int i = 0; i < countLimit && this.path.size() > 1; i++){
			this.path.removeElementAt(0);
			this.onIncomeLeftPathCount --;
			if(this.onIncomeLeftPathCount < 0){
				this.onIncomeLeftPathCount = 0;
			}
		}
		
		// Keeps only the part of a 50 ms step not yet walked, which drives the interpolation
		// below.
		this.accPathTime %= 50;
		
		if(this.path.size() > 1){
			this.noPathStartTime = -1;
			GameWalkPathElement el0 = (GameWalkPathElement)this.path.elementAt(0);
			GameWalkPathElement el1 = (GameWalkPathElement)this.path.elementAt(1);
			
			// A negative coordinate on the next point marks a jump, so the hero is placed at the
			// negated coordinates without interpolation.
			if(el1.x < 0 || el1.y < 0){
				this.cx = -el1.x;
				this.cy = -el1.y;
				this.watchDirection = el1.watchDirection;
				
				setStay();
			}else{
				// Absolute values let an earlier jump point serve as an ordinary start point.
				int x0 = el0.x < 0 ? -el0.x : el0.x;
				int y0 = el0.y < 0 ? -el0.y : el0.y;
				
				int x1 = el1.x < 0 ? -el1.x : el1.x;
				int y1 = el1.y < 0 ? -el1.y : el1.y;
				
				this.cx = x0 + (((x1 - x0) * this.accPathTime) / 50);
				this.cy = y0 + (((y1 - y0) * this.accPathTime) / 50);
				
				byte watchDirection;
				// Vertical moves keep the point's direction; horizontal moves face 0 when x grows
				// and 1 when it shrinks.
				if(x1 == x0){
					watchDirection = el1.watchDirection;
				}else{
					watchDirection = x1 > x0 ? (byte) 0 : (byte) 1;
				}
				
				this.watchDirection = watchDirection;
				
				// Two equal consecutive points mean a pause, shown as standing.
				if(x1 == x0 && y1 == y0){
					setStay();
				}else{
					setWalk();
				}
			}
			
			
		}else if(this.path.size() == 1){
			GameWalkPathElement el = (GameWalkPathElement)this.path.elementAt(0);
			
			this.cx = Math.abs(el.x);
			this.cy = Math.abs(el.y);
			this.watchDirection = el.watchDirection;
			
			// The moment the queue ran dry is recorded once and cleared again whenever two points
			// are queued.
			if(this.noPathStartTime < 0){
				this.noPathStartTime = Mystery.currentTimeMillis;
			}
			
			if(this.setAnimationState == false){
				setStay();
			}
			
			// A walking animation is kept for up to a second after the path runs out, so a short
			// gap between batches does not switch the hero to standing.
			if(!isStay() && ((Mystery.currentTimeMillis-this.noPathStartTime) >= 1000L)){
				setStay();
			}
		}else{			
			if(this.noPathStartTime < 0){
				this.noPathStartTime = Mystery.currentTimeMillis;
			}
			
			if(this.setAnimationState == false){
				setStay();
			}
			
			if(!isStay() && ((Mystery.currentTimeMillis-this.noPathStartTime) >= 1000L)){
				setStay();
			}
		}
	}
	
	private boolean isStay(){
		return this.animationState == legacy.StrategAnimGroup.ANIMATION_STATE_STAY; 
	}
	
	/**
	 * animationTime restarts only on an actual state change, so repeated calls keep the current
	 * animation running.
	 */
	private void setStay(){
		this.setAnimationState = true;
		
		if(this.animationState != legacy.StrategAnimGroup.ANIMATION_STATE_STAY){
			this.animationState = legacy.StrategAnimGroup.ANIMATION_STATE_STAY;
			this.animationTime = 0;
		}
	}
	
	private void setWalk(){
		this.setAnimationState = true;
		
		if(this.animationState != legacy.StrategAnimGroup.ANIMATION_STATE_WALK){
			this.animationState = legacy.StrategAnimGroup.ANIMATION_STATE_WALK;
			this.animationTime = 0;
		}
	}
	
	/**
	 * Select and any unknown type map to 2, attack to 4 and join to 3; each base padding is shrunk
	 * by 2, and the third and fourth paddings are passed in swapped order.
	 */
	public GameSimpleObjectHighlight createGameSimpleObjectHighlight(int HIGHLIGHT_TYPE, game.map.TileMap tileMap){
		int[] paddings = this.strategGraphic.getBasePaddingsNoAura(this.watchDirection);
		int highlightType = 2;
		switch (HIGHLIGHT_TYPE) {
		case HeroOnMap.TYPE_HIGHLIGHT_SELECT :
			highlightType = 2;
			break;
		case HeroOnMap.TYPE_HIGHLIGHT_ATACK :
			highlightType = 4;
			break;
		case HeroOnMap.TYPE_HIGHLIGHT_JOIN :
			highlightType = 3;
			break;
		default: 
			highlightType = 2;
			break;
		}
		int addPadding = -2;
		
		return new game.worldpck.GameSimpleObjectHighlight(this.cx , this.cy, tileMap.heightGp + Tile.size.heightGp, 
				paddings[0] + addPadding, paddings[1] + addPadding, 
				paddings[3] + addPadding, paddings[2] + addPadding, highlightType);
	}
	
}
