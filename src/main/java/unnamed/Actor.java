/*
 * Holds one fighter's loaded data, motion parameters and animation state, and draws it as a
 * sprite. The constructor reads a stream of name, collision boxes, a frame box table, eleven named
 * action lists and the actions themselves, then links each list to its Action objects and starts
 * idle action 0. Each update tick advances the current action's frames, counts down delay and
 * stateTimer, and returns to idle or flags removal when an action plays through. The set…Action
 * methods swap and restart the current action, and the setPath family fills motion fields that
 * lockFlags can protect until setPath clears them. paint places the sprite from shift, posY and
 * groundY plus the current frame's offsets.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Actor {

    public Sprite sprite = null;        // 精灵
    public String name;                 // 角色名
    public byte kind = 1;
    public byte group = 1;
    public byte alignment = 0;
    public byte mirror = 0;
    public byte startFrame = 0;

    public byte frameKey = 0;           // 帧数据表查找键

    public short bodyX = 0;             // 身体框X
    public short bodyY = 0;             // 身体框Y
    public short bodyW = 0;             // 身体框W
    public short bodyH = 0;             // 身体框H

    public short attackX = 0;           // 攻击框X
    public short attackY = 0;           // 攻击框Y
    public short attackW = 0;           // 攻击框W
    public short attackH = 0;           // 攻击框H

    public short hurtX = 0;             // 受击框X
    public short hurtY = 0;             // 受击框Y
    public short hurtW = 0;             // 受击框W
    public short hurtH = 0;             // 受击框H

    /**
     * Each row is one entry: column 0 is the key compared with frameKey, and columns 1 to 9 are
     * the box values that applyFrameBoxes copies in.
     */
    public short[][] frameTable;        // 帧数据表

    public byte moveSpeed = 1;          // 移动速度

    public boolean visible = true;      // 显示状态
    public boolean changed = false;
    public boolean facingRight = true;  // 是否朝向右边
    public boolean locked = false;
    public boolean frozen = false;      // 冰冻状态
    public long freezeEnd = 0;          // 冰冻结束时间

    public short delay = 0;             // 静止间隔
    public short flipOffset = 0;

    public short posX = 0;              // X坐标
    public short posY = 0;              // Y坐标
    public short groundY = 0;           // 地面坐标
    public short prevX = 0;
    public short prevY = 0;
    public short prevGroundY = 0;
    public short shift = 0;             // 偏移值

    public short tagX = 0;              // 标记坐标X
    public short tagY = 0;              // 标记坐标Y
    public short tagX2 = 0;             // 标记坐标X2
    public short tagY2 = 0;             // 标记坐标Y2

    /**
     * Each flag guards one motion field against setPathFull, setPathPartial and setPathDefault: 0
     * pathIndex, 1 pathSpeed, 2 targetX, 3 targetY, 4 targetZ, 5 frameTimer, 6 moveDelay, 7 angle.
     * setTargetY and setAngle set flags 3 and 7, and setPath clears all eight.
     */
    public boolean[] lockFlags = { false, false, false, false, false, false, false, false };
    public byte pathIndex = 0;
    public byte pathSpeed = 3;
    public short targetX = 0;
    public short targetY = 0;
    public short targetZ = 0;
    public short frameTimer = 0;        // 帧计时器
    public short moveDelay = 0;
    public short angle = 0;
    public short extraF = 0;
    public short extraG = 0;
    public short extraH = 0;

    public boolean skipTick = false;
    public short animIndex = 0;     // 当前帧索引
    public short frameTick = 0;
    public short loopCount = 0;

    public Action action;         // 当前显示的动作
    public Action[] idleActions;
    public Action[] walkActions;
    public Action[] jumpActions;
    public Action[] fallActions;
    public Action[] attackActions;
    public Action[] hurtActions;
    public Action[] guardActions;
    public Action[] skillActions;
    public Action[] dashActions;
    public Action[] deathActions;
    public Action[] specialActions;

    // Combat values: restoreActorState copies the first group from one actor to another.
    public int lives = 3;
    public int stateFlags = 0;
    public short health = 100, maxHealth = 100, healthCap = 100, baseHealth = 100;
    public short spriteFrame, spriteTime, moveType, animCount;
    public short strength = 0;          // half of it is added to each hit
    public short defence = 0;           // taken from each hit
    public short offsetY, speedX, speedY, gravity;
    /**
     * Hits add to stateTimer and it falls by one each tick; comboCount above zero makes every light
     * hit a launch.
     */
    public short stateTimer = 0, comboCount = 0;
    public int teamMask = 2;            // 1 player side, 2 enemy side; matched by attack masks
    public short minX, maxX, minY, maxY;
    public short accelA, accelB, scaleZ;
    public short ammo = 0;
    public byte weaponIndex = 0, aiPattern = 0, actionState = 0;
    public boolean dead = false, pendingRemove = false;
    /**
     * getEffects hands out this same Vector, so items callers add to it stay with the actor.
     */
    private Vector effects = new Vector();

    public Actor(DataInputStream dataStream, Stage stage) {
        readData(dataStream);
        // The sprite is fetched only after readData, because it needs the name, kind and group
        // just read.
        sprite = stage.getAnimatedSprite(name, kind, group);
    }

    private void readData(DataInputStream dataStream) {
        try {
            // The leading string is read and discarded; the field order below must match the
            // stream exactly.
            dataStream.readUTF();

            Vector[] vectors = null;
            String[] actionNames = null;
            Action[] actions = null;
            name = dataStream.readUTF();
            kind = dataStream.readByte();
            group = dataStream.readByte();
            startFrame = dataStream.readByte();
            frameKey = dataStream.readByte();
            bodyX = dataStream.readShort();
            bodyY = dataStream.readShort();
            bodyW = dataStream.readShort();
            bodyH = dataStream.readShort();
            attackX = dataStream.readShort();
            attackY = dataStream.readShort();
            // One short between attackY and attackW is read and skipped.
            dataStream.readShort();
            attackW = dataStream.readShort();
            attackH = dataStream.readShort();
            hurtX = dataStream.readShort();
            hurtY = dataStream.readShort();
            hurtW = dataStream.readShort();
            hurtH = dataStream.readShort();

            // The row count byte is read before the column count byte, and the table is filled row
            // by row; with zero rows the loop never touches frameTable[0].
            frameTable = new short[dataStream.readByte()][dataStream.readByte()];

            for (int i = 0; i < frameTable.length; ++i) {
                for (int j = 0; j < frameTable[0].length; ++j)
                    frameTable[i][j] = dataStream.readShort();
            }

            // Eleven lists of action names, one per category in the order of the switch below; a
            // count of zero or less leaves that category null, so its set…Action method does
            // nothing.
            vectors = new Vector[11];

            for (int i = 0; i < vectors.length; ++i) {
                short count;

                if ((count = dataStream.readByte()) > 0) {
                    vectors[i] = new Vector();

                    for (int j = 0; j < count; ++j)
                        vectors[i].addElement(dataStream.readUTF());
                }
            }

            byte count;
            // Each action is stored as its name followed by its Action data; a negative count
            // throws here and lands in the general catch, leaving every action array null.
            actionNames = new String[(count = dataStream.readByte())];
            actions = new Action[count];

            for (int i = 0; i < count; ++i) {
                actionNames[i] = dataStream.readUTF();
                actions[i] = new Action(dataStream);
            }

            for (int i = 0; i < vectors.length; ++i) {
                if (vectors[i] != null) {
                    Action[] actionsAry = new Action[vectors[i].size()];
                    for (int j = 0; j < vectors[i].size(); ++j) {

                        // The scan has no break, so if two actions share a name the later one
                        // wins, and a name with no match leaves a null slot in the category.
                        for (int k = 0; k < actionNames.length; ++k) {
                            if (actionNames[k].equals(vectors[i].elementAt(j)))
                                actionsAry[j] = actions[k];
                        }
                    }

                    switch (i) {
                        case 0:
                            idleActions = actionsAry;
                            break;
                        case 1:
                            walkActions = actionsAry;
                            break;
                        case 2:
                            jumpActions = actionsAry;
                            break;
                        case 3:
                            fallActions = actionsAry;
                            break;
                        case 4:
                            attackActions = actionsAry;
                            break;
                        case 5:
                            hurtActions = actionsAry;
                            break;
                        case 6:
                            guardActions = actionsAry;
                            break;
                        case 7:
                            skillActions = actionsAry;
                            break;
                        case 8:
                            dashActions = actionsAry;
                            break;
                        case 9:
                            deathActions = actionsAry;
                            break;
                        case 10:
                            specialActions = actionsAry;
                            break;
                        default:
                            break;
                    }
                }
            }

            // The actor starts on idle action 0 and the stream is closed here, so the caller
            // cannot read on past the actor; any exception skips both steps.
            setIdleAction(0);
            dataStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the frame at animIndex in the current action, so an action must already be set.
     */
    public final Vector getFrameList() {
        return action.getFrameList(animIndex);
    }

    public final void setTagPosition(int x, int y, int x2, int y2) {
        // Centers the tags on the sprite and lifts them by its height. A 40x60 sprite with x 100
        // and y 200 gives tagX 80 and tagY 150. tagY2 sits 5 above instead of 10 below.
        tagX = (short)(x - sprite.getWidth() / 2);
        tagY = (short)(y - sprite.getHeight() + 10);
        tagX2 = (short)(x2 - sprite.getWidth() / 2);
        tagY2 = (short)(y2 - sprite.getHeight() - 5);
    }

    /**
     * Saves the current position as the previous one and clears every lock flag first, so even a
     * negative pathIndex, which only prints a message, still unlocks. A valid index restarts
     * frameTimer at 0 and leaves the other motion fields as they were.
     */
    public final void setPath(int pathIndex) {
        prevX = posX;
        prevY = posY;
        prevGroundY = groundY;
        lockFlags[0] = false;
        lockFlags[1] = false;
        lockFlags[2] = false;
        lockFlags[3] = false;
        lockFlags[4] = false;
        lockFlags[5] = false;
        lockFlags[6] = false;
        lockFlags[7] = false;

        if (pathIndex > -1) {
            this.pathIndex = (byte)pathIndex;
            frameTimer = 0;
        } else {
            System.out.println("Role : setPath Error !");
        }
    }

    /**
     * The second to fifth arguments fill pathSpeed, targetX, targetY and targetZ in that order,
     * frameTimer is reset to 0, and the last two fill moveDelay and angle; each field is written
     * only while its lock flag is clear, and no lock is cleared here.
     */
    public final void setPathFull(int pathIndex, int targetX, int targetY, int targetZ, int frameTimer, int moveDelay, int angle) {
        prevX = posX;
        prevY = posY;
        prevGroundY = groundY;
        if (pathIndex >= 0) {
            if (!lockFlags[0])
                this.pathIndex = (byte)pathIndex;
            if (!lockFlags[1])
                pathSpeed = (byte)targetX;
            if (!lockFlags[2])
                this.targetX = (short)targetY;
            if (!lockFlags[3])
                this.targetY = (short)targetZ;
            if (!lockFlags[4])
                this.targetZ = (short)frameTimer;
            if (!lockFlags[5])
                this.frameTimer = 0;
            if (!lockFlags[6])
                this.moveDelay = (short)moveDelay;
            if (!lockFlags[7])
                this.angle = (short)angle;
        } else {
            System.out.println("Role : setPath Error !");
        }
    }

    /**
     * Works like setPathFull without the angle argument; angle and its lock are left alone.
     */
    public final void setPathPartial(int pathIndex, int targetX, int targetY, int targetZ, int frameTimer, int moveDelay) {
        prevX = posX;
        prevY = posY;
        prevGroundY = groundY;
        if (pathIndex >= 0) {
            if (!lockFlags[0])
                this.pathIndex = (byte)pathIndex;
            if (!lockFlags[1])
                pathSpeed = (byte)targetX;
            if (!lockFlags[2])
                this.targetX = (short)targetY;
            if (!lockFlags[3])
                this.targetY = (short)targetZ;
            if (!lockFlags[4])
                this.targetZ = (short)frameTimer;
            if (!lockFlags[5])
                this.frameTimer = 0;
            if (!lockFlags[6])
                this.moveDelay = (short)moveDelay;
        } else {
            System.out.println("Role : setPath Error !");
        }
    }

    /**
     * Always selects path type 1 and sets frameTimer to 1 rather than 0; the three arguments fill
     * targetZ, moveDelay and angle in that order, each only while its lock is clear, and
     * pathSpeed, targetX and targetY keep their values.
     */
    public final void setPathDefault(int targetZ, int frameTimer, int moveDelay) {
        prevX = posX;
        prevY = posY;
        prevGroundY = groundY;
        if (!lockFlags[0])
            pathIndex = 1;
        if (!lockFlags[4])
            this.targetZ = (short)targetZ;
        if (!lockFlags[5])
            this.frameTimer = 1;
        if (!lockFlags[6])
            this.moveDelay = (short)frameTimer;
        if (!lockFlags[7])
            this.angle = (short)moveDelay;
    }

    public final void setPosX(int posX) {
        this.posX = (short)posX;
    }

    public final void setPosY(int posY) {
        this.posY = (short)posY;
    }

    public final void setGroundY(int groundY) {
        this.groundY = (short)groundY;
    }

    public final void setShift(int shift) {
        this.shift = (short)shift;
    }

    public final void refreshSprite(int index) {
        sprite.getHeight();
    }

    /**
     * Ground line plus sprite height, e.g. groundY 100 with a 60 pixel tall sprite gives 160.
     */
    public final short getBottomY() {
        return (short)(groundY + sprite.getHeight());
    }

    /**
     * Pins targetY: lock flag 3 keeps it through the setPathFull family until the next setPath
     * call, which every action switch except walk and special makes.
     */
    public final void setTargetY(int targetY) {
        this.targetY = (short)targetY;
        lockFlags[3] = true;
    }

    /**
     * Pins angle the same way as setTargetY, through lock flag 7.
     */
    public final void setAngle(int angle) {
        this.angle = (short)angle;
        lockFlags[7] = true;
    }

    /**
     * duration is in milliseconds from now; update lifts the freeze once the clock passes
     * freezeEnd, so an actor that is not updated stays frozen.
     */
    public final void freezeFor(int duration) {
        frozen = true;
        freezeEnd = duration + System.currentTimeMillis();
    }

    /**
     * Runs on every update tick that is not skipped, even while frozen, since it is what ends the
     * freeze.
     */
    private void updateFreeze() {
        if (frozen && System.currentTimeMillis() >= freezeEnd)
            frozen = false;

    }

    /**
     * Copies the values of each row whose key equals frameKey; if several rows match the last
     * wins, and with no match the boxes keep their values. Columns 1 to 9 go to attackY, bodyY,
     * bodyH, attackW, attackH and the four hurt box values, so rows need at least ten columns, and
     * bodyX and bodyW end up copies of bodyY and bodyH.
     */
    public final void applyFrameBoxes() {
        for (int i = 0; i < frameTable.length; ++i) {
            for (int j = 0; j < frameTable[0].length; ++j) {
                if (frameTable[i][0] == frameKey) {
                    attackY = frameTable[i][1];
                    bodyY = frameTable[i][2];
                    bodyH = frameTable[i][3];
                    attackW = frameTable[i][4];
                    attackH = frameTable[i][5];
                    hurtX = frameTable[i][6];
                    hurtY = frameTable[i][7];
                    hurtW = frameTable[i][8];
                    hurtH = frameTable[i][9];

                    bodyX = bodyY;
                    bodyW = bodyH;
                }
            }
        }
    }

    public final void update() {
        dead = health <= 0;
        // The dead take no more decisions: Stage asks the AI at delay 0.
        if (dead && delay < 2)
            delay = 2;
        // A pending skipTick swallows one whole tick: no frame advance, no countdowns and no
        // freeze check.
        if (skipTick) {
            skipTick = false;
        } else {
            // While frozen, animation, delay and stateTimer all hold still.
            if (!frozen) {
                // A frame shows for duration plus one ticks: with duration 2, frameTick reads 0,
                // 1, then 2, and on that third tick the frame advances.
                if (frameTick++ >= action.getFrame(animIndex).duration) {
                    frameTick = 0;

                    // animIndex is compared before it is raised, so stepping past the last frame
                    // wraps to 0; an idle action then keeps looping, because setIdleAction ignores
                    // the action already shown.
                    if (animIndex++ >= action.frames.length - 1) {
                        animIndex = 0;
                        // A played-through action gives way to standing, or, for a dead actor, to
                        // removal.
                        pendingRemove = dead;
                        if (!dead)
                            setIdleAction(weaponIndex);
                    }
                }

                // delay counts down once per unfrozen tick and stays at 0; a motion ends with it.
                if (--delay < 0)
                    delay = 0;
                if (delay == 0)
                    pathIndex = 0;
                if (stateTimer > 0)
                    stateTimer--;
            }

            updateFreeze();
        }
    }

    /**
     * Ignores a request for the action already shown, so the idle loop is not restarted; otherwise
     * it clears motion and locks through setPath(0) and starts at frame 0. loop must be a valid
     * index into idleActions.
     */
    public final void setIdleAction(int loop) {
        if (idleActions != null && action != idleActions[loop]) {
            setPath(0);
            action = idleActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    /**
     * Unlike most switches this keeps the current path and locks, so a motion already under way
     * continues while the walk plays; it does not set changed.
     */
    public final void setWalkAction(int loop) {
        if (walkActions != null && action != walkActions[loop]) {
            action = walkActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    /**
     * The only switch that checks loop against the array length; an out of range jump index is
     * ignored.
     */
    public final void setJumpAction(int loop) {
        if (jumpActions != null && loop < jumpActions.length && action != jumpActions[loop]) {
            setPath(0);

            changed = true;

            action = jumpActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    public final void setFallAction(int loop) {
        if (fallActions != null && action != fallActions[loop]) {
            setPath(0);

            changed = true;

            action = fallActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    public final void setAttackAction(int loop) {
        if (attackActions != null && action != attackActions[loop]) {
            setPath(0);
            action = attackActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    /**
     * There is no check against the current action, so each hit restarts the hurt animation from
     * its first frame.
     */
    public final void setHurtAction(int loop) {
        if (hurtActions != null) {
            setPath(0);

            changed = true;

            action = hurtActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    public final void setGuardAction(int loop) {
        if (guardActions != null && action != guardActions[loop]) {
            setPath(0);

            changed = true;

            action = guardActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    public final void setSkillAction(int loop) {
        if (skillActions != null && action != skillActions[loop]) {
            setPath(0);

            changed = true;

            action = skillActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    public final void setDashAction(int loop) {
        if (dashActions != null && action != dashActions[loop]) {
            setPath(0);

            changed = true;

            action = dashActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    public final void setDeathAction(int loop) {
        if (deathActions != null && action != deathActions[loop]) {
            setPath(0);

            changed = true;

            action = deathActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    /**
     * Keeps the current path like setWalkAction, but does set changed.
     */
    public final void setSpecialAction(int loop) {
        if (specialActions != null && action != specialActions[loop]) {
            changed = true;

            action = specialActions[loop];
            animIndex = 0;
            frameTick = 0;
        }
    }

    /**
     * The argument is the new facing, true for right; the transform changes only when the facing
     * does, and flipOffset is reset only on turning right.
     */
    public final void setFacingRight(boolean flipped) {
        if (facingRight != flipped) {
            facingRight = flipped;

            if (facingRight) {
                sprite.setTransform(Sprite.TRANS_NONE);
                flipOffset = 0;
            } else {
                sprite.setTransform(Sprite.TRANS_MIRROR);
            }
        }
    }

    public final void paint(Graphics gc, int rootX, int rootY) {
        // Drawing is skipped unless shift lies strictly between -200 and 400; the horizontal
        // position comes from shift, not posX.
        if (visible && (shift > -200 && shift < 400)) {
            FrameData frame = action.frames[animIndex];

            // 设置朝向
            if (facingRight) {
                sprite.setTransform(Sprite.TRANS_NONE);
            } else {
                sprite.setTransform(Sprite.TRANS_MIRROR);
            }

            // For example rootX 0, shift 50, flipOffset 0 and a frame offset of -20 put the sprite
            // at x 30; y adds posY and groundY, the same sum getDepth returns.
            sprite.setPosition(rootX + shift + flipOffset + frame.getOffsetX(), rootY + posY + groundY + frame.getOffsetY());
            sprite.setFrame(frame.spriteFrame);
            sprite.paint(gc);
        }
    }

    public final void setBounds(int left, int top, int right, int bottom) {
        minX = (short)left;
        minY = (short)top;
        maxX = (short)right;
        maxY = (short)bottom;
    }

    /**
     * Clamps to minY..maxY from setBounds: with bounds 50 and 150, y 200 gives 150 and y 10 gives
     * 50. If minY exceeds maxY the result is always maxY.
     */
    public final void clampY(int y) {
        setPosY(Math.min(Math.max(y, minY), maxY));
    }

    public final int getDepth() {
        return posY + groundY;
    }

    /**
     * The z coordinate is kept in groundY.
     */
    public final void setPosZ(int z) {
        setGroundY(z);
    }

    /**
     * Starts a motion from the current position: path type 1 moves straight at speed pixels a tick
     * toward direction, in tenths of a turn (0 right, 9 down, 18 left, 27 up). It lasts six ticks,
     * past the next input poll, unless the caller sets delay.
     */
    public final void setMotion(int speed, int type, int direction) {
        setPath(type);
        pathSpeed = (byte)speed;
        targetX = (short)direction;
        moveDelay = 1;
        delay = 6;
    }

    /**
     * Knocks the actor toward direction, fast at first and slowing down (path type 2); a stun set
     * before keeps it going longer.
     */
    public final void setKnockback(int direction) {
        setPath(2);
        angle = 0;
        pathSpeed = 6;
        targetY = -1;
        targetX = (short)direction;
        moveDelay = 1;
        delay = (short)Math.max(delay, 8);
    }

    /**
     * Overwrites delay outright, while setKnockback only raises it, so calling this first
     * lengthens a knockback and calling it after replaces its length.
     */
    public final void setStunTimer(int ticks) {
        delay = (short)ticks;
    }

    public final void setFrameIndex(int index) {
        animIndex = (short)index;
        frameTick = 0;
    }

    /**
     * Replaces all flags at once rather than adding to them.
     */
    public final void setHitFlag(int flags) {
        stateFlags = flags;
    }

    /**
     * Revives the actor at full health and clears delay and stateTimer; the idle action restarts
     * only if a different action was shown.
     */
    public final void resetState() {
        health = maxHealth;
        dead = false;
        delay = 0;
        stateTimer = 0;
        setIdleAction(weaponIndex);
    }

    public final Vector getEffects() {
        return effects;
    }

    /**
     * SpriteEntry slices the image into kind columns and group rows, so a 120x80 image with kind 3
     * and group 2 gives 40x40 frames.
     */
    public final void loadSprite() {
        sprite = new SpriteEntry(name, kind, group).sprite;
    }
}
