/*
 * Builds a layered unit figure from up to seventeen sprite slots plus an optional aura, and draws
 * it, hit-tests it, measures its extents and collects animation triggers. Every layer's position
 * comes from its animation's base point plus a per-slot offset that
 * getSlotsProgramOffsetsBySpritesGp sums from program animations at the same time. readFromNet and
 * makeClone both end by calling initBasePaddings, so the cached padding arrays match the current
 * slots. Slot 0 is the shadow, which the vertical lift addOffY does not move.
 */
package legacy;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;

import core.gprenderer.GPCanvas;

import game.commons.Com;
import game.commons.ImagesGlobal;
import game.map.Tile;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class StrategGraphic {

	public static final byte DIRECTION_RIGHT=0;
	public static final byte DIRECTION_LEFT=1;
	
	public static final byte ITEMS_SPRITES_SLOTS_COUNT=17;
	
	public byte auraInd=-1;
	/**
	 * Each entry is an index into StrategAnimGroup.strategAnimGroups, and -1 marks an empty slot
	 * that every loop skips.
	 */
	public short[] itemsSprites=new short[ITEMS_SPRITES_SLOTS_COUNT];
	/**
	 * Extents around the anchor point, ordered by the IND_ constants below.
	 */
	public int[] basePaddings=new int[4];	
	public int[] basePaddingsSimetric=new int[4];	
	public int[] basePaddingsNoAura=new int[4];	
	public static final int 
		IND_LEFT=0,
		IND_RIGHT=1,
		IND_TOP=2,
		IND_BOTTOM=3;
	
	private static final int SHADOW_SPRITE_IND=0;
	
	public StrategGraphic() {		
		for (int i=0; i<itemsSprites.length; i++) {
			itemsSprites[i]=-1;
		}
	}

	/**
	 * The stream supplies all slots, so the -1 fill of the default constructor is not needed here.
	 */
	public StrategGraphic(DataInputStream dis) throws IOException {
		readFromNet(dis);
	}
	
	public StrategGraphic makeClone() {
		StrategGraphic res=new StrategGraphic();
		res.auraInd=auraInd;
		System.arraycopy(itemsSprites, 0, res.itemsSprites, 0, ITEMS_SPRITES_SLOTS_COUNT);
		// Paddings are recomputed from the copied sprites instead of sharing the source's arrays.
		res.initBasePaddings();
		return res;
	}
	
	/**
	 * Wire layout: one signed byte for the aura index, then one short per slot in slot order.
	 */
	public void readFromNet(DataInputStream dis) throws IOException {
		auraInd=dis.readByte();
		for (int i=0; i<itemsSprites.length; i++) {
			itemsSprites[i]=dis.readShort();
		}		
		initBasePaddings();
	}
	
	/**
	 * All three caches use the right-facing stay pose; the symmetric version puts the larger of
	 * left and right on both sides, so it fits either facing.
	 */
	public void initBasePaddings() {
		basePaddings=getPaddings(DIRECTION_RIGHT, StrategAnimGroup.ANIMATION_STATE_STAY);
		basePaddingsSimetric=getPaddings(DIRECTION_RIGHT, StrategAnimGroup.ANIMATION_STATE_STAY);
		basePaddingsSimetric[IND_LEFT]=basePaddingsSimetric[IND_RIGHT]=Math.max(basePaddingsSimetric[IND_RIGHT], basePaddingsSimetric[IND_LEFT]);
		basePaddingsNoAura=getPaddings(DIRECTION_RIGHT, StrategAnimGroup.ANIMATION_STATE_STAY, false);
	}
	
	/**
	 * Facing right returns the cached array itself, so callers must not modify it; facing left
	 * returns a copy with left and right swapped.
	 */
	public int[] getBasePaddingsNoAura(int direction) {
		int[] res;
		if ( direction ==  DIRECTION_RIGHT ) {
			res=basePaddingsNoAura;
		} else {
			res=new int[basePaddingsNoAura.length];
			System.arraycopy(basePaddingsNoAura, 0, res, 0, basePaddingsNoAura.length);
			int t=res[IND_LEFT];
			res[IND_LEFT]=res[IND_RIGHT];
			res[IND_RIGHT]=t;			
		}
		return res;
	}
	
	public int[] getBasePaddingsNoAuraSimetric() {
		int[] res=new int[basePaddingsNoAura.length];
		System.arraycopy(basePaddingsNoAura, 0, res, 0, basePaddingsNoAura.length);
		res[IND_LEFT]=res[IND_RIGHT]=Math.max(res[IND_RIGHT], res[IND_LEFT]);		
		return res;
	}
	
	
	/**
	 * offX and offY are relative to the anchor; the method returns false as soon as the aura or
	 * any slot frame is opaque there.
	 */
	public boolean isPixelTransporant(int offX, int offY, byte direction,
			byte animationState, long time, boolean loop, boolean withAura, int addOffY, boolean withShadow) {

		if (auraInd>=0 && withAura) {
			AuraType auraType=Com.AurasTypes[auraInd];
			if (auraType.drawable) {
				AnimSprite sprite=ImagesGlobal.animServerSprites[auraType.sprite];
				// The aura is tested with the anchor at half its width horizontally and at its top
				// offset vertically.
				if (!sprite.isTransporant(sprite.swHalfGp + offX, auraType.getTopOffset() + offY, time, loop, false)) {
					return false;
				}
			}
		}
		
		
		int[][] programOffsGp=getSlotsProgramOffsetsBySpritesGp(itemsSprites, animationState, time, loop);
		if ( addOffY!=0 ) {
			for (int i=0; i<programOffsGp.length; i++) {
				if (i!=SHADOW_SPRITE_IND) {
					programOffsGp[i][1]+=addOffY;
				}
			}
		}
		
		// slot 0 holds the shadow sprite
		for (int i=(withShadow ? 0 : 1); i<itemsSprites.length; i++) {
			short ind=itemsSprites[i];
			if (ind>=0) {
				StrategAnimGroup sprite=StrategAnimGroup.strategAnimGroups[ind];				
				StrategAnimSprite anim=sprite.animations[animationState];
				if (anim!=null) {
					short frameNum=MathGame.getFrameNum(time, loop, anim.numFrames, anim.animTime);						
					switch (direction) {
						case DIRECTION_RIGHT: {
							if ( !anim.isTransporant(anim.baseXGp + offX - programOffsGp[i][0], anim.baseYGp + offY - programOffsGp[i][1], frameNum, false)) {
								return false;
							}
						} break;	
						case DIRECTION_LEFT: {
							// Mirrored lookup: the x coordinate is measured from the frame's right
							// edge, the program x offset changes sign, and the flip flag is set.
							if ( !anim.isTransporant(anim.frameWidthGp - anim.baseXGp + offX + programOffsGp[i][0], anim.baseYGp + offY - programOffsGp[i][1], frameNum, true)) {
								return false;
							}
						} break;
					}
				}
			}
			
		}

		return true;
	}

	/**
	 * Returns null when no trigger fires. A negative lastAnimationTime starts the scan before
	 * frame 0, so frame 0's trigger is included.
	 */
	public Vector getActivatedTriggers(byte animationState, boolean loop, int lastAnimationTime, int newAnimtaionTime) {
		Vector res=null;
		for (int i=0; i<itemsSprites.length; i++) {
			short ind=itemsSprites[i];			
			if (ind>=0) {
				StrategAnimGroup sprite=StrategAnimGroup.strategAnimGroups[ind];				
				StrategAnimSprite anim=sprite.animations[animationState];
				if (anim!=null && anim.triggers!=null) {
					int i1;
					if ( lastAnimationTime<0 ) {
						i1=-1;
					} else {
						i1=MathGame.getFrameNum(lastAnimationTime, loop, anim.numFrames, anim.animTime);
					}					
					int frameNumNew=MathGame.getFrameNum(newAnimtaionTime, loop, anim.numFrames, anim.animTime);
					// Walks forward from the frame after the old one through the new frame,
					// wrapping. With 4 frames, old 2 and new 1, it visits frames 3, 0 and 1. Equal
					// frames yield nothing.
					if (frameNumNew != i1) {
						do {
							i1++;
							i1 %= anim.numFrames;
							if (anim.triggers[i1]!=null) {
								if (res==null) {
									res=new Vector();
								}
								res.addElement(anim.triggers[i1]);
							}
						} while (frameNumNew!=i1);						
					}						
				}					
			}			
		}
		return res;
	}	
	
	public int[] getPaddings(byte direction, byte animationState) {
		return getPaddings(direction, animationState, true);
	}

	/**
	 * Each side starts from a tile-based minimum and grows to fit the frame of every occupied
	 * slot, measured at time 0 with its program offset.
	 */
	public int[] getPaddings(byte direction, byte animationState, boolean withAura) {
		int[] res=new int[4];
		res[IND_LEFT]=res[IND_RIGHT]=Tile.size2_6.widthGp;
		res[IND_TOP]=Tile.size2_3.heightGp;
		
		if (auraInd>=0 && withAura) {
			res[IND_TOP]=Math.max(res[IND_TOP], Com.AurasTypes[auraInd].getTopOffset());
		}

		int[][] programOffsGp=getSlotsProgramOffsetsBySpritesGp(itemsSprites, animationState, 0, true);
		
		for (int i=0; i<itemsSprites.length; i++) {
			short ind=itemsSprites[i];
			if (ind>=0) {
				StrategAnimGroup sprite=StrategAnimGroup.strategAnimGroups[ind];				
				StrategAnimSprite anim=sprite.animations[animationState];
				
				if (anim!=null) {
					res[IND_TOP]=Math.max(res[IND_TOP], anim.baseYGp - programOffsGp[i][1]);
					res[IND_BOTTOM]=Math.max(res[IND_BOTTOM], anim.frameHeightGp - anim.baseYGp + programOffsGp[i][1]);
					switch (direction) {
						case DIRECTION_RIGHT: {
							res[IND_LEFT]=Math.max(res[IND_LEFT], anim.baseXGp - programOffsGp[i][0]);
							// Example: baseXGp 10, frameWidthGp 30 and offset x 2 give left 8 and
							// right 22, each kept only if it is above the minimum. DIRECTION_LEFT
							// swaps them.
							res[IND_RIGHT]=Math.max(res[IND_RIGHT], anim.frameWidthGp - anim.baseXGp + programOffsGp[i][0]);
						} break;	
						case DIRECTION_LEFT: {
							res[IND_RIGHT]=Math.max(res[IND_RIGHT], anim.baseXGp - programOffsGp[i][0]);
							res[IND_LEFT]=Math.max(res[IND_LEFT], anim.frameWidthGp - anim.baseXGp + programOffsGp[i][0]);
						} break;
					}
				}
			}
			
		}
		return res;
	}
	

	
	public void draw(GPCanvas g, int cx, int cy, byte direction, byte animationState, long time, boolean loop) {
		draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, (short)0);
	}

	public void draw(GPCanvas g, int cx, int cy, byte direction, byte animationState, long time, boolean loop, boolean withQuestTarget) {
		draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, (short)0, withQuestTarget);
	}
	
	public void draw(GPCanvas g, int cx, int cy, byte direction, byte animationState, long time, boolean loop, short addOffY) {
		draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, addOffY);
	}	
	
	public static void draw(GPCanvas g, short[] itemsSprites, byte auraInd, int cx, int cy, byte direction, byte animationState, long time, boolean loop, short addOffY) {
		draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, addOffY, false);
	}
	
	
	/**
	 * Drawing order sets the layering: the marker first, then the aura, then the slots from 0
	 * upward, so higher slots paint over lower ones.
	 */
	public static void draw(GPCanvas g, short[] itemsSprites, byte auraInd, int cx, int cy, byte direction, byte animationState, long time, boolean loop, short addOffY, boolean withQuestTarget) {
		if (withQuestTarget) {
			// quest target marker
			ImagesGlobal.addingAnimSprites[26].drawCenter(g, cx, cy, 0);
		}

		if (auraInd>=0) {
			Com.AurasTypes[auraInd].draw(g, cx, cy);
		}
		
		int[][] programOffsGp=getSlotsProgramOffsetsBySpritesGp(itemsSprites, animationState, time, loop);
		
		if ( addOffY!=0 ) {
			for (int i=0; i<programOffsGp.length; i++) {
				if (i!=SHADOW_SPRITE_IND) {
					programOffsGp[i][1]+=addOffY;
				}
			}
		}
		
		for (int i=0; i<itemsSprites.length; i++) {
			short ind=itemsSprites[i];
			if (ind>=0) {
				StrategAnimGroup sprite=StrategAnimGroup.strategAnimGroups[ind];				
				StrategAnimSprite anim=sprite.animations[animationState];
				if (anim!=null) {
					short frameNum=MathGame.getFrameNum(time, loop, anim.numFrames, anim.animTime);						
					switch (direction) {
						case DIRECTION_RIGHT: {
							g.drawRegionPx(anim.image, anim.srcXPx + anim.frameWidthAndSpacePx * frameNum, anim.srcYPx, anim.frameWidthPx, anim.frameHeightPx, anim.pxDensity, 0, cx - anim.baseXGp + programOffsGp[i][0], cy - anim.baseYGp + programOffsGp[i][1], 0);
						} break;	
						case DIRECTION_LEFT: {
							// mirrored horizontally
							g.drawRegionPx(anim.image, anim.srcXPx + anim.frameWidthAndSpacePx * frameNum, anim.srcYPx, anim.frameWidthPx, anim.frameHeightPx, anim.pxDensity, 2, cx - anim.frameWidthGp + anim.baseXGp - programOffsGp[i][0], cy - anim.baseYGp + programOffsGp[i][1], 0);
						} break;
					}
				}
			}
			
		}
	}
	
	/**
	 * For each occupied slot whose group has a program animation, every sub-animation of the state
	 * picks a frame from time and adds that frame's offset to each slot it targets. Contributions
	 * add up, so offsets (1,0) and (0,-2) aimed at slot 3 give (1,-2). Target slot bytes must be 0
	 * to 16, or indexing throws.
	 */
	public static int[][] getSlotsProgramOffsetsBySpritesGp(short[] itemsSprites, byte animationState, long time, boolean loop) {
		int[][] res=new int[ITEMS_SPRITES_SLOTS_COUNT][2];
		for (int i=0; i<res.length; i++) {
			res[i][0]=0;
			res[i][1]=0;
		}
		
		for (int i=0; i<itemsSprites.length; i++) {
			short ind=itemsSprites[i];
			if (ind>=0) {
				StrategAnimGroup sprite=StrategAnimGroup.strategAnimGroups[ind];
				if ( sprite.useAnim != null ) {

					int countAnimations=sprite.useAnim.animFrameTimes[animationState].length;					
					for (int animIndex=0; animIndex<countAnimations; animIndex++) {
						int framesCount=sprite.useAnim.animOffsetsGp[animationState][animIndex].length;
						short frameTime=sprite.useAnim.animFrameTimes[animationState][animIndex];
						short frameNum=MathGame.getFrameNum(time, loop, framesCount, frameTime);						
						GPointI frameOffs=sprite.useAnim.animOffsetsGp[animationState][animIndex][frameNum];
						
						int toSlotsCount=sprite.useAnim.animSlotsInds[animationState][animIndex].length;
						for (int slotNum=0; slotNum<toSlotsCount; slotNum++) {
							byte slot=sprite.useAnim.animSlotsInds[animationState][animIndex][slotNum];
							res[slot][0]+=frameOffs.xGp;
							res[slot][1]+=frameOffs.yGp;
						}
						
					}
					
				}
			}
		}
		return res;
	}	
	
}
