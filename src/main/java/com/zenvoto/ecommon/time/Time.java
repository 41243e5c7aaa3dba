package com.zenvoto.ecommon.time;

/**
 * Time source (representation).
 * All this represents is the ability to get the current time in milliseconds.
 *
 */
public interface Time
{

  /**
   * Get the current time in milliseconds<p>
   * Equivalent to {@link System#currentTimeMillis()}.
   * @return the current time in milliseconds
   */
  public long currentTimeMillis();

}
