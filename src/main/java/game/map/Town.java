/*
 * Models one interactive map object, such as a sign, seller, portal, chest, heat marker or
 * quester. readFromStream fills it in a fixed binary order, stores a type-specific block in
 * additional, and derives the centre point dx, dy from the cell coordinates. Every other method
 * depends on that load: getAddDecorToMap builds the compass marker and the indicator images,
 * getPaddings sizes the activation box that isCrossCoord tests, and getDecorForState picks the
 * safe or ruin decor by state. Com.Decors must already be loaded, because both reading and padding
 * index into it.
 */
package game.map;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.framework.sound.Sound;

import game.commons.Com;
import game.commons.ImagesGlobal;
import game.drawables.DrawOrderElement;
import game.drawables.DrawOrderElementImage;
import game.hero.Strategist;
import game.quests.QuestInPlayer;
import game.quests.QuestStrateg;
import game.quests.QuestsOnMap;

import java.io.DataInputStream;
import java.io.IOException;

import legacy.ImageLevelAreaDesc;

public class Town
{
	/**
	 * Type codes are compared with the type value read from the stream, and a few of them also
	 * decide which Adding class ends up in additional.
	 */
	public static final int TYPE_SIGN = 1;
	
	//дополнение для указателя
	public static class AddingSign
	{
		public short indicatorHeight = 32; //высота котоая добавляется над местом сприата(в гп)
		public boolean noIndication = false;
	}

	
	public static final int TYPE_CHEST = 401;
	
	
	public static final int TYPE_ITEMS_SELLER = 402;
	
	/**
	 * Same layout as AddingSign, and it is read in the same order: the boolean first, then the
	 * short.
	 */
	public static class AddingSeller
	{
		public short indicatorHeight = 32; //высота котоая добавляется над местом сприата(в гп)
		public boolean noIndication = false;
	}
	
	public static final int TYPE_PET_SELLER = 403;
	
	
	public static final int TYPE_MAP_PORTAL = 404;
	public static final int TYPE_POINT_PORTAL = 405;
	
	//дополнение для портала
	public static class AddingPortal
	{
		public boolean hidden = false; //скрытый портал
	}

	public static final int TYPE_DECOR_CREATOR = 406;
	
	//дополнение для создателя декораций
	public static class AddingDecorCreator
	{			
		/**
		 * Each row holds three ints, read in order by readFromStream; the default is an empty
		 * array, not null.
		 */
		public int[][] creatingDecs = new int[][]{};
	}

	/**
	 * Both heat types count as hidden activations, and isCrossCoord skips them when ignoreIndirect
	 * is set.
	 */
	public static final int TYPE_HEAT_START = 407;
	
	public static final int TYPE_HEAT_FINISH = 408;
	
	
	public static final int TYPE_QUESTER = 409;
	
	
	
	//индексы
	public static final int IND_LEFT = 0;
	/**
	 * These index the four-element array that getPaddings returns.
	 */
	public static final int IND_RIGHT = 1;
	public static final int IND_TOP = 2;
	public static final int IND_BOTTOM = 3;
	
	/**
	 * Compared against the compassed quest's calcWaysTowns entries to decide whether the compass
	 * marker is drawn.
	 */
	public int		index;
	public int		cx;
	public int		cy;               
	public int		dx; //пиксельная координата
	public int		dy;

	public int		type;
	public int		typeInd;
	public String	typeIdName;

	/**
	 * Both sprite fields index Com.Decors, and -1 means none; state 0 uses the safe sprite and
	 * state 1 uses the ruin sprite.
	 */
	public int		SafeSpriteInd;
	public int		RuinSpriteInd;
	public short	addingHeight = 0;			//высота которая добавляется к координате спрайтов(в гп)

	/**
	 * Half-size of the square that isCrossWith tests.
	 */
	public int		SensRad;
	/**
	 * Only state 0 counts as activatable in isActivateable.
	 */
	public int		state;
	public int		gameID;
	public String	Name;
	public String	GPFile;
	public boolean	calcCompasUnderFit = false;//индикация что надо высчитываться
	/**
	 * Stays null for types that carry no extra block, and every cast of it assumes type matches
	 * what readFromStream stored.
	 */
	public Object	additional = null;
	
	public long activedAtTime;

	/**
	 * Only index is set here; position, type and sprites stay at defaults until readFromStream
	 * runs.
	 */
	public Town(int index)
	{
		this.index = index;
	}
	
	/**
	 * Fields are read in exactly this order, so it must match the writer. Types with no extra
	 * block below read nothing more and leave additional null, so code that casts additional
	 * relies on type matching what was read here. An IOException is printed and passed on, so
	 * the map's load fails.
	 */
	public void readFromStream(DataInputStream DataIS) throws IOException
	{
		try
		{
			cx = DataIS.readShort();
			cy = DataIS.readShort();
			
			SafeSpriteInd = DataIS.readShort();
			RuinSpriteInd = DataIS.readShort();
			addingHeight = DataIS.readShort();
			SensRad = DataIS.readShort();

			gameID 	= DataIS.readInt();
			type 	= DataIS.readShort();	
			typeInd = DataIS.readShort();
			typeIdName = DataIS.readUTF();
			
			state 	= DataIS.readShort();
			Name 	= DataIS.readUTF();
			GPFile 	= DataIS.readUTF();

			// Chest, pet seller, heat and quester types have no extra block, so nothing more is
			// read for them.
			switch (type)
			{
				case TYPE_SIGN:
					AddingSign addSign = new AddingSign();
					addSign.noIndication = DataIS.readBoolean();
					// The stream order is boolean then short, which is the reverse of the field
					// declaration order.
					addSign.indicatorHeight = DataIS.readShort();
					additional = addSign;
					break;
					
				case TYPE_ITEMS_SELLER:
					AddingSeller addSeller = new AddingSeller();
					addSeller.noIndication = DataIS.readBoolean();
					addSeller.indicatorHeight = DataIS.readShort();
					additional = addSeller;
					break;

				case TYPE_MAP_PORTAL:
				case TYPE_POINT_PORTAL:
					AddingPortal addingPortal = new 	AddingPortal();	
					addingPortal.hidden = DataIS.readBoolean();
					additional = addingPortal;
					break;
					
				case TYPE_DECOR_CREATOR:
					AddingDecorCreator decorCreator = new AddingDecorCreator();
					// The row count is an int from the stream, and a negative count throws
					// NegativeArraySizeException, which the IOException catch does not handle.
					decorCreator.creatingDecs = new int[DataIS.readInt()][];
					for (int i=0; i<decorCreator.creatingDecs.length; i++)
					{
						decorCreator.creatingDecs[i] = new int[3];
						decorCreator.creatingDecs[i][0] = DataIS.readInt();
						decorCreator.creatingDecs[i][1] = DataIS.readInt();
						decorCreator.creatingDecs[i][2] = DataIS.readInt();
					}
					additional = decorCreator;
					break;	
			}
			
			// The compass marker is allowed only when there is no safe sprite, or when that
			// sprite's width and height are both at most GPHelper.ptsToGp(1).
			calcCompasUnderFit = false;
			if (SafeSpriteInd > -1)
			{
				Decor d = Com.Decors[SafeSpriteInd];
				if (d.Self.shGp <= GPHelper.ptsToGp(1) && d.Self.swGp <= GPHelper.ptsToGp(1))  calcCompasUnderFit = true;
			}
			else calcCompasUnderFit = true;
			
			// Centre of the cell: if widthGp were 64 with a half of 32, then cx = 3 gives dx =
			// 3*64 + 32 = 224.
			dx = cx * Tile.size.widthGp + Tile.sizeHalf.widthGp;
			dy = cy * Tile.size.heightGp + Tile.sizeHalf.heightGp;			
		}
		catch (IOException IOexp)
		{
			IOexp.printStackTrace();
			throw IOexp;
		}
	}
	
	
	public DrawOrderElement[] getAddDecorToMap(TileMap map)
	{
		// Stays null when nothing is drawn, so callers must accept a null result.
		DrawOrderElement[] res = null;
		
		//компас
		if (state == 0 && calcCompasUnderFit)
		{
			boolean inWays = false;												//for activatet quest - use ways from ways
			QuestInPlayer compassedQuest = QuestStrateg.instance.getCompassedQuest();
			// Needs a compassed quest and the bit with value 2 set in compassMode.
			if (compassedQuest != null && (Strategist.instance.compassMode & 2) != 0) 
			{
				for (int i=0; i<compassedQuest.calcWaysTowns.length; i++)
				{
					if (compassedQuest.calcWaysTowns[i] == index) 
					{	
						inWays = true;
						break;
					}
				}
			}
			
			if (inWays)
			{
				// The marker is created only when the centre point is visible to the world camera.
				if (Com.cameraWorld.isPointVisible(dx, dy))
				{
					ImageLevelAreaDesc addingAnimSprite = ImagesGlobal.addingAnimSprites[26];
					// The marker can only be the first element, so the indicators below are
					// appended after it.
					res = new DrawOrderElement[]
					{
						DrawOrderElementImage.getInstance(dx, dy + addingAnimSprite.rhGp / 2, dy + addingHeight - addingAnimSprite.rhGp/2 - 1, addingAnimSprite)
					};
				}
			}
		}
		
		//индикаторы
		switch (type)
		{
			case TYPE_SIGN:
				if (!((AddingSign)additional).noIndication)
				{
					DrawOrderElement drawOrderElement = DrawOrderElementImage.getInstance(dx, dy - ((AddingSign)additional).indicatorHeight, dy + addingHeight, ImagesGlobal.addingAnimSprites[31]);
					res = addDrawOrderElement(res, drawOrderElement);
				}	
				break;
				
			case TYPE_ITEMS_SELLER:
				if (!((AddingSeller)additional).noIndication)
				{
					DrawOrderElement drawOrderElement = DrawOrderElementImage.getInstance(dx, dy - ((AddingSeller)additional).indicatorHeight, dy + addingHeight, ImagesGlobal.addingAnimSprites[32]);
					res = addDrawOrderElement(res, drawOrderElement);
				}	
				break;
				
			case TYPE_QUESTER:
				// typeInd must be a valid index into map.questers.
				QuestsOnMap quester = map.questers[typeInd];
				
				if (quester.drawSignType != 0)
				{
					ImageLevelAreaDesc img;
					// A drawSignType of 1 and any unknown value share sprite 30, values 2 to 4
					// choose other sprites, and 0 skips drawing.
					switch (quester.drawSignType)
					{
						case 1: 	img = ImagesGlobal.addingAnimSprites[30]; break;
						case 2: 	img = ImagesGlobal.addingAnimSprites[27]; break;
						case 3: 	img = ImagesGlobal.addingAnimSprites[29]; break;
						case 4: 	img = ImagesGlobal.addingAnimSprites[28]; break;
						default : 	img = ImagesGlobal.addingAnimSprites[30]; break;
					}
					
					DrawOrderElement drawOrderElement = DrawOrderElementImage.getInstance(dx, dy - quester.indicatorHeight, dy + addingHeight, img);
					res = addDrawOrderElement(res, drawOrderElement);
				}
				break;
		}
		
		return res;
	}


	/**
	 * Builds a new array one element longer on each call, or a one-element array when res is null;
	 * for example, a length-1 res becomes length 2 with the new element at index 1.
	 */
	private DrawOrderElement[] addDrawOrderElement(DrawOrderElement[] res, DrawOrderElement drawOrderElement)
	{
		DrawOrderElement[] res1;
		if (res == null) res1 = new DrawOrderElement[]{drawOrderElement};
		else	
		{
			DrawOrderElement[] tmpRes = res;
			res1 = new DrawOrderElement[tmpRes.length+1];
			System.arraycopy(tmpRes, 0, res1, 0, tmpRes.length);
			res1[tmpRes.length] = drawOrderElement;
		}
		return res1;
	}
	
	/**
	 * Chests and heat markers are always hidden; portals are hidden only when their hidden flag is
	 * set, and the cast relies on additional holding an AddingPortal.
	 */
	public boolean isHiddenActivation()
	{
		return type == TYPE_HEAT_START || type == TYPE_HEAT_FINISH 
			|| type == TYPE_CHEST
			|| (type == TYPE_MAP_PORTAL && ((AddingPortal)additional).hidden)
			|| (type == TYPE_POINT_PORTAL && ((AddingPortal)additional).hidden);
	}
	
	public boolean isActivateable(TileMap map)
	{
		// A quester with questsStateCach 0 cannot be activated.
		return state == 0 && (type != TYPE_QUESTER || map.questers[typeInd].questsStateCach != 0); //нельзя активировать квестера где нет доступных квестов 
	}
	
	/**
	 * Edges are inclusive: with dx = 100, SensRad = 10 and addX = 5, x passes from 85 to 115.
	 */
	public boolean isCrossWith(int xPx, int yPx, int addX, int addY)
	{
		return xPx >= dx - (SensRad + addX)
			&& xPx <= dx + (SensRad + addX)
			&& yPx >= dy - (SensRad + addY)
			&& yPx <= dy + (SensRad + addY);
	}
	
	/**
	 * Unlike isCrossWith, the box comes from getPaddings and is shifted vertically by
	 * addingHeight. With ignoreIndirect, heat markers and hidden portals are skipped, but chests
	 * are not.
	 */
	public boolean isCrossCoord(int xPx, int yPx, boolean ignoreIndirect, TileMap map)
	{
		boolean result = false;
		
		if (isActivateable(map))
		{
			if (ignoreIndirect && (type == TYPE_HEAT_START || type == TYPE_HEAT_FINISH || 
					(type == TYPE_MAP_PORTAL && ((AddingPortal)additional).hidden) || (type == TYPE_POINT_PORTAL && ((AddingPortal)additional).hidden))) 
			{}
			else 
			{
				int[] paddings = getPaddings(map);
				return xPx >= dx - paddings[IND_LEFT] && xPx <= dx + paddings[IND_RIGHT]
					&& yPx >= dy + addingHeight - paddings[IND_TOP] && yPx <= dy + addingHeight + paddings[IND_BOTTOM];
			}
		}
		
		return result;
	}
	
	/**
	 * Starts from the default box and widens it to the current state's sprite. A box that is too
	 * narrow is reset by type, and a box that is too short is adjusted by type. Example: a sign
	 * with no sprite and indicatorHeight 32 gets top 32 and bottom 0; if heightGp's half were 48,
	 * then 32 < 48 and the final check sets both to 48.
	 */
	public int[] getPaddings(TileMap map)
	{
		int[] paddings = new int[4];
		paddings[IND_LEFT] = Tile.size2_6.widthGp;			//по умолчанию существует какое то расстояние в 2.6 клетки для активации
		paddings[IND_RIGHT] = Tile.size2_6.widthGp;
		paddings[IND_TOP] = 0;
		paddings[IND_BOTTOM] = 0;
		
		if (SafeSpriteInd >= 0 && state == 0)
		{
			Decor decor = Com.Decors[SafeSpriteInd];
			// Left covers swHalfGp and right covers the rest of the width, so an off-centre sprite
			// is fully covered; the top reaches Offset and the bottom reaches the height minus
			// Offset.
			paddings[IND_LEFT] = Math.max(paddings[IND_LEFT], decor.Self.swHalfGp);
			paddings[IND_RIGHT] = Math.max(paddings[IND_RIGHT], decor.Self.swGp - decor.Self.swHalfGp);
			paddings[IND_TOP] = Math.max(paddings[IND_TOP], decor.Offset);
			paddings[IND_BOTTOM] = Math.max(paddings[IND_BOTTOM], decor.Self.shGp - decor.Offset);
		}
		
		if (RuinSpriteInd >= 0 && state == 1)
		{
			Decor decor = Com.Decors[RuinSpriteInd];
			paddings[IND_LEFT] = Math.max(paddings[IND_LEFT], decor.Self.swHalfGp);
			paddings[IND_RIGHT] = Math.max(paddings[IND_RIGHT], decor.Self.swGp - decor.Self.swHalfGp);
			paddings[IND_TOP] = Math.max(paddings[IND_TOP], decor.Offset);
			paddings[IND_BOTTOM] = Math.max(paddings[IND_BOTTOM], decor.Self.shGp - decor.Offset);
		}
		
		//если область слишком узкая
		if (paddings[IND_LEFT] + paddings[IND_RIGHT] < Tile.sizeHalf.widthGp)
		{
			switch (type)
			{
				case TYPE_ITEMS_SELLER:
				case TYPE_PET_SELLER:
				case TYPE_QUESTER:
					paddings[IND_LEFT] = Tile.sizeHalf.widthGp;
					paddings[IND_RIGHT] = Tile.sizeHalf.widthGp;
					break;
					
				default:
					paddings[IND_LEFT] = Tile.size2_6.widthGp;
					paddings[IND_RIGHT] = Tile.size2_6.widthGp;
					break;
			}
		}
			
		if (paddings[IND_TOP] + paddings[IND_BOTTOM] < Tile.sizeHalf.heightGp)
		{
			// Sign, seller and quester stretch upward to their indicator height so that tapping
			// the raised indicator still activates them.
			switch (type)
			{
				case TYPE_SIGN:
					paddings[IND_TOP] = Math.max(paddings[IND_TOP], ((AddingSign)additional).indicatorHeight);							//отмечатель вдалеке вверх
					paddings[IND_BOTTOM] = 0;
					break;
					
				case TYPE_ITEMS_SELLER:
					paddings[IND_TOP] = Math.max(paddings[IND_TOP], ((AddingSeller)additional).indicatorHeight);							//отмечатель вдалеке вверх
					paddings[IND_BOTTOM] = 0;
					break;
					
				case TYPE_QUESTER:
					paddings[IND_TOP] = Math.max(paddings[IND_TOP], map.questers[typeInd].indicatorHeight);							//отмечатель вдалеке вверх
					paddings[IND_BOTTOM] = 0;
					break;
					
				case TYPE_PET_SELLER:
					paddings[IND_TOP] = Tile.sizeHalf.heightGp;
					paddings[IND_BOTTOM] = Tile.sizeHalf.heightGp;
					break;
					
				default:
					paddings[IND_TOP] = Tile.sizeHalf.heightGp;
					paddings[IND_BOTTOM] = Tile.sizeHalf.heightGp / 2;
					break;
			}
		}
		
		// Final guard, reached mainly when an indicator height is still below half a tile; it
		// makes the box at least half a tile tall on each side.
		if (paddings[IND_TOP] + paddings[IND_BOTTOM] < Tile.sizeHalf.heightGp)
		{
			paddings[IND_TOP] = Tile.sizeHalf.heightGp;
			paddings[IND_BOTTOM] = Tile.sizeHalf.heightGp;
		}
		
		
		return paddings;
	}
	
	
	/**
	 * Returns null for any other state, or when the matching sprite index is -1.
	 */
	public final Decor getDecorForState()
	{
		return state == 0 && SafeSpriteInd > -1
				? Com.Decors[SafeSpriteInd] : (state == 1 && RuinSpriteInd > -1
					? Com.Decors[RuinSpriteInd] : null);
	}
	
	/**
	 * Null when getDecorForState finds no decor; getSoundExit follows the same rule.
	 */
	public final Sound getSoundActivation()
	{
		Decor decor = getDecorForState();
		return decor == null ? null : decor.soundActivation;
	}
	
	public final Sound getSoundExit()
	{
		Decor decor = getDecorForState();
		return decor == null ? null : decor.soundExit;
	}
}
