/*
 * Runs the start-up splash: each logo sprite is shown in turn on a black screen, then a cover
 * image with a randomly picked hint text at the bottom edge. loadData must run before Set or
 * config, because the step cursor and painting both depend on the images array it builds. showInd
 * is the shared cursor: values below images.length pick a logo, and images.length means the cover.
 * functionate advances it through click when the current step's time runs out, and a fire key or
 * pointer press does the same. Once the cover is passed, BackFunc decides whether the game starts
 * or the application quits.
 */
package game.activitiessimple;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;

import core.MystString;
import core.MystText;
import core.Mystery;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;

import game.commons.Com;
import game.commons.GamePlayConstants;
import game.commons.SoundManager;
import game.commons.StringResources;
import game.menu.MenuManager;
import game.network.IndirectNetworkHandler;
import game.pipeline.PFter;

import java.util.Vector;

public class Cover implements PFter
{
    /**
     * Milliseconds each step stays up before functionate advances it, indexed by showInd; the
     * entry at images.length is the cover's own wait. With two logos, logo 0 shows for 5000 ms,
     * logo 1 for 2000 ms and the cover for 2000 ms.
     */
    public static final int[] c_Times =
    {
        5000,2000,2000,2000,2000,2000,2000,2000,2000
    };
    /**
     * Decides what click does after the cover: 0 starts the game, 2 and 3 quit, and 1 or any other
     * value does nothing.
     */
    public int BackFunc;
    /**
     * Height of the hint text block, rows times row step; paint uses it to place the text so its
     * last row ends at the bottom of the screen.
     */
    public int TextOff;
    public MystText WriteText;
    public GPSprite imgCover;
    public GPSprite images[];
    public boolean showing;
    /**
     * Keeps its value between config calls, which config uses to tell whether the logos were
     * already shown.
     */
    public int showInd = 0;
    public long startTime;
    /**
     * While true, functionate advances steps on their timers; click clears it after the last step
     * so the timer stops firing.
     */
    public boolean waitTime;
    /**
     * Set on the start-game path so that later presses cannot run click again once the logos are
     * dropped; Set clears it.
     */
    private boolean blockClick = false;
    private boolean lockReplace = false;

	public boolean isLockReplace() {
		return lockReplace;
	}

	public void setLockReplace(boolean lockReplace) {
		this.lockReplace = lockReplace;
	}

	/**
	 * A failure loading the cover skips the logo scan, leaving images as it was, or empty if it
	 * was not set yet.
	 */
	public void loadData()
    {
        try
        {
            if (!Com.drawCover)
                imgCover = null;
            else
                imgCover = GPSprite.createGPSprite("/Data/All/Cover.png", Com.densityForDataLoadsActive);

            // Logos are probed as logo0, logo1 and so on. The scan stops at the first index that
            // yields no sprite or throws, so a gap in the numbering hides every later logo. The
            // inner catch keeps any sprites found before an exception.
            Vector imagesVect = new Vector();
            int num = 0;
            try
            {
                do
                {
                    String add = "";
                    GPSprite img = GPSprite.createGPSprite("/Data/All/logo" + num + add + ".png", Com.densityForDataLoadsActive);
                    if (img != null)
                    {
                        imagesVect.addElement(img);
                        num++;
                    }
                    else
                        break;
                }
                while (true);
            }
            catch (Exception e)
            {
            }
            images = new GPSprite[imagesVect.size()];
            for (int i = 0; i < imagesVect.size(); i++)
                images[i] = (GPSprite)imagesVect.elementAt(i);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (images == null)
                images = new GPSprite[0];
        }
    }

    /**
     * config runs first so that the step state and hint text exist before this screen becomes the
     * main thread's base and starts receiving functionate and paint calls.
     */
    public void Set(int back)
    {
        config(back);
        blockClick = false;
        MenuManager.instance.closeMenu();
        Com.mainTh.reset();
        Com.mainTh.setBasePFter(this);
        SoundManager.instance.play(SoundManager.instance.soundPoolAmbient, SoundManager.instance.ambientMainMenu, null, false, true);
    }

    public void config(int back)
    {
        BackFunc = back;
        WriteText = new MystText();
        int pr = Mystery.randInt(StringResources.COVER_HINT_TEXTS.length);
        MystString ms = new MystString();
        ms.Create(StringResources.COVER_HINT_TEXTS[pr], Com.fontBig);
        WriteText.create(ms, Com.cameraScreen.widthGp, GPHelper.ptsToGp(1), Com.fontBig);
        TextOff = WriteText.getRowLen().length * WriteText.getRowStep();
        startTime = Mystery.currentTimeMillis;
        waitTime = true;
        showing = true;
        // Modes 2 and 3 skip the logos and open straight on the cover.
        if (back == 3 || back == 2)
        {
            showInd = images.length;
        }
        else
        {
            // If the logos were already shown, a startTime of 0 makes the elapsed time huge. The
            // first functionate then calls click at once and runs the BackFunc action without
            // waiting on the cover. Otherwise the logo run restarts from the first logo.
            if (showInd >= images.length)
                startTime = 0;
            else
                showInd = 0;
        }
    }

    /**
     * Advances one step and restarts its timer. The cursor is clamped back to the cover index, and
     * the BackFunc action is taken, only when it passes the cover; with two logos that happens on
     * reaching 3. The cover therefore stays painted.
     */
    public void click()
    {
        if (blockClick)
            return;
        startTime = Mystery.currentTimeMillis;
        showInd++;
        if (showInd > images.length)
        {
            showInd = images.length;
            waitTime = false;
            switch (BackFunc)
            {
                // After this, paint no longer reads the logos because showInd stays at
                // images.length. Blocking clicks keeps a late press from starting the game twice.
                case 0:
                    for (int i = 0; i < images.length; i++)
                    {
                        images[i] = null;
                    }
                    blockClick = true;
                    Com.startMIDlet();
                    break;
                case 3:
                    Com.midlet.quit();
                    break;
                case 2:
                    // The download address is opened only after a fatal client load and only when
                    // one is set. A failure there is logged, and quitting goes ahead anyway.
                    if (Com.afterFatalLoadClient && !GamePlayConstants.toDownloadURL.equals(""))
                    {
                        try
                        {
                            Com.midlet.platformRequest(GamePlayConstants.toDownloadURL);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    Com.midlet.quit();
                    break;
                case 1:
            }
        }
    }

    public void functionateUnderDrawProgress()
    {
    	IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
    }

    public void functionate()
    {
    	functionateUnderDrawProgress();
        Com.fontSmall.animate();
        if (Com.fontBig != null)
            Com.fontBig.animate();
        // Checked every frame. Because click resets startTime, the step changes only on the first
        // frame at or past its time.
        if (waitTime && Mystery.currentTimeMillis - startTime >= c_Times[showInd])
        {
            click();
        }
    }

    public void onSetAssHandlerEvent()
    {
    	Com.showCursor();
    }
    
    /**
     * justPaint is not read; both branches clear the screen to black first.
     */
    public void paint(GPCanvas g, boolean justPaint)
    {
        if (showInd < images.length)
        {
            g.setColorRGB(0x0);
            g.fillRect(0, 0, Com.cameraScreen.widthGp, Com.cameraScreen.heightGp);
            g.drawImage(images[showInd], Com.cameraScreen.widthGp / 2 - images[showInd].sizeGp.widthGp / 2,
                        Com.cameraScreen.heightGp / 2 - images[showInd].sizeGp.heightGp / 2, 0x0);
        }
        else
        {
            g.setColorRGB(0x0);
            g.fillRect(0, 0, Com.cameraScreen.widthGp, Com.cameraScreen.heightGp);
            if (imgCover != null)
                g.drawImage(imgCover, Com.cameraScreen.widthGp / 2 - imgCover.sizeGp.widthGp / 2, Com.cameraScreen.heightGp / 2 - imgCover.sizeGp.heightGp / 2, 0);
            // The text spans the full screen width and starts TextOff above the bottom edge.
            WriteText.draw(g, 0, Com.cameraScreen.heightGp - TextOff, Com.cameraScreen.widthGp, Com.cameraScreen.heightGp, 0, 0, Com.fontBig);
            g.setColorRGB(0xFFFFFF);
        }
    }

    public void pressDown()
    {}

    public void pressLeft()
    {}

    public void pressRight()
    {}

    public void pressUp()
    {}

    public void pressFire()
    {
        click();
    }

    public void pressLeftSoft()
    {}

    public void pressRightSoft()
    {}

    public void releasDown()
    {}

    public void releasLeft()
    {}

    public void releasRight()
    {}

    public void releasUp()
    {}

    public void press3()
    {}

    public void press1()
    {}

    public void press7()
    {}

    public void press9()
    {}

    public void press0()
    {}

    public void pressStar()
    {}

    public void pressSharp()
    {}

    public void releasStar()
    {}

    public void releasSharp()
    {}

    public void releas1()
    {}

    public void releas3()
    {}

    public void releas7()
    {}

    public void releas9()
    {}

    public void releas0()
    {}

    public void releasFire()
    {}

    public void releasLeftSoft()
    {}

    public void releasRightSoft()
    {}

    public boolean isReplaceable()
    {
        return !lockReplace;
    }

	@Override
	public void wheelRot(int num) {
	}

	@Override
	public void onAfterHardLoad() {
		
	}

	@Override
	public void releaseAllEvent() {
		
	}

	@Override
	public void movePointer(GPointI coordGp) {
		
	}

	/**
	 * A pointer press counts as fire, so a tap advances the splash the same way the key does.
	 */
	@Override
	public void pressPointer(GPointI coordGp) {
		pressFire();
	}

	@Override
	public void dragPointer(GPointI coordGp) {
		
	}

	@Override
	public void releasPointer(GPointI coordGp) {
		
	}

}
