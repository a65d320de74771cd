/*
 * Holds the wire-loaded program animations that shift sprite slots over time, one set for each of
 * three animation states. Each sub-animation lists its target slots, a frame time and one offset
 * per frame. loadAllFromStream fills the global array that StrategGraphic reads through its
 * groups' useAnim.
 */
package legacy;

import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;

import game.commons.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategProgramAnim {
	
	public static StrategProgramAnim[] strategProgramAnims;
	
	public short ind;

	/**
	 * These length-3 arrays are indexed by the state constants that readFromNet passes in.
	 */
	public byte[][][] animSlotsInds=new byte[3][][];
	public short[][] animFrameTimes=new short[3][];
	public GPointI[][][] animOffsetsGp=new GPointI[3][][];
	
	public void readFromNet(DataInputStream dis) throws IOException {
		readGroup(dis, StrategAnimGroup.ANIMATION_STATE_STAY);
		readGroup(dis, StrategAnimGroup.ANIMATION_STATE_WALK);
		readGroup(dis, StrategAnimGroup.ANIMATION_STATE_ATACK);
	}
	
	/**
	 * The sub-animation count is a signed byte, so it must be from 0 to 127.
	 */
	private void readGroup(DataInputStream dis, byte animationInd) throws IOException {
		animSlotsInds[animationInd]=new byte[dis.readByte()][];
		animFrameTimes[animationInd]=new short[animSlotsInds[animationInd].length];
		animOffsetsGp[animationInd]=new GPointI[animSlotsInds[animationInd].length][];
		readEls(dis, animSlotsInds[animationInd], animFrameTimes[animationInd], animOffsetsGp[animationInd]);
	}
	
	/**
	 * Per element: a byte slot count and the slot bytes, a short frame time, a byte offset count,
	 * then two ints (x, y) for each offset.
	 */
	private void readEls(DataInputStream dis, byte[][] slotsInds, short[] frameTimes, GPointI[][] offsets) throws IOException {
		for (int i=0; i<slotsInds.length; i++) {
			slotsInds[i]=new byte[dis.readByte()];
			int j;
			for (j=0; j<slotsInds[i].length; j++) {
				slotsInds[i][j]=dis.readByte();
			}
			frameTimes[i]=dis.readShort();
			offsets[i]=new GPointI[dis.readByte()];
			for (j=0; j<offsets[i].length; j++) {
				offsets[i][j]=new GPointI(dis.readInt(), dis.readInt());
			}
		}
	}

	/**
	 * The leading short gives the number of entries, and each one is read in turn. The progress
	 * text is updated before each read.
	 */
	public static void loadAllFromStream(DataInputStream dis) throws IOException {
		strategProgramAnims=new StrategProgramAnim[dis.readShort()];
		for (int i=0; i<strategProgramAnims.length; i++) {
			Com.PrBarTh.setText("\u041f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u043d\u0430\u044f \u0430\u043d\u0438\u043c\u0430\u0446\u0438\u044f "+(i+1)+"/"+strategProgramAnims.length);
			StrategProgramAnim anim=new StrategProgramAnim();
			strategProgramAnims[i]=anim;
			anim.readFromNet(dis);
		}

	}
	
}
