/*
 * Drives a war through the game's canvases by key codes, and every test starts from a new game
 * with 豫州's army on the battle map against 陈留. The helpers build on each other. war reaches the
 * map, put and cursor set positions and the view directly, deploy ends the free steps, and order
 * opens the command bar on a unit. tactic, attack and enter are built on order. Tests check
 * mobility, troops, statuses, the flags in GameMap.tiles and the cities after the war.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * War on the battle map through the real BattleMapCanvas and Battle: faction 1 attacks 陈留 (曹操,
 * 夏侯惇, 荀彧) from 豫州 with 关羽 and 孙乾.
 */
public class BattleTest
{
	CityMenuCanvas city;
	GameController controller;
	BattleMapCanvas map;
	Battle battle;
	City yu, chen;
	/**
	 * Both cities' food and gold before the war.
	 */
	int[] supplies;

	@Before
	public void war()
	{
		war(1, 2);
		assertEquals(2, battle.playerCount);
		assertEquals("关羽", battle.playerGenerals[0].name);
		assertEquals(3, battle.enemyCount);
		// Sending two of 豫州's generals leaves one at home.
		assertEquals(1, yu.generalCount);
	}

	/**
	 * A new game in which 豫州's generals in the rows go to war on 陈留, the first one commanding
	 * (chosen unless he is the city's first general, who commands of himself).
	 */
	void war(int... rows)
	{
		// Swapped before the new game is made; realRandom puts a new Random back after each test.
		GameData.rules.random = Phone.fixed(Integer.MAX_VALUE);
		city = Phone.newGame(1);
		controller = city.controller;
		yu = GameData.cities[23];
		chen = GameData.cities[19];
		supplies = new int[] {yu.food, yu.gold, chen.food, chen.gold};
		Phone.command(city, 0, 1);
		MapCanvas pick = (MapCanvas)Phone.current(MapCanvas.class);
		// City 19 is 陈留, the war's target.
		pick.cursor = 19;
		Phone.keys(pick, -5);
		Phone.pick(Phone.list(controller), 3, true, rows);
		SquadDispatchCanvas commander = controller.squadCanvas;
		assertEquals(rows[0] > 0, commander.choosingCommander);
		if(rows[0] > 0) Phone.pick(commander, rows.length, true, 0);
		map = (BattleMapCanvas)Phone.current(BattleMapCanvas.class);
		battle = map.战斗;
	}

	@After
	public void realRandom()
	{
		GameData.rules.random = new Random();
	}

	/**
	 * Puts a unit at (x, y) on a plain tile, keeping the tile flags right.
	 */
	void put(boolean ours, int i, int x, int y)
	{
		Point p = ours ? battle.playerPos[i] : battle.enemyPos[i];
		// 63 keeps the low six bits (terrain and the ambush bit 32) and drops the unit bits 64 and
		// 128. The new tile then holds terrain 0 with 64 for ours, or 64 | 128 = 192 for an enemy.
		GameMap.tiles[p.y][p.x] &= 63;
		p.x = (byte)x;
		p.y = (byte)y;
		GameMap.tiles[y][x] = (byte)(ours ? 64 : 192);
	}

	/**
	 * Ends the free steps of every general where they stand.
	 */
	void deploy()
	{
		// Each fire press ends one general's steps, so there is one press per unit.
		for(int i = 0; i < battle.playerCount; i++) Phone.keys(map, -5);
		assertTrue(map.初始三步已结束);
	}

	/**
	 * Puts the cursor on a map tile.
	 */
	void cursor(int x, int y)
	{
		// The view is clamped to 0..21 and 0..6. For x 22 it starts at 19 with the cursor at 3,
		// and for x 1 it starts at 0 with the cursor at 1.
		map.视图左上角X = (byte)Math.max(0, Math.min(21, x - 3));
		map.视图左上角Y = (byte)Math.max(0, Math.min(6, y - 3));
		map.光标坐标X = (byte)(x - map.视图左上角X);
		map.光标坐标Y = (byte)(y - map.视图左上角Y);
	}

	@Test
	public void deploymentStepsAndTheirCancel()
	{
		Point start = battle.playerPos[0];
		byte x = start.x, y = start.y;
		Phone.paint(map);
		// Four presses move only three tiles, and back then returns the unit to its start.
		Phone.keys(map, -1, -1, -1, -1);
		assertEquals(y - 3, battle.playerPos[0].y);
		Phone.keys(map, -7);
		assertEquals(y, battle.playerPos[0].y);
		assertEquals(x, battle.playerPos[0].x);
		deploy();
		assertEquals(2, battle.unitAt(GameMap.tiles[battle.enemyPos[0].y][battle.enemyPos[0].x]));
	}

	/**
	 * Selects our unit i and runs command c of the bar (0 move, 1 tactic, 2 attack, 3 inspect,
	 * 4 retreat, 5 end the turn).
	 */
	void order(int i, int c)
	{
		cursor(battle.playerPos[i].x, battle.playerPos[i].y);
		Phone.keys(map, -5);
		assertTrue(map.命令菜单开启);
		while(map.玩家命令序号 != c) Phone.keys(map, -4);
		Phone.keys(map, -5);
	}

	@Test
	public void movingSpendsMobilityByTerrainAndInspectShowsAGeneral()
	{
		deploy();
		put(true, 0, 10, 10);
		// Terrain 6 costs three mobility, and back refunds it along with the step.
		GameMap.tiles[10][11] = 6;
		byte mobility = battle.mobility;
		order(0, 0);
		Phone.keys(map, -4);
		assertEquals(11, battle.playerPos[0].x);
		assertEquals(mobility - 3, battle.mobility);
		Phone.keys(map, -7);
		assertEquals(10, battle.playerPos[0].x);
		assertEquals(mobility, battle.mobility);
		// This step is confirmed, so unit bit 64 moves onto the new tile.
		Phone.keys(map, -4, -5);
		assertEquals(64, GameMap.tiles[10][11] & 64);
		put(false, 0, 14, 10);
		order(0, 3);
		cursor(14, 10);
		Phone.keys(map, -5);
		assertTrue(map.战斗信息模式);
		assertSame(battle.enemyGenerals[0], map.玩家武将);
		Phone.paint(map);
	}

	void tactic(int index, int x, int y)
	{
		order(0, 1);
		assertTrue(map.计策菜单开启);
		while(map.选择计策序号 != index) Phone.keys(map, -4);
		Phone.keys(map, -5);
		cursor(x, y);
		Phone.keys(map, -5);
	}

	@Test
	public void aTacticWorksOrIsRefusedForMobility()
	{
		deploy();
		put(true, 0, 10, 10);
		put(false, 0, 12, 10);
		// With the draw fixed at 0, fire succeeds. With intellect 90 the loss would be 20 + 180 =
		// 200 troops, at 2 mobility.
		battle.random = Phone.fixed(0);
		General cao = battle.enemyGenerals[0];
		short troops = cao.troops;
		byte mobility = battle.mobility;
		tactic(0, 12, 10);
		assertEquals(troops - (20 + battle.playerGenerals[0].intellect * 2), cao.troops);
		assertEquals(mobility - 2, battle.mobility);
		assertTrue(battle.statusText.startsWith("火计成功"));
		Phone.paint(map);
		// One mobility is too little, so the order is refused and the map returns to 待机状态.
		battle.mobility = 1;
		order(0, 1);
		Phone.keys(map, -5);
		assertEquals("机动力不足", map.消息文本);
		assertTrue(map.待机状态);
	}

	@Test
	public void anAmbushCatchesTheEnemyStepping()
	{
		deploy();
		put(true, 0, 11, 10);
		put(true, 1, 20, 2);
		put(false, 0, 11, 13);
		// Takes enemies 1 and 2 off the field, so only 曹操 acts when the turn ends.
		battle.out(false, (byte)1, (byte)3);
		battle.out(false, (byte)2, (byte)3);
		GameMap.tiles[11][11] = 0;
		// Tiles are indexed [y][x]: (11, 11) and (11, 12) lie between 关羽 at (11, 10) and 曹操 at
		// (11, 13).
		GameMap.tiles[12][11] = 5;
		General guan = battle.playerGenerals[0];
		short stamina = guan.stamina;
		tactic(11, 11, 12);
		assertEquals(5 | 32, GameMap.tiles[12][11]);
		assertEquals(stamina - 100, guan.stamina);
		short troops = battle.enemyGenerals[0].troops;
		order(0, 5);
		// Stepping into the ambush costs a third of the troops (900 becomes 600) and sets status
		// 4. It also leaves the tile as 5 | 192, with bit 32 gone.
		assertEquals(troops - troops / 3, battle.enemyGenerals[0].troops);
		assertEquals(2, battle.turn);
		assertEquals(4, battle.enemyStatus[0]);
		assertEquals((byte)(5 | 192), GameMap.tiles[12][11]);
	}

	BattleCanvas attack(int enemy)
	{
		deploy();
		put(true, 0, 10, 10);
		put(false, enemy, 11, 10);
		order(0, 2);
		assertTrue(map.攻击模式);
		cursor(11, 10);
		Phone.keys(map, -5);
		return (BattleCanvas)Phone.current(BattleCanvas.class);
	}

	@Test
	public void attackingFightsItOutWithAdvanceAndSurround()
	{
		BattleCanvas fight = attack(2);
		BattleState state = fight.state;
		assertTrue(state.playerAttacks);
		General xun = battle.enemyGenerals[2];
		short troops = xun.troops;
		Phone.paint(fight);
		Phone.keys(fight, -5);
		assertTrue(xun.troops < troops);
		Phone.keys(fight, -4, -4, -4);
		while(!state.ended) Phone.keys(fight, -5);
		Phone.current(BattleMapCanvas.class);
		assertEquals(4, map.消息类型);
		assertTrue(battle.enemyStatus[2] == 1 || battle.enemyStatus[2] == 2);
		assertEquals(GameText.battleMessages[battle.enemyStatus[2] == 1 ? 1 : 3], battle.statusText);
		Phone.paint(map);
		Phone.keys(map, -5);
		assertEquals(0, map.消息类型);
		assertTrue(map.待机状态);
	}

	@Test
	public void fallingBackAndWaitingInTheEngagement()
	{
		BattleCanvas fight = attack(0);
		General guan = battle.playerGenerals[0], cao = battle.enemyGenerals[0];
		short ours = guan.troops, theirs = cao.troops;
		// Waiting lets the enemy strike while taking nothing from him.
		Phone.keys(fight, -4, -5);
		assertEquals(theirs, cao.troops);
		assertTrue(guan.troops < ours);
		assertTrue(fight.state.text.startsWith("关羽待机"));
		short before = guan.troops;
		Phone.keys(fight, -4, -5);
		assertTrue(fight.state.ended);
		// Falling back ends the engagement at a tenth's loss, e.g. 850 becomes 765, with status 0.
		assertEquals(before - before / 10, guan.troops);
		assertEquals(0, battle.playerStatus[0]);
		assertEquals(GameText.battleMessages[6], battle.statusText);
	}

	@Test
	public void stratagemsCostPointsAndMarkTheUnit()
	{
		BattleCanvas fight = attack(0);
		BattleState state = fight.state;
		state.playerPoints = 5;
		Phone.keys(fight, -3, -5);
		assertTrue(fight.choosingStratagem);
		Phone.keys(fight, -4, -4, -5);
		// Refused for lack of points, and the 5 stay untouched. Then two left presses reach a
		// stratagem costing 3.
		assertEquals("计策点数不足!", state.text);
		assertEquals(5, state.playerPoints);
		Phone.keys(fight, -5, -3, -3, -5);
		assertEquals(2, state.playerPoints);
		assertEquals("咒", GameText.spellGlyphs[state.enemyMark]);
		assertTrue(state.text.indexOf("曹操被咒缚") > 0);
		Phone.paint(fight);
	}

	@Test
	public void theCommandersRetreatTakesTheArmyHomeAndAGeneralFallsBackToACity()
	{
		deploy();
		City xu = GameData.cities[30];
		General sun = battle.playerGenerals[1];
		order(1, 4);
		Phone.paint(map);
		// The dialog offers two entries, the second being city 30's governor id; right then fire
		// picks it.
		assertEquals(2, battle.retreatCount);
		assertEquals(xu.governorId, battle.retreatList[1]);
		Phone.keys(map, -4, -5);
		assertEquals(3, battle.playerStatus[1]);
		assertSame(sun, xu.generals[2]);
		order(0, 4);
		// The commander's retreat ends the war. 关羽 returns home, 陈留 keeps its generals and ruler,
		// and no food or gold moves.
		Phone.keys(map, -5);
		Phone.current(ResultCanvas.class);
		assertEquals("我军撤退了!", controller.resultCanvas.resultText);
		assertEquals(2, yu.generalCount);
		assertEquals(3, chen.generalCount);
		assertEquals(GameData.factions[2].generalId, chen.rulerId);
		assertArrayEquals(supplies, new int[] {yu.food, yu.gold, chen.food, chen.gold});
	}

	@Test
	public void openingAndCancellingTheCommandersRetreatLetsAnotherRetreatAlone()
	{
		deploy();
		order(0, 4);
		Phone.paint(map);
		// Back closes the commander's retreat without acting, so the battle goes on.
		Phone.keys(map, -7);
		order(1, 4);
		Phone.paint(map);
		Phone.keys(map, -4, -5);
		assertEquals(3, battle.playerStatus[1]);
		assertEquals(0, battle.playerStatus[0]);
		assertFalse(battle.ended);
	}

	@Test
	public void aKilledGovernorIsReplacedByAGeneralTheCityKeeps()
	{
		deploy();
		assertEquals(battle.enemyGenerals[0].id, chen.governorId);
		// Status 1 removes 曹操, the governor, from 陈留, and the first remaining general takes his
		// place.
		battle.out(false, (byte)0, (byte)1);
		order(0, 4);
		Phone.keys(map, -5);
		Phone.current(ResultCanvas.class);
		assertEquals(2, chen.generalCount);
		assertEquals(chen.generals[0].id, chen.governorId);
		assertEquals(chen.generals[0].name, chen.governorName);
	}

	@Test
	public void theRulerFallingWithHisSeatEmptyIsSucceededInACityWithGenerals()
	{
		war(0, 1, 2);
		assertEquals(0, yu.generalCount);
		deploy();
		// With our leader out and the other two retreating to city 30, the list opens on that city
		// with command 111.
		battle.out(true, (byte)0, (byte)1);
		for(int i = 1; i < 3; i++)
		{
			order(i, 4);
			Phone.paint(map);
			Phone.keys(map, -4, -5);
		}
		assertSame(GameData.cities[30], Phone.list(controller).city);
		assertEquals(111, controller.command);
	}

	@Test
	public void warOnACityWithARulerButNoGeneralsTakesItWithoutABattle()
	{
		city = Phone.newGame(1);
		controller = city.controller;
		chen = GameData.cities[19];
		// With no generals, 陈留 falls without a battle map.
		chen.generalCount = 0;
		Phone.command(city, 0, 1);
		MapCanvas pick = (MapCanvas)Phone.current(MapCanvas.class);
		pick.cursor = 19;
		Phone.keys(pick, -5);
		Phone.pick(Phone.list(controller), 3, true, 2);
		Phone.result("占领空城陈留!");
		assertEquals(GameData.factions[1].generalId, chen.rulerId);
	}

	@Test
	public void anEnemyNextToOurUnitUsesATacticOnIt()
	{
		deploy();
		put(true, 0, 10, 10);
		put(false, 0, 11, 10);
		battle.out(false, (byte)1, (byte)3);
		battle.out(false, (byte)2, (byte)3);
		battle.random = Phone.fixed(0);
		General guan = battle.playerGenerals[0], cao = battle.enemyGenerals[0];
		short troops = guan.troops;
		order(0, 5);
		assertEquals(4, map.消息类型);
		// The loss is 20 + 13 * 5 + 2 * intellect, e.g. 85 + 180 = 265 for intellect 90.
		assertEquals(troops - (20 + 13 * 5 + cao.intellect * 2), guan.troops);
		assertEquals("曹操:" + GameText.tacticNames[13] + "成功,我军损失" + (troops - guan.troops), battle.statusText);
		assertEquals(Battle.dailyMobility(cao) - battle.tacticCost((byte)13), battle.enemyMobility);
		Phone.paint(map);
		Phone.keys(map, -5);
		assertEquals(2, battle.turn);
		assertTrue(battle.playerTurn);
	}

	@Test
	public void anEnemyTwoTilesAwayCannotBeAttacked()
	{
		deploy();
		put(true, 0, 10, 10);
		put(false, 0, 11, 10);
		put(false, 1, 12, 9);
		order(0, 2);
		assertTrue(map.攻击模式);
		cursor(12, 9);
		// (12, 9) is not next to (10, 10), so the attack is refused.
		Phone.keys(map, -5);
		assertEquals("攻击无效!", map.消息文本);
		assertSame(map, Phone.current(BattleMapCanvas.class));
	}

	@Test
	public void theEngagementDrawsTheTerrainPictureOfTheMap()
	{
		javax.microedition.lcdui.Image[] tiles = ImageCache.tileImages;
		ImageCache.tileImages = new javax.microedition.lcdui.Image[tiles.length];
		for(int i = 0; i < tiles.length; i++)
		{
			ImageCache.tileImages[i] = javax.microedition.lcdui.Image.createImage(16, 16);
			javax.microedition.lcdui.Graphics g = ImageCache.tileImages[i].getGraphics();
			// Each tile image gets its own flat grey, e.g. 0x1c1c1c for index 2, so one pixel
			// shows which image was drawn.
			g.setColor(i * 0x0e0e0e);
			g.fillRect(0, 0, 16, 16);
		}
		try
		{
			BattleCanvas fight = attack(0);
			map.视图左上角X = 0;
			map.视图左上角Y = 0;
			for(byte terrain = 0; terrain < 16; terrain++)
			{
				GameMap.tiles[0][0] = terrain;
				javax.microedition.lcdui.Image onMap = javax.microedition.lcdui.Image.createImage(176, 220), fought = javax.microedition.lcdui.Image.createImage(176, 220);
				map.drawTerrain(onMap.getGraphics());
				fight.terrain = terrain;
				Phone.serially(() -> fight.paint(fought.getGraphics()));
				int[] a = new int[1], b = new int[1];
				onMap.getRGB(a, 0, 1, 1, 1, 1, 1);
				// Compares pixel (1, 1) of the map's first tile with pixel (31, 1) of the
				// engagement picture.
				fought.getRGB(b, 0, 1, 1, 31, 1, 1);
				assertEquals("terrain " + terrain, a[0], b[0]);
			}
		} finally
		{
			ImageCache.tileImages = tiles;
		}
	}

	@Test
	public void aGeneralWhoIsNotTheRulerMayLeaveService()
	{
		deploy();
		order(1, 4);
		Phone.paint(map);
		// Three right presses reach leaving service, which puts the general last in 豫州's reserve.
		Phone.keys(map, -4, -4, -4, -5);
		assertEquals(3, battle.playerStatus[1]);
		assertSame(battle.playerGenerals[1], yu.reserveGenerals[yu.reserveCount - 1]);
	}

	/**
	 * Moves our first unit onto the village at (x, y) and enters it.
	 */
	void enter(int x, int y)
	{
		put(true, 0, x - 1, y);
		order(0, 0);
		Phone.keys(map, -4, -5);
		assertTrue(map.村庄询问);
		Phone.paint(map);
		Phone.keys(map, -5);
	}

	@Test
	public void villagesHealSellWeaponsAndGrain()
	{
		deploy();
		General guan = battle.playerGenerals[0];
		guan.troops = guan.maxTroops;
		enter(22, 14);
		assertEquals(15, map.消息类型);
		Phone.keys(map, -5);
		guan.troops = 100;
		// 49 gold is below the 50 a heal costs (message 16). With 500 gold the heal takes 50 and
		// adds at least 100 troops.
		battle.gold = 49;
		put(true, 0, 10, 10);
		enter(22, 14);
		assertEquals(16, map.消息类型);
		Phone.keys(map, -5);
		battle.gold = 500;
		put(true, 0, 10, 10);
		enter(22, 14);
		assertTrue(map.治疗询问);
		Phone.keys(map, -5);
		assertEquals(17, map.消息类型);
		assertEquals(450, battle.gold);
		assertTrue(guan.troops >= 200);
		Phone.keys(map, -5);
		put(true, 0, 10, 10);
		enter(6, 9);
		WeaponShopCanvas shop = (WeaponShopCanvas)Phone.current(WeaponShopCanvas.class);
		// This village's shop uses the table of 陈留's armorShopType, and two fire presses equip its
		// first item.
		assertSame(GameData.itemTables[chen.armorShopType], shop.equipTable);
		Phone.paint(shop);
		Phone.keys(shop, -5, -5);
		Phone.current(BattleMapCanvas.class);
		assertEquals(11, map.消息类型);
		assertEquals(shop.equipTable.firstCategory[0], guan.weapon);
		Phone.keys(map, -5);
		short grain = battle.grain;
		put(true, 0, 10, 10);
		enter(16, 4);
		assertEquals(14, map.消息类型);
		assertEquals(grain + 600, battle.grain);
		Phone.keys(map, -5);
		yu.armorShopType = 0;
		battle.gold = 2000;
		put(true, 0, 10, 10);
		enter(6, 9);
		Phone.keys((WeaponShopCanvas)Phone.current(WeaponShopCanvas.class), -4, -2, -2, -2, -5, -5);
		Phone.current(BattleMapCanvas.class);
		assertEquals(11, map.消息类型);
		assertEquals(15, guan.weapon);
		// With the shop type 0, the keys reach item 15 at 1800 of the 2000 gold.
		assertEquals(200, battle.gold);
	}

	@Test
	public void drivingEveryEnemyOutTakesTheCity()
	{
		deploy();
		battle.out(false, (byte)0, (byte)3);
		battle.out(false, (byte)1, (byte)1);
		// Each status decides where an enemy goes. 3 sends 曹操 to city 25, 2 puts 荀彧 in 陈留's
		// reserve, and 1 removes 夏侯惇.
		battle.out(false, (byte)2, (byte)2);
		General cao = battle.enemyGenerals[0], xun = battle.enemyGenerals[2];
		order(0, 5);
		assertEquals(5, map.消息类型);
		Phone.paint(map);
		Phone.keys(map, -5);
		ResultCanvas result = (ResultCanvas)Phone.current(ResultCanvas.class);
		assertEquals("我军攻占了陈留!", result.resultText);
		assertEquals(GameData.factions[1].generalId, chen.rulerId);
		assertEquals("关羽", chen.governorName);
		assertEquals(2, chen.generalCount);
		assertSame(xun, chen.reserveGenerals[chen.reserveCount - 1]);
		assertSame(cao, GameData.cities[25].generals[2]);
		assertEquals(3, GameData.factions[1].cityCount);
		// 豫州 hands half its food and gold to 陈留, keeping the odd unit, and food caps at 9999. For
		// example, 3001 food leaves 1501 and gives 1500.
		assertArrayEquals(new int[] {supplies[0] - supplies[0] / 2, supplies[1] - supplies[1] / 2, Math.min(9999, supplies[2] + supplies[0] / 2), supplies[3] + supplies[1] / 2}, new int[] {yu.food, yu.gold, chen.food, chen.gold});
	}

	@Test
	public void runningOutOfGrainOrDaysEndsTheBattle()
	{
		deploy();
		battle.grain = 1;
		order(0, 5);
		assertEquals(19, map.消息类型);
		Phone.keys(map, -5);
		assertTrue(map.被迫撤退);
		Phone.keys(map, -7, -5);
		assertEquals("我军撤退了!", ((ResultCanvas)Phone.current(ResultCanvas.class)).resultText);
		// A call with no arguments resolves to the setup method, not the varargs one, so it
		// restarts the default war.
		war();
		deploy();
		// Turn 31 passes the 30-day limit, so painting shows message 20 and the turn reads 30.
		battle.turn = 31;
		Phone.paint(map);
		assertEquals(20, map.消息类型);
		assertEquals(30, battle.turn);
		Phone.keys(map, -5, -5);
		Phone.current(ResultCanvas.class);
		war();
		deploy();
		battle.enemyGrain = 1;
		order(0, 5);
		assertEquals(6, map.消息类型);
		Phone.keys(map, -5);
		assertEquals("我军攻占了陈留!", ((ResultCanvas)Phone.current(ResultCanvas.class)).resultText);
	}

	@Test
	public void damageWeighsTroopsAttackDefenseAndCover()
	{
		BattleState state = attack(0).state;
		General guan = state.player, cao = state.enemy;
		// Damage is troops * attack / (defense * 4 + 100), times the factor over 10. For 1000
		// troops, attack 150 and defense 100 that is 150000 / 500 = 300, and factor 15 gives 450.
		int plain = guan.troops * guan.attack / (cao.defense * 4 + 100);
		assertEquals(plain, state.damage(guan, cao, 10));
		assertEquals(plain * 15 / 10, state.damage(guan, cao, 15));
		state.terrain = 6;
		assertEquals(plain * 4 / 5, state.damage(guan, cao, 10));
		assertEquals(cao.troops * cao.attack / (guan.defense * 4 + 100), state.damage(cao, guan, 10));
		short experience = guan.experience;
		// finish(3) sets the enemy's status to 2, gives 100 experience and clears his unit bit.
		state.finish((byte)3);
		assertEquals(2, battle.enemyStatus[0]);
		assertEquals(experience + 100, guan.experience);
		assertEquals(0, GameMap.tiles[battle.enemyPos[0].y][battle.enemyPos[0].x] & 64);
	}
}
