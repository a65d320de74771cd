/*
 * Places a mob figure built from a shadow sprite, an optional body sprite and a head sprite,
 * either unmirrored or mirrored. The same offsets drive a pixel hit test, drawing, the
 * anchor-relative offsets for unit info, and the padding box around the anchor. A negative body
 * index means a bare head over shadow sprite 2. Body and head sprites come from Com.Bodys and
 * Com.Heads, and shadows come from ImagesGlobal.addingAnimSprites.
 */
package game.mobs;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.gprenderer.GPCanvas;

import game.commons.Com;
import game.commons.ImagesGlobal;
import game.map.Tile;

import legacy.Body;
import legacy.Head;
import legacy.ImageLevelAreaDesc;
import legacy.StrategGraphic;

// directionStrGraph 1 uses the sprites as they are, any other value uses them mirrored (draw transform 2)
public final class MobUnitsHelper 
{
	private MobUnitsHelper() {}

	/**
	 * Returns false as soon as any checked layer (the shadow only when withShadow is set, then the
	 * body, then the head) is opaque at the anchor-relative point (offX, offY), and true only if
	 * all of them are transparent. Each test subtracts the same offsets that draw adds, which
	 * turns the point into sprite-local coordinates.
	 */
	public static boolean isPixelTransporant( 
							int offX, int offY, int body, int head, int directionStrGraph, int addBodiY, int addHeadY, boolean withShadow) 
	{
		if(body<=-1)
		{
			if(withShadow)
			{
				ImageLevelAreaDesc sprite=ImagesGlobal.addingAnimSprites[2];
				if(!sprite.isTransporant(sprite.centerOffXGp + offX,sprite.centerOffYGp + offY,0, false)) return false;
			}

			Head headObj=Com.Heads[head];
			if(directionStrGraph==1)
			{
				if(!headObj.imgDescLeft.isTransporant(offX-headObj.LDXO, offY-headObj.LDYO-addHeadY-addBodiY, 0, false)) return false;
			}
			else
			{
				// Mirrored case: adding frWGp+LDXO reverses the x placement draw uses
				// (dx-(frWGp+LDXO)), and passing true matches the mirrored drawing.
				if(!headObj.imgDescLeft.isTransporant(headObj.imgDescLeft.frWGp+headObj.LDXO + offX, offY-headObj.LDYO-addHeadY-addBodiY, 0, true)) return false;
			}
		}
		else
		{		
			Body bod=Com.Bodys[body];
			if(withShadow)
			{
				ImageLevelAreaDesc sprite=ImagesGlobal.addingAnimSprites[bod.shadowInd];
				if(!sprite.isTransporant(sprite.centerOffXGp + offX, sprite.centerOffYGp + offY, 0, false)) return false;
			}

			int addY=0;
			// addBodiY moves the body only for jumping bodies, but the head always gets addY, so
			// it follows the body.
			if(bod.jumping)
				addY+=addBodiY;

			addY+=bod.verticalOffset;

			Head headObj=Com.Heads[head];
			if(directionStrGraph==1)
			{
				if(!bod.imgDesc.isTransporant(-bod.offX+offX, -bod.offY+offY-addY,0, false))return false;
				if(!headObj.imgDescLeft.isTransporant(offX-bod.HDX0-headObj.LDXO, offY-bod.HDY0-headObj.LDYO-addHeadY-addY,0, false))return false;
			}
			else
			{
				if(!bod.imgDesc.isTransporant(bod.imgDesc.frWGp+bod.offX + offX, -bod.offY+offY-addY,0, true))return false;
				if(!headObj.imgDescLeft.isTransporant(bod.HDX0+offX+(headObj.imgDescLeft.frWGp+headObj.LDXO), offY-bod.HDY0-headObj.LDYO-addHeadY-addY,0, true)) return false;
			}
		}

		return true;
	}

	/**
	 * Draw order is shadow, then body, then head, so each later layer covers the earlier ones; the
	 * offsets must stay in step with isPixelTransporant.
	 */
	public static void draw(GPCanvas g, int dx, int dy,int body,int head, int directionStrGraph, int addBodiY, int addHeadY)
	{
		if(body<=-1)
		{
			ImagesGlobal.addingAnimSprites[2].drawCenter(g, dx, dy,0);
			Head headObj=Com.Heads[head];
			if(directionStrGraph==1)
			{
				headObj.imgDescLeft.draw(g, dx+headObj.LDXO, dy+headObj.LDYO+addHeadY+addBodiY,0);
			}
			else
			{
				// Under transform 2 the sprite is placed so its right edge sits at dx-LDXO,
				// mirroring the unmirrored left edge at dx+LDXO.
				headObj.imgDescLeft.draw(g, dx-(headObj.imgDescLeft.frWGp+headObj.LDXO), dy+headObj.LDYO+addHeadY+addBodiY, 2);
			}
		}
		else
		{		
			Body bod=Com.Bodys[body];
			ImageLevelAreaDesc sprite=ImagesGlobal.addingAnimSprites[bod.shadowInd];			
			sprite.drawCenter(g, dx, dy,0);			

			int addY=0;
			if(bod.jumping)
				addY+=addBodiY;

			addY+=bod.verticalOffset;


			if(directionStrGraph==1)
			{
				bod.imgDesc.draw(g, dx+bod.offX, dy+bod.offY+addY,0);
				Com.Heads[head].imgDescLeft.draw(g, dx+bod.HDX0+Com.Heads[head].LDXO, dy+bod.HDY0+Com.Heads[head].LDYO+addHeadY+addY,0);
			}
			else
			{
				bod.imgDesc.draw(g, dx-(bod.imgDesc.frWGp+bod.offX), dy+bod.offY+addY, 2);
				Head headObj=Com.Heads[head];
				headObj.imgDescLeft.draw(g, dx-(bod.HDX0+(headObj.imgDescLeft.frWGp+headObj.LDXO)), dy+bod.HDY0+headObj.LDYO+addHeadY+addY, 2);
			}
		}

	}	


	/**
	 * Type 1 takes the negated top padding from strategGraphic; otherwise it takes the higher of
	 * the head top and the body top, with a missing part counting as 0. For example, HDY0=-30 and
	 * LDYO=-20 give -50, and body offY=-40 with verticalOffset 0 gives -40, so the result is
	 * min(-50,-40)=-50 before gpJitCorrection.
	 */
	public static int getUnitInfoVerticalOffset(int unitInfoDrawType, int BodyInd, int HeadInd, StrategGraphic strategGraphic)
	{
		int result;

		if(unitInfoDrawType==1) result=-strategGraphic.basePaddingsNoAura[2];
		else		
			result=Math.min((BodyInd>=0?Com.Bodys[BodyInd].HDY0 : 0) + (HeadInd>=0?Com.Heads[HeadInd].LDYO : 0),BodyInd>=0?Com.Bodys[BodyInd].offY+Com.Bodys[BodyInd].verticalOffset:0);

		return GPHelper.gpJitCorrection(result);
	}

	/**
	 * Returns a half width as a positive distance. The head edge is the leftmost of its unmirrored
	 * edge (LDXO) and its mirrored edge (-(frWGp+LDXO)), so the result fits either direction.
	 * Unlike the vertical offset, this value is not passed through gpJitCorrection.
	 */
	public static int getUnitHorizHalf(int unitInfoDrawType, int BodyInd, int HeadInd, StrategGraphic strategGraphic)
	{
		int result;

		if(unitInfoDrawType==1) result=-Math.max(strategGraphic.basePaddingsNoAura[0],strategGraphic.basePaddingsNoAura[1]);
		else
		{
			result=-Math.min((BodyInd>=0?Com.Bodys[BodyInd].HDX0 : 0)
								+
									( HeadInd>=0 ? 
										Math.min(Com.Heads[HeadInd].LDXO,-(Com.Heads[HeadInd].imgDescLeft.frWGp + Com.Heads[HeadInd].LDXO) )  
										: 0 )
							,BodyInd>=0? Com.Bodys[BodyInd].offX : 0);
		}
		
		return result;
	}

	/**
	 * Same scheme as getUnitHorizHalf on the vertical axis, using rhGp for the head height and
	 * body offY without verticalOffset.
	 */
	public static int getUnitVertHalf(int unitInfoDrawType, int BodyInd, int HeadInd, StrategGraphic strategGraphic)
	{
		int result;

		if(unitInfoDrawType==1) result=-Math.max(strategGraphic.basePaddingsNoAura[2],strategGraphic.basePaddingsNoAura[3]);
		else
		{
			result=-Math.min((BodyInd>=0?Com.Bodys[BodyInd].HDY0 : 0)
								+
									( HeadInd>=0 ? 
										Math.min(Com.Heads[HeadInd].LDYO, -(Com.Heads[HeadInd].imgDescLeft.rhGp + Com.Heads[HeadInd].LDYO))
										: 0 )
							,BodyInd>=0? Com.Bodys[BodyInd].offY : 0);

		}

		return result;
	}


	/**
	 * Returns {left, right, top, bot} as distances from the anchor. It starts from tile-based
	 * minimums and grows each side to cover the body, the shadow and the head for the given
	 * direction. For example, with body offX=-20 and frWGp=50, direct 1 needs left 20 and right
	 * 30, while a mirrored direction swaps these to 30 and 20.
	 */
	public static int[] getPaddings(int bodyInd, int headInd,int direct)
	{
		int left=Tile.size2_6.widthGp;
		int right=Tile.size2_6.widthGp;
		int top=Tile.size2_3.heightGp;
		int bot=0;

		// Shadow 2 is the sprite draw uses when there is no body.
		int shadowInd=2;
		int headOffX=0;
		int headOffY=0;
		if(bodyInd>-1)
		{
			Body body=Com.Bodys[bodyInd];

			if(direct==1) { left=Math.max(left,-body.offX); }
			else { left=Math.max(left,body.imgDesc.frWGp+body.offX); }
			if(direct==1) { right=Math.max(right,body.imgDesc.frWGp+body.offX); }
			else { right=Math.max(right,-body.offX); }
			top=Math.max(top,-(body.offY+body.verticalOffset));
			bot=Math.max(bot,body.imgDesc.rhGp+(body.offY+body.verticalOffset));

			shadowInd=body.shadowInd;

			if(direct==1) { headOffX=body.HDX0; }
			else { headOffX=-body.HDX0; }
			headOffY=body.HDY0+body.verticalOffset;
		}

		{
			ImageLevelAreaDesc shadow=ImagesGlobal.addingAnimSprites[shadowInd];
			// The shadow is centered on the anchor, so its center offset bounds both sides of each
			// axis.
			left=Math.max(left,shadow.centerOffXGp);
			right=Math.max(right,shadow.centerOffXGp);
			top=Math.max(top,shadow.centerOffYGp);
			bot=Math.max(bot,shadow.centerOffYGp);
		}    

		if(headInd>-1)
		{
			Head head=Com.Heads[headInd];

			// The head's left edge is headOffX plus LDXO when unmirrored, or minus (frWGp+LDXO)
			// when mirrored, the same x placement draw uses.
			left=Math.max(left,-( headOffX + (direct==1 ? head.LDXO : -(head.imgDescLeft.frWGp+head.LDXO) ) ) );
			right=Math.max(right,headOffX + (direct==1 ? head.LDXO : -(head.imgDescLeft.frWGp+head.LDXO) ) + head.imgDescLeft.frWGp);
			top=Math.max(top,-(head.LDYO+headOffY));
			bot=Math.max(bot,head.imgDescLeft.rhGp+(head.LDYO+headOffY));

		}


		return new int[]{left,right,top,bot};
	}
}
