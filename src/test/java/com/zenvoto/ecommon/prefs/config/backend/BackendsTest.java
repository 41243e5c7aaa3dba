/*
 * Tests the ConfigurationBackend decorators that combine or wrap other backends and tag each
 * setting read with a SettingMode. The helpers build property backends from name-value pairs and
 * render reads as name=value/MODE, so each assertion checks value and mode at once. Cascades,
 * fallback maps, fallback-plus-default, fixed-mode, immutable and null backends are each covered
 * for reads, listings and writes.
 */
package com.zenvoto.ecommon.prefs.config.backend;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.zenvoto.ecommon.exceptions.ImmutableObjectException;
import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.GenericSetting;
import com.zenvoto.ecommon.prefs.config.ISetting;
import com.zenvoto.ecommon.prefs.config.SettingMode;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.testng.annotations.Test;

public class BackendsTest {

  private static PropertiesConfigurationBackend props(String... pairs) {
    PropertiesConfigurationBackend b = new PropertiesConfigurationBackend();
    // Pairs are taken two at a time, so an odd count throws ArrayIndexOutOfBoundsException on the
    // last name.
    for (int i = 0; i < pairs.length; i += 2) b.setProperty(pairs[i], pairs[i + 1]);
    return b;
  }

  /** name=value/MODE of each listed setting, sorted by name; fails on a name listed twice */
  private static String listed(ConfigurationBackend b) {
    Map<String, String> m = new TreeMap<String, String>();
    for (ISetting s : b.getSettings()) {
      assertNull(m.put(s.getName(), s.getValue() + "/" + s.getMode()), s.getName());
    }
    return m.toString();
  }

  private static String read(ConfigurationBackend b, String name) {
    ISetting s = b.get(name);
    return s == null ? null : s.getName() + "=" + s.getValue() + "/" + s.getMode();
  }

  @Test
  public void cascadeGivesEarlierBackendsPriority() {
    PropertiesConfigurationBackend a = props("x", "a");
    // The first backend is primary and later ones act as defaults in order, so x comes from a and
    // hides the second backend's x, while y and z come from the second and third.
    ConfigurationBackend c = DefaultsConfigurationBackend.cascade(a, props("x", "b", "y", "b"), props("z", "c"));
    assertEquals(read(c, "x"), "x=a/PRIMARY");
    assertEquals(read(c, "y"), "y=b/DEFAULT");
    assertEquals(read(c, "z"), "z=c/DEFAULT");
    assertNull(c.get("w"));
    assertEquals(listed(c), "{x=a/PRIMARY, y=b/DEFAULT, z=c/DEFAULT}");
    // Writes go to the first backend only, which is why a now holds y.
    c.set(new GenericSetting("y", "new"));
    assertEquals(a.getProperty("y"), "new");
    // An empty cascade is expected to be the shared null backend rather than a new object.
    assertSame(DefaultsConfigurationBackend.cascade(), NullConfigurationBackend.INSTANCE);
  }

  @Test
  public void fallbacksFollowChainsOfNames() {
    Map<String, String> names = new HashMap<String, String>();
    names.put("a", "b");
    names.put("b", "c");
    // Each name maps to the name to try next: a goes to b, then to c, which holds 1, so a and b
    // both resolve to 1 as FALLBACK; p holds its own value, which beats its mapping.
    names.put("p", "c");
    // A chain ending at a name no backend holds resolves to nothing, and u is left out of the
    // listing.
    names.put("u", "missing");
    ConfigurationBackend f = new FallbackConfigurationBackend(props("c", "1", "p", "2"), names);
    assertEquals(read(f, "a"), "a=1/FALLBACK");
    assertEquals(read(f, "p"), "p=2/PRIMARY");
    assertNull(f.get("u"));
    assertEquals(listed(f), "{a=1/FALLBACK, b=1/FALLBACK, c=1/PRIMARY, p=2/PRIMARY}");
  }

  @Test
  public void fallbackDefaultsResolveByPriority() {
    Map<String, String> names = new HashMap<String, String>();
    names.put("viaPrimary", "p");
    names.put("viaDefault", "d");
    PropertiesConfigurationBackend primaries = props("p", "1");
    FallbackDefaultConfigurationBackend b = new FallbackDefaultConfigurationBackend(
        primaries, props("viaPrimary", "def", "d", "2", "p", "def"), names);
    assertEquals(read(b, "p"), "p=1/PRIMARY");
    assertEquals(read(b, "viaPrimary"), "viaPrimary=1/FALLBACK");
    assertEquals(read(b, "d"), "d=2/DEFAULT");
    assertEquals(read(b, "viaDefault"), "viaDefault=2/FALLBACK_DEFAULT");
    assertEquals(b.getMode("none"), SettingMode.UNSPECIFIED);
    assertNull(b.get("none"));
    assertEquals(listed(b), "{d=2/DEFAULT, p=1/PRIMARY, viaDefault=2/FALLBACK_DEFAULT, viaPrimary=1/FALLBACK}");
    // The write lands in primaries, so d now reads as PRIMARY instead of DEFAULT.
    b.set(new GenericSetting("d", "3"));
    assertEquals(primaries.getProperty("d"), "3");
    assertEquals(read(b, "d"), "d=3/PRIMARY");
  }

  @Test
  public void modeSettingMarksReadsOnly() {
    PropertiesConfigurationBackend inner = props("x", "1");
    ConfigurationBackend m = new ModeSettingConfigurationBackend(inner, SettingMode.FALLBACK_DEFAULT);
    assertEquals(read(m, "x"), "x=1/FALLBACK_DEFAULT");
    assertNull(m.get("y"));
    // The mode on the written setting is not kept: the inner properties backend reports
    // UNSPECIFIED, and reads through the wrapper show the wrapper's fixed mode.
    m.set(new GenericSetting("y", "2", SettingMode.PRIMARY));
    assertEquals(listed(m), "{x=1/FALLBACK_DEFAULT, y=2/FALLBACK_DEFAULT}");
    assertEquals(read(inner, "y"), "y=2/UNSPECIFIED");
  }

  @Test
  public void immutableAndNullBackendsRefuseWrites() {
    PropertiesConfigurationBackend inner = props("x", "1");
    ConfigurationBackend im = new ImmutableConfigurationBackend(inner);
    try {
      im.set(new GenericSetting("x", "2"));
      fail("immutable set");
    } catch (ImmutableObjectException expected) {}
    // Reads go through to inner, so a change made directly to inner is visible through the
    // wrapper.
    inner.setProperty("x", "3");
    assertEquals(read(im, "x"), "x=3/UNSPECIFIED");
    assertTrue(im.equals(inner));
    assertTrue(im.equals(im));
    // The handler carries the same refusal logic into a JDK dynamic proxy: reads reach inner, set
    // throws, and inner keeps 3.
    ConfigurationBackend proxy = (ConfigurationBackend) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {ConfigurationBackend.class}, ((ImmutableConfigurationBackend) im).getInvocationHandler());
    assertEquals(read(proxy, "x"), "x=3/UNSPECIFIED");
    try {
      proxy.set(new GenericSetting("x", "4"));
      fail("immutable set through its handler");
    } catch (ImmutableObjectException expected) {}
    assertEquals(inner.getProperty("x"), "3");

    ConfigurationBackend none = NullConfigurationBackend.INSTANCE;
    assertNull(none.get("x"));
    assertTrue(none.getSettings().isEmpty());
    try {
      none.set(new GenericSetting("x", "1"));
      // The null backend refuses writes with UnsupportedOperationException, not
      // ImmutableObjectException.
      fail("null set");
    } catch (UnsupportedOperationException expected) {}
  }
}
