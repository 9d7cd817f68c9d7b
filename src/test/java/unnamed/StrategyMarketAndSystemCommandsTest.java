/*
 * Plays a new game as faction 1 through the real city screen, map, general list and result
 * screens. Commands are chosen by column and row, and each test checks both the message shown and
 * the GameData fields that changed. Rolls come from Phone.fixed, which forces each outcome: 0
 * always answers 0, and a large roll answers bound - 1. Tests that need both outcomes start a
 * second game and read their cities and generals from GameData again. The real Random is put back
 * after each test because GameData.rules is static.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The 战略, 集市 and 系统 commands of the city screen (and 战争 on an empty city), and loading
 * from the main menu, through the real screens and controller. The player is faction 1 in 豫州 (刘备, 关羽, 孙乾); 陈留 next door is 曹操's.
 */
public class StrategyMarketAndSystemCommandsTest
{
	CityMenuCanvas city;
	GameController controller;
	City yu, chen;

	@Before
	public void newGame()
	{
		GameData.rules.random = Phone.fixed(Integer.MAX_VALUE);
		city = Phone.newGame(1);
		controller = city.controller;
		yu = GameData.cities[23];
		chen = GameData.cities[19];
	}

	@After
	public void realRandom()
	{
		GameData.rules.random = new Random();
	}

	/**
	 * Runs foreign command row against city 19. An OK pressed before moving the cursor must leave
	 * the map showing. The general on generalRow is then marked and confirmed on row count.
	 */
	void foreign(int row, int generalRow, int count, int roll)
	{
		GameData.rules.random = Phone.fixed(roll);
		Phone.command(city, 3, row);
		MapCanvas map = (MapCanvas)Phone.current(MapCanvas.class);
		Phone.keys(map, -5);
		assertSame(map, Phone.current(MapCanvas.class));
		map.cursor = 19;
		Phone.keys(map, -5);
		SquadDispatchCanvas list = Phone.list(controller);
		Phone.paint(list);
		Phone.pick(list, count, true, generalRow);
	}

	@Test
	public void allianceSucceedsOrFailsByTheEnvoy()
	{
		// With roll 99 the envoy fails and with roll 0 he succeeds; once allied, war on city 25 is
		// refused.
		foreign(0, 1, 3, 99);
		Phone.result(GameText.eventMessages[1][1]);
		assertFalse(GameData.factions[2].allied);
		city = Phone.newGame(1);
		controller = city.controller;
		foreign(0, 1, 3, 0);
		Phone.result(GameText.eventMessages[1][0]);
		assertTrue(GameData.factions[2].allied);
		Phone.keys((ResultCanvas)Phone.current(ResultCanvas.class), -5);
		Phone.current(CityMenuCanvas.class);
		Phone.command(city, 0, 1);
		MapCanvas map = (MapCanvas)Phone.current(MapCanvas.class);
		map.cursor = 25;
		Phone.keys(map, -5);
		Phone.result("不可攻打盟国!");
	}

	@Test
	public void sowingDiscordLowersLoyaltyOnSuccess()
	{
		General xiahou = chen.generals[1];
		byte loyalty = xiahou.loyalty;
		foreign(1, 0, 2, 99);
		Phone.result(GameText.eventMessages[5][0]);
		assertEquals(loyalty, xiahou.loyalty);
		city = Phone.newGame(1);
		controller = city.controller;
		chen = GameData.cities[19];
		xiahou = chen.generals[1];
		foreign(1, 0, 2, 0);
		Phone.result(GameText.eventMessages[5][1]);
		assertEquals(loyalty - 10, xiahou.loyalty);
	}

	@Test
	public void recruitingAForeignGeneralBringsHisTroopsUnlessTheCityIsFull()
	{
		General xunyu = chen.generals[2];
		short troops = yu.troops;
		// Row 1 of the list is chen.generals[2]. Success appends him as yu's fourth general, adds
		// his troops to yu.troops and leaves chen with two generals.
		foreign(2, 1, 2, 0);
		Phone.result(GameText.eventMessages[5][3]);
		assertSame(xunyu, yu.generals[3]);
		assertEquals(troops + xunyu.troops, yu.troops);
		assertEquals(2, chen.generalCount);
		city = Phone.newGame(1);
		controller = city.controller;
		yu = GameData.cities[23];
		while(yu.generalCount < 10) yu.generals[yu.generalCount++] = new General();
		foreign(2, 0, 2, 0);
		Phone.result("城中武将已满!");
		assertEquals(3, GameData.cities[19].generalCount);
	}

	@Test
	public void recruitingACitysOnlyGeneralLeavesItEmpty()
	{
		General xunyu = chen.generals[2];
		// City 19 gets ten slots with xunyu alone as its governor. Taking him leaves the city
		// unruled and faction 2 with one city.
		chen.generals = new General[] {xunyu, null, null, null, null, null, null, null, null, null};
		chen.generalCount = 1;
		chen.governorId = xunyu.id;
		foreign(2, 0, 1, 0);
		Phone.keys(Phone.result(GameText.eventMessages[5][3]), -5);
		Phone.current(CityMenuCanvas.class);
		assertSame(xunyu, yu.generals[3]);
		assertEquals(0, chen.rulerId);
		assertEquals("", chen.governorName);
		assertEquals(0, GameData.factionOf(chen));
		assertEquals(1, GameData.factions[2].cityCount);
	}

	@Test
	public void goldForFoodAtTheGeneralsRateOrRefusedWithoutGold()
	{
		General guan = yu.generals[1];
		yu.gold = 300;
		yu.food = 1000;
		Phone.command(city, 4, 0);
		Phone.pick(Phone.list(controller), 3, true, 1);
		// Food gained is gold * (100 + politics) / 50; for example, politics 70 turns 300 gold
		// into 300 * 170 / 50 = 1020 food.
		int food = 300 * (100 + guan.politics) / 50;
		Phone.result(GameText.eventMessages[4][0] + " 金-300 粮+" + food);
		assertEquals(0, yu.gold);
		assertEquals(1000 + food, yu.food);
		// Called directly with no gold left, the trade is refused. With the granary at 9999 it is
		// also refused, and gold stays at 1000.
		controller.tradeFood(guan);
		Phone.result("金子不足!");
		yu.gold = 1000;
		yu.food = 9999;
		controller.tradeFood(guan);
		Phone.result("粮仓已满!");
		assertEquals(1000, yu.gold);
	}

	WeaponShopCanvas shop(int row)
	{
		Phone.command(city, 4, 1);
		// The confirm row sits after the last general, so using the city's general count keeps the
		// helper right for any city.
		Phone.pick(Phone.list(controller), controller.currentCity.generalCount, true, row);
		WeaponShopCanvas shop = (WeaponShopCanvas)Phone.current(WeaponShopCanvas.class);
		Phone.paint(shop);
		return shop;
	}

	@Test
	public void weaponShopSellsWithinTheCitysGold()
	{
		General guan = yu.generals[1];
		yu.gold = 500;
		WeaponShopCanvas shop = shop(1);
		assertSame(GameData.itemTables[1], shop.equipTable);
		// One down and two OKs buy weapon 2 for 200 of the 500 gold; attack becomes force +
		// leadership / 2 + level + 4.
		Phone.keys(shop, -2, -5, -5);
		Phone.result(GameText.eventMessages[4][1]);
		assertEquals(2, guan.weapon);
		assertEquals(300, yu.gold);
		assertEquals(guan.force + guan.leadership / 2 + guan.level + 4, guan.attack);
		Phone.keys((ResultCanvas)Phone.current(ResultCanvas.class), -5);
		// After the result, the city screen is on city 30, whose shop uses table 0.
		City xu = GameData.cities[30];
		Phone.current(CityMenuCanvas.class);
		assertSame(xu, controller.currentCity);
		xu.gold = 1000;
		shop = shop(1);
		assertSame(GameData.itemTables[0], shop.equipTable);
		// The same item is refused to xu's second general as beyond his ability, and to the first
		// general for lack of gold, including at shop type 2. With type 0 and 2000 gold the first
		// general gets weapon 15, and the type reads 1 afterwards.
		Phone.keys(shop, -4, -2, -2, -2, -5, -5);
		Phone.result("阁下无能力购买此兵器!");
		Phone.keys((ResultCanvas)Phone.current(ResultCanvas.class), -5);
		Phone.current(CityMenuCanvas.class);
		shop = shop(0);
		Phone.keys(shop, -4, -2, -2, -2, -5, -5);
		Phone.result("金子不足,无法购买兵器!");
		Phone.keys((ResultCanvas)Phone.current(ResultCanvas.class), -5);
		Phone.current(CityMenuCanvas.class);
		xu.weaponShopType = 2;
		shop = shop(0);
		Phone.keys(shop, -4, -4, -2, -2, -2, -5, -5);
		Phone.result("金子不足,无法购买兵器!");
		Phone.keys((ResultCanvas)Phone.current(ResultCanvas.class), -5);
		Phone.current(CityMenuCanvas.class);
		xu.weaponShopType = 0;
		xu.gold = 2000;
		shop = shop(0);
		Phone.keys(shop, -4, -2, -2, -2, -5, -5);
		Phone.result(GameText.eventMessages[4][1]);
		assertEquals(15, xu.generals[0].weapon);
		assertEquals(1, xu.weaponShopType);
	}

	@Test
	public void leavingTheShopBuysNothing()
	{
		short gold = yu.gold;
		Phone.keys(shop(0), -7);
		assertSame(city, Phone.current(CityMenuCanvas.class));
		assertEquals(gold, yu.gold);
	}

	@Test
	public void academyAndDoctorForGold()
	{
		General sun = yu.generals[2];
		General guan = yu.generals[1];
		guan.stamina = 10;
		yu.gold = 300;
		Phone.command(city, 4, 2);
		SquadDispatchCanvas list = Phone.list(controller);
		// Only one general is offered at the academy.
		assertEquals(1, list.candidateCount);
		byte intellect = sun.intellect;
		Phone.pick(list, 1, true, 0);
		Phone.result(GameText.eventMessages[4][3]);
		// The academy adds 5 intellect for 200 gold. Command 19 then goes straight to
		// onGeneralChosen, which restores full stamina for the last 100 gold and refuses the next
		// call.
		assertEquals(intellect + 5, sun.intellect);
		assertEquals(100, yu.gold);
		controller.command = 19;
		controller.onGeneralChosen(guan, 0);
		Phone.result(GameText.eventMessages[4][4]);
		assertEquals(guan.maxStamina, guan.stamina);
		assertEquals(0, yu.gold);
		controller.onGeneralChosen(guan, 0);
		Phone.result("金子不足!");
	}

	SaveLoadCanvas slots(int row)
	{
		javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(Phone.midlet);
		Object before = display.getCurrent();
		Phone.command(city, 5, row);
		// Save and load screens are both SaveLoadCanvas, so the wait also needs an instance other
		// than the one showing before.
		Phone.await(() -> display.getCurrent() instanceof SaveLoadCanvas && display.getCurrent() != before);
		return (SaveLoadCanvas)display.getCurrent();
	}

	@Test
	public void saveAndLoadRestoreTheMonth()
	{
		SaveLoadCanvas load = slots(1);
		if(load.hasNoRecords())
		{
			Phone.paint(load);
			Phone.keys(load, -5);
			assertSame(city, Phone.current(CityMenuCanvas.class));
		}
		SaveLoadCanvas save = slots(0);
		// Two downs select slot 2, and saving there records the lord, year 190 and month 1.
		Phone.keys(save, -2, -2, -5, -5);
		Phone.paint(save);
		Phone.result("游戏已保存");
		assertEquals(1, GameData.saveSlots[2].used);
		assertEquals("刘备", GameData.saveSlots[2].name);
		assertEquals(190, GameData.saveSlots[2].year);
		assertEquals(1, GameData.saveSlots[2].month);
		short gold = yu.gold;
		Phone.keys((ResultCanvas)Phone.current(ResultCanvas.class), -5);
		Phone.current(CityMenuCanvas.class);
		// Gold and turn are changed so that the load has to restore the saved values.
		yu.gold = 1;
		GameData.turn = 5;
		load = slots(1);
		// Three downs land on a row that opens no confirmation; one up returns to slot 2, and two
		// OKs load it under a new controller.
		Phone.keys(load, -2, -2, -2, -5);
		assertFalse(load.confirming);
		Phone.keys(load, -1, -5, -5);
		Phone.paint(load);
		CityMenuCanvas loaded = (CityMenuCanvas)Phone.until(CityMenuCanvas.class);
		Phone.await(() -> loaded != city);
		assertEquals(gold, GameData.cities[23].gold);
		assertEquals(1, GameData.turn);
		assertNotSame(controller, loaded.controller);
	}

	@Test
	public void settingsOverTheGameReturnToTheCityScreen()
	{
		boolean effects = GameData.soundPlayer.effectsOn;
		Phone.command(city, 5, 2);
		SelectCanvas settings = (SelectCanvas)Phone.current(SelectCanvas.class);
		assertEquals(3, settings.page);
		// Down, -3 and -7 flip the effects setting and close the page, leaving the hovered city
		// unchanged.
		Phone.keys(settings, -2, -3, -7);
		assertSame(city, Phone.current(CityMenuCanvas.class));
		assertEquals(!effects, GameData.soundPlayer.effectsOn);
		assertSame(yu, city.hoveredCity);
	}

	@Test
	public void warOnAnEmptyCityTakesItWithoutABattle()
	{
		City empty = GameData.cities[26];
		Phone.command(city, 0, 1);
		MapCanvas map = (MapCanvas)Phone.current(MapCanvas.class);
		map.cursor = 26;
		Phone.keys(map, -5);
		// Sending row 2 of yu's three generals takes empty city 26 without a battle. Its ruler
		// becomes faction 1's leader, its governor is the general sent, and faction 1 now counts
		// three cities.
		Phone.pick(Phone.list(controller), 3, true, 2);
		Phone.result("占领空城淮南!");
		assertEquals(GameData.factions[1].generalId, empty.rulerId);
		assertEquals("孙乾", empty.governorName);
		assertEquals(3, GameData.factions[1].cityCount);
	}
}
