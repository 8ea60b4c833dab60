package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Every so many ticks the actor fires a projectile from the named set, flying the way it faces.
 */
public final class ProjectileEffect {
	private String fileName = "";
	private short interval = 60, ticks = 0;

	public ProjectileEffect(DataInputStream d) {
		try {
			fileName = d.readUTF();
			interval = d.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void apply(Actor actor, Stage stage) {
		// While alive, it fires on every interval-th call: with 60, at calls 60, 120 and so on.
		if (++ticks < interval || actor.dead) return;
		ticks = 0;
		stage.loadProjectileSet("/file/" + fileName);
		Actor shot = stage.projectileActor;
		shot.setPosX(actor.posX);
		shot.setPosY(actor.posY);
		shot.setFacingRight(actor.facingRight);
		// Speed 4 at direction 0 (right) or 18 (left). delay 40 keeps this motion for 40 ticks.
		shot.setMotion(4, 1, actor.facingRight ? 0 : 18);
		shot.delay = 40;
	}
}
