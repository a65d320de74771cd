/*
 * Follows a polyline of points by straight-line interpolation and places the unit directly instead
 * of stepping it. activeMovePathCurIndex names the end of the current segment and the point before
 * it is the segment's start, so the index must be at least 1 while following. folow turns
 * accumulated time and speed into a distance along the segment and moves on to the next segment
 * once that distance is used up. Each new spot is checked with isCollide. Points come from
 * buildPath or are streamed in with addPathPoint, and the whole state round-trips through the
 * stream methods.
 */
package com.welvoto.fow.game1.ai.pathfinding;

import com.welvoto.fow.game1.gamemath.MathGame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PathFolowerAnalog implements PathFolowerInterface {
	private Vector activeMovePath = new Vector();
	private int activeMovePathCurIndex = 0;
	private int moveAccumTime = 0;
	/**
	 * Segment length cached for the dx, dy it was computed from, so the square root runs only when
	 * the segment changes.
	 */
	private long cachLen = -1;
	private int cachLenForDX = -1, cachLenForDY = -1;
	/**
	 * Speed from the previous folow call; -1 means there was none yet.
	 */
	private long lastWalkSpeed = -1;
	/**
	 * When above zero, addPathPoint drops the oldest points to keep at most this many.
	 */
	private final int movePathMaxSizeOnAdd;
	/**
	 * This many trailing points are held back: isMovePathAbsent reports no path once the index
	 * reaches them.
	 */
	private final int movePathBufferedCount;
	
	public PathFolowerAnalog(int movePathMaxSizeOnAdd, int movePathBufferedCount) {
		this.movePathMaxSizeOnAdd = movePathMaxSizeOnAdd;
		this.movePathBufferedCount = movePathBufferedCount;
	}
	public PathFolowerAnalog() {
		this (0, 0);
	}
	
	public PathFolowerInterface cloneTo() {
		PathFolowerAnalog res = new PathFolowerAnalog(this.movePathMaxSizeOnAdd, this.movePathBufferedCount);
		res.activeMovePathCurIndex = this.activeMovePathCurIndex;
		for (int i = 0; i < this.activeMovePath.size(); i++) {
			int[] el = (int[])this.activeMovePath.elementAt(i);
			res.activeMovePath.addElement(new int[] { el[0], el[1] });
		}
		res.moveAccumTime = this.moveAccumTime;
		res.cachLen = this.cachLen;
		res.cachLenForDX = this.cachLenForDX;
		res.cachLenForDY = this.cachLenForDY;
		res.lastWalkSpeed = this.lastWalkSpeed;
		return res;
	}
	
	public boolean folow(MoveableUnitDiscretInt moveableUnit, long deltaTime, long walkSpeedGpPer1000Sec, PathfindingByGridBlockable gridBlockable) {
		boolean res = true;
		boolean repeat;
		long addTime = deltaTime;
		do {
			repeat = false;
			if (isMovePathAbsent()) {
				this.moveAccumTime = 0;
				if (deltaTime > 0 ) {
					moveableUnit.animateMovement(deltaTime, walkSpeedGpPer1000Sec, gridBlockable, 8, false, -1, -1);
				}
			}
			else {
				// Distance is the segment start plus total time times speed, so a speed change
				// would make the unit jump; the segment instead restarts from the unit's current
				// spot, and that start point is overwritten in place.
				if (this.lastWalkSpeed >= 0 && walkSpeedGpPer1000Sec != this.lastWalkSpeed) {
					int[] valFrom = (int[])this.activeMovePath.elementAt(this.activeMovePathCurIndex - 1);
					valFrom[0] = moveableUnit.cx;
					valFrom[1] = moveableUnit.cy;
					this.moveAccumTime = 0;
					this.lastWalkSpeed = walkSpeedGpPer1000Sec;
				}
				// The frame time is added once; a repeat spends only the leftover.
				this.moveAccumTime += addTime;
				addTime = 0;
				if (walkSpeedGpPer1000Sec != 0) {
					int[] valFrom = (int[])this.activeMovePath.elementAt(this.activeMovePathCurIndex - 1);
					int[] valTo = (int[])this.activeMovePath.elementAt(this.activeMovePathCurIndex);
			    	long dx = (valTo[0] - valFrom[0]);
			    	long dy = (valTo[1] - valFrom[1]);
			    	long len;
			    	if (this.cachLen == -1 || this.cachLenForDX != dx || this.cachLenForDY != dy) {
			        	len = MathGame.sqrtNewton(dx * dx + dy * dy);
			        	this.cachLen = len;
			        	this.cachLenForDX = (int)dx;
			        	this.cachLenForDY = (int)dy;
			    	}
			    	else {
			    		len = this.cachLen;
			    	}
			    	// Distance covered so far on this segment, using the same time-to-distance
			    	// scale as animateMovement.
			    	long passLen = this.moveAccumTime * walkSpeedGpPer1000Sec / 1000000;
					int setX, setY;
			    	// Segment finished: the leftover distance becomes leftover time. Example:
			    	// speed 1000 and 5000 accumulated gives 5, and with length 3 the 2 left
			    	// becomes 1000000*2/1000 = 2000. A zero-length segment always lands here, so
			    	// len is positive in the division below.
			    	if (passLen >= len) {
			    		long leftLen = passLen - len;
			    		this.moveAccumTime = (int)(1000000 * leftLen / walkSpeedGpPer1000Sec);
			    		++this.activeMovePathCurIndex;
				    	setX = valTo[0];
				    	setY = valTo[1];
			    		repeat = true;
			    	}
			    	else {
			        	// Linear interpolation: from (0,0) to (30,40), length 50, with 10 covered
			        	// gives (6,8).
			        	setX = (int)(valFrom[0] + dx * passLen / len);
			        	setY = (int)(valFrom[1] + dy * passLen / len);
			    	}
	    			// A colliding spot ends the path and leaves the unit where it was.
	    			if (gridBlockable != null && moveableUnit.isCollide(setX, setY, gridBlockable)) {
	    				res = false;
	    				disableMovePath();
	    				repeat = false;
	    			}
	    			else {
	    		    	// The segment vector, not the actual step, sets the facing direction.
	    		    	moveableUnit.stateAfterExternalMovement(setX, setY, (int)dx, (int)dy);
	    			}
				}
				else {
		    		// A zero speed stops the unit through animateMovement with direction 8.
		    		this.moveAccumTime = 0;
			    	if (deltaTime > 0 ) {
						moveableUnit.animateMovement(deltaTime, walkSpeedGpPer1000Sec, gridBlockable, 8, false, -1, -1);
			    	}
				}
			}
		}
		while (repeat);
		
		// Stored after the loop so that the next call can detect a speed change.
		this.lastWalkSpeed = walkSpeedGpPer1000Sec;
		return res;
	}
	
	public boolean isMovePathAbsent() {
		// Also true once the index reaches the held-back tail or goes past it, as after
		// disableMovePath.
		return (this.activeMovePath.size() <= this.movePathBufferedCount || this.activeMovePathCurIndex >= this.activeMovePath.size() - this.movePathBufferedCount);
	}
	
	public boolean isAchivePoint(int px, int py) {
		boolean result = false;
		if (this.activeMovePath.size() != 0) {
			int[] end = (int[])this.activeMovePath.elementAt(this.activeMovePath.size() - 1);
			result = (end[0] == px && end[1] == py);
		}
		return result;
	}
	
	public void disableMovePath() {
		this.activeMovePathCurIndex = this.activeMovePath.size();
	}
	
	public boolean buildPath(PathfindingByGridInterface pathfindingGrid, int fromX, int fromY, int toX, int toY, int collisionWidth, int collisionHeight, int tileWidth, int tileHeight) {
		this.activeMovePath.removeAllElements();
		this.activeMovePathCurIndex = 0;
		this.moveAccumTime = 0;
		pathfindingGrid.buildPathPx(this.activeMovePath, fromX, fromY, toX, toY, tileWidth, tileHeight, collisionWidth, collisionHeight);
		boolean result;
	    if (this.activeMovePath.size() == 0) {
	    	result = false;
	    }
	    else {
			// The start is put in front so that the first segment runs from it; the result is true
			// only when the grid's path ends exactly on the target.
			this.activeMovePath.insertElementAt(new int[] {fromX, fromY}, 0);
			this.activeMovePathCurIndex = 1;
	    	result = (this.activeMovePath.size() > 0
					&& ((int[])this.activeMovePath.elementAt(this.activeMovePath.size() - 1))[0] == toX
					&& ((int[])this.activeMovePath.elementAt(this.activeMovePath.size() - 1))[1] == toY
					);
	    }
    	return result;
	}
		
	/**
	 * Fields are read in the order writeToStream writes them; the index and size are 16-bit
	 * shorts.
	 */
	public void readFromStream(DataInputStream dis) throws IOException {
		this.activeMovePathCurIndex = dis.readShort();
		this.activeMovePath.removeAllElements();
		int c = dis.readShort();
		for (int i = 0; i < c; i++) {
			this.activeMovePath.addElement(new int[] {dis.readInt(), dis.readInt() });
		}
		this.moveAccumTime = dis.readInt();
		this.cachLen  = dis.readLong();
		this.cachLenForDX = dis.readInt();
		this.cachLenForDY = dis.readInt();
		this.lastWalkSpeed = dis.readLong();
	}
	
	public void writeToStream(DataOutputStream dos) throws IOException {
		dos.writeShort(this.activeMovePathCurIndex);
		dos.writeShort(this.activeMovePath.size());
		for (int i = 0; i < this.activeMovePath.size(); i++) {
			int[] el = (int[])this.activeMovePath.elementAt(i);
			dos.writeInt(el[0]);
			dos.writeInt(el[1]);
		}
		dos.writeInt(this.moveAccumTime);
		dos.writeLong(this.cachLen);
		dos.writeInt(this.cachLenForDX);
		dos.writeInt(this.cachLenForDY);
		dos.writeLong(this.lastWalkSpeed);
	}
	
    /**
     * Returns the stored array itself, so changing it changes the path.
     */
    public int[] getLastPoint() {
    	return (this.activeMovePath.size() > 0) ? (int[])this.activeMovePath.elementAt(this.activeMovePath.size() - 1) : null;
    }
    
    public int[] getFromPoint() {
    	return (this.activeMovePath.size() > 0) ? (int[])this.activeMovePath.elementAt(0) : null;
    }
    
    /**
     * Index 1 makes the first added point the start of the first segment; the timing and the
     * cached length are not cleared.
     */
    public void reset() {
    	this.activeMovePath.removeAllElements();
    	this.activeMovePathCurIndex = 1;
    }
    
    public void setPathPointAndReset(int px, int py) {
    	this.reset();
   		this.addPathPoint(px, py);
    }
    
    public void addPathPoint(int px, int py) {
    	this.activeMovePath.addElement(new int[] {px, py});
    	if (this.movePathMaxSizeOnAdd > 0) {
    		while (this.activeMovePath.size() > this.movePathMaxSizeOnAdd) {
    			// Removing the front shifts every point down, so the index follows; the clamp
    			// keeps a start point before it. Example: limit 3, size 3, index 2: adding makes
    			// size 4, one point is removed, leaving size 3 and index 1.
    			this.activeMovePath.removeElementAt(0);
    			this.activeMovePathCurIndex--;
    		}
    		if (this.activeMovePathCurIndex < 1) {
    			this.activeMovePathCurIndex = 1;
    		}
    	}
    }

}
