/*
 * Calls BattleThread's month steps directly on the static GameData cities, with no screens, and
 * checks the numbers they leave behind: harvests, disaster losses, and a fight followed by
 * capture. Each test first sets the city fields it asserts on, because earlier tests may have
 * changed them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the months rest on: events and their limits, the computer's attacks.
 */
public class MonthRulesTest
{
	BattleThread flow;

	@Before
	public void freshGame()
	{
		GameData.selectionState.reset();
		flow = new BattleThread(null, GameData.factions[1]);
	}

	@Test
	public void harvestsAddToHeldCitiesUpToTheCap()
	{
		City held = GameData.cities[23], empty = GameData.cities[1];
		held.gold = 9000;
		held.industry = 300;
		held.food = 100;
		held.agriculture = 200;
		short emptyGold = empty.gold;
		// Harvest 10 lifts 9000 gold by 600 to 9600. The next harvest would reach 10200, so gold
		// stops at 9999. The unheld city's gold must not move, and harvest 11 raises food instead,
		// from 100 to 700.
		flow.harvest((byte)10);
		assertEquals(9600, held.gold);
		flow.harvest((byte)10);
		assertEquals(9999, held.gold);
		assertEquals(emptyGold, empty.gold);
		flow.harvest((byte)11);
		assertEquals(700, held.food);
	}

	@Test
	public void disastersHitLessWhereTheCityIsPrepared()
	{
		City city = GameData.cities[23];
		city.food = 1000;
		city.disasterDefense = 0;
		// Disaster 8 takes 300 of 1000 food with no defence and takes nothing when disasterDefense
		// is 1000. Disaster 13 takes 150 of 1000 gold when governance is 500.
		flow.disaster((byte)8, city);
		assertEquals(700, city.food);
		city.disasterDefense = 1000;
		flow.disaster((byte)8, city);
		assertEquals(700, city.food);
		city.gold = 1000;
		city.governance = 500;
		flow.disaster((byte)13, city);
		assertEquals(850, city.gold);
		city.population = 10000;
		city.disasterDefense = 0;
		short troops = city.generals[0].troops;
		// Disaster 9 with no defence cuts population from 10000 to 7000 and takes 30/200 of the
		// first general's troops, rounded down, so 1000 troops would become 850.
		flow.disaster((byte)9, city);
		assertEquals(7000, city.population);
		assertEquals(troops - troops * 30 / 200, city.generals[0].troops);
	}

	@Test
	public void anOverwhelmingAttackTakesTheCityAndItsDefendersFallBack()
	{
		City from = GameData.cities[19], target = GameData.cities[23], refuge = GameData.cities[30];
		General[] squad = {from.generals[1]};
		squad[0].troops = 30000;
		short defender = target.generals[0].troops;
		// The defender keeps troops - troops / 2, so 1001 troops become 501.
		assertTrue(flow.fight(squad, (byte)1, target));
		assertEquals(24000, squad[0].troops);
		assertEquals(defender - defender / 2, target.generals[0].troops);
		byte refugeCount = refuge.generalCount;
		byte defenders = target.generalCount;
		flow.capture(from, squad, (byte)1, target);
		assertEquals(refugeCount + defenders, refuge.generalCount);
		assertEquals(GameData.factions[1].generalId, refuge.governorId);
		assertSame(refuge, GameData.lordState.city);
		assertEquals("曹操", target.lord);
		assertEquals(squad[0].id, target.governorId);
		assertEquals(1, GameData.factions[1].cityCount);
		assertEquals(3, GameData.factions[2].cityCount);
		assertEquals(2, from.generalCount);
	}

	@Test
	public void aWeakAttackFailsAndDefendersWithoutRefugeStayAsFreeGenerals()
	{
		City from = GameData.cities[17], target = GameData.cities[19];
		General[] squad = {from.generals[1]};
		squad[0].troops = 10;
		// A seeded Random makes the failed fight repeatable; capture is then called even though
		// the fight failed.
		flow.random = new Random(1);
		assertFalse(flow.fight(squad, (byte)1, target));
		assertEquals(5, squad[0].troops);
		// City 25 loses its ruler, so the three defenders have no city to fall back to and join
		// the target's reserve with 0 troops.
		GameData.cities[25].rulerId = 0;
		byte free = target.reserveCount;
		flow.capture(from, squad, (byte)1, target);
		assertEquals(free + 3, target.reserveCount);
		assertEquals(0, target.reserveGenerals[free].troops);
		assertEquals(0, GameData.factions[2].cityCount);
	}
}
