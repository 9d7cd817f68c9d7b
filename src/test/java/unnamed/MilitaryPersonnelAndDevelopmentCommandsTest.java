/*
 * Runs each city command through the real screens with the rules' rolls fixed, and checks the
 * city, general and faction fields it changes. The helpers share one flow: Phone.command opens a
 * menu item, map commands pick a target city, a squad list picks generals, and next checks which
 * city the controller turns to after the result. Tests that need another roll set
 * GameData.rules.random before acting, and @After gives it a real Random again.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The 军事, 人事 and 内政 commands of the city screen, through the real screens and controller.
 * Faction 1 holds 豫州 (刘备, 关羽, 孙乾; the first city in command) and 徐州 (张飞, 简雍; 在野 陈登).
 */
public class MilitaryPersonnelAndDevelopmentCommandsTest
{
	CityMenuCanvas city;
	GameController controller;
	City yu, xu;

	@Before
	public void newGame()
	{
		// No disasters, followers or attacks disturb the commands.
		GameData.rules.random = Phone.fixed(Integer.MAX_VALUE);
		city = Phone.newGame(1);
		controller = city.controller;
		yu = GameData.cities[23];
		xu = GameData.cities[30];
		assertSame(yu, controller.currentCity);
	}

	@After
	public void realRandom()
	{
		GameData.rules.random = new Random();
	}

	/**
	 * The result's key: the next city when the command was done, else the same city again.
	 */
	void next(ResultCanvas result, City expected)
	{
		Phone.keys(result, -5);
		Phone.current(CityMenuCanvas.class);
		assertSame(expected, controller.currentCity);
	}

	void moveTo(City target, int... rows)
	{
		// Item 0,0 opens the map; the cursor is set straight to the target and confirmed, opening
		// the squad list at phase 1, where the given rows of the current city's generals are
		// picked.
		Phone.command(city, 0, 0);
		MapCanvas map = (MapCanvas)Phone.current(MapCanvas.class);
		map.cursor = target.id;
		Phone.keys(map, -5);
		SquadDispatchCanvas list = Phone.list(controller);
		assertEquals(1, list.phase);
		Phone.paint(list);
		Phone.pick(list, controller.currentCity.generalCount, true, rows);
	}

	@Test
	public void moveTakesGeneralsAndTroopsToTheTarget()
	{
		// Row 1 is 关羽: 徐州 goes from 2 generals to 3 with him last and gains his troops, and his
		// selected flag is cleared.
		General guan = yu.generals[1];
		short xuTroops = xu.troops;
		moveTo(xu, 1);
		next(Phone.result(GameText.eventMessages[0][0]), xu);
		assertEquals(3, xu.generalCount);
		assertSame(guan, xu.generals[2]);
		assertEquals(xuTroops + guan.troops, xu.troops);
		assertEquals(2, yu.generalCount);
		assertFalse(guan.selected);
	}

	@Test
	public void moveIsRefusedIntoAFullCityAndCancelLeavesAllInPlace()
	{
		while(xu.generalCount < 9) xu.generals[xu.generalCount++] = new General();
		// With 徐州 filled to 9 generals the move is refused and the controller stays on 豫州.
		moveTo(xu, 1, 2);
		next(Phone.result("目标城市武将已满!"), yu);
		assertEquals(3, yu.generalCount);
		// Cancelling at the map and then at the squad list both return to the city menu with 豫州's
		// generals in place.
		Phone.command(city, 0, 0);
		Phone.keys((MapCanvas)Phone.current(MapCanvas.class), -7);
		Phone.current(CityMenuCanvas.class);
		Phone.command(city, 0, 0);
		MapCanvas map = (MapCanvas)Phone.current(MapCanvas.class);
		map.cursor = 30;
		Phone.keys(map, -5);
		Phone.keys(Phone.list(controller), -7);
		assertSame(city, Phone.current(CityMenuCanvas.class));
		assertEquals(3, yu.generalCount);
	}

	@Test
	public void theRulerLeavingMakesTheCityAppointANewGovernor()
	{
		// Moving row 0, 刘备, out opens the appointment list at phase 100; the -7 there leaves it
		// open, row 1 of the remaining generals becomes governor, and 徐州 takes 刘备 as governor and
		// ruler's seat.
		moveTo(xu, 0);
		SquadDispatchCanvas appoint = Phone.list(controller);
		assertEquals(100, appoint.phase);
		Phone.keys(appoint, -7);
		Phone.pick(appoint, yu.generalCount, false, 1);
		next(Phone.result(GameText.eventMessages[0][0]), xu);
		assertEquals(yu.generals[1].id, yu.governorId);
		assertEquals(GameData.factions[1].generalId, xu.governorId);
		assertSame(xu, GameData.lordState.city);
	}

	@Test
	public void allGeneralsLeavingAbandonsTheCity()
	{
		// -7 ends 豫州's orders to reach 徐州; moving both its generals asks for confirmation, and
		// confirming leaves 徐州 without ruler and faction 1 with one city.
		Phone.keys(city, -7);
		assertSame(xu, controller.currentCity);
		moveTo(yu, 0, 1);
		SquadDispatchCanvas list = Phone.list(controller);
		assertTrue(list.confirmDialog);
		Phone.paint(list);
		Phone.keys(list, -5);
		Phone.current(ResultCanvas.class);
		assertEquals(0, xu.rulerId);
		assertEquals(0, xu.generalCount);
		assertEquals(5, yu.generalCount);
		assertEquals(1, GameData.factions[1].cityCount);
	}

	@Test
	public void recruitingPaysForSoldiersAndSharesThemOut()
	{
		// reserveTroops holds digits from the units up: two -3 reach the hundreds digit and three
		// -1 set 300, which costs 60 gold, so 100 soldiers become 400 and 1000 gold 940.
		yu.soldiers = 100;
		yu.gold = 1000;
		General first = yu.generals[0];
		short troops = first.troops;
		Phone.command(city, 0, 2);
		RecruitCanvas recruit = (RecruitCanvas)Phone.current(RecruitCanvas.class);
		Phone.keys(recruit, -3, -3, -1, -1, -1);
		assertArrayEquals(new byte[]{0, 0, 3, 0}, recruit.reserveTroops);
		Phone.paint(recruit);
		Phone.keys(recruit, -5, -5);
		assertEquals(400, yu.soldiers);
		assertEquals(940, yu.gold);
		// The second step shares out the reserve: these keys hand one soldier to the first
		// general, leaving 399.
		Phone.keys(recruit, -5, -1, -5);
		for(int i = 0; i < yu.generalCount; i++) Phone.keys(recruit, -2);
		Phone.paint(recruit);
		Phone.keys(recruit, -5, -5);
		assertEquals(troops + 1, first.troops);
		assertEquals(399, yu.soldiers);
		next(Phone.result("征兵完毕,后备兵:399"), xu);
	}

	@Test
	public void recruitingIsCappedByGoldAndCancelRecruitsNothing()
	{
		yu.soldiers = 100;
		yu.gold = 10;
		Phone.command(city, 0, 2);
		RecruitCanvas recruit = (RecruitCanvas)Phone.current(RecruitCanvas.class);
		// 10 gold buys at most 50 soldiers at the 5 per gold above, so six presses on the tens
		// digit stop at 5; -7 then drops the order.
		Phone.keys(recruit, -3, -1, -1, -1, -1, -1, -1);
		assertArrayEquals(new byte[]{0, 5, 0, 0}, recruit.reserveTroops);
		Phone.keys(recruit, -7);
		assertSame(city, Phone.current(CityMenuCanvas.class));
		assertEquals(100, yu.soldiers);
		assertEquals(10, yu.gold);
	}

	TradeCanvas transport()
	{
		// Item 0,3; confirming the current city keeps the map open, and 徐州, id 30, opens the trade
		// screen.
		Phone.command(city, 0, 3);
		MapCanvas map = (MapCanvas)Phone.current(MapCanvas.class);
		Phone.keys(map, -5);
		assertSame(map, Phone.current(MapCanvas.class));
		map.cursor = 30;
		Phone.keys(map, -5);
		return (TradeCanvas)Phone.current(TradeCanvas.class);
	}

	@Test
	public void transportMovesGoldFoodAndTreasure()
	{
		yu.gold = 3000;
		yu.food = 1000;
		xu.food = 1000;
		yu.treasure = 5;
		xu.gold = 9000;
		xu.treasure = 1;
		TradeCanvas trade = transport();
		// Limits are 999 gold though 豫州 holds 3000, 1000 food and 5 treasure; the keys send 200
		// gold and 2 treasure, so 徐州 ends with 9200 gold and both cities with 3 treasure.
		assertArrayEquals(new short[]{999, 1000, 5}, trade.limits);
		Phone.keys(trade, -5, -3, -3, -1, -1, -5, -2, -2, -5, -4, -4, -1, -1, -5, -2, -5);
		Phone.paint(trade);
		assertEquals(3000 - 200, yu.gold);
		assertEquals(9200, xu.gold);
		assertEquals(3, yu.treasure);
		assertEquals(3, xu.treasure);
		next(Phone.result("物资已运抵徐州"), xu);
	}

	@Test
	public void transportOfNothingWarnsAndCancelMovesNothing()
	{
		short gold = yu.gold;
		TradeCanvas trade = transport();
		// Confirming with nothing entered raises the warning; the later keys dismiss it and leave
		// the screen with no gold moved.
		Phone.keys(trade, -2, -2, -2, -5);
		assertTrue(trade.showWarning);
		Phone.paint(trade);
		Phone.keys(trade, -5, -2, -2, -2, -4, -5);
		assertSame(city, Phone.current(CityMenuCanvas.class));
		assertEquals(gold, yu.gold);
	}

	@Test
	public void searchFindsWhatTheGeneralsStatsReach()
	{
		// Roll 0 lets 孙乾, row 2, find nothing; roll 99 plus 简雍's intellect/2 and politics/4
		// reaches 150, which finds a treasure and no food.
		GameData.rules.random = Phone.fixed(0);
		Phone.command(city, 1, 0);
		Phone.pick(Phone.list(controller), 3, true, 2);
		next(Phone.result(GameText.searchResults[0]), xu);
		GameData.rules.random = Phone.fixed(99);
		short food = xu.food;
		byte treasure = xu.treasure;
		General jian = xu.generals[1];
		assertTrue(99 + jian.intellect / 2 + jian.politics / 4 >= 150);
		Phone.command(city, 1, 0);
		Phone.pick(Phone.list(controller), 2, true, 1);
		Phone.result(GameText.searchResults[4]);
		assertEquals(treasure + 1, xu.treasure);
		assertEquals(food, xu.food);
	}

	@Test
	public void searchResultsAddFoodGoldOrATalent()
	{
		General sun = yu.generals[2];
		// Each roll is a threshold minus 56, 37 + 19 in the first, putting 孙乾's score at 60, 100
		// and 130; the results add 100 + politics*5 food, 100 + politics*3 gold and one free
		// general in turn.
		int[] rolls = {60 - 37 - 19, 100 - 56, 130 - 56};
		for(int roll : rolls)
		{
			GameData.rules.random = Phone.fixed(roll);
			short food = yu.food, gold = yu.gold;
			byte free = yu.reserveCount;
			// search is called directly, with command set to 6 first, not through the menu.
			controller.command = 6;
			controller.search(sun);
			String text = ((ResultCanvas)Phone.current(ResultCanvas.class)).resultText;
			if(roll == rolls[0]) assertEquals(GameText.searchResults[1] + (100 + sun.politics * 5), text);
			if(roll == rolls[0]) assertEquals(food + 100 + sun.politics * 5, yu.food);
			if(roll == rolls[1]) assertEquals(gold + 100 + sun.politics * 3, yu.gold);
			if(roll == rolls[2]) assertEquals(free + 1, yu.reserveCount);
		}
	}

	@Test
	public void employingAFreeGeneralSucceedsOrFails()
	{
		Phone.keys(city, -7);
		General chen = xu.reserveGenerals[0];
		// Roll 99 makes 陈登 refuse and stay free; a new game with roll 0 makes him join as 徐州's
		// third general at loyalty 60.
		GameData.rules.random = Phone.fixed(99);
		Phone.command(city, 1, 1);
		SquadDispatchCanvas list = Phone.list(controller);
		Phone.paint(list);
		Phone.pick(list, 1, true, 0);
		Phone.result(GameText.eventMessages[2][1]);
		assertEquals(1, xu.reserveCount);
		// A new game puts 陈登 back on the free list, so the fields are fetched again.
		GameData.rules.random = Phone.fixed(Integer.MAX_VALUE);
		city = Phone.newGame(1);
		controller = city.controller;
		xu = GameData.cities[30];
		Phone.keys(city, -7);
		chen = xu.reserveGenerals[0];
		GameData.rules.random = Phone.fixed(0);
		Phone.command(city, 1, 1);
		Phone.pick(Phone.list(controller), 1, true, 0);
		Phone.result(GameText.eventMessages[2][0]);
		assertEquals(0, xu.reserveCount);
		assertSame(chen, xu.generals[2]);
		assertEquals(60, chen.loyalty);
	}

	@Test
	public void rewardRaisesLoyaltyForGoldOrTreasure()
	{
		// One candidate, 关羽, is offered; 100 gold raises him 80 to 90 (150 gold to 50), the
		// treasure then raises him 90 to 99, and with neither the reward is refused.
		yu.gold = 150;
		yu.treasure = 1;
		General guan = yu.generals[1];
		guan.loyalty = 80;
		yu.generals[2].loyalty = 95;
		Phone.command(city, 1, 2);
		SquadDispatchCanvas list = Phone.list(controller);
		assertEquals(1, list.candidateCount);
		Phone.pick(list, 1, true, 0);
		Phone.result(GameText.eventMessages[2][2]);
		assertEquals(90, guan.loyalty);
		assertEquals(50, yu.gold);
		controller.reward(guan);
		assertEquals(99, guan.loyalty);
		assertEquals(0, yu.treasure);
		controller.reward(guan);
		Phone.result("金子不足!");
	}

	@Test
	public void appointingIsRefusedWhereTheRulerSitsAndWorksElsewhere()
	{
		// In 豫州, where 刘备 sits, appointing is refused and the governor stays the ruler; in 徐州 row
		// 1, 简雍, is appointed and his name stored.
		Phone.command(city, 1, 3);
		Phone.pick(Phone.list(controller), 3, true, 1);
		next(Phone.result(GameText.eventMessages[2][4]), yu);
		assertEquals(GameData.factions[1].generalId, yu.governorId);
		Phone.keys(city, -7);
		Phone.command(city, 1, 3);
		Phone.pick(Phone.list(controller), 2, true, 1);
		Phone.result(GameText.eventMessages[2][3]);
		assertEquals(xu.generals[1].id, xu.governorId);
		assertEquals("简雍", xu.governorName);
	}

	@Test
	public void developmentRaisesTheFigureForGold()
	{
		// Pairs of menu row and result mode plus 10: rows 0 to 3 raise agriculture, industry,
		// disaster defence and governance; mode 2 is not run here, so index 2 of the before and
		// after arrays is a filler.
		int[][] commands = {{0, 10}, {1, 11}, {2, 13}, {3, 14}};
		for(int[] c : commands)
		{
			// Each command runs in a new game so the figures start from the same values.
			GameData.rules.random = Phone.fixed(Integer.MAX_VALUE);
			city = Phone.newGame(1);
			controller = city.controller;
			yu = GameData.cities[23];
			General guan = yu.generals[1];
			short gold = yu.gold;
			int population = yu.population;
			short[] before = {yu.agriculture, yu.industry, 0, yu.disasterDefense, yu.governance};
			Phone.command(city, 2, c[0]);
			Phone.pick(Phone.list(controller), 3, true, 1);
			GeneralInfoCanvas info = (GeneralInfoCanvas)Phone.current(GeneralInfoCanvas.class);
			assertEquals(c[1] - 10, info.mode);
			Phone.paint(info);
			Phone.keys(info, -5);
			Phone.result(GameText.eventMessages[3][c[1] - 10]);
			short[] after = {yu.agriculture, yu.industry, 0, yu.disasterDefense, yu.governance};
			// 关羽, row 1, adds 10 + politics/5 for 100 gold; governance also adds that gain times
			// 100 to the population.
			assertEquals(before[c[1] - 10] + 10 + guan.politics / 5, after[c[1] - 10]);
			assertEquals(gold - 100, yu.gold);
			if(c[1] == 14) assertEquals(population + (10 + guan.politics / 5) * 100, yu.population);
		}
	}

	@Test
	public void developmentIsRefusedAtItsMaximumOrWithoutGoldAndCancels()
	{
		// Agriculture at 999 is refused with its message; 99 gold refuses industry; -4 then -5 on
		// the info screen cancels, changing neither industry nor gold.
		yu.agriculture = 999;
		Phone.command(city, 2, 0);
		Phone.pick(Phone.list(controller), 3, true, 0);
		Phone.keys((GeneralInfoCanvas)Phone.current(GeneralInfoCanvas.class), -5);
		next(Phone.result(GameText.eventMessages[3][2]), yu);
		yu.gold = 99;
		Phone.command(city, 2, 1);
		Phone.pick(Phone.list(controller), 3, true, 0);
		Phone.keys((GeneralInfoCanvas)Phone.current(GeneralInfoCanvas.class), -5);
		next(Phone.result("金子不足!"), yu);
		short industry = yu.industry;
		Phone.command(city, 2, 1);
		Phone.pick(Phone.list(controller), 3, true, 0);
		Phone.keys((GeneralInfoCanvas)Phone.current(GeneralInfoCanvas.class), -4, -5);
		assertSame(city, Phone.current(CityMenuCanvas.class));
		assertEquals(industry, yu.industry);
		assertEquals(99, yu.gold);
	}
}
