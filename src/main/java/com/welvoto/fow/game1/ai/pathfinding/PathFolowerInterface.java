/*
 * Shared contract for path followers: build or cancel a path, advance a unit along it each frame
 * with folow, read its end points, check whether a point was reached, copy the follower, and save
 * or restore its state through data streams.
 */
package com.welvoto.fow.game1.ai.pathfinding;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface PathFolowerInterface {
	public boolean buildPath(PathfindingByGridInterface pathfindingGrid, int fromX, int fromY, int toX, int toY, int collisionWidth, int collisionHeight, int tileWidth, int tileHeight);
	public PathFolowerInterface cloneTo();
	public void disableMovePath();
	public boolean folow(MoveableUnitDiscretInt moveableUnit, long deltaTime, long walkSpeedGpPer1000Sec, PathfindingByGridBlockable gridBlockable);
	public int[] getFromPoint();
    public int[] getLastPoint();
	public boolean isAchivePoint(int px, int py);
	public boolean isMovePathAbsent();
	public void readFromStream(DataInputStream dis) throws IOException;
	public void writeToStream(DataOutputStream dos) throws IOException;
}
