/*
 * Stand-in for the engine's native host program: it makes the game object, opens the window,
 * calls setup_gk and call_init, hands the window's input to gk.input and runs 60 frames a
 * second, showing gk.gfx's buffer. Closing the window asks on_close_request(); Alt+Enter asks
 * on_toggle_fullscreen(!now) and switches only when it answers true.
 *
 * Usage: GameHost <game class>
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import pwgk.gk;
import pwgk.gkApp;

public class GameHost
{
  public static final int WIDTH  = 800;
  public static final int HEIGHT = 600;
  public static final long FRAME_NANOS = 1000000000L / 60;
  
  public static void main( String [] args ) throws Exception
  {
    gkApp game = (gkApp)Class.forName( args[0] ).getDeclaredConstructor().newInstance();
    
    Frame frame = new Frame( game.get_default_window_title() );
    Canvas canvas = new Canvas();
    canvas.setPreferredSize( new Dimension( WIDTH, HEIGHT ) );
    canvas.setFocusTraversalKeysEnabled( false );
    frame.add( canvas );
    frame.setResizable( false );
    frame.pack();
    
    game.setup_gk( WIDTH, HEIGHT );
    canvas.addKeyListener( gk.input );
    canvas.addMouseListener( gk.input );
    canvas.addMouseMotionListener( gk.input );
    canvas.addFocusListener( gk.input );
    
    GraphicsDevice screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    canvas.addKeyListener( new KeyAdapter()
    {
      public void keyPressed( KeyEvent e )
      {
        if ( e.getKeyCode() != KeyEvent.VK_ENTER || !e.isAltDown() ) return;
        boolean now = screen.getFullScreenWindow() == frame;
        if ( game.on_toggle_fullscreen( !now ) ) screen.setFullScreenWindow( now ? null : frame );
      }
    } );
    frame.addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent e )  { if ( game.on_close_request() ) game.end_program(); }
    } );
    frame.setVisible( true );
    canvas.requestFocus();
    
    game.call_init();
    
    for ( long next = System.nanoTime(); ; next += FRAME_NANOS )
    {
      game.call_update_game_state();
      game.call_redraw();
      
      Graphics graphics = canvas.getGraphics();
      graphics.drawImage( gk.gfx.buffer, 0, 0, null );
      graphics.dispose();
      
      long wait = next + FRAME_NANOS - System.nanoTime();
      if ( wait > 0 ) Thread.sleep( wait / 1000000, (int)(wait % 1000000) );
    }
  }
} /* class GameHost */
