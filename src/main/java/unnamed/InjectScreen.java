/*
 * Draws and drives a small modal overlay on top of the game: a three-item system menu (mode 1), a
 * scrollable word-wrapped message box (mode 2), a yes/no prompt (mode 3) and a volume slider (mode
 * 4). For mode 2, callers set the text with setMessage or setMessages first. show then records the
 * position and the clip to restore later, sets active and lays out sprites through updateLayout.
 * While active, handleInput sends keys to the handler for the current mode, paint draws that mode,
 * and hide clears active and restores the saved clip. The menu handler also tracks direction-key
 * sequences, and applyEffects consumes any completed one on the given Actor.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class InjectScreen
{
  private Graphics graphics = null;
  public GameState gameState;
  
  /**
   * Each sheet is cut into equal frames in loadImages: the menu sheet holds three normal rows then
   * three highlighted rows, the yes/no sheet four buttons, the volume-mark sheet five marks and
   * the arrow sheet an up and a down arrow.
   */
  private Sprite frameSprite,menuSprite,messageSprite,yesNoSprite,volumeSprite,volumeMarkSprite,arrowSprite;
  /**
   * Clip to restore in hide, as x, y, width, height; show stores it as shorts, so values outside
   * the short range wrap.
   */
  private short[] clipRect = {0, 0, 0, 0};
  /**
   * Offsets of the yes and no buttons from the frame's top-left corner.
   */
  private short[][] buttonPositions = {{20, 30}, {55, 30}};
  /**
   * Menu uses 0..2 and the yes/no prompt 0..1; the key handlers wrap it within those ranges.
   */
  public short cursor = 0;
  /**
   * Slider level 0..5, kept apart from gameState.volume.
   */
  private short volume = 0;
  private Vector lineBuffer;
  private String[] textLines;
  /**
   * scrollPos is the index of the first shown text line; visibleLines and lineHeight are
   * recomputed from the font by setMessage and setMessages.
   */
  private short scrollPos = 0,visibleLines = 10,lineHeight = 15,textWidth = 0,textHeight = 0;
  private byte blinkInterval = 3,blinkCounter = 0;
  private short[] textColor = {148, 97, 82};
  private short posX,posY;

  private boolean codeOneDone = false;
  private boolean codeTwoDone = false;
  // Direction sequences (8 = up, 2 = down, 4 = left, 6 = right) entered in the menu; completed ones are applied in applyEffects
  private final byte[] codeSequenceOne = {8, 8, 2, 2, 4, 6, 4, 6, 2, 8};
  private final byte[] codeSequenceTwo = {4, 6, 4, 6, 4, 4, 4, 2, 8};
  /**
   * pressedCode holds the direction code of the current menu key, or 0 when no direction was
   * pressed.
   */
  private byte codeIndexOne = 0,codeIndexTwo = 0,pressedCode = 0;
  public boolean active = false;
  private short mode = 0;
  public short subMode = 0;

  public InjectScreen(Graphics g, GameState gameState)
  {
    graphics = g;
    this.gameState = gameState;
    lineBuffer = new Vector();

    loadImages();
  }

  /**
   * If any load throws, the remaining sprite fields stay null and only a message or stack trace is
   * printed.
   */
  private void loadImages()
  {
    try {
      Image img = Image.createImage("/images/injectFrame.png");
      frameSprite = new Sprite(img, img.getWidth(), img.getHeight());

      img = Image.createImage("/images/sysmenu_w.png");
      menuSprite = new Sprite(img, img.getWidth(), img.getHeight() / 6);

      img = Image.createImage("/images/msg.png");
      messageSprite = new Sprite(img, img.getWidth(), img.getHeight() / 2);

      img = Image.createImage("/images/yn2.png");
      yesNoSprite = new Sprite(img, img.getWidth(), img.getHeight() / 4);

      img = Image.createImage("/images/volume.png");
      volumeSprite = new Sprite(img, img.getWidth(), img.getHeight());

      img = Image.createImage("/images/volume_mark.png");
      volumeMarkSprite = new Sprite(img, img.getWidth() / 5, img.getHeight());

      img = Image.createImage("/images/arrow_small.png");
      arrowSprite = new Sprite(img, img.getWidth() / 2, img.getHeight());

      System.gc();
    } catch (IOException e) {
      System.err.println("Failed loading images in InjectScreen");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void updateLayout()
  {
    // A position of (-1, -1) means centre on screen; for example, with a 240-wide screen and a
    // 100-wide frame, x becomes 70. For subMode 5 only the text box is centred and the frame keeps
    // its old position.
    if (posX == -1 && posY == -1) {
      if (subMode == 5) {
        posX = (short)((gameState.screenWidth - textWidth) / 2);
        posY = (short)((gameState.screenHeight - textHeight) / 2);
      } else {
        frameSprite.setPosition((gameState.screenWidth - frameSprite.getWidth()) / 2, (gameState.screenHeight - frameSprite.getHeight()) / 2);
      }
    } else {
      frameSprite.setPosition(posX, posY);
    }

    switch (mode) {
    case 1:
      // Opening the menu resets the cursor and any partly entered sequence, so progress never
      // carries over between openings.
      cursor = 0;
      codeIndexOne = 0;
      codeIndexTwo = 0;
      // Clipping to the frame keeps drawing inside the dialog; hide puts the caller's clip back.
      graphics.setClip(frameSprite.getX(), frameSprite.getY(), frameSprite.getWidth(), frameSprite.getHeight());
      break;
    case 2:
      graphics.setClip(posX, posY, textWidth, textHeight);
      graphics.setColor(250, 250, 250);
      // The box background is drawn once here: a near-white fill, then three nested outlines inset
      // 5, 4 and 3 pixels (i = 0..2, each one pixel larger per side).
      graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
      graphics.setColor(textColor[0], textColor[1], textColor[2]);
      int i = 0;

      while (i < 3) {
        graphics.drawRect(graphics.getClipX() + 5 - i, graphics.getClipY() + 5 - i, graphics.getClipWidth() - 10 + i * 2, graphics.getClipHeight() - 10 + i * 2);

        i++;
      }
      // Only x is fixed here; paintMessage sets y for the up or down arrow each time.
      arrowSprite.setPosition(posX + textWidth - 15, posY + 10);
      break;
    case 3:
      cursor = 0;
      messageSprite.setPosition(frameSprite.getX() + 8, frameSprite.getY() + 15);

      // subMode picks which of the two message frames the prompt shows.
      if (subMode == 1)
        messageSprite.setFrame(0);
      else if (subMode == 2) {
        messageSprite.setFrame(1);
      }
      graphics.setClip(frameSprite.getX(), frameSprite.getY(), frameSprite.getWidth(), frameSprite.getHeight());
      break;
    case 4:
      if (subMode == 4) {
        volumeSprite.setPosition(frameSprite.getX() + 15, frameSprite.getY() + 15);
        // gameState.volume uses steps of 20 and the slider shows 0..5 levels, so 60 shows 3 marks.
        volume = (short)(gameState.volume / 20);
      }
      graphics.setClip(frameSprite.getX(), frameSprite.getY(), frameSprite.getWidth(), frameSprite.getHeight());
      break;
    default:
      break;
    }
  }

  /**
   * Always returns false; keys for modes outside 1..4 are ignored.
   */
  public final boolean handleInput(int keymask, int keyCode)
  {
    switch (mode) {
    case 1:
      handleMenuKeys(keymask, keyCode);
      break;
    case 2:
      handleMessageKeys(keymask, keyCode);
      break;
    case 3:
      handleYesNoKeys(keymask, keyCode);
      break;
    case 4:
      handleVolumeKeys(keymask, keyCode);
      break;
    }

    return false;
  }

  private void handleMenuKeys(int keymask, int keyCode)
  {
    pressedCode = 0;

    // Only one key is handled per call, in the order up, down, left, right, fire.
    if ((keymask & GameCanvas.UP_PRESSED) != 0) {
      cursor = (short)(cursor - 1);
      if (cursor < 0) cursor = 2;
      pressedCode = 8;
    } else if ((keymask & GameCanvas.DOWN_PRESSED) != 0) {
      cursor = (short)(cursor + 1);
      if (cursor > 2) cursor = 0;
      pressedCode = 2;
    } else if ((keymask & GameCanvas.LEFT_PRESSED) != 0) {
      pressedCode = 4;
    } else if ((keymask & GameCanvas.RIGHT_PRESSED) != 0) {
      pressedCode = 6;
    }
    else if ((keymask & GameCanvas.FIRE_PRESSED) != 0) {
      // Choices 1 and 2 switch mode in place and the overlay stays active, so the slider or prompt
      // replaces the menu.
      if (cursor == 0) {
        hide();
      } else if (cursor == 1) {
        mode = 4;
        subMode = 4;
        updateLayout();
      } else if (cursor == 2) {
        mode = 3;
        subMode = 2;
        updateLayout();
      }
    }

    // Each sequence advances on a match and otherwise falls back to 0, even when the wrong key is
    // that sequence's first step. For example, after 8, 8 the first sequence expects 2; pressing 8
    // resets it to 0, not 1.
    if (pressedCode > 0) {
      if (codeSequenceOne[codeIndexOne] == pressedCode) {
        codeIndexOne = (byte)(codeIndexOne + 1);
      } else {
        codeIndexOne = 0;
      }
      if (codeSequenceTwo[codeIndexTwo] == pressedCode) {
        codeIndexTwo = (byte)(codeIndexTwo + 1);
      } else {
        codeIndexTwo = 0;
      }
      // Resetting the index on completion keeps the lookups above inside the arrays.
      if (codeIndexOne == codeSequenceOne.length) {
        codeOneDone = true;
        codeIndexOne = 0;
      }
      if (codeIndexTwo == codeSequenceTwo.length) {
        codeTwoDone = true;
        codeIndexTwo = 0;
      }
    }
  }

  private void handleMessageKeys(int keymask, int keyCode)
  {
    if ((keymask & GameCanvas.UP_PRESSED) != 0) {
      scrollPos = (short)(scrollPos - 1);
      if (scrollPos < 0) {
        scrollPos = 0;
      }
    }
    else if ((keymask & GameCanvas.DOWN_PRESSED) != 0) {
      scrollPos = (short)(scrollPos + 1);
      // Scrolling stops once the last line is visible; with 12 lines and 10 visible, scrollPos
      // tops out at 2.
      if (scrollPos + visibleLines > textLines.length)
        scrollPos = (short)(scrollPos - 1);
    }
    else if ((keymask & GameCanvas.LEFT_PRESSED) != 0) {
      return;
    } else if ((keymask & GameCanvas.RIGHT_PRESSED) != 0) {
      return;
    } else if ((keymask & GameCanvas.FIRE_PRESSED) != 0) {
      hide();
    }
    else if (keyCode == GameConfig.keyLeftSoft)
      hide();
  }

  private void handleYesNoKeys(int keymask, int keyCode)
  {
    if ((keymask & GameCanvas.UP_PRESSED) != 0) return;
    if ((keymask & GameCanvas.DOWN_PRESSED) != 0) return;

    // With only two buttons, left and right both just toggle the cursor between 0 and 1.
    if ((keymask & GameCanvas.LEFT_PRESSED) != 0) {
      cursor = (short)(cursor + 1);
      if (cursor > 1) cursor = 0;
    }
    else if ((keymask & GameCanvas.RIGHT_PRESSED) != 0) {
      cursor = (short)(cursor - 1);
      if (cursor < 0) cursor = 1;
    }
    else if ((keymask & GameCanvas.FIRE_PRESSED) != 0) {
      // Only subMode 1 applies the choice: cursor 0 sets volume to 0, otherwise to 40, then
      // dispatches state change 11. Other subModes just close.
      if (subMode == 1)
      {
        if (cursor == 0) {
          gameState.volume = 0;
        }
        else {
          gameState.volume = 40;
        }

        MainCanvas.dispatchStateChange(11);
      }

      hide();
    }
    else if (keyCode == GameConfig.keyLeftSoft) {
      cursor = 0;
      hide();
    } else if (keyCode == GameConfig.keyRightSoft) {
      cursor = 1;
      hide();
    }
  }

  private void handleVolumeKeys(int keymask, int keyCode)
  {
    if ((keymask & GameCanvas.UP_PRESSED) != 0) return;
    if ((keymask & GameCanvas.DOWN_PRESSED) != 0) return;

    // Each step clamps to 0..5, writes the game volume and dispatches at once, so changes apply
    // while the slider is still open.
    if ((keymask & GameCanvas.LEFT_PRESSED) != 0) {
      volume = (short)(volume - 1);
      if (volume < 0) volume = 0;
      // gameState.volume is kept equal to level × 20, which gives 0..100.
      gameState.volume = (short)(volume * 20);
      MainCanvas.dispatchStateChange(11);
    }
    else if ((keymask & GameCanvas.RIGHT_PRESSED) != 0) {
      volume = (short)(volume + 1);
      if (volume > 5) volume = 5;
      gameState.volume = (short)(volume * 20);
      MainCanvas.dispatchStateChange(11);
    }
    else if ((keymask & GameCanvas.FIRE_PRESSED) != 0) {
      gameState.volume = (short)(volume * 20);
      // Fire writes the level once more and dispatches again only for subMode 4.
      if (subMode == 4)
        MainCanvas.dispatchStateChange(11);
      hide();
    }
    else if (keyCode == GameConfig.keyLeftSoft) {
      hide();
    }
  }

  /**
   * mode is left unchanged, so callers must check active before painting or sending input.
   */
  private void hide()
  {
    active = false;
    graphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
  }

  /**
   * Always requests another repaint and returns false.
   */
  public final boolean paint(Graphics g)
  {
    switch (mode) {
    case 1:
      frameSprite.paint(g);
      paintMenu(g);
      break;
    case 2:
      paintMessage(g);
      break;
    case 3:
      frameSprite.paint(g);
      messageSprite.paint(g);
      paintYesNo(g);
      break;
    case 4:
      frameSprite.paint(g);
      volumeSprite.paint(g);
      if (volume > 0)
      {
        for (int i = 0; i < volume; i++) {
          // Marks sit 21 pixels right of the slider and width + 3 apart, each with its own frame;
          // with 8-pixel marks, mark 2 lands at x + 43.
          volumeMarkSprite.setPosition(volumeSprite.getX() + (volumeMarkSprite.getWidth() + 3) * i + 21, volumeSprite.getY() + 13);
          volumeMarkSprite.setFrame(i);
          volumeMarkSprite.paint(g);
        }
      }

      break;
    }

    MainCanvas.requestRepaint();
    return false;
  }

  private void paintYesNo(Graphics g)
  {
    // The yes button uses frame 0 when selected and 2 otherwise; the no button uses 1 when
    // selected and 3 otherwise.
    yesNoSprite.setPosition(frameSprite.getX() + buttonPositions[0][0], frameSprite.getY() + buttonPositions[0][1]);

    if (cursor == 0) {
      yesNoSprite.setFrame(0);
    }
    else {
      yesNoSprite.setFrame(2);
    }

    yesNoSprite.paint(g);

    yesNoSprite.setPosition(frameSprite.getX() + buttonPositions[1][0], frameSprite.getY() + buttonPositions[1][1]);

    if (cursor == 0)
    {
      yesNoSprite.setFrame(3);
    }
    else
    {
      yesNoSprite.setFrame(1);
    }

    yesNoSprite.paint(g);
  }

  private void paintMenu(Graphics g)
  {
    for (int i = 0; i < 3; i++) {
      // Rows are stacked one frame height plus 4 pixels apart; the selected row uses the
      // highlighted frame i + 3.
      menuSprite.setPosition(frameSprite.getX() + 12, frameSprite.getY() + 13 + i * (menuSprite.getHeight() + 4));

      if (cursor == i)
      {
        menuSprite.setFrame(i + 3);
      }
      else
      {
        menuSprite.setFrame(i);
      }

      menuSprite.paint(g);
    }
  }

  private void paintMessage(Graphics g)
  {
    // The inner area is cleared through the stored graphics and its clip from updateLayout, while
    // text and arrows go to g.
    graphics.setColor(250, 250, 250);
    graphics.fillRect(graphics.getClipX() + 5, graphics.getClipY() + 5, graphics.getClipWidth() - 10, graphics.getClipHeight() - 10);
    graphics.setColor(textColor[0], textColor[1], textColor[2]);

    for (int i = 0; i < visibleLines; i++) {
      if ((scrollPos + i < 0) || (scrollPos + i >= textLines.length)) {
        continue;
      }
      g.drawString(textLines[(scrollPos + i)], graphics.getClipX() + 7, graphics.getClipY() + 10 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    // The arrows blink. With blinkInterval 3, counter values 0..2 draw nothing and 3..5 draw
    // arrows; after 5 the counter reaches 6 and resets to 0, giving three frames off and three on.
    if (blinkCounter++ >= blinkInterval) {
      if (scrollPos > 0)
      {
        arrowSprite.setPosition(arrowSprite.getX(), graphics.getClipY() + 10);
        arrowSprite.setFrame(0);
        arrowSprite.paint(g);
      }

      // The down arrow appears only while lines remain below the visible window.
      if (scrollPos + visibleLines <= textLines.length - 1)
      {
        arrowSprite.setPosition(arrowSprite.getX(), graphics.getClipY() + graphics.getClipHeight() - 15);
        arrowSprite.setFrame(1);
        arrowSprite.paint(g);
      }

      if (blinkCounter >= blinkInterval * 2) blinkCounter = 0; 
    }
  }

  /**
   * Coordinates are truncated to short. Passing x = y = -1 centres the dialog, and the clip values
   * are only restored when the overlay hides.
   */
  public final void show(short mode, short subMode, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight)
  {
    this.mode = mode;
    this.subMode = subMode;
    posX = (short)x;
    posY = (short)y;
    clipRect[0] = (short)clipX;
    clipRect[1] = (short)clipY;
    clipRect[2] = (short)clipWidth;
    clipRect[3] = (short)clipHeight;
    active = true;

    updateLayout();
  }

  public final void setMessage(String text, int width, int height)
  {
    // A null text leaves the earlier lines and sizes in place.
    if (text == null) {
      return;
    }
    textWidth = (short)width;
    textHeight = (short)height;
    scrollPos = 0;

    lineHeight = (short)Font.getDefaultFont().getHeight();
    // Two rows are kept free for padding; for example, a height of 200 with a 16-pixel font gives
    // 12 - 2 = 10 lines.
    visibleLines = (short)(textHeight / lineHeight);
    visibleLines = (short)(visibleLines - 2);
    lineBuffer.removeAllElements();

    int lineWidth = 0;
    for (int i = 0; i < text.length(); i++)
    {
      lineWidth += Font.getDefaultFont().charWidth(text.charAt(i));
      // Breaks fall mid-word as soon as the running width reaches width minus the current char's
      // width. With width 100 and 6-pixel chars, i = 15 gives 96 >= 94, so the line keeps 15
      // chars; setting i = -1 rescans the remainder from its start.
      if (lineWidth >= width - Font.getDefaultFont().charWidth(text.charAt(i)))
      {
        lineBuffer.addElement(text.substring(0, i));
        text = text.substring(i);
        lineWidth = 0;
        i = -1;
      }
    }

    if (text.length() > 0) {
      lineBuffer.addElement(text);
    }

    String[] lines = new String[lineBuffer.size()];

    for (int i = 0; i < lineBuffer.size(); i++) {
      lines[i] = ((String)lineBuffer.elementAt(i));
    }

    lineBuffer.removeAllElements();
    textLines = lines;
  }

  /**
   * Wraps each string on its own so each starts a new line. Wrapping works on the copy in data,
   * leaving the caller's array entries unchanged; a null entry throws.
   */
  public final void setMessages(String[] text, int width, int height)
  {
    if (text == null) {
      return;
    }
    String[] data = new String[text.length];

    for (int i = 0; i < text.length; i++) {
      if (text[i].length() == 0) data[i] = ""; else {
        data[i] = new String(text[i]);
      }
    }
    textWidth = (short)width;
    textHeight = (short)height;
    scrollPos = 0;

    lineHeight = (short)Font.getDefaultFont().getHeight();
    visibleLines = (short)(textHeight / lineHeight);
    visibleLines = (short)(visibleLines - 2);
    lineBuffer.removeAllElements();

    for (int i = 0; i < data.length; i++)
    {
      int lineWidth = 0;
      for (int j = 0; j < data[i].length(); j++)
      {
        lineWidth += Font.getDefaultFont().charWidth(data[i].charAt(j));
        if (lineWidth >= width - Font.getDefaultFont().charWidth(data[i].charAt(j)))
        {
          lineBuffer.addElement(data[i].substring(0, j));
          data[i] = data[i].substring(j);
          lineWidth = 0;
          j = -1;
        }
      }
      // Empty entries hold the shared "" literal, so they pass this test and stay as blank lines.
      if ((data[i].length() > 0) || (data[i] == "")) {
        lineBuffer.addElement(data[i]);
      }
    }
    String[] lines = new String[lineBuffer.size()];

    for (int i = 0; i < lineBuffer.size(); i++) {
      lines[i] = ((String)lineBuffer.elementAt(i));
    }

    lineBuffer.removeAllElements();
    textLines = lines;
  }

  /**
   * Each completed sequence is applied once, then its flag is cleared: two extra lives for the
   * first, health set to 100 for the second.
   */
  public final void applyEffects(Actor player)
  {
    if (codeOneDone)
    {
      player.lives += 2;
      codeOneDone = false;
    }
    if (codeTwoDone)
    {
      player.health = 100;
      codeTwoDone = false;
    }
  }
}
