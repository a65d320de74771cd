/*
 * Blocks every tile outside an inclusive rectangle of tile coordinates. Instances are built from
 * bounds, copied from another instance, or read from a stream, and write emits the same four ints
 * that read consumes, in the same order.
 */
package com.welvoto.fow.lastlimit.map;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// blocks all except rect [zoneBelowXTl;zoneAboveXTl]*[zoneBelowYTl;zoneAboveYTl]
public class GameMapExtraBlockerSquare implements GameMapExtraBlocker
{
	private int restrictZoneBelowXTl = 5;
	private int restrictZoneBelowYTl = 5;
	
	private int restrictZoneAboveXTl = 5;
	private int restrictZoneAboveYTl = 5;
	
	public GameMapExtraBlockerSquare(int restrictZoneBelowXTl, int restrictZoneBelowYTl, int restrictZoneAboveXTl,
			int restrictZoneAboveYTl)
	{
		super();
		this.restrictZoneBelowXTl = restrictZoneBelowXTl;
		this.restrictZoneBelowYTl = restrictZoneBelowYTl;
		this.restrictZoneAboveXTl = restrictZoneAboveXTl;
		this.restrictZoneAboveYTl = restrictZoneAboveYTl;
	}
	
	public GameMapExtraBlockerSquare(GameMapExtraBlockerSquare src)
	{	
		// The field defaults of 5 are assigned first, then replaced by the source's bounds.
		src.cloneTo(this);
	}
	
	public GameMapExtraBlockerSquare(DataInputStream dis) throws IOException
	{
		read(dis);
	}
	
	public void cloneTo(GameMapExtraBlockerSquare res)
	{
		res.restrictZoneBelowXTl = restrictZoneBelowXTl;
		res.restrictZoneBelowYTl = restrictZoneBelowYTl;
		
		res.restrictZoneAboveXTl = restrictZoneAboveXTl;
		res.restrictZoneAboveYTl = restrictZoneAboveYTl;
	}
	
	@Override
	public boolean isBlockTl(int xTl, int yTl)
	{
		// Bounds are inclusive, so with the default bounds of 5 the only unblocked tile is (5, 5);
		// if a lower bound exceeds its upper bound, every tile is blocked.
		return (xTl < restrictZoneBelowXTl || yTl < restrictZoneBelowYTl || xTl > restrictZoneAboveXTl || yTl > restrictZoneAboveYTl);
	}
	
	public void write(DataOutputStream dos) throws IOException
	{
		// The order here must stay in step with read, because the stream carries no field tags.
		dos.writeInt(restrictZoneBelowXTl);
		dos.writeInt(restrictZoneBelowYTl);
		
		dos.writeInt(restrictZoneAboveXTl);
		dos.writeInt(restrictZoneAboveYTl);		
	}
	
	public void read(DataInputStream dis) throws IOException
	{
		restrictZoneBelowXTl = dis.readInt();
		restrictZoneBelowYTl = dis.readInt();
		
		restrictZoneAboveXTl = dis.readInt();
		restrictZoneAboveYTl = dis.readInt();		
	}

	public int getRestrictZoneBelowXTl() {
		return restrictZoneBelowXTl;
	}

	public int getRestrictZoneBelowYTl() {
		return restrictZoneBelowYTl;
	}

	public int getRestrictZoneAboveXTl() {
		return restrictZoneAboveXTl;
	}

	public int getRestrictZoneAboveYTl() {
		return restrictZoneAboveYTl;
	}

}
