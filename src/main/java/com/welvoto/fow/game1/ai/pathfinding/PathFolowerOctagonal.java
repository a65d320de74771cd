/*
 * Follows a list of points by aiming the unit at the next one in one of eight directions and
 * letting animateMovement step it there, clamped onto that point. activeMovePathCurIndex names the
 * point being approached, and no start point is stored. A blocked step ends the path, and an
 * arrival moves on to the next point within the same call.
 */
package com.welvoto.fow.game1.ai.pathfinding;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PathFolowerOctagonal implements PathFolowerInterface {
	public Vector activeMovePath = new Vector();
	public int activeMovePathCurIndex = 0;

	public PathFolowerInterface cloneTo() {
		PathFolowerOctagonal res = new PathFolowerOctagonal();
		res.activeMovePathCurIndex = this.activeMovePathCurIndex;
		for (int i = 0; i < this.activeMovePath.size(); i++) {
			int[] el = (int[])this.activeMovePath.elementAt(i);
			res.activeMovePath.addElement(new int[] { el[0], el[1] });
		}
		return res;
	}
	
	public boolean folow(MoveableUnitDiscretInt moveableUnit, long deltaTime, long walkSpeedGpPer1000Sec, PathfindingByGridBlockable gridBlockable) {
		boolean res = true;
		boolean repeat;
		do {
			repeat = false;
			if (!isMovePathAbsent()) {
				int[] val = (int[])this.activeMovePath.elementAt(this.activeMovePathCurIndex);
				int direct = moveableUnit.getMoveDirectionToTarget(val[0], val[1]);
				// Passing the point as the target makes the unit stop exactly on it instead of
				// stepping past it.
				int moveRes = moveableUnit.animateMovement(deltaTime, walkSpeedGpPer1000Sec, gridBlockable, direct, true, val[0], val[1]);
				// Direction 8 is treated as already being on the point. The next point gets
				// deltaTime 0, so only time still held in the unit's accumulator can move it
				// further in this call.
				if (moveRes == MoveableUnitDiscretInt.MOVEMENT_RESULT_INCOME || direct == 8) {
					repeat = true;
					deltaTime = 0;
					++this.activeMovePathCurIndex;
				}
				else if (moveRes == MoveableUnitDiscretInt.MOVEMENT_RESULT_STAY) {
					res = false;
					disableMovePath();
				}
			}
			else {
		    	// The stop call needs positive time, so when the last point is reached inside a
		    	// repeat, the unit keeps its last direction until a later call.
		    	if (deltaTime > 0) {
					moveableUnit.animateMovement(deltaTime, walkSpeedGpPer1000Sec, gridBlockable, 8, false, -1, -1);
		    	}
			}
		}
		while (repeat);
		return res;
	}
	
	public boolean isMovePathAbsent() {
		return (this.activeMovePath.size() == 0 || this.activeMovePathCurIndex >= this.activeMovePath.size());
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
		pathfindingGrid.buildPathPx(this.activeMovePath, fromX, fromY, toX, toY, tileWidth, tileHeight, collisionWidth, collisionHeight);
	    // No start point is inserted, so index 0 is the first waypoint; success means the last
	    // point equals the target.
	    boolean result = (this.activeMovePath.size() > 0
	    		&& ((int[])this.activeMovePath.elementAt(this.activeMovePath.size() - 1))[0] == toX
	    		&& ((int[])this.activeMovePath.elementAt(this.activeMovePath.size() - 1))[1] == toY
	    		);
	    return result;
	}
		
	/**
	 * Only the index and the points are stored; the timing state lives in the unit.
	 */
	public void readFromStream(DataInputStream dis) throws IOException {
		this.activeMovePathCurIndex = dis.readShort();
		this.activeMovePath.removeAllElements();
		int c = dis.readShort();
		for (int i = 0; i < c; i++) {
			this.activeMovePath.addElement(new int[] {dis.readInt(), dis.readInt() });
		}
	}
	
	public void writeToStream(DataOutputStream dos) throws IOException {
		dos.writeShort(this.activeMovePathCurIndex);
		dos.writeShort(this.activeMovePath.size());
		for (int i = 0; i < this.activeMovePath.size(); i++) {
			int[] el = (int[])this.activeMovePath.elementAt(i);
			dos.writeInt(el[0]);
			dos.writeInt(el[1]);
		}
	}
	
    public int[] getLastPoint() {
    	return (this.activeMovePath.size() > 0) ? (int[])this.activeMovePath.elementAt(this.activeMovePath.size() - 1) : null;
    }

    /**
     * No start point is kept, so this is always null.
     */
    public int[] getFromPoint() {
    	return null;
    }
	
}
