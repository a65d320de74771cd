/*
 * Shows a platform text box for the player to type into, then passes the result back to the menu.
 * activate records where the result should go, switches the display to the box and returns. The OK
 * or cancel command then starts a MessSender thread; it reads the text, shows a status line in the
 * box and calls diactivate. diactivate returns the display to the main thread and reports the
 * text. done is false only while such a thread runs, so commands are handled one at a time.
 */
package game.activitiessimple;

import game.commons.Com;
import game.menu.MenuManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextWrite implements CommandListener
{
    public static final int MODE_NONE = 0;
    public static final int MODE_ABOUT_ME = 1;
    public static final int MODE_ABOUT_CLAN = 2;
    public int mode = MODE_ABOUT_ME;
    private Command exitCommand;
    private Command okCommand;
    public boolean isActive = false;
    private TextBox form = null;
    private boolean done = true;
    private boolean hideMenu = false;
    private int backMenuId = 0;
    private int backIndex = 0;

    public TextWrite()
    {
        // commandAction tells the two commands apart by reference, not by their SCREEN or BACK
        // type.
        exitCommand = new Command("Отмена", Command.SCREEN, 1);
        okCommand = new Command("Отправить", Command.BACK, 1);
        // The box starts with a 512-character limit and the email-address input constraint;
        // activate replaces the limit on each use.
        form = new TextBox("", "", 512, TextField.EMAILADDR);
        form.addCommand(okCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
    }

    public void initSystemGUI()
    {
        if (form == null)
            System.out.println("TextWrite fail initSystemGUI");
    }

    /**
     * A negative backMenuId means no result is reported. hideMenu closes the menu after the result
     * is reported.
     */
    public void activate(int wMode, String headetText, String initText, int backMenuId, int backIndex, boolean hideMenu, int maxLen)
    {
        isActive = true;
        this.hideMenu = hideMenu;
        this.backIndex = backIndex;
        this.backMenuId = backMenuId;
        mode = wMode;
        form.setTitle(headetText);
        // The new limit goes first, so the text is not held to the limit of an earlier use.
        form.setMaxSize(maxLen);
        form.setString(initText);
        Com.mainTh.onOutFromCurrentDisplay();
        Com.display.setCurrent(form);
        // If a MessSender from an earlier use is still running, this spins until it has finished.
        while (!done)
            Thread.yield();
        done = true;
    }

    /**
     * Does nothing unless a session is active, so a second call for the same session is ignored.
     */
    public void diactivate(boolean res, String text)
    {
        if (isActive)
        {
        	Com.mainTh.onInToCurrentDisplay();
            Com.cht_Moder = false;
            isActive = false;
            Com.display.setCurrent(Com.mainTh);
            if (backMenuId >= 0)
            {
                int bb = backMenuId;
                MenuManager.instance.textEnterResult(backMenuId, backIndex, res, text);
            }
            if (hideMenu)
                MenuManager.instance.closeMenu();
        }
    }

    /**
     * Ends the session without reporting any result to the menu.
     */
    public void totalExit()
    {
        if (isActive)
        {
            MenuManager.instance.closeMenu();
            Com.mainTh.onInToCurrentDisplay();
            Com.cht_Moder = false;
            isActive = false;
            Com.display.setCurrent(Com.mainTh);
        }
    }

    public void commandAction(Command c, Displayable s)
    {
        // The first branch clears done, so the second test fails for the same call. Commands that
        // arrive while a sender is running are dropped.
        if (c == okCommand && done)
        {
            done = false;
            MessSender ms = new MessSender();
            ms.mode2 = 1;
            new Thread(ms).start();
        }
        if (c == exitCommand && done)
        {
            done = false;
            MessSender ms = new MessSender();
            ms.mode2 = 2;
            new Thread(ms).start();
        }
    }

    public class MessSender implements Runnable
    {
        public int mode2 = 0;

        public void run()
        {
            // The text is read before the status line replaces it, so the player's own text is
            // what gets reported.
            if (mode2 == 1)
            {
                String s = form.getString();
                form.setString("Отправка...");
                diactivate(true, s);
            }
            else if (mode2 == 2)
            {
                String s = form.getString();
                form.setString("Выход...");
                diactivate(false, s);
            }
            // Command handling reopens only after the display switch and the report have finished.
            done = true;
        }
    }
}
