/*
 * Draws a city screen in one of two states, chosen by the `state` byte. State 0 shows a six-column
 * command bar with a four-row submenu over the hovered city's figures. State 4 shows the current
 * city's details plus one page per general. `setCities` must supply the cities and `setState` must
 * run before painting, because `setState` loads the images that paint draws and both views read
 * the city fields directly. `keyPressed` moves the cursor fields and repaints, `activateSelection`
 * turns a submenu cell into a `controller.enterScene` call, and the exit paths clear the view with
 * `resetView` before handing control back through `controller.enterScene(state)`.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import sango.Sango;

public final class CityMenuCanvas extends GameCanvas 
{
	public GameController controller;
	public City hoveredCity = null;
	public City currentCity = null;
	/**
	 * Selected command column, 0..5 on the bottom bar; `moveForward` and `moveBackward` wrap it at
	 * both ends.
	 */
	public byte menuColumn = 0;
	/**
	 * Selected submenu row, 0..3, wrapped the same way.
	 */
	public byte menuRow = 0;
	/**
	 * While true the arrow keys move `menuRow`; while false they move `menuColumn`.
	 */
	public boolean inSubmenu = false;
	/**
	 * 0 for the command menu, 4 for the city and general view; `exit` also passes it to
	 * `enterScene`.
	 */
	public byte state = 0;
	/**
	 * Index into `currentCity.generals` and `generalPortraits`; the up and down keys keep it
	 * within 0..generalCount-1.
	 */
	public byte generalIndex = 0;
	public boolean viewingGenerals = false;
	public Sango game;
	/**
	 * Which of the two bottom buttons is chosen, 0 or 1; the left and right keys flip it with XOR.
	 */
	public byte focusIndex = 0;
	public Image governorPortrait;
	public Image generalBackground;
	public Image cityInfoBackground;
	public Image generalInfoBackground;
	public Image[] generalPortraits;
	
	public CityMenuCanvas(GameController controller, Sango game) 
	{
		// In MIDP, `GameCanvas(false)` keeps ordinary key events on, so `keyPressed` below
		// receives them.
		super(false);
		setFullScreenMode(true);
		this.controller = controller;
		this.game = game;
		GameData.soundPlayer.play((byte)1);
	}
	
	public final void paint(Graphics g) 
	{
		switch(state)
		{
		// Any state other than 0 or 4 draws nothing.
		default:
			break;
			
		case 0:
			drawMainMenu(g);
			break;
			
		case 4:
			// A city with generals shows them. Otherwise the city info is shown and
			// focus is forced to the second button.
			if(currentCity.generalCount > 0)
				drawGeneralsView(g);
			else
			{
				drawCityInfo(g);
				focusIndex = 1;
			}
			break;
		}
	}

	/**
	 * Loads only the images that the current state's view draws, so `state`, and for state 4
	 * `currentCity`, must already be set.
	 */
	public final void loadImages() 
	{
		switch(state)
		{
		case 0:
			governorPortrait = ImageCache.load(controller.governor.id);
			return;
			
		case 4:
			generalBackground = ImageCache.load("/lib85.jg");
			cityInfoBackground = ImageCache.load("/lib86.jg");
			generalInfoBackground = ImageCache.load("/lib87.jg");
			// The array is sized to `generalCount` so that its indices match
			// `currentCity.generals`. With no generals it stays empty, and paint then draws
			// `drawCityInfo`, which never reads it.
			generalPortraits = new Image[currentCity.generalCount];
			for(byte i = 0; i < currentCity.generalCount; i++)
				generalPortraits[i] = ImageCache.load(currentCity.generals[i].id);

			break;
		}
	}
	
	/**
	 * Clears both city references as well as the selection, so `setCities` has to run again before
	 * the next state-4 paint.
	 */
	public final void resetView()
	{
		viewingGenerals = false;
		generalIndex = 0;
		hoveredCity = null;
		currentCity = null;
		focusIndex = 0;
	}
	
	/**
	 * Each action answers to two key codes, and every path ends in `repaint` so that cursor
	 * changes show at once.
	 */
	public final void keyPressed(int keyCode) 
	{
		switch(keyCode)
		{
		case -7:
		case 55: // '7'
			exit();
			break;

		case -5:
		case 53: // '5'
			activateSelection();
			break;

		case -4:
		case 54: // '6'
			if(state == 0)
			{
				moveForward();
				break;
			}
			// XOR toggles between the two buttons, e.g. 1 ^ 1 = 0 and 0 ^ 1 = 1.
			if(state == 4) focusIndex ^= 1;
			break;

		case -3: 
		case 52: // '4'
			if(state == 0)
			{
				moveBackward();
				break;
			}
			if(state == 4) focusIndex ^= 1;
			break;

		case -2:
		case 56: // '8'
			// Pages to the next general only while general pages are shown and the last one is not
			// reached; with 3 generals the index stops at 2. Every other case closes the submenu
			// and resets its row, in state 4 as well.
			if(state == 4 && generalIndex < currentCity.generalCount - 1 && viewingGenerals)
				generalIndex++;
			else	
			{
				inSubmenu = false;
				menuRow = 0;
			}
			break;

		case -1:
		case 50: // '2'
			// Pages back while a general page above index 0 is shown; otherwise it opens the
			// submenu for the current column.
			if(state == 4 && generalIndex > 0 && viewingGenerals)
				generalIndex--;
			else
				inSubmenu = true;

			break;
		}
		repaint();
	}
	
	public final void drawMainMenu(Graphics g) 
	{
		// In MIDP Graphics, anchor 20 is TOP|LEFT; the 17 used for the strings below is
		// TOP|HCENTER.
		g.drawImage(ImageCache.cityBackground, 0, 0, 20);
		g.drawImage(ImageCache.menuTop, 0, 0, 20);
		g.drawImage(ImageCache.menuBar, 0, 201, 20);
		g.setColor(0xffff00);
		// The highlight box moves 27 pixels per column, e.g. column 2 puts it at x = 7 + 54 = 61.
		g.drawRect(7 + 27 * menuColumn, 203, 27, 15);
		g.setColor(0xffffff);
		g.drawImage(governorPortrait, 105, 53, 20);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		drawCityDetails(g);
		if(inSubmenu) drawMenuCursor(g);
	}
	
	/**
	 * Used in state 4 for a city with no generals, which is why it draws no portrait and no button
	 * cursor.
	 */
	public final void drawCityInfo(Graphics g)
	{
		g.drawImage(ImageCache.cityBackground, 0, 0, 20);
		g.drawImage(cityInfoBackground, 0, 0, 20);
		GameText.drawMenuItem(g, (byte)3, (byte)3);
		GameText.drawStatusBar(g, "城市基本信息");
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(currentCity.name, 77, 34, 17);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(String.valueOf(currentCity.population), 76, 85, 17);
		// Gold is shown in thousands and food in hundreds, truncated by integer division, e.g.
		// gold 12,345 shows as 12.
		int gold = currentCity.gold / 1000;
		int food = currentCity.food / 100;
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		g.drawString(String.valueOf(gold), 64, 105, 17);
		g.drawString(String.valueOf(currentCity.generalCount), 99, 105, 17);
		g.drawString(String.valueOf(food), 136, 105, 17);
		g.drawString(String.valueOf(currentCity.soldiers), 64, 118, 17);
		g.drawString(String.valueOf(currentCity.horses), 99, 118, 17);
		g.drawString(String.valueOf(currentCity.weapons), 136, 118, 17);
		g.drawString(String.valueOf(currentCity.defense), 70, 134, 17);
		g.drawString(String.valueOf(currentCity.morale), 130, 134, 17);
	}

	/**
	 * Reads `hoveredCity` rather than `currentCity`, so the main menu shows whichever city
	 * `setCities` passed first.
	 */
	public final void drawCityDetails(Graphics g) 
	{
		g.setColor(0xf85952);
		GameText.drawDate(g);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(String.valueOf(GameData.year), 135, 33, 17);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(hoveredCity.name, 77, 33, 17);
		g.drawString(hoveredCity.lord, 76, 53, 17);
		g.drawString(hoveredCity.governorName, 76, 69, 17);
		g.drawString(String.valueOf(hoveredCity.population), 76, 86, 17);
		int gold = hoveredCity.gold / 1000;
		int food = hoveredCity.food / 100;
		g.drawString(String.valueOf(gold), 65, 106, 17);
		g.drawString(String.valueOf(hoveredCity.generalCount), 98, 106, 17);
		g.drawString(String.valueOf(food), 135, 106, 17);
		g.drawString(String.valueOf(hoveredCity.soldiers), 65, 120, 17);
		g.drawString(String.valueOf(hoveredCity.horses), 98, 120, 17);
		g.drawString(String.valueOf(hoveredCity.weapons), 135, 120, 17);
		g.drawString(String.valueOf(hoveredCity.defense), 70, 135, 17);
		g.drawString(String.valueOf(hoveredCity.morale), 125, 135, 17);
	}

	/**
	 * Draws the icon for the open column and a cursor stepped 26 pixels per row, e.g. row 3 at x =
	 * 39 + 78 = 117.
	 */
	public final void drawMenuCursor(Graphics g) 
	{
		g.drawImage(ImageCache.menuIcons[menuColumn], 30, 183, 20);
		g.drawImage(ImageCache.menuCursor, 39 + 26 * menuRow, 185, 20);
	}
	
	public final void drawGeneralsView(Graphics g)
	{
		g.drawImage(ImageCache.cityBackground, 0, 0, 20);
		if(viewingGenerals)
		{
			drawGeneralPage(g, currentCity);
			return;
		} else
		{
			drawCityOverview(g);
			return;
		}
	}
	
	public final void drawCityOverview(Graphics g)
	{
		g.drawImage(generalInfoBackground, 0, 0, 20);
		// Index 0 exists here because this view is reached only when `generalCount > 0`.
		g.drawImage(generalPortraits[0], 105, 53, 20);
		GameText.drawMenuItem(g, (byte)3, (byte)3);
		GameText.drawStatusBar(g, "城市基本信息");
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(currentCity.name, 77, 33, 17);
		g.drawString(currentCity.lord, 77, 53, 17);
		g.drawString(currentCity.governorName, 77, 69, 17);
		g.drawString(String.valueOf(currentCity.population), 76, 86, 17);
		int gold = currentCity.gold / 1000;
		int food = currentCity.food / 100;
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		g.drawString(String.valueOf(gold), 64, 106, 17);
		g.drawString(String.valueOf(currentCity.generalCount),99, 106, 17);
		g.drawString(String.valueOf(food), 136, 106, 17);
		g.drawString(String.valueOf(currentCity.soldiers), 64, 120, 17);
		g.drawString(String.valueOf(currentCity.horses), 99, 120, 17);
		g.drawString(String.valueOf(currentCity.weapons), 136, 120, 17);
		g.drawString(String.valueOf(currentCity.defense), 70, 134, 17);
		g.drawString(String.valueOf(currentCity.morale), 130, 134, 17);
		// The cursor sits at x = 42 for button 0 and x = 90 for button 1.
		g.drawImage(ImageCache.cursor, 42 + focusIndex * 48, 171, 20);
	}
	
	public final void drawGeneralPage(Graphics g, City city)
	{
		g.drawImage(generalBackground, 0, 0, 20);
		GameText.drawMenuItem(g, (byte)3, (byte)3);
		GameText.drawStatusBar(g, "武将信息,上下键翻页");
		g.drawImage(generalPortraits[generalIndex], 35, 34, 20);
		// The same `generalIndex` picks both the portrait and the record, since `loadImages`
		// filled the portraits in the order of `currentCity.generals`.
		General general = currentCity.generals[generalIndex];
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));	
		g.setColor(0xffffff);
		g.drawString(general.name, 100, 45, 20);
		g.setColor(0xf85952);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString((new StringBuffer()).append("LV. ").append(String.valueOf(general.level)).toString(), 115, 66, 20);
		g.drawString(String.valueOf(general.leadership), 56, 87, 20);
		g.drawString(String.valueOf(general.force), 111, 87, 20);
		g.drawString(String.valueOf(general.intellect), 56, 104, 20);
		g.drawString(String.valueOf(general.politics), 112, 104, 20);
		g.drawString(String.valueOf(general.stamina), 56, 121, 20);
		// Experience is shown divided by 100, e.g. 2,350 shows as 23.
		g.drawString(String.valueOf(general.experience/100), 112, 121, 20);
		// Both skill indexes must be valid positions in GameData.troopTypes.
		g.drawString(GameData.troopTypes[general.unitType].name, 53, 140, 20);
		g.drawString(GameData.troopTypes[general.mountType].name, 108, 140, 20);
		g.drawImage(ImageCache.cursor, 42 + focusIndex * 48, 171, 20);
	}
	
	/**
	 * Steps left through the columns, or up through the rows while the submenu is open, wrapping
	 * from 0 to the last index (column 5, row 3).
	 */
	public final void moveBackward() 
	{
		if(!inSubmenu)
		{
			if(menuColumn > 0)
				menuColumn--;
			else
				menuColumn = 5;
		} else
		{
			if(menuRow > 0)
				menuRow--;
			else
				menuRow = 3;
		}
	}

	/**
	 * Steps right through the columns, or down through the rows while the submenu is open,
	 * wrapping from the last index back to 0.
	 */
	public final void moveForward() 
	{
		if(!inSubmenu)
		{
			if(menuColumn < 5)
				menuColumn++;
			else
				menuColumn = 0;
		} else
		{
			if(menuRow < 3)
				menuRow++;
			else
				menuRow = 0;
		}
	}

	/**
	 * In state 4 Select toggles the general pages. In state 0 it acts only while the submenu is
	 * open, mapping each of the 24 (column, row) cells to a scene number for `enterScene`.
	 */
	public final void activateSelection() 
	{
		if(state == 4)
		{
			toggleGeneralView();
			
		} else
		if(inSubmenu == true && menuColumn == 0 && menuRow == 0)
		{
			controller.enterScene((byte)1);

		} else
		if(inSubmenu == true && menuColumn == 0 && menuRow == 1)
		{
			controller.enterScene((byte)3);

		} else
		if(inSubmenu == true && menuColumn == 0 && menuRow == 2)
		{
			controller.enterScene((byte)2);

		} else
		if(inSubmenu == true && menuColumn == 0 && menuRow == 3)
		{
			controller.enterScene((byte)12);

		} else
		if(inSubmenu == true && menuColumn == 1 && menuRow == 0)
		{
			controller.enterScene((byte)6);

		} else
		if(inSubmenu == true && menuColumn == 1 && menuRow == 1)
		{
			controller.enterScene((byte)7);

		} else
		if(inSubmenu == true && menuColumn == 1 && menuRow == 2)
		{
			controller.enterScene((byte)8);

		} else
		if(inSubmenu == true && menuColumn == 1 && menuRow == 3)
		{
			controller.enterScene((byte)9);

		} else
		if(inSubmenu == true && menuColumn == 2 && menuRow == 0)
		{
			controller.enterScene((byte)10);

		} else
		if(inSubmenu == true && menuColumn == 2 && menuRow == 1)
		{
			controller.enterScene((byte)11);

		} else
		if(inSubmenu == true && menuColumn == 2 && menuRow == 2)
		{
			controller.enterScene((byte)13);

		} else
		if(inSubmenu == true && menuColumn == 2 && menuRow == 3)
		{
			controller.enterScene((byte)14);

		} else
		if(inSubmenu == true && menuColumn == 3 && menuRow == 0)
		{
			controller.enterScene((byte)5);

		} else
		if(inSubmenu == true && menuColumn == 3 && menuRow == 1)
		{
			controller.enterScene((byte)20);

		} else
		if(inSubmenu == true && menuColumn == 3 && menuRow == 2)
		{
			controller.enterScene((byte)21);

		} else
		if(inSubmenu == true && menuColumn == 3 && menuRow == 3)
		{
			controller.enterScene((byte)4);

		} else
		if(inSubmenu == true && menuColumn == 4 && menuRow == 0)
		{
			controller.enterScene((byte)15);

		} else
		if(inSubmenu == true && menuColumn == 4 && menuRow == 1)
		{
			controller.enterScene((byte)16);

		} else
		if(inSubmenu == true && menuColumn == 4 && menuRow == 2)
		{
			controller.enterScene((byte)18);

		} else
		if(inSubmenu == true && menuColumn == 4 && menuRow == 3)
		{
			controller.enterScene((byte)19);

		} else
		if(inSubmenu == true && menuColumn == 5 && menuRow == 0)
		{
			controller.enterScene((byte)22);

		} else
		if(inSubmenu == true && menuColumn == 5 && menuRow == 1)
		{
			controller.enterScene((byte)23);

		} else
		if(inSubmenu == true && menuColumn == 5 && menuRow == 2)
		{
			controller.enterScene((byte)24);

		} else
		if(inSubmenu == true && menuColumn == 5 && menuRow == 3)
		{
			// The cell at column 5, row 3 marks the controller's current city dirty and refreshes
			// it before `game.quit()`, instead of entering a scene.
			controller.currentCity.dirty = true;
			controller.currentCity.refresh();
			game.quit();
		}
		// Runs a garbage collection after every Select press, whichever branch ran.
		System.gc();
	}

	/**
	 * The back key always leaves the screen, clearing the view first and re-entering the scene
	 * numbered by `state`.
	 */
	public final void exit()
	{
		resetView();
		controller.enterScene(state);
	}
	
	public final void setCities(City hoveredCity, City currentCity)
	{
		this.hoveredCity = hoveredCity;
		this.currentCity = currentCity;
	}
	
	/**
	 * `state` is assigned before `loadImages` because that method picks its images by state.
	 */
	public final void setState(byte state)
	{
		this.state = state;
		loadImages();
	}
	
	/**
	 * On the city overview, button 0 opens the general pages and button 1 leaves the screen. On a
	 * general page, Select always returns to the overview, and with button 1 it also leaves.
	 */
	public final void toggleGeneralView()
	{
		if(!viewingGenerals)
		{
			if(focusIndex == 0)
			{
				viewingGenerals = true;
				return;
			}
			resetView();
			controller.enterScene(state);
			return;
		} else
		{
			viewingGenerals = false;
			if(focusIndex == 1)
			{
				resetView();
				controller.enterScene(state);
			}
			return;
		}
	}
}
