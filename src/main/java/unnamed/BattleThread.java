package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Displayable;

import sango.Sango;

/**
 * The game's flow for the faction the player chose: month after month the date, the month's
 * events, the player's turn, the computer factions' turn and the end check. Each screen that
 * waits for the player lets the flow go on through advance().
 */
public final class BattleThread extends Thread
{
	public Sango midlet;
	public UnitInfo faction;
	public GameController controller;
	public boolean advanced = false;
	/**
	 * A loaded game goes on from its month's player turn; a stopped flow (another game loaded)
	 * ends at its next pause.
	 */
	public boolean resumed = false;
	public boolean stopped = false;
	public Random random = GameData.rules.random;

	public BattleThread(Sango midlet, UnitInfo faction)
	{
		this.midlet = midlet;
		this.faction = faction;
	}

	public final void run()
	{
		byte index = 1;
		while(GameData.factions[index] != faction) index++;
		GameData.selectionState.select(index);
		ImageCache.loadAll();
		controller = new GameController(midlet);
		controller.flow = this;
		controller.playerForce = faction;
		controller.mapCanvas = new MapCanvas(controller);
		controller.cityCanvas = new CityMenuCanvas(controller, midlet);
		controller.resultCanvas = new ResultCanvas(controller);
		for(byte i = 0; i < faction.cityCount; i++)
		{
			if(faction.cities[i].governorId == faction.generalId) GameData.lordState.moveTo(faction.cities[i]);
		}
		while(true)
		{
			if(!resumed) monthEvents();
			resumed = false;
			controller.startTurn();
			pause();
			if(stopped || controller.over) return;
			computerTurn();
			if(controller.over) return;
			if(endCheck()) return;
			GameData.turn++;
			if(GameData.turn % 13 == 0)
			{
				GameData.turn++;
				GameData.year++;
			}
		}
	}

	/**
	 * Lets the flow go on after an EventCanvas, or after the screen it waits on.
	 */
	public final synchronized void advance()
	{
		advanced = true;
		notifyAll();
	}

	public final void end()
	{
		stopped = true;
		advance();
	}

	public final synchronized void pause()
	{
		while(!advanced)
		{
			try
			{
				wait();
			} catch(InterruptedException e)
			{
			}
		}
		advanced = false;
	}

	public final void show(Displayable screen)
	{
		controller.show(screen);
		pause();
	}

	/**
	 * Harvests in months 1 (gold) and 7 (grain); now and then a disaster or riots in a few
	 * cities, and a 在野 general following a player's general into service.
	 */
	public final void monthEvents()
	{
		int month = GameData.turn % 13;
		if(month == 1 || month == 7)
		{
			byte kind = (byte)(month == 1 ? 10 : 11);
			harvest(kind);
			show(new EventCanvas(kind, this, (City)null, (City)null));
		}
		if(random.nextInt(4) == 0)
		{
			byte kind = (byte)(6 + random.nextInt(5));
			if(kind == 10) kind = 13;
			City[] hit = new City[3];
			byte count = (byte)(1 + random.nextInt(3));
			for(byte i = 0; i < count; i++)
			{
				City city;
				do city = GameData.cities[1 + random.nextInt(36)]; while(i > 0 && (city == hit[0] || city == hit[1]));
				hit[i] = city;
				disaster(kind, city);
			}
			show(new EventCanvas(kind, this, hit, count));
		}
		if(random.nextInt(6) == 0)
		{
			for(byte i = 0; i < faction.cityCount; i++)
			{
				City city = faction.cities[i];
				if(city.reserveCount > 0 && city.generalCount > 0 && city.generalCount < 10)
				{
					General follower = city.reserveGenerals[--city.reserveCount];
					General leader = city.generals[random.nextInt(city.generalCount)];
					follower.loyalty = 70;
					city.generals[city.generalCount++] = follower;
					show(new EventCanvas((byte)12, this, follower, leader));
					break;
				}
			}
		}
	}

	/**
	 * Kind 10 adds twice the industry to each held city's gold, kind 11 three times the
	 * agriculture to its food, both up to 9999.
	 */
	public final void harvest(byte kind)
	{
		for(byte i = 1; i < 37; i++)
		{
			City city = GameData.cities[i];
			if(city.rulerId == 0) continue;
			if(kind == 10)
				city.gold = (short)Math.min(9999, city.gold + city.industry * 2);
			else
				city.food = (short)Math.min(9999, city.food + city.agriculture * 3);
		}
	}

	/**
	 * Drought, flood, locusts, plague (6-9) or riots (13) in one city: up to 30% of the figures
	 * lost, less the higher its disasterDefense (riots: governance), none at 1000.
	 */
	public final void disaster(byte kind, City city)
	{
		int percent = 30 - (kind == 13 ? city.governance : city.disasterDefense) * 30 / 1000;
		switch(kind)
		{
		case 6:
			city.food -= city.food * percent / 100;
			city.agriculture -= city.agriculture * percent / 200;
			break;
		case 7:
			city.agriculture -= city.agriculture * percent / 100;
			city.population -= city.population * percent / 200;
			city.defense -= city.defense * percent / 100;
			break;
		case 8:
			city.food -= city.food * percent / 100;
			break;
		case 9:
			city.population -= city.population * percent / 100;
			for(byte i = 0; i < city.generalCount; i++) city.generals[i].troops -= city.generals[i].troops * percent / 200;
			city.troops = (short)GameData.countTroops(city.generals, city.generalCount);
			break;
		case 13:
			city.gold -= city.gold * percent / 100;
			city.morale -= city.morale * percent / 100;
			city.population -= city.population * percent / 200;
			break;
		}
	}

	/**
	 * Each computer faction develops its cities, then may take an empty city next to one of
	 * them, or attack a neighbouring city of another faction.
	 */
	public final void computerTurn()
	{
		controller.mapCanvas.showMoves();
		for(byte f = 1; f < 9; f++)
		{
			UnitInfo other = GameData.factions[f];
			if(other == faction || other.cityCount == 0) continue;
			for(byte i = 0; i < other.cityCount; i++) develop(other.cities[i]);
			act(other);
			GameData.countCities();
			if(controller.over) return;
		}
	}

	public final void develop(City city)
	{
		city.agriculture = (short)Math.min(999, city.agriculture + 5);
		city.industry = (short)Math.min(999, city.industry + 5);
		for(byte i = 0; i < city.generalCount; i++)
		{
			General g = city.generals[i];
			g.troops = (short)Math.min(g.maxTroops, g.troops + 50);
		}
		city.troops = (short)GameData.countTroops(city.generals, city.generalCount);
	}

	public final void act(UnitInfo other)
	{
		City from = null, target = null;
		boolean empty = false;
		for(byte i = 0; i < other.cityCount && !empty; i++)
		{
			City city = other.cities[i];
			if(city.generalCount < 2) continue;
			for(byte j = 1; j < 37; j++)
			{
				City next = GameData.cities[j];
				if(!MapCanvas.isNeighbor(city, next) || next.rulerId == city.rulerId || other.allied && next.rulerId == faction.generalId) continue;
				if(next.rulerId == 0)
				{
					from = city;
					target = next;
					empty = true;
					break;
				}
				if(target == null && random.nextInt(3) == 0 && city.troops > next.troops)
				{
					from = city;
					target = next;
				}
			}
		}
		if(from == null) return;
		General[] squad = new General[10];
		byte size = 0;
		for(byte i = 0; i < from.generalCount; i++)
		{
			if(from.generals[i].id != from.governorId && from.generals[i].id != from.rulerId) squad[size++] = from.generals[i];
		}
		if(size == 0) return;
		if(empty)
		{
			squad[1] = null;
			capture(from, squad, (byte)1, target);
			show(new EventCanvas((byte)2, this, from, target));
			return;
		}
		boolean player = GameData.factionOf(target) == GameData.selectionState.selectedIndex;
		show(new EventCanvas((byte)(player ? 3 : 1), this, from, target));
		if(player)
		{
			controller.chooseDefender(target);
			pause();
			General commander = controller.squadCanvas.selectedGeneral;
			GameController.clearMarks(target);
			if(commander == null)
				capture(from, squad, size, target);
			else
			{
				controller.defend(from, squad, size, target, commander);
				pause();
				if(controller.over) return;
			}
			show(new EventCanvas((byte)(target.rulerId == from.rulerId ? 4 : 5), this, from, target));
			return;
		}
		if(fight(squad, size, target))
		{
			capture(from, squad, size, target);
			show(new EventCanvas((byte)4, this, from, target));
		} else
			show(new EventCanvas((byte)5, this, from, target));
		from.troops = (short)GameData.countTroops(from.generals, from.generalCount);
	}

	/**
	 * An attack on a city, worked out from the troops, attack and defense of both sides and the
	 * city's defense, with a random factor of 80-120%. The winners lose a fifth of their troops,
	 * the losers half.
	 */
	public final boolean fight(General[] squad, byte size, City target)
	{
		long attack = 0, defense = target.defense * 100L;
		for(byte i = 0; i < size; i++) attack += (long)squad[i].troops * squad[i].attack;
		for(byte i = 0; i < target.generalCount; i++) defense += (long)target.generals[i].troops * target.generals[i].defense;
		boolean won = attack * (80 + random.nextInt(41)) > defense * 100;
		for(byte i = 0; i < size; i++) squad[i].troops -= squad[i].troops / (won ? 5 : 2);
		for(byte i = 0; i < target.generalCount; i++) target.generals[i].troops -= target.generals[i].troops / (won ? 2 : 5);
		target.troops = (short)GameData.countTroops(target.generals, target.generalCount);
		return won;
	}

	/**
	 * The squad leaves its city and takes the target: the target's generals fall back to another
	 * city of theirs with room, or stay as 在野 generals; the city passes to the squad's faction
	 * with squad[0] as governor.
	 */
	public final void capture(City from, General[] squad, byte size, City target)
	{
		leave(from, squad, size);
		short loser = target.rulerId;
		City refuge = null;
		for(byte i = 1; i < 37 && loser != 0; i++)
		{
			City city = GameData.cities[i];
			if(city != target && city.rulerId == loser && city.generalCount + target.generalCount <= 10 && (refuge == null || MapCanvas.isNeighbor(city, target))) refuge = city;
		}
		for(byte i = 0; i < target.generalCount; i++)
		{
			General g = target.generals[i];
			if(refuge != null)
			{
				refuge.generals[refuge.generalCount++] = g;
				refuge.troops += g.troops;
				if(g.id == loser)
				{
					refuge.governorId = g.id;
					refuge.governorName = g.name;
					if(loser == faction.generalId) GameData.lordState.moveTo(refuge);
				}
			} else if(target.reserveCount < 10)
			{
				g.troops = 0;
				target.reserveGenerals[target.reserveCount++] = g;
			}
		}
		target.generals = new General[10];
		for(byte i = 0; i < size; i++) target.generals[i] = squad[i];
		target.generalCount = size;
		target.troops = (short)GameData.countTroops(squad, size);
		target.rulerId = from.rulerId;
		target.lord = from.lord;
		target.governorId = squad[0].id;
		target.governorName = squad[0].name;
		GameData.countCities();
	}

	/**
	 * The squad's generals leave their city.
	 */
	public final void leave(City from, General[] squad, byte size)
	{
		General[] stay = new General[10];
		byte count = 0;
		for(byte i = 0; i < from.generalCount; i++)
		{
			boolean moving = false;
			for(byte j = 0; j < size; j++) moving |= squad[j] == from.generals[i];
			if(!moving) stay[count++] = from.generals[i];
		}
		from.generals = stay;
		from.generalCount = count;
		from.troops = (short)GameData.countTroops(stay, count);
	}

	/**
	 * The player holding all 36 cities, or none, ends the game.
	 */
	public final boolean endCheck()
	{
		GameData.countCities();
		if(faction.cityCount > 0 && faction.cityCount < 36) return false;
		controller.gameOver(faction.cityCount == 0 ? 1 : 0);
		pause();
		return true;
	}
}
