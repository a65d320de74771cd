/*
 * Timer task that moves the activity's scale modifier linearly from animateScaleFrom to
 * animateScaleTo over animateScaleWorkTime ms. After each step it tells the canvas that its size
 * changed.
 */
package com.melnoren.rpg;

import android.view.View;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

class ScaleAnimationTask extends TimerTask {
	final LastLimitActivity activity;
	final View forView;
	final Canvas canvas;
	
	ScaleAnimationTask(LastLimitActivity activity, View forView, Canvas canvas){
		this.activity = activity;
		this.forView = forView;
		this.canvas = canvas;
	}
	
	@Override
	public void run() {
		long passedTime = System.currentTimeMillis() - activity.animateScaleStartTime;
		// Past the duration, the elapsed time is clamped so the last step lands exactly on the
		// target, and the activity's stored task is cancelled and cleared.
		if(passedTime > activity.animateScaleWorkTime){
			passedTime = activity.animateScaleWorkTime;
			activity.animateScaleTask.cancel();
			activity.animateScaleTask = null;
		}
		
		
		// Example: from 1 to 2 over 300 ms, 150 ms passed gives (2-1)*150/300+1 = 1.5.
		activity.currentScaleModificator = 
			(activity.animateScaleTo - activity.animateScaleFrom) * 
			passedTime / activity.animateScaleWorkTime + activity.animateScaleFrom;
		activity.fixCurScaleModificatorTemp(forView, false);
		canvas.notifySizeChanged();
	}
}
