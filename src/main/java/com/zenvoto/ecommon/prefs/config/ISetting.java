package com.zenvoto.ecommon.prefs.config;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * The full interface of every setting, representing a named string value
 * with an operating mode.
 */
public interface ISetting extends Serializable {

    /**
     * SimpleDateFormat pattern used by getDateValue() without a format argument. It expects a
     * four-digit year, two-digit month and two-digit day joined by hyphens. Values in any other
     * layout throw ParseException unless a matching format is passed to getDateValue(String).
     */
    public static final String DEF_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * @return the setting's unique name
     */
    public String getName();
    
    /**
     * Sets the name of the setting
     * 
     * @param name unique name of the setting
     */
    public void setName(String name);

    /**
     * @return the string value
     */
    public String getValue();

    /**
     * Sets the new string value
     * 
     * @param value string value of the setting
     */
    public void setValue(String value);

    /**
     * @return operating mode, when this setting will be present, etc.
     */
    public SettingMode getMode();

    /**
     * Sets the new operating mode (eg. when to display the setting, etc.)
     * 
     * @param mode operating mode, when this setting will be present, etc.
     */
    public void setMode(SettingMode mode);

    /**
     * Equality looks only at the name.
     */
    public boolean equals(Object setting);

    /**
     * Hash code looks only at the name.
     */
    public int hashCode();

    // =========================================================================
    // OBJECT ACCESSORS - convenience functions for storing objects
    // in the string value

    /**
     * @return the setting as an integer number
     */
    public int getIntValue();

    /**
     * @return the setting as a long integer number
     */
    public long getLongValue();

    /**
     * @return the setting as a real number
     */
    public double getDoubleValue();

    /**
     * @return the setting as a boolean value
     */
    public boolean getBooleanValue();

    /**
     * @return the setting as a date using the default format (DEF_DATE_FORMAT)
     * @throws ParseException
     */
    public Date getDateValue() throws ParseException;
    
    /**
     * @return the value as a date using the given date format
     */
    public Date getDateValue(String format) throws ParseException;

    /**
     * Comma-separated lists 
     */
    public List<String> getListValues();
}
