/*
 * Saves a scale modifier under the same preferences name and key that LastLimitActivity.onCreate
 * reads at startup. commit writes synchronously and blocks the calling thread until the write is
 * done.
 */
package com.melnoren.rpg;

import android.content.SharedPreferences;

@SuppressWarnings("unused")
class SaveScaleModificatorRunnable implements Runnable{
	SaveScaleModificatorRunnable(LastLimitActivity activity, float needScaleModificator){
		this.activity = activity;
		this.needScaleModificator = needScaleModificator;
	}
	final LastLimitActivity activity;
	final float needScaleModificator;
	
	
	@Override
	public void run() {
		SharedPreferences settings = activity.getSharedPreferences(LastLimitActivity.LASTLIMIT_PREFS_ALL, 0);
		SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("currentScaleModificator", needScaleModificator);
        editor.commit();
	}
	
}
