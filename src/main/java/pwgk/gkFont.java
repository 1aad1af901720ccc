package pwgk;

import java.awt.image.BufferedImage;

/**
 * A bitmap font from a PNG sheet: one row of 95 equal cells holding the characters 32 (space)
 * to 126 ('~'), white glyphs on transparent.
 */
public class gkFont
{
  public static final int FIRST_CHAR = 32;
  public static final int NUM_CHARS  = 95;
  
  protected BufferedImage sheet;
  protected BufferedImage tinted;
  protected int           color = 0xffffffff;
  protected int           cell_width;
  protected int           height;
  protected int []        widths = new int[ NUM_CHARS ];
  
  /**
   * With proportional false every character advances by the cell width, with true by its own
   * inked width.
   */
  public gkFont( String filename, boolean proportional )
  {
    sheet  = gkImage.load_png( filename );
    tinted = sheet;
    // Integer division: a 665 px wide sheet gives 7 px cells, and any leftover columns are never
    // drawn.
    cell_width = sheet.getWidth() / NUM_CHARS;
    height     = sheet.getHeight();
    
    for ( int i = 0; i < NUM_CHARS; ++i )
    {
      // the rightmost inked column ends a character; a blank one keeps the cell width
      int inked = 0;
      // When not proportional the scan is skipped, so every width stays the cell width.
      for ( int x = 0; proportional && x < cell_width; ++x )
      {
        for ( int y = 0; y < height; ++y )
        {
          // Any nonzero alpha counts as ink, so a glyph inked up to column 4 advances 5.
          if ( (sheet.getRGB( i*cell_width + x, y ) >>> 24) != 0 ) inked = x + 1;
        }
      }
      widths[i] = (inked > 0) ? inked : cell_width;
    }
  }
  
  /**
   * Adds delta to every advance, spaces included; a negative delta packs the characters closer.
   */
  public void adjust_character_widths( int delta )
  {
    for ( int i = 0; i < NUM_CHARS; ++i ) widths[i] += delta;
  }
  
  public int get_height()  { return height; }
  
  /**
   * Tints the text drawn from now on: the glyphs' alpha times the colour's.
   */
  public void set_color( int argb )
  {
    // Rebuilding the tinted sheet touches every pixel, so an unchanged colour skips it.
    if ( argb == color ) return;
    color  = argb;
    tinted = new BufferedImage( sheet.getWidth(), height, BufferedImage.TYPE_INT_ARGB );
    for ( int y = 0; y < height; ++y )
    {
      for ( int x = 0; x < sheet.getWidth(); ++x )
      {
        // Glyph alpha 255 under colour alpha 0x80 gives 128; the colour's RGB replaces the
        // glyph's.
        int alpha = (sheet.getRGB( x, y ) >>> 24) * (argb >>> 24) / 255;
        tinted.setRGB( x, y, (alpha << 24) | (argb & 0xffffff) );
      }
    }
  }
  
  /**
   * Characters outside 32..126 are taken as spaces.
   */
  protected int index( char ch )
  {
    return (ch < FIRST_CHAR || ch >= FIRST_CHAR + NUM_CHARS) ? 0 : ch - FIRST_CHAR;
  }
  
  /**
   * Draws the text with (x, y) its top-left; each '\n' starts a line get_height() lower.
   */
  public void draw( String text, int x, int y )
  {
    int cx = x;
    for ( int i = 0; i < text.length(); ++i )
    {
      if ( text.charAt(i) == '\n' ) { cx = x; y += height; continue; }
      
      int c = index( text.charAt(i) );
      gk.gfx.graphics.drawImage( tinted, cx, y, cx + cell_width, y + height,
                                 c*cell_width, 0, (c+1)*cell_width, height, null );
      cx += widths[c];
    }
  }
  
  /**
   * Draws each line of the text centred on x.
   */
  public void draw_center( String text, int x, int y )
  {
    // The -1 limit keeps trailing empty lines, so each one still moves y down a line.
    for ( String line : text.split( "\n", -1 ) )
    {
      int width = 0;
      for ( int i = 0; i < line.length(); ++i ) width += widths[ index( line.charAt(i) ) ];
      // Halving rounds down: "ABCD" at 6 px a character, centred on 100, starts at 88.
      draw( line, x - width/2, y );
      y += height;
    }
  }
} /* class gkFont */
