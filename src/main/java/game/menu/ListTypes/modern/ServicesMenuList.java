/*
 * Builds and handles shop menu 37. onGenerateItemsAndSkipsEvent lists the optional custom-payment
 * entries, then native bundles, then one crystal-to-gold exchange per pack in GamePlayConstants,
 * then three fixed entries. onListClickEvent checks the same conditions in the same order to map a
 * position back to its action. A gold exchange stores the pack index in a static field and reaches
 * onDelegated, either directly or through suggestBuyCrystals when crystals are short. onDelegated
 * opens a dialog under option 254, and a yes answer sends a network request with that index. Both
 * dialog types under 254 end back on menu 37.
 */
package game.menu.ListTypes.modern;

import com.welvoto.framework.FrameWork;

import core.Mystery;
import core.delegates.Delegate;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.hero.Strategist;
import game.menu.ListTypes.ServicesBaseMenuList;
import game.menu.MenuSnapshotDelegate;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;

import java.util.Vector;

public class ServicesMenuList extends ServicesBaseMenuList {
    public static ServicesBaseMenuList createForRegAsServicesMenu(){
        // Passes an empty String[] because menu 37 builds its items in
        // onGenerateItemsAndSkipsEvent rather than from a list given here.
        return new ServicesMenuList(37,0,new String[0]);
    }
    private ServicesMenuList(int _menuval,int _LeftBackEnterButtonOptions,String[] _listInts){
        super(_menuval,_LeftBackEnterButtonOptions,_listInts);
        switch(_menuval){
            case 37:{
                Vector vector0=Mystery.vectorFromString("\u0262\u0263SHOP");
                this.hints=vector0;
            }break;
        }
    }
    public ServicesMenuList(int _menuval,int _LeftBackEnterButtonOptions,String _listString){
        super(_menuval,_LeftBackEnterButtonOptions,_listString);
    }


    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int _curMenuId) {
        Vector ret;
        switch(_curMenuId){
            case 37:{
                // A new list is built on each call; the order of the groups here must match the
                // counting in onListClickEvent, or clicks reach the wrong action.
                ret= new Vector();
                if(this.isCustomPaymentsAvailable()){
                    if(this.isCustomPayment2PayEnabled())
                        ret.addElement("+\u027e\u027fКристаллы (все способы, все страны - xsolla.com)");
                    if(this.isCustomPaymentNextPayEnabled())
                        ret.addElement("+\u027e\u027fКристаллы (5% скидки за опт - nextpay.ru)");
                }
                if(this.isNativePaymentsAvailable()){
                    // Bundles are initialized before use; if nativeBundles is still null, no
                    // bundle entries are added.
                    this.tryInitNativeBundles();
                    if(this.nativeBundles!=null){
                        for(int n=0;n<this.nativeBundles.length;n++){
                            ret.addElement(Mystery.stringFormat("\u027e\u027f% (%)",new String[]{String.valueOf(this.nativeBundles[(n)].crys),this.nativeBundles[(n)].costText}));
                        }
                    }
                }
                int x;
                // The give and spend arrays are read with the same index, so the spend array must
                // be at least as long as the give array.
                for(x=0;x<GamePlayConstants.c_service_crys_to_gold_exchange_give_gold.length;x++){
                    int giveGold=GamePlayConstants.c_service_crys_to_gold_exchange_give_gold[x],spendCrys=GamePlayConstants.c_service_crys_to_gold_exchange_spend_crys[x];
                    ret.addElement(Mystery.stringFormat("\u027c\u027d% (\u027e\u027f%)",new String[]{String.valueOf(giveGold),String.valueOf(spendCrys)}));
                }
                ret.addElement("Change Body");
                ret.addElement("Change Skin");
                ret.addElement("Enlarge Inventory");
            }break;
            default:
                ret=super.onGenerateItemsAndSkipsEvent(_curMenuId);
        }

        return ret;
    }

    @Override
    protected void onListClickEvent(int _curMenuId,int _curItemId) throws Exception {
        switch(_curMenuId){
            case 37:{
                // item positions follow the order built in onGenerateItemsAndSkipsEvent
                int x=0;
                // x tracks list positions in build order and is post-incremented at each check.
                // Example: with both custom payments on, two bundles and three gold packs,
                // positions 0 and 1 are payments, 2 and 3 bundles, 4 to 6 packs, and 7 to 9 body,
                // skin and inventory.
                if(this.isCustomPaymentsAvailable()){
                    if(this.isCustomPayment2PayEnabled()){
                        if(_curItemId==x++){
                            // The base handler knows these actions as items 1 and 2 of menu 37, so
                            // local positions are translated to those fixed numbers; break leaves
                            // the switch before later checks.
                            super.onListClickEvent(37,1);
                            break;
                        }
                    }
                    if(this.isCustomPaymentNextPayEnabled()){
                        if(_curItemId==x++){
                            super.onListClickEvent(37,2);
                            break;
                        }
                    }
                }
                if(this.nativeBundles!=null){
                    for(int n=0;n<this.nativeBundles.length;n++){
                        if(_curItemId==x++){
                            // A bundle purchase returns at once; the info dialog is not shown
                            // because onIsShowNativePaymentInfoDialog returns false in this class.
                            FrameWork.getInstance().buyNativeBundle(this.nativeBundles[n]);
                            if(this.onIsShowNativePaymentInfoDialog()){
                                this.showOKMenu(229,"Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут.");
                            }
                            return;
                        }
                    }
                }

                for(int b=0;b<GamePlayConstants.c_service_crys_to_gold_exchange_give_gold.length;b++){
                    if(_curItemId==x++){
                        // The pack index is saved before either path because onDelegated and the
                        // later network request read it from this field, not from the click.
                        deleageBuyGoldPackIndex=b;
                        int cost=GamePlayConstants.c_service_crys_to_gold_exchange_spend_crys[b];
                        // If the pack costs more crystals than the player holds,
                        // suggestBuyCrystals gets a delegate that runs DELEGATE_BUY_GOLD and a
                        // menu-snapshot delegate; otherwise the exchange dialog opens directly.
                        if(GamePlayConstants.c_service_crys_to_gold_exchange_spend_crys[b]>Strategist.instance.GP_Crystals){
                            this.suggestBuyCrystals(new Delegate(this,DELEGATE_BUY_GOLD),new Delegate(new MenuSnapshotDelegate(this),0), cost);
                        }else{
                            onDelegated(DELEGATE_BUY_GOLD);
                        }
                        return;
                    }
                }

                // The last three positions map to base items 9 and 8 and to the inventory dialog;
                // a position past them does nothing.
                if(_curItemId==x++){
                    super.onListClickEvent(37,9);
                }else
                if(_curItemId==x++){
                    super.onListClickEvent(37,8);
                }else
                if(_curItemId==x++){
                    this.TryShowBuyInventory(true);
                }
            }break;
            default: super.onListClickEvent(_curMenuId, _curItemId);
        }

    }

    private static final int DELEGATE_BUY_GOLD = 1;
    /**
     * Static, so it is shared by every instance; it carries the pack index from the click to
     * onDelegated and then into the request sent on yes.
     */
    private static int deleageBuyGoldPackIndex;
    @Override
    public void onDelegated(int _i){
        // The base handler runs first for every id; only DELEGATE_BUY_GOLD gets extra handling
        // here.
        super.onDelegated(_i);
        switch(_i){
            case(DELEGATE_BUY_GOLD):
                int cost=GamePlayConstants.c_service_crys_to_gold_exchange_spend_crys[deleageBuyGoldPackIndex];
                int goldReturn=GamePlayConstants.c_service_crys_to_gold_exchange_give_gold[deleageBuyGoldPackIndex];
                // The shortfall is checked again here because this may run after the crystal
                // suggestion. Example: cost 50 with 30 crystals gives costDiff 20 and an OK dialog
                // showing it, while 50 or more crystals gives the yes/no offer.
                int costDiff=cost-Strategist.instance.GP_Crystals;
                if(costDiff>0){
                    this.showOKMenu(254,Mystery.stringFormat("\u027c\u027d% for \u027e\u027f%\nNot enough \u027e\u027f%",new String[]{String.valueOf(goldReturn),String.valueOf(cost),String.valueOf(costDiff)}));
                }else{
                    this.showYesNoMenu(254,Mystery.stringFormat("Get \u027c\u027d% for \u027e\u027f%?",new String[]{String.valueOf(goldReturn),String.valueOf(cost)}));
                }
            break;
        }

    }
    @Override
    public void onOKMenuEvent(int _backMenuButtonOptions){
        switch(_backMenuButtonOptions){
            case 254:{
                this.showListMenu(37);
            }break;
            default:super.onOKMenuEvent(_backMenuButtonOptions);
        }
    }
    @Override
    protected void onYesNoEnterEvent(int _curMenuId,boolean _b) throws Exception {
        switch(_curMenuId){
            case 254:
            {
                if(_b){
                    // The progress bar is stopped in a finally block. An exception while reading
                    // the reply is caught, so it doesn't leave the bar running.
                    game.commons.Com.PrBarTh.Set(true);
                    try{
                    NetRequest request=new NetRequest();
                    // The request carries header 1456100 and the pack index, and the reply is read
                    // from request.dis right after sendRequest. Code 1456101 applies the following
                    // stream data and shows "Success", code 1456102 shows "Not enough crystals",
                    // and any other code shows nothing.
                    request.writeHeader(1456100);
                    request.dos.writeInt(deleageBuyGoldPackIndex);
                    game.commons.Com.sendRequest(request);
                    try{
                       int ret=request.dis.readInt();
                       if(ret==1456101){
                           IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                           GameCommons.instance.showFloatText("Success");
                       }else if(ret==1456102){
                           GameCommons.instance.showFloatText("Not enough crystals",2000);
                       }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    }finally{
                    Com.PrBarTh.Stop();
                    }
                }
                // Runs after either answer, once the progress bar has stopped, so both answers end
                // on the shop menu.
                this.showListMenu(37);
            }break;
            default:super.onYesNoEnterEvent(this.curMenuId,_b);
        }
    }

    @Override
    protected boolean onIsShowNativePaymentInfoDialog() {
        return false;
    }
    @Override
    public void showCountChangeCrystals(boolean isFromGame){
        super.showCountChangeCrystals(isFromGame);
    }
}
