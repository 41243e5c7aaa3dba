/*
 * Turns the public static final String constants of an annotated object's class into a
 * configuration declaration. The constructor checks for the DeclareConfiguration annotation,
 * copies its name and type, and runs parse. parse loads the excluded-names list first, then
 * classifies each public field with getDeclarationType and passes it to the inherited
 * settingNames, setDefaultValue or setFallback. A constant whose name ends in a suffix is paired
 * with the constant named without that suffix, and the value of that second constant is the
 * setting name.
 */
package com.zenvoto.ecommon.prefs.config.declaration;

import com.zenvoto.ecommon.prefs.config.ConfigurationDeclaration;
import com.zenvoto.ecommon.prefs.config.ConfigurationException;
import com.zenvoto.ecommon.util.Assertions;
import com.zenvoto.ecommon.util.ReflectionsHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Configuration setting declaration of a class (not object instance).
 * The static fields are parsed at instantiation and declared settings are collected.
 *
 */
public class ClassConfigurationDeclaration extends GenericConfigurationDeclaration
{
    private static final Log log = LogFactory.getLog(ClassConfigurationDeclaration.class);

    /**
     * True when ReflectionsHelper returns a DeclareConfiguration annotation for the class; the
     * constructor rejects any instance for which this is false.
     */
    public static boolean declaresConfiguration(final Class<?> clazz)
    {
        return ReflectionsHelper.getTypeAnnotations(clazz, DeclareConfiguration.class) != null;
    }

    protected final Object declarationInstance;
    protected final Class<?> declarationClass;
    protected final DeclareConfiguration declarationAnnotation;
    /**
     * Filled on the first call to getExcludedNames and stays null until then.
     */
    protected List<String> excludedNames;

    public ClassConfigurationDeclaration(final Object declarationInstance) throws ConfigurationException
    {
        super();
        if(!declaresConfiguration(declarationInstance.getClass()))
        {
            throw new ConfigurationException(declarationInstance.getClass().getName()+" is not a valid configuration declaration ("+DeclareConfiguration.class.getSimpleName()+" annotation missing)!");
        }
        this.declarationInstance = declarationInstance;
        this.declarationClass = declarationInstance.getClass();
        this.declarationAnnotation = ReflectionsHelper.getTypeAnnotations(declarationClass, DeclareConfiguration.class);
        name = declarationAnnotation.name();
        type = declarationAnnotation.type();
        // parse runs inside the constructor, so a subclass that overrides it sees its own fields
        // not yet initialized.
        parse();
    }


    protected void parse() throws ConfigurationException
    {
        try
        {
            // Loaded before the loop, so a missing excluded-names field is logged once;
            // getDeclarationType then reuses the cached list for every field.
            getExcludedNames();

            // getFields returns only public fields, inherited ones included. A failure on one
            // field is logged, and the remaining fields are still parsed.
            for(final Field field: declarationClass.getFields())
            {
                try
                {
                    final String fieldName = field.getName();
                    final ConfigurationDeclaration.DeclarationType type = getDeclarationType(field);
                    String[] nameValuePair;
                    switch(type)
                    {
                        case DEFAULT_VALUE:
                            // Example: TIMEOUT = "net.timeout" and TIMEOUT_DEFAULT = "30" give the
                            // pair {"net.timeout", "30"}, stored as the default of setting
                            // net.timeout.
                            nameValuePair = getSurrogateeNameAndValue(field, declarationAnnotation.defaultSuffix());
                            setDefaultValue(nameValuePair[0], nameValuePair[1]);
                            break;
                        case FALLBACK_NAME:
                            nameValuePair = getSurrogateeNameAndValue(field, declarationAnnotation.fallbackSuffix());
                            // Likewise, TIMEOUT_FALLBACK = "old.timeout" maps net.timeout to
                            // old.timeout.
                            setFallback(nameValuePair[0], nameValuePair[1]);
                            break;
                        case NAME:
                            setSettingName(fieldName);
                            break;
                        case VALUE:
                        case EXCLUDED:
                        case UNKNOWN:
                            log.debug("ignoring "+type+" declaration "+fieldName);
                            break;
                        default:
                            Assertions.fail("invalid declaration type: "+type);
                    }
                }
                catch(final Exception e)
                {
                    log.warn("error on retrieving setting names: "+e.getMessage(), e);
                }
            }
        }
        catch(final Exception e)
        {
            final String msg = "cannot parse configuration declaration of "+declarationClass.getName()+": "+e;
            // Only failures outside the per-field handler reach this wrapper, such as a
            // SecurityException from getFields.
            throw new ConfigurationException(msg, e);
        }
    }
    protected Object getFieldValue(final String fieldName) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException
    {
        // Field.get ignores the instance for a static field; a non-public or absent field makes
        // getField throw, and callers log that.
        return declarationClass.getField(fieldName).get(declarationInstance);
    }
    protected void setSettingName(String fieldName)
    {
        try
        {
            final String settingName = (String) getFieldValue(fieldName);
            log.debug("got setting name "+settingName);
            settingNames.add(settingName);
        }
        catch(final Exception e)
        {
            log.warn("cannot access setting name as value of "+fieldName);
        }
    }
    protected String[] getSurrogateeNameAndValue(final Field surrogateField, final String suffix) throws Exception
    {
        String surrogateFieldName =  surrogateField.getName();
        // The caller has already matched the suffix with endsWith, so lastIndexOf finds it at the
        // end: TIMEOUT_DEFAULT minus _DEFAULT leaves TIMEOUT. Without a public field TIMEOUT,
        // getField throws and parse skips the constant.
        String surrogateeFieldName = surrogateFieldName.substring(0, surrogateFieldName.lastIndexOf(suffix));
        final Field surrogatee  = declarationClass.getField(surrogateeFieldName);
        String[] pair = new String[2];
        pair[0] = (String) surrogatee.get(declarationInstance);
        pair[1] = (String) surrogateField.get(declarationInstance);
        return pair;
    }
    protected List<String> getExcludedNames()
    {
        if(excludedNames==null)
        {
            try
            {
                // The annotation names a field holding a String[]. A missing, non-public, null or
                // wrongly typed field yields an empty list, so nothing is excluded.
                final String[] exludes = (String[]) getFieldValue(declarationAnnotation.excludedNames());
                excludedNames = Arrays.<String>asList(exludes);
            }
            catch(final Exception e)
            {
                excludedNames = Collections.<String>emptyList();
                log.warn("cannot access excluded names field \""+declarationAnnotation.excludedNames()+"\" in "+declarationClass.getSimpleName()+": "+e.getMessage());
            }
        }
        return excludedNames;
    }
    protected ConfigurationDeclaration.DeclarationType getDeclarationType(final Field field)
    {
        final int fieldModifiers = field.getModifiers();
        final String fieldName = field.getName();
        // Only public static final String constants count. Anything else, including the String[]
        // excluded-names field, is UNKNOWN and ignored.
        if(String.class.equals(field.getType())
           &&  Modifier.isPublic(fieldModifiers)
           &&  Modifier.isFinal(fieldModifiers)
           &&  Modifier.isStatic(fieldModifiers))
        {
            // Exclusion is checked before the suffixes, so an excluded TIMEOUT_DEFAULT adds no
            // default value.
            if(getExcludedNames().contains(fieldName))
            {
                return ConfigurationDeclaration.DeclarationType.EXCLUDED;
            }
            if(fieldName.endsWith(declarationAnnotation.defaultSuffix()))
            {
                return ConfigurationDeclaration.DeclarationType.DEFAULT_VALUE;
            }
            if(fieldName.endsWith(declarationAnnotation.fallbackSuffix()))
            {
                return ConfigurationDeclaration.DeclarationType.FALLBACK_NAME;
            }
            return ConfigurationDeclaration.DeclarationType.NAME;
        }
        return ConfigurationDeclaration.DeclarationType.UNKNOWN;
    }
}
