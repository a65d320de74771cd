/*
 * Adjusts a destination given in pixels so that a body with the given half-width and half-height
 * can stand there without overlapping blocked tiles. When the grid search failed, invoke first
 * pulls the target back to the edge of the last path tile, or of the start tile if the path is
 * empty, on the side facing the original target. It then pushes the point away from blocked side
 * neighbours, then from blocked diagonal corners, and refreshes the tile indices after every move.
 * Callers construct it, call invoke, then read the getters, which return the constructor values
 * until invoke has run.
 */
package com.welvoto.fow.game1.ai.pathfinding;

import com.welvoto.fow.game1.gamemath.MathGame;

class CorrectAfterGridBuildPath {

	private PathfindingByGridBlockable gridBlockable;
	private int toX;
	private int toY;
	private int tileWidth;
	private int tileHeight;
	private int toTileX;
	private int toTileY;
	private int fromTileX;
	private int fromTileY;
	/**
	 * Each entry holds a tile x at index 0 and a tile y at index 1; only the last entry is read.
	 */
	private int[][] path;
	/**
	 * False means the search did not reach the destination tile, and it turns on the pull-back
	 * step in invoke.
	 */
	private boolean successPath;
	/**
	 * Half the collision box size in pixels, used as the margin the point keeps from tile borders.
	 */
	private int collisionWidthD2;
	private int collisionHeightD2;

	CorrectAfterGridBuildPath(PathfindingByGridBlockable gridBlockable, int toX, int toY,
			int tileWidth, int tileHeight,
			int toTileX, int toTileY,
			int fromTileX, int fromTileY,
			int[][] path, boolean successPath,
			int collisionWidthD2, int collisionHeightD2) {
		this.gridBlockable = gridBlockable;
		this.toX = toX;
		this.toY = toY;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.toTileX = toTileX;
		this.toTileY = toTileY;
		this.fromTileX = fromTileX;
		this.fromTileY = fromTileY;
		this.path = path;
		this.successPath = successPath;
		this.collisionWidthD2 = collisionWidthD2;
		this.collisionHeightD2 = collisionHeightD2;
	}

	public int getToX() {
		return toX;
	}

	public int getToY() {
		return toY;
	}

	public int getToTileX() {
		return toTileX;
	}

	public int getToTileY() {
		return toTileY;
	}

	/**
	 * Changes toX, toY, toTileX and toTileY in place and returns this, so a second call starts
	 * from the already corrected point.
	 */
	public CorrectAfterGridBuildPath invoke() {

		if (!successPath) {
			// корректим положение destination...
			if (path.length>0) {
				// The sign of dx picks the side of the tile that faces the target: with tileWidth
				// 32, collisionWidthD2 8 and last tile x 3, a target in tile 5 gives toX =
				// 4*32-8-1 = 119, a target in tile 1 gives 3*32+8 = 104, and the same column
				// leaves toX as it is.
				int dx = toTileX - path[path.length - 1][0];
				if (dx>0) {
					toX = (path[path.length - 1][0]+1)*tileWidth-collisionWidthD2-1;
				} else if (dx<0) {
					toX = path[path.length - 1][0]*tileWidth+collisionWidthD2;
				} // else toX не трогаем

				int dy = toTileY - path[path.length - 1][1];
				if (dy>0) {
					toY = (path[path.length - 1][1]+1)*tileHeight-collisionHeightD2-1;
				} else if (dy<0) {
					toY = path[path.length - 1][1]*tileHeight+collisionHeightD2;
				} // else toY не трогаем
				// точка назначения поставлена вблизи того кусочка пути который есть
			} else {
				// вот тут только initialTile
				int dx = toTileX - fromTileX;
				if (dx>0) {
					toX = (fromTileX+1)*tileWidth-collisionWidthD2-1;
				} else if (dx<0) {
					toX = fromTileX*tileWidth+collisionWidthD2;
				} // else toX не трогаем

				int dy = toTileY - fromTileY;
				if (dy>0) {
					toY = (fromTileY+1)*tileHeight-collisionHeightD2-1;
				} else if (dy<0) {
					toY = fromTileY*tileHeight+collisionHeightD2;
				} // else toY не трогаем
			}

			// The tile indices are refreshed from the new point so the checks below test the right
			// neighbours.
			toTileX = (int) MathGame.floor(toX, tileWidth);
			toTileY = (int) MathGame.floor(toY, tileHeight);
		}

		// сдвигаем точку от заблокированных соседних тайлов по сторонам
		int rcTx = (int) MathGame.floor(toX+collisionWidthD2, tileWidth);
		// rcTx differs from toTileX only when the box's right edge crosses into the next column;
		// if that tile is blocked, the point moves to the rightmost spot whose right edge still
		// stays inside its own tile.
		if ((rcTx!=toTileX) && gridBlockable.isBlockTl(rcTx, toTileY)) {
			toX = (toTileX+1)*tileWidth-1-collisionWidthD2;
			toTileX = (int) MathGame.floor(toX, tileWidth);
		}

		// Each side check reads toX and toY as already changed by the previous ones, so the order
		// right, left, bottom, top decides which wall wins when a tile is narrower than the box.
		int lcTx = (int) MathGame.floor(toX-collisionWidthD2, tileWidth);
		if ((lcTx!=toTileX) && gridBlockable.isBlockTl(lcTx, toTileY)) {
			toX = toTileX*tileWidth+collisionWidthD2;
			toTileX = (int) MathGame.floor(toX, tileWidth);
		}

		int bcTy = (int) MathGame.floor(toY+collisionHeightD2, tileHeight);
		if ((bcTy!=toTileY) && gridBlockable.isBlockTl(toTileX, bcTy)) {
			toY = (toTileY+1)*tileHeight-1-collisionHeightD2;
			toTileY = (int) MathGame.floor(toY, tileHeight);
		}

		int tcTy = (int) MathGame.floor(toY-collisionHeightD2, tileHeight);
		if ((tcTy!=toTileY) && gridBlockable.isBlockTl(toTileX, tcTy)) {
			toY = toTileY*tileHeight+collisionHeightD2;
			toTileY = (int) MathGame.floor(toY, tileHeight);
		}

		// затем по углам
		int rbcTx = (int) MathGame.floor(toX+collisionWidthD2, tileWidth);
		int rbcTy = (int) MathGame.floor(toY+collisionHeightD2, tileHeight);
		if (gridBlockable.isBlockTl(rbcTx, rbcTy)) {
			// A corner tile in the same column lies straight below, so the push is vertical; one
			// in the same row lies to the right, so the push is horizontal.
			if (rbcTx==toTileX) {
				toY = (toTileY+1)*tileHeight-1-collisionHeightD2; // bottom position
				toTileY = (int) MathGame.floor(toY, tileHeight);
			} else if (rbcTy==toTileY) {
				toX = (toTileX+1)*tileWidth-1-collisionWidthD2; // right position
				toTileX = (int) MathGame.floor(toX, tileWidth);
			} else {
				// определяем, чему тут будет Px а чему Py
				int tryX = (toTileX+1)*tileWidth-1-collisionWidthD2;
				int tryY = (toTileY+1)*tileHeight-1-collisionHeightD2;
				// For a true diagonal the axis needing the smaller move wins and a tie moves X:
				// with 32-pixel tiles, margin 8, toX 124 against tryX 119 (shift 5) and toY 61
				// against tryY 55 (shift 6), X moves.
				if (Math.abs(toX-tryX)<=Math.abs(toY-tryY)) {
					toX = tryX;
					toTileX = (int) MathGame.floor(toX, tileWidth);
				} else {
					toY = tryY;
					toTileY = (int) MathGame.floor(toY, tileHeight);
				}
			}
		}

		// Same rule mirrored for the bottom-left corner, with the left position in place of the
		// right one.
		int lbcTx = (int) MathGame.floor(toX-collisionWidthD2, tileWidth);
		int lbcTy = (int) MathGame.floor(toY+collisionHeightD2, tileHeight);
		if (gridBlockable.isBlockTl(lbcTx, lbcTy)) {
			if (lbcTx==toTileX) {
				toY = (toTileY+1)*tileHeight-1-collisionHeightD2; // bottom position
				toTileY = (int) MathGame.floor(toY, tileHeight);
			} else if (lbcTy==toTileY) {
				toX = toTileX*tileWidth+collisionWidthD2; // left position
				toTileX = (int) MathGame.floor(toX, tileWidth);
			} else {
				// определяем, чему тут будет Px а чему Py
				int tryX = toTileX*tileWidth+collisionWidthD2;
				int tryY = (toTileY+1)*tileHeight-1-collisionHeightD2;
				if (Math.abs(toX-tryX)<=Math.abs(toY-tryY)) {
					toX = tryX;
					toTileX = (int) MathGame.floor(toX, tileWidth);
				} else {
					toY = tryY;
					toTileY = (int) MathGame.floor(toY, tileHeight);
				}
			}
		}

		// Top-left corner: both candidate positions are the minimum ones inside the current tile.
		int ltcTx = (int) MathGame.floor(toX-collisionWidthD2, tileWidth);
		int ltcTy = (int) MathGame.floor(toY-collisionHeightD2, tileHeight);
		if (gridBlockable.isBlockTl(ltcTx, ltcTy)) {
			if (ltcTx==toTileX) {
				toY = toTileY*tileHeight+collisionHeightD2; // top position
				toTileY = (int) MathGame.floor(toY, tileHeight);
			} else if (ltcTy==toTileY) {
				toX = toTileX*tileWidth+collisionWidthD2; // left position
				toTileX = (int) MathGame.floor(toX, tileWidth);
			} else {
				// определяем, чему тут будет Px а чему Py
				int tryX = toTileX*tileWidth+collisionWidthD2;
				int tryY = toTileY*tileHeight+collisionHeightD2;
				if (Math.abs(toX-tryX)<=Math.abs(toY-tryY)) {
					toX = tryX;
					toTileX = (int) MathGame.floor(toX, tileWidth);
				} else {
					toY = tryY;
					toTileY = (int) MathGame.floor(toY, tileHeight);
				}
			}
		}

		// Top-right corner is checked last, so its push can undo a move made by an earlier corner
		// check.
		int rtcTx = (int) MathGame.floor(toX+collisionWidthD2, tileWidth);
		int rtcTy = (int) MathGame.floor(toY-collisionHeightD2, tileHeight);
		if (gridBlockable.isBlockTl(rtcTx, rtcTy)) {
			if (rtcTx==toTileX) {
				toY = toTileY*tileHeight+collisionHeightD2; // top position
				toTileY = (int) MathGame.floor(toY, tileHeight);
			} else if (rtcTy==toTileY) {
				toX = (toTileX+1)*tileWidth-1-collisionWidthD2; // right position
				toTileX = (int) MathGame.floor(toX, tileWidth);
			} else {
				// определяем, чему тут будет Px а чему Py
				int tryX = (toTileX+1)*tileWidth-1-collisionWidthD2;
				int tryY = toTileY*tileHeight+collisionHeightD2;
				if (Math.abs(toX-tryX)<=Math.abs(toY-tryY)) {
					toX = tryX;
					toTileX = (int) MathGame.floor(toX, tileWidth);
				} else {
					toY = tryY;
					toTileY = (int) MathGame.floor(toY, tileHeight);
				}
			}
		}

		return this;
	}
}
