/*
 * Declares what a screen handler must provide: painting, a per-tick update, press and release
 * pairs for each phone key (digits, directions, fire, soft keys, star, sharp), pointer press,
 * drag, move and release, wheel turns, and lifecycle hooks. Because keys come as press/release
 * pairs, an implementation that tracks held keys sees both edges of each press.
 */
package game.pipeline;

import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;

import core.gprenderer.GPCanvas;

/**
 * команды по управлению
 */
public interface PFter {
	
	public void paint(GPCanvas g, boolean sorting);

	public void functionate();

	public void press3();
	public void releas3();

	public void press9();
	public void releas9();

	public void press1();
	public void releas1();

	public void press7();
	public void releas7();
	
	public void press0();
	public void releas0();
	
	public void pressPointer(GPointI p);
	
	public void dragPointer(GPointI p);
	
	public void movePointer(GPointI p);
	
	public void wheelRot(int d);	


	public void releasPointer(GPointI p);


	public void pressLeft();
	public void releasLeft();

	public void pressUp();
	public void releasUp();

	public void pressRight();
	public void releasRight();

	public void pressDown();
	public void releasDown();

	public void pressFire();
	public void releasFire();

	public void pressLeftSoft();
	public void releasLeftSoft();

	public void pressRightSoft();
	public void releasRightSoft();
	
	public void pressStar();
	public void releasStar();
	
	public void pressSharp();
	public void releasSharp();
	
	public void releaseAllEvent();	

	public boolean isReplaceable();
	
	public void onSetAssHandlerEvent();	
	
	public void onAfterHardLoad();		
	
	public void functionateUnderDrawProgress();	
}
