/*
 * One step of a walking path: a centre position and the direction the walker faces there.
 */
package game.worldpck;

public class GameWalkPathElement {

	/** Центр позиция  */
	public int x         = 0;
	public int y         = 0;
	/** Направление взгляда */
	public byte watchDirection = 0;

	public GameWalkPathElement(int x, int y, byte watchDirection) {
		this.x          = x;
		this.y          = y;
		this.watchDirection = watchDirection;
	}

}
