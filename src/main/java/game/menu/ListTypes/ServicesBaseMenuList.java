/*
 * Drives the in-game services menus where the player spends crystals: buying crystals, exchanging
 * crystals for gold, premium status, protection, inventory space, skill reset, body type change
 * and pet renaming. A click in a list opens a number-entry or yes/no dialog. Confirming it checks
 * the local crystal balance, sends a request on a NetRequest, reads an int reply code, and on one
 * code applies the rest of the reply stream through IndirectNetworkHandler. Static fields keep
 * state between dialogs: the chosen counts, the premium type, the loaded payment bundles, and the
 * success/back delegates of the "suggest buy" prompts. Each prompt handler clears its delegates
 * after running one of them.
 */
package game.menu.ListTypes;

import com.welvoto.framework.FrameWork;
import com.welvoto.framework.NativePaymentBundle;

import core.Mystery;
import core.delegates.Delegate;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.hero.ItemSimple;
import game.hero.Strategist;
import game.menu.MenuGameCustom;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.menu.MenuSnapshotDelegate;
import game.menu.MenuSupport;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ServicesBaseMenuList extends MenuList
{
	protected ServicesBaseMenuList( int menuId, int backMenuId, String[] list )
	{
		super( menuId, backMenuId, list );
	}
	
	/**
	 * For menu 82 the constructor builds the hint list from a '|'-joined string through
	 * Mystery.vectorFromString. Other menu ids keep whatever the parent constructor set.
	 */
	protected ServicesBaseMenuList( int menuId, int backMenuId, String nestedMenuHead )
	{
		super( menuId, backMenuId, nestedMenuHead );
		
		switch ( menuId )
		{
		case 82: // /// choose gender !!!
			hints = Mystery.vectorFromString( "Choose body type" + '|' + "Choose body type" );
			break;
		}
	}
	
	/**
	 * While isFromGameMenu is set, the back target is -2 instead of the parent's choice.
	 * showCountChangeCrystals(true) is what sets that flag.
	 */
	@Override
        protected int onGenerateBackIdEvent( int curMenuId )
	{
		return GameCommons.instance.isFromGameMenu ? -2 : super.onGenerateBackIdEvent( curMenuId );
	}
	
	/**
	 * OK 149, 150 and 229 are info boxes shown after a payment or SMS step, and each returns to
	 * the services list 37. Cases 232 and 233 also clear both delegates of their suggestion, so a
	 * later prompt never runs a stale callback.
	 */
	@Override
	public void onOKMenuEvent( int menuIndex )//ok
	{
		switch ( menuIndex )
		{
		case 149: case 150: case 229: { showListMenu( 37 ); } break;
			
		case 232: ///sugest buy crystals success menu
		{
			if ( sugestBuyCrystalsSuccessDelegate != null ) { sugestBuyCrystalsSuccessDelegate.execute(); }
			else { closeMenu(); }
			sugestBuyCrystalsBackDelegate    = null; 
			sugestBuyCrystalsSuccessDelegate = null;
		}
		break;
		
		case 233: ///sugest buy gold success menu
		{
			if ( sugestBuyGoldBackDelegate != null ) { sugestBuyGoldBackDelegate.execute(); }
			else { closeMenu(); }
			sugestBuyGoldBackDelegate    = null; 
			sugestBuyGoldSuccessDelegate = null;
		}
		break;
		}
	}
	
	/**
	 * For the payment-method lists 230 and 231, back runs the stored back delegate, or closes the
	 * menu if none is set. It then clears both delegates of that suggestion. Every other menu uses
	 * the parent's behaviour.
	 */
	@Override
	protected void goBack()
	{
		switch ( curMenuId )
		{
		case 230: ///sugest buy crystals menu
		{
			if ( sugestBuyCrystalsBackDelegate != null ) { sugestBuyCrystalsBackDelegate.execute(); }
			else { closeMenu(); }
			sugestBuyCrystalsBackDelegate    = null; 
			sugestBuyCrystalsSuccessDelegate = null;
		}
		break;
		
		case 231: ///sugest buy gold menu
		{
			if ( sugestBuyGoldBackDelegate != null ) { sugestBuyGoldBackDelegate.execute(); }
			else { closeMenu(); }
			sugestBuyGoldBackDelegate    = null; 
			sugestBuyGoldSuccessDelegate = null;
		}
		break;
						
		default: { super.goBack(); }
		}
	}
	
	/**
	 * Handles each confirmation dialog. The pattern is: on yes, check the local crystal balance,
	 * start the progress bar, send the request and read the int reply code. One code applies the
	 * remaining stream and the other shows a shortage message; any other code is ignored. The
	 * progress bar is then stopped. Reply-reading failures are printed and swallowed, so the
	 * progress bar still stops and the menu still moves on.
	 */
	@Override
	protected void onYesNoEnterEvent( int menuIndex, boolean Res ) throws Exception//yesno
	{
		switch ( menuIndex )
		{
		case 151: ///sms dialog
		{
			if ( Res )
			{
				// If the SMS cannot be sent from the device, an OK box 150 gives the manual text
				// and number. The early return skips menu 37, because OK 150 itself leads back
				// there.
				if ( !Com.sendSMS( Com.c_SMS_number, Com.smsText ) )
				{
					showOKMenu( 150, "Автоматическая отправка смс из игры через этот телефон невозможна.\nЧтобы добавить себе кристаллов, отправь смс:\n\"" 
					            + Com.smsText + "\"\nбез кавычек, на номер\n" + Com.c_SMS_number + "\nСтоимость сообщения " + GamePlayConstants.c_serv_SMS_cost + " без НДС." );
					return;
				}
				if ( Res ) 
				{ 
					// After the SMS is sent, a request with no body is posted and no reply is
					// read. The progress bar only wraps the send.
					Com.PrBarTh.Set( true ); NetRequest req = new NetRequest(); 
					req.writeHeader( 1454000 ); 
					Com.sendRequest( req );
					Com.PrBarTh.Stop(); 
					showFloatMessage( "Отправка смс\nпрошла успешно!" ); 
				}
			}
			else { showFloatMessage( "Отправка смс отменена!" ); }
			showListMenu( 37 );
		}
		break;
		
		// crysCountBuy was stored by the number-entry handler for 161 before this dialog was
		// shown.
		case 154: ///buy gold 4 crystals dialog
		{
			if ( Res ) { exchangeCrysToGold( crysCountBuy ); }
			showListMenu( 37 );
		}
		break;
		
		case 155:
		{
			if ( Res )
			{
				// The balance is checked locally first, and the server can still refuse with its
				// own shortage code. On success the reply stream is applied as updated game state.
				if ( Strategist.instance.GP_Crystals < GamePlayConstants.c_serv_skills ) 
				{ GameCommons.instance.showFloatText( "Not enough crystals", 2000 ); }
				else
				{
					Com.PrBarTh.Set( true ); 
					NetRequest req = new NetRequest(); 
					req.writeHeader( 1457000 );
					// The request body is the single int Com.newg_sprite after the header.
					req.dos.writeInt( Com.newg_sprite ); 
					Com.sendRequest( req ); 
					
					try
					{
						int responce = req.dis.readInt();
						
						switch ( responce )
						{
						case 1457001: 
							IndirectNetworkHandler.instance.loadFromStreamAndApply( req.dis );
							break;
						
						case 1457002:
							GameCommons.instance.showFloatText( "Not enough crystals", 2000 );
							break;
						}
					}
					catch ( Exception e ) { e.printStackTrace(); }
					
					Com.PrBarTh.Stop();
				}
			}
			showListMenu( 37 );
		}
		break;
		
		case 156:
		{
			if ( Res )
			{
				final int countBuy = vipCountBuy;
				// The total is the unit price of the chosen premium type times the count. For
				// example, price 10 and count 3 needs 30 crystals. vipCountBuy and curVipType come
				// from the earlier list click and number entry.
				if ( GamePlayConstants.c_vip_cost[curVipType] * countBuy > Strategist.instance.GP_Crystals )
				{ GameCommons.instance.showFloatText( "Not enough crystals", 2000 ); }
				else
				{
					Com.PrBarTh.Set( true ); 
					NetRequest req = new NetRequest(); 
					req.writeHeader( 6200000 );
					req.dos.writeInt( countBuy );
					// The wire order is an int count followed by a byte type. The reader on the
					// other side must expect the same order.
					req.dos.writeByte( curVipType ); 
					Com.sendRequest( req );
					
					try
					{
						final int responce = req.dis.readInt();
						
						if ( responce == 6200001 ) 
						{ 
							IndirectNetworkHandler.instance.loadFromStreamAndApply( req.dis );
							GameCommons.instance.showFloatText( "Героизм\nдействует!", 3000 );
						}
						else if ( responce == 6200002 ) 
						{ GameCommons.instance.showFloatText( "Not enough crystals", 2000 ); }
					}
					catch ( Exception e ) { e.printStackTrace(); }
					Com.PrBarTh.Stop(); 
				}
			}
			showListMenu( 37 );
		}
		break;
			
		case 157:
		{
			if ( Res )
			{
				// Works the same way as the premium purchase, but with one flat protection price
				// and only the count in the body.
				final int countBuy = protectCountBuy;
				if ( GamePlayConstants.c_protection_cost * countBuy > Strategist.instance.GP_Crystals )
				{ GameCommons.instance.showFloatText( "Not enough crystals", 2000 ); }
				else
				{
					Com.PrBarTh.Set( true ); 
					NetRequest req = new NetRequest(); 
					req.writeHeader( 6201000 );
					req.dos.writeInt( countBuy );
					Com.sendRequest( req );
					try
					{ 
						final int responce = req.dis.readInt();
						
						if ( responce == 6201001 ) 
						{ 
							IndirectNetworkHandler.instance.loadFromStreamAndApply( req.dis );
							GameCommons.instance.showFloatText( "Ты теперь\nв безопасности!", 3000 );
						}
						else if ( responce == 6201002 ) 
						{ GameCommons.instance.showFloatText( "Not enough crystals", 2000 ); }
					}
					catch ( Exception e ) { e.printStackTrace(); }
					Com.PrBarTh.Stop(); 
				}
			}
			showListMenu( 37 );
		}
		break;
			
		// Inventory purchase. bagCountBuy is set either by number entry 164 or to 1 by
		// TryShowBuyInventory(true).
		case 158: ///buy inventory dialog
		{
			if ( Res )
			{
				final int countBuy = bagCountBuy;
				if ( GamePlayConstants.c_inventory_cost * countBuy > Strategist.instance.GP_Crystals )
				{ GameCommons.instance.showFloatText( "Not enough crystals", 2000 ); }
				else
				{
					Com.PrBarTh.Set( true ); 
					NetRequest req = new NetRequest(); 
					req.writeHeader( 6300000 );
					req.dos.writeInt( countBuy );
					Com.sendRequest( req );
					try
					{
						final int responce = req.dis.readInt();
						
						if ( responce == 6300001 ) 
						{ 
							IndirectNetworkHandler.instance.loadFromStreamAndApply( req.dis );
							GameCommons.instance.showFloatText( "Success", 3000 );
						}
						else if ( responce == 6300002 ) 
						{ GameCommons.instance.showFloatText( "Not enough crystals", 2000 ); }
					}
					catch ( Exception e ) { e.printStackTrace(); }
					Com.PrBarTh.Stop();
				}
			}
			showListMenu( 37 );
		}
		break;
		
		// Both body-type dialogs share this handler. A shortage opens the crystal suggestion with
		// a snapshot of this menu as the back target. It returns early so menu 37 is not shown
		// over that prompt.
		case 159: 
		case 160:
		{
			if ( Res )
			{
				if( GamePlayConstants.c_gender_choo_cost > Strategist.instance.GP_Crystals )
				{ suggestBuyCrystals( new Delegate( new MenuSnapshotDelegate( this ), 0 ), GamePlayConstants.c_gender_choo_cost ); return; }
				else
				{
					Com.PrBarTh.Set( true ); 
					NetRequest req = new NetRequest(); 
					req.writeHeader( 4675000 );
					// Dialog 159 sends body type 0 and dialog 160 sends 1, matching list items 0
					// and 1 of menu 82.
					req.dos.writeByte( menuIndex == 159 ? 0 : 1 );
					Com.sendRequest( req );	
					
					try
					{
						final int responce = req.dis.readInt();
						
						switch ( responce )
						{
						case 4675001: 
							IndirectNetworkHandler.instance.loadFromStreamAndApply( req.dis );
							GameCommons.instance.showFloatText( "Body type changed", 3000 );
							break;
								
						case 4675002: 
							GameCommons.instance.showFloatText( "Not enough crystals", 2000 ); 
							break;
						}
					}
					catch ( Exception e ) { e.printStackTrace(); }
					
					Com.PrBarTh.Stop();
				}
			}
			showListMenu( 37 );
		}
		break;
		
		// Answer to the crystal suggestion prompt. When custom payments are enabled, yes opens an
		// external page: the 2Pay one takes precedence over NextPay. Then the success or back
		// delegate runs according to the answer. Otherwise, yes with native payments opens bundle
		// list 230, whose OK box 232 later runs the success delegate. Every other outcome runs the
		// back delegate.
		case 222: ///sugest buy crystals payment method menu
		{
			if ( isCustomPaymentsAvailable() )
			{
				if ( Res )
				{
					// sugestBuyCrysCount is the shortfall computed by suggestBuyCrystals. When it
					// is -1 or otherwise not positive, the payment page is opened without a preset
					// amount.
					if ( isCustomPayment2PayEnabled() ) { open2PayPayment( sugestBuyCrysCount ); }
					else if ( isCustomPaymentNextPayEnabled() ) { openNextPayPayment( sugestBuyCrysCount ); }
				}
				
				Delegate delegate = Res ? sugestBuyCrystalsSuccessDelegate : sugestBuyCrystalsBackDelegate;
				
				if ( delegate != null ) { delegate.execute(); }
				else { closeMenu(); }
				
				sugestBuyCrystalsBackDelegate = null; 
				sugestBuyCrystalsSuccessDelegate = null;
			}
			else if ( Res && isNativePaymentsAvailable() ) { showListMenu( 230 ); } 
			else
			{
				if ( sugestBuyCrystalsBackDelegate != null ) { sugestBuyCrystalsBackDelegate.execute(); }
				else { closeMenu(); }
				sugestBuyCrystalsBackDelegate = null; 
				sugestBuyCrystalsSuccessDelegate = null;
			}
		}
		break;
			
		case 223: ///sugest buy gold exchange menu
		{
			// On yes the exchange runs at once. Only a successful exchange chooses the success
			// delegate; a refusal, a shortage or no all lead to the back delegate.
			Delegate delegate = Res ? (exchangeCrysToGold(sugestBuyGoldCrysCount) ? sugestBuyGoldSuccessDelegate : sugestBuyGoldBackDelegate) : sugestBuyGoldBackDelegate;
			
			if ( delegate != null ) { delegate.execute(); }
			else { closeMenu(); }
			
			sugestBuyGoldBackDelegate = null;
			sugestBuyGoldSuccessDelegate = null;
		}
		break;
		
		// Like dialog 222, but yes without custom payments goes straight to bundle list 231, with
		// no native-availability check. With custom payments the back delegate runs whatever the
		// answer.
		case 224: ///sugest buy gold payment method menu
		{
			if ( isCustomPaymentsAvailable() )
			{
				if ( Res )
				{ 
					if ( isCustomPayment2PayEnabled() ) { open2PayPayment( sugestBuyGoldCrysCount ); }
					else if ( isCustomPaymentNextPayEnabled() ) { openNextPayPayment( sugestBuyGoldCrysCount ); }
				}
		
				if ( sugestBuyGoldBackDelegate != null ) { sugestBuyGoldBackDelegate.execute(); }
				else { closeMenu(); }
				sugestBuyGoldBackDelegate = null; 
				sugestBuyGoldSuccessDelegate = null;
			}
			else if ( Res ) { showListMenu( 231 ); }
			else
			{
				if ( sugestBuyGoldBackDelegate != null ) { sugestBuyGoldBackDelegate.execute(); }
				else { closeMenu(); }
				sugestBuyGoldBackDelegate = null; 
				sugestBuyGoldSuccessDelegate = null;
			}
		}
		break;
		
		// On yes, the item's type id and needed count are passed to the market menu's static
		// search fields. Menu 104 is then opened with its remembered selection reset to -1. No
		// runs the item suggestion's back delegate.
		case 225: ///sugest buy item menu
		{
			if ( Res )
			{
				MarketMenuList.searchId = sugestBuyItemSimple.typeId;
				MarketMenuList.searchNeedCount = sugestBuyItemSimple.count;
				setLastSelectedListElForced( 104, -1 );
				MenuManager.instance.showMenu( 104 );
			}
			else { suggestBuyItemResult( false ); }
		}
		break;
		}
	}
	
	/**
	 * For premium item i, the hint fills the % placeholders in order: experience factor, gold
	 * factor, price and duration. The duration is c_vip_time_for_one_pay converted from
	 * milliseconds to minutes, so 1,800,000 ms shows as 30.
	 */
	@Override
	protected void onGenerateHintEvent( int menuIndex, int itemIndex )//hints
	{
		switch ( menuIndex )
		{
		case 92: //vip status
		{
			showTopHintText( Mystery.stringFormat( "Получай в % раза больше опыта и в % раза больше золота от боев с монстрами.\nЦена %\u027e\u027f за % минут.",
			                                       new String[]{ GamePlayConstants.c_vip_exp_coof[itemIndex], GamePlayConstants.c_vip_money_coof[itemIndex], String.valueOf( GamePlayConstants.c_vip_cost[itemIndex] ), String.valueOf( GamePlayConstants.c_vip_time_for_one_pay / 1000L / 60L ) } ) );
		}
		break;
		
		case 228: // sugest buy crystals amount menu
		case 230: // sugest buy crystals payment method menu
		case 231: // sugest buy gold payment method menu
		{
			// itemIndex indexes nativeBundles directly, because the list items were built in
			// bundle order.
			showTopHintText( Mystery.stringFormat( "Get %\u027e\u027f for %", new String[]{ String.valueOf( nativeBundles[itemIndex].crys ), nativeBundles[itemIndex].costText } ) );
		}
		default: { super.onGenerateHintEvent( menuIndex, itemIndex ); }
		};
	}
	
	/**
	 * Opens the services list. When called from the game menu it sets isFromGameMenu, which
	 * changes the back target and how number entry 161 is cancelled.
	 */
	public void showCountChangeCrystals( boolean isFromMenu )
	{
		if ( isFromMenu ) { GameCommons.instance.isFromGameMenu = true; }
		showListMenu( 37 );
	}
	
	/**
	 * Each number entry stores the chosen count in its static field, then asks for confirmation
	 * with a yes/no dialog whose handler reads that field back.
	 */
	@Override
	public void onNumberEnterEvent( int menuIndex, int value )//numberenter
	{
		switch ( menuIndex )
		{
		case 161: ///buy gold 4 crystals menu
		{
			crysCountBuy = value;
			showYesNoMenu( 154, "Получить золото?\nЦена " + value + "\u027e\u027f. +" + (value * GamePlayConstants.c_serv_gold_add) + " золотых в твой кошелек!" );
		}
		break;
				
		case 162: ///vip status buy menu
		{
			vipCountBuy = value;
			// Duration in milliseconds is c_vip_time_for_one_pay times the count. Hours are that
			// divided by 3,600,000, and minutes are that divided by 60,000, mod 60. For example,
			// 5,400,000 ms times 3 gives 16,200,000 ms: 4 hours and 30 minutes.
			showYesNoMenu( 156, "Стать героем?\nЦена " + (GamePlayConstants.c_vip_cost[curVipType] * value) + "\u027e\u027f. "
						+ "Стать героем на " + ((GamePlayConstants.c_vip_time_for_one_pay * value / 60L / 60L / 1000L) + " часов " + (( GamePlayConstants.c_vip_time_for_one_pay * value) / 60L / 1000L) % 60L + " minutes" ) );
		}
		break;
				
		case 163: ///buy protection menu
		{
			protectCountBuy = value;
			// Protection duration is shown only in whole minutes: time per payment times count,
			// divided by 60,000.
			showYesNoMenu( 157, "Получить безопасность?\nЦена " + (GamePlayConstants.c_protection_cost * value) + "\u027e\u027f. "
						+ "Получить безопасность на " + ((GamePlayConstants.c_protection_time_for_one_pay * value / 60L / 1000L) + " minutes") );
		}
		break;
				
		case 164: ///buy inventory menu
		{
			bagCountBuy = value;
			showYesNoMenu( 158, "Расширить инвентарь?\nЦена " + (value * GamePlayConstants.c_inventory_cost) + "\u027e\u027f. +"
						+ value + " мест в твой инвентарь!" );
		}
		break;
		}
	}
	
	/**
	 * Cancel from gold entry 161 closes the menu when it was opened from the game menu, and
	 * otherwise returns to list 37. Premium entry 162 returns to the premium list 92.
	 */
	@Override
	protected void onNumberCancelEvent( int menuIndex )//numbercancel
	{
		switch(menuIndex)
		{
		case 161: ///buy gold 4 crystals menu
		{
			if ( GameCommons.instance.isFromGameMenu ) { closeMenu(); }
			else { showListMenu( 37 ); }
		}
		break;
			
		case 162: ///vip status buy menu
		{
			showListMenu( 92 );
		}
		break;
			
		case 163: ///protection buy menu
		{
			showListMenu( 37 );
		}
		break;
				
		case 164: ///buy inventory menu
		{
			showListMenu( 37 );
		}
		break;
		}
	}
	
	/**
	 * Updates the top hint live while the player changes the number, using the same cost and
	 * duration formulas as the confirmation texts.
	 */
	@Override
	public void onNumberChangedEvent( int menuIndex, int value )//numberchanged
	{
		switch(menuIndex)
		{
		case 161: ///buy gold 4 crystals menu
		{
			showTopHintText( "Сколько кристаллов потратить?\n" + "Ты получишь " + (value * GamePlayConstants.c_serv_gold_add) + "\u027c\u027d" );
		}
		break;
			
		case 162: ///vip status buy menu
		{
			showTopHintText( "Ты потратишь " + (GamePlayConstants.c_vip_cost[curVipType] * value) + "\u027e\u027f и станешь героем на "
						+ ((value * GamePlayConstants.c_vip_time_for_one_pay / 60L / 60L / 1000L) + " часов " + (( value * GamePlayConstants.c_vip_time_for_one_pay) / 60L / 1000L) % 60L + " minutes" ) );
		}
		break;
				
		case 163: ///buy protection menu
		{
			showTopHintText( "Ты потратишь " + (GamePlayConstants.c_protection_cost * value) + "\u027e\u027f и получишь \u030e\u030fбезопасность на " + (value * GamePlayConstants.c_protection_time_for_one_pay / 60L / 1000L) + " минут!" );
		}
		break;
		case 164: ///buy inventory menu
		{
			// Current capacity is the base bag size plus hero level plus spaces already bought.
			// For example, 20 + 7 + 5 shows 32.
			showTopHintText( "Ты переносишь "+ ( GamePlayConstants.c_max_bag_size + Strategist.instance.GP_HeroLevel + Strategist.instance.buyedBagSize ) +" мест. За "+(GamePlayConstants.c_inventory_cost*value)+"\u027e\u027f ты получишь +" + value+" мест" );
		}
		break;
		}
	}
		
	/**
	 * Appends entries to the parent's list. For menu 92 the entries index c_vip_exp_coof and
	 * c_vip_cost by the same i, so these arrays must be the same length or longer.
	 */
	@Override
	protected Vector onGenerateItemsAndSkipsEvent( int menuIndex )//list
	{
		Vector v = super.onGenerateItemsAndSkipsEvent( menuIndex );
		
		switch ( menuIndex )
		{
		case 92: { for ( int i = 0 ; i < GamePlayConstants.c_vip_exp_coof.length ; i++ ) { v.addElement( Mystery.stringFormat( "Премиум x% за %\u027e\u027f", new String[]{ GamePlayConstants.c_vip_exp_coof[i], String.valueOf( GamePlayConstants.c_vip_cost[i] ) } ) ); } } break;
		
		case 228: // sugest buy crystals amount menu
		case 230: // sugest buy crystals payment method menu
		case 231: // sugest buy gold payment method menu
		{
			// The bundles must be loaded before the list is built. Click handlers for 228, 230 and
			// 231 index nativeBundles by the item position.
			tryInitNativeBundles();
			for ( int i = 0 ; i < nativeBundles.length ; i++ ) { v.addElement( Mystery.stringFormat( "\u027e\u027f% (%)", new String[]{ String.valueOf( nativeBundles[i].crys ), nativeBundles[i].costText } ) ); }
			break;
		}
		}
		return v;
	}
	
	/**
	 * Loads the native payment bundles once. After the request, the loop yields until the public
	 * static nativeBundles is assigned by another thread; if that never happens, this call never
	 * returns. The progress bar is shown for the whole wait.
	 */
	protected void tryInitNativeBundles()
	{
		if ( nativeBundles == null )
		{
			Com.PrBarTh.Set( true );
			try
			{
				FrameWork.getInstance().requestNativePaymentBundles();
				while ( nativeBundles == null ) { Thread.yield(); }
			}
			catch ( Exception e ) { e.printStackTrace(); }
			Com.PrBarTh.Stop();
		}
	}
	
	@Override
	protected void onTextEnterEvent( int menuIndex, boolean Res, String text ) throws Exception//text
	{
		switch ( menuIndex )
		{
		case 182: ///you pet
		{
			if ( Res ) 
			{ 
				Com.PrBarTh.Set( true ); 
				NetRequest req = new NetRequest(); 
				
				try
				{
					// Sends the new pet name as UTF. The reply code only decides whether state is
					// applied; both branches return to list 37.
					req.writeHeader( 4650000 );
					req.dos.writeUTF( text );
					Com.sendRequest( req );
					final int responce = req.dis.readInt();
					
					if ( responce == 4650001 )
					{
						IndirectNetworkHandler.instance.loadFromStreamAndApply( req.dis );
						showListMenu( 37 );
					}
					else
					{
						showListMenu( 37 );
					}
				}
				catch ( Exception e ) { e.printStackTrace(); }
				
				Com.PrBarTh.Stop();
			}
			else { showListMenu( 37 ); }
		}
		break;
		}
	}
	
	/**
	 * Click routing. Each paid action first compares the local crystal balance with its price. If
	 * the player is short, it opens the crystal suggestion with a snapshot of the current menu as
	 * the back target. Otherwise it opens the matching dialog.
	 */
	@Override
	protected void onListClickEvent( int menuIndex, int itemIndex ) throws Exception//click
	{
		switch(menuIndex)
		{
		case 37: ///additional menu with premium buy
		{
			switch(itemIndex)
			{
			case 0: ///buy crystals (native payments)
			{
				// Native bundles are offered only when the framework reports the native payment
				// system as available; otherwise a message says payments are disabled.
				if ( FrameWork.getInstance().isNativePaymentSystemAvailable() ) { showListMenu( 228 ); }
				else { showFloatMessage( "Платежи отключены!" ); }
			}
			break;
				
			case 1: ///buy crystals (2pay)
			{
				// -1 opens the payment page without a preset crystal amount.
				open2PayPayment( -1 );
			}
			break;
					
			case 2: ///buy crystals (nextpay)
			{
				openNextPayPayment( -1 );
			}
			break;
				
			case 3: ///chage count of crystals
			{
				// With zero or negative crystals, the suggestion is asked for at least one
				// crystal.
				if ( Strategist.instance.GP_Crystals <= 0 ) { suggestBuyCrystals( new Delegate( new MenuSnapshotDelegate( this ), 0 ), 1 ); }
				else { showCountChangeCrystals( false ); }
			}
			break;
					
			case 4: ///reset all skills
			{
				if ( Strategist.instance.GP_Crystals < GamePlayConstants.c_serv_skills ) 
				{ suggestBuyCrystals( new Delegate( new MenuSnapshotDelegate( this ), 0 ), GamePlayConstants.c_serv_skills ); }
				else { showYesNoMenu( 155, "Сбросить умения?\nЦена " + Integer.toString( GamePlayConstants.c_serv_skills ) + "\u027e\u027f. Все баллы умений снимаются в запас, и затем ты сможешь расставить их заново, как угодно." ); }
			}
			break;
				
			case 5: ///buy VIP
			{
				showListMenu( 92 );
			}
			break;
				
			case 6: ///buy SAVE
			{
				// The number-entry maximum is how many units the balance affords. For example, 25
				// crystals at a price of 10 allows 1 to 2.
				if ( Strategist.instance.GP_Crystals < GamePlayConstants.c_protection_cost ) 
				{ suggestBuyCrystals( new Delegate( new MenuSnapshotDelegate( this ), 0 ), GamePlayConstants.c_protection_cost ); } 
				else { showNumberEnter( 163, 1, Strategist.instance.GP_Crystals / GamePlayConstants.c_protection_cost, "" ); }
			}
			break;
				
			case 7: ///buy inventory
			{
				TryShowBuyInventory( false );
			}
			break;
				
			case 8: ///buy reset stats
			{
				// The flag set here tells menu 2 that it was entered from the services list.
				MenuSupport.instance.isCreateStrategFromServiceMenu = true; showListMenu( 2 );
			}
			break;
				
			case 9: ///sex change
			{
				showListMenu( 82 );
			}
			break;
				
			case 10: ///rename you pet
			{
				// A negative petB or petH means the pet is absent. The rename price is checked
				// here, not in the text-entry handler.
				if ( ( Strategist.instance.petB < 0 ) || ( Strategist.instance.petH < 0 ) ) { showFloatMessage( "The pet is absent" ); }
				else if ( Strategist.instance.GP_Crystals < GamePlayConstants.c_serv_rename_cost ) 
				{ suggestBuyCrystals( new Delegate( new MenuSnapshotDelegate( this ), 0 ), GamePlayConstants.c_serv_rename_cost ); }
				else { showTextEnter( 182, "Напиши имя питомца", "" ); }
			}
			break;
			}
		}
		break;
			
		case 82: ////choose gender 
		{
			// Picking the current body type costs nothing and only shows a message. Otherwise item
			// 0 opens dialog 159 and item 1 opens dialog 160.
			if ( Strategist.instance.GP_Gender == itemIndex ) { GameCommons.instance.showFloatText( "That's your current body type", 3000 ); }
			else { switch ( itemIndex ) { case 0: { showYesNoMenu( 159, "Are you OK to pay " + GamePlayConstants.c_gender_choo_cost + "\u027e\u027f?" ); } break; case 1: { showYesNoMenu( 160, "Are you OK to pay " + GamePlayConstants.c_gender_choo_cost + "\u027e\u027f?" ); } break; }}
		}
		break;
				
		case 92: ///premium selection menu
		{ 
			// curVipType is kept in a static field because the number entry, the hints and the
			// confirmation dialog all read it later.
			curVipType = (byte)itemIndex;
			if ( Strategist.instance.GP_Crystals < GamePlayConstants.c_vip_cost[curVipType] )
			{ suggestBuyCrystals( new Delegate( new MenuSnapshotDelegate( this ), 0 ), GamePlayConstants.c_vip_cost[curVipType] ); }
			else
			{
				// The count can be entered only when no premium is active (vipStatus below zero)
				// or when the active one is the same type. A different active type is refused.
				if ( Strategist.instance.vipStatus < 0 || curVipType == Strategist.instance.vipStatus )
				{ showNumberEnter( 162, 1, Strategist.instance.GP_Crystals / GamePlayConstants.c_vip_cost[curVipType], "" ); }
				else { GameCommons.instance.showFloatText( "Активен другой премиум!", 3000 ); } 
			}
		}
		break;
			
		case 228: // sugest buy crystals amount menu
		{
			// The purchase is handed to the framework. The OK box only tells the player that
			// crystals arrive after confirmation, and whether it appears depends on
			// onIsShowNativePaymentInfoDialog.
			FrameWork.getInstance().buyNativeBundle( nativeBundles[itemIndex] );
			if ( onIsShowNativePaymentInfoDialog() ) { showOKMenu( 229, "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут." ); }
		}
		break;
		
		case 230: // sugest buy crystals payment method menu
		{
			FrameWork.getInstance().buyNativeBundle( nativeBundles[itemIndex] );
			if ( onIsShowNativePaymentInfoDialog() ) { showOKMenu( 232, "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут." ); }
		}
		break;
			
		case 231: // sugest buy gold payment method menu
		{
			FrameWork.getInstance().buyNativeBundle( nativeBundles[itemIndex] );
			if ( onIsShowNativePaymentInfoDialog() ) { showOKMenu( 233, "Пожалуйста, подтвердите оплату. После успешной покупки кристаллы поступят персонажу в течении нескольких минут." ); }
		}
		break;
		}
	}
	
	/**
	 * Bundle list filled on request by tryInitNativeBundles. It stays null until another thread
	 * assigns it, and once set it is never reloaded here.
	 */
	public static NativePaymentBundle[] nativeBundles = null;
	
	/**
	 * With autoBuy the count is fixed at 1 and the player goes straight to confirmation 158.
	 * Without autoBuy the player picks a count, up to what the balance affords.
	 */
	protected void TryShowBuyInventory( boolean autoBuy )
	{
		if ( Strategist.instance.GP_Crystals < GamePlayConstants.c_inventory_cost ) 
		{ suggestBuyCrystals( new Delegate( new MenuSnapshotDelegate( this ), 0 ), GamePlayConstants.c_inventory_cost ); } 
		else if ( autoBuy )
		{
			bagCountBuy = 1;
			showYesNoMenu( 158, Mystery.stringFormat( "Get one more space in the inventory?\nCost \u027e\u027f%", String.valueOf( GamePlayConstants.c_inventory_cost ) ) ); 
		}
		else { showNumberEnter( 164, 1, Strategist.instance.GP_Crystals / GamePlayConstants.c_inventory_cost, "" ); }
	}
	
	/// choose buy crystal amount to buy via 2pay
	protected void open2PayPayment( int needCrys ) throws IOException
	{
		// The player's name is URL-encoded into the page request. An amount is appended only when
		// needCrys is positive.
		Com.midlet.platformRequest( "https://secure.xsolla.com/paystation2/index.php?marketplace=mobile&theme=100&country=RU&project=XSOLLA_PROJECT_ID&v1=" 
		                            + Mystery.encodeURL( Strategist.instance.GP_Name ) + (needCrys > 0 ? "&out=" + needCrys : "" ) );
	}
	
	/// choose buy crystal amount to buy via nextpay
	protected void openNextPayPayment( int needCrys ) throws Exception
	{
		byte[] nameBuff;
		// The name is sent as windows-1251 bytes. If that charset is unsupported, an empty array
		// is used, so the character parameter ends up empty.
		try { nameBuff = Strategist.instance.GP_Name.getBytes( "windows-1251" ); } catch ( UnsupportedEncodingException ex ) { nameBuff = new byte[0]; }
		Com.midlet.platformRequest(  "http://www.nextpay.ru/buy/index.php?command=show_product_form&product_id=NEXTPAY_PRODUCT_ID&root_folder_id=NEXTPAY_FOLDER_ID" +
		                                 ( needCrys > 0 ? "&quantity=" + needCrys : "" ) + "&character=" + Mystery.encodeURL( nameBuff ) );
	}
	
	/**
	 * Controls whether the info box appears after a native purchase starts. A subclass can
	 * override it to return false.
	 */
	protected boolean onIsShowNativePaymentInfoDialog() { return true; }
	
	/**
	 * The platform type is used as an index into a per-platform flag array. Types beyond the array
	 * length count as disabled, and the framework must also report a native payment system.
	 */
	public static boolean isNativePaymentsAvailable()
	{
		int platformAlias = FrameWork.getInstance().getPlatformType();
		return FrameWork.getInstance().isHaveNativePaymentSystem() && platformAlias < GamePlayConstants.c_paymentsNativeByPlatformEnabled.length && GamePlayConstants.c_paymentsNativeByPlatformEnabled[platformAlias];
	}
	
	public static boolean isCustomPaymentsAvailable()
	{
		int platformAlias = FrameWork.getInstance().getPlatformType(); return platformAlias < GamePlayConstants.c_paymentsCustomByPlatformEnabled.length && GamePlayConstants.c_paymentsCustomByPlatformEnabled[platformAlias]; 
	}
	
	public static boolean isCustomPayment2PayEnabled() { return GamePlayConstants.c_paymentsCustom2PayEnabled; }
	
	public static boolean isCustomPaymentNextPayEnabled() { return GamePlayConstants.c_paymentsCustomNextPayEnabled; }
	
	/**
	 * Returns true only when the server replies with the code whose stream is applied. A local
	 * shortage, a refusal, an unknown code or a read failure all return false.
	 */
	public static boolean exchangeCrysToGold(int needCrys) throws IOException
	{
		boolean success = false;
		if ( needCrys > Strategist.instance.GP_Crystals ) { GameCommons.instance.showFloatText( "Not enough crystals", 2000 ); } 
		else
		{
			Com.PrBarTh.Set( true ); 
			NetRequest req = new NetRequest(); 
			req.writeHeader( 1456000 );
			req.dos.writeInt( needCrys );
			Com.sendRequest( req );
			
			try
			{
				int responce = req.dis.readInt();
				
				switch ( responce )
				{
				case 1456001: 
					IndirectNetworkHandler.instance.loadFromStreamAndApply( req.dis );
					success = true; 
					break;
						
				case 1456002: 
					GameCommons.instance.showFloatText( "Not enough crystals", 2000 ); 
					break;
				}
			}
			catch ( Exception e ) { e.printStackTrace(); }
			
			Com.PrBarTh.Stop();
		}
		return success;
	}
	
	// ------------------------------ suggest buy crystals -----------------------------------
	
	public static int bagCountBuy = 0;
	/**
	 * Counts chosen in the number-entry dialogs. They are held until the matching yes/no handler
	 * sends them.
	 */
	public static int protectCountBuy = 0;
	public static int vipCountBuy = 0;
	public static int crysCountBuy = 0;
	
	public static byte curVipType = 0;
	
	/**
	 * State of the item suggestion, kept until suggestBuyItemResult runs a delegate and clears all
	 * three.
	 */
	public static Delegate sugestBuyItemSuccessDelegate = null;
	public static Delegate sugestBuyItemBackDelegate = null;
	public static ItemSimple sugestBuyItemSimple = null;
	
	/**
	 * State of the gold suggestion. sugestBuyGoldCrysCount is what dialogs 223 and 224 spend or
	 * request.
	 */
	public static Delegate sugestBuyGoldSuccessDelegate = null;
	public static Delegate sugestBuyGoldBackDelegate = null;
	public static int sugestBuyGoldCrysCount = 0;
	
	public static Delegate sugestBuyCrystalsSuccessDelegate = null;
	public static Delegate sugestBuyCrystalsBackDelegate = null;
	/**
	 * Crystal shortfall for the suggestion. -1 means no exact amount was asked for.
	 */
	public static int sugestBuyCrysCount = -1;
	
	/**
	 * Uses the same delegate for both success and back.
	 */
	public static void suggestBuyCrystals( Delegate backDelegate, int exactCount )
	{ suggestBuyCrystals( backDelegate, backDelegate, exactCount, null, null, null ); }
	
	public static void suggestBuyCrystals( Delegate successDelegate, Delegate backDelegate, int exactCount )
	{ suggestBuyCrystals( successDelegate, backDelegate, exactCount, null, null, null ); }
	
	public static void suggestBuyCrystals( Delegate successDelegate, Delegate backDelegate, int exactCount, String infoTxt )
	{ suggestBuyCrystals( successDelegate, backDelegate, exactCount, infoTxt, null, null ); }
	
	/**
	 * Stores both delegates in static fields, works out the shortfall, fills the placeholders,
	 * then shows yes/no 222 on a new services menu list. The answer is handled in
	 * onYesNoEnterEvent. replaceAll, when given, replaces the whole default text, though its
	 * placeholders are still filled.
	 */
	public static void suggestBuyCrystals( Delegate successDelegate, Delegate backDelegate, int exactCount, String infoTxt, String infoUnder, String replaceAll )
	{
		sugestBuyCrystalsSuccessDelegate = successDelegate; sugestBuyCrystalsBackDelegate = backDelegate;
		// For example, exactCount 50 with 20 crystals gives a shortfall of 30. An exactCount of 0
		// or less gives -1.
		sugestBuyCrysCount = exactCount > 0 ? exactCount - Strategist.instance.GP_Crystals : -1;
		
		String inf = replaceAll != null ? replaceAll : (infoTxt != null ? infoTxt + "\n" : "") + 
				(exactCount > 0 ? "You have %now\u027e\u027f, need more %needdelta\u027e\u027f. Get crystals?" : "Not enough crystals: you have %now\u027e\u027f. Get crystals?" )
				+ (infoUnder != null ? "\n\n" + infoUnder : "");
		inf = Mystery.stringReplace( inf, "%now", String.valueOf( Strategist.instance.GP_Crystals ) );
		// Neither default text contains %needval, so this replacement only affects text passed in
		// by the caller.
		inf = Mystery.stringReplace( inf, "%needval", String.valueOf( exactCount ) );
		inf = Mystery.stringReplace( inf, "%needdelta", String.valueOf( sugestBuyCrysCount ) );
		
		ServicesBaseMenuList m; m = MenuGameCustom.instantiateServicesMenuList( 222, -1, "" ); m.showYesNoMenu( 222, inf );
	}
	
	///required crystals menu
		
	public static void suggestBuyGold( Delegate successDelegate, Delegate backDelegate, long needGold )
	{ suggestBuyGold( successDelegate, backDelegate, needGold, needGold, null, null, null, -1, -1 ); }
	
	public static void suggestBuyGold( Delegate successDelegate, Delegate backDelegate, long needGold, String infoTxt )
	{ suggestBuyGold( successDelegate, backDelegate, needGold, needGold, infoTxt, null, null, -1, -1 ); }
	
	public static void suggestBuyGold( Delegate successDelegate, Delegate backDelegate, long needMinGold, long needPrefGold, String infoTxt, String infoUnder, String replaceAll )
	{ suggestBuyGold( successDelegate, backDelegate, needMinGold, needPrefGold, infoTxt, infoUnder, replaceAll, -1, -1 ); }
	
	/**
	 * Shows the gold shortfall as floating text, then runs backDelegate, or closes the menu if it
	 * is null. For example, needMinGold 500 with 320 money shows 180. No dialog is opened and no
	 * state is stored.
	 */
	public static void suggestBuyGold( Delegate successDelegate, Delegate backDelegate, long needMinGold, long needPrefGold, 
									   String infoTxt, String infoUnder, String replaceAll, int buyIdFilterHead, int buyIdFilterBody )
	{
		String inf = "You need %needdelta\u027c\u027d";
		
		inf = Mystery.stringReplace( inf, "%needdelta", String.valueOf( needMinGold - Strategist.instance.GP_Money ) );
		
		GameCommons.instance.showFloatText( inf );
		
		if ( backDelegate != null ) { backDelegate.execute(); }
		else { MenuManager.instance.closeMenu(); }
	}
	
	///required gold menu
	
	public static void suggestBuyItem( Delegate successDelegate, Delegate backDelegate, ItemSimple simple )
	{ suggestBuyItem( successDelegate, backDelegate, simple, null, null, null ); }
	
	public static void suggestBuyItem( Delegate successDelegate, Delegate backDelegate, ItemSimple simple, String infoTxt )
	{ suggestBuyItem( successDelegate, backDelegate, simple, infoTxt, null, null ); }
	
	/**
	 * Stores the delegates and item, then shows yes/no 225, whose answer either opens the market
	 * search or calls suggestBuyItemResult(false). simple must not be null because its fields are
	 * read straight away.
	 */
	public static void suggestBuyItem( Delegate successDelegate, Delegate backDelegate, ItemSimple simple, String infoTxt, String infoUnder, String replaceAll )
	{
		sugestBuyItemSuccessDelegate = successDelegate; sugestBuyItemBackDelegate = backDelegate; sugestBuyItemSimple = simple;
		
		String inf = replaceAll != null ? replaceAll : (infoTxt != null ? infoTxt + "\n" : "") + "Требуется %needval. Поискать эту вещь на рынке?" + (infoUnder != null ? "\n\n" + infoUnder : "");
		// For example, count 3 and name "Rope" produce "3xRope".
		inf = Mystery.stringReplace( inf, "%needval", simple.count + "x" + simple.nameVis );
		
		ServicesBaseMenuList m; m = MenuGameCustom.instantiateServicesMenuList( 225, -1, "" ); m.showYesNoMenu( 225, inf );
	}
	
	/**
	 * Runs the chosen delegate, or closes the menu if it is null. It then clears all
	 * item-suggestion state so the next prompt starts fresh.
	 */
	public static void suggestBuyItemResult( boolean success )
	{
		Delegate delegate = success ? sugestBuyItemSuccessDelegate : sugestBuyItemBackDelegate;
		if ( delegate != null ) { delegate.execute(); }
		else { MenuManager.instance.closeMenu(); }
		
		sugestBuyItemSimple = null; sugestBuyItemBackDelegate = null; sugestBuyItemSuccessDelegate = null; 
	}
	
	///required item menu
	
	// ------------------------------ suggest buy crystals -----------------------------------
}
