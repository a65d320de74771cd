/*
 * Reads one map decoration from a binary stream and keeps its blocking, image, sound and light
 * settings in public fields. The stream constructor reads the values in a fixed order, then takes
 * the sprite, two game-point values and the animation flag from the image description. The empty
 * constructor keeps only the light defaults.
 */
package game.map;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.framework.sound.Sound;

import game.commons.SoundManager;

import java.io.DataInputStream;
import java.io.IOException;

import legacy.AnimSprite;
import legacy.ImageLevelAreaDesc;

public class Decor
{
	public boolean lightEnabled = false;
	public byte lightColorR = -1;
	public byte lightColorG = -1;
	public byte lightColorB = -1;
	public int lightDiameterFullyLightenTl = 2;
	public int lightDiameterToDarkTl = 8;
	public float lightPower = 1;
	
	public Decor()
	{}
	
	public Decor( DataInputStream ds )
	{
		try
		{
			style = ds.readInt();
			passCode = ds.readInt();
			GP_Block = ds.readBoolean();
			GP_UnBlock = ds.readBoolean();
			color = ds.readInt();
			imgDesc = new ImageLevelAreaDesc( ds );
			
			// A boolean prefix tells whether a second image description follows; without reading
			// it, every later value would be read out of step.
			if ( ds.readBoolean() )
				imgDescTransporant = new ImageLevelAreaDesc( ds );
			else
				imgDescTransporant = null;
			
			soundEnvironment = SoundManager.instance.readSoundById(ds);
			soundActivation = SoundManager.instance.readSoundById(ds);
			soundExit = SoundManager.instance.readSoundById(ds);
			
			lightEnabled = ds.readBoolean();
			// The light colour arrives as one packed int and is split into three byte channels.
			int lc = ds.readInt();
			lightColorR = (byte)MathGame.getColorRedComponent(lc);
			lightColorG = (byte)MathGame.getColorGreenComponent(lc);
			lightColorB = (byte)MathGame.getColorBlueComponent(lc);
			lightDiameterFullyLightenTl = ds.readByte();
			lightDiameterToDarkTl = ds.readByte();
			lightPower = ds.readFloat();
			
			
			Offset = imgDesc.addingGp[0];
			EncloseCoord = imgDesc.addingGp[1];
			Self = new AnimSprite( imgDesc );
			Anim = ( imgDesc.numFrames != 1 );
		}
		catch( IOException e )
		{
			// On a read error the trace is printed, and the object keeps only the fields filled
			// before the failure.
			e.printStackTrace();
		}
	}
	
	public int style;
	public int passCode;
	public boolean GP_Block,GP_UnBlock;
	
	public int color;
	public ImageLevelAreaDesc imgDesc;
	public ImageLevelAreaDesc imgDescTransporant;
	
	public Sound soundEnvironment;
	public Sound soundActivation;
	public Sound soundExit;
	
	public AnimSprite Self = null;
	public int Offset;
	public int EncloseCoord;
	
	public boolean Anim;
}
