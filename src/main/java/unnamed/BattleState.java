package unnamed;

import sango.Sango;

/**
 * The engagement between two generals that the battle map opens: round by round the player's
 * command (前进, 待机, 撤退, 包围, 计策) against the computer's, until one side is killed,
 * captured, flees or falls back. The ending goes to Battle.statusText and the map shows it
 * (message 4).
 */
public final class BattleState
{
	/**
	 * Stratagem costs, the numbers in GameText.stratagemNames.
	 */
	public static final byte[] stratagemCosts = {3, 5, 7, 8, 10, 12};

	public BattleMapCanvas battleMap;
	public General attacker, defender;
	public boolean playerAttacks;
	public byte terrain;
	public BattleCanvas canvas;
	public Battle battle;
	public General player, enemy;
	/**
	 * Stratagem points each side brings: a fifth of its intellect.
	 */
	public byte playerPoints, enemyPoints;
	/**
	 * The spell mark (index of GameText.spellGlyphs) on each side's unit, 0 for none.
	 */
	public byte playerMark, enemyMark;
	public boolean playerBound, enemyBound;
	public boolean ended;
	public String text = "";

	public BattleState(BattleMapCanvas battleMap, Sango midlet, General attacker, General defender, boolean playerAttacks, byte terrain)
	{
		this.battleMap = battleMap;
		this.attacker = attacker;
		this.defender = defender;
		this.playerAttacks = playerAttacks;
		this.terrain = terrain;
		battle = battleMap.战斗;
		player = playerAttacks ? attacker : defender;
		enemy = playerAttacks ? defender : attacker;
		playerPoints = (byte)(player.intellect / 5);
		enemyPoints = (byte)(enemy.intellect / 5);
	}

	/**
	 * Troops a side's blow costs the other: its troops and attack against the other's defense,
	 * times multiplier tenths; the defender of forest, mountain or city takes a fifth less.
	 */
	public final int damage(General from, General to, int multiplier)
	{
		int hit = from.troops * from.attack / (to.defense * 4 + 100) * multiplier / 10;
		boolean cover = terrain == 2 || terrain == 6 || terrain == 15;
		if(cover && to == defender) hit = hit * 4 / 5;
		return Math.max(1, hit);
	}

	/**
	 * One round: the player's command (and stratagem) against the computer's. A stratagem the
	 * points do not cover is refused without a round.
	 */
	public final void round(byte command, byte stratagem)
	{
		if(ended) return;
		if(command == 4 && playerPoints < stratagemCosts[stratagem])
		{
			text = "计策点数不足!";
			return;
		}
		if(command == 2)
		{
			player.troops -= player.troops / 10;
			finish((byte)6);
			return;
		}
		byte enemyCommand = 0, enemyStratagem = 0;
		if(enemy.troops * 4 < player.troops && battle.random.nextInt(2) == 0) enemyCommand = 2;
		else
		{
			for(byte s = 5; s >= 0 && enemyCommand == 0; s--)
			{
				if(enemyPoints >= stratagemCosts[s] && battle.random.nextInt(3) == 0)
				{
					enemyCommand = 4;
					enemyStratagem = s;
				}
			}
			if(enemyCommand == 0 && enemy.troops > player.troops) enemyCommand = 3;
		}
		if(enemyCommand == 2)
		{
			battle.out(false, index(false), (byte)3);
			finish((byte)5);
			return;
		}
		int[] taken = new int[2];
		text = act(player, enemy, command, stratagem, true, taken) + " " + act(enemy, player, enemyCommand, enemyStratagem, false, taken);
		// 待机 halves, and 包围 raises by a fifth, what the side itself takes.
		if(command == 1) taken[0] /= 2;
		if(command == 3) taken[0] = taken[0] * 6 / 5;
		if(enemyCommand == 1) taken[1] /= 2;
		if(enemyCommand == 3) taken[1] = taken[1] * 6 / 5;
		player.troops = (short)Math.max(0, player.troops - taken[0]);
		enemy.troops = (short)Math.max(0, enemy.troops - taken[1]);
		player.stamina = (short)Math.max(0, player.stamina - 5);
		enemy.stamina = (short)Math.max(0, enemy.stamina - 5);
		if(enemy.troops == 0 || enemy.stamina == 0)
			finish((byte)(captured(enemy) ? 3 : 1));
		else if(player.troops == 0 || player.stamina == 0)
			finish((byte)(captured(player) ? 4 : 2));
	}

	/**
	 * A side left with little stamina is captured rather than killed.
	 */
	public final boolean captured(General g)
	{
		return g.stamina < g.maxStamina / 3;
	}

	/**
	 * One side's action; taken[0] collects what the player takes, taken[1] the computer.
	 */
	public final String act(General from, General to, byte command, byte stratagem, boolean playerSide, int[] taken)
	{
		int hurt = playerSide ? 1 : 0;
		if(playerSide ? playerBound : enemyBound)
		{
			if(playerSide) playerBound = false;
			else enemyBound = false;
			return from.name + "被咒缚";
		}
		switch(command)
		{
		case 1:
			return from.name + "待机";
		case 3:
			taken[hurt] += damage(from, to, 15);
			return from.name + "包围";
		case 4:
			if(playerSide) playerPoints -= stratagemCosts[stratagem];
			else enemyPoints -= stratagemCosts[stratagem];
			byte mark = (byte)Math.min(5, stratagem + 1);
			if(playerSide) enemyMark = mark;
			else playerMark = mark;
			switch(stratagem)
			{
			case 0:
				if(playerSide) enemyBound = true;
				else playerBound = true;
				break;
			case 1:
				to.stamina = (short)Math.max(0, to.stamina - Math.max(10, from.force - to.force / 2));
				break;
			case 2:
				taken[hurt] += damage(from, to, 15);
				if(playerSide) enemyBound = true;
				else playerBound = true;
				break;
			case 3:
				taken[hurt] += to.troops / 20;
				break;
			default:
				taken[hurt] += damage(from, to, stratagem == 4 ? 20 : 30);
			}
			return from.name + GameText.stratagemNames[stratagem];
		}
		taken[hurt] += damage(from, to, 10);
		return from.name + "前进";
	}

	public final byte index(boolean playerSide)
	{
		General g = playerSide ? player : enemy;
		General[] list = playerSide ? battle.playerGenerals : battle.enemyGenerals;
		byte i = 0;
		while(list[i] != g) i++;
		return i;
	}

	/**
	 * Ends the engagement with GameText.battleMessages[ending]: 1/2 killed, 3/4 captured, 5 the
	 * enemy fled, 6 ours fell back. The winner gains experience; the map shows the ending (message 8
	 * when the player's ruler fell).
	 */
	public final void finish(byte ending)
	{
		ended = true;
		boolean won = ending == 1 || ending == 3 || ending == 5;
		if(ending <= 4) battle.out(ending % 2 == 0, index(ending % 2 == 0), (byte)(ending <= 2 ? 1 : 2));
		General winner = won ? player : enemy;
		winner.experience += 100;
		GameData.rules.refreshGeneral(player);
		GameData.rules.refreshGeneral(enemy);
		battle.statusText = GameText.battleMessages[ending];
		battleMap.进入待机状态();
		battleMap.消息类型 = (byte)(ending == 2 && player.id == battle.controller.playerForce.generalId ? 8 : 4);
		battle.controller.show(battleMap);
		battleMap.repaint();
	}
}
