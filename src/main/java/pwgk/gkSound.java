package pwgk;

import java.io.ByteArrayInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

/**
 * A WAV sound loaded whole into memory and played with Java Sound. Without a sound line it
 * says so through gk.trace and stays silent.
 */
public class gkSound
{
  public double     volume = 1.0;
  protected boolean repeat = false;
  protected Clip    clip;
  
  public gkSound( String filename, boolean memsample )
  {
    try
    {
      clip = AudioSystem.getClip();
      clip.open( AudioSystem.getAudioInputStream( new ByteArrayInputStream( gk.app.load_resource( filename ) ) ) );
    }
    catch( Exception ex )
    {
      // A null clip makes play and set_volume quiet no-ops, though the volume is still kept.
      clip = null;
      gk.trace( "No sound for '" + filename + "': " + ex );
    }
  }
  
  public void set_repeat( boolean repeat )  { this.repeat = repeat; }
  
  /**
   * Plays the sound from the start at the volume.
   */
  public void play( double volume )
  {
    set_volume( volume );
    if ( clip == null ) return;
    
    // Stopping and rewinding first makes a replay start from the beginning.
    clip.stop();
    clip.setFramePosition( 0 );
    // The repeat flag is read only here, so changing it takes effect at the next play.
    if ( repeat ) clip.loop( Clip.LOOP_CONTINUOUSLY );
    else          clip.start();
  }
  
  /**
   * Sets the volume, 0..1, and the playing sound's gain in dB from it.
   */
  public void set_volume( double volume )
  {
    this.volume = volume;
    if ( clip == null || !clip.isControlSupported( FloatControl.Type.MASTER_GAIN ) ) return;
    
    FloatControl gain = (FloatControl)clip.getControl( FloatControl.Type.MASTER_GAIN );
    // 0.5 gives about -6 dB; volume 0 gives negative infinity, which the clamp turns into the
    // minimum gain.
    float db = (float)(20 * Math.log10( volume ));
    gain.setValue( Math.max( gain.getMinimum(), Math.min( gain.getMaximum(), db ) ) );
  }
} /* class gkSound */
