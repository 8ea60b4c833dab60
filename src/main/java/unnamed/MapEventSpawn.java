package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Brings one enemy from its own set into the stage. Payload: the set's file name, its view x and
 * its line y, the AI plan, its health, then its effects, each a type byte and its own fields.
 */
public final class MapEventSpawn extends Effect {
	private String fileName;
	private short x, y, health;
	private byte aiPattern;
	private Vector effects = new Vector();

	public MapEventSpawn(DataInputStream d) throws IOException {
		// Read order is the payload layout: UTF name, shorts x and y, byte plan, short health,
		// then a byte count of effects.
		fileName = d.readUTF();
		x = d.readShort();
		y = d.readShort();
		aiPattern = d.readByte();
		health = d.readShort();
		// The count is a signed byte, so 0 or less reads no effects. Types 6, 7 and 10 read no
		// fields. An unknown type byte consumes none, so the payload must hold only types 1 to 12.
		for (int i = d.readByte(); i > 0; i--) {
			switch (d.readByte()) {
			case 1: effects.addElement(new GravityEffect(d)); break;
			case 2: effects.addElement(new ToggleOption(d)); break;
			case 3: effects.addElement(new KnockbackEffect(d)); break;
			case 4: effects.addElement(new SpawnEffect(d)); break;
			case 5: effects.addElement(new ProjectileEffect(d)); break;
			case 6: effects.addElement(new SoundEffect()); break;
			case 7: effects.addElement(new AnimationEffect()); break;
			case 8: effects.addElement(new HealthEffect(d)); break;
			case 9: effects.addElement(new TimerEffect(d)); break;
			case 10: effects.addElement(new ParticleEffect()); break;
			case 11: effects.addElement(new PositionEffect(d)); break;
			case 12: effects.addElement(new BoundsEffect(d)); break;
			default: break;
			}
		}
	}

	/** Places the enemy a little to the right of its x, at random, and fires only once. */
	public final void spawn(GameMap map, Stage stage, Animator random) {
		// The enemy set up below is whatever stage.enemyActor holds after this load.
		stage.loadEnemySet("/file/" + fileName);
		Actor enemy = stage.enemyActor;
		// A random 0 to 16 pixels, both ends included, is added before the view x becomes a map x.
		// With viewX 320 and x 40 the result is 360 to 376.
		enemy.setPosX(map.getTileX(x + random.randomRange(0, 16)));
		enemy.setPosY(y);
		enemy.aiPattern = aiPattern;
		// Spawn health sets both the current and the maximum.
		enemy.health = enemy.maxHealth = health;
		// The same effect objects are added, not copies, so their counters run on this enemy.
		for (int i = 0; i < effects.size(); i++) enemy.getEffects().addElement(effects.elementAt(i));
		// Removable after the first spawn, so the enemy appears once.
		removable = true;
	}
}
