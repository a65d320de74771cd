/*
 * Holds one player's profile data for menus, filled either from a binary stream or from given
 * values; the value constructor leaves id at -1.
 */
package game.menu;

import java.io.DataInputStream;
import java.io.IOException;

import legacy.StrategGraphic;

/**
 * Player description structure holder
 */
public class MenuPlayerDescription {

	/** Identifier */
	public int id = -1;

	/** Description */
	public String name, aboutMe;

	/** Level */
	public int level;
	/**
	 * No constructor here sets these, so they stay 0, null or false until assigned directly.
	 */
	public byte gender, race;
	public String logId;
	public String inClanName;
	public boolean withNew;

	/** Time */
	public String time;

	/** Graphics */
	public StrategGraphic strategGraphic;

	/** Construct description */
	public MenuPlayerDescription(DataInputStream dis) throws IOException {
		// Set                       
		this.name = dis.readUTF();
		// Reads must follow the stream's write order: name, about text, level, graphic bytes, then
		// id.
		this.aboutMe = dis.readUTF();
		this.level = dis.readInt();

		// Read strategGraphic
		this.strategGraphic = new StrategGraphic(dis);

		// Read id
		this.id = dis.readInt();
	}

	/** Construct description */
	public MenuPlayerDescription(String name, String aboutMe, int level, StrategGraphic strategGraphic) {
		this.name = name;
		this.aboutMe = aboutMe;
		this.level = level;
		this.strategGraphic = strategGraphic;
	}

	/**
	 * Puts the level in parentheses right before the name, so level 12 and name Rex give
	 * "(12)Rex".
	 */
	public final String toLevelNameText() {
		return "(" + this.level + ")" + this.name;
	}
}
