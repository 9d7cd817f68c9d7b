package unnamed;

/**
 * The battlefield. A tile byte's low nibble is its terrain; bit 32 marks a laid ambush and bit 64
 * a unit standing there.
 */
public final class GameMap
{
	public static final byte width = 32;
	public static final byte height = 19;
	public static byte[][] tiles = new byte[height][width];
}
