/*
 * Defines the main menu (id 0) and world menu (id 36) by overriding the list hooks of
 * MainBaseMenuList. The two factory methods build these menus, and the constructor picks a hint
 * vector by id. Clicks on menu 0 open other menus by id. Clicks on menu 36 open OK dialogs under
 * option 255, and onOKMenuEvent sends 255 back to menu 36, so those dialogs return to the world
 * menu. Menu 71 takes its items from the base class with fixed positions skipped and a fixed top
 * hint. Other ids fall through to the base class.
 */
package game.menu.ListTypes.modern;

import core.Mystery;

import game.chat.Chat;
import game.commons.GameCommons;
import game.menu.ListTypes.MainBaseMenuList;
import game.menu.MenuGameCustom;
import game.menu.MenuSupport;

import java.util.Vector;

public class MainMenuList extends MainBaseMenuList {
    public static MainBaseMenuList createMainMenuForReg(){
        // Menu 0 with back option -2; the item string has five '|'-separated entries, matching the
        // five item cases 0 to 4 handled for menu 0 in onListClickEvent.
        return new MainMenuList(0,-2,"\u0262\u0263SHOP|\u025a\u025bLIVE|\u025e\u025fHERO|\u028e\u028fCLAN|\u0264\u0265");
    }
    public static MainBaseMenuList createWorldMenuForReg(){
        // World menu 36; its four entries line up with item cases 0 to 3 for menu 36 in
        // onListClickEvent.
        return new MainMenuList(36,0,"Rankings|Game News|Activity Log|Battle TV");
    }
    public MainMenuList(){
    }
    public MainMenuList(int _menuval,int _LeftBackEnterButtonOptions,String _listString){
        super(_menuval,_LeftBackEnterButtonOptions,_listString);
        // Only ids 0 and 36 get a hint vector here; for any other id, hints keeps whatever the
        // base constructor left.
        switch(_menuval){
            case 0:{
                Vector vector0=Mystery.vectorFromString("Main Menu");
                this.hints=vector0;
            }break;
            case 36:
                Vector vectorhint=Mystery.vectorFromString("\u025a\u025bLIVE");
                this.hints=vectorhint;
            break;
        }
    }
    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int _curMenuId) {
        Vector ret;
        switch(_curMenuId){
            // Menu 71 keeps the base-generated items but hides positions 1, 2, 5 to 11 and 13 to
            // 15, so only positions 0, 3, 4 and 12 remain; item 0 is handled locally in
            // onListClickEvent.
            case 71:
                ret=super.onGenerateItemsAndSkipsEvent(_curMenuId);
                this.addSkip(1);
                this.addSkip(2);
                this.addSkip(5);
                this.addSkip(6);
                this.addSkip(7);
                this.addSkip(8);
                this.addSkip(9);
                this.addSkip(10);
                this.addSkip(11);
                this.addSkip(13);
                this.addSkip(14);
                this.addSkip(15);
            break;
            default:
                ret=super.onGenerateItemsAndSkipsEvent(_curMenuId);
        }
        return ret;
    }
    @Override
    protected void onGenerateHintEvent(int _curMenuId, int selId) {
        switch(_curMenuId){
            case 71:
                this.showTopHintText("\u0264\u0265");
            break;
            default:
                super.onGenerateHintEvent(_curMenuId,selId);
        }
    }

    @Override
    protected void onListClickEvent(int _curMenuId,int _curItemId) throws Exception {
        switch(_curMenuId){
            // Items of menu 0 map to menu ids: 0 opens the services menu 37, 1 the world menu 36,
            // 3 menu 48 and 4 menu 71, while item 2 opens the items menu.
            case 0:
                switch(_curItemId){
                    case 0:{
                        showListMenu(37);
                    }break;
                    case 1:{
                        showListMenu(36);
                    }break;
                    case 2:{
                        MenuGameCustom.instantiateItemsMenuList().showMyItemsMenu(true,false);
                    }break;
                    case 3:{
                        this.showListMenu(48);
                    }break;
                    case 4:{
                        this.showListMenu(71);
                    }break;
                }
            break;
            case 36:
                switch(_curItemId){
                   case 0:{
                     // Option 255 routes back to menu 36 through onOKMenuEvent below.
                     this.showOKMenu(255,"Under construction");
                    }break;
                   case 1:{
                    // The length check keeps an empty helpTexts array from throwing; when it is
                    // empty the click does nothing.
                    if(MenuSupport.instance.helpTexts.length>0)
                        this.showOKMenu(255,MenuSupport.instance.helpTexts[0]);
                   }break;
                   case 2:{
                       // An empty flow text is replaced by a placeholder so the OK dialog never
                       // shows a blank message.
                       Chat.instance.startPrivateChat(-1,true);
                       String text=Chat.instance.createChatFlowText(2,true,false,false);
                       if(text.length()==0)
                           text="No Activity";
                      this.showOKMenu(255, text);
                   }break;
                   case 3://Battle TV
                       // Battle TV is forwarded to the base handler as item 8 of menu 36, so the
                       // base class's numbering applies there, not this list's position 3.
                       super.onListClickEvent(_curMenuId,8);
                }
            break; case 71:
                switch(_curItemId){
                    case 0:{
                          // At least two help texts are needed because index 1 is read; with fewer
                          // the click does nothing. The dialog returns to menu 71 as its back
                          // menu.
                          if(MenuSupport.instance.helpTexts.length>=2)
                                this.showOKMenuWithBackMenu(_curMenuId,MenuSupport.instance.helpTexts[1]);
                    }break;
                    default:
                        super.onListClickEvent(_curMenuId,_curItemId);
                }

            break;
            default:
                super.onListClickEvent(_curMenuId,_curItemId);
        }
    }
    @Override
    public void showWorldMapMenu(boolean bFromGame){
        // The flag is only set here, never cleared, so with bFromGame false it keeps its earlier
        // value.
        if(bFromGame){
            GameCommons.instance.isFromGameMenu = true;
        }
        this.showListMenu(36);
    }
    @Override
    protected void onOKMenuEvent(int _backMenuButtonOptions) {
        switch(_backMenuButtonOptions){
            case 255:
                this.showListMenu(36);
                break;
            default:
                super.onOKMenuEvent(_backMenuButtonOptions);
        }
    }
}
