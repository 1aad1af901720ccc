/*
 * Vector of Objects whose constructors pass capacity and growth amount to Vector.
 */
package pwgk;

import java.util.Vector;

public class ObjVector extends Vector<Object>
{
  public ObjVector()
  {
  }
  public ObjVector( int capacity )
  {
    super(capacity);
  }
  public ObjVector( int capacity, int expandByAmt )
  {
    super(capacity,expandByAmt);
  }
} /* class ObjVector */
