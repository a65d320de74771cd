/*
 * Draws the hero or its pet as one entry in the depth-sorted draw list, lighting it at the entry's
 * coordinate first. When the pet flag is off, it also draws a marker under the hero during
 * fast-fight parties, and a centred name label with the clan icon while the camera reports a long
 * stay. Instances come from a static pool: getInstance takes one and fills in its coordinates,
 * sort index and pet flag, and returnInstance hands it back. The visual frame is the entry's
 * coordinate widened by the hero avatar's padding array.
 */
package game.drawables;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.MystFont;
import core.gprenderer.GPCanvas;

import game.commons.Com;
import game.commons.ImagesGlobal;
import game.hero.Strategist;

public class DrawOrderElementStrateg extends DrawOrderElement
{
   /**
    * Chooses the branch in draw; getInstance overwrites it each time a pooled instance is reused.
    */
   private boolean pet;
   
   private DrawOrderElementStrateg(int rxGp,int ryGp,int sortIndex)
   {
      super(rxGp,ryGp,sortIndex);
   }
   
   public void draw(GPCanvas g)
   {
      if(pet)
      {
         Com.currentGameMap.lightingApplyToObjectInCoordinate(g, rxGp, ryGp);
         Strategist.instance.drawPet(g);
         // Both branches end by setting the blend colour to -1 after the lighting call and the
         // drawing.
         g.setBlendColor(-1);
      }
      else
      {
         Com.currentGameMap.lightingApplyToObjectInCoordinate(g, rxGp, ryGp);
         if(Com.GameTh.isHavePartyForFastFight)
         {
            // Drawn before the hero so that the hero appears on top of this sprite, centred on the
            // hero's cx, cy.
            ImagesGlobal.addingAnimSprites[14].drawCenter(g, Strategist.instance.cx, Strategist.instance.cy, 0);
         }

         Strategist.instance.draw(g,rxGp,ryGp);
         
         if(Com.cameraWorld.isActiveLongStay())
         {
            String s;
            // Names whose measured length is over 8 are cut to their first 8 characters.
            if(MystFont.getStringLengthSpecSymb(Strategist.instance.GP_Name, Com.fontSmall) > 8)
            {
               s = Strategist.instance.GP_Name.substring(0, 8);
            }
            else
            {
               s = Strategist.instance.GP_Name;
            }
            int iconWidth = Com.fontClan.getTextWidthGp(Strategist.instance.clanIcon);
            // Centres icon plus text on cx: with cx 100, a text width of 30 and an icon width of
            // 10, xxx is 80, so the icon sits at 80 and the text runs from 90 to 120.
            int xxx = Strategist.instance.cx-(Com.fontSmall.getTextWidthGp(s)+iconWidth)/2;
            Com.fontSmall.writeText(g, s, xxx+iconWidth, Strategist.instance.cy+GPHelper.ptsToGp(2));
            Com.fontClan.writeText(g, Strategist.instance.clanIcon, xxx, Strategist.instance.cy+GPHelper.ptsToGp(2));
         }
         g.setBlendColor(-1);
      }
   }

   public boolean isHaveVisualFrame()
   {
      return true;
   }

   public int getVisualFrameLeft()
   {
      // The padding array is read as left, right, top, bottom at indices 0 to 3.
      return rxGp-Strategist.instance.avatarGraphic.basePaddingsSimetric[0];
   }

   public int getVisualFrameRight()
   {
     return rxGp+Strategist.instance.avatarGraphic.basePaddingsSimetric[1];
   }

   public int getVisualFrameTop()
   {
      return ryGp-Strategist.instance.avatarGraphic.basePaddingsSimetric[2];
   }

   public int getVisualFrameBottom()
   {
      return ryGp+Strategist.instance.avatarGraphic.basePaddingsSimetric[3];
   }

   public DrawOrderElement newInstance()
   {
      // The -1 coordinates and sort index are placeholders that getInstance overwrites.
      return new DrawOrderElementStrateg(-1,-1,-1);
   }
   
   public void returnInstance()
   {
      factory.returnInstance(this);
   }
   
   /**
    * One pool is shared by every hero draw entry, seeded with a prototype instance.
    */
   private static final DrawOrderElementFactory factory = new DrawOrderElementFactory(new DrawOrderElementStrateg(-1,-1,-1));
   
   public static DrawOrderElementStrateg getInstance(int rxGp,int ryGp,int sortIndex,boolean pet)
   {
      // The cast relies on this pool holding only DrawOrderElementStrateg objects.
      DrawOrderElementStrateg res = (DrawOrderElementStrateg)factory.getInstance();
      
      res.rxGp = rxGp;
      res.ryGp = ryGp;
      res.sortInd = sortIndex;
      res.pet = pet;

      return res;
   }
}
