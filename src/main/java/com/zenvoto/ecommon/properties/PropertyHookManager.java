package com.zenvoto.ecommon.properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * This is the main class of the PropertyHooking. This manager will manage all
 * PropertyHooks and schedule their execution with a set interval. The PropertyHook
 * wrapper class makes sure that unexpected, uncaught Throwables thrown by a hook are
 * handled and do not leak out to the Java environment.
 *
 */
public class PropertyHookManager
{

    /**
     * Created lazily by instance() under the class lock.
     */
    private static PropertyHookManager ME;
    private Map<PropertyHook, Timer> hooks;
    private Map<PropertyHook, PropertyHookTask> tasks;



    /**
     * Registers a new Property hook with the static instance of the Property hook manager.
     * @param hook The property hook you want to execute.
     */
    public static void registerPropertyHook(PropertyHook hook)
    {
        instance().register(hook);
    }


    /**
     * Like registerPropertyHook, this holds no class lock while the manager object is locked, so a
     * failing hook that unregisters itself inside getProperty cannot deadlock with it.
     */
    public static void unregisterPropertyHook(PropertyHook hook)
    {
        instance().unregister(hook);
    }


    public synchronized static PropertyHookManager instance()
    {
        if(ME==null)
        {
            ME = new PropertyHookManager();
        }
        return ME;
    }


    /**
     * Timer period in milliseconds; 60000 is one minute.
     */
    private int intervall = 60000;
    private PropertyHookManager()
    {
        hooks = new HashMap<PropertyHook, Timer>();
        tasks = new HashMap<PropertyHook, PropertyHookTask>();
    }

    /**
     * Returns the property defined by the key.
     * This method will go linearly through all registered hooks, reload them and query their
     * cache for the property defined by the key. The first property value which is returned by any
     * hook will break the forloop.
     */
    public synchronized String getProperty(String key)
    {
        // An existing system property always wins, and hooks run only when it is absent.
        String val = System.getProperty(key);
        if(val==null)
        {
            // a failing task unregisters itself, so iterate over a copy
            for(PropertyHookTask task : new ArrayList<PropertyHookTask>(tasks.values()))
            {
                // Runs the hook on the caller's thread, so every miss reloads hooks until one
                // supplies the key.
                task.run();
                val = task.getProperty(key);
                if(val!=null)
                {
                    break;
                }
            }
        }
        return val;
    }

    public synchronized void register(PropertyHook hook)
    {
        // if null, we won't schedule anything
        if(hook!=null)
        {
            // Cancels the previous timer, so each hook has only one timer at a time.
            if(hooks.containsKey(hook))
            {
                unregister(hook);
            }
            // trying to create distinct timer to all hook.
            Timer timer = new Timer("PropertyHookManager-"+hook.toString());
            tasks.put(hook, new PropertyHookTask(hook));
            // we will run every minute. Very important that we run immediately first.
            timer.scheduleAtFixedRate(tasks.get(hook),0, intervall);

            hooks.put(hook,timer);
        }
    }


    public synchronized void unregister(PropertyHook hook)
    {
        if(hook!=null)
        {
            tasks.remove(hook);
            Timer t = hooks.remove(hook);

            if(t!=null)
            {
                t.cancel();
            }
        }
    }


    /**
     * Cancels every timer but keeps the hook and task maps.
     */
    public synchronized void destroy()
    {
        for(Timer t : instance().hooks.values())
        {
            t.cancel();
        }
    }

}
