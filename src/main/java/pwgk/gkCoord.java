package pwgk;

public class gkCoord
{
  public double x;
  public double y;
  
  public gkCoord( double x, double y )
  {
    this.x = x;
    this.y = y;
  }
  
  /**
   * Returns an object that changes this coord, so every holder of it sees the new values.
   */
  public Mutator get_mutator()  { return new Mutator(); }
  
  /**
   * An inner class: each Mutator writes the x and y of the coord that made it.
   */
  public class Mutator
  {
    public void set( double x, double y )  { gkCoord.this.x = x; gkCoord.this.y = y; }
  }
} /* class gkCoord */
