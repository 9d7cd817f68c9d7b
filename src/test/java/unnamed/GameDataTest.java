/*
 * Checks that a saved game reads back byte for byte with its derived values rebuilt, and how
 * GameController.chance clamps its percentage.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

/**
 * The save format and the chances the commands rest on.
 */
public class GameDataTest
{
	@After
	public void realRandom()
	{
		GameData.rules.random = new Random();
	}

	@Test
	public void aSavedGameReadsBackWithEveryField() throws Exception
	{
		GameData.selectionState.reset();
		GameData.selectionState.select(3);
		GameData.turn = 20;
		GameData.year = 191;
		GameData.factions[4].allied = true;
		General g = GameData.generals[5];
		g.weapon = 3;
		g.troops = 777;
		City c = GameData.cities[7];
		c.rulerId = GameData.factions[3].generalId;
		c.lord = "袁绍";
		c.generals[c.generalCount++] = g;
		c.treasure = 9;
		byte[] saved = GameData.gameBytes();
		// Resetting the selection before readGame shows it comes back from the bytes; faction 3
		// then counts city 7 on top of its three, and attack is rebuilt as force + leadership/2 +
		// level + weapon power.
		GameData.selectionState.reset();
		GameData.readGame(saved);
		assertArrayEquals(saved, GameData.gameBytes());
		assertEquals(3, GameData.selectionState.selectedIndex);
		assertEquals(20, GameData.turn);
		assertEquals(191, GameData.year);
		assertTrue(GameData.factions[4].allied);
		assertEquals(777, GameData.generals[5].troops);
		assertSame(GameData.generals[5], GameData.cities[7].generals[0]);
		assertEquals(4, GameData.factions[3].cityCount);
		assertEquals(g.force + g.leadership / 2 + g.level + GameData.weaponTypes[3].power, GameData.generals[5].attack);
	}

	@Test
	public void chancesStayWithinFiveAndNinetyFivePercent()
	{
		// The asserts need a roll below the chance clamped to 5..95: -50 becomes 5 and roll 4
		// passes; 300 becomes 95 and roll 95 fails; roll 50 passes 51 but not 50.
		GameData.rules.random = Phone.fixed(4);
		assertTrue(GameController.chance(-50));
		GameData.rules.random = Phone.fixed(95);
		assertFalse(GameController.chance(300));
		GameData.rules.random = Phone.fixed(50);
		assertTrue(GameController.chance(51));
		assertFalse(GameController.chance(50));
	}
}
