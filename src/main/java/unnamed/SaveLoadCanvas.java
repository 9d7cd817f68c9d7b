/*
 * Lists the five save slots from `GameData.saveSlots` and runs a choose-then-confirm dialogue;
 * mode 22 accepts any slot and mode 23 only used ones. The up and down keys move `selectedSlot`
 * while no dialogue is open, the left and right keys flip the Yes/No button while one is, and
 * Select first opens the dialogue and then acts on the button. After Yes, a flag makes the next
 * paint draw an overlay picture and call `controller.showScreen(selectedSlot)`. No, or the back
 * key, calls `showScreen(5)`.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import sango.Sango;

public final class SaveLoadCanvas extends GameCanvas
{
	public GameController controller;
	public byte selectedSlot = 0;
	public Image background;
	public boolean confirming = false;
	public byte buttonIndex = 0;
	public byte mode;
	public boolean showingIntro = false;
	public boolean showingResult = false;
	public boolean acceptingInput = true;
	
	/**
	 * The main menu's load screen, answering a controller of a game that is not running yet.
	 */
	public SaveLoadCanvas(Sango midlet)
	{
		this(new GameController(midlet));
		mode = 23;
		controller.command = 23;
		// A game starts from here, so the pictures of a running game load now.
		ImageCache.loadAll();
	}

	public SaveLoadCanvas(GameController controller)
	{
		super(false);
		setFullScreenMode(true);
		this.controller = controller;
		background = ImageCache.load("/lib94.jg");
	}
	
	public final void paint(Graphics g)
	{
		if(showingIntro || showingResult)
		{
			drawOverlay(g);
			return;
		}
		drawSlots(g);
	}
	
	public final void keyPressed(int keyCode)
	{
		if(!acceptingInput) return;
		switch(keyCode)
		{
		case -7:
		case 55: // '7'
			controller.showScreen(5);
			break;

		case -5:
		case 53: // '5'
			confirm();
			break;

		case -4:
		case 54: // '6'
			toggleButton();
			break;

		case -3: 
		case 52: // '4'
			toggleButton();
			break;

		case -2:
		case 56: // '8'
			selectNext();
			break;

		case -1:
		case 50: // '2'
			selectPrevious();
			break;
		}
		repaint();
	}

	/**
	 * With mode 23 and no used slot it shows screen 5 first; the rest of the method still runs
	 * afterwards.
	 */
	public final void confirm()
	{
		if(hasNoRecords() && mode == 23) controller.showScreen(5);
		if(confirming)
		{
			// Once the dialogue is confirmed, either button ends input, because `keyPressed`
			// checks this flag first.
			acceptingInput = false;
			if(buttonIndex != 0)
			{
				controller.showScreen(5);
				return;
			}
			if(mode == 22)
			{
				showingIntro = true;
				return;
			}
			if(mode == 23 && GameData.saveSlots[selectedSlot].used != 0)
			{
				showingResult = true;
				return;
			}
		} else
		{
			// Opens the dialogue only on a used slot, or on any slot in mode 22.
			if(GameData.saveSlots[selectedSlot].used != 0 || mode == 22) confirming = true;
		}
	}

	public final void toggleButton()
	{
			if(confirming)
			{
				buttonIndex ^= 1;
			}
	}

	/**
	 * Stops at slot 4, the last of the five, without wrapping; `selectPrevious` stops at 0 the
	 * same way.
	 */
	public final void selectNext()
	{
		if(!confirming && selectedSlot < 4)
		{
			selectedSlot++;
		}
	}

	public final void selectPrevious()
	{
		if(!confirming && selectedSlot > 0)
		{
			selectedSlot--;
		}
	}

	public final void drawSlots(Graphics g)
	{
		g.drawImage(background, 0, 0, 20);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		if(mode == 22) GameText.drawMenuItem(g, (byte)5, (byte)0);
		else
		{
			GameText.drawMenuItem(g, (byte)5, (byte)1);
			// An empty slot list shows a single notice and skips the rows and buttons.
			if(hasNoRecords())
			{
				g.drawString("\u65e0\u5b58\u8d2e\u8bb0\u5f55", 88, 100, 17);
				return;
			}
		}
		for(byte i = 0; i < 5; i++)
		{
			// Rows sit 24 pixels apart, e.g. slot 4 at y = 50 + 96 = 146, and the selected row is
			// drawn in red.
			if(selectedSlot == i) g.setColor(0xf85952);
			else g.setColor(0xffffff);
			if(GameData.saveSlots[i].used == 0)
				g.drawString("\u7a7a\u8bb0\u5f55", 88, 50 + 24 * i, 17);
			else
				g.drawString(new StringBuffer().append(GameData.saveSlots[i].name).append("  ").append(String.valueOf(GameData.saveSlots[i].year)).append("\u5e74").append(String.valueOf(GameData.saveSlots[i].month)).append("\u6708").toString(), 88, 50 + 24 * i, 17);
		}
		if(confirming) drawButtons(g);
	}
	
	public final void drawOverlay(Graphics g)
	{
		if(showingResult) g.drawImage(ImageCache.overlay, 0, 0, 20);
		else if(showingIntro) g.drawImage(ImageCache.load("/lib95.jg"), 0, 0, 20);
		// `showScreen` is called from inside paint with the chosen slot, 0..4, right after the
		// picture is drawn.
		controller.showScreen(selectedSlot);
	}

	public final void drawButtons(Graphics g)
	{
		// The cursor sits at x = 47 beside Yes for button 0, and at x = 92 beside No for button 1.
		g.drawImage(ImageCache.cursor, 47 + 45 * buttonIndex, 185, 20);
		g.drawImage(ImageCache.buttonYes, 55, 180, 20);
		g.drawImage(ImageCache.buttonNo, 100, 180, 20);
	}

	/**
	 * True only when every one of the five slots has `used == 0`.
	 */
	public final boolean hasNoRecords()
	{
		for(byte i = 0; i < 5; i++)
		{
			if(GameData.saveSlots[i].used != 0)
				return false;
		}
		return true;
	}

}
