/*
 * Keeps the list of other heroes visible on the current map and updates it from network batches in
 * two steps. loadHeroes parses a batch into a pending array and sets a flag. applyHeroes later
 * merges that array into heroes by id and clears the flag, and isFreeForLoad reports whether the
 * previous batch has been applied. HeroOnMap objects are recycled through a pool: create takes
 * them out, and free returns them whenever an incoming record is merged or a hero leaves.
 */
package game.otherheroes;

import game.chat.Chat;
import game.chat.ChatMessage;
import game.worldpck.GameWalkPathElement;

import java.io.DataInputStream;
import java.util.Vector;

public class HeroesOnMapManager {
	public static HeroesOnMapManager instance = new HeroesOnMapManager();
	private HeroesOnMapManager(){}
	
	/**
	 * Map index of the current heroes; when a batch names a different map, applyHeroes discards
	 * matched heroes' queued paths.
	 */
	public int forMapInd = -1;
	public Vector heroes = new Vector();
	
	private boolean isOldHeroesTilNextLoad = false;

	/**
	 * Pool of released heroes; create takes the last one and clears it, so a freed object keeps
	 * its fields until it is reused.
	 */
	private Vector cach = new Vector();
	private HeroOnMap create(){
		HeroOnMap ret;
		if(cach.size() > 0){
			ret = (HeroOnMap)cach.elementAt(cach.size() - 1);
			cach.removeElementAt(cach.size() - 1);
			ret.clear();
		}else{
			ret = new HeroOnMap();
		}
		return ret;
	}
	
	private void free(HeroOnMap hero){
		cach.addElement(hero);
	}
	
	public boolean isOldHeroesTilNextLoad(){
		return this.isOldHeroesTilNextLoad;
	}
	
	public void markHeroesAsOldTilNextLoad(){
		this.isOldHeroesTilNextLoad = true;
	}
	
	private int incomeForMapInd;
	/**
	 * volatile so a batch written by loadHeroes is visible to a thread calling applyHeroes.
	 */
	private volatile HeroOnMap[] incomeHeroes = null;
	private volatile boolean haveIncomeHeroes = false;
	
	public boolean isFreeForLoad(){
		return !this.haveIncomeHeroes;
	}
	
	public void loadHeroes(DataInputStream inp) throws Exception{
		this.incomeForMapInd = inp.readShort();
		
		byte countR = inp.readByte();
		this.incomeHeroes = new HeroOnMap[countR];
		HeroOnMap r;
		byte flags;
		byte countP;
		byte pfi;
		boolean loaded = false;
		try{
			for(int i = 0; i < this.incomeHeroes.length; i ++){
				r = create();
				this.incomeHeroes[i] = r;
				r.id = inp.readInt();
				
				ChatMessage headMessage = Chat.instance.findHeadMessage(r.id);
				if(headMessage!=null){
					r.headMessage = headMessage;
				}
				
				// Bit 1 means a full record with a reset position; otherwise a path follows, and
				// bit 2 adds the full record after it.
				flags = inp.readByte();
				r.incomeFlags = flags;
				
				if((flags & 1)>0){
					r.path = new Vector();
					r.incomeIsFull = true;
					r.incomeResetPath = true;
					r.loadFromNet(inp);
				}else{
					countP = inp.readByte();
					r.path = new Vector();
					for(pfi = 0; pfi < countP; pfi ++){
						GameWalkPathElement el = new GameWalkPathElement(inp.readInt(), inp.readInt(), inp.readByte());
						// A negative direction marks a reset point: earlier points in this batch
						// are dropped and the hero's position is set from this one.
						if(el.watchDirection < 0){
							el.watchDirection = (byte)(-el.watchDirection);
							r.incomeResetPath = true;
							r.cx = Math.abs(el.x);
							r.cy = Math.abs(el.y);
							r.watchDirection = el.watchDirection;
							if(r.path.size() > 0){
								r.path.removeAllElements();
							}
						}
						r.path.addElement(el);
					}
					
					if((flags & 2)>0){
						r.incomeIsFull = true;
						r.loadFromNet(inp);
					}
					
				}
				
				
				r.availAtack = (flags & 4) > 0;
				// Flags 24 (8 and 16) give open, 8 alone gives close, and without 8 the state is
				// none.
				r.swords = (flags & 8) == 0 ? HeroOnMap.SWORDS_STATE_NONE : ((flags & 16) == 0 ? HeroOnMap.SWORDS_STATE_CLOSE : HeroOnMap.SWORDS_STATE_OPEN);
			
				if((flags & 32) != 0){
					r.incomeFightingData = true;
					r.fightingWithMobInd = inp.readShort();
				}
			}	
			loaded = true;
		}finally{
			// A batch cut short is dropped whole, and applyHeroes keeps the heroes shown.
			if(!loaded){
				this.incomeHeroes = null;
			}
			this.haveIncomeHeroes = true;
		}
	}
	
	public void applyHeroes(){
		if(this.haveIncomeHeroes){
			try{
				boolean resetPathBecouseMapChange = false;
				if(this.forMapInd != this.incomeForMapInd){
					resetPathBecouseMapChange = true;
				}
				
				// After a failed load this is null; the finally block still clears the pending
				// flag so the next batch can load.
				if(this.incomeHeroes == null){
					return;
				}
				
				this.forMapInd = this.incomeForMapInd;
				
				Vector wasHeroes = this.heroes;
				
				this.heroes = new Vector();
				
				for(int ii = 0; ii < this.incomeHeroes.length; ii ++){
					HeroOnMap r = this.incomeHeroes[ii];
					
					HeroOnMap fr = null;
					// Matched heroes are removed from the old list, so whatever remains afterwards
					// has left the view.
					for(int ii2 = 0; ii2 < wasHeroes.size(); ii2 ++){
						HeroOnMap r2 = (HeroOnMap)wasHeroes.elementAt(ii2);
						if(r2.id == r.id){
							fr = r2;
							wasHeroes.removeElementAt(ii2);
							break;
						}
					}
				
					
					if(fr == null){
						// An unknown hero is kept only with a full record, since a path-only
						// record has no name or graphic.
						if(r.incomeIsFull){
							this.heroes.addElement(r);
						}else{
							free(r);
						}
					}else{
						this.heroes.addElement(fr);
						free(r);
						fr.headMessage = r.headMessage;
						fr.availAtack = r.availAtack;
						fr.swords = r.swords;
						
						if(r.incomeFightingData){
							fr.fightingWithMobInd = r.fightingWithMobInd;
						}
						
						// On a map change the old queue is discarded and the hero is placed at the
						// first incoming point, or at -1 when nothing places it.
						if(resetPathBecouseMapChange){
							fr.clearPath();
							if(r.path.size() > 0){
								GameWalkPathElement el = (GameWalkPathElement)r.path.elementAt(0);
								fr.cx = Math.abs(el.x);
								fr.cy = Math.abs(el.y);
								fr.watchDirection = el.watchDirection;
							}else{
								if(!r.incomeIsFull){
									fr.cx = -1;
									fr.cy = -1;
								}
							}
						}
						
						if(r.incomeResetPath && r.path.size() > 0){
							fr.clearPath();
							fr.cx = r.cx;
							fr.cy = r.cy;
							fr.watchDirection = r.watchDirection;
						}
						
						if(r.incomeIsFull){
							fr.copyFromIncomeToWasForFullIncome(r);
						}
						
						// Incoming points are appended after any still queued; their count lets
						// iterate speed up to catch up.
						fr.onIncomeLeftPathCount = r.path.size(); 
						
						for(int i = 0; i < r.path.size(); i ++){
							fr.path.addElement(r.path.elementAt(i));
						}
					} // if(fr == null)
				}// for(ii < incomeHeroes.length)
				
				
				// Heroes absent from this batch go back to the pool.
				for(int i = 0; i < wasHeroes.size(); i ++){
					free((HeroOnMap)wasHeroes.elementAt(i));
				}
				
				this.incomeHeroes = null;
			}finally{
				this.isOldHeroesTilNextLoad = false;
				this.haveIncomeHeroes = false;
			}
		}
	}
}
