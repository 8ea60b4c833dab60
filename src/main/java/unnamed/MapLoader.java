/*
 * Reads a binary map resource into sprite arrays and per-tile tables. The stream is consumed
 * strictly in order: a skipped string, then four counted lists of image names loaded from
 * /images/mapimg/. After them come a tile count and, per tile, four attribute bytes and a list of
 * typed events. Event classes given the stream read their own payloads from it, so each must take
 * exactly its own bytes for the next tile to line up. Passable and walkable flags are then cut to
 * their leading non-negative run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapLoader {
	public Sprite[] tileSprites; 
	public Sprite[] objectSprites;
	public Sprite[] effectSprites;
	public Sprite[] overlaySprites;
	
	public byte[] tileAttributes;
	public Vector[] tileEvents;
	public byte[] tileHeights;
	public byte[] walkableFlags;
	public byte[] passableFlags; 
	
	public MapLoader(String resourcePath) {
		loadFromResource(resourcePath);
	}
	
	/**
	 * Any exception that escapes readMap, not only an I/O error, is printed here and swallowed;
	 * fields not yet assigned stay null.
	 */
	private void loadFromResource(String path){
		try {
			//open stream to resource
			DataInputStream mapStream = new DataInputStream(getClass().getResourceAsStream(path));

			//read the map
			readMap(mapStream);
			
			//close the stream
			mapStream.close();
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	private void readMap(DataInputStream r) {
		// i names the section being read in the error message, and is later reused as the tile
		// index, so a failure among the tiles reports that tile.
		int i=0;
		
		try {
			Image img;
			
			r.readUTF(); //leading string, not used
			
			//read tile sprites
			byte tileImageCount = r.readByte();
			i=1;
			// A count of zero or less leaves the array null rather than empty; the count is a
			// signed byte, so a list holds at most 127 images.
			if(tileImageCount > 0) {
				tileSprites = new Sprite[tileImageCount];
				
				for(int image = 0; image < tileImageCount; image++) {
					img = Image.createImage("/images/mapimg/"+r.readUTF());
					tileSprites[image] = new Sprite(img);
				}
			}
			
			//read object sprites
			byte objectCount = r.readByte();
			i=2;
			if(objectCount > 0) {
				objectSprites = new Sprite[objectCount];
				
				for(int image = 0; image < objectCount; image++) {
					img = Image.createImage("/images/mapimg/"+r.readUTF());
					objectSprites[image] = new Sprite(img);
				}
			}
			
			//read effects sprites
			byte effectCount = r.readByte();
			i=3;
			if(effectCount > 0) {
				effectSprites = new Sprite[effectCount];
				
				for(int image = 0; image < effectCount; image++) {
					img = Image.createImage("/images/mapimg/"+r.readUTF());
					effectSprites[image] = new Sprite(img);
				}
			}
			
			//read overlay sprites
			i=4;
			byte overlayCount = r.readByte(); 
			if(overlayCount > 0) {
				overlaySprites = new Sprite[overlayCount];
				
				for(int image=0; image < overlayCount; image++) {
					img = Image.createImage("/images/mapimg/"+r.readUTF());
					overlaySprites[image] = new Sprite(img);
				}
			}
			
			//read the per-tile data
			short mapAreaCount = r.readShort();
			int flagCount = 0;
			// Every per-tile array is sized by the same signed short count, so index i refers to
			// the same tile in each.
			tileEvents = new Vector[mapAreaCount];
			byte[] cachePassableFlags = new byte[mapAreaCount];
			tileHeights = new byte[mapAreaCount];
			byte[] cacheWalkableFlags = new byte[mapAreaCount];
			tileAttributes = new byte[mapAreaCount];
			byte eventCount;
			short eventType;
			
			for(i=0; i < mapAreaCount; i++) {		
				//map tile properties
				cachePassableFlags[i] = r.readByte();
				tileHeights[i] = r.readByte();
				cacheWalkableFlags[i] = r.readByte();
				tileAttributes[i] = r.readByte();
				
				//map tile events
				if((eventCount = r.readByte()) > 0) {
					
					// tileEvents[i] stays null for a tile with no events.
					tileEvents[i] = new Vector();
					
					for(int j = 0 ; j < eventCount ; j++){
						
						eventType = r.readShort();
					
					// Constructors called without r read no payload; an unknown type is skipped
					// without reading any bytes.
					switch(eventType){
					
						case 1: tileEvents[i].addElement(new MapEventSpawn(r)); break;
						case 3: tileEvents[i].addElement(new SpeechBubble(r)); break;	
						case 4: tileEvents[i].addElement(new TextBox(r)); break;
						case 7: tileEvents[i].addElement(new ItemEvent()); break;
						case 9: tileEvents[i].addElement(new DoorEvent()); break;
						case 11: tileEvents[i].addElement(new BlockEvent()); break;
						case 12: tileEvents[i].addElement(new MusicEvent(r)); break;
						case 6: tileEvents[i].addElement(new MapEventSwitch());break;
						case 5: tileEvents[i].addElement(new MapEventTimer());break;
						case 13: tileEvents[i].addElement(new MapEventPause());break;
						case 14: tileEvents[i].addElement(new MapEventScroll(r));break;
						case 15: tileEvents[i].addElement(new StartWinAnimation(r));break;
						case 16: tileEvents[i].addElement(new CutsceneEvent(r));break;
						default :break;
					}
				}
			}
		}			
			//count the leading flags that are not negative
			for(int p = 0; p < mapAreaCount; p++) {
				// Only the run before the first negative flag is kept: flags 3, 0, -1, 5 give a
				// passableFlags of length 2.
				if(cachePassableFlags[p] > -1) {
					flagCount++; 
					
					if(p + 1 == mapAreaCount)
						break;
				} else {
					break;
				}
			}
			
			//initialize flags array
			passableFlags = new byte[flagCount];
			
			//copy the valid flags
			for(int f=0; f < passableFlags.length; f++) {
				passableFlags[f] = cachePassableFlags[f];
			}
			
			//re-initialize the flag count again
			flagCount = 0;
			
			//count the leading flags that are not negative
			for(int p = 0; p < mapAreaCount; p++) {
				// Same leading-run rule for walkable flags: a negative first flag gives an empty
				// array.
				if(cacheWalkableFlags[p] > -1) {
					flagCount++; 
				} else {
					break;
				}
			}
			
			//initialize flags array
			walkableFlags = new byte[flagCount];
			
			//copy the valid flags
			for(int f=0; f < walkableFlags.length; f++) {
				walkableFlags[f] = cacheWalkableFlags[f];
			}			
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// The printed number is the section (1 to 4) or the tile index held in i.
			System.err.println("Map Error at :"+i);
		}
	}
}
