/*
 * Drives the market screens: a home list (100) opening new lots (101), the player's own lots
 * (102), a three-entry history (103) and search results (104). Building each list fetches its
 * contents from the server. For 101, 102 and 104 this fills the static marketLots array, which the
 * hint and click handlers then index by list position. Clicking a lot stores it in curLot and
 * opens a yes/no dialog that sends the return or buy request. The search state is static, and
 * while searchId is non-negative, search results report back through
 * ServicesBaseMenuList.suggestBuyItemResult.
 */
package game.menu.ListTypes;

import core.Mystery;
import core.delegates.Delegate;

import game.commons.Com;
import game.commons.GameCommons;
import game.hero.InventoryItem;
import game.hero.Strategist;
import game.menu.MenuList;
import game.menu.MenuSnapshotDelegate;
import game.network.NetRequest;

import java.util.Vector;

public class MarketMenuList extends MenuList
{
    /**
     * Index matched in onDelegated to open the buy confirmation; it is used when the player has
     * enough money and also as the delegate handed to suggestBuyGold.
     */
    public final static int DELEGATE_BUY_LOT     = 0x01;

    /**
     * Only a list built with id 100 gets hints, four texts in the order of the four home entries
     * handled in onListClickEvent.
     */
    public MarketMenuList( int id, int backMenu, String list )
    {
        super( id, backMenu, list );

        switch( id ) {
            case 100: //MARKET
                hints = Mystery.vectorFromString("Посмотри на новые товары|Список того что ты выставил на продажу. Тут ты можешь забрать вещь|Твои покупки, продажи, и возвраты|Введи часть названия товара (например ВЕКС, ПРЕД, или СУН)" );
                break;
        }
    }

    /**
     * One lot read from the server: name is the list line, info the top hint, id and usesCount are
     * sent back in return and buy requests, and cost is compared with GP_Money and shown in the
     * confirmation.
     */
    public static class MarketLot {
        public String name;
        public String info;
        public int id;
        public int usesCount;
        public int cost;
        public InventoryItem item;

        public MarketLot( String name, String info, int id, int count, int cost, InventoryItem item )
        {
            this.name = name;
            this.info = info;
            this.id = id;
            this.usesCount = count;
            this.cost = cost;
            this.item = item;
        }
    }

    /**
     * While showing results of a search by id, Back reports whether the needed count was reached
     * instead of going up the menu tree; needing 3 and buying a lot of 3 leaves 0, so true is
     * passed.
     */
    protected void goBack()
    {
        if( curMenuId == 104 && searchId >= 0 )
            ServicesBaseMenuList.suggestBuyItemResult( searchNeedCount <= 0 );
        else
            super.goBack();
    }

    /**
     * When the market was opened from the game menu, the home list's back target becomes -2; every
     * other case keeps the superclass result.
     */
    protected int onGenerateBackIdEvent( int menuid )
    {
        if(  menuid == 100 && GameCommons.instance.isFromGameMenu )
            return -2;

        return super.onGenerateBackIdEvent( menuid );
    }

    /**
     * For 103 the highlighted row picks which history string is shown; for lot lists the lot's
     * info is shown, plus a monster or strategist picture when its item has one.
     */
    protected void onGenerateHintEvent( int menuid, int item )
    {
        super.onGenerateHintEvent( menuid, item );

        switch( menuid ) {
            case 103:   switch (item) {
                case 0: this.showTopHintText(this.sells); break;
                case 1: this.showTopHintText(this.backs); break;
                case 2: this.showTopHintText(this.buys); break;

            } break;

            case 101: //NEW
            case 102: //MY
            case 104: {   //FOUND
                // An empty result array would make marketLots[item] throw, so a fixed text is
                // shown instead.
                if( marketLots.length == 0 ) {
                    this.showTopHintText("Ничего не найдено");
                } else {
                    MarketLot curLot =  marketLots[ item ];
                    this.showTopHintText( curLot.info );
                    if (curLot.item.drawMob) this.showMonster(curLot.item.drawMobHead, curLot.item.drawMobBody);
                    if (curLot.item.hasStrategGraphic()) this.showStrateg(curLot.item.createStrategGraphic());
                }
            } break;
        }
    }

    /**
     * Runs when a list is built. Each network case sets the progress bar before the try and stops
     * it after the catch, so the bar is cleared even when reading the reply throws.
     */
    protected Vector onGenerateItemsAndSkipsEvent( int menuid )
    {
        Vector vect = super.onGenerateItemsAndSkipsEvent( menuid );

        switch( menuid ) {
            case 103://Load sells, backs and buys info
            {
                Com.PrBarTh.Set(true);

                NetRequest request = new NetRequest();
                try {
                    request.writeHeader( 3110200 );

                    Com.sendRequest( request );

                    // On any other reply code the three strings keep their previous values, empty
                    // at first.
                    if( request.dis.readInt() == 3110201 ) {

                        this.sells = request.dis.readUTF();
                        this.backs = request.dis.readUTF();
                        this.buys = request.dis.readUTF();
                    }
                } catch( Exception e ) { e.printStackTrace(); }

                Com.PrBarTh.Stop();
            } break;

            case 101: //NEW
            case 102: //MY
            case 104: { //FOUND

                Com.PrBarTh.Set(true);

                NetRequest request = new NetRequest();
                try {
                    // Each lot list writes its own header and remembers the one reply code it
                    // accepts.
                    int respId = 0;
                    if( menuid == 102 ) {
                        request.writeHeader( 3110100 );
                        respId = 3110101;
                    }

                     if( menuid == 104 ) {
                        request.writeHeader( 3110300 );
                         // The boolean tells the server which key follows: the long searchId when
                         // one is set, otherwise the typed text.
                         if( searchId > -1 ) {
                             request.dos.writeBoolean( true );
                             request.dos.writeLong( searchId );
                         } else {
                             request.dos.writeBoolean( false );
                             request.dos.writeUTF( search );
                         }
                        respId = 3110301;
                    }

                    if( menuid == 101 ) {
                        request.writeHeader( 3110000 );
                        respId = 3110001;
                    }

                    Com.sendRequest( request );

                    int resp = request.dis.readInt();

                    if( resp == respId ) {
                        // Reply layout is a count, then for each lot its name, description and
                        // item, then three ints. Arguments are evaluated left to right, so the
                        // ints land in id, usesCount and cost in that order.
                        this.marketLots = new MarketLot[ request.dis.readInt() ];
                        for( int i = 0; i < marketLots.length; i ++ ) {
                            String name = request.dis.readUTF();
                            String desc = request.dis.readUTF();
                            InventoryItem item = new InventoryItem( request.dis );
                            this.marketLots[ i ] = new MarketLot(name, desc, request.dis.readInt(), request.dis.readInt(), request.dis.readInt(), item  );
                            // Each lot's name is one list line, so list position i in later events
                            // maps to marketLots[i].
                            vect.addElement( marketLots[i].name  );
                        }

                        // An empty result shows no list. A search by id reports its result
                        // directly; otherwise OK dialog 205 leads back to home through
                        // onOKMenuEvent.
                        if( marketLots.length == 0 )
                        {
                            vect.addElement("Ничего не найдено");
                            if (menuid == 104 && searchId >= 0) {
                                this.showFloatMessage("Ничего не найдено");
                                ServicesBaseMenuList.suggestBuyItemResult(searchNeedCount <= 0);
                            } else this.showOKMenu(205, "Ничего не найдено");
                            vect = MenuList.LIST_IGNORE;
                        }

                    } else {
                        if( menuid == 104 && searchId >= 0 )
                            ServicesBaseMenuList.suggestBuyItemResult( searchNeedCount <= 0 );
                        else this.showListMenu( 100 );
                        vect = MenuList.LIST_IGNORE;
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                }

                Com.PrBarTh.Stop();
            } break;
        }

        return vect;
    }

    protected void onListClickEvent( int menuid, int item ) throws Exception
    {
        switch( menuid ) {
            case 100://HOME
                switch( item ) {
                    case 0: this.showListMenu( 101 ); break;
                    case 1: this.showListMenu( 102 ); break;
                    case 2: this.showListMenu( 103 ); break;
                    // The entry field is prefilled with the last search text, which persists
                    // because search is static.
                    case 3: this.showTextEnter( 141,  "Введи часть названия товара (например ВЕКС, ПРЕД, или СУН)", search ); break;
                } break;


             case 101: //NEW
             case 102: //MY
             case 104: { //FOUND
                if( marketLots.length == 0 ) return;

                if( menuid == 102 ) { //BACK
                    curLot = marketLots[ item ];
                    this.showYesNoMenu(  143, Mystery.stringFormat( "Вернуть $?", '$', new String[] { curLot.name } )  );
                }

                // prevMarketMenuId remembers 101 or 104 so the same list is rebuilt after dialog
                // 142.
                if( menuid == 104 || menuid == 101 ) { //NEW or FOUND: buy
                    curLot = marketLots[ item ];
                    prevMarketMenuId = menuid;
                    // The check is strictly greater: a cost of 300 with 300 gold goes straight to
                    // the confirmation, while 500 with 300 calls suggestBuyGold with a delegate
                    // back to this list's buy step, a snapshot delegate of this menu and the cost.
                    if( curLot.cost > Strategist.instance.GP_Money ) {
                        ServicesBaseMenuList.suggestBuyGold(
                                new Delegate( this, DELEGATE_BUY_LOT ),
                                new Delegate( new MenuSnapshotDelegate( this ), 0 ),
                                curLot.cost,
                                null
                        );

                    } else onDelegated( DELEGATE_BUY_LOT );

                }
            } break;
        }
    }

    /**
     * The lot name and cost replace the two '$' marks in order.
     */
    public void onDelegated( int backIndex )
    {
        switch( backIndex ) {
            case DELEGATE_BUY_LOT:
                this.showYesNoMenu(  142, Mystery.stringFormat( "Купить $ за $\u027c\u027d?", '$', new String[] { curLot.name, String.valueOf(curLot.cost) } )  );
            break;
        }
    }

    //Search results id
    public static long searchId = -1;
    /**
     * Units still wanted by a search by id. Each successful buy subtracts the item count while
     * searchId is non-negative, and the search counts as satisfied at zero or below.
     */
    public static int searchNeedCount = 0;
    /**
     * Last typed search text, kept across menu instances.
     */
    private static String search = "";

    /**
     * Confirming switches to text search by resetting searchId to -1 and clears the remembered
     * selection of list 104 before showing it; cancelling returns home.
     */
    protected void onTextEnterEvent( int backIndex, boolean res, String text ) throws Exception
    {
        switch( backIndex ) {
            case 141:
                if( res ) {
                    search = text;
                    searchId = -1;
                    this.setLastSelectedListElForced( 104, -1 );
                    this.showListMenu( 104 );
                    return;
                }
                this.showListMenu( 100 );
            break;
        }
    }

    protected void onOKMenuEvent( int backIndex )
    {
        switch( backIndex ) {
            // Dialog 205 follows an empty lot list and leads back to the market home.
            case 205: this.showListMenu( 100 ); break;
        }
    }

    /**
     * Dialog 143 returns a lot and 142 buys one. Both send curLot's id and usesCount and, on the
     * matching reply, reload the strategist from the rest of the reply. Either answer then
     * rebuilds the list, which fetches fresh lots from the server.
     */
    protected void onYesNoEnterEvent( int backIndex, boolean res ) throws Exception
    {
        switch( backIndex ) {
            case 143:
                if( res ) {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try {
                        request.writeHeader( 3110600 );
                        request.dos.writeInt( curLot.id );
                        request.dos.writeInt( curLot.usesCount );
                        Com.sendRequest( request );
                        if( request.dis.readInt() == 3110601 ) {
                            Com.loadStrategWithTrophy( request );
                            this.showFloatMessage( "Success" );
                        } else this.showFloatMessage( "Провал!" );
                    } catch( Exception e ) { e.printStackTrace(); }
                    Com.PrBarTh.Stop();
                    this.showListMenu( 102 );
                } else
                    this.showListMenu( 102 );
            break;
        case 142:
                if( res ) {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try {
                        request.writeHeader( 3110500 );
                        request.dos.writeInt( curLot.id );
                        request.dos.writeInt( curLot.usesCount );
                        Com.sendRequest( request );
                        if( request.dis.readInt() == 3110501 ) {
                            Com.loadStrategWithTrophy( request );
                            // Needing 5 and buying an item of count 2 leaves 3, so a later Back
                            // still reports the need as unmet.
                            if( searchId >= 0 ) searchNeedCount -= curLot.item.count;
                            this.showFloatMessage( "Success" );
                        } else this.showFloatMessage( "Провал!" );
                    } catch( Exception e ) { e.printStackTrace(); }
                    Com.PrBarTh.Stop();
                    this.showListMenu( prevMarketMenuId );
                } else
                    this.showListMenu( prevMarketMenuId );
                break;
        }
    }

    /**
     * Set when a lot is clicked and read by onDelegated and the yes/no handlers, so those dialogs
     * must follow a click.
     */
    private MarketLot curLot;
    private int prevMarketMenuId;

    /**
     * Static, so shared by every instance; replaced by each successful fetch for 101, 102 or 104.
     */
    private static MarketLot[] marketLots;

    /**
     * Filled by the fetch for list 103 and shown as hints there.
     */
    private String sells = "";
    private String backs = "";
    private String buys = "";
}
