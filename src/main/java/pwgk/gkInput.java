package pwgk;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The engine's input. The host window's AWT events arrive on another thread and are queued;
 * update(), once a frame, hands each one in order to every listener, changing the key state
 * as it goes, so key_pressed(code) answers for the moment of the event being handled.
 */
public class gkInput implements KeyListener, MouseListener, MouseMotionListener, FocusListener
{
  public interface Listener
  {
    public void key_pressed(Event event);
    public void key_released(Event event);
    public void key_typed(Event event);
    
    public void mouse_pressed(Event event);
    public void mouse_released(Event event);
    public void mouse_clicked(Event event);
    
    public void mouse_moved(Event event);
    public void mouse_drag_start(Event event);
    public void mouse_drag(Event event);
    public void mouse_drag_end(Event event);
    
    public void window_focus_gained(Event event);
    public void window_focus_lost(Event event);
  }
  
  /**
   * What a handler gets: its kind (the handler's name), the key's scan code, the mouse position.
   */
  public static class Event
  {
    public final String kind;
    public final int    key_code;
    public final int    x;
    public final int    y;
    
    public Event( String kind, int key_code, int x, int y )
    {
      this.kind = kind; this.key_code = key_code; this.x = x; this.y = y;
    }
  }
  
  /**
   * AWT key codes and the PC keyboard scan codes that they translate to, in pairs.
   */
  protected static final int [] SCAN_CODES =
  {
    KeyEvent.VK_ESCAPE, 1,     KeyEvent.VK_MINUS, 12,    KeyEvent.VK_EQUALS, 13,
    KeyEvent.VK_R, 19,         KeyEvent.VK_A, 30,        KeyEvent.VK_D, 32,
    KeyEvent.VK_COMMA, 51,     KeyEvent.VK_PERIOD, 52,   KeyEvent.VK_SUBTRACT, 74,
    KeyEvent.VK_ADD, 78,       KeyEvent.VK_LEFT, 203,    KeyEvent.VK_RIGHT, 205
  };
  
  protected Vector<Listener>              listeners = new Vector<Listener>();
  /**
   * Events are added on the AWT thread and taken on the frame thread, so the queue is a concurrent
   * one.
   */
  protected ConcurrentLinkedQueue<Event>  queue     = new ConcurrentLinkedQueue<Event>();
  /**
   * Indexed by scan code, so key_pressed takes 0..255 only; every unlisted key shares slot 0.
   */
  protected boolean []                    keys_down = new boolean[ 256 ];
  /**
   * Read and written only by the mouse handlers below.
   */
  protected boolean                       dragging  = false;
  
  public void add_input_listener( Listener listener )  { listeners.add( listener ); }
  
  public boolean key_pressed( int scan_code )  { return keys_down[ scan_code ]; }
  
  protected static int scan_code( int awt_key_code )
  {
    for ( int i = 0; i < SCAN_CODES.length; i += 2 )
    {
      if ( SCAN_CODES[i] == awt_key_code ) return SCAN_CODES[i+1];
    }
    // AWT keys missing from the table all become scan code 0.
    return 0;
  }
  
  /**
   * Hands each queued event in order to every listener.
   */
  public void update()
  {
    for ( Event event = queue.poll(); event != null; event = queue.poll() )
    {
      // The state changes before dispatch, so a key_pressed handler already sees the key down and
      // a key_released one sees it up.
      if ( event.kind.equals( "key_pressed" ) )  keys_down[ event.key_code ] = true;
      if ( event.kind.equals( "key_released" ) ) keys_down[ event.key_code ] = false;
      
      // Every listener gets one event before any gets the next.
      for ( Listener listener : listeners ) dispatch( listener, event );
    }
  }
  
  protected void dispatch( Listener listener, Event event )
  {
    switch ( event.kind )
    {
      case "key_pressed":         listener.key_pressed( event );         break;
      case "key_released":        listener.key_released( event );        break;
      case "key_typed":           listener.key_typed( event );           break;
      case "mouse_pressed":       listener.mouse_pressed( event );       break;
      case "mouse_released":      listener.mouse_released( event );      break;
      case "mouse_clicked":       listener.mouse_clicked( event );       break;
      case "mouse_moved":         listener.mouse_moved( event );         break;
      case "mouse_drag_start":    listener.mouse_drag_start( event );    break;
      case "mouse_drag":          listener.mouse_drag( event );          break;
      case "mouse_drag_end":      listener.mouse_drag_end( event );      break;
      case "window_focus_gained": listener.window_focus_gained( event ); break;
      // An unknown kind reaches no handler.
      case "window_focus_lost":   listener.window_focus_lost( event );   break;
    }
  }
  
  /**
   * Only the key code is kept; the event's character and modifiers are dropped.
   */
  protected void queue_key( String kind, KeyEvent e )      { queue.add( new Event( kind, scan_code( e.getKeyCode() ), 0, 0 ) ); }
  protected void queue_mouse( String kind, MouseEvent e )  { queue.add( new Event( kind, 0, e.getX(), e.getY() ) ); }
  
  //-------------------------------------------------------
  // AWT events from the host window
  //-------------------------------------------------------
  // Every press, auto-repeat included, is also typed; AWT's own keyTyped skips non-character keys.
  public void keyPressed( KeyEvent e )   { queue_key( "key_pressed", e ); queue_key( "key_typed", e ); }
  public void keyReleased( KeyEvent e )  { queue_key( "key_released", e ); }
  public void keyTyped( KeyEvent e )     {}
  
  public void mousePressed( MouseEvent e )  { queue_mouse( "mouse_pressed", e ); }
  public void mouseReleased( MouseEvent e )
  {
    queue_mouse( "mouse_released", e );
    // Released is queued before drag_end, so handlers see the button up first.
    if ( dragging ) { dragging = false; queue_mouse( "mouse_drag_end", e ); }
  }
  public void mouseClicked( MouseEvent e )  { queue_mouse( "mouse_clicked", e ); }
  public void mouseEntered( MouseEvent e )  {}
  public void mouseExited( MouseEvent e )   {}
  
  public void mouseMoved( MouseEvent e )    { queue_mouse( "mouse_moved", e ); }
  public void mouseDragged( MouseEvent e )
  {
    // The first drag after a press also opens the drag, carrying the same position.
    if ( !dragging ) { dragging = true; queue_mouse( "mouse_drag_start", e ); }
    queue_mouse( "mouse_drag", e );
  }
  
  public void focusGained( FocusEvent e )  { queue.add( new Event( "window_focus_gained", 0, 0, 0 ) ); }
  public void focusLost( FocusEvent e )    { queue.add( new Event( "window_focus_lost", 0, 0, 0 ) ); }
  
  //-------------------------------------------------------
  // Streams that System.out and System.err are routed to
  //-------------------------------------------------------
  /**
   * Passes each finished line to gk.log.
   */
  public static class LogOutputStream extends OutputStream
  {
    protected ByteArrayOutputStream line = new ByteArrayOutputStream();
    
    public void write( int b )
    {
      // Bytes are kept until '\n'; text after the last '\n' is never passed on, and a '\r' before
      // it stays in the line.
      if ( b != '\n' ) { line.write( b ); return; }
      // Decoded with the platform's default charset.
      finished( line.toString() );
      line.reset();
    }
    
    protected void finished( String text )  { gk.log( text ); }
  }
  
  /**
   * Passes each finished line to gk.trace.
   */
  public static class TraceOutputStream extends LogOutputStream
  {
    protected void finished( String text )  { gk.trace( text ); }
  }
} /* class gkInput */
