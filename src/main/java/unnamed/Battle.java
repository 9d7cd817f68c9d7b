package unnamed;

import java.util.Random;

/**
 * A war on the battle map between the player's army and the enemy's, fought over a city: the
 * player attacking it from home, or defending it against an army from enemyHome.
 */
public final class Battle
{
	public General[] playerGenerals = new General[10];
	public General[] enemyGenerals = new General[10];
	public Point[] playerPos = new Point[10];
	public Point[] enemyPos = new Point[10];
	/**
	 * 0 fighting, 1 killed, 2 captured, 3 retreated or fled; above 3 hindered by a tactic for
	 * (status - 3) more days.
	 */
	public byte[] playerStatus = new byte[10];
	public byte[] enemyStatus = new byte[10];
	public byte playerCount, enemyCount;
	public byte mobility, enemyMobility;
	public short grain, enemyGrain, gold, enemyGold;
	public byte turn = 1;
	/**
	 * The player defends: at day 30 the attacker gives up.
	 */
	public boolean defending;
	public boolean playerTurn = true;
	public String statusText = "";
	/**
	 * The village entered: 1 its shop, 3 its grain; the next endCommand serves it.
	 */
	public byte tileType;
	public byte retreatCount;
	/**
	 * The governors of the cities a general can fall back to; the slot after them is 0 (下野).
	 */
	public short[] retreatList = new short[37];
	public byte enemySide, enemyDirection;
	public BattleState battleState;
	public BattleCanvas battleCanvas;
	public byte resultCode;

	public GameController controller;
	public BattleMapCanvas map;
	public City home, city, enemyHome;
	public byte enemyIndex;
	/**
	 * The enemy unit about to attack, and the player's unit it attacks, or -1.
	 */
	public byte pendingEnemy = -1, pendingPlayer;
	public byte lastTactic;
	public boolean ended;
	public Random random = GameData.rules.random;

	public Battle(GameController controller, General[] ours, byte ourCount, General[] theirs, byte theirCount, City home, City city, City enemyHome, boolean defending)
	{
		this.controller = controller;
		this.home = home;
		this.city = city;
		this.enemyHome = enemyHome;
		this.defending = defending;
		playerCount = ourCount;
		enemyCount = theirCount;
		for(byte i = 0; i < ourCount; i++) playerGenerals[i] = ours[i];
		for(byte i = 0; i < theirCount; i++) enemyGenerals[i] = theirs[i];
		enemySide = (byte)random.nextInt(2);
		enemyDirection = (byte)random.nextInt(2);
		GameMap.layout(this, city);
		City ourStore = defending ? city : home, theirStore = defending ? enemyHome : city;
		grain = (short)(defending ? ourStore.food : ourStore.food / 2);
		gold = (short)(ourStore.gold / 2);
		ourStore.food -= grain;
		ourStore.gold -= gold;
		enemyGrain = (short)(defending ? theirStore.food / 2 : theirStore.food);
		enemyGold = (short)(theirStore.gold / 2);
		theirStore.food -= enemyGrain;
		theirStore.gold -= enemyGold;
		mobility = dailyMobility(playerGenerals[0]);
		enemyMobility = dailyMobility(enemyGenerals[0]);
	}

	public static final byte dailyMobility(General commander)
	{
		return (byte)(10 + commander.leadership / 10);
	}

	public static final boolean fighting(byte status)
	{
		return status == 0 || status > 3;
	}

	/**
	 * Mobility a step onto the tile costs: 山军 cross mountains and 水军 water at 1.
	 */
	public final int moveCost(byte tile, byte unitType)
	{
		int terrain = tile & 15;
		if(terrain == 2 || terrain == 5) return 2;
		if(terrain == 6) return unitType == 3 ? 1 : 3;
		if(terrain >= 7 && terrain <= 12) return unitType == 2 ? 1 : 4;
		return 1;
	}

	/**
	 * 0 no unit, 1 the player's, 2 the enemy's.
	 */
	public final int unitAt(byte tile)
	{
		if((tile & 64) == 0) return 0;
		return (tile & 128) != 0 ? 2 : 1;
	}

	/**
	 * Bit 16: a fighting enemy stands next to (x, y).
	 */
	public final int tileFlags(byte x, byte y)
	{
		for(byte i = 0; i < enemyCount; i++)
		{
			if(fighting(enemyStatus[i]) && Math.abs(enemyPos[i].x - x) + Math.abs(enemyPos[i].y - y) == 1) return 16;
		}
		return 0;
	}

	/**
	 * How many of the 16 tactics a general knows: one per 6 intellect.
	 */
	public final byte knownTactics(General general)
	{
		return (byte)Math.max(1, Math.min(16, general.intellect / 6));
	}

	public final byte tacticCost(byte tactic)
	{
		return (byte)(2 + tactic / 2);
	}

	/**
	 * The target within 4 tiles, on terrain the tactic suits: fire (0, 5, 14) not on water, water
	 * (4, 12) only on water, the trap (1) on plain, falling rocks (9) on mountain or forest.
	 */
	public final boolean canUseTactic(byte actor, byte target, byte tactic, boolean player)
	{
		Point from = player ? playerPos[actor] : enemyPos[actor];
		Point to = player ? enemyPos[target] : playerPos[target];
		if(Math.abs(from.x - to.x) + Math.abs(from.y - to.y) > 4) return false;
		int terrain = GameMap.tiles[to.y][to.x] & 15;
		boolean water = terrain >= 7 && terrain <= 12;
		switch(tactic)
		{
		case 0: case 5: case 14:
			return !water;
		case 4: case 12:
			return water;
		case 1:
			return terrain == 0;
		case 9:
			return terrain == 6 || terrain == 2;
		}
		return true;
	}

	/**
	 * Hindering tactics (虚兵, 伪击转杀, 笼络, 连环, 奇门遁甲) hold the target for days.
	 */
	public static final boolean hinders(byte tactic)
	{
		return tactic == 2 || tactic == 7 || tactic == 8 || tactic == 10 || tactic == 15;
	}

	/**
	 * 0 when the tactic fails (likelier the cleverer the target); else troops lost, days
	 * hindered, or (劫火) grain burned, rising with the actor's intellect.
	 */
	public final int tacticEffect(General actor, General target, byte tactic, int grain)
	{
		if(random.nextInt(100) >= 50 + actor.intellect - target.intellect) return 0;
		if(hinders(tactic)) return 1 + actor.intellect / 40;
		if(tactic == 14) return Math.min(grain, actor.intellect * 3);
		return Math.min(target.troops, 20 + tactic * 5 + actor.intellect * 2);
	}

	public final void applyTactic(int effect, byte tactic)
	{
		lastTactic = tactic;
		String name = GameText.tacticNames[tactic];
		if(tactic == 14)
		{
			enemyGrain -= effect;
			statusText = name + "成功,烧毁粮草" + effect;
		} else if(hinders(tactic))
			statusText = name + "成功,敌军陷入混乱";
		else
			statusText = name + "成功," + (playerTurn ? "敌军" : "我军") + "损失" + effect;
	}

	/**
	 * Troops (and a fifth as much stamina) lost, or the status that hinders the target; a unit
	 * left without troops is killed.
	 */
	public final void applyEffect(General target, byte[] status, byte index, byte actor, int effect, boolean player)
	{
		if(lastTactic == 14) return;
		if(hinders(lastTactic))
		{
			status[index] = (byte)(3 + effect);
			return;
		}
		target.troops -= effect;
		target.stamina = (short)Math.max(0, target.stamina - effect / 5);
		if(target.troops <= 0)
		{
			target.troops = 0;
			out(!player, index, (byte)1);
		}
	}

	/**
	 * A unit leaves the field with a status from 1 to 3.
	 */
	public final void out(boolean playerSide, byte index, byte status)
	{
		Point p = playerSide ? playerPos[index] : enemyPos[index];
		(playerSide ? playerStatus : enemyStatus)[index] = status;
		GameMap.tiles[p.y][p.x] &= 63;
	}

	/**
	 * Fills retreatList with the governors of the player's other cities with room.
	 */
	public final void listRetreats()
	{
		retreatCount = 0;
		for(byte i = 0; i < controller.playerForce.cityCount; i++)
		{
			City c = controller.playerForce.cities[i];
			if(c != city && c.generalCount < 10) retreatList[retreatCount++] = c.governorId;
		}
		retreatList[retreatCount] = 0;
	}

	/**
	 * A player's general leaves the field for the city whose governor is governorId, or for 下野
	 * (0): he becomes a 在野 general of his home city.
	 */
	public final void withdraw(General general, short governorId, boolean player)
	{
		byte i = 0;
		while(playerGenerals[i] != general) i++;
		out(true, i, (byte)3);
		if(governorId == 0)
		{
			general.loyalty = 50;
			if(home.reserveCount < 10) home.reserveGenerals[home.reserveCount++] = general;
		} else
		{
			for(byte k = 0; k < controller.playerForce.cityCount; k++)
			{
				City c = controller.playerForce.cities[k];
				if(c.governorId == governorId)
				{
					c.generals[c.generalCount++] = general;
					c.troops += general.troops;
				}
			}
		}
		checkEnd();
	}

	/**
	 * The battle map shows message resultCode (a village's answer).
	 */
	public final void showResult()
	{
		if(resultCode == 11) GameData.rules.refreshGeneral(map.玩家武将);
		map.消息类型 = resultCode;
		map.进入待机状态();
		controller.show(map);
		map.repaint();
	}

	/**
	 * The end of a command: a village's service, the end checks, the engagement the enemy
	 * announced, or the enemy's turn going on.
	 */
	public final void endCommand()
	{
		if(tileType == 1)
		{
			tileType = 0;
			WeaponShopCanvas shop = new WeaponShopCanvas(this);
			shop.setArmorContext(map.玩家武将, home);
			controller.show(shop);
			return;
		}
		if(tileType == 3)
		{
			tileType = 0;
			int spent = Math.min(gold, 200);
			gold -= spent;
			grain += spent * 3;
			resultCode = (byte)(spent > 0 ? 14 : 10);
			showResult();
			return;
		}
		if(checkEnd()) return;
		if(pendingEnemy >= 0)
		{
			General enemy = enemyGenerals[pendingEnemy], ours = playerGenerals[pendingPlayer];
			byte terrain = (byte)(GameMap.tiles[playerPos[pendingPlayer].y][playerPos[pendingPlayer].x] & 15);
			pendingEnemy = -1;
			battleState = new BattleState(map, controller.midlet, enemy, ours, false, terrain);
			battleCanvas = new BattleCanvas(battleState, enemy, ours, terrain);
			battleState.canvas = battleCanvas;
			controller.show(battleCanvas);
			return;
		}
		if(playerTurn)
		{
			map.repaint();
			return;
		}
		enemyTurn();
	}

	/**
	 * Each fighting enemy unit in turn moves toward the nearest of the player's units (up to 4
	 * steps of the side's mobility), springing any ambush on its way, and attacks a unit next to
	 * it (message 2, then the engagement). Then the next day.
	 */
	public final void enemyTurn()
	{
		while(enemyIndex < enemyCount)
		{
			byte i = enemyIndex++;
			if(enemyStatus[i] != 0) continue;
			for(byte step = 0; step < 4 && enemyStatus[i] == 0 && nextTo(i) < 0; step++)
			{
				if(!enemyStep(i)) break;
			}
			if(checkEnd()) return;
			byte target = nextTo(i);
			if(enemyStatus[i] == 0 && target >= 0 && enemyTactic(i, target)) return;
			if(enemyStatus[i] == 0 && target >= 0 && enemyMobility >= 2)
			{
				enemyMobility -= 2;
				pendingEnemy = i;
				pendingPlayer = target;
				map.消息类型 = 2;
				map.repaint();
				return;
			}
		}
		newDay();
	}

	/**
	 * Enemy i, the likelier the cleverer, uses on the player's unit next to it the strongest
	 * tactic it knows, can pay for and the terrain suits, of those that take troops; the map shows
	 * it as the player's tactics (message 4). False when it does not, and it may attack instead.
	 */
	public final boolean enemyTactic(byte i, byte target)
	{
		General actor = enemyGenerals[i], aim = playerGenerals[target];
		if(random.nextInt(100) >= actor.intellect) return false;
		for(byte t = (byte)(knownTactics(actor) - 1); t >= 0; t--)
		{
			if(t == 11 || t == 14 || hinders(t) || tacticCost(t) > enemyMobility || !canUseTactic(i, target, t, false)) continue;
			enemyMobility -= tacticCost(t);
			int effect = tacticEffect(actor, aim, t, grain);
			if(effect > 0)
			{
				applyTactic(effect, t);
				applyEffect(aim, playerStatus, target, i, effect, false);
			} else
				statusText = "计策实施失败!";
			statusText = actor.name + ":" + statusText;
			map.选择计策序号 = t;
			map.使用计策标记 = true;
			map.消息类型 = 4;
			map.repaint();
			return true;
		}
		return false;
	}

	/**
	 * The player's fighting unit next to enemy i, or -1.
	 */
	public final byte nextTo(byte i)
	{
		for(byte j = 0; j < playerCount; j++)
		{
			if(fighting(playerStatus[j]) && Math.abs(playerPos[j].x - enemyPos[i].x) + Math.abs(playerPos[j].y - enemyPos[i].y) == 1) return j;
		}
		return -1;
	}

	/**
	 * One step of enemy i toward the nearest fighting player's unit, onto a free tile it can pay
	 * for; false when it cannot step. When the player defends and no unit of his is in reach
	 * (4 steps and a blow), the step goes toward the city tile.
	 */
	public final boolean enemyStep(byte i)
	{
		Point p = enemyPos[i];
		int goalX = -1, goalY = 0, bestDistance = 999;
		for(byte j = 0; j < playerCount; j++)
		{
			if(!fighting(playerStatus[j])) continue;
			int d = Math.abs(playerPos[j].x - p.x) + Math.abs(playerPos[j].y - p.y);
			if(d < bestDistance)
			{
				bestDistance = d;
				goalX = playerPos[j].x;
				goalY = playerPos[j].y;
			}
		}
		if(defending && bestDistance > 5)
		{
			goalX = GameMap.cityX;
			goalY = GameMap.cityY;
			bestDistance = Math.abs(goalX - p.x) + Math.abs(goalY - p.y);
		}
		if(goalX < 0) return false;
		int[][] moves = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for(byte k = 0; k < 4; k++)
		{
			int x = p.x + moves[k][0], y = p.y + moves[k][1];
			if(x < 0 || y < 0 || x >= GameMap.width || y >= GameMap.height) continue;
			byte tile = GameMap.tiles[y][x];
			int cost = moveCost(tile, enemyGenerals[i].unitType);
			if(unitAt(tile) != 0 || cost > enemyMobility || Math.abs(goalX - x) + Math.abs(goalY - y) >= bestDistance) continue;
			enemyMobility -= cost;
			GameMap.tiles[p.y][p.x] &= 63;
			p.x = (byte)x;
			p.y = (byte)y;
			if((tile & 32) != 0)
			{
				General g = enemyGenerals[i];
				g.troops -= g.troops / 3;
				enemyStatus[i] = 5;
				tile &= ~32;
				statusText = g.name + "中了埋伏!";
				map.消息文本 = statusText;
			}
			GameMap.tiles[y][x] = (byte)(tile | 192);
			return true;
		}
		return false;
	}

	/**
	 * The next day: grain eaten (a hundredth of each side's troops a day, at least 1), mobility
	 * renewed, hindrances wearing off, the player's turn again.
	 */
	public final void newDay()
	{
		grain -= Math.max(1, troops(playerGenerals, playerStatus, playerCount) / 100);
		enemyGrain -= Math.max(1, troops(enemyGenerals, enemyStatus, enemyCount) / 100);
		if(grain < 0) grain = 0;
		if(enemyGrain < 0) enemyGrain = 0;
		mobility = dailyMobility(playerGenerals[0]);
		enemyMobility = dailyMobility(enemyGenerals[0]);
		for(byte i = 0; i < 10; i++)
		{
			playerStatus[i] = wearOff(playerStatus[i]);
			enemyStatus[i] = wearOff(enemyStatus[i]);
		}
		turn++;
		enemyIndex = 0;
		playerTurn = true;
		map.进入待机状态();
		map.消息文本 = "我军回合";
		if(!checkEnd()) map.repaint();
	}

	public static final byte wearOff(byte status)
	{
		if(status > 4) return (byte)(status - 1);
		return status == 4 ? 0 : status;
	}

	public static final int troops(General[] generals, byte[] status, byte count)
	{
		int total = 0;
		for(byte i = 0; i < count; i++) if(fighting(status[i])) total += generals[i].troops;
		return total;
	}

	public final boolean rulerInArmy()
	{
		for(byte i = 0; i < playerCount; i++)
		{
			if(fighting(playerStatus[i]) && playerGenerals[i].id == controller.playerForce.generalId) return true;
		}
		return false;
	}

	/**
	 * The battle's ends: every enemy out (5), enemy grain gone (6), our grain gone (7 with the
	 * ruler, else 19), the enemy in our city when defending (21, whose forced retreat the player
	 * carries out at once); none of ours left loses.
	 */
	public final boolean checkEnd()
	{
		if(ended || map == null) return ended;
		byte message = 0;
		if(!anyFighting(enemyStatus, enemyCount))
			message = 5;
		else if(enemyGrain <= 0)
			message = 6;
		else if(!anyFighting(playerStatus, playerCount))
		{
			advance(true);
			return true;
		} else if(grain <= 0)
			message = (byte)(rulerInArmy() ? 7 : 19);
		else if(defending && enemyInCity())
		{
			message = 21;
			playerTurn = true;
		}
		if(message == 0) return false;
		map.消息类型 = message;
		controller.show(map);
		map.repaint();
		return true;
	}

	public static final boolean anyFighting(byte[] status, byte count)
	{
		for(byte i = 0; i < count; i++) if(fighting(status[i])) return true;
		return false;
	}

	public final boolean enemyInCity()
	{
		for(byte i = 0; i < enemyCount; i++)
		{
			if(fighting(enemyStatus[i]) && (GameMap.tiles[enemyPos[i].y][enemyPos[i].x] & 15) == 15) return true;
		}
		return false;
	}

	/**
	 * Whether a general of a side is still with his army at the end: fighting, or (the enemy's)
	 * fled; the player's retreated generals were placed when they withdrew.
	 */
	public static final boolean stays(byte status, boolean playerSide)
	{
		return fighting(status) || status == 3 && !playerSide;
	}

	/**
	 * Applies the outcome and lets the strategy game go on. When the attackers win, they take
	 * the city and its holders fall back to another city of theirs or stay as 在野 generals;
	 * otherwise the attackers go back home. Captured generals stay in the city fought over as
	 * 在野 generals, killed ones leave the game; the city keeps a governor among its generals, or is
	 * empty without them. Each side's supplies left go to the city when it holds it, or back to
	 * the city they came from.
	 */
	public final void advance(boolean lost)
	{
		if(ended) return;
		ended = true;
		General[] squad = new General[10], kept = new General[10];
		byte size = 0, keptCount = 0;
		for(byte i = 0; i < (defending ? enemyCount : playerCount); i++)
		{
			if(stays(defending ? enemyStatus[i] : playerStatus[i], !defending)) squad[size++] = defending ? enemyGenerals[i] : playerGenerals[i];
		}
		for(byte i = 0; i < (defending ? playerCount : enemyCount); i++)
		{
			if(stays(defending ? playerStatus[i] : enemyStatus[i], defending)) kept[keptCount++] = defending ? playerGenerals[i] : enemyGenerals[i];
		}
		city.generals = kept;
		city.generalCount = keptCount;
		city.troops = (short)GameData.countTroops(kept, keptCount);
		byte governor = 0;
		while(governor < keptCount && kept[governor].id != city.governorId) governor++;
		if(keptCount == 0)
			city.empty();
		else if(governor == keptCount)
		{
			city.governorId = kept[0].id;
			city.governorName = kept[0].name;
		}
		City from = defending ? enemyHome : home;
		if(defending == lost && size > 0)
			controller.flow.capture(from, squad, size, city);
		else
		{
			for(byte i = 0; i < size && from.generalCount < 10; i++)
			{
				from.generals[from.generalCount++] = squad[i];
				from.troops += squad[i].troops;
			}
		}
		captives(playerGenerals, playerStatus, playerCount);
		captives(enemyGenerals, enemyStatus, enemyCount);
		store(defending || !lost ? city : home, grain, gold);
		store(defending && !lost ? enemyHome : city, enemyGrain, enemyGold);
		GameData.countCities();
		controller.battleOver(this, lost);
	}

	/**
	 * A side's supplies left go into a city's store, within 9999.
	 */
	public static final void store(City city, short grain, short gold)
	{
		city.food = (short)Math.min(9999, city.food + grain);
		city.gold = (short)Math.min(9999, city.gold + gold);
	}

	/**
	 * Captured generals stay in the city fought over as 在野 generals; a killed ruler's faction
	 * passes on.
	 */
	public final void captives(General[] generals, byte[] status, byte count)
	{
		for(byte i = 0; i < count; i++)
		{
			if(status[i] == 2 && city.reserveCount < 10)
			{
				generals[i].troops = 0;
				city.reserveGenerals[city.reserveCount++] = generals[i];
			}
		}
	}
}
