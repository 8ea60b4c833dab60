/*
 * Loads a role image from /images/roleimg/ and cuts it into w columns and h rows of frames, so a
 * 120x80 image with w 3 and h 2 gives 40x40 frames. A failed load leaves sprite null.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteEntry {

    public Sprite sprite;   // 精灵
    public String roleName; // 精灵资源文件名
    public byte state = 0;  // 状态
    public short age = 0;   // lookups since this entry was last used

    public SpriteEntry( String resPath, int w, int h ) {
        this.roleName = resPath;
        try {
            // 装载角色精灵图片
            Image originImg = Image.createImage("/images/roleimg/" + roleName);
            // 动态精灵
            sprite = new Sprite(originImg, originImg.getWidth() / w, originImg.getHeight() / h);
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }
}
