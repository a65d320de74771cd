/*
 * Draws a skill's area as an ellipse around a point in game-point units, as a pooled draw-order
 * element whose vertical radius is adjusted by GameStyle. getInstance takes an instance from the
 * shared factory and runs setup, which resets both special color modes to NONE. setSpecialColor or
 * setSpecialColorSmart may then replace the built-in colors, and returnInstance gives the instance
 * back.
 */
package game.battlepck.client;

import Base.GameStyle;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.gprenderer.GPCanvas;

import game.drawables.DrawOrderElement;
import game.drawables.DrawOrderElementFactory;

public class BattleSkillCircle extends DrawOrderElement {
	public static final int TYPE_DAMAGE = 0;
	public static final int TYPE_HEAL = 1;
	public static final int TYPE_NEUTRAL = 2;
	public static final int TYPE_DAMAGE_SLIM = 3;

	/**
	 * Color modes for the fill and the border: NONE uses the built-in color, EMPTY skips drawing
	 * that part, and COLOR uses the matching specialColor value.
	 */
	public static final byte SPECIAL_COLOR_TYPE_EMPTY = 1;
	public static final byte SPECIAL_COLOR_TYPE_COLOR = 2;
	public static final byte SPECIAL_COLOR_TYPE_NONE = 0;
	public byte useSpecialColorTypeBorder = SPECIAL_COLOR_TYPE_NONE;
	public byte useSpecialColorTypeFill = SPECIAL_COLOR_TYPE_NONE;
	/**
	 * Read only in COLOR mode; setup leaves these values unchanged.
	 */
	public int specialColorBorder = 0xffffffff;
	public int specialColorFill = 0xffffffff;

	public int type;
	public int radiusGp;
	/**
	 * ovenrUnit, ownerSide and the mark flags are stored here; draw does not use them.
	 */
	public int ovenrUnit;
	public int ownerSide;

	public boolean markEnemies;
	public boolean markFriends;
	public boolean markSelf;

	/**
	 * Shared pool behind getInstance and returnInstance, built around one prototype instance.
	 */
	private static final DrawOrderElementFactory factory = new DrawOrderElementFactory(new BattleSkillCircle(0,0,0,0,0,0,false,false,false));
	private BattleSkillCircle(int type, int rxGp, int ryGp, int radiusGp, int ovenrUnit, int ownerSide, boolean markEnemies, boolean markFriends, boolean markSelf) {
		// 32767 is the sort index given to the base class, as in setup.
		super(rxGp, ryGp, 32767);
		setup(type, rxGp, ryGp, radiusGp, ovenrUnit, ownerSide, markEnemies, markFriends, markSelf);
	}

	/**
	 * Reinitialises a pooled instance: position and sort index through the base class, then every
	 * skill field, with both color modes back to NONE so a previous user's colors are not kept.
	 */
	protected BattleSkillCircle setup(int type, int rxGp, int ryGp, int radiusGp, int ovenrUnit, int ownerSide, boolean markEnemies, boolean markFriends, boolean markSelf) {
		super.setup(rxGp, ryGp, 32767);
		
		this.type = type;
		this.radiusGp = radiusGp;
		this.ovenrUnit = ovenrUnit;
		this.ownerSide = ownerSide;
		this.markEnemies = markEnemies;
		this.markFriends = markFriends;
		this.markSelf = markSelf;
		this.useSpecialColorTypeBorder = SPECIAL_COLOR_TYPE_NONE;
		this.useSpecialColorTypeFill = SPECIAL_COLOR_TYPE_NONE;
		
		return this;
	}
	
	public void setSpecialColor(byte useSpecialColorTypeBorder,int specialColorBorder, byte useSpecialColorTypeFill,int specialColorFill) {
		this.useSpecialColorTypeBorder = useSpecialColorTypeBorder;
		this.specialColorBorder = specialColorBorder;
		this.useSpecialColorTypeFill = useSpecialColorTypeFill;
		this.specialColorFill = specialColorFill;
	}

	/**
	 * A zero color switches that part off; e.g. (0, c) draws no border and fills with c.
	 */
	public void setSpecialColorSmart(int specialColorBorder,int specialColorFill) {
		this.useSpecialColorTypeBorder = specialColorBorder==0?SPECIAL_COLOR_TYPE_EMPTY:SPECIAL_COLOR_TYPE_COLOR;
		this.specialColorBorder = specialColorBorder;
		this.useSpecialColorTypeFill = specialColorFill==0?SPECIAL_COLOR_TYPE_EMPTY:SPECIAL_COLOR_TYPE_COLOR;
		this.specialColorFill = specialColorFill;
	}

	/**
	 * Gives a sort index far below the default 32767 while keeping ryGp order among circles moved
	 * this way.
	 */
	public void reorderToBackground () {
		sortInd = Integer.MIN_VALUE+ryGp;
	}

	public int getGameSimpleObjectHighlightType () {
		return 2;
	}

	/**
	 * The bounding box extends radiusGp horizontally and vRadius vertically on each side of the
	 * centre; e.g. radiusGp 100 at rxGp 500 spans x 400 to 600.
	 */
	public void draw(GPCanvas g) {
		int vRadius = GameStyle.correctiaseVerticalRadiusForCircle(radiusGp);
		
		switch (type) {
		    // Unknown types fall through to TYPE_DAMAGE; the first three types draw identically.
		    default:
		    case TYPE_DAMAGE: {
		    	if (useSpecialColorTypeFill!=SPECIAL_COLOR_TYPE_EMPTY) {
		    		g.setColorARGB(useSpecialColorTypeFill==SPECIAL_COLOR_TYPE_NONE?0x4c4ccfff:specialColorFill);
		    		g.fillArc(rxGp-radiusGp, ryGp-vRadius, radiusGp*2, vRadius*2, 0, 360);
		    	}

		    	if (useSpecialColorTypeBorder!=SPECIAL_COLOR_TYPE_EMPTY) {
		    		g.setColorARGB(useSpecialColorTypeBorder==SPECIAL_COLOR_TYPE_NONE?0xff4ccfff:specialColorBorder);
		    		g.drawArc(rxGp-radiusGp, ryGp-vRadius, radiusGp*2, vRadius*2, 0, 360);
		    		// A second outline one pixel to the right, converted to game points for the
		    		// canvas density, thickens the border.
		    		g.drawArc(rxGp-radiusGp+GPHelper.pxToGp(1,g.density), ryGp-vRadius, radiusGp*2, vRadius*2, 0, 360);
		    	}
				break;
			}
			case TYPE_HEAL: {
		    	if (useSpecialColorTypeFill!=SPECIAL_COLOR_TYPE_EMPTY) {
		    		g.setColorARGB(useSpecialColorTypeFill==SPECIAL_COLOR_TYPE_NONE?0x4c4ccfff:specialColorFill);
		    		g.fillArc(rxGp-radiusGp, ryGp-vRadius, radiusGp*2, vRadius*2, 0, 360);		    		
		    	}

		    	if (useSpecialColorTypeBorder!=SPECIAL_COLOR_TYPE_EMPTY) {
		    		g.setColorARGB(useSpecialColorTypeBorder==SPECIAL_COLOR_TYPE_NONE?0xff4ccfff:specialColorBorder);
		    		g.drawArc(rxGp-radiusGp, ryGp-vRadius, radiusGp*2, vRadius*2, 0, 360);
		    		g.drawArc(rxGp-radiusGp+GPHelper.pxToGp(1,g.density), ryGp-vRadius, radiusGp*2, vRadius*2, 0, 360);
		    	}
				break;
			}
			case TYPE_NEUTRAL: {
		    	if (useSpecialColorTypeFill!=SPECIAL_COLOR_TYPE_EMPTY) {
		    		g.setColorARGB(useSpecialColorTypeFill==SPECIAL_COLOR_TYPE_NONE?0x4c4ccfff:specialColorFill);
		    		g.fillArc(rxGp-radiusGp, ryGp-vRadius, radiusGp*2, vRadius*2, 0, 360);
		    	}

		    	if (useSpecialColorTypeBorder!=SPECIAL_COLOR_TYPE_EMPTY) {
		    		g.setColorARGB(useSpecialColorTypeBorder==SPECIAL_COLOR_TYPE_NONE?0xff4ccfff:specialColorBorder);
		    		g.drawArc(rxGp-radiusGp, ryGp-vRadius, radiusGp*2, vRadius*2, 0, 360);
		    		g.drawArc(rxGp-radiusGp+GPHelper.pxToGp(1,g.density), ryGp-vRadius, radiusGp*2, vRadius*2, 0, 360);
		    	}
				break;
			}
			case TYPE_DAMAGE_SLIM: {
				// The slim type draws a single outline in a fixed color and ignores the special
				// color settings.
				g.setColorRGB(0xb50f13);
				g.drawArc(rxGp-radiusGp, ryGp-vRadius, radiusGp*2, vRadius*2, 0, 360);
				break;
			}
		}
	}

	/**
	 * Returns a fresh zeroed instance; getInstance reinitialises pooled instances through setup.
	 */
	public DrawOrderElement newInstance() {
		return new BattleSkillCircle(0,0,0,0,0,0,false,false,false);
	}

	public void returnInstance() {
		factory.returnInstance(this);
	}
	
	/**
	 * The cast relies on the factory handing out BattleSkillCircle instances.
	 */
	public static BattleSkillCircle getInstance(int type, int rxGp, int ryGp, int radiusGp, int ovenrUnit, int ownerSide, boolean markEnemies, boolean markFriends, boolean markSelf) {
		return ((BattleSkillCircle)factory.getInstance()).setup(type, rxGp, ryGp, radiusGp, ovenrUnit, ownerSide, markEnemies, markFriends, markSelf);
	}
}
