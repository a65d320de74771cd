/*
 * Holds a unit's integer center position and axis-aligned collision box, and moves that box over a
 * grid of blocking cells. animateMovement turns elapsed time and a speed into whole steps along
 * one of eight directions, and keeps the unspent time in moveAccumTime between calls. It passes
 * the step offset to collidMoveOffset, which walks the box's leading edges cell by cell and stops
 * each axis at the first blocked cell. The followers in this package drive the unit either through
 * animateMovement or by placing it with stateAfterExternalMovement and testing spots with
 * isCollide. moveLastDirection8D also serves as the moving/standing flag.
 */
package com.welvoto.fow.game1.ai.pathfinding;

import com.welvoto.fow.game1.gamemath.MathGame;

public class MoveableUnitDiscretInt {
	/**
	 * Results of animateMovement: STAY when a collision stopped an axis, INCOME when the unit
	 * ended on the target point (INCOME wins over STAY), NONE otherwise.
	 */
	public final static int MOVEMENT_RESULT_NONE = 0;
	public final static int MOVEMENT_RESULT_INCOME = 1;
	public final static int MOVEMENT_RESULT_STAY = 2;
	
	public int cx, cy;
	public int cz = 0;
    public int cdW, cdH;
    /**
     * Time carried between animateMovement calls that has not yet added up to a whole step.
     */
    public int moveAccumTime;
    // 8 means "no direction"
    public int moveLastDirection8D = 8;
    
	/**
	 * Half extents, rounded down by integer division (a width of 9 gives 4); the box spans cx-cdHW
	 * to cx+cdHW.
	 */
	public int cdHW, cdHH;
	
	public MoveableUnitDiscretInt(int setX, int setY, int collisionWidth, int collisionHeight) {
    	this.cx = setX;
    	this.cy = setY;
    	this.moveAccumTime = 0;
    	this.cdH = collisionHeight;
    	this.cdW = collisionWidth;
    	this.cdHW = collisionWidth / 2;
    	this.cdHH = collisionHeight / 2;
	}
	
	public MoveableUnitDiscretInt cloneTo() {
		MoveableUnitDiscretInt res = new MoveableUnitDiscretInt(this.cx, this.cy, this.cdW, this.cdH);
		this.cloneTo(res);
		return res;
	}
	
	public MoveableUnitDiscretInt cloneTo(MoveableUnitDiscretInt res) {
		res.moveAccumTime = this.moveAccumTime;
		res.moveLastDirection8D = this.moveLastDirection8D;
		res.cdHW = this.cdHW;
		res.cdHH = this.cdHH;
		res.cx = this.cx;
		res.cy = this.cy;
		res.cdH = this.cdH;
		res.cdW = this.cdW;
    	res.cz = this.cz;
		return res;
	}

	/**
	 * Changes only the box size and its half extents; position and movement state stay as they
	 * are.
	 */
	public void init(int collisionWidth, int collisionHeight) {
		this.cdH = collisionHeight;
		this.cdW = collisionWidth;
		this.cdHW = collisionWidth / 2;
		this.cdHH = collisionHeight / 2;
	}
	
    /**
     * Drops the accumulated time but keeps the last direction, so isMoving does not change.
     */
    public void resetPosition(int setX, int setY) {
    	this.cx = setX;
    	this.cy = setY;
    	this.moveAccumTime = 0;
    }
    
    /**
     * The position is set as given; the delta vector only sets the facing direction, and the
     * accumulated time is left untouched.
     */
    public void stateAfterExternalMovement(int setX, int setY, int deltaX, int deltaY) {
    	this.cx = setX;
    	this.cy = setY;
    	this.moveLastDirection8D = MathGame.fromVectorToDirection8D(deltaX, deltaY);
    }
    
    public int animateMovement(long deltaTime, long walkSpeedGpPer1000Sec, PathfindingByGridBlockable gridBlockable, int direction8D, boolean withTargetPoint, int toXGp, int toYGp) {
    	int res = MOVEMENT_RESULT_NONE;
    	this.moveLastDirection8D = direction8D;
    	if (direction8D == 8) {
    		this.moveAccumTime = 0;
    	}
    	else {
	   		this.moveAccumTime += deltaTime;
    		long speed = walkSpeedGpPer1000Sec;
    		if (direction8D % 2 == 0) {
    			// even directions are scaled by ~sqrt(2)/2
    			speed = speed * 707 / 1000;
    		}
    		if (speed != 0) {
        		// Whole steps earned so far; their time is subtracted and the remainder kept.
        		// Example: speed 2000 and 600 accumulated gives 600*2000/1000000 = 1 step,
        		// 1000000*1/2000 = 500 is removed, and 100 is left.
        		int countSteps = (int)(this.moveAccumTime * speed / 1000000);
        		this.moveAccumTime -= (1000000 * countSteps / speed);
    			// The 10 is the cell size collidMoveOffset probes in; zero steps give a zero
    			// offset, which moves nothing and reports success.
    			if (!collidMoveOffset(countSteps * MathGame.direction8DToVect[direction8D][0], countSteps * MathGame.direction8DToVect[direction8D][1], 10, withTargetPoint, toXGp, toYGp, gridBlockable)) {
    				res = MOVEMENT_RESULT_STAY;
    			}
    			// Arrival is checked after the move, so a blocked move that still ends on the
    			// target reports INCOME.
    			if (withTargetPoint && this.cx == toXGp && this.cy == toYGp) {
    				res = MOVEMENT_RESULT_INCOME;
    			}
    		}
    		else {
    			// A zero speed stops the unit outright instead of accumulating time.
    			this.moveAccumTime = 0;
    	   		this.moveLastDirection8D = 8;
    		}
    	}
    	return res;
    }

    /**
     * Moves the center by (offX, offY) unless the box meets a blocked cell, and returns false if
     * either axis was stopped; each axis stops on its own, so a diagonal move into a wall slides
     * along it.
     */
    public boolean collidMoveOffset(int offX, int offY, int coordinatesTolerance, boolean withTargetPoint, int trgXGp, int trgYGp, PathfindingByGridBlockable blockable) {
    	boolean successX = true, successY = true;
    	int resCX = this.cx, resCY = this.cy;
    	if (offX == 0 && offY == 0) {
    		//do nothing
    	}
    	else {
    		// Leading edges in the direction of motion; a zero offset uses the negative side.
    		int tx0, ty0;
    		if (offX > 0) {
    			tx0 = (this.cx + this.cdHW);
    		}
    		else {
    			tx0 = (this.cx - this.cdHW);
    		}
    		if (offY > 0) {
    			ty0 = (this.cy + this.cdHH);
    		}
    		else {
    			ty0 = (this.cy - this.cdHH);
    		}
    		// Full box extent, used as the cross-axis span each edge probe is tested at.
    		int tx1 = this.cx - this.cdHW;
    		int tx2 = this.cx + this.cdHW;
    		int ty1 = this.cy - this.cdHH;
    		int ty2 = this.cy + this.cdHH;

    		int txInt, toXInt;
    		// Edges become cell counts in coordinatesTolerance units; the loop below advances each
    		// axis one cell per pass until both deltas reach zero.
    		if (coordinatesTolerance > 1) {
    			txInt = MathGame.gridfloori(tx0, coordinatesTolerance);
    			toXInt = MathGame.gridfloori(tx0 + offX, coordinatesTolerance);
    		}
    		else {
    			txInt = tx0;
    			toXInt = tx0 + offX;
    		}
    		int tyInt, toYInt;
    		if (coordinatesTolerance > 1) {
    			tyInt = MathGame.gridfloori(ty0, coordinatesTolerance);
    			toYInt = MathGame.gridfloori(ty0 + offY, coordinatesTolerance);
    		}
    		else {
    			tyInt = ty0;
    			toYInt = ty0 + offY;
    		}
    		int deltaX = toXInt - txInt;
    		int dStepX = (offX > 0) ? 1 : -1;
    		int deltaY = toYInt - tyInt;
    		int dStepY = (offY > 0) ? 1 : -1;
    		int tmpX = tx0, tmpY = ty0;
    		while (deltaX != 0 || deltaY != 0) {
    			if (deltaX != 0) {
    				deltaX -= dStepX;
    				txInt += dStepX;
    				tmpX = txInt * coordinatesTolerance;
    			}
    			if (deltaY != 0) {
    				deltaY -= dStepY;
    				tyInt += dStepY;
    				tmpY = tyInt * coordinatesTolerance;
    			}
    			
            	if (blockable != null) {
            		// The new X edge is probed at the top and bottom of the box; a hit ends X
            		// stepping and leaves tmpX on the blocked cell.
            		if (blockable.isBlockPx(tmpX, ty1) || blockable.isBlockPx(tmpX, ty2)) {
            			successX = false;
                		deltaX = 0;
            		}
            		if (blockable.isBlockPx(tx1, tmpY) || blockable.isBlockPx(tx2, tmpY)) {
            			successY = false;
                		deltaY = 0;
            		}
            	}
    		}
    		
    		if (successX) {
    			resCX += offX;
    		}
    		else {
    			// Places the box flush against the blocked cell. Example: tolerance 10, cdHW 4,
    			// moving right into a cell at 50 gives cx 45, so the right edge is at 49.
    			resCX = tmpX + (offX > 0 ? (-1 - cdHW) : (cdHW + coordinatesTolerance));
    		}
    		if (successY) {
    			resCY += offY;
    		}
    		else {
    			resCY = tmpY + (offY > 0 ? (-1 - cdHH) : (cdHH + coordinatesTolerance));
    		}
    	}
    	// An axis that moved past the target coordinate is clamped onto it and counted as a
    	// success, so the unit never ends beyond the point.
    	if (withTargetPoint) {
    		int diffX = resCX - this.cx;
    		int diffY = resCY - this.cy;
    		if (diffX != 0 && ((diffX > 0 && resCX > trgXGp) || (diffX < 0 && resCX < trgXGp))) {
    			resCX = trgXGp;
    			successX = true;
				}
    		if (diffY != 0 && ((diffY > 0 && resCY > trgYGp) || (diffY < 0 && resCY < trgYGp))) {
    			resCY = trgYGp;
    			successY = true;
    			}
    		}
    	this.cx = resCX;
    	this.cy = resCY;
    	return successX && successY;
    }
    
    /**
     * Tests the four corners of the box centered at (forX, forY); a null blocker never collides.
     */
    public boolean isCollide(int forX, int forY, PathfindingByGridBlockable blockable) {
    	return blockable != null && (blockable.isBlockPx(forX - cdHW, forY - cdHH) || blockable.isBlockPx(cdHW + forX, forY - cdHH) || blockable.isBlockPx(forX - cdHW, cdHH + forY)  || blockable.isBlockPx(cdHW + forX, cdHH + forY));
    }
    
    public int getMoveDirectionToTarget(int targetX, int targetY) {
    	int vx = (targetX - this.cx);
    	int vy = (targetY - this.cy);
    	return MathGame.fromVectorToDirection8D(vx, vy);
    }
    
    /**
     * Depends only on the last direction, not on whether the position changed this frame.
     */
    public boolean isMoving() {
    	return this.moveLastDirection8D != 8;
    }
    
    public boolean isStaing() {
    	return this.moveLastDirection8D == 8;
    }

}
