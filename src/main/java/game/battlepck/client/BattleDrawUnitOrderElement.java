/*
 * Pooled draw-order entry for one battle unit. getInstance takes an element from a shared factory
 * and fills it in. draw applies the current battle map's lighting at the unit's point, draws the
 * unit, then resets the blend color. returnInstance clears the element and hands it back to the
 * pool. The visual frame is the point widened by the unit's paddings, in the order left, right,
 * top, bottom.
 */
package game.battlepck.client;

import core.gprenderer.GPCanvas;

import game.battlepck.Battle;
import game.battlepck.BattleManager;
import game.battlepck.BattleUnit;
import game.drawables.DrawOrderElement;
import game.drawables.DrawOrderElementFactory;
import game.map.TileMap;

public class BattleDrawUnitOrderElement extends DrawOrderElement {

	private BattleUnit unit;
	private int[] paddings;
	private Battle battle;
	
	/**
	 * Shared pool built around a blank prototype; getInstance and returnInstance both go through
	 * it.
	 */
	private static final DrawOrderElementFactory factory = 
			new DrawOrderElementFactory(new BattleDrawUnitOrderElement(-1, -1, -1, null, null));
	
	private BattleDrawUnitOrderElement(int rxGp, int ryGp, int sortInd, BattleUnit unit, Battle battle) {
		super(rxGp, ryGp, sortInd);
		this.unit = unit;
		this.battle = battle;
		this.paddings = null;
		// Skipped for the blank instances, whose unit is null.
		if (unit != null) paddings = unit.getPaddings();
	}
	
	@Override
	public void draw(GPCanvas g) {
		TileMap currentBattleMap = BattleManager.getCurrentBattleMap();
		// Lighting is left out when no battle map is current.
		if (currentBattleMap != null) currentBattleMap.lightingApplyToObjectInCoordinate(g, this.rxGp, this.ryGp);
			
		this.unit.draw(g, BattleManager.drawUndoneActionServerImageIndex, battle);
		// Resets the blend to opaque white so the lighting tint does not carry over to later
		// draws.
		g.setBlendColor(0xffffffff);
	}

	@Override
	public boolean isHaveVisualFrame() {
		return true;
	}

	@Override
	public int getVisualFrameLeft() {
		// rxGp 100 with paddings {10, 12, 30, 4} gives a horizontal frame from 90 to 112.
		return rxGp-paddings[0];
	}

	@Override
	public int getVisualFrameRight() {
		return rxGp+paddings[1];
	}

	@Override
	public int getVisualFrameTop() {
		return ryGp-paddings[2];
	}

	@Override
	public int getVisualFrameBottom() {
		return ryGp+paddings[3];
	}
	
	@Override
	public DrawOrderElement newInstance() {
		return new BattleDrawUnitOrderElement(-1, -1, -1, null, null);
	}
	
	/**
	 * Clears the references before pooling so a pooled element holds no battle or unit; the
	 * element must not be used after this call.
	 */
	@Override
	public void returnInstance() {
		this.battle = null;
		this.unit = null;
		this.paddings = null;
		factory.returnInstance(this);
	}
	
	public static BattleDrawUnitOrderElement getInstance(int rxGp, int ryGp, int sortInd, BattleUnit unit, Battle battle) {
		BattleDrawUnitOrderElement res = (BattleDrawUnitOrderElement)factory.getInstance();
		res.rxGp = rxGp;
		res.ryGp = ryGp;
		res.sortInd = sortInd;
		res.unit = unit;
		// Unlike the constructor, this call needs a non-null unit.
		res.paddings = unit.getPaddings();
		res.battle = battle;
		return res;
	}
	
	
}
