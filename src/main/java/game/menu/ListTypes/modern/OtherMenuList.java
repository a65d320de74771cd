/*
 * Puts a confirm or info dialog in front of quest and item-seller actions, and calls the base
 * action only after the dialog is answered. The select hooks store the chosen quest in
 * currentQuestForIsTake or currentQuestForIsRefuse, then open a dialog with its own option id (258
 * to 262). onYesNoEnterEvent and onOKMenuEvent switch on that id. They call the base method on the
 * confirming answer and otherwise return to menu 190, 191 or 196. Buy and rebuy confirmations read
 * the item index from itemsSellerBuyItemInd and itemsSellerReBuyItemInd.
 */
package game.menu.ListTypes.modern;

import game.hero.InventoryItem;
import game.hero.Strategist;
import game.menu.ListTypes.OtherBaseMenuList;
import game.menu.MenuSupport;
import game.quests.QuestInPlayer;
import game.quests.QuestSingle;
import game.quests.QuestSingleState;

import java.util.Vector;

import legacy.StrategGraphic;

public class OtherMenuList extends OtherBaseMenuList {
    /**
     * Set in onSelectQuestCanTake and read when option 258 is answered; it is not reset after use.
     */
    private QuestSingleState currentQuestForIsTake=null;
    /**
     * Set only for refusable quests in onSelectQuestInPlayer, and read when option 259 is
     * answered.
     */
    private QuestInPlayer currentQuestForIsRefuse=null;
    public OtherMenuList(){
    }
    public OtherMenuList(int _menuval,int _LeftBackEnterButtonOptions,String _listString){
        super(_menuval,_LeftBackEnterButtonOptions,_listString);
    }
    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int _curMenuId) {
        Vector ret;
        switch(_curMenuId){
            case 190:
                // Clearing before the base build drops skips left from an earlier build, and
                // position 0 of menu 190 is then always hidden.
                this.clearSkips();
                ret=super.onGenerateItemsAndSkipsEvent(_curMenuId);
                this.addSkip(0);
            break;
            default:
                ret=super.onGenerateItemsAndSkipsEvent(_curMenuId);
        }
        return ret;
    }
    @Override
    protected void onGenerateHintEvent(int _curMenuId, int selId) {
        switch(_curMenuId){
            case 190:
                // Menus 190 and 196 always take the hint of item 0, whatever is selected, so their
                // hint does not change as the selection moves.
                super.onGenerateHintEvent(_curMenuId,0);
            break;

            case 191:
                this.showTopHintText("Sold Items");
            break;

            case 196:
                super.onGenerateHintEvent(_curMenuId,0);
            break;
            default:
                super.onGenerateHintEvent(_curMenuId,selId);
        }
    }
    @Override
    protected void onSelectQuestInPlayer(QuestInPlayer questInPlayer, boolean bSoft){
        QuestSingle questSingle=questInPlayer.questSingle;
        StrategGraphic strateg = questSingle.getStrategToDraw(questInPlayer);
        int[][] mobs=questSingle.getMobsToDraw();
        // A refusable quest gets a yes/no dialog under option 259; any other quest gets an OK
        // dialog that returns to menu 196. The strateg and mob drawings are enabled only when they
        // are non-null.
        if(questSingle.refusable){
            currentQuestForIsRefuse=questInPlayer;
            showYesNoMenu(259,questSingle.getDescription(Strategist.instance,questInPlayer, null),strateg!=null,strateg,false,-1,-1,mobs!=null,mobs);
        }else{
            showOKMenuWithBackMenu(196,questSingle.getDescription(Strategist.instance,questInPlayer, null),strateg!=null,strateg,false,-1,-1,mobs!=null,mobs);
        }
    }
    @Override
    protected void onSelectQuestCanTake(QuestSingleState questSingleState){
        currentQuestForIsTake=questSingleState;
        QuestSingle questSingle=questSingleState.questSingleCache;
        StrategGraphic strateg = questSingle.getStrategToDraw(null);
        int[][] mobs=questSingle.getMobsToDraw();
        // With showYesNo false, no dialog is shown: the answer handler is called directly with
        // yes, so the quest is taken at once.
        if(questSingle.showYesNo){
            showYesNoMenu(258,questSingle.getDescription(Strategist.instance,null, questSingleState),strateg!=null,strateg,false,-1,-1,mobs!=null,mobs);
        }else{
            onYesNoEnterEvent(258, true);
        }
    }
    @Override
    protected void onSelectItemSellerBuyItem(int itemID){
        InventoryItem inventoryItem = MenuSupport.instance.itemsSellerItems[itemID];
        // An item with count 0 only gets an OK dialog under option 260, which leads back to menu
        // 190; otherwise yes/no dialog 261 can confirm the purchase.
        if(inventoryItem.count==0){
            inventoryItem.showOKMenu(this,260,this.getItemSellerInventoryItemExtendedDescription());
        }else{
           inventoryItem.showYesNoMenu(this,261,this.getItemSellerInventoryItemExtendedDescription());
        }

    }
    @Override
    protected void onSelectItemSellerRebuyItem(int itemID){
        InventoryItem inventoryItem=MenuSupport.instance.itemsSellerSoldItems[itemID];
        inventoryItem.showYesNoMenu(this,262,this.getItemSellerInventoryItemExtendedDescription());
    }

    @Override
    protected void onYesNoEnterEvent(int _curMenuId,boolean _b) {
        switch(_curMenuId){
            case 258:
                // Option 258: yes passes the stored quest to the base take, and no returns to
                // quest menu 196.
                if(_b){
                    super.onSelectQuestCanTake(currentQuestForIsTake);
                }else{
                    this.showListMenu(196);
                }
            break;
            case 259:
                // Option 259 acts on the negative answer: no calls the base select with bSoft true
                // for the stored quest, while yes only returns to menu 196.
                if(!_b){
                    super.onSelectQuestInPlayer(currentQuestForIsRefuse,true);
                }else{
                    this.showListMenu(196);
                }
            break;
            case 261:
                // A no answer returns to seller list 190 for buying, or to sold-items list 191 for
                // rebuying.
                if(_b)
                    super.onSelectItemSellerBuyItem(this.itemsSellerBuyItemInd);
                else
                    this.showListMenu(190);
            break;
            case 262:
                if(_b)
                    super.onSelectItemSellerRebuyItem(this.itemsSellerReBuyItemInd);
                else
                    this.showListMenu(191);
            break;

            default:super.onYesNoEnterEvent(_curMenuId,_b);
        }
    }
    @Override
    public void onOKMenuEvent(int _backMenuButtonOptions) {
        switch(_backMenuButtonOptions){
            // Option 260 is the OK dialog for an item whose count is 0; closing it returns to
            // seller menu 190.
            case 260:
                this.showListMenu(190);
            break;
            default:super.onOKMenuEvent(_backMenuButtonOptions);
        }
    }

    @Override
    protected boolean onIsIgnoreYesNoForQuestTake(){
        return true;
    }
    @Override
    protected boolean onIsBuyItemsOneByOne(){
        return true;
    }
    @Override
    protected boolean onIsIgnoreYesNoForBuyItem(){
        return true;
    }
    @Override
    protected boolean onIsIgnoreYesNoForReBuyItem(){
        return true;
    }
}
