/*
 * Shows a dialog box that types fullText one character per painted frame over the background image
 * given to begin. A line stops when the next character would be wider than textBoxRect[2]; the box
 * then shows a bobbing arrow and waits for fire. Fire starts a new line at the character that did
 * not fit, or sets finished once every character has been shown.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class TextBox extends Effect {
	
	private Image background;
	public byte ready = 0;
	public Sprite arrowSprite;
	/**
	 * Arrow motion per tick: +1 three times, then -1 three times, so the arrow returns to its
	 * start every six ticks.
	 */
	public byte[] arrowOffsets = new byte[] {1,1,1,-1,-1,-1};
	public byte arrowIndex = 0;
	public short charIndex = 0;
	public StringBuffer fullText, shownText;
	public String currentText;
	private Font font;
	/**
	 * typeState 4 types characters, 5 waits for fire with the arrow shown.
	 */
	private byte typeState = 0;

	public TextBox(DataInputStream dis) {
		fullText = new StringBuffer();
		shownText = new StringBuffer();
		readData(dis);
	}

	private void readData(DataInputStream dis) {
		try {
			fullText.append(dis.readUTF());
			arrowSprite = new Sprite(Image.createImage("/images/arrow_2.png"));
			arrowSprite.setVisible(false);
	    } catch(IOException e) {
	    	e.printStackTrace();
	    }
	}
	
	public final void handleKey(int keys, int code) {
		if ((keys & GameCanvas.UP_PRESSED) != 0) {
			//does nothing
		} else if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
			//does nothing
		} else if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
			//does nothing
		} else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
			//does nothing
		} else if((keys & GameCanvas.FIRE_PRESSED) != 0 && typeState == 5) {
			
			// charIndex reaches the text length only after the last character has been shown.
			// Otherwise the shown line is cleared, and typing resumes from charIndex.
			if(charIndex == fullText.length()) finished = true;
			else {
				shownText.delete(0, shownText.length());
				typeState = 4;
				arrowSprite.setVisible(false);
			}
		}
	}
	
	public final void tick() {
		switch(typeState) {
			case 1:
				if(ready == 0) return;
			case 2:
				return;
			case 3:
				return;
			case 4:
				return;
			case 5:				
				arrowSprite.setPosition(arrowSprite.getX(), arrowSprite.getY() + arrowOffsets[arrowIndex]);
				arrowIndex++;
				if(arrowIndex == arrowOffsets.length) arrowIndex = 0;
				break;
		}
	}

	public final void render(Graphics g, int offsetX, int offsetY) {
		
		g.drawImage(background, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
		if(typeState == 4) {
			// When the new character makes the line too wide, it is removed and charIndex is not
			// advanced, so that character opens the next line.
			shownText.append(fullText.charAt(charIndex));
			currentText = shownText.toString();
			
			if(font.stringWidth(currentText) > GameConfig.textBoxRect[2]) {
				shownText.deleteCharAt(shownText.length() - 1);
				typeState = 5;
				arrowSprite.setPosition(offsetX + GameConfig.textBoxRect[0] + GameConfig.textBoxRect[2] + 5
						, offsetY + GameConfig.textBoxRect[1] + 25);
				arrowSprite.setVisible(true);
			} else {
				charIndex++;
				if(charIndex >= fullText.length()) {
					typeState = 5;
					arrowSprite.setPosition(offsetX + GameConfig.textBoxRect[0] + GameConfig.textBoxRect[2] + 5
							, offsetY + GameConfig.textBoxRect[1] + 25);
					arrowSprite.setVisible(true);
				}
			}
			
			currentText = shownText.toString();
		}
		
		if(currentText != null) {
			g.setColor(255, 255, 255);
			g.drawString(currentText, offsetX + GameConfig.textBoxRect[0], offsetY + GameConfig.bounds[2] + 95, Graphics.TOP | Graphics.LEFT);
		}
		
		arrowSprite.paint(g);
	}
	
	public final void begin(Image bg, Font font, GameState gs) {
		background = bg;
		this.font = font;
		// Starts typing at once. Being removable lets the event pass drop the box from its layer
		// as soon as it takes over.
		typeState = 4;
		removable = true;
	}
}
