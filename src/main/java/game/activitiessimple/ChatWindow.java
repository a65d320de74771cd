/*
 * Shows an LCDUI form for typing chat messages to one channel, in place of the main display, until
 * the user leaves. activate fills the header and chat text from Chat and hands the display to the
 * form; diactivate gives the display back to the main thread and tells Chat the window closed.
 * Sending and leaving run on short-lived messSender threads. The done flag lets only one sender
 * run at a time and makes commandAction ignore commands until it clears. Mode 1 sends plainly,
 * mode 2 prefixes the text for the administrator and closes, and mode 3 closes after sending.
 */
package game.activitiessimple;

import game.chat.Chat;
import game.commons.Com;
import game.commons.GameCommons;
import game.menu.MenuManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ChatWindow implements CommandListener {

	private int channelId;
	private int channelType;
	public boolean isActive = false;
    Command exitCommand;
    Command okCommand;
    Form form;
    public TextField textInput;
    public StringItem textArea;
	boolean done;
	public int mode; // 1 - обычное сообщение, 2 - сообщение администратору

	public ChatWindow() {
        mode = 1;
        exitCommand = new Command("Выйти", 1, 1);
        okCommand = new Command("Сказать", 2, 1);
        form = new InnerForm(this);
        textInput = new TextField("", "", 120, 1);
        textArea = new StringItem("", "");
        done = false;

		form.append(textInput);
		form.append(textArea);
		form.addCommand(exitCommand);
		form.addCommand(okCommand);
		form.setCommandListener(this);
		
	}

	public void initSystemGUI() {
		if (form == null) {
			System.out.println("ChatWindow fail initSystemGUI");
		}
	}

	public void onHeaderDependentDataChanged(){
		String tmpTitle = Chat.instance.createHeader(channelType);
		if (!textInput.getLabel().equals(tmpTitle)) {
			textInput.setLabel(tmpTitle);	
		}
	}
	
	public void onVisibleChatContentChanged(){
		textArea.setText(Chat.instance.createChatFlowText(channelType, false, false, true));
	}

	public int getChannelType() {
		return channelType;
	}

	public int getChannelId() {
		return channelId;
	}

	public void activate(final int wMode, final int channelType, final int channelId) {
		this.channelType = channelType;
		this.channelId = channelId;
		isActive = true;
		textInput.setLabel(Chat.instance.createHeader(channelType));
		textArea.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Com.chatFontSize));
		textArea.setText(Chat.instance.createChatFlowText(channelType, false, false, true));
		mode = wMode;
		textInput.setString("");
		Com.mainTh.onOutFromCurrentDisplay();
		Com.display.setCurrent(form);
		Com.display.setCurrentItem(textInput);
		// Waits for any running sender to finish. done is then set, and a sender with mode2 3,
		// which takes neither branch in run, clears it again on its own thread.
		while (done) {
			Thread.yield();
		}
		done = true;
		messSender ms = new messSender();
		ms.mode2 = 3;
		new Thread(ms).start();
		Com.showCursor();
	}

	public void diactivate() {
		if (isActive) {
			// Mode 3 only hides the cursor; other modes close the menu when the chat was opened
			// from the game menu.
			if (mode != 3) {
				if (GameCommons.instance.isFromGameMenu) {
					MenuManager.instance.closeMenu();
				}
			} else {
				Com.hideCursor();
			}
			Com.mainTh.onInToCurrentDisplay();
			Com.cht_Moder = false;
			Com.display.setCurrent(Com.mainTh);
			isActive = false;
			Chat.instance.onCloseChatWindow();
		}
	}

    public void commandAction(Command c, Displayable s) {
		// A second command that arrives while a sender is running is dropped.
		if (c == okCommand && !done) {
			done = true;
			messSender ms = new messSender();
			ms.mode2 = 1;
			new Thread(ms).start();
		}
		if (c == exitCommand && !done) {
			done = true;
			messSender ms = new messSender();
			ms.mode2 = 2;
			new Thread(ms).start();
		}

    }

	public class messSender implements Runnable {

		public int mode2 = 0;

		public void run() {
			if (mode2 == 1) {
				// The text is read before the input shows the sending notice. An empty message is
				// not sent, but the window still closes in modes 2 and 3.
				String sm = textInput.getString();
				textInput.setString("Отправка...");
				if (!sm.equals("")) {
					if (mode == 2) {
						sm = "ADMMESS " + sm;
					}
					Chat.instance.sendMessage(sm, channelType, channelId);
				}
				textInput.setString("");
				if (mode == 2 || mode == 3) {
					diactivate();
				}
			} else if (mode2 == 2) {
				textInput.setString("Выход...");
				diactivate();
			}
			// Cleared on every path, including mode2 3, which ends activate's wait and accepts
			// commands again.
			done = false;
		}
	}

private class InnerForm extends Form {

private ChatWindow chatWindow;

public InnerForm(ChatWindow chatWindow){
super("Сообщение");
this.chatWindow=chatWindow;
}

	/**
	 * Sends the done key down the same path as the Say command.
	 */
	public void onDoneKeyboard(){
chatWindow.commandAction(okCommand, this);

}
}
       
}
