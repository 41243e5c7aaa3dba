/*
 * Tests Configuration, which reads settings through a ConfigurationBackend as declared by a class
 * carrying DeclareConfiguration, and the snapshot backend built from it. The declaring class lists
 * setting names as String constants; a NAME_DEFAULT constant supplies a default value, a
 * NAME_FALLBACK constant names another setting to fall back to, and EXCLUDED_NAMES drops constants
 * by field name. The default Type applies both defaults and fallbacks, and the other Types apply
 * one, the other or neither.
 */
package com.zenvoto.ecommon.prefs.config;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.fail;

import com.zenvoto.ecommon.exceptions.ImmutableObjectException;
import com.zenvoto.ecommon.prefs.config.backend.PropertiesConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.backend.SnapshotPropertiesConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.declaration.DeclareConfiguration;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;

import org.testng.annotations.Test;

public class ConfigurationTest {

  /**
   * The suffixed constants are not settings themselves: getSettingNames is expected to return only
   * shop.timeout and shop.host.
   */
  @DeclareConfiguration(name = "shop")
  public static class ShopSettings {
    public static final String TIMEOUT = "shop.timeout";
    public static final String TIMEOUT_DEFAULT = "30";
    public static final String HOST = "shop.host";
    public static final String HOST_FALLBACK = "global.host";
    public static final String SECRET = "shop.secret";
    /**
     * Lists the SECRET field, so shop.secret is neither declared nor readable through the
     * configuration.
     */
    public static final String[] EXCLUDED_NAMES = { "SECRET" };
  }

  /**
   * Has no DeclareConfiguration annotation, so building a configuration from it is expected to
   * fail with ConfigurationException.
   */
  public static class Undeclared {
    public static final String NAME = "x";
  }

  private static void assertSetting(ISetting s, String value, SettingMode mode) {
    assertEquals(s.getValue(), value);
    assertEquals(s.getMode(), mode);
  }

  @Test
  public void readsDeclaredSettingsAndSnapshotsThem() throws Exception {
    PropertiesConfigurationBackend backend = new PropertiesConfigurationBackend();
    backend.setProperty("global.host", "db.example.com");
    Configuration config = Configuration.getInstanceDeclaredBy(backend, new ShopSettings());

    assertEquals(config.getName(), "shop");
    assertEquals(config.getType(), Configuration.Type.FALLBACK_DEFAULT);
    assertEquals(config.getDeclaration().getSettingNames(), set("shop.timeout", "shop.host"));
    assertSetting(config.get("shop.timeout"), "30", SettingMode.DEFAULT);
    // shop.host is unset in the backend, so its value comes from global.host and is marked
    // FALLBACK.
    assertSetting(config.get("shop.host"), "db.example.com", SettingMode.FALLBACK);
    assertNull(config.get("shop.secret"));
    Set<String> names = new HashSet<String>();
    for (ISetting s : config.getSettings()) names.add(s.getName());
    // The listing includes the raw global.host entry next to the two declared names.
    assertEquals(names, set("global.host", "shop.host", "shop.timeout"));

    // Once stored, shop.timeout overrides its declared default and reads back as PRIMARY.
    config.set(new GenericSetting("shop.timeout", "60"));
    assertEquals(backend.getProperty("shop.timeout"), "60");
    assertSetting(config.get("shop.timeout"), "60", SettingMode.PRIMARY);

    // The snapshot copies values at this point, so the later write of 90 to the live backend does
    // not reach it; each mutator, load from a stream included, is expected to throw
    // ImmutableObjectException and leave it unchanged.
    PropertiesConfigurationBackend snap = SnapshotPropertiesConfigurationBackend.snapshoot(config);
    backend.setProperty("shop.timeout", "90");
    assertEquals(snap.get("shop.timeout").getValue(), "60");
    assertEquals(snap.getProperty("shop.host"), "db.example.com");
    assertEquals(snap.getSettings().size(), 3);
    try {
      snap.set(new GenericSetting("a", "b"));
      fail("set");
    } catch (ImmutableObjectException expected) {}
    try {
      snap.put("a", "b");
      fail("put");
    } catch (ImmutableObjectException expected) {}
    try {
      snap.load(new ByteArrayInputStream("a=b".getBytes()));
      fail("load");
    } catch (ImmutableObjectException expected) {}
    assertNull(snap.get("a"));

    try {
      Configuration.getInstanceDeclaredBy(backend, new Undeclared());
      fail("undeclared");
    } catch (ConfigurationException expected) {}
  }

  @Test
  public void overriddenTypeChoosesDefaultsOrFallbacks() throws Exception {
    PropertiesConfigurationBackend backend = new PropertiesConfigurationBackend();
    backend.setProperty("global.host", "db.example.com");

    Configuration defaults = Configuration.getInstanceDeclaredBy(backend, new ShopSettings(), Configuration.Type.DEFAULT);
    assertSetting(defaults.get("shop.timeout"), "30", SettingMode.DEFAULT);
    // Type DEFAULT ignores fallbacks, so shop.host stays unresolved although global.host is set.
    assertNull(defaults.get("shop.host"));
    defaults.set(new GenericSetting("shop.host", "h"));
    assertEquals(backend.getProperty("shop.host"), "h");

    Configuration fallbacks = Configuration.getInstanceDeclaredBy(backend, new ShopSettings(), Configuration.Type.FALLBACK);
    assertNull(fallbacks.get("shop.timeout"));
    // shop.host was written through the DEFAULT configuration above, so under FALLBACK it is now a
    // primary value, while the default for shop.timeout no longer applies.
    assertSetting(fallbacks.get("shop.host"), "h", SettingMode.PRIMARY);

    Configuration raw = Configuration.getInstanceDeclaredBy(backend, new ShopSettings(), Configuration.Type.RAW);
    assertNull(raw.get("shop.timeout"));
    // RAW configurations over backends with different contents are expected to compare equal, so
    // equality here does not depend on the stored values.
    assertEquals(raw, Configuration.getInstanceDeclaredBy(new PropertiesConfigurationBackend(), new ShopSettings(), Configuration.Type.RAW));
  }

  private static Set<String> set(String... names) {
    Set<String> s = new HashSet<String>();
    for (String n : names) s.add(n);
    return s;
  }
}
