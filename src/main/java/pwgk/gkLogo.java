package pwgk;

/**
 * The start-up logo that a game may set: the default window title on black for about two
 * seconds.
 */
public class gkLogo
{
  /**
   * The 120th update is the first to return false.
   */
  public static final int FRAMES_SHOWN = 120;
  
  protected int frames = 0;
  
  /**
   * Returns false once the logo has shown for FRAMES_SHOWN frames, 60 a second.
   */
  public boolean update()  { return ++frames < FRAMES_SHOWN; }
  
  public void draw()
  {
    gk.gfx.cls( 0xff000000 );
    // Centred vertically: (600 - 15)/2 puts the text top at 292 on an 800 x 600 screen.
    gk.sys_font.draw_center( gk.app.get_default_window_title(), gk.gfx.buffer.getWidth()/2,
                             (gk.gfx.buffer.getHeight() - gk.sys_font.get_height())/2 );
  }
} /* class gkLogo */
