/*
 * Shows a single event notice, picture and text, built from a kind number and from two cities, a
 * list of cities or two generals. It hands control back to the `BattleThread` through
 * `flow.advance()`. Each constructor stores its inputs and then calls `buildMessage`, which picks
 * the picture and text by kind. Only the first key press is handled. It either advances the flow
 * at once or, for kind 3, sets `finishing` so that the next paint draws the overlay and advances
 * the flow a single time.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class EventCanvas extends GameCanvas 
{
	public byte kind;
	public BattleThread flow;
	public Image frame;
	public City targetCity, sourceCity;
	public String message;
	public Image eventImage;
	public City[] cities;
	public byte cityCount;
	public General sourceGeneral, targetGeneral;
	/**
	 * Set only by kind 3; the first key then ends the event through `drawFinished` instead of
	 * calling `advance` directly.
	 */
	public boolean awaitingReply = false;
	public boolean finishing = false;
	/**
	 * Cleared on the first key and never set again here, so each canvas reacts to one key press
	 * only.
	 */
	public boolean acceptingKeys = true;
	/**
	 * Guards `drawFinished` so that `flow.advance()` runs once even if paint is called again.
	 */
	public boolean pendingAdvance = true;
	
	public EventCanvas(byte kind, BattleThread flow, City sourceCity, City targetCity) 
	{
		super(false);
		setFullScreenMode(true);
		this.kind = kind;
		this.flow = flow;
		this.sourceCity = sourceCity;
		this.targetCity = targetCity;
		this.frame = ImageCache.load("/lib119.jg");
		this.buildMessage();
	}
	
	/**
	 * Builds the message from a prefix followed by the names of the first `cityCount` cities, each
	 * after a space. For kinds 6 to 9 and 13, `buildMessage` then puts a heading in front of this
	 * text.
	 */
	public EventCanvas(byte kind, BattleThread flow, City[] cities, byte cityCount) 
	{
		super(false);
		setFullScreenMode(true);
		this.kind = kind;
		this.flow = flow;
		this.cities = cities;
		this.cityCount = cityCount;
		this.frame = ImageCache.load("/lib119.jg");
		this.message = "波及城市:";
		for(byte i = 0; i < this.cityCount; i++) this.message = (new StringBuffer()).append(this.message).append(" ").append(this.cities[i].name).toString();
		this.buildMessage();
	}
	
	public EventCanvas(byte kind, BattleThread flow, General sourceGeneral, General targetGeneral) 
	{
		super(false);
		setFullScreenMode(true);
		this.kind = kind;
		this.flow = flow;
		this.sourceGeneral = sourceGeneral;
		this.targetGeneral = targetGeneral;
		this.frame = ImageCache.load("/lib119.jg");
		this.buildMessage();
	}
	
	public final void paint(Graphics g) 
	{
		if(finishing)
		{
			drawFinished(g);
			return;
		}
		drawMessage(g);
	}

	public final void keyPressed(int keyCode) 
	{
		// The flag is cleared before anything else, so any later key returns here at once.
		if(!acceptingKeys) return;
		acceptingKeys = false;
		if(awaitingReply)
		{
			awaitingReply = false;
			finishing = true;
			repaint();
			return;
		}
		flow.advance();
	}
	
	/**
	 * Kinds 6 to 9 and 13 extend the existing `message`, kinds 10 and 11 replace it, and the
	 * remaining kinds build it from the cities or generals.
	 */
	public final void buildMessage() 
	{
		switch(kind)
		{
		case 4:
			eventImage = ImageCache.load("/lib122.jg");
			message = (new StringBuffer()).append(sourceCity.lord).append("率军攻占了").append(targetCity.name).append("!").toString();
			break;

		case 3:
			eventImage = ImageCache.load("/lib120.jg");
			message = (new StringBuffer()).append(sourceCity.lord).append("率军攻打").append(targetCity.name).append("...").toString();
			awaitingReply = true;
			break;

		case 2:
			eventImage = ImageCache.load("/lib121.jg");
			message = (new StringBuffer()).append(sourceCity.lord).append("占领空城").append(targetCity.name).append("!").toString();
			break;

		case 1:
			eventImage = ImageCache.load("/lib120.jg");
			message = (new StringBuffer()).append(sourceCity.lord).append("率军攻打").append(targetCity.name).append("...").toString();
			break;
		
		case 5:
			eventImage = ImageCache.load("/lib123.jg");
			message = (new StringBuffer()).append(sourceCity.lord).append("攻打").append(targetCity.name).append("失败了!").toString();
			break;
		
		case 6:
			eventImage = ImageCache.load("/lib124.jg");
			message = (new StringBuffer()).append(" 发生旱灾！").append(message).toString();
			break;
		
		case 7:
			eventImage = ImageCache.load("/lib125.jg");
			message = (new StringBuffer()).append("发生水灾！").append(message).toString();
			break;
		
		case 8:
			eventImage = ImageCache.load("/lib126.jg");
			message = (new StringBuffer()).append("发生蝗灾！").append(message).toString();
			break;
		
		case 9:
			eventImage = ImageCache.load("/lib127.jg");
			message = (new StringBuffer()).append("发生瘟疫！").append(message).toString();
			break;
		
		case 10:
			eventImage = ImageCache.load("/lib128.jg");
			message = "收金的季节到了!";
			break;
		
		case 11:
			eventImage = ImageCache.load("/lib129.jg");
			message = "收粮的季节到了!";
			break;
		
		case 12:
			eventImage = ImageCache.load("/lib130.jg");
			message = (new StringBuffer()).append(sourceGeneral.name).append("跟随 ").append(targetGeneral.name).append(" 加入我军为君主效力!").toString();
			break;
			
		case 13:
			eventImage = ImageCache.load("/lib136.jg");
			message = "百姓发生骚乱," + message;
			break;
		}
	}

	/**
	 * Blanks the 176×220 screen and centres the frame and picture on x = 88, since anchor 17 is
	 * TOP|HCENTER.
	 */
	public final void drawMessage(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(frame, 88, 15, 17);
		g.drawImage(eventImage, 88, 24, 17);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		GameText.drawWrappedText(g, message, (byte)9, 10, 150);
	}

	/**
	 * Clears `finishing` so that any later paint falls back to `drawMessage`.
	 */
	public final void drawFinished(Graphics g)
	{
		finishing = false;
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xffffff);
		g.drawImage(ImageCache.overlay, 0, 0, 20);
		if(pendingAdvance) 
		{
			pendingAdvance = false;
			flow.advance();
		}
	}
	
}
