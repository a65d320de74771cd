/*
 * Base for hero events, giving subclasses apply priority 1 unless they override it.
 */
package game.indirectevents;

import game.network.IndirectNetworkHandler;

public abstract class HeroEvent implements IndirectNetworkHandler.Event {
	@Override
	public int applyPriority(){
		return 1;
	}
}
