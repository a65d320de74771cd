/*
 * Plain holder for one placed sprite: its position, sprite index and added height, filled by the
 * four-argument constructor.
 */
package game.map;

public class TileMapElement
{
	public int xGp;
	public int yGp;
	public int sprite;
	public int addHeightGp;

	public TileMapElement()
	{
	}

	public TileMapElement(int xGp, int yGp, int sprite, int addHeightGp)
	{
		this.xGp = xGp;
		this.yGp = yGp;
		this.sprite = sprite;
		this.addHeightGp = addHeightGp;
	}
}
