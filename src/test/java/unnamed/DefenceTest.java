/*
 * Plays a computer attack on 豫州 through to its end on the battle map. The setup hands every other
 * city to 曹操, fixes the rules' rolls and the controller's choices, and ends the month's orders
 * until 洛阳's attack event shows. It leaves the defender list open, and each test then defends,
 * gives up or loses 刘备. The helpers defend, enemyAttack and win build on one another: the units
 * they take out and place on GameMap.tiles set up what the battle's endCommand then resolves, so
 * they run in that order.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A computer attack on the player's city, defended on the battle map. Every city but the
 * player's 豫州 (刘备, 关羽, 孙乾) and 徐州 is 曹操's, and the computer attacks whenever it can: 洛阳
 * attacks 豫州.
 */
public class DefenceTest
{
	GameController controller;
	City yu;
	/**
	 * The squad list left open at phase 112 when setup ends; tests either pick defenders from it
	 * or cancel it.
	 */
	SquadDispatchCanvas defender;

	@Before
	public void attackOnTheCity()
	{
		GameData.rules.random = Phone.fixed(Integer.MAX_VALUE);
		CityMenuCanvas city = Phone.newGame(1);
		controller = city.controller;
		yu = GameData.cities[23];
		// Cities 1 to 36 that faction 1 does not rule go to faction 2 under 曹操, so 豫州 and 徐州 are
		// the player's only cities.
		for(int i = 1; i < 37; i++)
		{
			City c = GameData.cities[i];
			if(c.rulerId == GameData.factions[1].generalId) continue;
			c.rulerId = GameData.factions[2].generalId;
			c.lord = "曹操";
		}
		// rulerId was written directly, so the derived city counts are recomputed before the month
		// is played.
		GameData.countCities();
		// Fixes the controller's choices: a draw among three gives 0 and any other draw its last
		// option (bound 5 gives 4), which the asserts below show leads 洛阳 to attack 豫州.
		controller.flow.random = new Random()
		{
			public int nextInt(int bound)
			{
				return bound == 3 ? 0 : bound - 1;
			}
		};
		// The first key ends 豫州's orders and brings up 徐州's menu; the second ends the month's
		// orders and starts the computer turn.
		Phone.keys(city, -7);
		Phone.current(CityMenuCanvas.class);
		Phone.keys(city, -7);
		EventCanvas attack = (EventCanvas)Phone.current(EventCanvas.class);
		assertEquals(3, attack.kind);
		assertSame(yu, attack.targetCity);
		assertSame(GameData.cities[13], attack.sourceCity);
		Phone.keys(attack, -5);
		Phone.paint(attack);
		// Accepting the attack event opens the controller's defender list.
		defender = Phone.list(controller);
		assertEquals(112, defender.phase);
	}

	@After
	public void realRandom()
	{
		GameData.rules.random = new Random();
	}

	Battle defend()
	{
		// Sends all three of 豫州's generals, confirmed, and presses the key three times on the map
		// before the tests move any unit.
		Phone.pick(defender, 3, true, 0);
		BattleMapCanvas map = (BattleMapCanvas)Phone.current(BattleMapCanvas.class);
		Battle battle = map.战斗;
		assertTrue(battle.defending);
		assertEquals("刘备", battle.playerGenerals[0].name);
		assertEquals(3, battle.playerCount);
		assertEquals(3, battle.enemyCount);
		for(int i = 0; i < 3; i++) Phone.keys(map, -5);
		return battle;
	}

	/**
	 * Ends the player's turn; the enemy's first unit, standing two tiles from our first, steps
	 * up and attacks (message 2), and the engagement opens with the player defending.
	 */
	BattleCanvas enemyAttack(Battle battle)
	{
		// Takes enemy units 1 and 2 out with status 3, so only unit 0 can act in the enemy turn.
		for(byte i = 1; i < 3; i++) battle.out(false, i, (byte)3);
		Point ours = battle.playerPos[0], theirs = battle.enemyPos[0];
		// Masking to the low six bits removes unit 0 from its old tile; it is then set two rows
		// above our first unit, the tile between is cleared and 192 is written on its new tile, so
		// it can step up and attack.
		GameMap.tiles[theirs.y][theirs.x] &= 63;
		theirs.x = ours.x;
		theirs.y = (byte)(ours.y - 2);
		GameMap.tiles[ours.y - 1][ours.x] = 0;
		GameMap.tiles[theirs.y][theirs.x] = (byte)192;
		// Handing the turn over and ending the command runs the enemy turn at once.
		battle.playerTurn = false;
		battle.endCommand();
		assertEquals(2, battle.map.消息类型);
		Phone.paint(battle.map);
		Phone.keys(battle.map, -5);
		BattleCanvas fight = (BattleCanvas)Phone.current(BattleCanvas.class);
		assertFalse(fight.state.playerAttacks);
		assertSame(battle.playerGenerals[0], fight.state.player);
		return fight;
	}

	void win(Battle battle)
	{
		// With the last enemy unit out, ending the turn gives message 5, the victory, and the key
		// goes on past it.
		battle.out(false, (byte)0, (byte)3);
		battle.playerTurn = false;
		battle.endCommand();
		assertEquals(5, battle.map.消息类型);
		Phone.keys(battle.map, -5);
	}

	@Test
	public void theEnemyAttacksInItsTurnAndTheDefenceHolds()
	{
		Battle battle = defend();
		BattleCanvas fight = enemyAttack(battle);
		General liu = battle.playerGenerals[0];
		// With 30000 troops 刘备 outlasts the enemy unit; the loop presses the key until the
		// engagement ends.
		liu.troops = 30000;
		while(!fight.state.ended) Phone.keys(fight, -5);
		assertEquals(4, battle.map.消息类型);
		// Message 4 ends the engagement with the enemy unit at status 1 or 2, either of which
		// leaves the battle to be won.
		assertTrue(battle.enemyStatus[0] == 1 || battle.enemyStatus[0] == 2);
		Phone.keys(battle.map, -5);
		assertEquals(5, battle.map.消息类型);
		Phone.keys(battle.map, -5);
		// Event kind 5: the defence held, 豫州 keeps faction 1 and its three generals, and 洛阳 ends
		// with three.
		EventCanvas failed = (EventCanvas)Phone.until(EventCanvas.class);
		assertEquals(5, failed.kind);
		assertEquals(GameData.factions[1].generalId, yu.rulerId);
		assertEquals(3, yu.generalCount);
		assertEquals(GameData.cities[13].generalCount, 3);
	}

	@Test
	public void givingUpTheDefenceLosesTheCity()
	{
		// Cancelling the defender list gives up the fight; the wait lets the display leave the
		// list before the event is awaited.
		Phone.keys(defender, -7);
		Phone.await(() -> javax.microedition.lcdui.Display.getDisplay(Phone.midlet).getCurrent() != defender);
		EventCanvas taken = (EventCanvas)Phone.until(EventCanvas.class);
		assertEquals(4, taken.kind);
		assertEquals(GameData.factions[2].generalId, yu.rulerId);
		// 豫州's three generals go to 徐州, which ends with 2 + 3 = 5, and the ruler's seat and 徐州's
		// governor move with 刘备.
		City xu = GameData.cities[30];
		assertEquals(5, xu.generalCount);
		assertSame(xu, GameData.lordState.city);
		assertEquals(GameData.factions[1].generalId, xu.governorId);
	}

	/**
	 * 刘备 falls in the engagement (message 8); the battle is won, then his successor is chosen.
	 */
	SquadDispatchCanvas rulerFalls()
	{
		Battle battle = defend();
		BattleCanvas fight = enemyAttack(battle);
		// One troop makes 刘备 lose the engagement: message 8 and player status 1.
		battle.playerGenerals[0].troops = 1;
		Phone.keys(fight, -5);
		assertEquals(8, battle.map.消息类型);
		assertEquals(1, battle.playerStatus[0]);
		Phone.paint(battle.map);
		Phone.keys(battle.map, -5);
		win(battle);
		// After the won battle the controller asks for a successor in command 111 on its squad
		// canvas; the wait covers the switch of screens.
		Phone.await(() -> controller.command == 111 && javax.microedition.lcdui.Display.getDisplay(Phone.midlet).getCurrent() == controller.squadCanvas);
		return controller.squadCanvas;
	}

	@Test
	public void aFallenRulersSuccessorTakesOver()
	{
		SquadDispatchCanvas heir = rulerFalls();
		assertEquals(111, heir.phase);
		assertSame(yu, heir.city);
		// Row 0 of the two remaining generals, 关羽, takes over: the faction, 徐州's lord and 豫州's
		// ruler carry him, and the first general's loyalty is 100.
		Phone.pick(heir, 2, true, 0);
		assertEquals("关羽", GameData.factions[1].name);
		assertEquals(GameData.factions[1].generalId, yu.rulerId);
		assertEquals("关羽", GameData.cities[30].lord);
		assertEquals(100, yu.generals[0].loyalty);
		assertEquals(5, ((EventCanvas)Phone.until(EventCanvas.class)).kind);
	}

	@Test
	public void aCapturedRulerIsSucceededAsAFallenOne()
	{
		Battle battle = defend();
		// 刘备 is taken out with status 2 and the enemy units 1 and 2 with 3; winning then opens the
		// same successor list, command 111, as a fall.
		battle.out(true, (byte)0, (byte)2);
		for(byte i = 1; i < 3; i++) battle.out(false, i, (byte)3);
		win(battle);
		assertSame(yu, Phone.list(controller).city);
		assertEquals(111, controller.command);
	}

	@Test
	public void anEnemyOutOfOurReachTakesTheCityTileAndForcesTheRetreat()
	{
		Battle battle = defend();
		for(byte i = 1; i < 3; i++) battle.out(false, i, (byte)3);
		// Unit 0 stands two tiles west of the city tile with the tile between cleared; in the
		// enemy turn it steps onto the city tile (message 21), and after two more messages the
		// city is lost, event kind 4.
		Point theirs = battle.enemyPos[0];
		GameMap.tiles[theirs.y][theirs.x] &= 63;
		theirs.x = GameMap.cityX - 2;
		theirs.y = GameMap.cityY;
		GameMap.tiles[theirs.y][theirs.x] = (byte)192;
		GameMap.tiles[GameMap.cityY][GameMap.cityX - 1] = 0;
		battle.playerTurn = false;
		battle.endCommand();
		assertEquals(21, battle.map.消息类型);
		assertEquals(GameMap.cityX, theirs.x);
		Phone.paint(battle.map);
		Phone.keys(battle.map, -5);
		Phone.paint(battle.map);
		Phone.keys(battle.map, -5);
		assertEquals(4, ((EventCanvas)Phone.until(EventCanvas.class)).kind);
		assertEquals(GameData.factions[2].generalId, yu.rulerId);
	}

	@Test
	public void noSuccessorEndsTheGame()
	{
		// Cancelling the successor list ends the game with the losing text, and the result
		// screen's key returns to the main menu.
		Phone.keys(rulerFalls(), -7);
		ResultCanvas end = (ResultCanvas)Phone.current(ResultCanvas.class);
		assertEquals(GameText.endingTexts[1], end.resultText);
		Phone.keys(end, -5);
		Phone.current(MainMenuCanvas.class);
	}
}
