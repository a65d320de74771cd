/*
 * Builds pixel waypoint lists for a moving collision box on a tile grid whose tiles can be
 * blocked. The constructor creates a tile-path searcher by class name through PathfindingFactory.
 * It also wraps the blockable map in an informer that the searcher queries for each step.
 * buildPathPx clamps the target and asks the searcher for a tile path, adding a corner waypoint
 * wherever that path turns. It then drops waypoints the box can reach in a straight line, tested
 * with raycasts from its four corners, and adds detour points near the start and the end. Only the
 * three fields set in the constructor persist between calls.
 */
package com.welvoto.fow.game1.ai.pathfinding;

import com.welvoto.fow.game1.gamemath.MathGame;

import java.util.Vector;

public class PathfindingByGridAnalog
implements PathfindingByGridInterface {

	/**
	 * The searcher is sized from the map's block counts read at construction time, and the same
	 * map object backs both the informer and the raycasts.
	 */
	public PathfindingByGridAnalog(PathfindingByGridBlockable gridBlockable, String pathfindingGridClass) {
		this.pathfindingGrid = PathfindingFactory.createPathfindingGrid(pathfindingGridClass, gridBlockable.getBlocksSizeX(), gridBlockable.getBlocksSizeY());
		this.gridBlockable = gridBlockable;
		this.pathfindingGridBlocksInformer = new InnerPathfindingGridBlocksInformer(gridBlockable);
	}

	/**
	 * Answers the searcher's per-step question of whether moving from one tile to another is
	 * blocked; the offsets are the step direction, each component nonzero on a diagonal.
	 */
	private static class InnerPathfindingGridBlocksInformer
	implements PathfindingGridBlocksInformer {
		private PathfindingByGridBlockable gridBlockable;

		public InnerPathfindingGridBlocksInformer(PathfindingByGridBlockable gridBlockable) {
			this.gridBlockable = gridBlockable;
		}

		@Override
		public boolean isBlock(int fromX, int fromY, int toX, int toY, int offsetX, int offsetY) {
			if( offsetX!=0 && offsetY!=0 ) {
				// a diagonal step is blocked if either adjacent orthogonal tile is blocked
				return
					gridBlockable.isBlockTl(toX, toY) ||
					gridBlockable.isBlockTl(fromX+offsetX, fromY) ||
					gridBlockable.isBlockTl(fromX, fromY+offsetY);
			}
			else {
				// An orthogonal step only needs the destination tile to be free.
				return gridBlockable.isBlockTl(toX, toY);
			}
		}
	}

	/**
	 * Tile-level searcher that returns tile paths and path lengths; created once per instance.
	 */
	private PathfindingGridInterface pathfindingGrid;

	/**
	 * Map consulted by the raycasts, the clamping bounds and the correction step.
	 */
	private PathfindingByGridBlockable gridBlockable;
	/**
	 * Adapter handed to every searcher call so it sees the map through the diagonal-aware rule
	 * above.
	 */
	private PathfindingGridBlocksInformer pathfindingGridBlocksInformer;

	@Override
	public String getPathfindingGridClass() {
		// Reports the name the searcher gives for itself.
		return this.pathfindingGrid.getClassName();
	}

	/**
	 * Appends pixel waypoints, each an int[]{x, y}, to toVector and clears nothing already in it;
	 * collisionWidth and collisionHeight are the full box size, halved below.
	 */
	@Override
	public void buildPathPx(Vector toVector, int fromX, int fromY, int toX, int toY, int tileWidth, int tileHeight, int collisionWidth, int collisionHeight) {
		int sizeX = this.gridBlockable.getBlocksSizeX();
		int sizeY = this.gridBlockable.getBlocksSizeY();

		final int halfTileWidth = tileWidth/2;
		final int halfTileHeight = tileHeight/2;

		final int collisionWidthD2 = collisionWidth/2;
		final int collisionHeightD2 = collisionHeight/2;

		// Keeps the box centred on the target inside the map: with 10 tiles of 32 px and a 16 px
		// box, x is clamped to the range 8 to 311.
		if( toX<collisionWidthD2 ) {
			toX = collisionWidthD2;
		}
		if( toY<collisionHeightD2 ) {
			toY = collisionHeightD2;
		}
		if( toX>=tileWidth*sizeX - collisionWidthD2 ) {
			toX = tileWidth*sizeX - collisionWidthD2 - 1;
		}
		if( toY>=tileHeight*sizeY - collisionHeightD2 ) {
			toY = tileHeight*sizeY - collisionHeightD2 - 1;
		}

		// Pixel positions are mapped to tile indices by MathGame.floor with the tile size as
		// divisor.
		int toTileX = (int) MathGame.floor(toX, tileWidth);
		int toTileY = (int) MathGame.floor(toY, tileHeight);

		int fromTileX = (int) MathGame.floor(fromX, tileWidth);
		int fromTileY = (int) MathGame.floor(fromY, tileHeight);

		// The loop below treats each entry as {tileX, tileY} of a tile after the start tile, so
		// the first entry is the first step away from the start.
		int[][] path = this.pathfindingGrid.buildPath(
			this.pathfindingGridBlocksInformer,
			fromTileX, fromTileY,
			toTileX, toTileY
		);

		boolean successPath;
		// The path counts as successful when start and target share a tile or the last path tile
		// is the target tile; otherwise the path ends short of the target.
		if(
			( fromTileX==toTileX && fromTileY==toTileY ) ||
			( path.length>0 && toTileX==path[path.length-1][0] && toTileY==path[path.length-1][1] )
		) {
			successPath = true;
		}
		else {
			successPath = false;
		}

		// The correction step gets the map, the clamped target, the tile path and the success
		// flag; the target it returns replaces the local one and becomes the final waypoint.
		CorrectAfterGridBuildPath correctionResult = new CorrectAfterGridBuildPath(gridBlockable, toX, toY, tileWidth, tileHeight, toTileX, toTileY, fromTileX, fromTileY, path, successPath, collisionWidthD2, collisionHeightD2).invoke();
		toX = correctionResult.getToX();
		toY = correctionResult.getToY();
		toTileX = correctionResult.getToTileX();
		toTileY = correctionResult.getToTileY();

		// With no tile path there is nothing to smooth, so the only waypoint is the target itself.
		if( path.length==0 ) {
			toVector.addElement(new int[]{ toX, toY });
		}
		else {
			// Starting from the start tile makes the first direction point from start to first
			// path tile; prevDirect of -1 means no turn is checked on that first step.
			int prevTileX = fromTileX;
			int prevTileY = fromTileY;
			int prevDirect = -1;

			int index;
			for(index = 0; index<path.length; index++) {
				int curTileX = path[index][0];
				int curTileY = path[index][1];

				// add a corner waypoint inside the previous tile where the path changes direction
				int curDirect = MathGame.fromVectorToDirection8D( curTileX-prevTileX, curTileY-prevTileY );
				// Each case places the corner inside the previous tile, inset by half the box size
				// so the box fits there.
				if( prevDirect!=-1 && curDirect!=prevDirect ) {
					// With 32 px tiles, a 16 px box and prevTileX 3, the left inset x is 96+8=104
					// and the right inset x is 96+31-8=119.
					switch(prevDirect) {
						case 0:
							if(
								curDirect==7
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + collisionWidthD2,
									prevTileY*tileHeight + collisionHeightD2
								});
							}
							else
							if(
								curDirect==1 ||
								curDirect==2
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + tileWidth-1 - collisionWidthD2,
									prevTileY*tileHeight + tileHeight-1 - collisionHeightD2
								});
							}
						break;
						case 1:
							if(
								curDirect==7 ||
								curDirect==0
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + collisionWidthD2,
									prevTileY*tileHeight + collisionHeightD2
								});
							}
							else
							if(
								curDirect==3 ||
								curDirect==2
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + collisionWidthD2,
									prevTileY*tileHeight + tileHeight-1 - collisionHeightD2
								});
							}
						break;
						case 2:
							if(
								curDirect==3
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + collisionWidthD2,
									prevTileY*tileHeight + tileHeight-1 - collisionHeightD2
								});
							}
							else
							if(
								curDirect==1 ||
								curDirect==0
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + tileWidth-1 - collisionWidthD2,
									prevTileY*tileHeight + collisionHeightD2
								});
							}
						break;
						case 3:
							if(
								curDirect==1 ||
								curDirect==2
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + tileWidth-1 - collisionWidthD2,
									prevTileY*tileHeight + collisionHeightD2
								});
							}
							else
							if(
								curDirect==5 ||
								curDirect==4
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + collisionWidthD2,
									prevTileY*tileHeight + collisionHeightD2
								});
							}
						break;
						case 4:
							if(
								curDirect==3
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + tileWidth-1 - collisionWidthD2,
									prevTileY*tileHeight + tileHeight-1 - collisionHeightD2
								});
							}
							else
							if(
								curDirect==5 ||
								curDirect==6
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + collisionWidthD2,
									prevTileY*tileHeight + collisionHeightD2
								});
							}
						break;
						case 5:
							if(
								curDirect==7 ||
								curDirect==6
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + tileWidth-1 - collisionWidthD2,
									prevTileY*tileHeight + collisionHeightD2
								});
							}
							else
							if(
								curDirect==3 ||
								curDirect==4
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + tileWidth-1 - collisionWidthD2,
									prevTileY*tileHeight + tileHeight-1 - collisionHeightD2
								});
							}
						break;
						case 6:
							if(
								curDirect==7
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + tileWidth-1 - collisionWidthD2,
									prevTileY*tileHeight + collisionHeightD2
								});
							}
							else
							if(
								curDirect==5 ||
								curDirect==4
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + collisionWidthD2,
									prevTileY*tileHeight + tileHeight-1 - collisionHeightD2
								});
							}
						break;
						case 7:
							if(
								curDirect==1 ||
								curDirect==0
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + tileWidth-1 - collisionWidthD2,
									prevTileY*tileHeight + tileHeight-1 - collisionHeightD2
								});
							}
							else
							if(
								curDirect==5 ||
								curDirect==6
							) {
								toVector.addElement(new int[]{
									prevTileX*tileWidth + collisionWidthD2,
									prevTileY*tileHeight + tileHeight-1 - collisionHeightD2
								});
							}
						break;
					}
				}
				// Direction and tile advance together so the next step is compared with this one.
				prevDirect = curDirect;

				prevTileX = curTileX;
				prevTileY = curTileY;
			}

			// The target always comes last, so the smoothing below has at least one point to test.
			toVector.addElement(new int[]{ toX, toY });
			if( toVector.size()!=0 ) {
				int[] fromPoint = new int[2];
				fromPoint[0] = fromX;
				fromPoint[1] = fromY;

				// drop waypoints whose next point is reachable directly with all four collision corners
				index = 1;
				// fromPoint is the last kept position (initially the start pixel) and
				// elementAt(index) is the candidate reached from it, skipping elementAt(index-1).
				while( index<toVector.size() ) {
					int toPoint[] = (int[]) toVector.elementAt(index);
					int fromPoint1[];

					// Each ray shifts both endpoints by the same corner offset, so the four rays
					// are parallel edges of the swept box.
					if(
						isCrossedByRaycast(
							fromPoint[0] - collisionWidthD2, fromPoint[1] - collisionHeightD2,
							toPoint[0] - collisionWidthD2, toPoint[1] - collisionHeightD2,
							tileWidth, tileHeight
						)
					) {
						// A blocked corner ray means the skipped waypoint is needed, so it is kept
						// and becomes the origin for the next tests.
						fromPoint1 = (int[]) toVector.elementAt(index-1);
						fromPoint = fromPoint1;
					}
					else
					if(
						isCrossedByRaycast(
							fromPoint[0] + collisionWidthD2, fromPoint[1] - collisionHeightD2,
							toPoint[0] + collisionWidthD2, toPoint[1] - collisionHeightD2,
							tileWidth, tileHeight

						)
					) {
						fromPoint1 = (int[]) toVector.elementAt(index-1);
						fromPoint = fromPoint1;
					}
					else
					if(
						isCrossedByRaycast(
							fromPoint[0] + collisionWidthD2, fromPoint[1] + collisionHeightD2,
							toPoint[0] + collisionWidthD2, toPoint[1] + collisionHeightD2,
							tileWidth, tileHeight
						)
					) {
						fromPoint1 = (int[]) toVector.elementAt(index-1);
						fromPoint = fromPoint1;
					}
					else
					if(
						isCrossedByRaycast(
							fromPoint[0] - collisionWidthD2, fromPoint[1] + collisionHeightD2,
							toPoint[0] - collisionWidthD2, toPoint[1] + collisionHeightD2,
							tileWidth, tileHeight
						)
					) {
						fromPoint1 = (int[]) toVector.elementAt(index-1);
						fromPoint = fromPoint1;
					}
					else {
						// All four rays are clear, so the skipped waypoint is removed; index--
						// cancels the increment so the same index now names the next candidate.
						toVector.removeElementAt(index-1);
						index--;
					}

					index++;
				}

				int[] addPoint;
				// The first leg from the start pixel may still clip a blocked tile; if so, a
				// detour point is put in front of it.
				addPoint = addToPathAdditionalPointIfCrossedByCorner(
					fromX, fromY, (int[]) toVector.elementAt(0),
					tileWidth, tileHeight, collisionWidthD2, collisionHeightD2
				);
				if( addPoint!=null ) {
					toVector.insertElementAt(addPoint, 0);
				}

				// The last leg is probed backwards, from the final point toward the one before it,
				// and any detour point goes just before the final point.
				if( toVector.size()>1 ) {
					int[] pointFrom = (int[]) toVector.elementAt(toVector.size()-2);
					int[] pointTo = (int[]) toVector.elementAt(toVector.size()-1);

					addPoint = addToPathAdditionalPointIfCrossedByCorner(
						pointTo[0], pointTo[1], pointFrom,
						tileWidth, tileHeight, collisionWidthD2, collisionHeightD2
					);
					if( addPoint!=null ) {
						toVector.insertElementAt(addPoint, toVector.size()-1);
					}
				}
			}
		}
	}

	/**
	 * Probes the segment with eight grid-line raycasts, one per box corner and per line family,
	 * and keeps the crossing nearest its own ray start. It returns a centre position for the box
	 * just beside the blocking tile, or null when no probe hits. The false flag scans horizontal
	 * grid lines with x and y as given; true swaps the axes to scan vertical lines.
	 */
	private int[] addToPathAdditionalPointIfCrossedByCorner(int fromX, int fromY, int[] toPoint, int tileWidth, int tileHeight, int collisionWidthD2, int collisionHeightD2) {
		long[] closestCrossLength = null;
		boolean closestCrossIsVertical = false;

		long[] tmpLen;

		tmpLen = calcCrossedSqrLengthByRaycastLinesInLocalSpace(fromX + collisionWidthD2, fromY - collisionHeightD2, toPoint[0] + collisionWidthD2, toPoint[1] - collisionHeightD2, tileWidth, tileHeight, false);
		// The first probe is taken whenever it hits, since nothing has been found before it.
		if( tmpLen!=null && (0==0 || tmpLen[0] < closestCrossLength[0] ) ) {
			closestCrossLength = tmpLen;
			closestCrossIsVertical = false;
		}

		tmpLen = calcCrossedSqrLengthByRaycastLinesInLocalSpace(fromY - collisionHeightD2, fromX + collisionWidthD2, toPoint[1] - collisionHeightD2, toPoint[0] + collisionWidthD2, tileHeight, tileWidth, true);
		if( tmpLen!=null && (closestCrossLength==null || tmpLen[0] < closestCrossLength[0] ) ) {
			closestCrossLength = tmpLen;
			closestCrossIsVertical = true;
		}

		tmpLen = calcCrossedSqrLengthByRaycastLinesInLocalSpace(fromX + collisionWidthD2, fromY + collisionHeightD2, toPoint[0] + collisionWidthD2, toPoint[1] + collisionHeightD2, tileWidth, tileHeight, false);
		if( tmpLen!=null && (closestCrossLength==null || tmpLen[0] < closestCrossLength[0] ) ) {
			closestCrossLength = tmpLen;
			closestCrossIsVertical = false;
		}

		tmpLen = calcCrossedSqrLengthByRaycastLinesInLocalSpace(fromY + collisionHeightD2, fromX + collisionWidthD2, toPoint[1] + collisionHeightD2, toPoint[0] + collisionWidthD2, tileHeight, tileWidth, true);
		if( tmpLen!=null && (closestCrossLength==null || tmpLen[0] < closestCrossLength[0] ) ) {
			closestCrossLength = tmpLen;
			closestCrossIsVertical = true;
		}

		tmpLen = calcCrossedSqrLengthByRaycastLinesInLocalSpace(fromX - collisionWidthD2, fromY + collisionHeightD2, toPoint[0] - collisionWidthD2, toPoint[1] + collisionHeightD2, tileWidth, tileHeight, false);
		if( tmpLen!=null && (closestCrossLength==null || tmpLen[0] < closestCrossLength[0] ) ) {
			closestCrossLength = tmpLen;
			closestCrossIsVertical = false;
		}

		tmpLen = calcCrossedSqrLengthByRaycastLinesInLocalSpace(fromY + collisionHeightD2, fromX - collisionWidthD2, toPoint[1] + collisionHeightD2, toPoint[0] - collisionWidthD2, tileHeight, tileWidth, true);
		if( tmpLen!=null && (closestCrossLength==null || tmpLen[0] < closestCrossLength[0] ) ) {
			closestCrossLength = tmpLen;
			closestCrossIsVertical = true;
		}

		tmpLen = calcCrossedSqrLengthByRaycastLinesInLocalSpace(fromX - collisionWidthD2, fromY - collisionHeightD2, toPoint[0] - collisionWidthD2, toPoint[1] - collisionHeightD2, tileWidth, tileHeight, false);
		if( tmpLen!=null && (closestCrossLength==null || tmpLen[0] < closestCrossLength[0] ) ) {
			closestCrossLength = tmpLen;
			closestCrossIsVertical = false;
		}

		tmpLen = calcCrossedSqrLengthByRaycastLinesInLocalSpace(fromY - collisionHeightD2, fromX - collisionWidthD2, toPoint[1] - collisionHeightD2, toPoint[0] - collisionWidthD2, tileHeight, tileWidth, true);
		if( tmpLen!=null && (closestCrossLength==null || tmpLen[0] < closestCrossLength[0] ) ) {
			closestCrossLength = tmpLen;
			closestCrossIsVertical = true;
		}

		int[] addPoint = null;
		if( closestCrossLength!=null ) {
			long addX;
			long addY;

			// A horizontal-line hit gives a blocked tile column in closestCrossLength[2]: with 32
			// px tiles, an 8 px half-width and column 3, v1 is 96-8-1=87 and v2 is 96+32+8=136,
			// and for a target x of 100 the nearer v1 wins.
			if( !closestCrossIsVertical ) {
				long v1 = closestCrossLength[2] * tileWidth - collisionWidthD2 - 1;
				long v2 = closestCrossLength[2] * tileWidth + tileWidth + collisionWidthD2;
				if( Math.abs(v1-toPoint[0])<Math.abs(v2-toPoint[0]) ) {
					addX = v1;
				}
				else {
					addX = v2;
				}

				if( toPoint[1]>fromY ) {
					addY = closestCrossLength[1] - collisionHeightD2 - 1;
				}
				else {
					addY = closestCrossLength[1] + collisionHeightD2;
				}
			}
			else {
				// A vertical-line hit mirrors the horizontal case, with closestCrossLength[1] as
				// the line's x and closestCrossLength[2] as the tile row.
				long v1 = closestCrossLength[2] * tileHeight - collisionHeightD2 - 1;
				long v2 = closestCrossLength[2] * tileHeight + tileHeight + collisionHeightD2;
				if( Math.abs(v1-toPoint[1])<Math.abs(v2-toPoint[1]) ) {
					addY = v1;
				}
				else {
					addY = v2;
				}

				if( toPoint[0]>fromX ) {
					addX = closestCrossLength[1] - collisionWidthD2 - 1;
				}
				else {
					addX = closestCrossLength[1] + collisionWidthD2;
				}
			}

			addPoint = new int[]{
				(int) addX,
				(int) addY
			};
		}

		return addPoint;
	}

	/**
	 * Returns 0 when start and target fall in the same tile; otherwise the searcher's pixel
	 * length, with the tile sizes, tileDiagonalLength and the final flag passed through to it
	 * unchanged.
	 */
	@Override
	public int getPathLengthInPixelsWithTilesPrecision(int fromXpx, int fromYpx, int toXpx, int toYpx, int tileWidth, int tileHeight, int tileDiagonalLength, boolean neagativeIfUnachived) {
		int sizeX = this.gridBlockable.getBlocksSizeX();
		int sizeY = this.gridBlockable.getBlocksSizeY();

		// Unlike buildPathPx, the target is clamped to the map's raw pixel bounds with no
		// collision inset.
		if( toXpx<0 ) {
			toXpx = 0;
		}
		if( toYpx<0 ) {
			toYpx = 0;
		}
		if( toYpx>=tileHeight*sizeY ) {
			toYpx = tileHeight*sizeY - 1;
		}
		if( toXpx>=tileWidth*sizeX ) {
			toXpx = tileWidth*sizeX - 1;
		}

		int toTileX = (int) MathGame.floor(toXpx, tileWidth);
		int toTileY = (int) MathGame.floor(toYpx, tileHeight);

		int fromTileX = (int) MathGame.floor(fromXpx, tileWidth);
		int fromTileY = (int) MathGame.floor(fromYpx, tileHeight);

		if( fromTileX==toTileX && fromTileY==toTileY ) {
			return 0;
		}

		return this.pathfindingGrid.getPathLengthPx(
			this.pathfindingGridBlocksInformer,
			fromTileX, fromTileY,
			toTileX, toTileY,
			tileWidth, tileHeight, tileDiagonalLength,
			neagativeIfUnachived
		);
	}

	/**
	 * True when the segment enters a blocked tile while crossing either horizontal or vertical
	 * grid lines.
	 */
	private boolean isCrossedByRaycast(int fromXpx, int fromYpx, int toXpx, int toYpx, int tileWidth, int tileHeight) {
		// Both scans run unless the first one hits, so the order changes only which scan runs
		// first, not the result.
		if( Math.abs(toYpx-fromYpx)<Math.abs(toXpx-fromXpx) ) {
			if( isCrossedByRaycastLinesInLocalSpace(fromXpx, fromYpx, toXpx, toYpx, tileWidth, tileHeight, false) ) {
				return true;
			}
			if( isCrossedByRaycastLinesInLocalSpace(fromYpx, fromXpx, toYpx, toXpx, tileHeight, tileWidth, true) ) {
				return true;
			}
		}
		else {
			if( isCrossedByRaycastLinesInLocalSpace(fromYpx, fromXpx, toYpx, toXpx, tileHeight, tileWidth, true) ) {
				return true;
			}
			if( isCrossedByRaycastLinesInLocalSpace(fromXpx, fromYpx, toXpx, toYpx, tileWidth, tileHeight, false) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Walks the grid lines of constant V that the segment crosses and tests the tile just past
	 * each line. It returns {squared distance from the ray start, line position in V, tile index
	 * in H} for the first blocked tile, or null.
	 */
	private long[] calcCrossedSqrLengthByRaycastLinesInLocalSpace(int fromHpx, int fromVpx, int toHpx, int toVpx, int tileH, int tileV, boolean invertIsBlock) {
		int lineV, lineH;
		int tileIndexV, tileIndexH;
		int deltaLength;

		// A segment parallel to the lines crosses none of them, so it yields null.
		if( toVpx!=fromVpx ) {
			if( toVpx>fromVpx ) {
				int fromTileV = fromVpx / tileV;
				int correctFromVpx = fromTileV*tileV + tileV;
				int correctFromHpx = fromHpx + (correctFromVpx - fromVpx)*(toHpx-fromHpx) / (toVpx-fromVpx);

				lineV = correctFromVpx;
				lineH = correctFromHpx;

				deltaLength = tileV*(toHpx-fromHpx) / (toVpx-fromVpx);

				tileIndexV = fromTileV+1;
				while( lineV<=toVpx ) {
					tileIndexH = lineH / tileH;
					// The invert flag swaps the arguments so isBlockTl always gets x first even
					// when the axes are swapped.
					if( invertIsBlock?this.gridBlockable.isBlockTl(tileIndexV, tileIndexH):this.gridBlockable.isBlockTl(tileIndexH, tileIndexV) ) {
						return new long[]{
							MathGame.sqrDistance(lineH, lineV, fromHpx, fromVpx),
							lineV,
							tileIndexH
						};
					}
					lineV += tileV;
					lineH += deltaLength;
					tileIndexV++;
				}
			}
			else {
				// Moving toward smaller V, the first line is the near edge of the current tile and
				// the tile tested is the one beyond it; deltaLength's positive denominator keeps H
				// moving toward toHpx.
				int fromTileV = fromVpx / tileV;
				int correctFromVpx = fromTileV*tileV;
				int correctFromHpx = fromHpx + (correctFromVpx - fromVpx)*(toHpx-fromHpx) / (toVpx-fromVpx);

				lineV = correctFromVpx;
				lineH = correctFromHpx;

				deltaLength = tileV*(toHpx-fromHpx) / (fromVpx-toVpx);

				tileIndexV = fromTileV-1;
				while( lineV>toVpx ) {
					tileIndexH = lineH / tileH;
					if( invertIsBlock?this.gridBlockable.isBlockTl(tileIndexV, tileIndexH):this.gridBlockable.isBlockTl(tileIndexH, tileIndexV) ) {
						return new long[]{
							MathGame.sqrDistance(lineH, lineV, fromHpx, fromVpx),
							lineV,
							tileIndexH
						};
					}
					lineV -= tileV;
					lineH += deltaLength;
					tileIndexV--;
				}
			}
		}

		return null;
	}

	/**
	 * Same line walk as the method above, but stops with true at the first blocked tile instead of
	 * measuring it.
	 */
	private boolean isCrossedByRaycastLinesInLocalSpace(int fromHpx, int fromVpx, int toHpx, int toVpx, int tileH, int tileV, boolean invertIsBlock) {
		int lineV, lineH;
		int tileIndexV, tileIndexH;
		int deltaLength;

		if( toVpx!=fromVpx ) {
			if( toVpx>fromVpx ) {
				int fromTileV = fromVpx / tileV;
				int correctFromVpx = fromTileV*tileV + tileV;
				int correctFromHpx = fromHpx + (correctFromVpx - fromVpx)*(toHpx-fromHpx) / (toVpx-fromVpx);

				lineV = correctFromVpx;
				lineH = correctFromHpx;

				deltaLength = tileV*(toHpx-fromHpx) / (toVpx-fromVpx);

				tileIndexV = fromTileV+1;
				while( lineV<=toVpx ) {
					tileIndexH = lineH / tileH;
					if( invertIsBlock?this.gridBlockable.isBlockTl(tileIndexV, tileIndexH):this.gridBlockable.isBlockTl(tileIndexH, tileIndexV) ) {
						return true;
					}
					lineV += tileV;
					lineH += deltaLength;
					tileIndexV++;
				}
			}
			else {
				int fromTileV = fromVpx / tileV;
				int correctFromVpx = fromTileV*tileV;
				int correctFromHpx = fromHpx + (correctFromVpx - fromVpx)*(toHpx-fromHpx) / (toVpx-fromVpx);

				lineV = correctFromVpx;
				lineH = correctFromHpx;

				deltaLength = tileV*(toHpx-fromHpx) / (fromVpx-toVpx);

				tileIndexV = fromTileV-1;
				while( lineV>toVpx ) {
					tileIndexH = lineH / tileH;
					if( invertIsBlock?this.gridBlockable.isBlockTl(tileIndexV, tileIndexH):this.gridBlockable.isBlockTl(tileIndexH, tileIndexV) ) {
						return true;
					}
					lineV -= tileV;
					lineH += deltaLength;
					tileIndexV--;
				}
			}
		}

		return false;
	}

}
