package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * What the screens share: the screen size and layout offset, the volume, the sound-effects answer,
 * the stage counter and the player carried from one stage to the next. save and loadGame keep the
 * stage counter and the player's values in the phone's record store.
 */
public final class GameState {
	public short screenWidth, screenHeight;
	public short offsetX, offsetY;
	public short volume;
	/** The answer to the sound-effects question: the "audio/x-wav" players are made only when true. */
	public boolean soundOn;
	public byte stageIndex;
	public boolean continueFlag;
	public Actor savedActor;
	/** Sprite sheet of a new game's player. */
	public String savedName;
	public boolean gameLoaded;

	public final void reset() {
		offsetX = 0;
		offsetY = 0;
		// A new game starts at volume 40 with the role1.png sheet.
		volume = 40;
		soundOn = false;
		stageIndex = 0;
		continueFlag = false;
		savedActor = null;
		savedName = "role1.png";
		gameLoaded = false;
	}

	/**
	 * Writes the stage counter and the player's values that Stage.restoreActorState copies into the
	 * single record of the store "save".
	 */
	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// A null savedActor throws into the catch below, and nothing is written.
			Actor a = savedActor;
			// Record layout: stage byte, lives and stateFlags as ints, then twelve shorts in this
			// order, 33 bytes in all. loadGame reads the same order, so both lists must change
			// together.
			out.writeByte(stageIndex);
			out.writeInt(a.lives);
			out.writeInt(a.stateFlags);
			short[] values = { a.health, a.spriteFrame, a.spriteTime, a.moveType, a.animIndex, a.animCount,
					a.strength, a.defence, a.offsetY, a.speedX, a.speedY, a.gravity };
			for (int i = 0; i < values.length; i++) out.writeShort(values[i]);
			byte[] data = bytes.toByteArray();
			// true creates the store on the first save.
			RecordStore store = RecordStore.openRecordStore("save", true);
			// The store holds a single record. The first add in a new store gets id 1, and later
			// saves overwrite it.
			if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
			else store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the save back; gameLoaded tells whether there was one. The player's values come back in
	 * an actor read from the player's set, for PlayScreen to restore.
	 */
	public final void loadGame() {
		// This is cleared first, so a missing or failed load leaves it false.
		gameLoaded = false;
		try {
			RecordStore store = RecordStore.openRecordStore("save", true);
			// An empty store gives null, and the method returns with gameLoaded false.
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			if (data == null) return;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			byte stage = in.readByte();
			// A fresh actor read from /file/role1 supplies every field the save does not hold.
			Actor a = new Actor(new DataInputStream(getClass().getResourceAsStream("/file/role1")), new Stage());
			a.lives = in.readInt();
			a.stateFlags = in.readInt();
			a.health = in.readShort();
			a.spriteFrame = in.readShort();
			a.spriteTime = in.readShort();
			a.moveType = in.readShort();
			a.animIndex = in.readShort();
			a.animCount = in.readShort();
			a.strength = in.readShort();
			a.defence = in.readShort();
			a.offsetY = in.readShort();
			a.speedX = in.readShort();
			a.speedY = in.readShort();
			a.gravity = in.readShort();
			// stageIndex and savedActor change only after every read has succeeded, so a short
			// record leaves the old values.
			stageIndex = stage;
			savedActor = a;
			gameLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
