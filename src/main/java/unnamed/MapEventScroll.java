/*
 * Reads a projectile setup from the stream and, when setup runs, loads that projectile set into
 * the Stage and places its actor. Input, tick and render do nothing, and setup marks the effect
 * active and removable at once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MapEventScroll extends Effect {

    private String fileName = "";
    private byte mode = 0;
    private byte moveSpeed = 0;
    private byte range = 0;

    public MapEventScroll(DataInputStream dataStream) {
        load(dataStream);
    }

    private void load(DataInputStream dataStream) {
        try {
            fileName = dataStream.readUTF();
            mode = dataStream.readByte();
            moveSpeed = dataStream.readByte();
            range = dataStream.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // A zero speed becomes 1 after a message, also when the read failed before reaching the
        // speed.
        if (moveSpeed == 0) {
            System.out.println("AI setup error !");
            moveSpeed = 1;
        }
    }

    public final void handleKey(int keyCode, int key) {}

    public final void tick() {}

    public final void render(Graphics gc, int rootX, int rootY) {}

    public final void setup(GameMap gameMap, Stage stage) {
        stage.loadProjectileSet("/file/" + fileName);
        // The speed is copied to the projectile actor before it is positioned.
        stage.projectileActor.moveSpeed = moveSpeed;

        // Mode 0 starts five tiles (80 pixels) left of the view and mode 1 at 245, both on ground
        // line 100. Any other mode leaves the position unchanged.
        if (mode == 0) {
            stage.projectileActor.posX = (short)gameMap.getTileX(-GameMap.TILE * 5);
            stage.projectileActor.groundY = 100;
        } else if (mode == 1) {
            stage.projectileActor.posX = (short)gameMap.getTileX(245);
            stage.projectileActor.groundY = 100;
        }

        active = true;
        removable = true;
    }
}
