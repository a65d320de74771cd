/*
 * Connects the MIDlet lifecycle and the framework's event callbacks to the game's shared state in
 * Com. The constructor puts the display and this MIDlet into Com and registers the instance as the
 * framework listener, so it has to run before startApp. startApp does one-time setup guarded by
 * static flags. pauseApp saves the paint state and halts the main thread, and the next startApp
 * restores that state. destroyApp resets every flag, so a later startApp runs the full setup
 * again, while the other callbacks store payment bundles, forward picked files and pass native
 * auth data to the game thread.
 */
package Base;

import com.welvoto.framework.FrameWork;
import com.welvoto.framework.FrameWorkEventsListener;
import com.welvoto.framework.NativePaymentBundle;

import core.delegates.Delegateable;

import game.battlepck.client.BattleNetTh;
import game.commons.Com;
import game.commons.GameCommons;
import game.commons.SoundManager;
import game.menu.ListTypes.OtherBaseMenuList;
import game.menu.ListTypes.ServicesBaseMenuList;
import game.pipeline.MainRep;
import game.pipeline.MainTh;
import game.worldpck.GlobalMapTh;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FeastOfWar extends MIDlet implements FrameWorkEventsListener{

	/**
	 * Filled by onSetupForApplet; startApp replaces platform, profiles and configuration with the
	 * matching microedition system properties whenever those properties are non-null.
	 */
	public String browserPrefControl;
	public String codeBaseUrl;
	public String platform;
	public String profiles;
	public String configuration;
	
	public FeastOfWar() {
		Com.display = Display.getDisplay(this);
		Com.midlet = this;
		FrameWork.getInstance().setListener(this);
	}
	
	
	
	public void onSetupForApplet(String browserPrefControl, String platform,
			String profiles, String configuration, String codeBaseUrl) {
		this.browserPrefControl = browserPrefControl;
		this.platform = platform;
		this.profiles = profiles;
		this.configuration = configuration;
		this.codeBaseUrl = codeBaseUrl;
	}
	
	
	
	@Override
	public void unsupportedTextureSize() {
		Com.saveConfigData(2, 1); 
	}
	
	
	
	public void onIncomeImagePick(byte[] resultData, String fileName, int context) {
		// A null result is ignored. An IOException while processing the picked file shows a short
		// floating text message instead of propagating.
		if(resultData != null){
			try {
				OtherBaseMenuList.processFilePick(context, resultData, fileName, null, "", null);
			} catch (IOException ex) {
				GameCommons.instance.showFloatText("\u041e\u0448\u0438\u0431\u043a\u0430");
			}
		}
	}
	
	@Override
	public void externalExitEvent(){
		quit();
	}
	
	
	@Override
	public void onNativePaymentsBundlesIncome(NativePaymentBundle[] bundles) {
		ServicesBaseMenuList.nativeBundles = bundles;
	}
	
	
	
	@Override
	public void onNativeAuthData(final String accountIdWithPlatformScheme, final String tokenWithPlatformScheme) {
		// The start is queued to run in the game thread rather than in the caller's thread; the
		// parameters are final so the anonymous delegate can capture them.
		Com.mainTh.executeInGameThread(new Delegateable() {
			@Override
			public void onDelegated(Object context) {
				Com.startMIDletAfterNativeAuthData(accountIdWithPlatformScheme, tokenWithPlatformScheme);
			}
		}, null);
	}
	
	
	
	
	/**
	 * These flags are static so they outlive a single instance; only destroyApp clears them, which
	 * lets an instance created later redo the first-start setup.
	 */
	private static boolean wasStartApp = false;
	private static boolean wasStartLoad = false;
	
	@Override
	public void startApp() {
		// This block runs once until destroyApp; a repeat startApp after pauseApp skips straight
		// to resuming.
		if(!wasStartApp){
			wasStartApp = true;
			try{
				if(System.getProperty("microedition.platform") != null)
					platform = System.getProperty("microedition.platform");
				if(System.getProperty("microedition.profiles") != null)
					profiles = System.getProperty("microedition.profiles");
				if(System.getProperty("microedition.configuration") != null)
					configuration = System.getProperty("microedition.configuration");
			}catch (Exception ex) {
				ex.printStackTrace();
			}

				try {
					// A missing not-android-flag application property means Android; the property
					// having any value marks a non-Android run.
					if(this.getAppProperty("not-android-flag") == null)
						Com.isAndroid = true;
					else
						Com.isAndroid = false;
				} catch (Exception e) {
					e.printStackTrace();			
				}
				
			

			// Any earlier main thread is stopped before a new MainTh replaces it in Com, so the
			// old one does not keep running beside the new one.
			if (Com.mainTh != null)
				Com.mainTh.StopCurrent();
			Com.mainTh = new MainTh();
		}
		// Only a saved state is restored, so the very first start leaves stopPaint as it is.
		if(wasStopPaintBeforePause != 0)
			Com.mainTh.stopPaint = wasStopPaintBeforePause == 1;
		
		Com.initSystemGUI();
		SoundManager.instance.resumeManager();

		// The first start loads the essential data and makes the main thread current; a load
		// failure is reported, but the thread is still made current. Later starts only let the
		// paused thread work again.
		if (!Com.flgs_MidletStart) {
			Com.settingsChanged = false;
			Com.flgs_MidletStart = true;
			
			try{
				Com.loadMostNecesory();
				Com.CoverTh.Set(0);				
			}catch(Exception ex){
				Com.SendMistace("FeastOfWar::startApp error", true, true, ex);
			}
			Com.mainTh.SetAsCurrent(Com.display);
				
		}else{
			Com.mainTh.stopFunctionate = false;
		}
	}
	
	/**
	 * Holds the stopPaint value seen by the last pauseApp so that startApp can restore it: 0 means
	 * nothing saved, 1 means true, 2 means false.
	 */
	private static int wasStopPaintBeforePause = 0;
	
	@Override
	public void pauseApp() {
		if(Com.mainTh != null){
			// The previous value is saved before stopPaint is forced on, so a game that was
			// already not painting stays that way after resume.
			wasStopPaintBeforePause = Com.mainTh.stopPaint? 1: 2;
			Com.mainTh.stopPaint = true;
			Com.mainTh.stopFunctionate = true;
			Com.mainTh.callReleasAllEvent();
		}
		SoundManager.instance.stopManager();
	}

	@Override
	public void destroyApp(boolean unconditional) {
		SoundManager.instance.stopManager();
		FrameWork.getInstance().userUnlogined();
		Com.isActiveRequest = false;
		// Clearing these flags makes the next startApp repeat both the one-time setup and the
		// initial load.
		Com.flgs_MidletStart = false;
		Com.flgs_GameRuned = false;
		wasStartApp = false;
		wasStartLoad = false;
		wasStopPaintBeforePause = 0;
		if(Com.mainTh != null)
			Com.mainTh.StopCurrent();
		GlobalMapTh.suspend();
		BattleNetTh.suspend();
		MainRep.suspend();
		// A failure while closing the socket is swallowed so the rest of shutdown is not affected.
		try {
			if(Com.socket != null)
				Com.socket.close();
		} catch (Exception e) {
		}
		
	}

	public void quit() {
		notifyDestroyed();
	}

}
