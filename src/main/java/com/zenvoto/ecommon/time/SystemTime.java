/*
 * Supplies wall-clock milliseconds from System.currentTimeMillis behind the Time interface through
 * one lazily created instance, which MockTime falls back to.
 */
package com.zenvoto.ecommon.time;

/**
 * System time representation.
 *
 */
public final class SystemTime implements Time
{

  private static SystemTime instance = null;


  public static SystemTime getInstance()
  {
    if (instance == null) {
      instance = new SystemTime();
    }
    return instance;
  }


  private SystemTime()
  {
  }


  public long currentTimeMillis()
  {
    return System.currentTimeMillis();
  }

}
