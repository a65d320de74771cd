/*
 * Holds one tile map as a column-major grid of cells and supports its loading, decor editing,
 * blocking, lighting and drawing. Data arrives through readFromStream in numbered stages that fill
 * config, dimensions, tiles, borders, decors, towns, enemies and quest data. initAfterLoad then
 * registers texts and towns, applies server-sent decor changes, and rebuilds map graphics and
 * baked lighting; applyVirginFromMap instead copies the base layout from another instance. Each
 * decor sits in two per-cell arrays: decors, bucketed by yGp plus addHeightGp, feeds blocking and
 * light baking, while decorsDraw, bucketed by plain yGp, feeds the minimap and draw-order
 * collection. Blocking queries serve movement checks and a grid pathfinder that reads this map
 * through a delegating wrapper.
 */
package game.map;

import com.welvoto.fow.game1.ai.pathfinding.PathfindingByGridBlockable;
import com.welvoto.fow.game1.ai.pathfinding.PathfindingByGridInterface;
import com.welvoto.fow.game1.ai.pathfinding.PathfindingFactory;
import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.fow.lastlimit.map.GameMapExtraBlocker;
import com.welvoto.framework.sound.Sound;

import core.Camera;
import core.MystFont;
import core.MystString;
import core.MystText;
import core.Mystery;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.SoundManager;
import game.drawables.DrawOrderElement;
import game.drawables.DrawOrderElementDecor;
import game.drawables.DrawOrderList;
import game.hero.Strategist;
import game.network.NetRequest;
import game.quests.QuestStrateg;
import game.quests.QuestsOnMap;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class TileMap implements PathfindingByGridBlockable {

	/**
	 * Picks which of the two lighting configurations (battle or world) every lighting method
	 * reads.
	 */
	public final boolean forBattle;
	
	/**
	 * Side length, in gp, of the square that one tile occupies on the minimap; the minimap size is
	 * the tile counts times this.
	 */
	public static final int MINIMAP_SCALE=GPHelper.ptsToGp(2);
	/**
	 * Wrap width for map texts; DrawVisibleTexts also uses it to centre each text horizontally on
	 * its tile.
	 */
	public static final int c_TextsWidth=GPHelper.ptsToGp(72);
	public static final int c_TextsOffHei=GPHelper.ptsToGp(-12);
	
	
	public String nameId;
	public String nameLiteral;
	public int widthTl;
	public int heightTl;
	/**
	 * Derived in stage 2 as widthTl times the tile width; heightGp follows the same rule with tile
	 * height.
	 */
	public int widthGp;
	public int heightGp;
	
	public boolean cfg_healthRegeneration;
	public int cfg_TempertureBalanse;
	public int cfg_RainType;
	public int cfg_RainChance;
	public int cfg_RainWalkTime;
	public int cfg_TryRainTime;
	
	/**
	 * Indexed cells[x][y], so the outer array runs over columns and each inner array over rows.
	 */
	public TileMapCell[][] cells;
	public Town[] towns;
	/**
	 * Parallel to textsCoords: text i is placed at tile (textsCoords[0][i], textsCoords[1][i]).
	 */
	public MystText[] textsInGameFormat;
	/**
	 * The values 0..3 double as indices into moveToMapsZones: right 0, down 1, left 2, up 3, as
	 * checked in findMapMoveUnderCoord.
	 */
	public static final int MOVE_DOWN = 1;
	public static final int MOVE_LEFT = 2;
	public static final int MOVE_NONE = -1;
	public static final int MOVE_RIGHT = 0;
	public static final int MOVE_UP = 3;
	/**
	 * Per-edge exit flags read in stage 18; top and bottom arrays have widthTl entries indexed by
	 * column, left and right have heightTl entries indexed by row.
	 */
	public boolean[] moveToMapsByTileBot;
	public boolean[] moveToMapsByTileLeft;
	public boolean[] moveToMapsByTileRight;
	public boolean[] moveToMapsByTileTop;
	public boolean[] moveToMapsZones;
	public int[][] textsCoords;
	/**
	 * Integer indices into textsInGameFormat for texts in the current camera window, rebuilt by
	 * initVisibleTexts.
	 */
	public Vector textsVisible;
	/**
	 * Decors read in stage 6 and appended, without clearing cells, by initAfterLoad.
	 */
	private TileMapElement[] addingFreeDecor;
	public boolean isFastMatchmaking;
	public boolean isArena;
	/**
	 * Stored in gp, converted from a tile count read as one byte; the lighting methods halve these
	 * diameters to get radii.
	 */
	private int cfgLightingBattleCharLightDiameterFullyLightenGp;
	private int cfgLightingBattleCharLightDiameterToDarkGp;
	private int cfgLightingWorldCharLightDiameterFullyLightenGp;
	private int cfgLightingWorldCharLightDiameterToDarkGp;
	/**
	 * These defaults hold until stage 1 of readFromStream or applyVirginFromMap overwrites them.
	 */
	private boolean cfgLightingWorldEnabled=true;
	private int cfgLightingWorldDarkColorR=93;
	private int cfgLightingWorldDarkColorG=107;
	private int cfgLightingWorldDarkColorB=143;
	private int cfgLightingWorldCharLightColorInFullDarkR=255;
	private int cfgLightingWorldCharLightColorInFullDarkG=255;
	private int cfgLightingWorldCharLightColorInFullDarkB=255;
	private int cfgLightingWorldCharLightColorInFullLightR=187;
	private int cfgLightingWorldCharLightColorInFullLightG=187;
	private int cfgLightingWorldCharLightColorInFullLightB=187;
	private boolean cfgLightingBattleEnabled=true;
	private int cfgLightingBattleDarkColorR=93;
	private int cfgLightingBattleDarkColorG=107;
	private int cfgLightingBattleDarkColorB=143;
	private int cfgLightingBattleCharLightColorInFullDarkR=255;
	private int cfgLightingBattleCharLightColorInFullDarkG=255;
	private int cfgLightingBattleCharLightColorInFullDarkB=255;
	private int cfgLightingBattleCharLightColorInFullLightR=187;
	private int cfgLightingBattleCharLightColorInFullLightG=187;
	private int cfgLightingBattleCharLightColorInFullLightB=187;
	/**
	 * Stays null until stage 4 or applyVirginFromMap with calcPathfind; while null, buildPath does
	 * nothing and path-length queries return -1.
	 */
	public PathfindingByGridInterface pathfindingGrid = null;
	/**
	 * Optional second source of blocking, consulted by getBlockTl only for in-map cells that are
	 * not already blocked.
	 */
	private GameMapExtraBlocker extraBlocker = null;
	public Sound soundMusicPeace;
	public Sound soundMusicBattle;
	public Sound soundWalk;
	public Sound soundWalkHorse;
	public Sound soundBattleBegin;
	public Sound soundBattleFinishWin;
	public Sound soundBattleFinishFail;
	public boolean peacefull;
	public boolean home;
	public boolean battleReject;
	public QuestsOnMap[] questers;
	public GPSprite miniMapBack;
	public GPSizeI miniMapBackSize;
	public int miniMapBackDensity;
	/**
	 * Rows of {tile x, tile y, decor sprite} from stage 6, applied by initAfterLoad through
	 * addDecors and then dropped.
	 */
	private int[][] modifedDecorsTempArray;
	public short serverIndex=-1;
	
	/**
	 * Only the four direction zones and the two rows of textsCoords are sized here; the rows
	 * themselves are allocated by TextsLoadFromStream.
	 */
	public TileMap(boolean forBattle) {
		moveToMapsZones=new boolean[4];
		textsCoords=new int[2][];
		textsVisible=new Vector();
		cfg_RainChance=1;
		cfg_RainWalkTime=30000;
		cfg_TryRainTime=3000;
		this.forBattle=forBattle;
	}

	public void setExtraBlocker(GameMapExtraBlocker extraBlocker) {
		this.extraBlocker=extraBlocker;
	}

	/**
	 * The forBattle flag chooses which enabled flag applies; when it is false, every lighting
	 * method returns without touching cells or canvas.
	 */
	private boolean lightingIsEnabled() {
		return ((forBattle && cfgLightingBattleEnabled) || (!forBattle && cfgLightingWorldEnabled));
	}
	
	/**
	 * Sets the canvas blend colour from the result light of the tile under the point. Cell colours
	 * are stored as signed bytes, so each channel is masked with 0xFF to recover 0..255. Points
	 * off the map get the ambient dark colour. With lighting disabled the canvas blend colour is
	 * left as it was.
	 */
	public void lightingApplyToObjectInCoordinate(GPCanvas canvas, int xGp, int yGp) {
		if (lightingIsEnabled()) {
			int tlX=gpToTlX(xGp);
			int tlY=gpToTlY(yGp);
			if (tlX>=0 && tlY>=0 && tlX<widthTl && tlY<heightTl) {
				final TileMapCell cell=cells[tlX][tlY];
				canvas.setBlendColor(MathGame.getColorARGB(255, cell.lightColorResultR&0xFF, cell.lightColorResultG&0xFF, cell.lightColorResultB&0xFF));
			} else {
				if (forBattle) {
					canvas.setBlendColor(MathGame.getColorARGB(255, cfgLightingBattleDarkColorR, cfgLightingBattleDarkColorG, cfgLightingBattleDarkColorB));
				} else {
					canvas.setBlendColor(MathGame.getColorARGB(255, cfgLightingWorldDarkColorR, cfgLightingWorldDarkColorG, cfgLightingWorldDarkColorB));
				}
			}	
		}
	}
	
	/**
	 * Copies baked light back into result light for the tiles the camera can see, widened by the
	 * largest decor extents so decors that overhang into view are covered. Character lights are
	 * additive, so this must run before they are applied each frame, or their colour would pile up
	 * across frames. A window entirely off one side clamps to an empty loop.
	 */
	public void lightingResetToBaked(Camera camera) {
		if (lightingIsEnabled()) {	
			int fromXTl=gpToTlX(camera.xGp-Com.decorMaxRight);
			int fromYTl=gpToTlY(camera.yGp-Com.decorMaxBottom);
			int toXTl=gpToTlX(camera.xGp+camera.widthGp+Com.decorMaxLeft);
			int toYTl=gpToTlY(camera.yGp+camera.heightGp+Com.decorMaxTop);
			
			// Clamping keeps the loop within cells; if the start lies beyond the last column or
			// row, start exceeds end and nothing is reset.
			if (fromXTl<0) fromXTl=0;
			if (fromYTl<0) fromYTl=0;
			if (toXTl>=widthTl) {
				toXTl=widthTl-1;
			}
			if (toYTl>=heightTl) {
				toYTl=heightTl-1;
			}
			
			for (int x=fromXTl; x<=toXTl; x++) {
				for (int y=fromYTl; y<=toYTl; y++) {
					final TileMapCell mapCell=cells[x][y];
					mapCell.lightColorResultR=mapCell.lightColorBakedR;
					mapCell.lightColorResultG=mapCell.lightColorBakedG;
					mapCell.lightColorResultB=mapCell.lightColorBakedB;
					mapCell.lightPowerResult=mapCell.lightPowerBaked;
				}
			}
		}
	}
	
	/**
	 * Rebuilds the static lighting in three full-map passes: fill every cell with the ambient dark
	 * colour and zero power, add every light-emitting decor, then copy the results into the baked
	 * fields. addDecors calls it after changing decors when graphicCalculation is set.
	 */
	public void lightingRebake() {
		if (lightingIsEnabled()) {
			final byte darkR=(byte)(forBattle?cfgLightingBattleDarkColorR:cfgLightingWorldDarkColorR);
			final byte darkG=(byte)(forBattle?cfgLightingBattleDarkColorG:cfgLightingWorldDarkColorG);
			final byte darkB=(byte)(forBattle?cfgLightingBattleDarkColorB:cfgLightingWorldDarkColorB);
			for (int x=0; x<widthTl; x++) {
				for (int y=0; y<heightTl; y++) {
					final TileMapCell mapCell=cells[x][y];
					mapCell.lightColorResultR=darkR;
					mapCell.lightColorResultG=darkG;
					mapCell.lightColorResultB=darkB;
					mapCell.lightPowerResult=0;
				}
			}
			for (int x=0; x<widthTl; x++) {
				for (int y=0; y<heightTl; y++) {
					final TileMapCell mapCell=cells[x][y];
					// Walks the logical decors array, so each decor is counted once, in the cell
					// keyed by its lifted position.
					for (int d=0; d<mapCell.decors.length; d++) {
						final TileMapElement mapElement=mapCell.decors[d];
						if (mapElement.sprite>=0) {
							final Decor decor=Com.Decors[mapElement.sprite];
							if (decor.lightEnabled) {
								int xGp=mapElement.xGp;
								int yGp=mapElement.yGp;
								// The light is centred at the decor's y plus addHeightGp; the
								// decor's diameters are given in tiles, converted to gp and halved
								// into radii.
								lightingApplyLightSource(xGp, yGp+mapElement.addHeightGp, (tlToGpX(decor.lightDiameterFullyLightenTl)/2), (tlToGpX(decor.lightDiameterToDarkTl)/2), decor.lightColorR&0xFF, decor.lightColorG&0xFF, decor.lightColorB&0xFF, decor.lightPower);
							}
						}
					}
				}
			}
			
			for (int x=0; x<widthTl; x++) {
				for (int y=0; y<heightTl; y++) {
					final TileMapCell mapCell=cells[x][y];
					mapCell.lightColorBakedR=mapCell.lightColorResultR;
					mapCell.lightColorBakedG=mapCell.lightColorResultG;
					mapCell.lightColorBakedB=mapCell.lightColorResultB;
					mapCell.lightPowerBaked=mapCell.lightPowerResult;
				}
			}
		}
	}
	
	/**
	 * Adds one radial light to the result colour and power of cells whose centres fall inside
	 * radiusDarkGp. Only the part of each channel above the ambient dark colour is added, so a
	 * light darker than the ambient adds nothing. Inside radiusLightGp the full amount is added;
	 * between the radii the amount falls off linearly in squared distance. Channels clamp at 255
	 * and power at 1.
	 */
	public void lightingApplyLightSource(int lightCoordGpX, int lightCoordGpY, int radiusLightGp, int radiusDarkGp, int lightColorR, int lightColorG, int lightColorB, float lightPower) {
		if (lightingIsEnabled()) {
			final int darkR=forBattle?cfgLightingBattleDarkColorR:cfgLightingWorldDarkColorR;
			final int darkG=forBattle?cfgLightingBattleDarkColorG:cfgLightingWorldDarkColorG;
			final int darkB=forBattle?cfgLightingBattleDarkColorB:cfgLightingWorldDarkColorB;
			final int max;
			final int max1;
			final int max2;

			max=Math.max(0, lightColorR-darkR);
			max1=Math.max(0, lightColorG-darkG);
			max2=Math.max(0, lightColorB-darkB);
			
			// Tile bounding box of the outer circle; MathGame.floor is used so negative gp
			// coordinates round down to the tile before the map, which the clamps below then
			// discard.
			int fromXTl=(int)MathGame.floor(lightCoordGpX-radiusDarkGp, Tile.size.widthGp);
			int fromYTl=(int)MathGame.floor(lightCoordGpY-radiusDarkGp, Tile.size.heightGp);
			int toXTl=(int)MathGame.floor(lightCoordGpX+radiusDarkGp, Tile.size.widthGp);
			int toYTl=(int)MathGame.floor(lightCoordGpY+radiusDarkGp, Tile.size.heightGp);
			
			if (fromXTl<0) fromXTl=0;
			if (fromYTl<0) fromYTl=0;
			if (toXTl>widthTl-1) {
				toXTl=widthTl-1;
			}
			if (toYTl>heightTl-1) {
				toYTl=heightTl-1;
			}

			final long radiusLightGpSqr=radiusLightGp*radiusLightGp;
			final long radiusDarkGpSqr=radiusDarkGp*radiusDarkGp;
			// If radiusDarkGp is not larger than radiusLightGp, any cell inside the outer circle
			// is also inside the inner one, so the fall-off branch and its division by this delta
			// are reached only with a positive delta.
			final long radiusDeltaGpSqr=radiusDarkGpSqr-radiusLightGpSqr;
			
			for (int xTl=fromXTl; xTl<=toXTl; xTl++) {
				for (int yTl=fromYTl; yTl<=toYTl; yTl++) {
					final TileMapCell cell=cells[xTl][yTl];
					final int cxGp=tlToGpCenterX(xTl);
					final int cyGp=tlToGpCenterY(yTl);
					// Distance is measured to the tile centre, so a tile is lit fully or not at
					// all depending on where its centre falls.
					long distanceSqr=MathGame.sqrDistance(lightCoordGpX, lightCoordGpY, cxGp, cyGp);
					if (distanceSqr<radiusDarkGpSqr) {
						if (distanceSqr<radiusLightGpSqr) {
							cell.lightColorResultR=(byte)Math.min(255, (cell.lightColorResultR&0xFF)+max);
							cell.lightColorResultG=(byte)Math.min(255, (cell.lightColorResultG&0xFF)+max1);
							cell.lightColorResultB=(byte)Math.min(255, (cell.lightColorResultB&0xFF)+max2);
							cell.lightPowerResult=Math.min(1f, cell.lightPowerResult+lightPower);
						} else {
							// Example: radii 10 and 20 give squares 100 and 400 and delta 300; a
							// centre at squared distance 250 gives (250-100)/300 = 0.5, so half of
							// the colour and half of lightPower are added.
							distanceSqr-=radiusLightGpSqr;
							final float distanceRatio=(float)distanceSqr/radiusDeltaGpSqr;
							final float distanceRationRev=1f-distanceRatio;
							
							cell.lightPowerResult=Math.min(1f, cell.lightPowerResult+(lightPower*distanceRationRev));
							
							cell.lightColorResultR=(byte)Math.min(255, (cell.lightColorResultR&0xFF)+(int)(max*distanceRationRev));
							cell.lightColorResultG=(byte)Math.min(255, (cell.lightColorResultG&0xFF)+(int)(max1*distanceRationRev));
							cell.lightColorResultB=(byte)Math.min(255, (cell.lightColorResultB&0xFF)+(int)(max2*distanceRationRev));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the result light power at a gp point, bilinearly interpolated between the tile under
	 * the point and the neighbours toward which the point is offset from the tile centre. Offsets
	 * are fractions of a tile, about -0.5 to 0.5. Returns 0 when lighting is off or the point is
	 * off the map.
	 */
	public float lightingGetResultTileLightPowerGp(int xGp, int yGp) {
		if (!lightingIsEnabled()) return 0;
		int xTl=gpToTlX(xGp);
		int yTl=gpToTlY(yGp);
		if (!isInMap(xTl, yTl)) return 0;
		
		float reducedOffsetFromCenterX=(float)(xGp-tlToGpCenterX(xTl))/Tile.size.widthGp;
		float reducedOffsetFromCenterY=(float)(yGp-tlToGpCenterY(yTl))/Tile.size.heightGp;
		
		// At a map edge there is no neighbour to blend toward, so the offset on that axis is
		// zeroed and the edge tile's own value is used.
		if (reducedOffsetFromCenterX>0 && !isInMap(xTl+1, yTl)) reducedOffsetFromCenterX=0;
		if (reducedOffsetFromCenterX<0 && !isInMap(xTl-1, yTl)) reducedOffsetFromCenterX=0;
		
		if (reducedOffsetFromCenterY>0 && !isInMap(xTl, yTl+1)) reducedOffsetFromCenterY=0;
		if (reducedOffsetFromCenterY<0 && !isInMap(xTl, yTl-1)) reducedOffsetFromCenterY=0;
		
		if (reducedOffsetFromCenterX==0 && reducedOffsetFromCenterY==0) {
			return cells[xTl][yTl].lightPowerResult;
		}
		
		
		int targetXTl;
		if (reducedOffsetFromCenterX<0) {
			targetXTl=xTl-1;
		} else if (reducedOffsetFromCenterX>0) {
			targetXTl=xTl+1;
		} else {
			targetXTl=xTl;
		}
		
		int targetYTl;
		if (reducedOffsetFromCenterY<0) {
			targetYTl=yTl-1;
		} else if (reducedOffsetFromCenterY>0) {
			targetYTl=yTl+1;
		} else {
			targetYTl=yTl;
		}

		// First interpolate along x on the tile's row and on the target row, then along y between
		// those two values. Example: a quarter tile right of centre, level with it, with powers
		// 0.2 here and 0.6 to the right, gives 0.2 + 0.4 * 0.25 = 0.3.
		final float xCorrectPowerBase=cells[xTl][yTl].lightPowerResult+((cells[targetXTl][yTl].lightPowerResult-cells[xTl][yTl].lightPowerResult)*Math.abs(reducedOffsetFromCenterX));
		final float xCorrectPowerTarget=cells[xTl][targetYTl].lightPowerResult+((cells[targetXTl][targetYTl].lightPowerResult-cells[xTl][targetYTl].lightPowerResult)*Math.abs(reducedOffsetFromCenterX));
		
		return xCorrectPowerBase+((xCorrectPowerTarget-xCorrectPowerBase)*Math.abs(reducedOffsetFromCenterY));
	}
	
	/**
	 * Adds the light carried by a character at the given gp point. Its colour blends from the
	 * in-full-dark to the in-full-light colour by the square of the local baked-plus-applied
	 * power, so dim areas stay close to the dark-side colour longer. It passes power 0, so cell
	 * power is unchanged and only colours grow.
	 */
	public void lightingApplyLightFromChar(int charXGp, int charYGp) {
		if (lightingIsEnabled()) {
			final float lightPower=lightingGetResultTileLightPowerGp(charXGp, charYGp);
			
			final int useLightColorR;
			final int useLightColorG;
			final int useLightColorB;

			{
				final int inFullLightColorR=forBattle?cfgLightingBattleCharLightColorInFullLightR:cfgLightingWorldCharLightColorInFullLightR;
				final int inFullLightColorG=forBattle?cfgLightingBattleCharLightColorInFullLightG:cfgLightingWorldCharLightColorInFullLightG;
				final int inFullLightColorB=forBattle?cfgLightingBattleCharLightColorInFullLightB:cfgLightingWorldCharLightColorInFullLightB;
				
				final int inFullDarkColorR=forBattle?cfgLightingBattleCharLightColorInFullDarkR:cfgLightingWorldCharLightColorInFullDarkR;
				final int inFullDarkColorG=forBattle?cfgLightingBattleCharLightColorInFullDarkG:cfgLightingWorldCharLightColorInFullDarkG;
				final int inFullDarkColorB=forBattle?cfgLightingBattleCharLightColorInFullDarkB:cfgLightingWorldCharLightColorInFullDarkB;
				
				// Example with the default colours 255 (dark side) and 187 (light side): power 0.5
				// gives factor 0.25, so (187 - 255) * 0.25 + 255 = 238 per channel.
				useLightColorR=(int)((inFullLightColorR-inFullDarkColorR)*lightPower*lightPower+inFullDarkColorR);
				useLightColorG=(int)((inFullLightColorG-inFullDarkColorG)*lightPower*lightPower+inFullDarkColorG);
				useLightColorB=(int)((inFullLightColorB-inFullDarkColorB)*lightPower*lightPower+inFullDarkColorB);
			}
			

			
			lightingApplyLightSource(
				charXGp, charYGp, 
				((forBattle?cfgLightingBattleCharLightDiameterFullyLightenGp:cfgLightingWorldCharLightDiameterFullyLightenGp)/2), 
				((forBattle?cfgLightingBattleCharLightDiameterToDarkGp:cfgLightingWorldCharLightDiameterToDarkGp)/2), 
				useLightColorR, useLightColorG, useLightColorB, 
				0
			);
		}
	}
	
	public boolean isInMap(int xTl, int yTl) {
		if (xTl>=0 && yTl>=0 && xTl<widthTl && yTl<heightTl) return true;
		return false;
	}
	
	/**
	 * The 3x3 block of tile offsets around a tile, centre included; towns are registered only in
	 * their own cell, so the lookups scan these neighbours to find towns near a point.
	 */
	public static final int[][] c_Offs={
		{-1, -1},
		{0, -1},
		{1, -1},
		{-1, 0},
		{0, 0},
		{1, 0},
		{-1, 1},
		{0, 1},
		{1, 1}
		};
	
	/**
	 * Looks for a town whose centre (dx, dy) lies within SensRad of the gp point on both axes, a
	 * square test. Returns the first such town in c_Offs order that isActivateable and, unless
	 * ignoreActivationTime, was last activated at least 10000 ms before Mystery.currentTimeMillis.
	 * Returns -2 if a town was in range but none qualified, and -1 if none was in range.
	 */
	public int crossWithTown(int cx, int cy, boolean ignoreActivationTime) {
		int pr;
		int sx=(int)MathGame.floor(cx, Tile.size.widthGp);
		int sy=(int)MathGame.floor(cy, Tile.size.heightGp);
		int res=-1;
		for(int i=0; i<c_Offs.length; i++) {
			int ix=sx+c_Offs[i][0];
			int iy=sy+c_Offs[i][1];
			if (isInMap(ix, iy)) {
				pr=cells[ix][iy].townInd;
				if (pr>-1) {
					Town town=towns[pr];
					int vx=town.dx-cx;
					int vy=town.dy-cy;
					if (Math.abs(vx)<town.SensRad && Math.abs(vy)<town.SensRad) {
						if (town.isActivateable(this) && (ignoreActivationTime || Mystery.currentTimeMillis-town.activedAtTime>=10000L)) return pr; else res=-2;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Takes gp coordinates despite the names. Checks the edges in the order left, right, top,
	 * bottom, so a corner tile flagged on two edges reports the earlier one. A direction fires
	 * only if its zone is enabled, the point is on or past that edge row or column, and the edge
	 * flag for its row or column is set.
	 */
	public int findMapMoveUnderCoord(int xPx, int yPx) {
		int sx=(int)MathGame.floor(xPx, Tile.size.widthGp);
		int sy=(int)MathGame.floor(yPx, Tile.size.heightGp);
		
		// This condition is the negation of the left-edge test, so the else branch at the end is
		// the left exit; the zone check short-circuits before the flag array is read.
		if (sx>0 || !moveToMapsZones[2] || sy<0 || sy>=moveToMapsByTileLeft.length || !moveToMapsByTileLeft[sy]) {
			if (sx>=widthTl-1 && moveToMapsZones[0] && sy>=0 && sy<moveToMapsByTileRight.length && moveToMapsByTileRight[sy]) {
				return 0;
			} else {
				if (sy<=0 && moveToMapsZones[3] && sx>=0 && sx<moveToMapsByTileTop.length && moveToMapsByTileTop[sx]) {
					return 3;  
				} else {
					if (sy>=heightTl-1 && moveToMapsZones[1] && sx>=0 && sx<moveToMapsByTileBot.length && moveToMapsByTileBot[sx]) {
						return MOVE_DOWN;
					}			
				}
			}
		} else {
			return 2;
		}
		
		return MOVE_NONE;
	}
	
	/**
	 * Unlike crossWithTown there is no early return, so when several nearby towns match, the last
	 * one in c_Offs order wins; matching is left to Town.isCrossCoord.
	 */
	public int findTownUnderCoord(int xPx, int yPx, boolean ignoreIndirect) {
		int pr;
		int sx=(int)MathGame.floor(xPx, Tile.size.widthGp);
		int sy=(int)MathGame.floor(yPx, Tile.size.heightGp);
		int res=-1;
		for(int i=0; i<c_Offs.length; i++) {
			int ix=sx+c_Offs[i][0];
			int iy=sy+c_Offs[i][1];
			if (isInMap(ix, iy)) {
				pr=cells[ix][iy].townInd;
				if (pr>-1) {
					Town town=towns[pr];
					if (town.isCrossCoord(xPx, yPx, ignoreIndirect, this)) {
						res=pr;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Removes the first element matching toRemove by position, sprite and addHeightGp, a value
	 * match rather than identity. It returns a new array one shorter, or the original array when
	 * nothing matches. Example: removing index 1 from four elements copies index 0, then indices
	 * 2..3 into slots 1..2.
	 */
	public TileMapElement[] decorsComArrayTryRemove(TileMapElement[] array, TileMapElement toRemove) {
		int ind=-1;
		int l=array.length;
		TileMapElement el;
		for(int i=0; i<l; i++) {
			el=array[i];
			if (el.xGp==toRemove.xGp && el.yGp==toRemove.yGp && el.sprite==toRemove.sprite && el.addHeightGp==toRemove.addHeightGp) {
				ind=i;
				break;
			}
		}
		if (ind>=0) {
			TileMapElement[] elements=new TileMapElement[array.length-1];
			if (ind>0) System.arraycopy(array, 0, elements, 0, ind);
			if (elements.length-ind>0) System.arraycopy(array, ind+1, elements, ind, elements.length-ind); 
			return elements;
		}
		return array;
	}
	
	/**
	 * A cell blocks when any decor in its logical decors array blocks, or when its tile blocks and
	 * no decor there has GP_UnBlock. An unblocking decor can cancel a blocking tile but not a
	 * blocking decor. Negative sprites are skipped.
	 */
	private boolean isBlockInCoordCalculate(int tx, int ty) {
		boolean block=false;
		boolean unblock=false;
		
		TileMapElement[] arr;
		TileMapElement el;
		arr=cells[tx][ty].decors;
		int l=arr.length;
		for(int i=0; i<l; i++) {
			el=arr[i];
			if (el.sprite>=0) {
				if (Com.Decors[el.sprite].GP_Block) block=true; 
				if (Com.Decors[el.sprite].GP_UnBlock) unblock=true;
			}
		}
		if (Com.Tiles[cells[tx][ty].tileInd].GP_Block && !unblock)
			return true;
		
		if (block)
			return true;

		return false;		
	}

	/**
	 * Each row is {tile x, tile y, sprite}. The cell is emptied, one decor is placed at the tile
	 * centre with no lift, and any town link in that cell is dropped. With graphicCalculation, the
	 * map buffer is redrawn, the minimap is reset for lazy rebuild, and lighting is rebaked.
	 */
	public void addDecors(int[][] addDs, boolean graphicCalculation) {
		for(int i=0; i<addDs.length; i++) {
			int tX=addDs[i][0];
			int tY=addDs[i][1];
			decorsClear(tX, tY);
			decorAddModifi(new TileMapElement(Tile.size.widthGp*tX+Tile.size.widthGp/2, Tile.size.heightGp*tY+Tile.size.heightGp/2, addDs[i][2], 0));
			cells[tX][tY].townInd=-1;
		}
		if (graphicCalculation) {
			GameCommons.instance.redrawMapBuffer();
			initMiniMap(Com.mainTh.getScreenDensity());
			lightingRebake();
		}
	}
	
	/**
	 * Appends each element without clearing the cells it lands in, then redraws the map buffer and
	 * resets the minimap.
	 */
	public void addFreeDecors(TileMapElement[] addDs) {
		for(int i=0; i<addDs.length; i++) {
			decorAddModifi(addDs[i]);
		}
		GameCommons.instance.redrawMapBuffer();	
		initMiniMap(Com.mainTh.getScreenDensity());
	}
	
	/**
	 * Empties a cell's logical decors and removes each one from the decorsDraw array of the cell
	 * under its own xGp/yGp, which can differ from (tX, tY) when the decor is lifted. Blocking is
	 * recomputed only when something was removed. Plain division matches floor only for
	 * non-negative coordinates, so elements are expected to lie inside the map.
	 */
	public TileMapElement[] decorsClear(int tX, int tY) {
		TileMapElement[] was=cells[tX][tY].decors;
		if (was.length>0) {
			cells[tX][tY].decors=new TileMapElement[0];
			int l=was.length;
			TileMapElement el;
			for(int i1=0; i1<l; i1++) {
				el=was[i1];
				int cx=el.xGp/Tile.size.widthGp;
				int cy=el.yGp/Tile.size.heightGp;
				cells[cx][cy].decorsDraw=decorsComArrayTryRemove(cells[cx][cy].decorsDraw, el);
			}
			cells[tX][tY].block=isBlockInCoordCalculate(tX, tY);
		}
		return was;
	}
	
	/**
	 * Inserts one element into both per-cell arrays. The logical cell uses yGp plus addHeightGp
	 * and gets its blocking recomputed; the draw cell uses plain yGp. With tiles 40 gp high, for
	 * instance, yGp 60 and addHeightGp 40 land in logical row 2 and draw row 1. Each insert builds
	 * a new, longer array instead of growing the old one.
	 */
	public void decorAddModifi(TileMapElement data) {
		int tx=data.xGp/Tile.size.widthGp;
		//TODO recalculate ty???
		int ty=(data.yGp+data.addHeightGp)/Tile.size.heightGp;
		TileMapElement[] was=cells[tx][ty].decors;
		TileMapElement[] newArr=new TileMapElement[was.length+1];
		System.arraycopy(was, 0, newArr, 0, was.length);
		newArr[newArr.length-1]=data;
		cells[tx][ty].decors=newArr;
		cells[tx][ty].block=isBlockInCoordCalculate(tx, ty);
		
		tx=data.xGp/Tile.size.widthGp;
		//TODO recalculate ty???
		ty=data.yGp/Tile.size.heightGp;
		was=cells[tx][ty].decorsDraw;
		newArr=new TileMapElement[was.length+1];
		System.arraycopy(was, 0, newArr, 0, was.length);
		newArr[newArr.length-1]=data;
		cells[tx][ty].decorsDraw=newArr;
	}
	
	/**
	 * Replaces whatever occupies the logical cell the new element will land in, with the row
	 * computed from the tile centre plus addingHeight, then adds an element centred on tile (sX,
	 * sY) with that lift.
	 */
	public void decorModifiNoBack(int sX, int sY, int setDecInd, int addingHeight) {
		//TODO RecalculateTy???
		decorsClear(sX, (Tile.size.heightGp*sY+Tile.size.heightGp/2+addingHeight)/Tile.size.heightGp);
		decorAddModifi(new TileMapElement(Tile.size.widthGp*sX+Tile.size.widthGp/2, Tile.size.heightGp*sY+Tile.size.heightGp/2, setDecInd, addingHeight));
	}
		
	/**
	 * Registers each town's index in its cell, then sets its decor from state: state 0 places
	 * SafeSpriteInd if that is not negative, state 1 places RuinSpriteInd, and state 2 clears the
	 * cell at row (dy + addingHeight) / tile height and removes the town link.
	 */
	public void AddTowns() {
		for(short i=0; i<towns.length; i++) {
			cells[towns[i].cx][towns[i].cy].townInd=i;
			if (towns[i].state==0 && towns[i].SafeSpriteInd>-1) {
				decorModifiNoBack(towns[i].cx, towns[i].cy, towns[i].SafeSpriteInd, towns[i].addingHeight);
			}
			if (towns[i].state==1) {
				decorModifiNoBack(towns[i].cx, towns[i].cy, towns[i].RuinSpriteInd, towns[i].addingHeight);
			}
			if (towns[i].state==2) {
				decorsClear(towns[i].cx, (towns[i].dy+towns[i].addingHeight)/Tile.size.heightGp);
				cells[towns[i].cx][towns[i].cy].townInd=-1;				
			}
			
		}
	}
	
	/**
	 * Marks each text's cell with the text index; it expects as many coordinate pairs as texts, as
	 * loaded by TextsLoadFromStream.
	 */
	public void AddTexts() {
		for(short i=0; i<textsInGameFormat.length; i++) {
			cells[textsCoords[0][i]][textsCoords[1][i]].textInd=i;
		}
	}
	
	/**
	 * Reads a text count, that many UTF strings, a coordinate count, and that many (x, y) int
	 * pairs in tiles. Each string is parsed with Com.fontSmall and laid out at c_TextsWidth using
	 * the font given.
	 */
	public void TextsLoadFromStream(DataInputStream ds, MystFont font) throws IOException {
		int nC;
		textsInGameFormat=null;
		nC=ds.readInt();
		MystString mt;
		mt=new MystString();
		textsInGameFormat=new MystText[nC];
		int i;
		for(i=0; i<nC; i++) {
			textsInGameFormat[i]=new MystText();
			String s=ds.readUTF();
			mt.Create(s, Com.fontSmall);
			textsInGameFormat[i].create(mt, c_TextsWidth, GPHelper.ptsToGp(1), font);
		}

		nC=ds.readInt();
		textsCoords[0]=new int[nC];
		textsCoords[1]=new int[nC];
		for(i=0; i<nC; i++) {
			textsCoords[0][i]=ds.readInt();
			textsCoords[1][i]=ds.readInt();
		}
	}
	
	/**
	 * Rebuilds textsVisible from the cells under the camera, with start and end tiles clamped into
	 * the map so an off-map camera still scans valid cells.
	 */
	public void initVisibleTexts(Camera cam) {
		int sx=(int)MathGame.floor(cam.xGp, Tile.size.widthGp);
		int sy=(int)MathGame.floor(cam.yGp, Tile.size.heightGp);
		int ex=(int)MathGame.floor(cam.xGp+cam.widthGp, Tile.size.widthGp);
		int ey=(int)MathGame.floor(cam.yGp+cam.heightGp, Tile.size.heightGp);

		if (sx<0) sx=0;
		if (sx>widthTl-1) sx=widthTl-1;
		if (sy<0) sy=0;
		if (sy>heightTl-1) sy=heightTl-1;
		
		if (ex<0) ex=0;
		if (ex>widthTl-1) ex=widthTl-1;
		if (ey<0) ey=0;
		if (ey>heightTl-1) ey=heightTl-1;

		textsVisible.removeAllElements();
		for(int x=sx; x<=ex; x++) {
			for(int y=sy; y<=ey; y++) {
				if (cells[x][y].textInd>-1)
					textsVisible.addElement(new Integer(cells[x][y].textInd));
			}
		}
		
	}
	
	/**
	 * Each text box is centred horizontally on its tile (half tile width minus half text width)
	 * and placed c_TextsOffHei from the tile's vertical centre, which with the negative constant
	 * means slightly above it.
	 */
	public void DrawVisibleTexts(GPCanvas g, MystFont font) {
		int tex;
		int pr=textsVisible.size();
		int pw=Tile.size.widthGp/2-c_TextsWidth/2;
		int ph=Tile.size.heightGp/2+c_TextsOffHei;
		for(int i=0; i<pr; i++) {
			tex=((Integer)textsVisible.elementAt(i)).intValue();
			textsInGameFormat[tex].draw(g, 
				(textsCoords[0][tex])*Tile.size.widthGp+pw, 
				(textsCoords[1][tex])*Tile.size.heightGp+ph, 						
				c_TextsWidth, GPHelper.ptsToGp(100), 0, 0, 
				font);
		}
	}
	
	/**
	 * Converts gp to tiles with floor, so negative coordinates fall on tile -1 and count as
	 * blocked.
	 */
	public boolean getBlockPx(int xPx, int yPx) {
		return getBlockTl(
			(int)MathGame.floor(xPx, Tile.size.widthGp), 
			(int)MathGame.floor(yPx, Tile.size.heightGp)
		);
	}
	
	/**
	 * Anything outside the map counts as blocked, so edges act as walls for movement and the
	 * pathfinder.
	 */
	public boolean getBlockTl(int cX, int cY) {
		if (cX<0 || cY<0 || cX>=widthTl || cY>=heightTl || cells[cX][cY].block )
			return true;
		if (extraBlocker!=null && extraBlocker.isBlockTl(cX, cY)) return true;
		return false;
	}

	/**
	 * Records size and density and drops the old sprite; validateMiniMap rebuilds it on next use.
	 */
	public void initMiniMap(int density) {
		miniMapBackSize=new GPSizeI(widthTl*MINIMAP_SCALE, heightTl*MINIMAP_SCALE);
		miniMapBackDensity=density;
		miniMapBack=null;
	}
	
	/**
	 * Creates the minimap sprite at the pixel size for the stored density and paints it once;
	 * later calls reuse it until initMiniMap clears it.
	 */
	public void validateMiniMap() {
		if (miniMapBack==null) {
			miniMapBack=GPSprite.createGPSprite(GPHelper.gpToPx(miniMapBackSize.widthGp, miniMapBackDensity), GPHelper.gpToPx(miniMapBackSize.heightGp, miniMapBackDensity), miniMapBackSize, miniMapBackDensity);
			GPCanvas g=miniMapBack.getCanvas();
			drawMiniMap(g);
		}
	}
	
	/**
	 * Paints each tile in its tile colour, overridden by the colour of the last decor in the draw
	 * array that has a non-negative colour.
	 */
	public void drawMiniMap(GPCanvas g) {
		TileMapElement el;
		for(int x=0; x<widthTl; x++) {
			for(int y=0; y<heightTl; y++) { 
				TileMapElement[] arr=cells[x][y].decorsDraw;
				int color=Com.Tiles[cells[x][y].tileInd].color;
				int l=arr.length;
				for(int i=0; i<l; i++) {
					el=arr[i];
					if (el.sprite>=0 && Com.Decors[el.sprite].color>=0) {
						color=Com.Decors[el.sprite].color;
					}
				}
				g.setColorRGB(color);
				g.fillRect(MINIMAP_SCALE*x, MINIMAP_SCALE*y, MINIMAP_SCALE, MINIMAP_SCALE);
			}
		}
	}
	
	/**
	 * Orientation 0 selects the vertical axis (tile height); any other value selects the
	 * horizontal axis. pxToTl follows the same convention.
	 */
	public static int tlToPxCenter(int tl, int orientation2D) {
		int demSize=orientation2D==0?Tile.size.heightGp:Tile.size.widthGp;
		return tl*demSize+(orientation2D==0?Tile.sizeHalf.heightGp:Tile.sizeHalf.widthGp);
	}
	
	public static int tlToGpCenterX(int tlX) {
		return Tile.size.widthGp*tlX+Tile.sizeHalf.widthGp;
	}
	
	public static int tlToGpCenterY(int tlY) {
		return Tile.size.heightGp*tlY+Tile.sizeHalf.heightGp;
	}
	
	public static int tlToGpX(int tlX) {
		return Tile.size.widthGp*tlX;
	}

	public static int tlToGpY(int tlY) {
		return Tile.size.heightGp*tlY;
	}

	public static int pxToTl(int px, int orientation2D) {
		int demSize=orientation2D==0?Tile.size.heightGp:Tile.size.widthGp;
		return(int)MathGame.floor(px, demSize);		
	}
	
	public static int gpToTlX(int gp) {
		return(int)MathGame.floor(gp, Tile.size.widthGp);
	}
	
	public static int gpToTlY(int gp) {
		return(int)MathGame.floor(gp, Tile.size.heightGp);		
	}
	
	/**
	 * Passes tile size and the collision box to the grid pathfinder; when no grid exists, toVector
	 * is left untouched.
	 */
	public void buildPath(Vector toVector, int fromX, int fromY, int toX, int toY, int collisionWidht, int collisionHeight) {
		if (pathfindingGrid!=null) {
			pathfindingGrid.buildPathPx(toVector, fromX, fromY, toX, toY, Tile.size.widthGp, Tile.size.heightGp, collisionWidht, collisionHeight);
		}
	}
	
	public int getPathLengthInPixelsWithTilesPrecision(int fromXpx, int fromYpx, int toXpx, int toYpx, boolean neagativeIfUnachived) {
		return pathfindingGrid==null?-1:pathfindingGrid.getPathLengthInPixelsWithTilesPrecision(fromXpx, fromYpx, toXpx, toYpx, Tile.size.widthGp, Tile.size.heightGp, Tile.diagonal.valueGp, neagativeIfUnachived);
	}

	/**
	 * Copies the base layout of another map: sounds, both lighting configurations, dimensions,
	 * per-cell tile, decorTri and border values, decors and block flags. Towns, texts, quest data,
	 * exit flags and rain settings are not copied. The cell array is reused and reset when its
	 * dimensions already match.
	 */
	public void applyVirginFromMap(TileMap fromMap, boolean calcPathfind) {
		textsVisible=null;
		soundMusicPeace=fromMap.soundMusicPeace;
		soundMusicBattle=fromMap.soundMusicBattle;	
		soundWalk=fromMap.soundWalk;
		soundWalkHorse=fromMap.soundWalkHorse;
		soundBattleFinishFail=fromMap.soundBattleFinishFail;
		soundBattleFinishWin=fromMap.soundBattleFinishWin;
		soundBattleBegin=fromMap.soundBattleBegin;
		
		cfgLightingWorldEnabled=fromMap.cfgLightingWorldEnabled;
		cfgLightingWorldDarkColorR=fromMap.cfgLightingWorldDarkColorR;
		cfgLightingWorldDarkColorG=fromMap.cfgLightingWorldDarkColorG;
		cfgLightingWorldDarkColorB=fromMap.cfgLightingWorldDarkColorB;
		cfgLightingWorldCharLightColorInFullDarkR=fromMap.cfgLightingWorldCharLightColorInFullDarkR;
		cfgLightingWorldCharLightColorInFullDarkG=fromMap.cfgLightingWorldCharLightColorInFullDarkG;
		cfgLightingWorldCharLightColorInFullDarkB=fromMap.cfgLightingWorldCharLightColorInFullDarkB;
		cfgLightingWorldCharLightColorInFullLightR=fromMap.cfgLightingWorldCharLightColorInFullLightR;
		cfgLightingWorldCharLightColorInFullLightG=fromMap.cfgLightingWorldCharLightColorInFullLightG;
		cfgLightingWorldCharLightColorInFullLightB=fromMap.cfgLightingWorldCharLightColorInFullLightB;
		cfgLightingWorldCharLightDiameterFullyLightenGp=fromMap.cfgLightingWorldCharLightDiameterFullyLightenGp;
		cfgLightingWorldCharLightDiameterToDarkGp=fromMap.cfgLightingWorldCharLightDiameterToDarkGp;
		
		cfgLightingBattleEnabled=fromMap.cfgLightingBattleEnabled;
		cfgLightingBattleDarkColorR=fromMap.cfgLightingBattleDarkColorR;
		cfgLightingBattleDarkColorG=fromMap.cfgLightingBattleDarkColorG;
		cfgLightingBattleDarkColorB=fromMap.cfgLightingBattleDarkColorB;
		cfgLightingBattleCharLightColorInFullDarkR=fromMap.cfgLightingBattleCharLightColorInFullDarkR;
		cfgLightingBattleCharLightColorInFullDarkG=fromMap.cfgLightingBattleCharLightColorInFullDarkG;
		cfgLightingBattleCharLightColorInFullDarkB=fromMap.cfgLightingBattleCharLightColorInFullDarkB;
		cfgLightingBattleCharLightColorInFullLightR=fromMap.cfgLightingBattleCharLightColorInFullLightR;
		cfgLightingBattleCharLightColorInFullLightG=fromMap.cfgLightingBattleCharLightColorInFullLightG;
		cfgLightingBattleCharLightColorInFullLightB=fromMap.cfgLightingBattleCharLightColorInFullLightB;
		cfgLightingBattleCharLightDiameterFullyLightenGp=fromMap.cfgLightingBattleCharLightDiameterFullyLightenGp;
		cfgLightingBattleCharLightDiameterToDarkGp=fromMap.cfgLightingBattleCharLightDiameterToDarkGp;
		
		int i1, i2, l, i3;

		this.widthTl=fromMap.widthTl;
		this.heightTl=fromMap.heightTl;
		this.widthGp=fromMap.widthGp;
		this.heightGp=fromMap.heightGp;
		
		if (cells!=null && cells.length==this.widthTl && cells[0].length==this.heightTl) {
			for(i1=0; i1<this.widthTl; i1++) {
				for(i2=0; i2<this.heightTl; i2++) {
					cells[i1][i2].reset();
				}
			}
		} else
		{
			cells=new TileMapCell[this.widthTl][];
			for(i1=0; i1<this.widthTl; i1++) {
				cells[i1]=new TileMapCell[this.heightTl];
				for(i2=0; i2<this.heightTl; i2++) {
					cells[i1][i2]=new TileMapCell();
				}
			}
		}
		
		for(i1=0; i1<this.widthTl; i1++) {
			for(i2=0; i2<this.heightTl; i2++) {
				cells[i1][i2].tileInd=fromMap.cells[i1][i2].tileInd;
				cells[i1][i2].decorTri=fromMap.cells[i1][i2].decorTri;
				cells[i1][i2].borderV0=fromMap.cells[i1][i2].borderV0;
				cells[i1][i2].borderV1=fromMap.cells[i1][i2].borderV1;
				cells[i1][i2].borderH0=fromMap.cells[i1][i2].borderH0;
				cells[i1][i2].borderH1=fromMap.cells[i1][i2].borderH1;
			}
		}

		// The grid is given a wrapper around this map, so it reads blocking through the same
		// getBlock methods as everything else.
		if (calcPathfind) {
			pathfindingGrid=PathfindingFactory.createPathfindingByGrid(new InnerPathfindingByGridBlockableWeakHolder(this), "PathfindingGridDijkstra");	
		}
		

		// One temporary bucket per cell collects elements by their own draw cell, since an element
		// held in one cell's decors array may draw from another.
		Vector[][] tempDrawArray=new Vector[this.widthTl][];
		for(int i=0; i<this.widthTl; i++) {
			tempDrawArray[i]=new Vector[this.heightTl];
		}
		
		for(i1=0; i1<this.widthTl; i1++) {
			for(i2=0; i2<this.heightTl; i2++) {
				tempDrawArray[i1][i2]=new Vector();
			}
		}

		TileMapElement[] decorsFrom;
		
		for(i1=0; i1<this.widthTl; i1++) {
			for(i2=0; i2<this.heightTl; i2++) {
				decorsFrom=fromMap.cells[i1][i2].decors;
				int count=decorsFrom.length;
				cells[i1][i2].decors=new TileMapElement[count];
				for(i3=0; i3<count; i3++) {
					TileMapElement tileMapElementFrom=decorsFrom[i3];
					// Each decor is copied into a new element, so later decor edits on this map do
					// not alter the source map's elements.
					cells[i1][i2].decors[i3]=new TileMapElement(tileMapElementFrom.xGp, tileMapElementFrom.yGp, tileMapElementFrom.sprite, tileMapElementFrom.addHeightGp);
					TileMapElement el=cells[i1][i2].decors[i3];
					Vector v=tempDrawArray[el.xGp/Tile.size.widthGp][el.yGp/Tile.size.heightGp];
					v.addElement(el);
				}
				// The source's block flag is copied as-is instead of being recomputed from the
				// copied decors.
				cells[i1][i2].block=fromMap.cells[i1][i2].block;
			}
		}
		
		for(i1=0; i1<this.widthTl; i1++) {
			for(i2=0; i2<this.heightTl; i2++) {
				cells[i1][i2].decorsDraw=new TileMapElement[tempDrawArray[i1][i2].size()];
				l=cells[i1][i2].decorsDraw.length;
				for(i3=0; i3<l; i3++) {
					cells[i1][i2].decorsDraw[i3]=(TileMapElement)tempDrawArray[i1][i2].elementAt(i3);
				}
			}
		}
	}
	
	/**
	 * Loads one section of the map per call, chosen by etap. Sections depend on earlier ones: 3, 4
	 * and 18 need the dimensions from 2, 16 and 18 need the towns from 4, and 7 needs the enemies
	 * from 5. Stage 1 reads its first fields from os and the sounds and lighting from request.dis,
	 * and stage 6 reads only from request.dis. Any exception is printed and rethrown.
	 */
	public void readFromStream(NetRequest request, DataInputStream os, MystFont font, int etap) throws Exception {
		try {
			if (etap==1) {
				textsVisible.removeAllElements();

				cfg_RainChance=os.readInt();
				cfg_RainWalkTime=os.readInt();
				cfg_TryRainTime=os.readInt();
				cfg_RainType=os.readInt();
				
				cfg_healthRegeneration=os.readBoolean();
				cfg_TempertureBalanse=os.readInt();				
				
				TextsLoadFromStream(os, font);
				
				for (int i=0; i<moveToMapsZones.length; i++) {
					moveToMapsZones[i]=os.readBoolean();
				}
				
				soundMusicPeace=SoundManager.instance.readSoundById(request.dis);
				soundMusicBattle=SoundManager.instance.readSoundById(request.dis);	
				soundWalk=SoundManager.instance.readSoundById(request.dis);
				soundWalkHorse=SoundManager.instance.readSoundById(request.dis);
				soundBattleFinishFail=SoundManager.instance.readSoundById(request.dis);
				soundBattleFinishWin=SoundManager.instance.readSoundById(request.dis);
				soundBattleBegin=SoundManager.instance.readSoundById(request.dis);
				
				cfgLightingWorldEnabled=request.dis.readBoolean();
				int tmpColor;
				tmpColor=request.dis.readInt();
				cfgLightingWorldDarkColorR=MathGame.getColorRedComponent(tmpColor);
				cfgLightingWorldDarkColorG=MathGame.getColorGreenComponent(tmpColor);
				cfgLightingWorldDarkColorB=MathGame.getColorBlueComponent(tmpColor);

				tmpColor=request.dis.readInt();
				cfgLightingWorldCharLightColorInFullDarkR=MathGame.getColorRedComponent(tmpColor);
				cfgLightingWorldCharLightColorInFullDarkG=MathGame.getColorGreenComponent(tmpColor);
				cfgLightingWorldCharLightColorInFullDarkB=MathGame.getColorBlueComponent(tmpColor);

				tmpColor=request.dis.readInt();
				cfgLightingWorldCharLightColorInFullLightR=MathGame.getColorRedComponent(tmpColor);
				cfgLightingWorldCharLightColorInFullLightG=MathGame.getColorGreenComponent(tmpColor);
				cfgLightingWorldCharLightColorInFullLightB=MathGame.getColorBlueComponent(tmpColor);
				
				// Character light diameters arrive as a tile count in one signed byte and are
				// stored in gp.
				cfgLightingWorldCharLightDiameterFullyLightenGp=tlToGpX(request.dis.readByte());
				cfgLightingWorldCharLightDiameterToDarkGp=tlToGpX(request.dis.readByte());
				
				cfgLightingBattleEnabled=request.dis.readBoolean();
				tmpColor=request.dis.readInt();
				cfgLightingBattleDarkColorR=MathGame.getColorRedComponent(tmpColor);
				cfgLightingBattleDarkColorG=MathGame.getColorGreenComponent(tmpColor);
				cfgLightingBattleDarkColorB=MathGame.getColorBlueComponent(tmpColor);

				tmpColor=request.dis.readInt();
				cfgLightingBattleCharLightColorInFullDarkR=MathGame.getColorRedComponent(tmpColor);
				cfgLightingBattleCharLightColorInFullDarkG=MathGame.getColorGreenComponent(tmpColor);
				cfgLightingBattleCharLightColorInFullDarkB=MathGame.getColorBlueComponent(tmpColor);

				tmpColor=request.dis.readInt();
				cfgLightingBattleCharLightColorInFullLightR=MathGame.getColorRedComponent(tmpColor);
				cfgLightingBattleCharLightColorInFullLightG=MathGame.getColorGreenComponent(tmpColor);
				cfgLightingBattleCharLightColorInFullLightB=MathGame.getColorBlueComponent(tmpColor);
				
				cfgLightingBattleCharLightDiameterFullyLightenGp=tlToGpX(request.dis.readByte());
				cfgLightingBattleCharLightDiameterToDarkGp=tlToGpX(request.dis.readByte());
			}

			if (etap==2) {
				this.widthTl=os.readInt();
				this.heightTl=os.readInt();
				this.widthGp=this.widthTl*Tile.size.widthGp;
				this.heightGp=this.heightTl*Tile.size.heightGp;
				int i1, i2;
				
				// Reuse the existing cells only when both dimensions match; otherwise allocate a
				// fresh grid.
				if (cells!=null && cells.length==this.widthTl && cells[0].length==this.heightTl) {
					for(i1=0; i1<this.widthTl; i1++) {
						for(i2=0; i2<this.heightTl; i2++) {
							cells[i1][i2].reset();
						}
					}
				} else
				{
					cells=new TileMapCell[this.widthTl][];
					for(i1=0; i1<this.widthTl; i1++) {
						cells[i1]=new TileMapCell[this.heightTl];
						for(i2=0; i2<this.heightTl; i2++) {
							cells[i1][i2]=new TileMapCell();
						}
					}
				}
				
				// Each grid and each column is preceded by an int that is read and discarded; the
				// loop bounds come from widthTl and heightTl instead.
				os.readInt();
				for(i1=0; i1<this.widthTl; i1++) {
					os.readInt();
					for(i2=0; i2<this.heightTl; i2++) {
						cells[i1][i2].tileInd=os.readShort();
					}
				}
				os.readInt();
				for(i1=0; i1<this.widthTl; i1++) {
					os.readInt();
					for(i2=0; i2<this.heightTl; i2++) {
						cells[i1][i2].decorTri=os.readShort();
					}
				}
			}
			if (etap==3) {
				os.readInt();
				int i1, i2;
				for(i1=0; i1<this.widthTl; i1++) {
					os.readInt();
					for(i2=0; i2<this.heightTl; i2++) {
						// In the border grids every cell also carries a leading int that is
						// skipped before its two shorts.
						os.readInt();
						cells[i1][i2].borderV0=os.readShort();
						cells[i1][i2].borderV1=os.readShort();
					}
				}
				os.readInt();
				for(i1=0; i1<this.widthTl; i1++) {
					os.readInt();
					for(i2=0; i2<this.heightTl; i2++) {
						os.readInt();
						cells[i1][i2].borderH0=os.readShort();
						cells[i1][i2].borderH1=os.readShort();
					}
				}			
			}
			if (etap==4) {
				Vector[][] tempDrawArray=new Vector[widthTl][];
				for(int i=0; i<widthTl; i++) {
					tempDrawArray[i]=new Vector[heightTl];
				}
				// The pathfinder is created before decors are read; it reaches the map through the
				// wrapper rather than taking a copy of the block flags here.
				pathfindingGrid=PathfindingFactory.createPathfindingByGrid(new InnerPathfindingByGridBlockableWeakHolder(this), "PathfindingGridDijkstra");
				int i1, i2, i3;
				for(i1=0; i1<this.widthTl; i1++) {
					for(i2=0; i2<this.heightTl; i2++) {
						tempDrawArray[i1][i2]=new Vector();
					}
				}
				for(i1=0; i1<this.widthTl; i1++) {
					for(i2=0; i2<this.heightTl; i2++) {
						short count;
						count=os.readShort();
						cells[i1][i2].decors=new TileMapElement[count];
						for(i3=0; i3<count; i3++) {
							cells[i1][i2].decors[i3]=new TileMapElement(os.readInt(), os.readInt(), os.readInt(), os.readInt());
							TileMapElement el=cells[i1][i2].decors[i3];
							Vector v=tempDrawArray[el.xGp/Tile.size.widthGp][el.yGp/Tile.size.heightGp];
							v.addElement(el);
						}
						// Blocking is computed from this cell's decors as soon as they are read,
						// using the tile index from stage 2.
						cells[i1][i2].block=isBlockInCoordCalculate(i1, i2);
					}
				}
				for(i1=0; i1<this.widthTl; i1++) {
					for(i2=0; i2<this.heightTl; i2++) {
						cells[i1][i2].decorsDraw=new TileMapElement[tempDrawArray[i1][i2].size()];
						int l=cells[i1][i2].decorsDraw.length;
						for(i3=0; i3<l; i3++) {
							cells[i1][i2].decorsDraw[i3]=(TileMapElement)tempDrawArray[i1][i2].elementAt(i3);
						}
					}
				}
				
				towns=null;			
				towns=new Town[os.readInt()];
				for(i1=0; i1<towns.length; i1++) {
					towns[i1]=new Town(i1);
					towns[i1].readFromStream(os);
				}
				

			}
			if (etap==16) {
				// Overwrites states of the first len towns loaded in stage 4; len is expected not
				// to exceed the town count.
				int len=os.readInt();
				for(int i1=0; i1<len; i1++) {
					towns[i1].state=os.readInt();
				}
			}
			if (etap==5) {
				Com.enemysMap.Enemys=null;
				Com.enemysMap.Enemys=new Enemy[os.readInt()];
				for(int i1=0; i1<Com.enemysMap.Enemys.length; i1++) {
					Com.enemysMap.Enemys[i1]=new Enemy();
					Com.enemysMap.Enemys[i1].readFromStream(os, true, true);
				}
			}
			if (etap==6) {
				// Rows of three ints {tile x, tile y, sprite} kept for addDecors in initAfterLoad;
				// free decors that follow are read as three ints each with no lift.
				modifedDecorsTempArray=new int[request.dis.readInt()][];
				int i;
				for(i=0; i<modifedDecorsTempArray.length; i++) {
					modifedDecorsTempArray[i]=new int[3];
					modifedDecorsTempArray[i][0]=request.dis.readInt();
					modifedDecorsTempArray[i][1]=request.dis.readInt();
					modifedDecorsTempArray[i][2]=request.dis.readInt();
				}
				addingFreeDecor=new TileMapElement[request.dis.readShort()];
				for(i=0; i<addingFreeDecor.length; i++) {
					addingFreeDecor[i]=new TileMapElement(request.dis.readInt(), request.dis.readInt(), request.dis.readInt(), 0);
				}
				
				nameLiteral=request.dis.readUTF();
				peacefull=request.dis.readBoolean();
				home=request.dis.readBoolean();
				battleReject=request.dis.readBoolean();
				isArena=request.dis.readBoolean();
				isFastMatchmaking=request.dis.readBoolean();
			}
			
			if (etap==7) {
				int enemiesCount=os.readInt();
				// The count is checked against the enemies loaded in stage 5; the loop below still
				// runs over the local array length.
				if (enemiesCount!=Com.enemysMap.Enemys.length) Com.showFatalScreen("Ошибка на этапе 7.2");
				for(int i1=0; i1<Com.enemysMap.Enemys.length; i1++) {
					Com.enemysMap.Enemys[i1].Enable=os.readBoolean();
					Com.enemysMap.Enemys[i1].Agression=os.readInt();
					Com.enemysMap.Enemys[i1].Atacking=os.readBoolean();
					// Overwrites the first waypoint of each enemy with the coordinates sent by the
					// server.
					Com.enemysMap.Enemys[i1].wps[0].coord[0]=os.readInt();
					Com.enemysMap.Enemys[i1].wps[0].coord[1]=os.readInt();
				}
			}
			
			if (etap==18) { //Quests
				// Maps each quest-giver index to its town: every town of type 409 stores its own
				// index at slot typeInd, and each QuestsOnMap is built with the town found for its
				// position.
				questers=new QuestsOnMap[os.readShort()];	
				int[] townsInds=new int[questers.length];
				for(int i1=0; i1<towns.length; i1++) {
					if (towns[i1].type==409) {
						townsInds[towns[i1].typeInd]=i1;
					}
				}
				
				for(int i=0; i<questers.length; i++) {
					questers[i]=new QuestsOnMap(os, townsInds[i]);
				}
				
				// Exit flags arrive in the order top, bottom (one per column), then left, right
				// (one per row); findMapMoveUnderCoord reads them.
				moveToMapsByTileTop=new boolean[widthTl];
				for(int i=0; i<moveToMapsByTileTop.length; i++) {
					moveToMapsByTileTop[i]=os.readBoolean();
				}
				moveToMapsByTileBot=new boolean[widthTl];
				for(int i=0; i<moveToMapsByTileBot.length; i++) {
					moveToMapsByTileBot[i]=os.readBoolean();
				}
				moveToMapsByTileLeft=new boolean[heightTl];
				for(int i=0; i<moveToMapsByTileLeft.length; i++) {
					moveToMapsByTileLeft[i]=os.readBoolean();
				}
				moveToMapsByTileRight=new boolean[heightTl];
				for(int i=0; i<moveToMapsByTileRight.length; i++) {
					moveToMapsByTileRight[i]=os.readBoolean();
				}
			}
		} catch (Exception e) {e.printStackTrace(); throw e;}
	}
	
	/**
	 * Finishes loading in a fixed order: enemies are bound to the map, texts and towns are
	 * registered, towns place their decors, then the stage-6 cell changes run with a graphics
	 * redraw and light rebake, and free decors are appended. Stage 6 must have run, since its
	 * arrays are used here.
	 */
	public void initAfterLoad() {
		Com.enemysMap.Create(this);
		Com.enemysMap.AssociateEnemys();
		AddTexts();
		AddTowns();
		addDecors(modifedDecorsTempArray, true);
		addFreeDecors(addingFreeDecor);
		
		modifedDecorsTempArray=null;
		
		initMiniMap(Com.mainTh.getScreenDensity());
	}
	
	/**
	 * Collects the draw-order elements for decors and town overlays in the camera window, widened
	 * by the largest decor extents, scanning draw cells row by row and inserting each into res in
	 * sorted position. For decors with imgDescTransporant, it marks the decor to draw with
	 * transparency when a mob that sorts no later than it has a visual frame overlapping the
	 * decor's frame.
	 */
	public void fillDecorsDrawOrder(Camera camera, DrawOrderList res, DrawOrderList mobsForTransporant, boolean playSound) {
		int sx=(int)MathGame.floor(camera.xGp-Com.decorMaxRight, Tile.size.widthGp);
		int sy=(int)MathGame.floor(camera.yGp-Com.decorMaxBottom, Tile.size.heightGp);
		int ex=(int)MathGame.floor(camera.xGp+camera.widthGp+Com.decorMaxLeft, Tile.size.widthGp);
		int ey=(int)MathGame.floor(camera.yGp+camera.heightGp+Com.decorMaxTop, Tile.size.heightGp);

		if (sx<0) sx=0;
		if (sx>widthTl-1) sx=widthTl-1;
		if (sy<0) sy=0;
		if (sy>heightTl-1) sy=heightTl-1;
		
		if (ex<0) ex=0;
		if (ex>widthTl-1) ex=widthTl-1;
		if (ey<0) ey=0;
		if (ey>heightTl-1) ey=heightTl-1;
		
		for(int y=sy; y<=ey; y++) {
			for(int x=sx; x<=ex; x++) {
				TileMapElement[] el=cells[x][y].decorsDraw;
				int i=0, l=el.length;
				for(; i<l; i++) {
					TileMapElement params=el[i];
					if (params.sprite>=0) {
						Decor decor=Com.Decors[params.sprite];
						DrawOrderElementDecor decorDrawEl=DrawOrderElementDecor.getInstance(params.xGp, params.yGp, decor, false, this, params.addHeightGp, true, playSound);
						res.addAndSortFromEnd(decorDrawEl);
						if (decor.imgDescTransporant!=null) {
							boolean needTransporant=false;
							// The scan stops at the first mob that sorts after the decor, which
							// relies on mobsForTransporant being in ascending draw order.
							for(DrawOrderElement cur=mobsForTransporant.first; cur!=null; cur=cur.next) {
								if (cur.isGreater(decorDrawEl)) break;
								if (cur.isHaveVisualFrame() && cur.getVisualFrameRight()>=decorDrawEl.getVisualFrameLeft() && cur.getVisualFrameLeft()<=decorDrawEl.getVisualFrameRight() && cur.getVisualFrameBottom()>=decorDrawEl.getVisualFrameTop() && cur.getVisualFrameTop()<=decorDrawEl.getVisualFrameBottom()) {
									needTransporant=true;
									break;
								}
							}
							if (needTransporant) {
								decorDrawEl.setDrawTransporant(true);
							}
						}
					}
				}

				int tInd=cells[x][y].townInd;
				if (tInd>=0) {
					DrawOrderElement[] addDraw=towns[tInd].getAddDecorToMap(this);
					if (addDraw!=null) {
						for(i=0; i<addDraw.length; i++) {
							res.addAndSortFromEnd(addDraw[i]);
						}
					}
				}
			}
		}
	}

	/**
	 * Needs the questers array from stage 18; each quest-giver learns its own index for its sign.
	 */
	public void initQuestersDrawSignes(Strategist strategist, QuestStrateg questStrateg) {
		for(int i=0; i<questers.length; i++) {
			questers[i].initDrawSigne(this, i, strategist, questStrateg);
		}
	}
	
	/**
	 * The PathfindingByGridBlockable methods expose the map as a grid of widthTl by heightTl tiles
	 * and map block queries onto getBlockTl and getBlockPx.
	 */
	@Override
	public int getBlocksSizeX() {
		return widthTl;
	}

	@Override
	public int getBlocksSizeY() {
		return heightTl;
	}

	@Override
	public boolean isBlockTl(int x, int y) {
		return getBlockTl(x, y);
	}

	@Override
	public boolean isBlockPx(int x, int y) {
		return getBlockPx(x, y);
	}
	
	/**
	 * Passes every grid query straight through to the held map; the pathfinder is built with this
	 * wrapper instead of the map itself.
	 */
	private static class InnerPathfindingByGridBlockableWeakHolder implements PathfindingByGridBlockable {
		
		private PathfindingByGridBlockable holden;
		
		public InnerPathfindingByGridBlockableWeakHolder(PathfindingByGridBlockable holden) {
			this.holden=holden;
		}

		@Override
		public int getBlocksSizeX() {
			return holden.getBlocksSizeX();
		}

		@Override
		public int getBlocksSizeY() {
			return holden.getBlocksSizeY();
		}

		@Override
		public boolean isBlockTl(int x, int y) {
			return holden.isBlockTl(x, y);
		}

		@Override
		public boolean isBlockPx(int x, int y) {
			return holden.isBlockPx(x, y);
		}
	}
	
}
