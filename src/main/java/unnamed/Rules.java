package unnamed;

import java.util.Random;

/**
 * Game rules: the 4-digit field helpers of the recruiting and transport screens (digit i is the
 * 10^i place) and the formulas that derive a general's battle values.
 */
public final class Rules
{
	public Random random = new Random();

	/**
	 * Steps digit slot up by one, 9 wrapping to 0.
	 */
	public final void increment(byte[] digits, byte slot)
	{
		digits[slot] = (byte)((digits[slot] + 1) % 10);
	}

	/**
	 * Steps digit slot down by one, 0 wrapping to 9.
	 */
	public final void decrement(byte[] digits, byte slot)
	{
		digits[slot] = (byte)((digits[slot] + 9) % 10);
	}

	/**
	 * True when the digits' value is over the limit, so the caller undoes its step.
	 */
	public final boolean exceedsLimit(int limit, byte[] digits)
	{
		return toValue(digits) > limit;
	}

	public final byte[] digitsOf(int value)
	{
		byte[] digits = new byte[4];
		for(byte i = 0; i < 4; i++)
		{
			digits[i] = (byte)(value % 10);
			value /= 10;
		}
		return digits;
	}

	public final short toValue(byte[] digits)
	{
		return (short)(digits[0] + digits[1] * 10 + digits[2] * 100 + digits[3] * 1000);
	}

	/**
	 * The next higher place (drawn further left), 3 wrapping to 0.
	 */
	public final byte nextSlot(byte slot)
	{
		return slot < 3 ? (byte)(slot + 1) : 0;
	}

	public final byte prevSlot(byte slot)
	{
		return slot > 0 ? (byte)(slot - 1) : 3;
	}

	/**
	 * Pays for recruits: 20 gold buys 100 soldiers, who join the city's reserve.
	 */
	public final void payRecruits(short recruits, City city)
	{
		city.soldiers += recruits;
		city.gold -= recruits / 5;
	}

	/**
	 * Troops a village heals: 100 to 300.
	 */
	public final short randomRecovery()
	{
		return (short)(100 + random.nextInt(201));
	}

	/**
	 * Level from experience, attack and defense from the stats, the level and the equipment.
	 */
	public final void refreshGeneral(General g)
	{
		int level = 1 + g.experience / 1000;
		g.level = (byte)(level > 99 ? 99 : level);
		g.attack = (short)(g.force + g.leadership / 2 + g.level + GameData.weaponTypes[g.weapon].power);
		g.defense = (short)(g.leadership + g.intellect / 2 + g.level + GameData.weaponTypes[g.armor].power);
	}
}
