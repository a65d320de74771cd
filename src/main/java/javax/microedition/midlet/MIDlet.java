package javax.microedition.midlet;

import com.melnoren.rpg.LastLimitActivity;
import com.welvoto.framework.FrameWork;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Base of the game's MIDlet. There is no application manager: LastLimitActivity creates the
 * MIDlet and calls startApp, pauseApp and destroyApp itself.
 */
public abstract class MIDlet {

	/** Asset that holds the application properties, one "key: value" per line. */
	private static final String APP_PROPERTIES = "midlet.properties";

	private static Properties appProperties;

	protected MIDlet() {
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	/**
	 * Closes the activity through its main-looper handler, so any thread may call it.
	 */
	public final void notifyDestroyed() {
		LastLimitActivity.instance.closeActivityHandler.sendEmptyMessage(0);
	}

	/**
	 * Reads the properties asset once. A key that the file does not hold gives null.
	 */
	public final String getAppProperty(String key) {
		synchronized (MIDlet.class) {
			if (appProperties == null) {
				appProperties = new Properties();
				InputStream in = FrameWork.getResourceAsStream(APP_PROPERTIES);
				if (in != null) {
					try {
						appProperties.load(new InputStreamReader(in, "UTF-8"));
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
			return appProperties.getProperty(key);
		}
	}

	/**
	 * The page opens in the activity's browser overlay, which pauses the game until it is
	 * closed. The MIDlet never has to exit first, so this returns false.
	 */
	public final boolean platformRequest(String url) throws ConnectionNotFoundException {
		LastLimitActivity.instance.startBrowser(url);
		return false;
	}
}
