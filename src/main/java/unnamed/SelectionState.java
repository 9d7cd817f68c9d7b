/*
 * Records the chosen faction and, in reset, rebuilds a new game. Cities 1 to 36 get stats from
 * formulas and factions 1 to 8 start empty. Each row of GameData.generalTable becomes a General
 * that joins the city its row names, which is why the cities are built first. A last pass gives
 * each city whose owner has a faction object to that faction.
 */
package unnamed;

/**
 * The new game's choice of faction, and the reset of the scenario's starting data.
 */
public final class SelectionState
{
	/**
	 * The player's faction, 0 before a game starts.
	 */
	public int selectedIndex;

	public final void select(int index)
	{
		selectedIndex = index;
	}

	/**
	 * Rebuilds every general, city and faction from the starting tables, and the date.
	 */
	public final void reset()
	{
		String[] table = GameData.generalTable;
		// Index 0 is a blank placeholder, so general ids 1 to table.length index the array
		// directly.
		GameData.generals = new General[table.length + 1];
		GameData.generals[0] = new General();
		for(byte i = 1; i < 37; i++)
		{
			City c = new City();
			c.id = i;
			c.name = GameText.placeNames[i];
			// Since * and % bind left to right, for id 10 this is 30000 + 79190 % 60000 = 49190.
			c.population = 30000 + i * 7919 % 60000;
			c.gold = (short)(1000 + i * 397 % 3000);
			c.food = (short)(2000 + i * 587 % 5000);
			c.soldiers = (short)(500 + i * 131 % 1500);
			c.treasure = (byte)(i % 4);
			c.horses = (short)(100 + i * 37 % 400);
			c.weapons = (short)(100 + i * 53 % 400);
			c.defense = (short)(30 + i * 17 % 60);
			c.morale = (short)(40 + i * 23 % 50);
			c.agriculture = (short)(100 + i * 29 % 500);
			c.industry = (short)(100 + i * 41 % 500);
			c.governance = (short)(100 + i * 43 % 500);
			c.disasterDefense = (short)(100 + i * 31 % 500);
			c.recruitLimit = (short)(500 + i * 71 % 500);
			c.weaponShopType = (byte)(i % 3 == 0 ? 0 : 1);
			c.armorShopType = (byte)(i % 2 == 0 ? 2 : 1);
			GameData.cities[i] = c;
		}
		for(byte f = 1; f < 9; f++)
		{
			GameData.factions[f] = new UnitInfo();
		}
		for(short id = 1; id <= table.length; id++)
		{
			String row = table[id - 1];
			int[] v = new int[8];
			// A row is a name, then eight comma-separated integers. The last field has no trailing
			// comma, so end is -1 and the rest of the row is read.
			int start = row.indexOf(',') + 1;
			for(byte k = 0; k < 8; k++)
			{
				int end = row.indexOf(',', start);
				v[k] = Integer.parseInt(end < 0 ? row.substring(start) : row.substring(start, end));
				start = end + 1;
			}
			General g = new General();
			g.id = id;
			g.name = row.substring(0, row.indexOf(','));
			g.leadership = (byte)v[0];
			g.force = (byte)v[1];
			g.intellect = (byte)v[2];
			g.politics = (byte)v[3];
			g.unitType = (byte)v[4];
			g.mountType = (byte)v[5];
			g.maxStamina = (short)(100 + g.force + g.leadership / 2);
			g.stamina = g.maxStamina;
			g.experience = (short)((g.leadership + g.force + g.intellect + g.politics) * 5);
			// Field 7 is the role: 2 is a ruler with loyalty 100, 1 is a reserve general without
			// troops, and any other value is a serving general. Non-rulers get 60 to 94, e.g. id 3
			// gives 60 + 39 % 35 = 64.
			g.loyalty = (byte)(v[7] == 2 ? 100 : 60 + id * 13 % 35);
			g.troops = (short)(v[7] == 1 ? 0 : 300 + g.leadership * 5);
			GameData.rules.refreshGeneral(g);
			GameData.generals[id] = g;
			City c = GameData.cities[v[6]];
			if(v[7] == 1)
			{
				c.reserveGenerals[c.reserveCount++] = g;
				continue;
			}
			c.generals[c.generalCount++] = g;
			c.troops += g.troops;
			if(v[7] == 2)
			{
				UnitInfo f = GameData.factions[GameData.cityOwners[v[6]]];
				f.name = g.name;
				f.generalId = id;
			}
		}
		for(byte i = 1; i < 37; i++)
		{
			City c = GameData.cities[i];
			UnitInfo f = GameData.factions[GameData.cityOwners[i]];
			if(f == null) continue;
			c.lord = f.name;
			c.rulerId = f.generalId;
			// Each owned city needs a serving general at generals[0], who becomes governor.
			c.governorId = c.generals[0].id;
			c.governorName = c.generals[0].name;
			f.cities[f.cityCount++] = c;
			f.startingCities = f.cityCount;
		}
		GameData.turn = 1;
		GameData.year = 190;
	}
}
