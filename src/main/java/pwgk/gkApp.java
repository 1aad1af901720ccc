/*
 * Base class for a game: setup_gk creates the shared subsystems in gk's static fields, registers
 * the app as the input listener and redirects System.out and System.err. The call_ wrappers run
 * the overridable init, update_game_state and redraw hooks, catching and printing any exception so
 * one failing frame does not end the loop. While a logo is set, it is updated and drawn in place
 * of the game, and call_redraw then paints the recent trace messages over the frame.
 */
package pwgk;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class gkApp implements gkInput.Listener
{
  static { System.loadLibrary("pwgk"); }
  
  /**
   * activeCount is only an estimate, so the loop uses the count enumerate actually stored; the
   * calling thread is skipped so it does not stop itself.
   */
  public static void stop_all_threads()
  {
    Thread [] threads = new Thread [ Thread.activeCount() ];
    int max = Thread.enumerate( threads );
    for ( int i = 0; i < max; ++i )
    {
      if ( threads[i] == Thread.currentThread() ) continue;
      stop_thread( threads[i] );
    }
  }
  public static native void stop_thread( Thread thread );
  
  /**
   * Returns null if the resource is missing or an IO error occurs. Backslashes become forward
   * slashes, and the stream is read to its end and closed.
   */
  public byte[] load_resource( String filename )
  {
    filename = filename.replace( '\\', '/' );
    InputStream input = getClass().getResourceAsStream( filename );
    if ( input == null )
    {
      gk.log( "ERROR: Couldn't find resource '" + filename + "'" );
      return null;
    }
    
    try ( input )
    {
      return input.readAllBytes();
    }
    catch( IOException ex )
    {
      // Uses trace rather than log, so IO errors also reach the on-screen message list.
      gk.trace( "ERROR: IO error loading '" + filename + "'" );
    }
    
    return null;
  }
  
  /**
   * While non-null, the logo is updated and drawn instead of the game.
   */
  protected gkLogo logo = null;
  
  //-------------------------------------------------------
  // Setup
  //-------------------------------------------------------
  public void setup_gk( int w, int h )
  {
    try
    {
      gk.app   = this;
      gk.gfx   = new gkGfx( w,h );
      gk.input = new gkInput();
      
      // The input object must exist before the app can register as its listener.
      gk.input.add_input_listener( this );
      
      gk.audio = new gkAudio();
      
      // From here on, printStackTrace output from the wrappers below goes to gkInput's stream
      // classes.
      System.setOut( new PrintStream( new gkInput.LogOutputStream() ) );
      System.setErr( new PrintStream( new gkInput.TraceOutputStream() ) );
      
      gk.sys_font = new gkFont( "/res/font_fixedsys.png", false );
      gk.sys_font.adjust_character_widths( -1 );
    }
    catch( Exception ex )
    {
      // A failure here leaves every later subsystem unset; call_redraw checks sys_font for null
      // before drawing the overlay.
      ex.printStackTrace();
    }
  }
  
  //-------------------------------------------------------
  // Overridable system functions
  //-------------------------------------------------------
  public String             get_default_window_title()             { return "Plasma Core";    }
  public boolean            on_toggle_fullscreen( boolean fs )     { return true;             }
  public boolean            on_close_request()                     { return true;             }
  
  public native void end_program();
 
  //-------------------------------------------------------
  // Trapping key and mouse events
  //-------------------------------------------------------
  public void key_pressed(gkInput.Event event)  {}
  public void key_released(gkInput.Event event) {}
  public void key_typed(gkInput.Event event)    {}
  
  public void mouse_pressed(gkInput.Event event)     {}
  public void mouse_released(gkInput.Event event)    {}
  public void mouse_clicked(gkInput.Event event)     {}
  
  public void mouse_moved(gkInput.Event event)       {}
  public void mouse_drag_start(gkInput.Event event)  {}
  public void mouse_drag(gkInput.Event event)        {}
  public void mouse_drag_end(gkInput.Event event)    {}
  
  public void window_focus_gained(gkInput.Event event) { }
  public void window_focus_lost(gkInput.Event event) { }
  
  //-------------------------------------------------------
  // In-game functions
  //-------------------------------------------------------
  public void init()               {}

  public void call_init()
  {
    try
    { init(); }
    catch( Exception ex )
    { ex.printStackTrace(); }
  }
  
  public void update_game_state()  {}
  
  public void call_update_game_state()
  {
    try
    {
      // Input is polled every frame, even while the logo is showing.
      gk.input.update();
      
      if ( logo != null )
      {
        // When logo.update returns false, the logo is dropped, and both the game update and redraw
        // take over from the next frame.
        if ( logo.update() == false ) { logo = null; }
      }
      else
      {
        update_game_state();
      }
    }
    catch( Exception ex )
    { ex.printStackTrace(); }
  }
  
  public void redraw()             { gk.gfx.cls( 0xff0000ff ); }
  
  public void call_redraw()
  {
    try
    {
      if ( logo != null )
      {
        logo.draw();
      }
      else
      {
        redraw();
      }
    }
    catch( Exception ex )
    { ex.printStackTrace(); }
    
    // Kept in a separate try so the trace overlay is drawn even when redraw throws; errors in the
    // overlay itself are ignored.
    try
    {
      if ( gk.sys_font != null )
      {
        // Clears any clip the game set, so the overlay is not cut off.
        gk.gfx.clear_clip();
        
        int total_used = 0;
        for ( int i = 0; i < gk.trace_messages.size(); ++i )
        {
          total_used += gk.sys_font.get_height() * this.num_lines( gk.trace_messages.get(i).toString() );
        }
        
        // keep the newest trace messages on a 600 pixel tall screen
        int y = 0;
        // With 16-pixel lines and 40 lines of messages, total_used is 640 and y starts at -40, so
        // the oldest lines go off the top and the newest end at 600.
        if ( total_used >= 600 )
        {
          y = 600 - total_used;
        }

        for ( int i = 0; i < gk.trace_messages.size(); ++i )
        {
          String message = gk.trace_messages.get(i).toString();
          gk.sys_font.draw( message, 0, y );
          y += gk.sys_font.get_height() * this.num_lines( message );
        }
      }    
    }
    catch( Exception ex )
    {}
    
  }
  
  /**
   * Returns the newline count plus one: "" gives 1, and "a\n" gives 2, because a trailing newline
   * counts as a line.
   */
  protected int num_lines( String str )
  {
    int count = 1;
    for( int i = 0; i < str.length(); ++i )
    {
      if ( str.charAt(i) == '\n' ) ++count;
    }
    return count;
  }
  
  
} /* class gkApp */
