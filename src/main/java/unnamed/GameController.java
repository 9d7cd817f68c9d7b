package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import sango.Sango;

/**
 * The player's side of a running game: each of the player's cities in turn gets one command on
 * the city screen; the controller opens the command's screens and takes their answers.
 */
public final class GameController
{
	public Sango midlet;
	public City currentCity;
	/**
	 * The general whose portrait the city screen shows: the governor of the city in command.
	 */
	public General governor;
	public MapCanvas mapCanvas;
	public UnitInfo playerForce;
	public BattleThread flow;
	public CityMenuCanvas cityCanvas;
	public ResultCanvas resultCanvas;
	public SquadDispatchCanvas squadCanvas;
	/**
	 * The player's cities at the start of the turn, and the one in command.
	 */
	public City[] turnCities = new City[36];
	public byte turnCount;
	public byte turnIndex;
	/**
	 * The command being carried out.
	 */
	public byte command;
	/**
	 * Whether the shown result ends the city's orders; a refusal lets the city command again.
	 */
	public boolean commandDone;
	public boolean over = false;
	/**
	 * Set once the save or load screen's slot is acted on: its overlay reports it on each paint.
	 */
	public boolean slotTaken = false;
	public Battle lastBattle;
	public boolean battleLost;
	/**
	 * The city picked on the map, and the general chosen, for the current command.
	 */
	public City target;
	public General chosen;
	/**
	 * Gold a development command (开垦, 劝商, 治水, 巡查) costs.
	 */
	public static final short developCost = 100;

	public GameController(Sango midlet)
	{
		this.midlet = midlet;
	}

	public final void show(Displayable screen)
	{
		Display.getDisplay(midlet).setCurrent(screen);
	}

	public final void startTurn()
	{
		turnCount = playerForce.cityCount;
		for(byte i = 0; i < turnCount; i++) turnCities[i] = playerForce.cities[i];
		turnIndex = -1;
		nextCity();
	}

	/**
	 * Moves to the next city still the player's; after the last, the computer factions' turn.
	 */
	public final void nextCity()
	{
		do turnIndex++; while(turnIndex < turnCount && turnCities[turnIndex].rulerId != playerForce.generalId);
		if(turnIndex < turnCount)
		{
			showCity();
			return;
		}
		if(!(Display.getDisplay(midlet).getCurrent() instanceof MenuCanvas)) show(new MenuCanvas());
		flow.advance();
	}

	public final void showCity()
	{
		currentCity = turnCities[turnIndex];
		governor = GameData.generals[currentCity.governorId];
		command = 0;
		cityCanvas.setCities(currentCity, currentCity);
		cityCanvas.setState((byte)0);
		show(cityCanvas);
	}

	/**
	 * A command of the city screen; 0 (back) ends the city's orders.
	 */
	public final void enterScene(byte command)
	{
		// The city screen cleared its cities before calling; a repaint still due finds them again.
		cityCanvas.setCities(currentCity, currentCity);
		switch(command)
		{
		case 0:
			nextCity();
			return;
		case 4:
			this.command = command;
			mapCanvas.pick(currentCity, "请选择要查看的城市");
			return;
		case 1:
		case 12:
			this.command = command;
			mapCanvas.pick(currentCity, "请选择目标城市");
			return;
		case 3:
			this.command = command;
			mapCanvas.pick(currentCity, "请选择进攻的城市");
			return;
		case 2:
			this.command = command;
			RecruitCanvas recruit = new RecruitCanvas(this);
			recruit.city = currentCity;
			show(recruit);
			return;
		case 6:
		case 7:
		case 8:
		case 9:
		case 15:
		case 16:
		case 18:
		case 19:
			this.command = command;
			chooseGenerals(currentCity, null, command);
			return;
		case 5:
		case 20:
		case 21:
			this.command = command;
			mapCanvas.pick(currentCity, "请选择他国城市");
			return;
		case 22:
		case 23:
			this.command = command;
			slotTaken = false;
			SaveLoadCanvas slots = new SaveLoadCanvas(this);
			slots.mode = command;
			show(slots);
			return;
		case 24:
			show(new SelectCanvas(midlet, cityCanvas, (byte)3).canvas);
			return;
		case 10:
		case 11:
		case 13:
		case 14:
			this.command = command;
			chooseGenerals(currentCity, null, (byte)10);
			return;
		}
	}

	public final void chooseGenerals(City city, City target, byte phase)
	{
		clearMarks(city);
		if(target != null) clearMarks(target);
		squadCanvas = new SquadDispatchCanvas(this);
		squadCanvas.setCities(city, target);
		squadCanvas.setPhase(phase);
		show(squadCanvas);
	}

	/**
	 * Clears the marks a list screen leaves on the generals it showed.
	 */
	public static final void clearMarks(City city)
	{
		for(byte i = 0; i < city.generalCount; i++) city.generals[i].selected = false;
		for(byte i = 0; i < city.reserveCount; i++) city.reserveGenerals[i].selected = false;
	}

	/**
	 * The city picked on the map for the current command, null when the pick was cancelled.
	 */
	public final void cityChosen(City city)
	{
		if(city == null)
		{
			showCity();
			return;
		}
		switch(command)
		{
		case 4:
			cityCanvas.setCities(city, city);
			cityCanvas.setState((byte)4);
			show(cityCanvas);
			return;
		case 1:
		case 12:
			if(city == currentCity || city.rulerId != playerForce.generalId)
			{
				mapCanvas.pick(city, "请选择我方其他城市");
				return;
			}
			target = city;
			if(command == 1)
			{
				chooseGenerals(currentCity, city, (byte)1);
				return;
			}
			TradeCanvas trade = new TradeCanvas(this);
			trade.setTrade(currentCity, city);
			show(trade);
			return;
		case 3:
			if(city.rulerId == playerForce.generalId)
			{
				mapCanvas.pick(city, "请选择敌方城市");
				return;
			}
			if(city.rulerId != 0 && GameData.factions[GameData.factionOf(city)].allied)
			{
				result(governor, "不可攻打盟国!", false);
				return;
			}
			target = city;
			chooseGenerals(currentCity, city, (byte)3);
			return;
		case 5:
		case 20:
		case 21:
			if(city.rulerId == 0 || city.rulerId == playerForce.generalId)
			{
				mapCanvas.pick(city, "请选择他国城市");
				return;
			}
			target = city;
			chooseGenerals(currentCity, city, command);
			return;
		}
	}

	/**
	 * The answer of whichever screen the current command opened.
	 */
	public final void showScreen(int result)
	{
		if(command == 22 || command == 23)
		{
			slotChosen(result);
			return;
		}
		if(command == 16 && result > 1)
		{
			result(chosen, result == 2 ? "金子不足,无法购买兵器!" : "阁下无能力购买此兵器!", false);
			return;
		}
		if(result != 0)
		{
			showCity();
			return;
		}
		switch(command)
		{
		case 16:
			GameData.rules.refreshGeneral(chosen);
			result(chosen, GameText.eventMessages[4][1], true);
			return;
		case 2:
			result(governor, "征兵完毕,后备兵:" + currentCity.soldiers, true);
			return;
		case 12:
			result(governor, "物资已运抵" + target.name, true);
			return;
		case 10:
		case 11:
		case 13:
		case 14:
			develop();
			return;
		}
	}

	/**
	 * A general picked for the command (code 0), or the pick cancelled (1).
	 */
	public final void onGeneralChosen(General general, int code)
	{
		clearMarks(currentCity);
		if(code == 2)
		{
			gameOver(1);
			return;
		}
		if(code != 0)
		{
			showCity();
			return;
		}
		chosen = general;
		switch(command)
		{
		case 111:
			passRule(playerForce, general);
			squadCanvas.city.governorId = general.id;
			squadCanvas.city.governorName = general.name;
			GameData.lordState.moveTo(squadCanvas.city);
			goOn(lastBattle);
			return;
		case 1:
			// The new governor of the city the old one left.
			squadCanvas.city.governorId = general.id;
			squadCanvas.city.governorName = general.name;
			result(squadCanvas.squad[0], GameText.eventMessages[0][0], true);
			return;
		case 6:
			search(general);
			return;
		case 7:
			employ(general);
			return;
		case 8:
			reward(general);
			return;
		case 9:
			if(currentCity.governorId == playerForce.generalId)
			{
				result(general, GameText.eventMessages[2][4], false);
				return;
			}
			currentCity.governorId = general.id;
			currentCity.governorName = general.name;
			governor = general;
			result(general, GameText.eventMessages[2][3], true);
			return;
		case 5:
			ally(general);
			return;
		case 20:
		case 21:
			persuade(general);
			return;
		case 15:
			tradeFood(general);
			return;
		case 16:
			WeaponShopCanvas shop = new WeaponShopCanvas(this);
			shop.setWeaponContext(general, currentCity);
			show(shop);
			return;
		case 18:
		case 19:
			short cost = (short)(command == 18 ? 200 : 100);
			if(currentCity.gold < cost)
			{
				result(general, "金子不足!", false);
				return;
			}
			currentCity.gold -= cost;
			if(command == 18)
			{
				general.intellect = (byte)Math.min(100, general.intellect + 5);
				GameData.rules.refreshGeneral(general);
			} else
				general.stamina = general.maxStamina;
			result(general, GameText.eventMessages[4][command == 18 ? 3 : 4], true);
			return;
		case 10:
		case 11:
		case 13:
		case 14:
			GeneralInfoCanvas info = new GeneralInfoCanvas(this);
			info.setMode(command);
			info.setInfo(developCost, general, currentCity);
			show(info);
			return;
		}
	}

	/**
	 * The squad of a move: 0 moved, 1 cancelled, 2 moved without the governor (a new one is
	 * appointed among those who stay, phase 100), 3 refused as the target would pass 10.
	 */
	public final void onSquadChosen(General[] squad, byte size, int code, City city)
	{
		clearMarks(currentCity);
		clearMarks(target);
		switch(code)
		{
		case 0:
			if(command == 3)
			{
				war(squad, size);
				return;
			}
			result(squad[0], GameText.eventMessages[0][0], true);
			return;
		case 1:
			showCity();
			return;
		case 2:
			SquadDispatchCanvas mover = squadCanvas;
			chooseGenerals(city, null, (byte)100);
			squadCanvas.squad = mover.squad;
			return;
		case 3:
			result(governor, "目标城市武将已满!", false);
			return;
		}
	}

	/**
	 * 战争: the squad takes a city without generals at once; otherwise it leaves with grain and
	 * gold from the city and fights on the battle map.
	 */
	public final void war(General[] squad, byte size)
	{
		if(target.rulerId == 0 || target.generalCount == 0)
		{
			flow.capture(currentCity, squad, size, target);
			result(squad[0], "占领空城" + target.name + "!", true);
			return;
		}
		flow.leave(currentCity, squad, size);
		fight(new Battle(this, squad, size, target.generals, target.generalCount, currentCity, target, null, false));
	}

	public final void fight(Battle battle)
	{
		lastBattle = battle;
		battle.map = new BattleMapCanvas(battle, midlet);
		show(battle.map);
	}

	/**
	 * A computer army attacks the player's city: the chosen defender leads the city's generals
	 * on the battle map.
	 */
	public final void defend(City from, General[] squad, byte size, City city, General commander)
	{
		flow.leave(from, squad, size);
		General[] ours = new General[10];
		ours[0] = commander;
		byte count = 1;
		for(byte i = 0; i < city.generalCount; i++) if(city.generals[i] != commander) ours[count++] = city.generals[i];
		fight(new Battle(this, ours, count, squad, size, city, city, from, true));
	}

	/**
	 * After a battle: a killed or captured ruler's faction passes on (the player chooses the
	 * successor, phase 111), then the game goes on.
	 */
	public final void battleOver(Battle battle, boolean lost)
	{
		GameData.soundPlayer.play((byte)1);
		lastBattle = battle;
		battleLost = lost;
		for(byte f = 1; f < 9; f++)
		{
			UnitInfo faction = GameData.factions[f];
			if(!killed(battle, faction.generalId)) continue;
			if(faction != playerForce)
			{
				General best = null;
				for(byte i = 0; i < faction.cityCount; i++)
					for(byte j = 0; j < faction.cities[i].generalCount; j++)
						if(best == null || faction.cities[i].generals[j].leadership > best.leadership) best = faction.cities[i].generals[j];
				if(best != null) passRule(faction, best);
				continue;
			}
			City seat = GameData.lordState.city;
			if(seat == null || seat.rulerId != playerForce.generalId || seat.generalCount == 0)
			{
				seat = null;
				for(byte i = 0; i < playerForce.cityCount && seat == null; i++) if(playerForce.cities[i].generalCount > 0) seat = playerForce.cities[i];
			}
			if(seat == null)
			{
				gameOver(1);
				return;
			}
			command = 111;
			chooseGenerals(seat, null, (byte)111);
			return;
		}
		goOn(battle);
	}

	public static final boolean killed(Battle battle, short id)
	{
		for(byte i = 0; i < battle.playerCount; i++) if((battle.playerStatus[i] == 1 || battle.playerStatus[i] == 2) && battle.playerGenerals[i].id == id) return true;
		for(byte i = 0; i < battle.enemyCount; i++) if((battle.enemyStatus[i] == 1 || battle.enemyStatus[i] == 2) && battle.enemyGenerals[i].id == id) return true;
		return false;
	}

	/**
	 * A faction's rule passes to a general, with the cities it holds.
	 */
	public static final void passRule(UnitInfo faction, General heir)
	{
		for(byte i = 1; i < 37; i++)
		{
			City c = GameData.cities[i];
			if(c.rulerId != faction.generalId) continue;
			c.rulerId = heir.id;
			c.lord = heir.name;
		}
		faction.generalId = heir.id;
		faction.name = heir.name;
		heir.loyalty = 100;
	}

	/**
	 * After the player's attack, its result; after a defence, the computer factions' turn.
	 */
	public final void goOn(Battle battle)
	{
		if(battle.defending)
		{
			show(mapCanvas);
			flow.advance();
			return;
		}
		result(battle.playerGenerals[0], battleLost ? "我军撤退了!" : "我军攻占了" + battle.city.name + "!", true);
	}

	/**
	 * A chance in percent, held within 5 to 95.
	 */
	public static final boolean chance(int percent)
	{
		return GameData.rules.random.nextInt(100) < Math.max(5, Math.min(95, percent));
	}

	/**
	 * 同盟: likelier the better the envoy's politics and intellect, and the fewer cities the other
	 * faction holds against the player's.
	 */
	public final void ally(General envoy)
	{
		UnitInfo other = GameData.factions[GameData.factionOf(target)];
		boolean won = chance(30 + envoy.politics / 2 + envoy.intellect / 4 - 10 * (other.cityCount - playerForce.cityCount));
		other.allied |= won;
		result(envoy, GameText.eventMessages[1][won ? 0 : 1], true);
	}

	/**
	 * 离间 (20) lowers a foreign general's loyalty; 招揽 (21) brings him with his troops into the
	 * city. Both are likelier at low loyalty and with a clever governor.
	 */
	public final void persuade(General general)
	{
		General governor = GameData.generals[currentCity.governorId];
		if(command == 20)
		{
			boolean won = chance(30 + (governor.intellect - general.intellect) / 2 + (100 - general.loyalty) / 2);
			if(won) general.loyalty = (byte)Math.max(0, general.loyalty - 10 - GameData.rules.random.nextInt(11));
			result(general, GameText.eventMessages[5][won ? 1 : 0], true);
			return;
		}
		if(currentCity.generalCount >= 10)
		{
			result(general, "城中武将已满!", false);
			return;
		}
		if(!chance(100 - general.loyalty + (governor.politics - 50) / 2))
		{
			result(general, GameText.eventMessages[5][2], true);
			return;
		}
		byte i = 0;
		while(target.generals[i] != general) i++;
		target.generals[i] = target.generals[--target.generalCount];
		target.generals[target.generalCount] = null;
		target.troops -= general.troops;
		if(target.generalCount == 0)
			target.empty();
		else if(target.governorId == general.id)
		{
			target.governorId = target.generals[0].id;
			target.governorName = target.generals[0].name;
		}
		currentCity.generals[currentCity.generalCount++] = general;
		currentCity.troops += general.troops;
		general.loyalty = 60;
		result(general, GameText.eventMessages[5][3], true);
	}

	/**
	 * 金粮: up to 500 gold buy food at two to four times over, by the general's politics; the food
	 * stays within 9999, and a full granary buys none.
	 */
	public final void tradeFood(General general)
	{
		int rate = 100 + general.politics;
		int gold = Math.min(Math.min(currentCity.gold, 500), (9999 - currentCity.food) * 50 / rate);
		if(gold <= 0)
		{
			result(general, currentCity.gold > 0 ? "粮仓已满!" : "金子不足!", false);
			return;
		}
		int food = gold * rate / 50;
		currentCity.gold -= gold;
		currentCity.food += food;
		result(general, GameText.eventMessages[4][0] + " 金-" + gold + " 粮+" + food, true);
	}

	/**
	 * 存储 (22) writes the game into the slot, 读取 (23) loads it and goes on from its month; 5 is
	 * back.
	 */
	public final void slotChosen(int slot)
	{
		if(slotTaken) return;
		slotTaken = true;
		if(slot == 5)
		{
			if(flow == null)
				show(new MainMenuCanvas(midlet));
			else
				showCity();
			return;
		}
		if(command == 22)
		{
			GameData.saveGame(slot);
			result(governor, "游戏已保存", false);
			return;
		}
		if(flow != null) flow.end();
		GameData.loadGame(slot);
		BattleThread loaded = new BattleThread(midlet, GameData.factions[GameData.selectionState.selectedIndex]);
		loaded.resumed = true;
		loaded.start();
	}

	/**
	 * 搜索: one of GameText.searchResults, likelier the higher the general's intellect and
	 * politics.
	 */
	public final void search(General general)
	{
		int score = GameData.rules.random.nextInt(100) + general.intellect / 2 + general.politics / 4;
		if(score >= 130 && score < 150)
		{
			for(byte i = 1; i < 37; i++)
			{
				City other = GameData.cities[(currentCity.id + i) % 36 + 1];
				if(other == currentCity || other.reserveCount == 0 || currentCity.reserveCount >= 10) continue;
				General found = other.reserveGenerals[--other.reserveCount];
				currentCity.reserveGenerals[currentCity.reserveCount++] = found;
				result(general, GameText.searchResults[3] + found.name, true);
				return;
			}
			score = 100;
		}
		if(score < 60)
			result(general, GameText.searchResults[0], true);
		else if(score < 100)
		{
			int amount = Math.min(9999 - currentCity.food, 100 + general.politics * 5);
			currentCity.food += amount;
			result(general, GameText.searchResults[1] + amount, true);
		} else if(score < 130)
		{
			int amount = Math.min(9999 - currentCity.gold, 100 + general.politics * 3);
			currentCity.gold += amount;
			result(general, GameText.searchResults[2] + amount, true);
		} else
		{
			if(currentCity.treasure < 99) currentCity.treasure++;
			result(general, GameText.searchResults[4], true);
		}
	}

	/**
	 * 登用: the 在野 general joins with a chance from the governor's politics and intellect
	 * against his own intellect and force, 5% to 95%.
	 */
	public final void employ(General general)
	{
		General governor = GameData.generals[currentCity.governorId];
		int chance = 40 + (governor.politics + governor.intellect) / 4 - (general.intellect + general.force) / 8;
		chance = Math.max(5, Math.min(95, chance));
		if(currentCity.generalCount >= 10 || GameData.rules.random.nextInt(100) >= chance)
		{
			result(general, GameText.eventMessages[2][1], true);
			return;
		}
		byte i = 0;
		while(currentCity.reserveGenerals[i] != general) i++;
		currentCity.reserveGenerals[i] = currentCity.reserveGenerals[--currentCity.reserveCount];
		currentCity.generals[currentCity.generalCount++] = general;
		general.loyalty = (byte)(60 + GameData.rules.random.nextInt(30));
		result(general, GameText.eventMessages[2][0], true);
	}

	/**
	 * 奖赏: 100 gold raise loyalty by 10, or, short of gold, a treasure by 20; at most 99.
	 */
	public final void reward(General general)
	{
		int raise = 10;
		if(currentCity.gold >= 100)
			currentCity.gold -= 100;
		else if(currentCity.treasure > 0)
		{
			currentCity.treasure--;
			raise = 20;
		} else
		{
			result(general, "金子不足!", false);
			return;
		}
		general.loyalty = (byte)Math.min(99, general.loyalty + raise);
		result(general, GameText.eventMessages[2][2], true);
	}

	/**
	 * 开垦, 劝商, 治水, 巡查: the chosen general raises agriculture, industry, disasterDefense, or
	 * governance and population, by 10 + politics / 5, up to 999, for developCost gold.
	 */
	public final void develop()
	{
		byte mode = (byte)(command - 10);
		short[] figures = {currentCity.agriculture, currentCity.industry, 0, currentCity.disasterDefense, currentCity.governance};
		if(figures[mode] >= 999)
		{
			result(chosen, GameText.eventMessages[3][new byte[]{2, 5, 0, 6, 7}[mode]], false);
			return;
		}
		if(currentCity.gold < developCost)
		{
			result(chosen, "金子不足!", false);
			return;
		}
		currentCity.gold -= developCost;
		short raised = (short)Math.min(999, figures[mode] + 10 + chosen.politics / 5);
		switch(mode)
		{
		case 0:
			currentCity.agriculture = raised;
			break;
		case 1:
			currentCity.industry = raised;
			break;
		case 3:
			currentCity.disasterDefense = raised;
			break;
		case 4:
			currentCity.population += (raised - currentCity.governance) * 100;
			currentCity.governance = raised;
			break;
		}
		result(chosen, GameText.eventMessages[3][mode], true);
	}

	/**
	 * A computer faction attacks the player's city: the player picks its defender (phase 112);
	 * the pick, or null when cancelled, reaches the flow through mapCanvas.resume().
	 */
	public final void chooseDefender(City city)
	{
		squadCanvas = new SquadDispatchCanvas(this);
		squadCanvas.setCities(city, null);
		squadCanvas.setPhase((byte)112);
		show(squadCanvas);
	}

	/**
	 * Shows a command's result; its key calls resume().
	 */
	public final void result(General general, String text, boolean done)
	{
		commandDone = done;
		resultCanvas.setGeneral(general);
		resultCanvas.resultText = text;
		resultCanvas.goToMenu = done && !over && turnIndex >= turnCount - 1;
		show(resultCanvas);
	}

	public final void gameOver(int ending)
	{
		over = true;
		result(GameData.generals[playerForce.generalId], GameText.endingTexts[ending], true);
	}

	public final void resume()
	{
		if(over)
		{
			show(new MainMenuCanvas(midlet));
			flow.advance();
			return;
		}
		if(commandDone)
			nextCity();
		else
			showCity();
	}
}
