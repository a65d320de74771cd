/*
 * Abstract Canvas that is its own Runnable: SetAsCurrent, under a private lock and only while
 * inactive, shows the canvas, wraps itself in a new thread through FrameWork and starts it.
 * StopCurrent clears the active flag and the thread field under the same lock, without
 * interrupting or joining the thread.
 */
package core;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public abstract class Threader extends Canvas implements Runnable {
    public Thread		thread;
    private final Object	lock	= new Object();
    public volatile boolean	isActive = false;
    
    /***
     * Shows this canvas on the display and starts its thread
     */
    public void SetAsCurrent(Display d)
    {
        synchronized (lock)
        {
            if ( !isActive)
            {
                isActive = true;
                d.setCurrent(this);
                thread = null;
                thread = FrameWork.makeThreadBackgroundWithDrawing(new Thread(this));
                thread.start();
            }
        }
    }

    /***
     * Marks this canvas inactive and drops its thread
     */
    public void StopCurrent()
    {
        synchronized (lock)
        {
            isActive = false;
            thread = null;
        }
    }
}
