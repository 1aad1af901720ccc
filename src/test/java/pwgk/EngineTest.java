/*
 * Checks gk's input queue, trace list, error handling, start-up logo, command line, thread
 * stopping and resource loading. It uses a gkApp whose update counts its calls and throws on the
 * second one. The instance initializer reruns setup_gk and clears the trace list for each test
 * instance.
 */
package pwgk;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterInputStream;
import java.util.zip.InflaterInputStream;
import org.junit.jupiter.api.Test;

/**
 * The engine's own rules behind a game's input and its calls on gk and gkApp.
 */
class EngineTest
{
  /**
   * Serves only as the source component the event constructors need.
   */
  static final Canvas WINDOW = new Canvas();
  
  int updates = 0;
  gkApp app = new gkApp()
  {
    // Throwing only on the second call lets one test see a third call still happen, and lets the
    // logo test count the single update it allows.
    public void update_game_state()  { if ( ++updates == 2 ) throw new IllegalStateException( "second update" ); }
  };
  { app.setup_gk( 800, 600 ); gk.trace_messages.clear(); }
  
  static KeyEvent key( int id, int awt_key )  { return new KeyEvent( WINDOW, id, 0, 0, awt_key, KeyEvent.CHAR_UNDEFINED ); }
  static MouseEvent mouse( int id, int x )    { return new MouseEvent( WINDOW, id, 0, 0, x, 7, 1, false ); }
  
  @Test
  void each_event_reaches_its_handler_in_order_with_the_key_state_of_its_moment()
  {
    List<String> seen = new ArrayList<String>();
    // One dynamic proxy handler implements every Listener method. It records the method name, the
    // event's x, and whether scan code 205 is down. In SCAN_CODES, 205 is paired with VK_RIGHT.
    gk.input.add_input_listener( (gkInput.Listener)Proxy.newProxyInstance( getClass().getClassLoader(),
      new Class [] { gkInput.Listener.class }, ( proxy, method, args ) ->
      {
        gkInput.Event event = (gkInput.Event)args[0];
        seen.add( method.getName() + " " + event.x + " " + gk.input.key_pressed( 205 ) );
        return null;
      } ) );
    
    gk.input.keyPressed( key( KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT ) );
    gk.input.keyReleased( key( KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT ) );
    gk.input.mouseMoved( mouse( MouseEvent.MOUSE_MOVED, 1 ) );
    gk.input.mousePressed( mouse( MouseEvent.MOUSE_PRESSED, 2 ) );
    gk.input.mouseDragged( mouse( MouseEvent.MOUSE_DRAGGED, 3 ) );
    gk.input.mouseDragged( mouse( MouseEvent.MOUSE_DRAGGED, 4 ) );
    gk.input.mouseReleased( mouse( MouseEvent.MOUSE_RELEASED, 5 ) );
    gk.input.mousePressed( mouse( MouseEvent.MOUSE_PRESSED, 6 ) );
    gk.input.mouseReleased( mouse( MouseEvent.MOUSE_RELEASED, 6 ) );
    gk.input.mouseClicked( mouse( MouseEvent.MOUSE_CLICKED, 6 ) );
    gk.input.focusLost( new FocusEvent( WINDOW, FocusEvent.FOCUS_LOST ) );
    gk.input.focusGained( new FocusEvent( WINDOW, FocusEvent.FOCUS_GAINED ) );
    // The AWT methods only queue events; listeners hear nothing until update.
    assertEquals( List.of(), seen );
    
    gk.input.update();
    // key_typed follows key_pressed while the key is still down, and the release clears it. The
    // first drag adds mouse_drag_start before mouse_drag, both with x 3. A release after dragging
    // adds mouse_drag_end. The press and release at 6 involve no drag, so no drag event follows
    // them.
    assertEquals( List.of( "key_pressed 0 true", "key_typed 0 true", "key_released 0 false", "mouse_moved 1 false",
                           "mouse_pressed 2 false", "mouse_drag_start 3 false", "mouse_drag 3 false", "mouse_drag 4 false",
                           "mouse_released 5 false", "mouse_drag_end 5 false", "mouse_pressed 6 false",
                           "mouse_released 6 false", "mouse_clicked 6 false", "window_focus_lost 0 false",
                           "window_focus_gained 0 false" ), seen );
  }
  
  @Test
  void trace_keeps_the_newest_30_and_scrolls_them_up_the_screen()
  {
    for ( int i = 0; i < 40; ++i ) gk.trace( "message\n" + i );
    assertEquals( 30, gk.trace_messages.size() );
    // Of the 40 messages, only indices 10 through 39 remain, and the oldest kept one comes first.
    assertEquals( "message\n10", gk.trace_messages.get(0) );
    
    // 60 lines of 15 px: the newest message takes the screen's last 30 px
    app.call_redraw();
    int [] traced = gk.gfx.buffer.getRGB( 0, 570, 100, 30, null, 0, 100 );
    // The expected picture is the newest message drawn by the system font over opaque blue.
    gk.gfx.cls( 0xff0000ff );
    gk.sys_font.draw( "message\n39", 0, 570 );
    assertArrayEquals( gk.gfx.buffer.getRGB( 0, 570, 100, 30, null, 0, 100 ), traced );
  }
  
  @Test
  void a_caught_exception_is_traced_and_the_game_goes_on() throws Exception
  {
    // a thread of its own keeps the stack trace within the 30 messages, as the host's does
    Thread frames = new Thread( () -> { for ( int i = 0; i < 3; ++i ) app.call_update_game_state(); } );
    frames.start();
    frames.join();
    // The exception on the second call does not stop the third.
    assertEquals( 3, updates );
    assertTrue( gk.trace_messages.contains( "java.lang.IllegalStateException: second update" ) );
  }
  
  @Test
  void the_logo_holds_the_game_back_for_its_frames()
  {
    app.logo = new gkLogo();
    // update returns true for calls 1 to 119 and false on the 120th. Across these 121 calls the
    // game updates once, and the logo field ends up null.
    for ( int i = 0; i <= gkLogo.FRAMES_SHOWN; ++i ) app.call_update_game_state();
    assertEquals( 1, updates );
    assertNull( app.logo );
  }
  
  @Test
  void commandline_arguments_are_this_processes_own()
  {
    List<String> arguments = Arrays.asList( ProcessHandle.current().info().arguments().get() );
    ObjVector result = gk.get_commandline_arguments();
    // Element 0 of the result is skipped; the rest must equal the arguments ProcessHandle reports
    // for this process.
    assertEquals( arguments, result.subList( 1, result.size() ) );
  }
  
  @Test
  void stop_all_threads_stops_the_others_of_its_group_and_spares_the_caller() throws Exception
  {
    ThreadGroup group = new ThreadGroup( "game" );
    Thread sleeper = new Thread( group, () -> { try { Thread.sleep( 60000 ); } catch( InterruptedException ex ) {} } );
    boolean [] caller_alive = { false };
    // The caller starts the sleeper in the same group before stopping the group's threads. It sets
    // the flag only if it survives the call.
    Thread caller = new Thread( group, () -> { sleeper.start(); gkApp.stop_all_threads(); caller_alive[0] = true; } );
    caller.start();
    // The 5 s timeouts keep a thread that is never stopped from hanging the test.
    caller.join( 5000 );
    sleeper.join( 5000 );
    assertTrue( caller_alive[0] );
    assertFalse( sleeper.isAlive() );
  }
  
  /** A game whose class loader serves its resources compressed, as an archive may. */
  public static class PackedApp extends gkApp {}
  
  /**
   * Defines PackedApp itself from its class bytes, so that class's loader is this one. Every other
   * class is delegated to the parent.
   */
  static class PackedLoader extends ClassLoader
  {
    PackedLoader()  { super( PackedApp.class.getClassLoader() ); }
    
    protected Class<?> loadClass( String name, boolean resolve ) throws ClassNotFoundException
    {
      if ( !name.equals( PackedApp.class.getName() ) ) return super.loadClass( name, resolve );
      try ( InputStream in = getParent().getResourceAsStream( name.replace( '.', '/' ) + ".class" ) )
      {
        byte [] code = in.readAllBytes();
        return defineClass( name, code, 0, code.length );
      }
      catch( IOException ex ) { throw new ClassNotFoundException( name, ex ); }
    }
    
    public InputStream getResourceAsStream( String name )
    {
      // Deflating and then inflating gives back the same bytes, but through a different stream
      // from the plain resource.
      return new InflaterInputStream( new DeflaterInputStream( super.getResourceAsStream( name ) ) );
    }
  }
  
  @Test
  void load_resource_takes_backslashes_reads_a_packed_one_whole_and_answers_null_for_a_missing_one() throws Exception
  {
    byte [] sphere = app.load_resource( "/res/sphere2.png" );
    assertArrayEquals( sphere, app.load_resource( "\\res\\sphere2.png" ) );
    // This PackedApp is a separate class from the one the test loader sees, yet it is still a
    // gkApp because gkApp comes from the parent loader.
    gkApp packed = (gkApp)new PackedLoader().loadClass( PackedApp.class.getName() ).getDeclaredConstructor().newInstance();
    assertArrayEquals( sphere, packed.load_resource( "/res/sphere2.png" ) );
    // A resource that does not exist yields null rather than an exception.
    assertNull( app.load_resource( "/res/missing.png" ) );
  }
}
