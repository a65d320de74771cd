/*
 * Describes one terrain tile, read from a data stream as a tile image, four border images and
 * three values. It also holds the static tile geometry in game units that map drawing uses. The
 * static sizes start from point-based defaults and are replaced together by setTileParams, while
 * BordOffset is taken from tiles as they load.
 */
package game.map;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.fow.game1.gamemath.gamepoints.GPValueI;

import java.io.DataInputStream;
import java.io.IOException;

import legacy.AnimSprite;
import legacy.ImageLevelAreaDesc;

public class Tile
{

    /**
     * Defaults until setTileParams runs: 36 points square, with half, two thirds and one third of
     * that, and a diagonal of 51 points.
     */
    public static GPSizeI size = new GPSizeI(GPHelper.ptsToGp(36), GPHelper.ptsToGp(36));
    public static GPSizeI sizeHalf = new GPSizeI(GPHelper.ptsToGp(18), GPHelper.ptsToGp(18));
    public static GPSizeI size2_3 = new GPSizeI(GPHelper.ptsToGp(24), GPHelper.ptsToGp(24));
    public static GPSizeI size2_6 = new GPSizeI(GPHelper.ptsToGp(12), GPHelper.ptsToGp(12));
    public static GPValueI diagonal = new GPValueI(GPHelper.ptsToGp(51));
    public static GPValueI BordOffset = new GPValueI(GPHelper.ptsToGp(0));
    public ImageLevelAreaDesc imageDescrsTile;
    public ImageLevelAreaDesc imageDescrsBorders[];
    public AnimSprite Self;
    public boolean GP_Block;
    public int color;
    public int bordersOrder;

    public Tile()
    {
        imageDescrsBorders = new ImageLevelAreaDesc[4];
        Self = null;
    }

    /**
     * Reads the fields in a fixed order: tile descriptor, four border descriptors, block flag,
     * colour, border order. An IOException ends the reading, and the later fields keep their
     * defaults.
     */
    public Tile(DataInputStream ds, int sinon)
    {
        imageDescrsBorders = new ImageLevelAreaDesc[4];
        try
        {
            imageDescrsTile = new ImageLevelAreaDesc(ds);
            for(int i = 0; i < imageDescrsBorders.length; i++)
                imageDescrsBorders[i] = new ImageLevelAreaDesc(ds);

            Self = new AnimSprite(imageDescrsTile);
            GP_Block = ds.readBoolean();
            color = ds.readInt();
            bordersOrder = ds.readInt();
        }
        catch(IOException io) { }
        // BordOffset is static, so every tile whose first border image was read overwrites it.
        // The last such tile wins, with half the height of its first border image.
        if(imageDescrsBorders[0] != null)
            BordOffset = new GPValueI(imageDescrsBorders[0].rhGp / 2);
    }

    /**
     * Replaces all static sizes from the graphic size by integer division; a width of 36 gives
     * half 18, two thirds 24 and one third 12. The diagonal's squares are computed as long so they
     * cannot overflow int before the square root.
     */
    public static void setTileParams(GPValueI realSize, GPSizeI graphicSize)
    {
        size = new GPSizeI(graphicSize);
        sizeHalf = new GPSizeI(size.widthGp / 2, size.heightGp / 2);
        size2_3 = new GPSizeI((size.widthGp * 2) / 3, (size.heightGp * 2) / 3);
        size2_6 = new GPSizeI(size.widthGp / 3, size.heightGp / 3);
        diagonal = new GPValueI((int)MathGame.sqrtNewton((long)size.widthGp * (long)size.widthGp + (long)size.heightGp * (long)size.heightGp));
    }
}
