package pwgk;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

public class gkImage
{
  BufferedImage  image;
  
  /**
   * The point put at the drawing position and turned about, numbered like a numeric keypad:
   * 7 top-left, 5 centre, 3 bottom-right.
   */
  protected int    handle  = 7;
  protected double radians = 0;
  
  public gkImage( String filename )
  {
    this( load_png( filename ) );
  }
  public gkImage( BufferedImage image )
  {
    this.image = image;
  }
  
  static BufferedImage load_png( String filename )
  {
    try
    {
      BufferedImage result = ImageIO.read( new ByteArrayInputStream( gk.app.load_resource( filename ) ) );
      // ImageIO.read answers null when no reader knows the data.
      if ( result == null ) throw new IOException( "'" + filename + "' is no image" );
      return result;
    }
    catch( IOException ex )
    {
      throw new UncheckedIOException( ex );
    }
  }
  
  public void set_handle( int handle )     { this.handle = handle;   }
  public void set_radians( double radians ) { this.radians = radians; }
  
  /**
   * Handle 3 on a 20 x 10 image gives (20, 10): x from the column, y from the row counted up from
   * the bottom.
   */
  double handle_x()  { return ((handle-1) % 3) * image.getWidth() / 2.0;       }
  double handle_y()  { return (2 - (handle-1) / 3) * image.getHeight() / 2.0;  }
  
  /**
   * Draws the image with its handle at pos, scaled, then turned clockwise by its radians.
   */
  public void draw_scale( gkCoord pos, gkCoord scale )
  {
    // a zero scale can't be inverted, and would draw nothing anyway
    if ( scale.x == 0 || scale.y == 0 ) return;
    
    // The last call acts first on the image: handle to the origin, then scale, then turn, then
    // move to pos.
    AffineTransform transform = AffineTransform.getTranslateInstance( pos.x, pos.y );
    // Positive radians turn clockwise on screen because y grows downward.
    transform.rotate( radians );
    transform.scale( scale.x, scale.y );
    transform.translate( -handle_x(), -handle_y() );
    gk.gfx.graphics.drawImage( image, transform, null );
  }
  
  /**
   * A transparent image that other images are drawn into.
   */
  public static class Composite
  {
    BufferedImage image;
    
    public Composite( int w, int h )
    {
      image = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
    }
    
    public void draw( gkImage img, int x, int y )
    {
      Graphics2D graphics = image.createGraphics();
      // Only the handle is used here; radians are ignored and the offset is truncated to whole
      // pixels.
      graphics.drawImage( img.image, (int)(x - img.handle_x()), (int)(y - img.handle_y()), null );
      graphics.dispose();
    }
    
    public BufferedImage to_image()  { return image; }
  } /* class Composite */
} /* class gkImage */
