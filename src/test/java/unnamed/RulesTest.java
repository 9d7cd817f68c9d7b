/*
 * Checks the four-place digit arrays of Rules, stored least significant digit first, and the
 * recruit price.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The 4-digit field helpers that recruiting and transport rest on.
 */
public class RulesTest
{
	Rules rules = new Rules();

	@Test
	public void digitsStepWithWrapAround()
	{
		// 1909 splits into 9, 0, 9, 1. Each slot wraps on its own with no carry: incrementing the
		// 9 gives 1900, decrementing the 0 gives 1990, and raising slot 3 turns 1990 into 2990.
		byte[] digits = rules.digitsOf(1909);
		assertArrayEquals(new byte[]{9, 0, 9, 1}, digits);
		rules.increment(digits, (byte)0);
		assertEquals(1900, rules.toValue(digits));
		rules.decrement(digits, (byte)1);
		assertEquals(1990, rules.toValue(digits));
		rules.increment(digits, (byte)3);
		assertEquals(2990, rules.toValue(digits));
	}

	@Test
	public void transferIsRefusedOnlyOverTheLimit()
	{
		// A transfer equal to the limit passes; one unit over it is refused.
		assertFalse(rules.exceedsLimit(300, rules.digitsOf(300)));
		assertTrue(rules.exceedsLimit(300, rules.digitsOf(301)));
	}

	@Test
	public void slotsWrapWithinFourPlaces()
	{
		assertEquals(1, rules.nextSlot((byte)0));
		assertEquals(0, rules.nextSlot((byte)3));
		assertEquals(3, rules.prevSlot((byte)0));
		assertEquals(2, rules.prevSlot((byte)3));
	}

	@Test
	public void recruitsCostOneGoldPerFiveSoldiers()
	{
		City city = new City();
		city.gold = 1000;
		city.soldiers = 200;
		// 500 recruits cost 100 gold, taking 1000 gold down to 900.
		rules.payRecruits((short)500, city);
		assertEquals(700, city.soldiers);
		assertEquals(900, city.gold);
	}
}
