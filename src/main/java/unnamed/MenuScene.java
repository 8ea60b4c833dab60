/*
 * Builds a LayerManager view holding the warning image and cuts the button image into four frames,
 * two per button. handleInput flips gameState.soundOn or records a fire press, update turns that
 * press into done, and render draws the warning with both buttons, picking their frames from
 * soundOn, and asks for another repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * A yes/no confirmation over a warning image, drawn in a 240x274 view. The choice is kept in
 * gameState.soundOn.
 */
public final class MenuScene extends Screen {

    private Screen child = null;
    private GameState gameState = null;
    private LayerManager layers;
    private Sprite warningSprite;
    private Sprite buttonSprite;
    /**
     * Left button x, right button x, and the y both share.
     */
    private short[] buttonPos = { 0, 0, 0 };
    /**
     * Stays 2 from construction until fire sets it to 6.
     */
    private byte state = 0;
    /**
     * 0 until fire sets it to 3; getResult reports it.
     */
    private byte result = 0;

    public MenuScene( GameState gameState ) {
        this.gameState = gameState;
        layers = new LayerManager();
        layers.setViewWindow(0, 0, 240, 274);
        state = 2;
        loadImages();
    }

    private void loadImages() {
        try {
            warningSprite = new Sprite(Image.createImage("/images/wav_warning.png"));
            Image originImg = Image.createImage("/images/wav_yn.png");
            // The image holds four equal frames stacked vertically: 0 and 1 for the left button, 2
            // and 3 for the right.
            buttonSprite = new Sprite(originImg, originImg.getWidth(), originImg.getHeight() / 4);
        } catch (Exception ex) {
            System.err.println("Failed loading images! 1");
        }

        layers.append(warningSprite);
        // Centres the warning in the 240x274 view; shift binds looser than minus, so a 200 pixel
        // wide image sits at x 20.
        warningSprite.setPosition(240 - warningSprite.getWidth() >> 1, 274 - warningSprite.getHeight() >> 1);
        buttonPos[0] = (short)(gameState.offsetX + 80);
        buttonPos[1] = (short)(gameState.offsetX + 240 - 80);
        // Button centres sit 80 pixels in from each side; a 60 pixel wide button lands at offsetX
        // plus 50 and offsetX plus 130.
        buttonPos[0] = (short)(buttonPos[0] - buttonSprite.getWidth() / 2);
        buttonPos[1] = (short)(buttonPos[1] - buttonSprite.getWidth() / 2);
        // Both buttons sit 10 pixels below the warning image.
        buttonPos[2] = (short)(gameState.offsetY + warningSprite.getY() + warningSprite.getHeight() + 10);
    }

    public final boolean handleInput(int key, int code) {

        // Up and down block all handling. Left and right both toggle the choice, and fire selects
        // result 3.
        if ((key & GameCanvas.UP_PRESSED) == 0 && (key & GameCanvas.DOWN_PRESSED) == 0) {
            if ((key & GameCanvas.LEFT_PRESSED) != 0) {
                gameState.soundOn = !gameState.soundOn;
            } else if ((key & GameCanvas.RIGHT_PRESSED) != 0) {
                gameState.soundOn = !gameState.soundOn;
            } else if ((key & GameCanvas.FIRE_PRESSED) != 0) {
                state = 6;
                result = 3;
            }
        }

        // Always reports false, whatever key was handled.
        return false;
    }

    public final boolean update() {
        // Finishing is deferred to the next update after handleInput sets state 6.
        if (state != 2 && state == 6)
            finish();
        return false;
    }

    // 绘制
    public final boolean render( Graphics graphics ) {
        if (child != null) {
            child.render(graphics);
        } else {
            graphics.setColor(0, 0, 0);
            // Clears 240x320, taller than the 274 pixel view window.
            graphics.fillRect(0, 0, 240, 320);
            if (state == 2) {
                // 绘制警告图像
                layers.paint(graphics, gameState.offsetX, gameState.offsetY);

                // 绘制确认按钮
                buttonSprite.setPosition(buttonPos[0], buttonPos[2]);
                if (gameState.soundOn)
                    buttonSprite.setFrame(0);  // 确认按钮选中
                else
                    buttonSprite.setFrame(1);  // 确认按钮未选中
                buttonSprite.paint(graphics);

                // 绘制取消按钮
                buttonSprite.setPosition(buttonPos[1], buttonPos[2]);
                if (gameState.soundOn)
                    buttonSprite.setFrame(2);  // 取消按钮未选中
                else
                    buttonSprite.setFrame(3);  // 取消按钮选中
                buttonSprite.paint(graphics);

                // Keeps repainting for as long as the dialog is shown.
                MainCanvas.requestRepaint();
            }
        }
        return false;
    }

    private void finish() {
        // done is the inherited flag that isFinished reports.
        done = true;
    }

    public final boolean isFinished() {
        return done;
    }

    public final byte getResult() {
        return result;
    }

    public final void onStateChange( int stateId ) {

    }
}
