package com.zenvoto.ecommon.builder;

import com.zenvoto.ecommon.collections.MapUtil;
import com.zenvoto.ecommon.util.Classes;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A rendszer pl. az idot, datumot, egyeb statikus konstansokat elkerendo
 * singletoneket puffereli. Biztonsagos kozos hozzaferes lokkolassal.
 * 
 * A belogelt builder-id a rendszer indulasa utan a system property MODULNEV.builder stringgel
 * vegzogdo kulcsai kiertekelve kerulnek be.
 * Pl. -Dcom.zenvoto.test.builder=com.zenvoto.test.TestBuilderImpl
 * 
 */
public final class Builders {

	private static final Log log = LogFactory.getLog(Builders.class);

	private static final String KEY_SUFFIX = ".builder";

	private static final Lock writeLock = new ReentrantLock(true);

	/**
	 * Keys carry the ".builder" suffix so that toKey(clazz) finds them. These entries are only
	 * consulted by get, when no builder is registered yet.
	 */
	public static final Map<String, String> defaultBuilders = MapUtil.getMap(
		"com.zenvoto.ecommon.time.Time" + KEY_SUFFIX, "com.zenvoto.ecommon.builder.time.TimeBuilder",
		"java.util.Date" + KEY_SUFFIX, "com.zenvoto.ecommon.builder.time.DateBuilder",
		"java.util.Calendar" + KEY_SUFFIX, "com.zenvoto.ecommon.builder.time.CalendarBuilder");

	public final static String PROP_TESTMODE_ENABLED = "com.zenvoto.ecommon.builder.testmode.enabled";

	public final static boolean isTestModeEnabled;

	/**
	 * Hashtable, so contain and get can read without the lock. All writes go through writeLock.
	 */
	private static final Map<Class<?>,Builder<?>> builders = new Hashtable<>();

	static {
		// Read only once, at class load. Setting the property later does not change
		// isTestModeEnabled.
		String isInTestModeProperty = System.getProperty(PROP_TESTMODE_ENABLED);
		// Boolean.valueOf gives true only for "true", ignoring case. Any other value gives false.
		isTestModeEnabled = isInTestModeProperty != null ?
				Boolean.valueOf(isInTestModeProperty) :
				false;

		// Builders named in system properties are registered at class load, before any lazy
		// default from get.
		getBuildersFromSystemProperties();
	}

	/**
	 * Getting the system default builders from the system properties.
	 */

	private final static void getBuildersFromSystemProperties() {

		Class<?> buildeeClass = null;

		final Properties props = System.getProperties();
		for (final Object key : props.keySet()) {

			if (key.toString().endsWith(KEY_SUFFIX)) {
				try {
					//reset all the variables
					buildeeClass = null;

					//get the classes
					buildeeClass = Class.forName(key.toString().substring(0, key.toString().length() - KEY_SUFFIX.length()));
					@SuppressWarnings("unchecked") final Class<Builder<?>> builderClass = (Class<Builder<?>>)Class.forName(props.getProperty(key.toString()));

					//putting in the map
					builders.put(buildeeClass, newBuilderInstance(builderClass));
				} catch (final Exception ex) {
					if (buildeeClass != null) {
						log.error("cannot get builder for " + buildeeClass.getName() + " from the system properties");
					} else {
						log.error("ignoring non-existent buildee class " + key + " from the system properties");
					}
				}
			}
		}
	}

	/**
	 * Hozzaadja az adott kulcsot es a buildert a gyujtohelyhez.
	 * @param clazz
	 * @param builder
	 */

	public static <T>void set(final Class<T> clazz, final Builder<T> builder) throws BuilderException, IllegalArgumentException {
		try {
			writeLock.lock();

			if(clazz==null || builder ==null) {
				throw new IllegalArgumentException("Class and/or builder is null!");
			}

			// A class can be registered only once. Only reset, in test mode, clears registrations.
			if (contain(clazz)) {
				throw new BuilderException("cannot overwrite a builder during runtime: " +clazz.getSimpleName());
			}
			builders.put(clazz, builder);
			log.debug( String.format("registered builder %s with class %s", builder, clazz.getSimpleName()) );

		} finally{
			writeLock.unlock();
		}
	}

	/**
	 * Visszadja a buildert az adott kulcson.
	 *
	 * @param clazz
	 * @throws NoSuchBuilderException ha nincs a mapben hozzakapcsolt buildelo osztaly
	 */

	@SuppressWarnings("unchecked")
	public static <T> Builder<T> get(final Class<T> clazz) {
		// Unlocked fast path. The second check under the lock stops two threads from both creating
		// a default builder.
		if(!contain(clazz)) {
			try {
				writeLock.lock();
				// check for the 2nd time in case somebody add it earlier
				if(!contain(clazz)) {
					final Builder<T> builder = newDefaultBuilderInstance(clazz);
					if(builder == null) {
						throw new NoSuchBuilderException("cannot get builder for " + Classes.getSimpleName(clazz));
					}
					else {
						set(clazz, builder);
					}
				}
			} finally {
				writeLock.unlock();
			}
		}
		// Read outside the lock. Entries are removed only by reset.
		return (Builder<T>) builders.get(clazz);
	}

	/**
	 * Egyszeru true/false valasz, hogy van-e buildelo osztaly a megadott kulcsra
	 * @param clazz
	 */

	public static boolean contain(final Class<?> clazz) {
		return builders.containsKey(clazz);
	}


	/**
	 * Visszaallitja az alapertelmezett buildereket.
	 * Csak teszt modban engedelyezett.
	 */

	public static void reset() throws BuilderException {
		try {
			writeLock.lock();
			// Allowed only if the test mode property was "true" when this class was loaded.
			if (!isTestModeEnabled) {
				throw new BuilderException("Builders are not in testing mode! Resetting is thus not allowed!");
			}
            builders.clear();
            // Only builders from system properties come back. Defaults are created again lazily by
            // get.
            getBuildersFromSystemProperties();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * A metodus kepezi le az objektum classanevet az idomitott kulcsra.
	 * Az osztalynevhez hozzaadja a .builder vegzodest.
	 * @param clazz
	 */

	private static String toKey(final Class<?> clazz) {
		// Example: java.util.Date becomes "java.util.Date.builder".
		String key = clazz.getName();
		if(!key.endsWith(KEY_SUFFIX)){
			key += KEY_SUFFIX;
		}
		return key;
	}

	private static Builder<?> newBuilderInstance(final Class<Builder<?>> clazz) throws BuilderException {
		Builder<?> builder = null;
		Exception ex = null;

		try {
			// The builder class needs an accessible no-arg constructor.
			builder = clazz.newInstance();
		} catch (final InstantiationException ie) {
			ex = ie;
		} catch (final IllegalAccessException iae) {
			ex = iae;
		}
		if(ex != null) {
			throw new BuilderException("cannot get builder instance of clazz " + clazz.getSimpleName()+": "+ex.getMessage() , ex);
		}
		return builder;
	}

	private static <T> Builder<T> newDefaultBuilderInstance(final Class<T> clazz) throws BuilderException {
		try {
			final String builderClassName = defaultBuilders.get(toKey(clazz));
			// no default builder registered for this class
			if (builderClassName == null) {
				// get turns this null into a NoSuchBuilderException.
				return null;
			}
			@SuppressWarnings("unchecked")
			final Class<Builder<?>> builderClass = (Class<Builder<?>>) Class.forName(builderClassName);

			@SuppressWarnings("unchecked")
			Builder<T> builder = (Builder<T>) newBuilderInstance(builderClass);
			return builder;
		}
		catch (ClassNotFoundException e) {
			// A missing default builder class gives null here, which get reports as
			// NoSuchBuilderException.
			log.warn("default builder class not found: " +e.getMessage(), e);
		}

		return null;
	}

}
