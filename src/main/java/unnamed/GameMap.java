package unnamed;

import java.util.Random;

/**
 * The battlefield. A tile byte's low nibble is its terrain: 0 plain, 1 a village with a shop,
 * 2 forest (hides a unit), 3 a village selling grain, 4 a village that heals, 5 thicket (where
 * an ambush may be laid), 6 mountain, 7-12 water, 15 the city. Bit 32 marks a laid ambush, bit
 * 64 a unit standing there, with bit 128 when it is the enemy's.
 */
public final class GameMap
{
	public static final byte width = 32;
	public static final byte height = 19;
	public static byte[][] tiles = new byte[height][width];
	/**
	 * The city's tile.
	 */
	public static final byte cityX = 30, cityY = 9;

	/**
	 * Lays out the field of a city, the same each time for the same city: the defender's city at
	 * the right, three villages, and the armies placed on their sides.
	 */
	public static final void layout(Battle battle, City city)
	{
		Random random = new Random(city.id);
		for(byte y = 0; y < height; y++)
		{
			for(byte x = 0; x < width; x++)
			{
				int v = random.nextInt(100);
				tiles[y][x] = (byte)(v < 62 ? 0 : v < 72 ? 2 : v < 80 ? 5 : v < 88 ? 6 : v < 94 ? 7 + random.nextInt(6) : 0);
			}
		}
		tiles[9][6] = 1;
		tiles[4][16] = 3;
		tiles[14][22] = 4;
		tiles[cityY][cityX] = 15;
		// The enemy stands left (enemySide 0) or right of the player, in the upper (enemyDirection
		// 0) or lower rows.
		place(battle.playerPos, battle.playerCount, battle.enemySide == 0 ? 24 : 4, 7, 64);
		place(battle.enemyPos, battle.enemyCount, battle.enemySide == 0 ? 4 : 24, battle.enemyDirection == 0 ? 2 : 12, 192);
	}

	/**
	 * Stands units on plain tiles in a block of three columns from (x, y).
	 */
	public static final void place(Point[] positions, byte count, int x, int y, int flags)
	{
		for(byte i = 0; i < count; i++)
		{
			Point p = new Point();
			p.x = (byte)(x + i % 3);
			p.y = (byte)(y + i / 3);
			tiles[p.y][p.x] = (byte)flags;
			positions[i] = p;
		}
	}
}
