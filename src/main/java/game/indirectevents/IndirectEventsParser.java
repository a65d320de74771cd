/*
 * Turns an action id and an int type code from the stream into a new hero event object, leaving
 * the event's own fields unread.
 */
package game.indirectevents;

import game.battlepck.calls.HeroEventAddBattleCall;
import game.battlepck.calls.HeroEventRemoveBattleCall;
import game.network.IndirectNetworkHandler;
import game.pvpmatchmaking.PvpMatchMakingEventNextMatchDelta;
import game.quests.QuestHeroEventPvpFinished;

import java.io.DataInputStream;

public class IndirectEventsParser implements IndirectNetworkHandler.EventsStreamParser{

	@Override
	public IndirectNetworkHandler.Event pars(byte ActionID, DataInputStream dis) throws Exception {
		// Null is returned for any action id other than -125 and for unknown type codes, so
		// callers must handle a missing event.
		HeroEvent event = null;		
		switch (ActionID) {
		
		case -125:{
			// Only action id -125 reads from the stream here, and only this one int; other ids
			// consume nothing.
			int type = dis.readInt();
			
			switch (type) {
			// Type codes group by range: 1000s for hero, party and menu events, 1100s for chat,
			// 1200 for the world decor event, 1300s for battle calls, 1401 for the quest event and
			// 5001 for matchmaking.
			case 1000:
				event = new HeroEventNewLevel();
				break;
			case 1001:	
				event = new HeroEventToSold();	
				break;
			case 1002:
				event = new HeroEventFloatMessage();
				break;
			case 1004:
				event = new HeroEventPrerespawnEnemy();
				break;
			case 1005:
				event = new HeroEventRespawnEnemy();
				break;
				
			case 1006:
				event = new HeroEventPartyState();
				break;				
			case 1007:
				event = new HeroEventPartyKillMobs();
				break;				
			case 1008:
				event = new HeroEventPartyUseTowns();
				break;				
			case 1009:
				event = new HeroEventPartyInvite();
				break;				
				
			case 1010:
				event = new HeroEventMenuMessage();
				break;
			case 1011:
				event = new HeroEventBanDevice();
				break;
			case 1012:
				event = new HeroEventPartyInfo();
				break;
			
				
			case 1100:
				event = new HeroEventChatMessagesPack();
				break;
			case 1101:
				event = new HeroEventChatCounting();
				break;
			case 1102:
				event = new HeroEventChatUnreadnPrivates();
				break;
				
			case 1200:
				event = new WorldHeroEventCreateSkeletor();
				break;
			case 1301:
				event = new HeroEventRemoveBattleCall();
				break;
			case 1302:
				event = new HeroEventAddBattleCall();
				break;
				
			case 1401:
				event = new QuestHeroEventPvpFinished();
				break;
				
			case 5001:
				event = new PvpMatchMakingEventNextMatchDelta();
				break;
				
			default:
				// An unknown type is only logged, and its payload stays in the stream unread.
				System.out.println("IndirectEventsParser unknown indirect event type " + type);
				break;
			}
			break;}
		default:
			break;
		}		
		return event;
	}
}
