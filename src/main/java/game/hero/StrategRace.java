/*
 * Describes each race with paired names and descriptions, numeric traits and per-slot sprite sets,
 * all loaded in stream order into the static strategRaces array. getStrategGraphic then turns a
 * race's first sprite set per slot into a StrategGraphic for one gender.
 */
package game.hero;

import game.commons.Com;

import java.io.DataInputStream;
import java.io.IOException;

import legacy.StrategGraphic;

public class StrategRace {
	public static StrategRace[] strategRaces;

	public String[] names;
	public String[] descriptions;
	public int temperatureCoof;
	public int decoreCode;
	public boolean availableForPlayer = false;
	public byte[] spritesSetSlot;
	public short[][][] spritesSetSpritesByGender;
	//первый массив-слот трайба
	//второй массив-набор спрайтов для слота
	//третий массив -индекс для 2 параметров: 0 - male, 1 - female
	public int ind;
	/**
	 * Keeps 1000 until loadAllFromStream overwrites it from the stream.
	 */
	public int speedGpPer1000Sec = 1000;

	public StrategRace() {
		super();
	}

	/**
	 * gender picks index 0 or 1 of each pair, and spritesSetSlot[i] gives the itemsSprites
	 * position, so each slot takes its sprite from set 0 only.
	 */
	public StrategGraphic getStrategGraphic(int gender) {
		StrategGraphic res = new StrategGraphic();
		for (int i = 0; i < spritesSetSlot.length; i++) {
			res.itemsSprites[spritesSetSlot[i]] = spritesSetSpritesByGender[i][0][gender];
		}
		return res;
	}
	
	public static void loadAllFromStream(DataInputStream dis) throws IOException {
		int c = dis.readInt();
		strategRaces = new StrategRace[c];
		for (int ii = 0; ii < strategRaces.length; ii++) {
			Com.PrBarTh.setText("Раса " + (ii + 1) + "/" + strategRaces.length);
			StrategRace strategRace = new StrategRace();
			strategRaces[ii] = strategRace;
			// ind records the race's position in strategRaces.
			strategRace.ind = ii;
			strategRace.names = new String[] {dis.readUTF(), dis.readUTF()};
			strategRace.temperatureCoof = dis.readInt();
			strategRace.decoreCode = dis.readInt();
			strategRace.speedGpPer1000Sec = dis.readInt();
			strategRace.descriptions = new String[] {dis.readUTF(), dis.readUTF()};
			strategRace.availableForPlayer = dis.readBoolean();
			// Slot and set counts are single signed bytes, so each is at most 127, and each set
			// holds one short per gender.
			strategRace.spritesSetSlot = new byte[dis.readByte()];
			strategRace.spritesSetSpritesByGender = new short[strategRace.spritesSetSlot.length][][];
			for (int i1 = 0; i1 < strategRace.spritesSetSlot.length; i1++) {
				strategRace.spritesSetSlot[i1] = dis.readByte();
				strategRace.spritesSetSpritesByGender[i1] = new short[dis.readByte()][];
				for (int j1 = 0; j1 < strategRace.spritesSetSpritesByGender[i1].length; j1++) {
					strategRace.spritesSetSpritesByGender[i1][j1] = new short[2];
					strategRace.spritesSetSpritesByGender[i1][j1][0] = dis.readShort();
					strategRace.spritesSetSpritesByGender[i1][j1][1] = dis.readShort();
				}
			}
		}
	}
}
