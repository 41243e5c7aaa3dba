package com.zenvoto.ecommon.util;

import java.lang.reflect.Array;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides runtime assertions to verify the functionality of a class
 * on runtime. This class must be used with care and always includes comments,
 * that describe the usage.
 *
 */
public class Assertions {

    private static Log log = LogFactory.getLog(Assertions.class);

    /**
     * This method asserts the truth value of the parameter expression. If the
     * assertion fails, an assertion error is thrown. Space penalty has to be
     * taken into account, if used inside productive code, since a string is
     * allocated for the AssertionError(msg) construction.
     *
     * @param assertion
     * @param msg
     *            describing the error context
     * @throws AssertionError
     *             if the condition is false
     */
    public static void assertTrue(boolean assertion, String msg) throws AssertionError {
        if (!assertion) {
            // Reports the first stack frame outside Assertions, so the log names the real call
            // site even through overloads like fail() or assertNotNull().
            StackTraceElement caller = ReflectionsHelper.getCallerNotIn(Assertions.class);
            // A null or empty msg adds no ": " suffix to the logged text.
            String errMsg = "!!! ASSERTION FAILED: " + caller.toString()
                    + (msg != null && msg.length() > 0 ? ": " + msg : "") + " !!!";
            // Logged at fatal level under the caller's class logger. The thrown error carries only
            // msg, not the call site.
            LogFactory.getLog(caller.getClassName()).fatal(errMsg);
            throw new AssertionError(msg);
        }
    }

    /**
     * This method asserts the False value of the parameter expression. If the
     * assertion fails, an assertion error is thrown. Space penalty has to be
     * taken into account, if used inside productive code, since a string is
     * allocated for the AssertionError(msg) construction.
     *
     * @param assertion
     * @param msg
     * @throws AssertionError
     *             if the condition is not false
     */
    public static void assertFalse(boolean assertion, String msg) throws AssertionError {
        assertTrue(!assertion, msg);
    }

    /**
     * This method asserts the truth value of the parameter expression. If the
     * assertion fails, an assertion error is thrown. Space penalty has to be
     * taken into account, if used inside productive code, since a string is
     * allocated for the AssertionError(msg) construction.
     *
     * @param assertion
     * @throws AssertionError
     *             if the condition is false
     */
    public static void assertTrue(boolean assertion) throws AssertionError {
        assertTrue(assertion, "");
    }

    /**
     * This method asserts the False value of the parameter expression. If the
     * assertion fails, an assertion error is thrown. Space penalty has to be
     * taken into account, if used inside productive code, since a string is
     * allocated for the AssertionError(msg) construction.
     *
     * @param assertion
     * @throws AssertionError
     *             if the condition is not false
     */
    public static void assertFalse(boolean assertion) throws AssertionError {
        assertFalse(assertion, "");
    }

    /**
     * This method asserts, that the object is not null
     *
     * @param object
     * @throws AssertionError
     *             if object is null
     */
    public static void assertNotNull(Object object) throws AssertionError {
        assertTrue(object != null);
    }

    /**
     * This method asserts, that the object is not null, not an empty
     * collection, array, no empty string and no array containing empty
     * elements.
     *
     * @param object
     * @throws AssertionError
     *             if any rule is violated
     */
    public static void assertNotEmpty(Object object) throws AssertionError {
        // A null object fails here, before getClass() is reached.
        assertTrue(object != null);
        // Only arrays, collections and char sequences are checked for emptiness; any other
        // non-null object passes. Array elements are checked recursively, collection elements are
        // not.
        if (object.getClass().isArray()) {
            try {
                assertTrue(Array.getLength(object) > 0);
                for (int i = 0; i < Array.getLength(object); i++) {
                    assertNotEmpty(Array.get(object, i));
                }
            } catch (Exception e) {
                // Only exceptions from the reflective array access are logged here. A failed
                // assertion is an Error and passes through.
                log.error(e.getMessage(), e);
            }
        } else if (object instanceof Collection) {
            @SuppressWarnings("rawtypes")
            Collection collection = (Collection) object;
            assertTrue(!collection.isEmpty());
        } else if (object instanceof CharSequence) {
            CharSequence str = (CharSequence) object;
            assertTrue(str.length() > 0);
        }
    }

    /**
     * This method asserts, that the object is instance of a certain class
     *
     * @param object
     * @param type
     * @throws AssertionError
     *             if object is not of type type or subtype of type
     */
    public static void assertIsInstanceOf(Object object, Class<?> type) {
        // The message is built on every call, even when the check passes.
        assertTrue(type.isInstance(object), object + " !instanceof " + type + " but " + (object == null ? null : object.getClass()));
    }

    /**
     * Explicitly throws an Assertion error and includes the calling code
     * position in the log.
     */
    public static void fail() throws AssertionError {
        // Same as assertTrue(false, ""), so the logged text has no message suffix.
        assertTrue(false);
    }

    /**
     * Explicitly throws an Assertion error and includes the calling code
     * position in the log.
     *
     * @param msg
     *            message to be displayed and logged
     */
    public static void fail(String msg) throws AssertionError {
        assertTrue(false, msg);
    }

}
