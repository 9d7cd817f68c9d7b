/*
 * Runs a two-stage recruit screen for one city. First the player dials a four-digit recruit count
 * and pays for it, then shares the city's spare soldiers among its generals. The flags
 * inAssignView, confirmMode, assigningTroops and browsing together decide what each key does.
 * keyPressed routes keys to handlers that edit reserveTroops or one row of formationTroops through
 * GameData.rules. city must be set before the canvas is painted or gets keys, and leaving goes
 * through controller.showScreen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class RecruitCanvas extends GameCanvas
{
	public GameController controller;
	public City city = null; // Current city
	public byte[] reserveTroops = new byte[]{0, 0, 0, 0}; // Reserve troops
	/**
	 * One digit row per general, filled from digitsOf when the assign view opens; a city with more
	 * than 10 generals would index past it.
	 */
	public byte[][] formationTroops = new byte[10][4]; // Formation troops
	public byte selectedSlot = 0; // Selected troop slot
	public byte optionIndex = 0; // 0 or 1 options
	public boolean confirmMode = false; //Whether in confirmation mode
	public boolean inAssignView = false; // Sharing the soldiers out among the generals
	public boolean assigningTroops = false; // assigningTroops flag
	public boolean browsing = true; //Is browsing city, cannot adjust
	public byte selectedGeneral = 0; //Currently selected general
	/**
	 * Soldiers not yet placed in any unit while assigning; each unit edit moves only the
	 * difference between the unit's new sum and previousTroops.
	 */
	public short spareSoldiers = 0; //Spare soldiers
	public short previousTroops = 0; //Troops in the selected general's unit before adjusting
	public Image background; // Background
	public Image overlay; // Overlay
	/**
	 * Cleared once the assign view's confirm or cancel is chosen, and nothing in this class sets
	 * it back to true.
	 */
	public boolean inputEnabled = true;

	public RecruitCanvas(GameController controller)
	{
		// Passing false keeps key events flowing to keyPressed instead of suppressing them.
		super(false);

		this.setFullScreenMode(true);
		this.controller = controller;
		background = ImageCache.load("/lib88.jg");
		overlay = ImageCache.load("/lib89.jg");
	}

	public final void paint(Graphics g)
	{
		if (inAssignView)
		{
			drawAssignView(g);
		} else
			drawMainView(g);
	}

	public final void keyPressed(int key)
	{
		// When input is off, keys are dropped before the repaint as well.
		if (!inputEnabled)
			return;
		switch (key)
		{
			// The digit key '6' and code -4 both call onRightKey. Slot index 0 is drawn rightmost,
			// so prevSlot moves the cursor right on screen.
			case 54:
			case -4:
				onRightKey();
				break;

			case 52:
			case -3:
				onLeftKey();
				break;

			case 55:
			case -7:
				// This exit does not write formationTroops back to the generals; only the assign
				// view's confirm does that.
				if (inAssignView)
				{
					controller.showScreen(0);
				} else
				{
					controller.showScreen(1);
				}
				System.gc();
				break;

			case 53:
			case -5:
				confirmAction();
				break;

			// Up and down change the digit at selectedSlot, but while browsing the assign view
			// they move the general selection instead, with up going toward index 0.
			case 56:
			case -2:
				decreaseTroops();
				break;

			case 50:
			case -1:
				increaseTroops();
				break;
		}
		repaint();
	}

	public final void onLeftKey()
	{
		if (inAssignView)
		{
			if (assigningTroops)
				selectedSlot = GameData.rules.nextSlot(selectedSlot);
			// In the assign view the slot moves only while assigning, and it moves before the
			// confirm check. XOR flips optionIndex between 0 (confirm) and 1 (cancel).
			if (confirmMode)
			{
				optionIndex ^= 1;
				return;
			}
		} else
		{
			if (confirmMode)
			{
				optionIndex ^= 1;
				return;
			}
			selectedSlot = GameData.rules.nextSlot(selectedSlot);
		}
	}

	public final void onRightKey()
	{
		if (inAssignView)
		{
			if (assigningTroops)
				selectedSlot = GameData.rules.prevSlot(selectedSlot);
			if (confirmMode)
			{
				optionIndex ^= 1;
				return;
			}
		} else
		{
			if (confirmMode)
			{
				optionIndex ^= 1;
				return;
			}
			selectedSlot = GameData.rules.prevSlot(selectedSlot);
		}
	}

	public final void increaseTroops()
	{
		int amount;
		// In confirm mode of either view the inner check fails, so this key does nothing until
		// confirm or cancel is chosen.
		if (!inAssignView || confirmMode)
		{
			if (!confirmMode)
			{
				if (city.soldiers >= 9900)
				{
					return;
				}
				GameData.rules.increment(reserveTroops, selectedSlot);
				// Amount is the smallest of the reserve room below 9900, five times gold, and
				// recruitLimit. For example, reserve 9000, gold 100 and limit 300 give
				// min(900, 500, 300) = 300.
				if ((amount = 9900 - city.soldiers) > city.gold * 5)
				{
					amount = city.gold * 5;
				}
				if (amount > city.recruitLimit)
				{
					amount = city.recruitLimit;
				}
				// The slot change is applied first and undone by the opposite call when
				// exceedsLimit returns true.
				if (GameData.rules.exceedsLimit(amount, reserveTroops))
				{
					GameData.rules.decrement(reserveTroops, selectedSlot);
				}
			}
		} else
		{
			if (browsing)
			{
				previousGeneral();
				return;
			}
			GameData.rules.increment(formationTroops[selectedGeneral], selectedSlot);

			// A unit may draw on the spare plus what it held before this edit, capped at 1000:
			// spare 300 and previous 800 give min(1100, 1000) = 1000.
			if ((amount = spareSoldiers + previousTroops) > 1000)
			{
				amount = 1000;
			}
			if (GameData.rules.exceedsLimit(amount, formationTroops[selectedGeneral]))
			{
				GameData.rules.decrement(formationTroops[selectedGeneral], selectedSlot);
			}
			// Spare pays only for the change that was kept: with previous 800 and a new sum of
			// 900, spare 300 becomes 200, and an undone step costs nothing.
			spareSoldiers -= (short) (GameData.rules.toValue(formationTroops[selectedGeneral]) - previousTroops);
			previousTroops = GameData.rules.toValue(formationTroops[selectedGeneral]);
		}
	}

	public final void decreaseTroops()
	{
		short newSpare;
		int amount;

		if (!inAssignView || confirmMode)
		{
			if (!confirmMode)
			{
				if (city.soldiers >= 9900)
				{
					return;
				}
				GameData.rules.decrement(reserveTroops, selectedSlot);
				if ((amount = 9900 - city.soldiers) > city.gold * 5)
				{
					amount = city.gold * 5;
				}
				if (amount > city.recruitLimit)
				{
					amount = city.recruitLimit;
				}
				// This uses the same cap as increaseTroops, with increment as the undo.
				if (GameData.rules.exceedsLimit(amount, reserveTroops))
				{
					GameData.rules.increment(reserveTroops, selectedSlot);
				}
			}
		} else
		{
			if (browsing)
			{
				nextGeneral();
				return;
			}
			GameData.rules.decrement(formationTroops[selectedGeneral], selectedSlot);
			// The step is kept only if spare stays within 0..9900 and the unit stays at most 1000.
			// For example, spare 200 with previous 900 dropping to 800 gives newSpare 300.
			if ((newSpare = (short) (spareSoldiers - GameData.rules.toValue(formationTroops[selectedGeneral]) + previousTroops)) > 9900 || GameData.rules.toValue(formationTroops[selectedGeneral]) > 1000 || newSpare < 0)
			{
				GameData.rules.increment(formationTroops[selectedGeneral], selectedSlot);
			} else
			{
				spareSoldiers = newSpare;
				previousTroops = GameData.rules.toValue(formationTroops[selectedGeneral]);
			}
		}
	}

	// Handle action confirmation
	public final void confirmAction()
	{
		short totalTroops;

		if (inAssignView)
		{
			// Index generalCount is the 决定 row drawn below the last general, so a press there asks
			// for confirmation instead of opening a unit.
			if (!confirmMode && selectedGeneral == city.generalCount)
			{
				confirmMode = true;
				return;
			}
			if (confirmMode)
			{
				if (this.optionIndex == 0)
				{
					// Confirm writes each unit's sum back to its general, rebuilds the city total,
					// and stores the leftover spare in city.soldiers. Cancel discards the edits.
					city.troops = 0;
					for (byte i = 0; i < city.generalCount; i++)
					{
						city.generals[i].troops = GameData.rules.toValue(formationTroops[i]);
						city.troops += city.generals[i].troops;
					}
					city.soldiers = spareSoldiers;
				}
				inputEnabled = false;
				this.controller.showScreen(0);
				return;
			}
			// Otherwise a press toggles editing of the selected unit. previousTroops is taken when
			// editing starts, so later edits are measured against it.
			if (!assigningTroops)
			{
				assigningTroops = true;
				browsing = false;
				previousTroops = GameData.rules.toValue(formationTroops[selectedGeneral]);
				return;
			}
			selectedSlot = 0;
			assigningTroops = false;
			browsing = true;
		} else
		{
			if (!confirmMode)
			{
				confirmMode = true;
				return;
			}
			if (this.optionIndex == 0)
			{
				// The dialled digits become one count that is charged to the city before the
				// assign view opens.
				totalTroops = GameData.rules.toValue(reserveTroops);
				GameData.rules.payRecruits(totalTroops, city);
				selectedSlot = 0;
				inAssignView = true;
				confirmMode = false;
				for (byte i = 0; i < city.generalCount; i++)
				{
					formationTroops[i] = GameData.rules.digitsOf(city.generals[i].troops);
				}
				// Spare starts from city.soldiers after payRecruits, and the assign-view confirm writes it
				// back there.
				spareSoldiers = city.soldiers;
			} else
			{
				this.controller.showScreen(1);
			}
		}
	}

	/**
	 * The bound includes generalCount itself so the selection can reach the 决定 row.
	 */
	public final void nextGeneral()
	{
		if (selectedGeneral < city.generalCount)
			selectedGeneral++;
	}

	public final void previousGeneral()
	{
		if (selectedGeneral > 0)
			selectedGeneral--;
	}

	public final void drawMainView(Graphics g)
	{
		g.drawImage(background, 0, 0, 20);
		g.drawImage(overlay, 5, 39, Graphics.LEFT | Graphics.TOP);
		// The rate shown, 100 soldiers per 20 gold, matches the gold * 5 cap used when dialling
		// recruits.
		GameText.drawStatusBar(g, "20金 = 100兵");

		GameText.drawMenuItem(g, (byte) 0, (byte) 2);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xffffff);
		g.drawString(String.valueOf(city.gold), 92, 59, 20);
		g.drawString(String.valueOf(GameData.countTroops(city.generals, city.generalCount)), 92, 80, 20);
		g.drawString(String.valueOf(city.soldiers), 92, 100, 20);
		g.drawImage(ImageCache.cursorIcon, 120 - 7 * this.selectedSlot, 119, 20);

		g.setColor(0xf85952);
		for (int i = 0; i < 4; i++)
		{
			g.drawString(String.valueOf(reserveTroops[i]), 127 - 7 * i, 121, Graphics.RIGHT | Graphics.TOP);
		}
		if (confirmMode)
			this.drawConfirmButtons(g);
	}

	public final void drawConfirmButtons(Graphics g)
	{
		// optionIndex 0 puts the selector at x 47 beside the confirm icon at 55, and 1 puts it at
		// x 92 beside the cancel icon at 100.
		g.drawImage(ImageCache.selectorIcon, 47 + 45 * this.optionIndex, 171, 20);
		g.drawImage(ImageCache.confirmIcon, 55, 166, 20);
		g.drawImage(ImageCache.cancelIcon, 100, 166, Graphics.LEFT | Graphics.TOP);
	}

	public final void drawAssignView(Graphics g)
	{
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xffffff);
		g.drawImage(background, 0, 0, 20);
		Image inkBox = ImageCache.load("/lib96.jg");
		Image inkWash = ImageCache.load("/lib97.jg");
		g.drawImage(inkBox, 122, 204, Graphics.LEFT | Graphics.TOP);
		g.drawString(String.valueOf(spareSoldiers), 140, 203, Graphics.LEFT | Graphics.TOP);
		g.drawString("请分配后备兵", 60, 202, Graphics.HCENTER | Graphics.TOP);
		GameText.drawMenuItem(g, (byte) 0, (byte) 2);
		// A selector y of 30 + 18 * selectedGeneral lines up with rows at 25 + 18 * i, so index
		// generalCount lands on the 决定 row.
		g.drawImage(ImageCache.selectorIcon, 22, 30 + 18 * this.selectedGeneral, 20);
		for (byte i = 0; i < city.generalCount; i++)
		{
			if (i == this.selectedGeneral)
			{
				g.setColor(0xf85952);
				if (assigningTroops)
				{
					g.drawImage(inkWash, 126, 27 + 18 * i, 20);
					g.drawImage(ImageCache.cursorIcon, 147 - 6 * selectedSlot, 22 + 18 * i, 20);
				}
			} else
			{
				g.setColor(0xffffff);
			}
			g.drawString(city.generals[i].name, 30, 25 + 18 * i, 20);
			g.drawString(GameText.troopTypeNames[city.generals[i].unitType], 80, 25 + 18 * i, 20);
			for (byte j = 0; j < 4; j++)
			{
				g.drawString(String.valueOf(formationTroops[i][j]), 147 - 6 * j, 24 + 18 * i, 20);
			}

		}
		g.setColor(0xffffff);
		g.drawString("决定", 30, 25 + 18 * city.generalCount, Graphics.LEFT | Graphics.TOP);
		if (this.confirmMode)
		{
			this.drawConfirmButtons(g);
		}
	}
}
