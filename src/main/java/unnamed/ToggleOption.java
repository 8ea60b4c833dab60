/*
 * Reads one on/off byte from a stream and applies it to an actor's visibility; 0 hides the actor
 * and any other value shows it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ToggleOption 
{
  public byte value = 1; // 0 = off, 1 = on
  
  public ToggleOption(DataInputStream d)
  {
    readData(d);
  }

  private void readData(DataInputStream d)
  {
    try 
    {
      value = d.readByte();
    } 
    catch (IOException e) {              
      e.printStackTrace();
    }
  }
    
  public final void applyTo(Actor p_actor)
  {
    if(value == 0) // toggle off.
    {
      p_actor.visible = false;
    }
    else // toggle on.
    {
      p_actor.visible = true;
    }
  }
}
