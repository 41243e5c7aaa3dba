package com.zenvoto.ecommon.time;

import com.zenvoto.ecommon.builder.BuilderException;
import com.zenvoto.ecommon.builder.Builders;
import com.zenvoto.ecommon.builder.time.MockTimeBuilder;
import com.zenvoto.ecommon.builder.time.TimeBuilder;

/**
 * Mock time.
 *
 */
public final class MockTime implements Time
{

  private static MockTime instance = null;


  /**
   * Lazy creation is synchronized so install's assertion and every caller see a single instance.
   */
  public static final synchronized MockTime getInstance()
  {
    if (instance == null) {
      instance = new MockTime();
    }
    return instance;
  }

  public static final void install()
    throws BuilderException
  {
    // Registers the mock builder for Time. The assert expects that builder to return this
    // singleton, and it runs only with assertions enabled.
    Builders.set(Time.class, new MockTimeBuilder());
    assert (TimeBuilder.getInstance() == getInstance());
  }


  /**
   * -1 means no fixed time. Any negative value falls back to system time, and 0 fixes time to the
   * epoch.
   */
  private long currentTimeMillis = -1;

  private MockTime()
  {
  }


  /**
   * Override system time.
   * @param currentTimeMillis any non-negative value to force the (fixed) system time.
   * Otherwise the system time will be forwarded to {@link SystemTime}
   */
  public synchronized void setTime(long currentTimeMillis)
  {
    this.currentTimeMillis = currentTimeMillis;
  }

  public synchronized long currentTimeMillis()
  {
    return (currentTimeMillis >= 0?
      currentTimeMillis : SystemTime.getInstance().currentTimeMillis());
  }

}
