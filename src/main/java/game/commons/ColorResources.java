/*
 * Packed colour constants, each built from three component bytes with red shifted 16 bits, green
 * 8, and blue lowest.
 */
package game.commons;

public class ColorResources {
	public final static int NICE_RED    = 0xB5 << 16 | 0x0F << 8 | 0x13;
	public final static int NICE_PURPLE = 0x96 << 16 | 0x2D << 8 | 0xFF;
	public final static int NICE_GREEN  = 0x28 << 16 | 0x76 << 8 | 0x21;
	public final static int NICE_YELLOW = 0xDF << 16 | 0xB3 << 8 | 0x04;
	public final static int PALE_BLUE = 0x00 << 16 | 0x8A << 8 | 0xC4;
}
