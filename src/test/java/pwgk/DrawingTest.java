/*
 * Checks the engine's drawing rules on a 200 by 200 screen that a plain gkApp sets up once for the
 * whole class. render clears to opaque black, runs a drawing and returns the whole screen as a
 * row-major array. Two drawings that should look the same can therefore be compared pixel for
 * pixel.
 */
package pwgk;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/**
 * The drawing rules that the show rests on: blending, image handles, scale and turn, font layout.
 */
class DrawingTest
{
  static { new gkApp().setup_gk( 200, 200 ); }
  
  static int pixel( int x, int y )  { return gk.gfx.buffer.getRGB( x, y ) & 0xffffff; }
  
  static int [] render( Runnable drawing )
  {
    gk.gfx.cls( 0xff000000 );
    drawing.run();
    return gk.gfx.buffer.getRGB( 0, 0, 200, 200, null, 0, 200 );
  }
  
  @Test
  void quad_fill_blends_by_alpha_inside_the_quad_only()
  {
    gk.gfx.cls( gkGfx.rgb( 0, 0, 200, 0xff ) );
    gk.gfx.quad_fill( 10, 10, 50, 10, 50, 50, 10, 50, gkGfx.rgb( 255, 255, 255, 0x80 ) );
    int p = pixel( 30, 30 );
    // White at alpha 128 over (0,0,200) blends to 0 + 255·128/255 = 128 for red and green, and to
    // 200 + 55·128/255 ≈ 228 for blue.
    assertEquals( 128, p >> 16, 1 );
    assertEquals( 128, p >> 8 & 0xff, 1 );
    assertEquals( 228, p & 0xff, 1 );
    // Outside the quad the blue background, 200 or 0xc8, is unchanged.
    assertEquals( 0x0000c8, pixel( 60, 30 ) );
  }
  
  @Test
  void draw_scale_puts_the_handle_at_pos_then_scales_and_turns()
  {
    BufferedImage red = new BufferedImage( 20, 10, BufferedImage.TYPE_INT_ARGB );
    red.createGraphics().fillRect( 0, 0, 20, 10 );
    gkImage image = new gkImage( red );
    
    // top-left handle by default: 40 x 20 from (100,100)
    render( () -> image.draw_scale( new gkCoord( 100, 100 ), new gkCoord( 2, 2 ) ) );
    // At scale 2 the 20 by 10 image covers x 100..139 and y 100..119, so (139,119) is its last
    // pixel.
    assertEquals( 0xffffff, pixel( 139, 119 ) );
    assertEquals( 0, pixel( 99, 99 ) );
    
    // centre handle, a quarter turn clockwise: 20 wide, 40 tall about (100,100)
    image.set_handle( 5 );
    image.set_radians( Math.PI/2 );
    render( () -> image.draw_scale( new gkCoord( 100, 100 ), new gkCoord( 2, 2 ) ) );
    // Handle 5 is (10,5). Scaled to 40 by 20 and turned a quarter turn about (100,100), the image
    // covers x 90..109 and y 80..119.
    assertEquals( 0xffffff, pixel( 91, 81 ) );
    assertEquals( 0xffffff, pixel( 108, 118 ) );
    assertEquals( 0, pixel( 115, 100 ) );
    
    // bottom-right handle in a composite; a zero scale draws nothing
    image.set_handle( 3 );
    image.set_radians( 0 );
    gkImage.Composite composite = new gkImage.Composite( 50, 50 );
    composite.draw( image, 30, 30 );
    assertEquals( 0, composite.to_image().getRGB( 9, 29 ) );
    // Handle 3 gives handle_x 20 and handle_y 10, so the image lands at x 10..29, y 20..29 in the
    // composite.
    assertEquals( 0xffffffff, composite.to_image().getRGB( 10, 20 ) );
    assertEquals( 0, composite.to_image().getRGB( 30, 30 ) );
    render( () -> image.draw_scale( new gkCoord( 100, 100 ), new gkCoord( 0, 0 ) ) );
    // A zero scale returns before any transform is built.
    assertEquals( 0, pixel( 95, 95 ) );
  }
  
  @Test
  void font_advances_by_cell_breaks_lines_centres_and_tints()
  {
    gkFont font = gk.sys_font;
    int advance = 7 - 1, height = font.get_height();
    assertEquals( 15, height );
    assertArrayEquals( render( () -> { font.draw( "A", 10, 10 ); font.draw( "B", 10 + advance, 10 ); font.draw( "C", 10, 10 + height ); } ),
                       render( () -> font.draw( "AB\nC", 10, 10 ) ) );
    // ABCD is 4·6 = 24 wide, so it starts at 100 − 12. E is 6 wide, so it starts at 100 − 3.
    assertArrayEquals( render( () -> { font.draw( "ABCD", 100 - 2*advance, 10 ); font.draw( "E", 100 - advance/2, 10 + height ); } ),
                       render( () -> font.draw_center( "ABCD\nE", 100, 10 ) ) );
    
    font.set_color( 0xffff0000 );
    // With a pure red tint on black, no pixel may have any green or blue; the next line checks
    // that something was drawn at all.
    for ( int p : render( () -> font.draw( "WWW", 10, 10 ) ) ) assertEquals( 0, p & 0x00ffff );
    assertTrue( pixel( 12, 20 ) + pixel( 13, 20 ) + pixel( 14, 20 ) > 0 );
  }
}
