/*
 * Holds a named string value with a mode and converts that value on demand into ints, longs,
 * doubles, booleans, dates and trimmed comma lists. The instance getters read the current value
 * and pass it to the static parsers, so each call parses afresh. Identity rests on the name alone:
 * equals and hashCode ignore value and mode, so a set or map holds one entry per setting name.
 */
package com.zenvoto.ecommon.prefs.config;

import com.zenvoto.ecommon.util.ToStringBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A generic implementation of a setting: a named string value with an
 * operating mode.
 */
public class GenericSetting implements ISetting {
    private static final long serialVersionUID = 1L;

    /**
     * Splits on commas and trims each piece in place, which the fixed-size list from Arrays.asList
     * allows; "a, b ,c" gives [a, b, c], and an empty string gives one empty element.
     */
    public static List<String> getAsList(String listValue) {
    	List<String> values = Arrays.asList(listValue.split(","));
    	for (int i = 0; i < values.size(); i++)
    		values.set(i, values.get(i).trim());
    	return values;
    }
    
    /**
     * Integer.valueOf throws NumberFormatException for text that is not a decimal int, null
     * included; the result is unboxed.
     */
    public static int getAsInt(String number) {
        return Integer.valueOf(number);
    }
    
    public static long getAsLong(String number) {
        return Long.valueOf(number);
    }

    public static double getAsDouble(String number) {
        return Double.valueOf(number);
    }

    /**
     * Only "true", in any letter case, yields true; any other text or null yields false and never
     * throws.
     */
    public static boolean getAsBoolean(String value) {
        return Boolean.valueOf(value);
    }

    /**
     * Builds a new SimpleDateFormat per call, so no formatter is shared between callers; text that
     * does not fit the pattern raises ParseException.
     */
    public static Date getAsDate(String dateValue, String format) throws ParseException {
        DateFormat fmt = new SimpleDateFormat(format);
        return fmt.parse(dateValue);
    }
    
    protected String name;
    protected String value;
    protected SettingMode mode;

    /**
     * Name and value start null; mode starts as UNSPECIFIED.
     */
    public GenericSetting() {
        mode = SettingMode.UNSPECIFIED;
    }
    
    public GenericSetting(String name, String value) {
    	this();
        this.name = name;
        this.value = value;
    }
    
    /**
     * Takes the mode exactly as passed, without the UNSPECIFIED default the other constructors
     * set.
     */
    public GenericSetting(String name, String value, SettingMode mode) {
        this.name = name;
        this.value = value;
        this.mode = mode;
    }

    
    /**
     * Copies name, value and mode from any ISetting.
     */
    public GenericSetting(ISetting setting) {
    	this(setting.getName(), setting.getValue(), setting.getMode());
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int getIntValue() {
        return getAsInt(getValue());
    }
    
    @Override
    public long getLongValue() {
        return getAsLong(getValue());
    }
    
    @Override
    public double getDoubleValue() {
        return getAsDouble(getValue());
    }
    
    @Override
    public boolean getBooleanValue() {
        return getAsBoolean(getValue());
    }

    @Override
    public Date getDateValue() throws ParseException {
        return getDateValue(DEF_DATE_FORMAT);
    }
    
    @Override
    public Date getDateValue(String format) throws ParseException {
        return getAsDate(getValue(), format);
    }

    @Override
    public List<String> getListValues() {
    	return getAsList(getValue());
    }
    
    @Override
    public void setValue(String value) {
        this.value = value;
    }
    
    @Override
    public SettingMode getMode() {
        return mode;
    }
    
    @Override
    public void setMode(SettingMode mode) {
        this.mode = mode;
    }
    
    /**
     * Any ISetting with the same name counts as equal, whatever its value, mode or class.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || !(that instanceof ISetting)) return false;
        
        ISetting setting = (ISetting) that;
        return new EqualsBuilder().append(getName(), setting.getName()).isEquals();
    }
    
    /**
     * Hashes the name only, matching equals.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(61, 17).append(getName()).toHashCode();
    }

    @Override
    public String toString() {
        return ToStringBuilder.getDefaultInstance(this)
                .append(getName())
                .append(getValue())
                .append(getMode())
                .toString();
    }

}
