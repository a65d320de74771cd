/*
 * Base screen state that paints a black backdrop with the cover image centered and ignores all
 * pointer and key input. Set closes the menu, resets the main thread, installs this object as its
 * base PFter and starts the main-menu ambient sound on the ambient pool through SoundManager. On
 * each tick, functionate processes queued network events on the main thread and then animates the
 * fonts.
 */
package game.activitiessimple;

import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;

import core.gprenderer.GPCanvas;

import game.commons.Com;
import game.commons.SoundManager;
import game.menu.MenuManager;
import game.network.IndirectNetworkHandler;
import game.pipeline.PFter;

public class Black implements PFter {

	private boolean lockReplace = false;

	public void Set() {
		MenuManager.instance.closeMenu();
		Com.mainTh.reset();
		Com.mainTh.setBasePFter(Black.this);
		SoundManager.instance.play(
				SoundManager.instance.soundPoolAmbient,
				SoundManager.instance.ambientMainMenu,
				null, false, true);
	}

	public boolean isLockReplace() {
		return lockReplace;
	}

	public void setLockReplace(final boolean lockReplace) {
		this.lockReplace = lockReplace;
	}

	public void paint(final GPCanvas g, final boolean justPaint) {
		g.setColorRGB(0x000000);
		g.fillRect(0, 0, Com.cameraScreen.widthGp, Com.cameraScreen.heightGp);

		if (Com.CoverTh.imgCover != null) {
			// Centering example: a screen width of 240 and an image width of 100 give x = 120 - 50
			// = 70; y is found the same way, with integer division.
			g.drawImage(Com.CoverTh.imgCover, Com.cameraScreen.widthGp / 2 - Com.CoverTh.imgCover.sizeGp.widthGp / 2, Com.cameraScreen.heightGp / 2 - Com.CoverTh.imgCover.sizeGp.heightGp / 2, 0);
		}
	}

	public void onSetAssHandlerEvent() {
		Com.showCursor();
	}

	public void functionateUnderDrawProgress() {
		IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
	}

	/**
	 * Reuses the network step, then animates fonts; fontBig may be absent, while fontSmall is used
	 * without a check.
	 */
	public void functionate() {
		functionateUnderDrawProgress();
		Com.fontSmall.animate();
		if (Com.fontBig != null) {
			Com.fontBig.animate();
		}
	}

	public void wheelRot(final int num) {}
	public void movePointer(final GPointI coordGp) {}
	public void pressPointer(final GPointI coordGp) {}
	public void dragPointer(final GPointI coordGp) {}
	public void releasPointer(final GPointI coordGp) {}
	public void pressLeftSoft() {}
	public void pressRightSoft() {}
	public void releasLeftSoft() {}
	public void releasRightSoft() {}

	public void pressStar() {}
	public void pressSharp() {}
	public void press1() {}
	public void press3() {}
	public void press7() {}
	public void press9() {}
	public void press0() {}

	public void releasStar() {}
	public void releasSharp() {}
	public void releas1() {}
	public void releas3() {}
	public void releas7() {}
	public void releas9() {}
	public void releas0() {}

	public void pressLeft() {}
	public void pressRight() {}
	public void pressUp() {}
	public void pressDown() {}
	public void pressFire() {}

	public void releasLeft() {}
	public void releasRight() {}
	public void releasUp() {}
	public void releasDown() {}
	public void releasFire() {}
	public void releaseAllEvent() {}

	/**
	 * Replacement is refused while lockReplace is set through setLockReplace.
	 */
	public boolean isReplaceable() {
		return !lockReplace;
	}

	public void onAfterHardLoad() {}
}
