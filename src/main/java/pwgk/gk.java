/*
 * Static hub for the engine: it holds the shared graphics, app, input, audio and system-font
 * objects that gkApp.setup_gk fills in, and adds logging, message boxes, the window title and
 * command-line access. Native methods come from the library loaded in the static block. trace both
 * logs a message and keeps it in a bounded list that gkApp draws on screen.
 * get_commandline_arguments splits the raw native command-line string into arguments.
 */
package pwgk;

public class gk implements gkConstants.Gfx, gkConstants.Keys, gkConstants.GUI
{
  static { System.loadLibrary("pwgk"); }
  
  public static gkGfx         gfx;
  public static gkApp         app;
  public static gkInput       input;
  public static gkAudio       audio;
  public static gkFont        sys_font;
  
  public static native void log( String text );
  public static void        log( Object o )           { log( o.toString() );                            }
  
  /**
   * Each trace call logs its argument and appends it; once the list exceeds 30, the oldest entry
   * is removed, so at most 30 stay for the on-screen overlay.
   */
  public static final int  MAX_TRACE_MESSAGES = 30;
  public static ObjVector trace_messages = new ObjVector();
  public static void trace( Object o )
  {
    log(o);
    trace_messages.add( o );
    if( trace_messages.size() > MAX_TRACE_MESSAGES ) trace_messages.remove(0);
  }
  
  /**
   * Splits on spaces, and quoted text becomes one argument without its quotes: run "my file" -x
   * gives [run, my file, -x]. An empty pair of quotes adds an empty string, and a quote with no
   * closing quote collects the rest of the line.
   */
  public static ObjVector get_commandline_arguments()
  {
    ObjVector result = new ObjVector();
    String arg = "";
    
    String cmdline = get_commandline_str();
    for ( int i = 0; i < cmdline.length(); ++i )
    {
      if ( cmdline.charAt(i) == '"' )
      {
        arg = "";
        for ( int j = i+1; j < cmdline.length(); ++j )
        {
          if ( cmdline.charAt(j) == '"' )
            { i = j; result.add( arg ); arg = ""; break; }
          arg += cmdline.charAt(j);
          // Keeps i at the last consumed character so the outer loop resumes after the quoted
          // part; on the closing quote, i = j lets the outer ++i step past it.
          i = j;
        }
      }
      else
      {
        if ( cmdline.charAt(i) == ' ' )
        {
          if ( arg.length() > 0 ) { result.add( arg ); arg = ""; }
        }
        else
        {
          arg += cmdline.charAt(i);
        }
      }
    }
    
    // Adds a final argument that had no space after it.
    if ( arg.length() > 0 ) result.add( arg );
    
    return result;
  }
  
  public static native void messagebox( String title, String text );
  public static native void messagebox( String text );
  public static native void set_window_title( String text );
  protected static native String get_commandline_str();
}


/*

0. gkApp loads the native library.
1. It tries to call init(); it catches exceptions.
2. It tries to call update_game_state(); it catches exceptions.
3. It tries to call redraw(); it catches exceptions.

*/
