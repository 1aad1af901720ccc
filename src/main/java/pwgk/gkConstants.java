package pwgk;

/**
 * Constant groups that gk takes in; none of their members is read yet.
 */
public interface gkConstants
{
  /**
   * Each group is still empty, so implementing one adds no names.
   */
  public interface Gfx  {}
  public interface Keys {}
  public interface GUI  {}
} /* interface gkConstants */
