/*
 * Models a map mob that stands, patrols, wanders, flees or chases the hero, and reports when a
 * battle should begin. readFromStream or applyFrom fills the data. reinitParams then places the
 * unit and sets its move mode, per-direction speeds and squared sense radius. iteration runs each
 * frame, picks a target point for CurMoveMode, moves toward it, and returns true when a fight
 * should start. draw renders the body with a respawn blink and either a speech cloud or a level
 * badge. Move modes are 0 stand, 1 waypoint patrol, 2 pattern wander, 3 flee, 4 chase and 5
 * return.
 */
package game.map;

import com.welvoto.fow.game1.ai.pathfinding.MoveableUnitDiscretInt;
import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPRectI;

import core.Camera;
import core.MystString;
import core.MystText;
import core.Mystery;
import core.gprenderer.GPCanvas;

import game.battlepck.BattleAbilityType;
import game.commons.Com;
import game.commons.GamePlayConstants;
import game.commons.ImagesGlobal;
import game.hero.Strategist;
import game.mobs.MobUnitsHelper;

import java.io.DataInputStream;

public class Enemy extends MoveableUnitDiscretInt
{
	
	/**
	 * One patrol stop: coord holds x and y, and pause is copied into stayTime on arrival. say and
	 * text drive the speech cloud for sayTime, and teleport moves the unit onto the following
	 * stop.
	 */
	public static class WayPoint
	{
		public WayPoint()
		{}
		
		public int[] coord = new int[2];
		public int pause = 0;
		
		public boolean say = false;
		public String text = "";
		public int sayTime = 5000;
		
		public boolean teleport = false;
	}
	
	public int groupId;
	
	public short level = 0;
	
	public String nameId;
	public String Name;
	public String GPFile;

	public BattleAbilityType autoAtackAbility;
	
	public boolean Walk;
	public int direction;
	
	public boolean Enable;
	private boolean FromRespaun;
	public int respaunTime;
	public int idInMap;
	private boolean RespaunEffectStage;
	private long LastRespaunEffect;
	public boolean Atacking;
	public boolean fightable;
	
	public boolean StratInteres;
	
	/**
	 * Snapshot of position, move mode and Walk, taken when the hero is noticed; mode 5 walks back
	 * to it and LoadBack restores it.
	 */
	public int BackX,BackY;
	public int BackMM;
	public boolean BackWalk;
	public WayPoint[] wps;
	public int WayMode; // 0 - waypoints, 1 - stand, 2 - random patterns
	public int BodyInd;
	public int HeadInd;
	public int Agression;
	public int WalkSpeedGpPer1000Sec;
	/**
	 * Step speed for each direction index from getMoveDirectionToTarget, filled by reinitParams;
	 * only indices below 8 are read.
	 */
	public int MovSpeedsGpPer1000Sec[] = new int[10];
	
	public int SensRad;
	/**
	 * Square of SensRad, so it can be compared with squared distances without a root.
	 */
	public int SensRadSQR;
	
	public int CurMapSlotX;
	public int CurMapSlotY;
	
	public GPRectI graphicsBoundingRect;
	
	/**
	 * Multiplier in tenths on SensRadSQR: fleeing or chasing ends once the squared distance
	 * reaches SensRadSQR*c_AwaySensRadCoof/10.
	 */
	public static int c_AwaySensRadCoof;
	/**
	 * Indexed as [pattern][entry][field]. Fields 0 and 1 are offsets from the first waypoint, and
	 * field 2 is the wait before walking to that entry.
	 */
	public static int[][][] c_MovPatterns;
	
	/**
	 * Both distances are compared against squared distances.
	 */
	public static int c_StartInteresDist;
	public static int c_StartBattleDist;
	
	public boolean drawText = false;
	public MystText text = new MystText();
	public int textTime = 0;
	public int stayTime = 0;
	
	public Enemy()
	{
		super(0,0,GPHelper.ptsToGp(10),GPHelper.ptsToGp(5));
		
		fightable = false;
		direction = 1;
		FromRespaun = false;	
		drawQuestCompas = false;
		groupId = -1;
		ResetAnimation();
		MovTimeAccum = 0;
		
		if ( WayMode == 2 )
		{
			CurWayPoint = -1;
			CurMovPattern = Mystery.randInt(c_MovPatterns.length);
		}
		else
		{
			CurWayPoint = 0;
			CurMovPattern = 0;
		}
		
		Walk = false;
		Drawed = true;
		
		StratInteres = true;
		
		direction = ( Mystery.randInt(2) == 0 ) ? 1 : 0;
	}
	
	/**
	 * While FromRespaun is set, draw shows the unit only in alternating phases, and neither
	 * iteration nor isFightiable allows a battle.
	 */
	public final void beginRespaun()
	{
		FromRespaun = true;
		RespaunEffectStage = false;
		LastRespaunEffect = Mystery.currentTimeMillis;
	}
	
	public final void acceptRespaun()
	{
		FromRespaun = false;
		RespaunEffectStage = false;
	}
	
	/**
	 * Any mode other than 0 counts as walking. The movement time is cleared, and the animation
	 * restarts only when walking starts or stops.
	 */
	public void SetMoveMode( int SetMode )
	{
		CurMoveMode = SetMode;
		boolean was = Walk;
		Walk = ( CurMoveMode != 0 ); 
		MovTimeAccum = 0;
		if ( was != Walk )
			ResetAnimation();
	}
	
	/**
	 * Index 0 is standing and 1 walking. CurAnim swings between 0 and 1, one step per 333 units of
	 * frame time when standing or 100 when walking.
	 */
	public static final int c_AniMaxVal[] = { 1, 1 };
	public static final int c_AniSpeed[] = { 333, 100 };
	
	public int AniTimeAccum;
	public int CurAnim;
	public boolean AnimDirect;
	
	public boolean Drawed;
	
	public void draw( GPCanvas g, boolean drawPower )
	{
		if ( FromRespaun )
		{
			// blink while respawning
			if ( Mystery.currentTimeMillis - LastRespaunEffect > 200 )
			{
				LastRespaunEffect = Mystery.currentTimeMillis;
				RespaunEffectStage = !RespaunEffectStage;
			}
			
			// Frames in the false phase are skipped entirely, which produces the blink.
			if ( !RespaunEffectStage )
				return;
		}
		
		if ( drawQuestCompas )
		{
			ImagesGlobal.addingAnimSprites[26].drawCenter(g, cx, cy,0 );
		}
		
		int addB = 0;
		int addH = 0;
		
		// Walking offsets the body by -CurAnim points; standing offsets the head by +CurAnim
		// points instead.
		if ( Walk )
			addB = GPHelper.ptsToGp( -CurAnim );
		else
			addH = GPHelper.ptsToGp( CurAnim );
		
		MobUnitsHelper.draw( g, cx, cy, BodyInd, HeadInd, direction, addB, addH );

		int vertOff = MobUnitsHelper.getUnitInfoVerticalOffset( 0, BodyInd, HeadInd, null );

		if ( drawText )
		{
			ImagesGlobal.addingAnimSprites[5].drawHCenterBottom( g, cx, cy + vertOff, 0 );
			
			int h = text.getMaxHeightGp( Com.fontSmall );
			
			// The text box is 124 points wide and 18 high; (18 points - h)/2 centres a line of
			// height h inside it.
			text.draw( g, cx - GPHelper.ptsToGp( 63 ), cy + vertOff -
					ImagesGlobal.addingAnimSprites[5].rhGp  + GPHelper.ptsToGp( 1 ) +
					( GPHelper.ptsToGp( 18 ) - h )/2,  GPHelper.ptsToGp( 124 ),
					GPHelper.ptsToGp( 18 ), 0, 0, Com.fontSmall );
		}
		else
		{
			if ( level > 0 && drawPower && GamePlayConstants.drawLevelAndPowerAboveMobs )
			{
				// Cloud 9 is the default badge. Sprite 43 is used when the enemy is at least
				// c_enemy_levels_dif_strong levels above the hero, and 7 when at least
				// c_enemy_levels_dif_weak below. Example: level 12 against hero level 10 with a
				// strong gap of 2 gives lvlDelta 2 and sprite 43.
				int useCloud = 9;
				
				int lvlDelta = level - Strategist.instance.GP_Level;
				
				if ( lvlDelta >= 0 && lvlDelta >= GamePlayConstants.c_enemy_levels_dif_strong )
					useCloud = 43;
				
				if ( lvlDelta < 0 && -lvlDelta >= GamePlayConstants.c_enemy_levels_dif_weak )
					useCloud = 7;
				
				ImagesGlobal.addingAnimSprites[useCloud].draw( g, cx - GPHelper.ptsToGp( 12 ), 
					cy + vertOff - GPHelper.ptsToGp( 19 ) + GPHelper.ptsToGp( 4 ), 0 );
				
				String levelText = String.valueOf( level );
				
				Com.fontSmall.writeText( g, levelText, 
					cx - Com.fontSmall.getTextWidthGp( levelText )/2,
					cy + vertOff - GPHelper.ptsToGp( 19 ) + GPHelper.ptsToGp( 4 ) );
			}
		}
	}
	
	public void ResetAnimation()
	{
		AniTimeAccum = 0;
		AnimDirect = true;
		CurAnim = 0;
	}
	
	public void LoadBack()
	{
		cx = BackX;
		cy = BackY;
		SetMoveMode(BackMM);
		
		Walk = BackWalk;
	}
	
	public boolean isFightiable()
	{
		return ( !FromRespaun && Enable ) && Atacking && fightable;
	}
	
	/**
	 * Returns true only when the unit is not respawning, is Atacking, is interested in the hero
	 * and is within c_StartBattleDist. Otherwise it advances its timers, moves for one frame and
	 * returns false.
	 */
	public boolean iteration( Camera ir, Strategist strateg, TileMap Map )
	{
		drawQuestCompas = false;
		
		AniTimeAccum += Mystery.FrameTimeI;
		
		int pr = 0;
		if ( Walk )
			pr = 1;

		// A loop rather than an if, so a long frame applies several steps; walking with 250
		// accumulated gives two steps and leaves 50.
		while ( AniTimeAccum >= c_AniSpeed[pr] )
		{
			if (AnimDirect)
			{
				CurAnim++;
				if ( CurAnim == c_AniMaxVal[pr] )
					AnimDirect = false;
			}
			else
			{
				CurAnim--;
				if ( CurAnim == 0 )
					AnimDirect = true;
			}
			AniTimeAccum -= c_AniSpeed[pr];
		}

		int vx = cx - strateg.cx;
		int vy = cy - strateg.cy;

		int Dist = vx*vx + vy*vy;

		if ( !FromRespaun && Dist <= c_StartBattleDist && StratInteres && Atacking )
			return true;

		// While not interested, the unit ignores the hero until the squared distance reaches
		// c_StartInteresDist again.
		if ( !StratInteres )
			StratInteres = ( Dist >= c_StartInteresDist );

				
		// Example: SensRad 100 gives SensRadSQR 10000. With c_AwaySensRadCoof 15, a flee or chase
		// ends once the squared distance reaches 15000, about 122 away.
		if ( CurMoveMode == 3 || CurMoveMode == 4 )
		{
			if ( Dist >= SensRadSQR*c_AwaySensRadCoof/10 || !StratInteres )
				SetMoveMode( 5 ); //go to back
		}
		else
			if ( Dist <= SensRadSQR && StratInteres )
			{
				// No snapshot is taken while already returning, so the spot first left is kept.
				// Agression 0 flees, 2 chases, and any other value keeps the current mode.
				if ( CurMoveMode != 5 )
				{
					BackX = cx;
					BackY = cy;
					BackMM = CurMoveMode;
					BackWalk = Walk;
				}
				if ( Agression == 0 )
					SetMoveMode( 3 );
				else
					if ( Agression == 2 )
						SetMoveMode( 4 );
			}

		MovTimeAccum += Mystery.FrameTimeI;
		
		stayTime -= Mystery.FrameTimeI;
		if ( drawText )
		{
			textTime -= Mystery.FrameTimeI;
			if ( textTime <= 0 )
			{
				textTime = 0;
				drawText = false;
			}
		}
		
		int TargetX = cx;
		int TargetY = cy;
		
	
		// Patrol: once the pause has run out, head for the stop after CurWayPoint, wrapping to 0.
		// CurWayPoint itself advances only on arrival.
		if ( CurMoveMode == 1 )
		{
			if ( stayTime <= 0 )
			{
				Walk = true;
				stayTime = 0;
				pr = CurWayPoint + 1;

				if ( pr >= wps.length )
					pr = 0;
				TargetX = wps[pr].coord[0];
				TargetY = wps[pr].coord[1];
			}
			else
			{
				Walk = false;
			}
		}
		else
			if ( CurMoveMode == 2 )
			{
				// Wander: CurWayPoint -1 means before the first entry. While idle, the unit waits
				// out the next entry's time, then advances. After the last entry a new random
				// pattern is drawn, and its entry 0 becomes the target.
				pr = CurWayPoint + 1;

				if ( pr >= c_MovPatterns[CurMovPattern].length )
					pr = 0;

				if ( !Walk )
				{
					if ( MovTimeAccum >= c_MovPatterns[CurMovPattern][pr][2] )
					{
						ResetAnimation();
						
						Walk = true;
						MovTimeAccum = 0;
						CurWayPoint++;
	
						if ( CurWayPoint >= c_MovPatterns[CurMovPattern].length - 1 )
						{
							CurWayPoint = -1;
							CurMovPattern = Mystery.randInt(c_MovPatterns.length);
						}
						TargetX = wps[0].coord[0] + c_MovPatterns[CurMovPattern][CurWayPoint + 1][0];
						TargetY = wps[0].coord[1] + c_MovPatterns[CurMovPattern][CurWayPoint + 1][1];
					}
				}
				else
				{
					TargetX = wps[0].coord[0] + c_MovPatterns[CurMovPattern][pr][0];
					TargetY = wps[0].coord[1] + c_MovPatterns[CurMovPattern][pr][1];
				}
			}
			else
				if ( CurMoveMode == 3 )
				{
					// The flee target mirrors the hero through the unit. Beyond
					// SensRadSQR*c_AwaySensRadCoof*9/100, which is 90% of the squared give-up
					// distance, the unit stays in place.
					TargetX = cx + cx- strateg.cx;
					TargetY = cy + cy - strateg.cy;
					
					if ( Dist >= SensRadSQR*c_AwaySensRadCoof*9 / 100 )
					{
						TargetX = cx;
						TargetY = cy;
					}
				}
				else
					if ( CurMoveMode == 4 )
					{
						TargetX = strateg.cx;
						TargetY = strateg.cy;
					}
					else
						if ( CurMoveMode == 5 )
						{
							TargetX = BackX;
							TargetY = BackY;

							// If the unit is not marked drawn and its bounding rect at the back
							// spot is outside the camera, it is put back at once instead of
							// walking.
							if ( !Drawed && !ir.intersectsWith(graphicsBoundingRect, BackX, BackY ) )
								LoadBack();
						}

		int MDirect = getMoveDirectionToTarget( TargetX, TargetY );

		// A direction of 8 or more is treated as already at the target. The timer is then cleared
		// except in modes 0 and 2; mode 2 uses that idle time as its wait.
		if ( MDirect >= 8 )
		{
			if ( CurMoveMode != 0 && CurMoveMode != 2 )
				MovTimeAccum = 0;
		}
		
		// Standing units face the hero horizontally; when the x values are equal, the old facing
		// is kept.
		if ( CurMoveMode == 0 )
		{
			int delta = strateg.cx - cx;
			
			if ( delta < 0 )
				direction = 1;
			else
				if ( delta > 0 )
					direction = 0;
		}
		
		if ( MDirect < 8 )
		{
			// The number of game-point steps is MovTimeAccum*speed/1000000. Example: speed 2000
			// and accumulator 600 give 1200000, so one step; 500 is removed and 100 is kept for
			// later.
			int speed = MovSpeedsGpPer1000Sec[ MDirect ];
			int sp1 = MovTimeAccum * speed;
			int countSteps = sp1 / 1000000;
			
			if ( countSteps > 0 )
			{
				MovTimeAccum -= (1000000*countSteps)/speed;
				
				int scx = cx;
				int scy = cy;
				
				collidMoveOffset( 
					MathGame.direction8DToVect [ MDirect ][ 0 ]* countSteps,
					MathGame.direction8DToVect [ MDirect ][ 1 ]* countSteps,
					10, true, TargetX, TargetY, Map );
				
				// Facing follows horizontal motion: 1 when x decreased, 0 when it grew.
				if ( cx - scx < 0 )
					direction = 1;
				else
					if ( cx - scx > 0 )
						direction = 0;

				MDirect = getMoveDirectionToTarget( TargetX, TargetY );

				// A wandering unit that did not move, although its target is still ahead, skips to
				// the next pattern entry.
				if ( CurMoveMode == 2 && MDirect < 8 )
					if ( scx == cx && scy == cy )
					{
						CurWayPoint++;
						
						if ( CurWayPoint >= c_MovPatterns[CurMovPattern].length - 1 )
						{
							CurWayPoint = -1;
							CurMovPattern = Mystery.randInt(c_MovPatterns.length);
						}
					}
				
				if ( MDirect >= 8 )
					if ( CurMoveMode == 1 )
					{
						// Each pass moves to the next stop and loads its pause and speech. A
						// teleport stop places the unit on the stop after it, and the loop repeats
						// for that stop so its own settings apply.
						do
						{
							CurWayPoint++;
							if ( CurWayPoint >= wps.length )
								CurWayPoint = 0;
							
							stayTime = wps[CurWayPoint].pause;
							
							drawText = wps[CurWayPoint].say;
							
							if ( drawText )
							{
								MystString ms = new MystString();
								ms.Create( wps[CurWayPoint].text, Com.fontSmall );
								text.create(ms, GPHelper.ptsToGp( 110 ),2,(char)0,GPHelper.ptsToGp( 1 ),Com.fontSmall);
								textTime = wps[CurWayPoint].sayTime;
							}
							
							if ( wps[CurWayPoint].teleport )
							{
								pr = CurWayPoint + 1;
								if ( pr >= wps.length )
									pr = 0;
								cx = wps[pr].coord[0];
								cy = wps[pr].coord[1];
							}
						}while( wps[CurWayPoint].teleport );
					}
					else
						if ( CurMoveMode == 2 )
						{
							ResetAnimation();

							Walk = false;
						}
						else
							if ( CurMoveMode == 5 )
							{
								MDirect = getMoveDirectionToTarget( TargetX, TargetY );
								LoadBack();
							}
			}
		}
		

		return false;
	}

	/**
	 * Fields are read in a fixed order. loadFull adds the waypoints, WayMode, walk speed and
	 * SensRad. With initParams the first waypoint becomes the start position, so wps must hold at
	 * least one entry.
	 */
	public void readFromStream( DataInputStream is, boolean loadFull, boolean initParams )
	{
		try
		{
			nameId = is.readUTF();
			Name = is.readUTF();
			GPFile = is.readUTF();
			// The file name "no" marks a non-fightable unit; its level is forced to 0 below, so
			// draw shows no level badge.
			fightable = !GPFile.equals("no");

			if ( loadFull )
			{
				int nwp = is.readInt();

				wps = new WayPoint[nwp];
				for ( int i = 0; i < nwp; i++ )
				{
					wps[ i ] = new WayPoint();
					wps[ i ].coord[ 0 ] = is.readInt();
					wps[ i ].coord[ 1 ] = is.readInt();
					wps[ i ].pause = is.readInt();

					wps[i].sayTime = is.readInt();
					wps[i].say = is.readBoolean();
					wps[i].text = is.readUTF();
					
					wps[ i ].teleport = is.readBoolean();
				}
			}

			Atacking = is.readBoolean();

			if ( loadFull )
			{
				WayMode = is.readInt();
			}

			BodyInd = is.readInt();
			HeadInd = is.readInt();

			if ( loadFull )
			{
				WalkSpeedGpPer1000Sec = is.readInt();
				SensRad = is.readInt();
			}

			Agression = is.readInt();

			idInMap = is.readInt();

			level = is.readShort();
			if(!fightable)
			{
				level = 0;
			}

			Enable = is.readBoolean();

			respaunTime = is.readInt();

			if ( is.readBoolean() )
			{
				autoAtackAbility = new BattleAbilityType( is );
			}
			else
				autoAtackAbility = null;

			groupId = is.readInt();
				
			actualizeData();
		}
		catch( Exception e )
		{
			// A read error is reported through Com.SendMistace, and the fields read so far are
			// kept.
			Com.SendMistace( "Can't load enemy", false, true, e );
		}

		if ( initParams )
			reinitParams( wps[0].coord[0], wps[0].coord[1] );
	}
	
	/**
	 * Builds the bounding rect used by the camera test in mode 5. The larger of the first two
	 * paddings fills both the first and third slots, so those two sides match.
	 */
	private void actualizeData()
	{
		int[] g = MobUnitsHelper.getPaddings( this.BodyInd, this.HeadInd, 1 );

		graphicsBoundingRect = GPRectI.makeWithPaddings(
				Math.max(g[0], g[1]), g[2], Math.max(g[0], g[1]), g[3] );		
	}

	/**
	 * Copies identity, look, combat and respawn fields only. Waypoints, WayMode, speeds, SensRad,
	 * autoAtackAbility and groupId keep their current values.
	 */
	public void applyFrom( Enemy enemy ) //set specific properties for enemy in map
	{
		nameId = enemy.nameId;
		Name = enemy.Name;
		GPFile = enemy.GPFile;

		Atacking = enemy.Atacking;

		BodyInd = enemy.BodyInd;
		HeadInd = enemy.HeadInd;

		Agression = enemy.Agression;

		idInMap = enemy.idInMap;

		level = enemy.level;

		Enable = enemy.Enable;

		respaunTime = enemy.respaunTime;
		
		fightable = enemy.fightable;
		
		actualizeData();
	}

	public int MovTimeAccum;
	
	/**
	 * Maps WayMode to a move mode: 1 gives 0, 0 gives 1, and 2 stays 2. Odd direction slots get
	 * the walk speed and even ones 707/1000 of it, about 1/√2; for example, 1000 gives 707.
	 */
	public void reinitParams( int cx, int cy )
	{
		resetPosition( cx, cy );
		
		if ( WayMode == 1 )
			SetMoveMode( 0 );
		else
			if ( WayMode == 0 )
				SetMoveMode( 1 );
			else
				SetMoveMode( WayMode );
		
		for ( int i = 1; i < 10; i += 2 )
			MovSpeedsGpPer1000Sec[ i ] = WalkSpeedGpPer1000Sec;
		for ( int i = 0; i < 10; i += 2 )
			MovSpeedsGpPer1000Sec[ i ] = (int)( ( WalkSpeedGpPer1000Sec * 707L ) / 1000L );

		if ( WayMode == 2 )
		{
			CurWayPoint = -1;
			CurMovPattern = Mystery.randInt(c_MovPatterns.length);
		}
		else
			CurWayPoint = 0;
		
		SensRadSQR = SensRad*SensRad;
	}
	
	public int CurMoveMode;
	public int CurWayPoint;
	public int CurMovPattern;

	public boolean drawQuestCompas;
}
