package pwgk;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

/**
 * The screen: a buffer that the host shows once a frame, drawn with Java2D.
 */
public class gkGfx
{
  public BufferedImage buffer;
  Graphics2D           graphics;
  
  public gkGfx( int w, int h )
  {
    // The buffer keeps no alpha, so translucent drawing blends into what is already there.
    buffer   = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
    graphics = buffer.createGraphics();
  }
  
  /**
   * Packs the channels into an ARGB colour, 0xAARRGGBB.
   */
  public static int rgb( int r, int g, int b, int a )
  {
    // Each channel must be 0..255 or it spills into its neighbour.
    return (a << 24) | (r << 16) | (g << 8) | b;
  }
  
  public void cls( int color )
  {
    // With an alpha below 0xff the fill blends over the old frame rather than replacing it.
    graphics.setColor( new Color( color, true ) );
    graphics.fillRect( 0, 0, buffer.getWidth(), buffer.getHeight() );
  }
  
  /**
   * Fills the quadrilateral, blending it over the screen by the colour's alpha.
   */
  public void quad_fill( int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int color )
  {
    graphics.setColor( new Color( color, true ) );
    graphics.fillPolygon( new Polygon( new int[] { x1, x2, x3, x4 }, new int[] { y1, y2, y3, y4 }, 4 ) );
  }
  
  public void clear_clip()  { graphics.setClip( null ); }
} /* class gkGfx */
