package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The {@code Stage} class represents the core container for the game's runtime state.
 * It manages all actors (main, enemy, projectile), sprites (animated, static, tiled),
 * collision detection, motion resolution, and phase state.
 * <p>
 * It acts as the central hub for updating the entity list each frame, applying AI
 * and synchronizing actors with the world map.
 */
public final class Stage {

    /**
     * The starting phase is two above the configured base phase; resetPhase copies this into
     * currentPhase.
     */
    public byte phase = 0, initialPhase = (byte) (GameConfig.BASE_PHASE + 2);
    public byte currentPhase = 0;
    public short boundLeft = 0, boundTop = 0, boundRight = 0, boundBottom = 0;
    public AiContext interpolator = null;
    public ActorAi actorBrain = null;
    public boolean hitOccurred = false,
            outOfLives = false;
    public Actor mainActor, enemyActor, projectileActor, lastHitter;
    /**
     * All the primary player-controlled actors in the scene.
     */
    public Vector mainActors, enemyActors, projectiles,
            activeActors, animatedSprites, staticSprites, tiledSprites;
    private Random random;

    /**
     * Constructs a new {@code Stage} instance and initializes all internal data structures,
     * including collections for actors and sprite containers.
     */
    public Stage() {
        this.random = new Random();
        this.interpolator = new AiContext();
        this.actorBrain = new ActorAi();
        this.mainActors = new Vector();
        this.enemyActors = new Vector();
        this.projectiles = new Vector();
        this.activeActors = new Vector();
        this.animatedSprites = new Vector();
        this.staticSprites = new Vector();
        this.tiledSprites = new Vector();
    }

    /**
     * Sets the boundary limits that are passed to loaded actors.
     *
     * @param left   Minimum x-boundary.
     * @param top    Minimum y-boundary.
     * @param right  Maximum x-boundary.
     * @param bottom Maximum y-boundary.
     */
    public final void setBounds(int left, int top, int right, int bottom) {
        // Bounds are narrowed to short, so values outside the short range wrap rather than clamp.
        boundLeft = (short) left;
        boundTop = (short) top;
        boundRight = (short) right;
        boundBottom = (short) bottom;
    }

    /**
     * Loads a primary player actor into the stage from raw data.
     *
     * @param resourcePath Path to the actor resource file.
     */
    public final void loadMainSet(String resourcePath) {
        Actor actor = null;
        try {
            DataInputStream stream =
                    new DataInputStream(getClass().getResourceAsStream(resourcePath));
            actor = new Actor(stream, this);
            mainActors.addElement(actor);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Runs outside the try block, so if the resource is missing or its parsing throws, actor
        // is still null and this line throws NullPointerException.
        actor.setBounds(boundLeft, boundTop, boundRight, boundBottom);
        // The most recently loaded actor becomes the default main actor; earlier ones stay in
        // mainActors.
        mainActor = actor;
    }

    /**
     * Restores an actor's state from another instance.
     *
     * @param source Source actor to copy from.
     * @param index  Index of the target actor in the main set.
     */
    public final void restoreActorState(Actor source, int index) {
        // An index past the end leaves mainActor and all state unchanged without reporting it.
        if (index < mainActors.size()) {
            mainActor = (Actor) mainActors.elementAt(index);
            mainActor.lives = source.lives;
            mainActor.stateFlags = source.stateFlags;
            mainActor.health = source.health;
            mainActor.spriteFrame = source.spriteFrame;
            mainActor.spriteTime = source.spriteTime;
            mainActor.moveType = source.moveType;
            mainActor.animIndex = source.animIndex;
            mainActor.animCount = source.animCount;
            mainActor.strength = source.strength;
            mainActor.defence = source.defence;
            mainActor.offsetY = source.offsetY;
            mainActor.speedX = source.speedX;
            mainActor.speedY = source.speedY;
            mainActor.gravity = source.gravity;
        }
    }

    /**
     * Loads an enemy actor into the stage.
     *
     * @param resourcePath Path to the enemy resource file.
     */
    public final void loadEnemySet(String resourcePath) {
        Actor actor = null;

        try {
            DataInputStream stream =
                    new DataInputStream(getClass().getResourceAsStream(resourcePath));
            actor = new Actor(stream, this);
            enemyActors.addElement(actor);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // As with main actors, a failed load leaves actor null and this call throws.
        actor.setBounds(boundLeft, boundTop, boundRight, boundBottom);
        enemyActor = actor;
    }

    /**
     * Loads a projectile actor into the stage.
     *
     * @param resourcePath Path to the projectile resource file.
     */
    public final void loadProjectileSet(String resourcePath) {
        Actor actor = null;

        try {
            DataInputStream stream =
                    new DataInputStream(getClass().getResourceAsStream(resourcePath));
            actor = new Actor(stream, this);
            projectiles.addElement(actor);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // As with main actors, a failed load leaves actor null and this call throws.
        actor.setBounds(boundLeft, boundTop, boundRight, boundBottom);
        projectileActor = actor;
    }

    /**
     * Gets or creates an animated sprite. Entries that do not match are aged.
     *
     * @param spritePath Resource path.
     * @param frameCount Number of frames.
     * @param loop       Second sprite setting passed to the entry.
     * @return The sprite instance.
     */
    public final Sprite getAnimatedSprite(String spritePath, int frameCount, int loop) {
        // Every entry scanned before the match ages by one, so entries later in the list than the
        // match are not aged on that call.
        for (int index = 0; index < animatedSprites.size(); index++) {
            SpriteEntry entry = (SpriteEntry) animatedSprites.elementAt(index);

            if (entry.roleName.equals(spritePath)) {
                // A hit resets the age, marking the entry as recently used.
                entry.age = 0;
                return entry.sprite;
            } else {
                entry.age++;
            }
        }

        // On a miss the new entry is appended, so the lookup cost grows linearly with the cache
        // size.
        animatedSprites.addElement(new SpriteEntry(spritePath, frameCount, loop));
        return ((SpriteEntry) animatedSprites.lastElement()).sprite;
    }

    /**
     * Clears all animated sprites from the stage.
     */
    public final void clearAnimatedSprites() {
        animatedSprites.removeAllElements();
    }

    /**
     * Gets or creates a static sprite.
     *
     * @param spritePath Resource path.
     * @return The sprite instance.
     */
    public final Sprite getStaticSprite(String spritePath) {
        for (int i = 0; i < staticSprites.size(); i++) {
            SpriteEntry entry = (SpriteEntry) staticSprites.elementAt(i);

            if (entry.roleName.equals(spritePath)) {
                return entry.sprite;
            }
        }

        // Static sprites are cached as single-frame entries keyed by path; no entry is ever aged
        // or evicted here.
        staticSprites.addElement(new SpriteEntry(spritePath, 1, 1));
        return ((SpriteEntry) staticSprites.lastElement()).sprite;
    }

    /**
     * Clears all static sprites.
     */
    public final void clearStaticSprites() {
        if (staticSprites.size() > 0) {
            staticSprites.removeAllElements();
        }
    }

    /**
     * Gets or creates a three-frame sprite.
     *
     * @param spritePath Path to the sprite.
     * @return The sprite, or null for a null or empty path.
     */
    public final Sprite getTiledSprite(String spritePath) {
        // A null or empty path yields null instead of a cache entry, so callers must handle a null
        // sprite.
        if (spritePath != null && spritePath.length() != 0) {
            for (int i = 0; i < tiledSprites.size(); i++) {
                SpriteEntry entry = (SpriteEntry) tiledSprites.elementAt(i);

                if (entry.roleName.equals(spritePath)) {
                    return entry.sprite;
                }
            }

            // Tiled sprites always load with three frames regardless of the image.
            tiledSprites.addElement(new SpriteEntry(spritePath, 3, 1));
            return ((SpriteEntry) tiledSprites.lastElement()).sprite;
        }

        return null;
    }

    /**
     * Clears all tiled sprites.
     */
    public final void clearTiledSprites() {
        if (tiledSprites.size() > 0) {
            tiledSprites.removeAllElements();
        }
    }

    /**
     * Resets the phase index to the initial phase.
     */
    public final void resetPhase() {
        currentPhase = initialPhase;
    }

    /**
     * Draws all active actors in the current frame.
     *
     * @param graphics Graphics context.
     * @param offset   Draw offset, passed for both axes.
     */
    public final void paintActors(Graphics graphics, int offset) {
        Actor actor;

        for (int i = 0; i < activeActors.size(); i++) {
            actor = (Actor) activeActors.elementAt(i);
            actor.paint(graphics, offset, offset);
        }
    }

    /**
     * Updates all actors and resolves collisions.
     *
     * @param map      Game map for boundary context.
     * @param graphics Graphics context (unused).
     * @return true if a hit occurred or a main actor respawned.
     */
    public final boolean updateAndCheckHit(GameMap map, Graphics graphics) {
        // Collisions are resolved against the previous frame's sorted list before that list is
        // rebuilt below, so hits use last frame's positions.
        hitOccurred = false;
        resolveCollisions(activeActors);
        // Cleared so insertSorted can rebuild the draw order from every group in this frame.
        activeActors.removeAllElements();
        Actor actor;
        int count = 0;

        if (mainActors != null && mainActors.size() > 0) {
            for (count = 0; count < mainActors.size(); count++) {
                actor = (Actor) mainActors.elementAt(count);
                dispatchTriggers(actor);
                actor.update();

                if (actor.pathIndex > 0 && !actor.dead) {
                    applyMotion(actor, false, map);
                }

                // Ground height is looked up by posX, and posY is then clamped against it.
                actor.setGroundY(map.getTileHeight(actor.posX));
                actor.clampY(actor.posY);
                actor.setShift(actor.posX - map.viewX);
                insertSorted(actor);
            }
        }

        if (enemyActors != null && enemyActors.size() > 0) {
            for (count = 0; count < enemyActors.size(); count++) {
                actor = (Actor) enemyActors.elementAt(count);
                dispatchTriggers(actor);
                actor.update();

                // Enemies re-decide only when their AI timer reaches zero, always targeting the
                // first main actor; an empty mainActors list makes this throw.
                if (actor.delay == 0) {
                    actorBrain.decideAction(actor, (Actor) mainActors.elementAt(0), interpolator);
                }

                if (actor.pathIndex > 0 && !actor.dead) {
                    // True here lets enemies move without the minX/maxX limits that main actors
                    // get.
                    applyMotion(actor, true, map);
                }

                actor.setGroundY(map.getTileHeight(actor.posX));
                actor.clampY(actor.posY);
                actor.setShift(actor.posX - map.viewX);
                insertSorted(actor);
            }
        }

        if (projectiles != null && projectiles.size() > 0) {
            for (count = 0; count < projectiles.size(); count++) {
                actor = (Actor) projectiles.elementAt(count);
                dispatchTriggers(actor);
                actor.update();

                if (actor.delay == 0) {
                    // Projectiles use the same AI path as enemies and likewise need at least one
                    // main actor.
                    actorBrain.decideAction(actor, (Actor) mainActors.elementAt(0), interpolator);
                }

                if (actor.pathIndex > 0 && !actor.dead) {
                    applyMotion(actor, true, map);
                }

                actor.setGroundY(map.getTileHeight(actor.posX));
                actor.clampY(actor.posY);
                actor.setShift(actor.posX - map.viewX);
                insertSorted(actor);
            }
        }

        // Runs after every group is inserted so removals see the full active list for this frame.
        removeDeadActors(map);
        return hitOccurred;
    }

    /**
     * Removes any dead actors and decrements lives if needed.
     *
     * @param map Map used to reposition a respawned main actor.
     */
    private void removeDeadActors(GameMap map) {
        Actor actor;
        for (int i = 0; i < activeActors.size(); i++) {
            actor = (Actor) activeActors.elementAt(i);

            if (actor.pendingRemove) {
                if (mainActors.contains(actor)) {
                    // A main actor with lives left is respawned in place and kept; with none left
                    // only outOfLives is set, and the actor still passes through the removal steps
                    // below.
                    if (actor.lives > 0) {
                        actor.lives--;
                        actor.resetState();
                        actor.facingRight = true;
                        // The respawn x comes from the map with a -60 argument, so placement
                        // follows the map's current offset.
                        actor.setPosX(map.getTileX(-60));
                        actor.setMotion(2, 1, 0);
                        actor.setHitFlag(0);
                        actor.actionState = 0;
                        // Clearing the flag means the restart from index 0 below does not pick
                        // this actor up again.
                        actor.pendingRemove = false;
                        // Respawning counts as a hit so the caller's return value also signals it.
                        hitOccurred = true;
                    } else {
                        outOfLives = true;
                    }
                }

                // Main actors are not removed from mainActors here, only from the enemy,
                // projectile and active lists.
                enemyActors.removeElement(actor);
                projectiles.removeElement(actor);
                activeActors.removeElement(actor);

                if (actor.equals(enemyActor)) {
                    enemyActor = null;
                }

                if (actor.equals(projectileActor)) {
                    projectileActor = null;
                }

                if (enemyActors.size() == 0 && projectiles.size() == 0) {
                    lastHitter = null;
                }

                // Restarting the scan after each change keeps removals from skipping the element
                // that shifted into this slot; with the loop's increment the next check starts at
                // index 0.
                i = -1;
            }
        }
    }

    /**
     * Resolves all damage and collisions between actors.
     *
     * @param actors Current active actor list.
     */
    private void resolveCollisions(Vector actors) {
        Actor attackerActor;
        FrameData attackFrame;
        byte attackMode;

        for (int i = 0; i < actors.size(); i++) {
            attackerActor = (Actor) actors.elementAt(i);
            // The attack mode comes from the attacker's current frame; kind 1 frames deal no hits.
            attackFrame = attackerActor.action.frames[attackerActor.animIndex];
            attackMode = attackFrame.kind;

            if (attackMode != 1) {
                short hitboxLeft = (short) (attackerActor.posX + attackFrame.hitLeft),
                        hitboxTop = (short) (attackerActor.posY + attackFrame.hitTop),
                        attackCenterX = (short) (attackerActor.posX + attackFrame.getCenterX());

                if (!attackerActor.facingRight) {
                    // When facing left the hitbox is mirrored across the sprite width. For width
                    // 40, hitLeft 5 and hitWidth 10, it starts at posX + 25.
                    hitboxLeft = (short) (attackerActor.posX + (attackerActor.sprite.getWidth() - attackFrame.hitLeft - attackFrame.hitWidth));
                }

                for (int count = 0; count < actors.size(); count++) {
                    // An actor never hits itself; all other pairs are tested in both directions.
                    if (i != count) {
                        Actor targetActor = (Actor) actors.elementAt(count);
                        byte actorGroup = targetActor.action.frames[targetActor.animIndex].group;

                        // A hit needs an overlap between the attacker's attack mask and the
                        // target's team mask, and the target's frame must not be group 1.
                        if ((attackFrame.attackMask & targetActor.teamMask) != 0 && actorGroup != 1) {
                            FrameData targetFrame = targetActor.action.frames[targetActor.animIndex];
                            short damage = 0;
                            short targetCenterX = (short) (targetActor.posX + targetFrame.getCenterX());
                            short targetCenterY = (short) (targetActor.posY + targetFrame.getCenterY());

                            if (!targetActor.facingRight) {
                                // Mirrors the target centre the same way as the attacker hitbox
                                // when the target faces left.
                                targetCenterX = (short) (targetActor.posX + targetActor.sprite.getWidth() - targetFrame.getCenterX());
                            }

                            // Check if target is within hitbox
                            if (targetCenterX >= hitboxLeft
                                    && targetCenterX <= hitboxLeft + attackFrame.hitWidth
                                    && targetCenterY >= hitboxTop
                                    && targetCenterY <= hitboxTop + attackFrame.hitHeight) {

                                // Damage formula
                                switch (attackMode) {
                                    case 2:
                                    case 4:
                                    case 5:
                                        // Damage grows with the action's base damage and half the
                                        // attacker's strength and drops by the target's defence. For
                                        // base damage 20, strength 10 and defence 5, the damage is 20.
                                        damage = (short) (attackerActor.action.baseDamage + attackerActor.strength / 2 - targetActor.defence);
                                        break;
                                    case 3:
                                    case 6:
                                    case 7:
                                        damage = (short) (attackerActor.action.baseDamage + attackerActor.strength / 2 - targetActor.defence);
                                        break;
                                }

                                // Group 3 targets take half damage
                                if (actorGroup == 3) {
                                    // An arithmetic shift, so odd damage rounds down and negative
                                    // damage stays negative.
                                    damage >>= 1;
                                }

                                hitOccurred = true;

                                // Only non-main targets are recorded as the last actor hit.
                                if (!mainActors.contains(targetActor)) {
                                    lastHitter = targetActor;
                                }

                                // A lethal hit sets health to exactly zero and plays a knockdown
                                // frame chosen by which side the attacker is on.
                                if (damage >= targetActor.health) {
                                    targetActor.freezeFor(150);
                                    attackerActor.freezeFor(150);
                                    targetActor.setDeathAction(
                                            randomBetween(0, targetActor.deathActions.length - 1));
                                    if (targetCenterX > attackCenterX) {
                                        targetActor.setKnockback(0);
                                    } else {
                                        targetActor.setKnockback(18);
                                    }
                                    targetActor.stateTimer = 0;
                                    targetActor.health = 0;
                                } else {
                                    if (targetFrame.group == 4) {
                                        // Group 4 targets take damage only while stateTimer is
                                        // below 100, and setting it to 104 blocks further hits
                                        // until it falls below 100 again.
                                        if (targetActor.stateTimer < 100) {
                                            targetActor.health -= damage;
                                            targetActor.freezeFor(150);
                                            attackerActor.freezeFor(150);
                                            targetActor.stateTimer = 104;
                                        }
                                    } else {
                                        targetActor.health -= damage;
                                        targetActor.freezeFor(150);
                                        attackerActor.freezeFor(150);

                                        // Reaction depends on the attack kind
                                        if (attackFrame.kind != 4 && attackFrame.kind != 6) {
                                            if (attackFrame.kind == 5 || attackFrame.kind == 7) {
                                                targetActor.setFallAction(0);
                                                targetActor.setStunTimer(50);

                                                if (targetCenterX > attackCenterX) {
                                                    targetActor.setKnockback(34);
                                                } else {
                                                    targetActor.setKnockback(21);
                                                }

                                                targetActor.stateTimer = 0;
                                            } else {
                                                // Each light hit adds 100, so the third hit within
                                                // the timer reaches the 250 threshold and knocks the
                                                // target down.
                                                targetActor.stateTimer += 100;

                                                if (targetActor.comboCount > 0) {
                                                    targetActor.setFallAction(0);
                                                    if (targetCenterX > attackCenterX) {
                                                        targetActor.setKnockback(33);
                                                    } else {
                                                        targetActor.setKnockback(22);
                                                    }
                                                } else if (targetActor.stateTimer >= 250) {
                                                    targetActor.setFallAction(0);
                                                    if (targetCenterX > attackCenterX) {
                                                        targetActor.setKnockback(0);
                                                    } else {
                                                        targetActor.setKnockback(18);
                                                    }

                                                    targetActor.stateTimer = 0;
                                                } else {
                                                    // Non-knockdown light hits set the idle state; only
                                                    // main actors also get the flinch animation.
                                                    targetActor.setHurtAction(0);

                                                    if (mainActors.contains(targetActor)) {
                                                        if (targetCenterX > attackCenterX) {
                                                            targetActor.setMotion(
                                                                    2,
                                                                    1,
                                                                    0);
                                                        } else {
                                                            targetActor.setMotion(
                                                                    2,
                                                                    1,
                                                                    18);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            targetActor.setFallAction(0);
                                            targetActor.setStunTimer(35);

                                            if (targetCenterX > attackCenterX) {
                                                targetActor.setKnockback(33);
                                            } else {
                                                targetActor.setKnockback(22);
                                            }

                                            targetActor.stateTimer = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts an actor into the active list sorted by visual depth.
     *
     * @param actor Actor to insert.
     */
    private void insertSorted(Actor actor) {
        int count;

        if (activeActors.size() == 0) {
            activeActors.addElement(actor);
            return;
        } else {
            Actor currentActor;
            // size is captured once, but the last-element test reads the live size, which is the
            // same until the insert that ends the loop.
            int size = activeActors.size();

            for (count = 0; count < size; count++) {
                currentActor = (Actor) activeActors.elementAt(count);

                // Using <= puts a new actor before existing actors of equal depth, so later groups
                // draw before earlier ones at the same depth.
                if (actor.getDepth() <= currentActor.getDepth()) {
                    activeActors.insertElementAt(actor, count);
                    return;
                } else if (count == activeActors.size() - 1) {
                    activeActors.addElement(actor);
                    return;
                }
            }
        }
    }

    /**
     * Applies movement logic based on actor behavior.
     *
     * @param actor     Target actor.
     * @param isEnemy   Whether the actor moves without the horizontal limits.
     * @param map       Game map.
     */
    private void applyMotion(Actor actor, boolean isEnemy, GameMap map) {
        // The map x at the view's left edge, computed once per call and added to the x limits, so
        // the horizontal clamp follows the view.
        int viewLeft = map.getTileX(0);
        switch (actor.pathIndex) {
            case 1:
                actor.angle = AiContext.steadyDistance(actor.pathSpeed, actor.frameTimer);

                if (isEnemy) {
                    actor.setPosX(interpolator.moveX(actor.prevX, actor.angle, actor.targetX));
                } else {
                    actor.setPosX(Math.max(
                            interpolator.moveX(actor.prevX, actor.angle, actor.targetX),
                            actor.minX + viewLeft));
                    // The upper clamp reads posX, the value just set by the lower one.
                    actor.setPosX(Math.min(actor.posX, actor.maxX + viewLeft));
                }

                // Clamped to minY first and then to maxY, so maxY wins if the range is inverted.
                actor.setPosY(Math.max(
                        interpolator.moveY(actor.prevY, actor.angle, actor.targetX), actor.minY));
                actor.setPosY(Math.min(actor.posY, actor.maxY));
                break;
            case 2:
                actor.angle = AiContext.slowingDistance(
                        actor.angle,
                        actor.targetY,
                        actor.pathSpeed,
                        actor.frameTimer);

                if (isEnemy) {
                    actor.setPosX(interpolator.moveX(actor.prevX, actor.angle, actor.targetX));
                } else {
                    actor.setPosX(Math.max(
                            interpolator.moveX(actor.prevX, actor.angle, actor.targetX),
                            actor.minX + viewLeft));
                    actor.setPosX(Math.min(actor.posX, actor.maxX + viewLeft));
                }

                actor.setPosY(Math.max(
                        interpolator.moveY(actor.prevY, actor.angle, actor.targetX), actor.minY));
                actor.setPosY(Math.min(actor.posY, actor.maxY));
                break;
            case 3:
                if (isEnemy) {
                    actor.setPosX(interpolator.accelerate(
                            actor.prevX,
                            actor.targetY,
                            actor.targetX,
                            actor.frameTimer));
                } else {
                    actor.setPosX(Math.max(
                            interpolator.accelerate(
                                    actor.prevX,
                                    actor.targetY,
                                    actor.targetX,
                                    actor.frameTimer),
                            actor.minX + viewLeft));
                    actor.setPosX(Math.min(actor.posX, actor.maxX + viewLeft));
                }

                // Behaviours 3 and 4 drive the z position from prevGroundY, with targetZ as the
                // extra factor.
                actor.setPosZ(interpolator.accelerateScaled(
                        actor.prevGroundY,
                        actor.targetY,
                        actor.targetX,
                        actor.frameTimer,
                        actor.targetZ));
                break;
            case 4:
                actor.angle = AiContext.slowingDistance(
                        actor.angle,
                        actor.accelA,
                        actor.accelB,
                        actor.frameTimer);

                if (isEnemy) {
                    actor.setPosX(interpolator.accelerate(
                            actor.prevX,
                            actor.targetY,
                            actor.targetX,
                            actor.frameTimer));
                } else {
                    actor.setPosX(Math.max(
                            interpolator.accelerate(
                                    actor.prevX,
                                    actor.targetY,
                                    actor.targetX,
                                    actor.frameTimer),
                            actor.minX + viewLeft));
                    actor.setPosX(Math.min(actor.posX, actor.maxX + viewLeft));
                }

                actor.setPosZ(interpolator.accelerateScaled(
                        actor.prevGroundY,
                        actor.targetY,
                        actor.targetX,
                        actor.frameTimer,
                        actor.targetZ));
                actor.setPosY(Math.max(
                        interpolator.moveY(
                                actor.prevY,
                                actor.angle,
                                actor.scaleZ),
                        actor.minY));
                actor.setPosY(Math.min(actor.posY, actor.maxY));
                break;
        }
        // Time advances for every behaviour, including ones that match no case.
        actor.frameTimer += actor.moveDelay;
    }

    /**
     * Dispatches event triggers for an actor (effects like gravity, animation, etc.).
     *
     * @param actor Actor whose triggers to apply.
     */
    private void dispatchTriggers(Actor actor) {
        Vector effects;

        // Removed actors, and actors whose effect list is null or empty, are skipped.
        if (actor != null && !actor.dead && (effects = actor.getEffects()) != null
                && effects.size() > 0) {
            Object effect;

            for (int i = 0; i < effects.size(); i++) {
                effect = effects.elementAt(i);

                if (effect instanceof GravityEffect) {
                    ((GravityEffect) effect).apply(actor);
                } else if (effect instanceof ToggleOption) {
                    ((ToggleOption) effect).applyTo(actor);
                } else if (effect instanceof KnockbackEffect) {
                    ((KnockbackEffect) effect).apply(actor);
                } else if (effect instanceof SpawnEffect) {
                    ((SpawnEffect) effect).apply(actor);
                } else if (effect instanceof ProjectileEffect) {
                    ((ProjectileEffect) effect).apply(actor, this);
                } else if (effect instanceof SoundEffect) {
                    SoundEffect.apply(actor);
                } else if (effect instanceof AnimationEffect) {
                    AnimationEffect.apply(actor);
                } else if (effect instanceof HealthEffect) {
                    ((HealthEffect) effect).apply(actor);
                } else if (effect instanceof TimerEffect) {
                    ((TimerEffect) effect).apply(actor);
                } else if (effect instanceof ParticleEffect) {
                    ParticleEffect.apply(actor);
                } else if (effect instanceof PositionEffect) {
                    ((PositionEffect) effect).apply(actor, actor.minX, actor.maxX);
                } else if (effect instanceof BoundsEffect) {
                    ((BoundsEffect) effect).apply(actor, actor.minY, actor.maxY);
                }
            }
        }
    }

    /**
     * Generates a random number between min and max using rejection sampling.
     *
     * @param min Minimum inclusive value.
     * @param max Maximum inclusive value.
     * @return Random number in range [min, max].
     */
    private int randomBetween(int min, int max) {
        int next;

        // Draws from [0, max] and rejects values below min; min must not exceed max, or this never
        // ends. max + 1 must be positive, or nextInt throws.
        for (; (next = random.nextInt(max + 1)) < min;) {
        }

        return next;
    }
}
