/*
 * Runs a background repaint loop that every 50 ms can advance a time-based progress bar, then
 * paints progress and asks for a repaint. Run stops any earlier instance, builds a fresh one on a
 * framework-wrapped thread and starts it. suspend only clears active, while Stop also waits for
 * the loop and any paint in progress to end. The static methods lock on lockObject, and the
 * volatile active and work flags are shared with the loop thread.
 */
package game.pipeline;

import com.welvoto.framework.FrameWork;

import game.commons.Com;

public class MainRep implements Runnable {
	public static Thread repainterThread;
	private static final Object lockObject = new Object();

	public static MainRep repainter = new MainRep();
	
	public boolean addBar;
	
	public long addBarStart;
	
	public int addBarTime;
	
	public static void Run(boolean aAddBar, int aAddBarTime) {
		synchronized (lockObject) {
			if (repainter!=null) repainter.stop();
			repainter = null;
			repainter = new MainRep();
			repainterThread = FrameWork.makeThreadBackgroundWithDrawing(new Thread(repainter));
			repainter.addBar=aAddBar;			
			if (aAddBar) repainter.addBarTime=aAddBarTime;
			repainter.addBarStart=System.currentTimeMillis();
			repainter.start();
			repainterThread.start();			
		}
	}
	
	public static void suspend()
	{
		synchronized (lockObject) {
			if (repainter!=null) repainter.active = false;
		}		
	}

	public static void Stop()
	{
		synchronized (lockObject) {
			if (repainter!=null) 
			{
				repainter.active = false;
				repainter.stop();
			}
		}
	}
	   
	
	/**
	 * Флаги и гонки
	 */
	public volatile boolean active = false;
	public volatile boolean work = false;

	/**
	 * выставлям новые значения
	 */
	private void start() {
		this.active = true;
		this.work = true;
	}

	/**
	 * ожидание останова отрисовки
	 */
	private void stop() {
		this.active = false;
		// Busy-waits until run's finally clears work, then until the main paint finishes.
		while (this.work) {
			Thread.yield();
		}
		while (Com.mainTh.isPaintInPaintThreadActive())
			Thread.yield();
	}

	public void run() {
		try {
			FrameWork.makeThreadBackgroundInRun();
			while (this.active) {
				inActiveLoopForIOS();
			}
		} finally {
			this.work = false;
		}
	}

	/**
	 * один шаг цикла отрисовки
	 */
	private void inActiveLoopForIOS() {
		if (addBar)
		{
			long del = System.currentTimeMillis()-addBarStart;
			// Percent of time elapsed: 1500 ms into a 3000 ms bar gives 50, and it is capped at
			// 100 once time runs past the end.
			int val = (int)(100L * del / addBarTime);
			if (val>100) val=100;
			Com.PrBarTh.setProgress(val);
		}
		Com.mainTh.paintProgress();
		Com.mainTh.repaint();
		try {
			Thread.sleep(50L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Thread.yield();
	}

}
