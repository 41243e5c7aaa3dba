package com.zenvoto.ecommon.db.sqlparser.statements;

import com.zenvoto.ecommon.db.sqlparser.QualifiedName;
import com.zenvoto.ecommon.db.sqlparser.Statement;

import java.io.Serializable;

/**
 * Value object for a CREATE SEQUENCE statement. Every part except the name is optional and is
 * dropped or replaced when null.
 */
public final class CreateSequence implements Serializable, Statement {

    private QualifiedName name;
    private String        increment;
    private Long          minvalue, maxvalue;
    private Long          start;
    private Short         cache;
    private Boolean       cycle;

    private static final long serialVersionUID = 1L;

    /**
     * @param name the sequence name.
     * @param increment a number
     * @param minvalue a number, or null for no minimum
     * @param maxvalue a number, or null for no maximum
     * @param start a number
     * @param cache a number, or null for no caching
     * @param cycle true for CYCLE, false for NO CYCLE, null to omit
     */
    public CreateSequence(QualifiedName name, String increment, Long minvalue, Long maxvalue, Long start, Short cache, Boolean cycle) {
        this.name = name;
        this.increment = increment;
        this.minvalue = minvalue;
        this.maxvalue = maxvalue;
        this.start = start;
        this.cache = cache;
        this.cycle = cycle;
    }

    /**
     * @return a number, or null for no caching
     */
    public Short getCache() {
        return cache;
    }

    /**
     * @return true, false or null
     */
    public Boolean getCycle() {
        return cycle;
    }

    /**
     * @return a number
     */
    public String getIncrement() {
        return increment;
    }

    /**
     * @return a number, or null for no maximum
     */
    public Long getMaxvalue() {
        return maxvalue;
    }

    /**
     * @return a number, or null for no minimum
     */
    public Long getMinvalue() {
        return minvalue;
    }

    /**
     * @return a {@link QualifiedName} object
     */
    public QualifiedName getName() {
        return name;
    }

    /**
     * @return a number
     */
    public Long getStart() {
        return start;
    }
    
    /**
     * @return string representation of object
     */
    public String getStatement() {
        // The name is the only required part. It is checked here, not in the constructor, so a
        // nameless instance can be built but not rendered.
        if (name == null) throw new IllegalStateException("name can not be null");
        // Null min and max render as NO MINVALUE and NO MAXVALUE; other null parts are left out.
        // Example: name s, increment "1" and everything else null gives "CREATE SEQUENCE s
        // INCREMENT BY 1  NO MINVALUE NO MAXVALUE;" with two spaces before NO MINVALUE.
        return ("CREATE SEQUENCE " + name +
               (increment != null ? " INCREMENT BY " + increment + " " : "") + 
               (minvalue != null ? " MINVALUE " + minvalue : " NO MINVALUE") +
               (maxvalue != null ? " MAXVALUE " + maxvalue : " NO MAXVALUE") +
               (start != null ? " START WITH " + start : "") +
               (cache != null ? " CACHE " + cache : "") + 
               (cycle != null ? (cycle ? " CYCLE" : " NO CYCLE") : "") + ";");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CreateSequence) {
            CreateSequence other = (CreateSequence) obj;
            // The increment is compared ignoring case because it is held as a string. The other
            // parts use equals, and two nulls count as equal.
            return (name == null ? other.name == null : name.equals(other.name)) &&
                   (increment == null ? other.increment == null : increment.equalsIgnoreCase(other.increment)) &&
                   (minvalue == null ? other.minvalue == null : minvalue.equals(other.minvalue)) &&
                   (maxvalue == null ? other.maxvalue == null : maxvalue.equals(other.maxvalue)) &&
                   (start == null ? other.start == null : start.equals(other.start)) && 
                   (cache == null ? other.cache == null : cache.equals(other.cache)) && 
                   (cycle == null ? other.cycle == null : cycle.equals(other.cycle));
        }    
        // Any other type falls back to identity comparison, which is false here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return getStatement();
    }
}
