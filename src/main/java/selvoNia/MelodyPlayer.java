/*
 * Builds a melody at a set tempo and plays it, stopping any melody already sounding.
 */
package selvoNia;

import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

class MelodyPlayer
  extends MelodyComposer
{
  MelodyPlayer(int bpm)
  {
    setBPM(bpm);
  }
  
  /**
   * Play this melody
   */
  public void play()
  {
    Melody.stop();
    getMelody().play();
  }
}
