/*
 * Drives a Project4 show the way its host would, by feeding AWT events into gk.input and then
 * calling the frame methods. Each test gets a fresh show from start, which clears the trace list,
 * sets up an 800 by 600 screen and runs init. Helpers advance frames until the show's private tick
 * reaches a target, press keys, and read private fields through reflection. Screen checks mask off
 * alpha and compare against the three colours declared below.
 */
package project4;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import org.junit.jupiter.api.Test;

import pwgk.gk;

/**
 * The show's jobs, driven as GameHost drives them: AWT events into gk.input, then the frame calls.
 */
class Project4Test
{
  /**
   * The event constructors need a source component, and this canvas serves only as that.
   */
  static final Canvas WINDOW = new Canvas();
  /**
   * Colours as they appear in the buffer once alpha is masked off; pixel and shows return values
   * in the same 0xRRGGBB form.
   */
  static final int SKY = 0x009797, GROUND = 0x86ff86, POD = 0xa0a0b0;
  
  /**
   * JUnit makes a new test instance per test method, so this initializer gives each test its own
   * started show.
   */
  Project4 show = start( new Project4() );
  
  static Project4 start( Project4 show )
  {
    // Clearing the list first means init_loads_art_font_and_music sees only what this show's setup
    // and init traced.
    gk.trace_messages.clear();
    show.setup_gk( 800, 600 );
    show.call_init();
    return show;
  }
  
  /**
   * Runs update frames until tick reaches the target, then draws once. A target at or below the
   * current tick runs no update, so frames_to(0) only redraws. The loop ends only when tick
   * reaches the target, so a halted show must not be given a higher one.
   */
  void frames_to( int tick )
  {
    while ( tick() < tick ) show.call_update_game_state();
    show.call_redraw();
  }
  
  void key( int awt_key )
  {
    // A press queues key_pressed and key_typed, and the release queues key_released; the single
    // update after it is one frame in which they are handled.
    gk.input.keyPressed( new KeyEvent( WINDOW, KeyEvent.KEY_PRESSED, 0, 0, awt_key, KeyEvent.CHAR_UNDEFINED ) );
    gk.input.keyReleased( new KeyEvent( WINDOW, KeyEvent.KEY_RELEASED, 0, 0, awt_key, KeyEvent.CHAR_UNDEFINED ) );
    show.call_update_game_state();
  }
  
  /**
   * getDeclaredField sees only the object's own class, so on the anonymous subclass built in
   * escape_ends_the_program it would not find tick. A field that can't be read fails the test as
   * an AssertionError.
   */
  static Object get( Object o, String name )
  {
    try
    {
      Field field = o.getClass().getDeclaredField( name );
      field.setAccessible( true );
      return field.get( o );
    }
    catch( ReflectiveOperationException ex ) { throw new AssertionError( ex ); }
  }
  
  int tick()  { return (int)get( show, "tick" ); }
  
  static int pixel( int x, int y )  { return gk.gfx.buffer.getRGB( x, y ) & 0xffffff; }
  
  static boolean shows( int color, int x, int y, int w, int h )
  {
    // getRGB fills a row-major array w wide, and anyMatch is true if any pixel in the rectangle
    // has the colour.
    return Arrays.stream( gk.gfx.buffer.getRGB( x, y, w, h, null, 0, w ) ).anyMatch( p -> (p & 0xffffff) == color );
  }
  
  @Test
  void init_loads_art_font_and_music() throws Exception
  {
    assertEquals( "[]", gk.trace_messages.toString() );
    Clip clip = (Clip)get( get( show, "Osmosis" ), "clip" );
    // A Clip starts playing asynchronously, so this waits up to about a second (100 tries of 10
    // ms) before asserting.
    for ( int i = 0; i < 100 && !clip.isRunning(); ++i ) Thread.sleep( 10 );
    assertTrue( clip.isRunning() );
  }
  
  @Test
  void show_runs_its_phases_by_tick()
  {
    show.call_redraw();
    assertEquals( GROUND, pixel( 236, 364 ) );
    
    // pod at half size with its body at (236,364); ground line lowered to 300
    frames_to( 240 );
    assertEquals( POD, pixel( 236, 364 ) );
    assertEquals( SKY, pixel( 10, 299 ) );
    assertEquals( GROUND, pixel( 10, 301 ) );
    
    // the outer spheres swing: at tick 1480 the fraction is 0.625
    frames_to( 1480 );
    // cos(0.625π) is about -0.383, so the expected value is 128 + 30.6, which the int cast makes
    // 158.
    assertEquals( (int)(128 - 80*Math.cos( 0.625*Math.PI )), get( show, "pod_pos" ) );
    
    // shrunk and moved to (150,450), the body turned below-left of it
    frames_to( 3120 );
    assertEquals( POD, pixel( 86, 514 ) );
    
    // halfway along the curve at (250,200), turned to 3PI/4, while the sky darkens
    frames_to( 4020 );
    assertEquals( POD, pixel( 160, 200 ) );
    assertEquals( 0x007272, pixel( 700, 100 ) );
    
    frames_to( 6120 );
    assertEquals( 0x7f7f00, pixel( 700, 100 ) );
    
    // the white overlay at half alpha over the sun
    frames_to( 8520 );
    // The 0xffff00 mask checks only that red and green are full; blue is checked on its own,
    // within 2.
    assertEquals( 0xffff00, pixel( 700, 100 ) & 0xffff00 );
    assertEquals( 190, pixel( 700, 100 ) & 0xff, 2 );
    
    // credits halfway up: "Credits" at y 310
    frames_to( 9720 );
    assertFalse( shows( SKY, 370, 310, 60, 16 ) );
    frames_to( 11010 );
    assertTrue( shows( SKY, 370, 310, 60, 16 ) );
  }
  
  @Test
  void tick_is_drawn_at_bottom_right()
  {
    frames_to( 10 );
    frames_to( 11 );
    // Keeps the corner as drawn at tick 11 so it can be compared with the same area at tick 12.
    int [] eleven = gk.gfx.buffer.getRGB( 740, 580, 60, 20, null, 0, 60 );
    frames_to( 12 );
    assertTrue( shows( SKY, 740, 580, 60, 20 ) );
    assertFalse( Arrays.equals( eleven, gk.gfx.buffer.getRGB( 740, 580, 60, 20, null, 0, 60 ) ) );
  }
  
  @Test
  void volume_keys_change_the_gain_within_0_to_1()
  {
    Object music = get( show, "Osmosis" );
    FloatControl gain = (FloatControl)((Clip)get( music, "clip" )).getControl( FloatControl.Type.MASTER_GAIN );
    key( KeyEvent.VK_EQUALS );
    assertEquals( 1.0, (double)get( music, "volume" ) );
    key( KeyEvent.VK_MINUS );
    key( KeyEvent.VK_SUBTRACT );
    assertEquals( 0.98, (double)get( music, "volume" ), 1e-9 );
    // 20·log10(0.98) is about -0.18 dB, the gain that gkSound.set_volume derives from the volume.
    assertEquals( 20*Math.log10( 0.98 ), gain.getValue(), 0.01 );
    key( KeyEvent.VK_ADD );
    assertEquals( 0.99, (double)get( music, "volume" ), 1e-9 );
  }
  
  @Test
  void arrows_and_comma_period_step_one_tick_and_halt()
  {
    frames_to( 100 );
    key( KeyEvent.VK_RIGHT );
    key( KeyEvent.VK_PERIOD );
    // No update runs here, so 102 is 100 plus one for each step key. The frames run inside key add
    // nothing because the show is halted.
    frames_to( 0 );
    assertEquals( 102, tick() );
    key( KeyEvent.VK_LEFT );
    key( KeyEvent.VK_LEFT );
    key( KeyEvent.VK_COMMA );
    // From 102, two left presses and a comma step back three ticks, giving 99.
    assertEquals( 99, tick() );
  }
  
  @Test
  void d_and_a_step_five_ticks_and_halt()
  {
    key( KeyEvent.VK_D );
    key( KeyEvent.VK_D );
    key( KeyEvent.VK_A );
    show.call_update_game_state();
    // 5 + 5 − 5 = 5, and the extra update adds nothing because A left the show halted.
    assertEquals( 5, tick() );
  }
  
  @Test
  void r_resumes_the_show()
  {
    key( KeyEvent.VK_D );
    key( KeyEvent.VK_R );
    show.call_update_game_state();
    // D halts at 5, R resumes, and the frame inside key plus one more update give 5 + 1 + 1 = 7.
    assertEquals( 7, tick() );
  }
  
  @Test
  void escape_ends_the_program()
  {
    boolean [] ended = { false };
    // Replaces this test's show with one whose end_program only records that it was called.
    show = start( new Project4() { public void end_program() { ended[0] = true; } } );
    key( KeyEvent.VK_ESCAPE );
    assertTrue( ended[0] );
  }
  
  @Test
  void a_click_shows_the_pod()
  {
    frames_to( 240 );
    // Clears the show's private image flag, so the pod is not drawn until the click below sets it
    // again.
    try { Field image = Project4.class.getDeclaredField( "image" ); image.setAccessible( true ); image.set( show, false ); }
    catch( ReflectiveOperationException ex ) { throw new AssertionError( ex ); }
    show.call_redraw();
    assertEquals( GROUND, pixel( 236, 364 ) );
    
    // A click at (5,5) is queued as mouse_clicked and handled in the next update.
    gk.input.mouseClicked( new MouseEvent( WINDOW, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false ) );
    show.call_update_game_state();
    show.call_redraw();
    assertEquals( POD, pixel( 236, 364 ) );
  }
}
