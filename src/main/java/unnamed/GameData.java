package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The game's shared data: the scenario's factions, generals and cities, the item and troop tables,
 * the date, the save slots and the shared helpers.
 */
public final class GameData
{
	/**
	 * The starting generals, by id from 1: name, leadership, force, intellect, politics, troop
	 * type, second troop type, city, and 0 serving, 1 在野, 2 the faction's ruler. A faction is
	 * the owner of its ruler's city (cityOwners).
	 */
	public static final String[] generalTable = {
		"刘备,80,78,76,82,1,0,23,2", "关羽,95,97,75,62,1,2,23,0", "张飞,85,98,30,22,1,3,30,0", "简雍,40,38,72,75,1,0,30,0", "孙乾,45,40,74,78,1,0,23,0", "陈登,62,55,82,85,2,0,30,1",
		"曹操,96,72,92,94,1,2,19,2", "夏侯惇,88,90,58,60,1,0,19,0", "夏侯渊,85,91,55,50,1,3,25,0", "曹仁,88,86,62,55,1,0,25,0", "荀彧,50,30,95,96,1,0,19,0", "许褚,65,96,36,20,1,0,19,1", "典韦,60,97,35,25,1,0,25,1",
		"袁绍,85,70,72,78,1,0,20,2", "颜良,80,94,42,36,1,0,20,0", "文丑,80,93,40,30,1,0,28,0", "田丰,70,36,92,85,1,0,20,0", "沮授,72,40,90,84,1,0,28,0", "审配,68,50,78,74,1,0,32,0", "高览,76,82,50,45,1,0,20,1",
		"孙坚,92,90,70,72,2,1,18,2", "孙策,92,93,70,68,2,1,18,0", "黄盖,82,84,66,58,2,0,16,0", "程普,84,80,74,70,2,0,16,0", "韩当,78,82,52,50,2,0,18,0", "黄忠,86,95,60,52,1,3,18,1", "魏延,80,92,58,40,3,0,16,1",
		"董卓,86,88,68,28,1,0,13,2", "李傕,70,78,34,22,1,0,13,0", "郭汜,68,76,30,20,1,0,10,0", "华雄,78,90,46,30,1,0,13,0", "李儒,60,40,92,80,1,0,13,0", "徐荣,80,78,62,50,1,0,10,0", "张济,72,74,50,45,3,0,11,0", "贾诩,70,48,97,88,1,0,13,1",
		"丁原,76,72,62,60,1,0,17,2", "吕布,92,100,28,20,1,3,17,0", "张辽,93,92,78,60,1,0,17,0", "高顺,84,86,55,45,1,0,17,0", "陈宫,70,46,90,82,1,0,17,1",
		"刘表,70,52,76,84,2,0,14,2", "蔡瑁,76,68,60,58,2,0,14,0", "黄祖,72,70,50,48,2,0,15,0", "蒯良,56,38,88,86,2,0,14,0", "蒯越,58,40,89,84,2,0,15,0", "文聘,86,84,64,60,2,0,12,0", "诸葛亮,96,38,100,98,1,2,14,1", "徐庶,80,66,94,84,1,0,14,1",
		"马腾,82,85,48,55,3,1,3,2", "马超,88,97,44,30,3,1,3,0", "韩遂,76,72,70,62,3,0,5,0", "庞德,80,94,62,46,3,0,5,0", "马岱,74,82,54,48,3,0,3,0", "阎行,72,88,50,40,3,0,3,1",
		"赵云,92,96,80,65,1,3,22,1", "法正,66,52,94,84,3,0,4,1", "张任,84,86,70,56,3,0,4,1", "阎圃,50,30,80,82,3,0,9,1", "太史慈,84,93,64,48,2,0,31,1", "鲁肃,82,58,92,90,2,0,27,1",
		"周瑜,96,72,96,86,2,0,27,1", "甘宁,86,94,60,40,2,0,21,1", "孟获,80,88,42,40,3,0,2,1", "公孙度,72,60,64,70,1,0,29,1", "纪灵,80,84,50,44,1,0,26,1", "虞翻,50,40,84,82,2,0,35,1",
		"华歆,40,30,84,86,2,0,24,1"};
	/**
	 * The faction holding each city (index as GameText.placeNames) at the start; 0 is empty.
	 */
	public static final byte[] cityOwners = {0, 0, 0, 8, 0, 8, 0, 0, 0, 0, 5, 5, 7, 5, 7, 7, 4, 6, 4, 2, 3, 0, 0, 1, 0, 2, 0, 0, 3, 0, 1, 0, 3, 0, 0, 0, 0};

	/**
	 * 1-7 are the lords the player may choose, 8 a further faction.
	 */
	public static UnitInfo[] factions = new UnitInfo[9];
	public static General[] generals;
	public static City[] cities = new City[37];
	public static TroopType[] troopTypes = {new TroopType("--"), new TroopType(GameText.troopTypeNames[1]), new TroopType(GameText.troopTypeNames[2]), new TroopType(GameText.troopTypeNames[3])};
	/**
	 * Item 0 is "none". 1-7 剑类, 8-15 刀类, 16-23 矛类, 24-31 防具.
	 */
	public static WeaponType[] weaponTypes = {new WeaponType("无", 0, 0),
		new WeaponType("短剑", 100, 2), new WeaponType("铁剑", 200, 4), new WeaponType("钢剑", 350, 6), new WeaponType("七星剑", 600, 9), new WeaponType("青釭剑", 900, 12), new WeaponType("倚天剑", 1200, 15), new WeaponType("双股剑", 1000, 13),
		new WeaponType("环首刀", 150, 3), new WeaponType("大刀", 300, 5), new WeaponType("朴刀", 400, 6), new WeaponType("古锭刀", 800, 11), new WeaponType("斩马刀", 700, 10), new WeaponType("眉尖刀", 500, 8), new WeaponType("三尖刀", 600, 9), new WeaponType("偃月刀", 1800, 20),
		new WeaponType("长枪", 150, 3), new WeaponType("铁矛", 300, 5), new WeaponType("钢矛", 450, 7), new WeaponType("长戟", 550, 8), new WeaponType("双铁戟", 800, 11), new WeaponType("龙胆枪", 1000, 13), new WeaponType("蛇矛", 1600, 18), new WeaponType("画戟", 1800, 20),
		new WeaponType("皮甲", 100, 2), new WeaponType("铁甲", 300, 5), new WeaponType("锁子甲", 500, 7), new WeaponType("明光铠", 800, 10), new WeaponType("鱼鳞甲", 600, 8), new WeaponType("藤甲", 700, 9), new WeaponType("八卦衣", 1500, 15), new WeaponType("白银铠", 1000, 12)};
	/**
	 * Table 0 is a city shop with items 15 and 23, table 2 a battle village shop with items 22
	 * and 30; table 1, which either becomes once its special item is sold, has neither.
	 */
	public static ItemTable[] itemTables = {
		new ItemTable(new byte[]{2, 3, 5, 6}, new byte[]{9, 11, 12, 15}, new byte[]{17, 19, 20, 23}, new byte[]{24, 25, 26, 27}),
		new ItemTable(new byte[]{1, 2, 3, 4}, new byte[]{8, 9, 10, 13}, new byte[]{16, 17, 18, 19}, new byte[]{24, 25, 26, 28}),
		new ItemTable(new byte[]{1, 3, 4, 7}, new byte[]{8, 10, 14, 11}, new byte[]{16, 18, 21, 22}, new byte[]{25, 29, 31, 30})};
	public static SaveSlot[] saveSlots = {new SaveSlot(), new SaveSlot(), new SaveSlot(), new SaveSlot(), new SaveSlot()};
	/**
	 * The month is turn % 13; the turn skips multiples of 13.
	 */
	public static short turn = 1;
	public static short year = 190;
	public static Rules rules = new Rules();
	public static LordState lordState = new LordState();
	public static SelectionState selectionState = new SelectionState();
	public static SoundPlayer soundPlayer = new SoundPlayer();

	static
	{
		selectionState.reset();
		readSlots();
	}

	/**
	 * Reads the five save slots' headers (name, year, month) from their record stores.
	 */
	public static final void readSlots()
	{
		for(byte i = 0; i < 5; i++)
		{
			try
			{
				RecordStore store = RecordStore.openRecordStore("save" + i, false);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				store.closeRecordStore();
				saveSlots[i].name = in.readUTF();
				saveSlots[i].year = in.readShort();
				saveSlots[i].month = in.readByte();
				saveSlots[i].used = 1;
			} catch(Exception e)
			{
				saveSlots[i].used = 0;
			}
		}
	}

	/**
	 * Writes the whole game into a slot's record store.
	 */
	public static final void saveGame(int slot)
	{
		try
		{
			byte[] data = gameBytes();
			RecordStore store = RecordStore.openRecordStore("save" + slot, true);
			if(store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch(Exception e)
		{
			System.out.println(e.toString());
		}
		readSlots();
	}

	/**
	 * Restores the game saved in a slot.
	 */
	public static final void loadGame(int slot)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("save" + slot, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			readGame(data);
		} catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}

	/**
	 * The game as bytes: the slot header (the player's ruler, year, month), the date and the
	 * player's faction, then every faction, general and city.
	 */
	public static final byte[] gameBytes() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(factions[selectionState.selectedIndex].name);
		out.writeShort(year);
		out.writeByte(turn % 13);
		out.writeShort(turn);
		out.writeByte(selectionState.selectedIndex);
		for(byte f = 1; f < 9; f++)
		{
			out.writeUTF(factions[f].name);
			out.writeShort(factions[f].generalId);
			out.writeBoolean(factions[f].allied);
		}
		for(short id = 1; id < generals.length; id++)
		{
			General g = generals[id];
			out.write(new byte[]{g.level, g.leadership, g.force, g.intellect, g.politics, g.loyalty, g.unitType, g.mountType, g.weapon, g.armor});
			short[] values = {g.stamina, g.maxStamina, g.experience, g.troops, g.maxTroops};
			for(byte k = 0; k < values.length; k++) out.writeShort(values[k]);
		}
		for(byte i = 1; i < 37; i++)
		{
			City c = cities[i];
			out.writeUTF(c.lord);
			out.writeInt(c.population);
			short[] values = {c.governorId, c.rulerId, c.gold, c.food, c.soldiers, c.troops, c.horses, c.weapons, c.defense, c.morale, c.agriculture, c.industry, c.governance, c.disasterDefense, c.recruitLimit};
			for(byte k = 0; k < values.length; k++) out.writeShort(values[k]);
			out.write(new byte[]{c.treasure, c.weaponShopType, c.armorShopType, c.generalCount, c.reserveCount});
			for(byte k = 0; k < c.generalCount; k++) out.writeShort(c.generals[k].id);
			for(byte k = 0; k < c.reserveCount; k++) out.writeShort(c.reserveGenerals[k].id);
		}
		return bytes.toByteArray();
	}

	public static final void readGame(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		in.readUTF();
		year = in.readShort();
		in.readByte();
		turn = in.readShort();
		selectionState.select(in.readByte());
		for(byte f = 1; f < 9; f++)
		{
			factions[f].name = in.readUTF();
			factions[f].generalId = in.readShort();
			factions[f].allied = in.readBoolean();
		}
		for(short id = 1; id < generals.length; id++)
		{
			General g = generals[id];
			byte[] b = new byte[10];
			in.readFully(b);
			g.level = b[0]; g.leadership = b[1]; g.force = b[2]; g.intellect = b[3]; g.politics = b[4];
			g.loyalty = b[5]; g.unitType = b[6]; g.mountType = b[7]; g.weapon = b[8]; g.armor = b[9];
			g.stamina = in.readShort(); g.maxStamina = in.readShort(); g.experience = in.readShort();
			g.troops = in.readShort(); g.maxTroops = in.readShort();
			g.selected = false;
			rules.refreshGeneral(g);
		}
		for(byte i = 1; i < 37; i++)
		{
			City c = cities[i];
			c.lord = in.readUTF();
			c.population = in.readInt();
			c.governorId = in.readShort(); c.rulerId = in.readShort(); c.gold = in.readShort(); c.food = in.readShort();
			c.soldiers = in.readShort(); c.troops = in.readShort(); c.horses = in.readShort(); c.weapons = in.readShort();
			c.defense = in.readShort(); c.morale = in.readShort(); c.agriculture = in.readShort(); c.industry = in.readShort();
			c.governance = in.readShort(); c.disasterDefense = in.readShort(); c.recruitLimit = in.readShort();
			c.treasure = in.readByte(); c.weaponShopType = in.readByte(); c.armorShopType = in.readByte();
			c.generalCount = in.readByte();
			c.reserveCount = in.readByte();
			c.generals = new General[10];
			c.reserveGenerals = new General[10];
			for(byte k = 0; k < c.generalCount; k++) c.generals[k] = generals[in.readShort()];
			for(byte k = 0; k < c.reserveCount; k++) c.reserveGenerals[k] = generals[in.readShort()];
			c.governorName = generals[c.governorId].name;
		}
		countCities();
	}

	/**
	 * True only once the verification server has answered 0 and LoginThread stored it.
	 */
	public static final boolean isAuthorized()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("auth", false);
			boolean verified = store.getNumRecords() > 0;
			store.closeRecordStore();
			return verified;
		} catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * The faction holding a city: the one whose ruler is the city's ruler, 0 for an empty city.
	 */
	public static final byte factionOf(City city)
	{
		for(byte f = 1; f < 9; f++)
		{
			if(city.rulerId != 0 && factions[f].generalId == city.rulerId) return f;
		}
		return 0;
	}

	/**
	 * Rebuilds each faction's list of cities from the cities' rulers.
	 */
	public static final void countCities()
	{
		for(byte f = 1; f < 9; f++) factions[f].cityCount = 0;
		for(byte i = 1; i < 37; i++)
		{
			byte f = factionOf(cities[i]);
			if(f > 0) factions[f].cities[factions[f].cityCount++] = cities[i];
		}
	}

	public static final int countTroops(General[] list, int count)
	{
		int total = 0;
		for(int i = 0; i < count; i++) total += list[i].troops;
		return total;
	}
}
