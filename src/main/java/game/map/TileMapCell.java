/*
 * Holds one map cell's state: index fields, a blocking flag, two decoration arrays, and baked and
 * result light colour and power. The value -1 marks an unset index or colour channel, and zero
 * marks no light power. reset() brings a reused cell back to the constructor's state.
 */
package game.map;

public class TileMapCell
{
	public short textInd;
	public short borderV0;
	public short borderV1;
	public short borderH0;
	public short borderH1;
	public short decorTri;	
	public short townInd;
	public short tileInd;
	public boolean block;
	public TileMapElement[] decors;
	public TileMapElement[] decorsDraw;
	
	//освещение
	public byte lightColorBakedR, lightColorBakedG, lightColorBakedB;	public float lightPowerBaked;
	public byte lightColorResultR, lightColorResultG, lightColorResultB;	public float lightPowerResult;
	
	public TileMapCell()
	{
		textInd = -1;
		borderV0 = -1;
		borderV1 = -1;
		borderH0 = -1;
		borderH1 = -1;
		decorTri = -1;
		townInd = -1;
		tileInd = -1;
		block = false;
		lightColorBakedR = -1;
		lightColorBakedG = -1;
		lightColorBakedB = -1;
		lightPowerBaked = 0;
		lightColorResultR = -1;
		lightColorResultG = -1;
		lightColorResultB = -1;
		lightPowerResult = 0;
	}
	
	public void reset()
	{
		textInd = -1;
		borderV0 = -1;
		borderV1 = -1;
		borderH0 = -1;
		borderH1 = -1;
		decorTri = -1;
		townInd = -1;
		tileInd = -1;
		block = false;
		// Unlike the constructor, reset also nulls both decoration arrays, so a reused cell keeps
		// no decorations from its earlier use.
		decors = null;
		decorsDraw = null;
		lightColorBakedR = -1;
		lightColorBakedG = -1;
		lightColorBakedB = -1;
		lightPowerBaked = 0;
		lightColorResultR = -1;
		lightColorResultG = -1;
		lightColorResultB = -1;
		lightPowerResult = 0;
	}
}
