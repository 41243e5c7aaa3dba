package com.zenvoto.ecommon.properties;

import java.util.Properties;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the wrapper class for handling the
 * property hooking. The job of this class is to load/reload the properties
 * defined by the hook, and setting it to the SystemProperty if possible.
 * Whenever any exception happens during this loading, the hook will
 * be unregistered.
 */
class PropertyHookTask extends TimerTask
{
    private final static Log logger = LogFactory.getLog(PropertyHookTask.class);

    private PropertyHook hook;

    /**
     * Holds only the values System.setProperty refused. It is consulted only when no system
     * property exists.
     */
    private Properties cached;

    public PropertyHookTask(PropertyHook hook)
    {
        this.hook = hook;
        cached = new Properties();
    }


    public String getProperty(String key)
    {
        String val = System.getProperty(key);
        if(val!=null)
        {
            return val;
        }

        return cached.getProperty(key);
    }

    @Override
    public void run()
    {
        try
        {
            // A null result throws NullPointerException in the loop below, which is caught and
            // unregisters the hook.
            Properties p = hook.loadProperties();
            String prefix = hook.propertyPrefix();
            if(prefix==null)
            {
                prefix="";
            }
            logger.debug("Handling properties with prefix '"+prefix+"' .");
            // keySet holds only direct entries, not defaults. Non-String keys are skipped.
            for(Object keyobj : p.keySet())
            {
                if(keyobj instanceof String)
                {
                    String key = (String) keyobj;
                    // An empty prefix matches every key.
                    if(key.startsWith(prefix)) // assume always true if prefix is ""
                    {
                        String value = p.getProperty(key);
                        if(value!=null)
                        {
                            try
                            {
                                System.setProperty(key,value);
                            }
                            catch(SecurityException se)
                            {
                                logger.warn("SecurityException prevents me from setting property to System! Caching it.");
                                cached.setProperty(key,value);
                            }
                        }
                     }
                }
            }
        }
        /*
         * A failing hook is unregistered so that it is not run again.
         */
        catch(Throwable ex)
        {
            logger.error("PropertyHook will be unregistered! Uncaughtexceptions are thrown by it!",ex);
            // When called from the timer thread, this cancels the task's own timer, so this run is
            // the last one.
            PropertyHookManager.unregisterPropertyHook(hook);
        }
    }
}
