/*
 * Keeps each loaded picture in a Hashtable keyed by its resource path, so asking for the same path
 * again returns the same Image instead of reading it again. Portraits and numbered runs of
 * pictures are built on that one path-based load. loadAll fills the shared fields for a running
 * game. Part of it only points fields at pictures the menu has already loaded, so the menu's
 * pictures must be set before loadAll is called.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's pictures and holds the shared ones. The main menu loads its few itself; the
 * rest load through loadAll when a game starts.
 */
public final class ImageCache
{
	public static Hashtable images = new Hashtable();
	public static Image okButton, cancelButton, cursorImage, cursor, dialogFrame, splashImage, cityBackground, menuTop, menuBar, menuCursor, listBackground, overlay, messageBox, dialogBox, dialogHint, tradeCursor, slotFrame, tabCursor, selectorIcon, confirmIcon, cancelIcon, buttonYes, buttonNo, arrowIcon, leftArrow, rightArrow, infoBackground, panelBackground, tacticBackground, footerBar, commandBar, commandCursor, cursorIcon, targetIcon;
	public static Image[] menuIcons, goldIcons, foodIcons, treasureIcons, tacticIcons, tileImages;
	/**
	 * This array is filled when the class is first initialised, from files /lib50.jg to /lib58.jg,
	 * before loadAll has run.
	 */
	public static Image[] unitIcons = loadArray(50, 9);
	/**
	 * [troop type][stamina / 100]
	 */
	public static Image[][] playerSprites, enemySprites;

	public static final Image load(String path)
	{
		// On a cache hit the stored Image is returned at once.
		Image image = (Image)images.get(path);
		if(image != null) return image;
		// A picture that fails to load is never put in the table, so the call returns null and the
		// next call for that path tries again.
		try
		{
			image = Image.createImage(path);
			images.put(path, image);
		} catch(Exception e)
		{
			System.out.println("missing image " + path);
		}
		return image;
	}

	/**
	 * A general's portrait.
	 */
	public static final Image load(int generalId)
	{
		// Portrait files are numbered from 500 up by general id. For example, general 7 reads
		// "/lib507.jg".
		return load("/lib" + (500 + generalId) + ".jg");
	}

	public static final Image[] loadArray(int first, int count)
	{
		Image[] list = new Image[count];
		// Files are numbered consecutively from first. For example, loadArray(10, 2) loads
		// /lib10.jg and /lib11.jg.
		for(int i = 0; i < count; i++) list[i] = load("/lib" + (first + i) + ".jg");
		return list;
	}

	/**
	 * The pictures of a running game. The hand cursor, OK, cancel and the dialog frame are the
	 * main menu's own.
	 */
	public static final void loadAll()
	{
		// These lines copy whatever cursorImage, okButton, cancelButton and dialogFrame hold at
		// this moment, so each alias stays null if its source was not yet loaded.
		cursor = selectorIcon = cursorImage;
		confirmIcon = buttonYes = okButton;
		cancelIcon = buttonNo = cancelButton;
		messageBox = dialogBox = dialogFrame;
		cityBackground = load("/lib1.jg");
		menuTop = load("/lib2.jg");
		menuBar = load("/lib3.jg");
		menuCursor = load("/lib4.jg");
		listBackground = load("/lib5.jg");
		overlay = load("/lib6.jg");
		dialogHint = load("/lib7.jg");
		tradeCursor = load("/lib8.jg");
		slotFrame = load("/lib9.jg");
		goldIcons = loadArray(10, 2);
		foodIcons = loadArray(12, 2);
		treasureIcons = loadArray(16, 2);
		tabCursor = load("/lib18.jg");
		arrowIcon = load("/lib19.jg");
		leftArrow = load("/lib21.jg");
		rightArrow = load("/lib22.jg");
		infoBackground = load("/lib23.jg");
		panelBackground = load("/lib24.jg");
		tacticBackground = load("/lib25.jg");
		footerBar = load("/lib26.jg");
		commandBar = load("/lib27.jg");
		commandCursor = load("/lib28.jg");
		cursorIcon = load("/lib29.jg");
		targetIcon = load("/lib30.jg");
		menuIcons = loadArray(40, 6);
		tacticIcons = loadArray(60, 16);
		tileImages = loadArray(140, 18);
		// There are four rows so that the row index matches troop type 0 to 3, each with four
		// stamina frames. For example, the player's type 2 frames are /lib168.jg to /lib171.jg.
		playerSprites = new Image[4][];
		enemySprites = new Image[4][];
		for(byte i = 0; i < 4; i++)
		{
			playerSprites[i] = loadArray(160 + 4 * i, 4);
			enemySprites[i] = loadArray(180 + 4 * i, 4);
		}
	}
}
