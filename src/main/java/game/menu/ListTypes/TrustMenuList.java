/*
 * Loads a list of wards from the server each time items are generated, and shows one server text
 * as the hint for every row.
 */
package game.menu.ListTypes;

import game.commons.Com;
import game.menu.MenuList;
import game.network.NetRequest;

import java.util.Vector;

public class TrustMenuList extends MenuList
{
	/**
	 * Static, so all instances share the last loaded hint.
	 */
	private static String _hlp = "";
	
	public TrustMenuList(int MenuID, int FromMenuID, String[] Titles_Descriptions)
	{
		super(MenuID, FromMenuID, Titles_Descriptions);		
	}

	protected void onGenerateHintEvent(int menuToAddItemsId, int forElement)
	{
		showTopHintText(_hlp);		
	}

	protected Vector onGenerateItemsAndSkipsEvent(int menuID3)
	{			
		Vector hlpItems = super.onGenerateItemsAndSkipsEvent(menuID3);	
		Com.PrBarTh.Set(true);
		NetRequest req = new NetRequest();
		// Preset to the error text, so a wrong reply code or an exception leaves that hint and
		// only the base items.
		_hlp = "Произошла ошибка!";
		try{
			req.writeHeader(4200000);			
			Com.sendRequest(req);
			// Reply 4200001 carries the hint text, a count, and then that many names after the
			// header item.
			if( req.dis.readInt() == 4200001)
			{
				_hlp = req.dis.readUTF();
				hlpItems.addElement("Подопечные:");
				int countP = req.dis.readInt();
				for(int i=0; i < countP; i++)
					hlpItems.addElement(req.dis.readUTF());				
				
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		Com.PrBarTh.Stop();
		showTopHintText(_hlp);		
		return hlpItems;
	}
}
