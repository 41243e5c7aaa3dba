package com.zenvoto.ecommon.db;

import java.util.LinkedList;
import java.util.List;

public class QueryBuilder implements Cloneable
{
	/**
	 * Offset added to the query text's hash in hashCode.
	 */
	private static final int THE_ANSWER = 42; // ;-)
	private List<CharSequence> selectArgs;
	private List<CharSequence> fromArgs;
	private List<CharSequence> whereArgs;
	private List<CharSequence> groupByArgs;
	private List<CharSequence> havingArgs;
	private List<CharSequence> orderByArgs;
	/**
	 * Rendered query text. Every add method resets it to null, so the next toString rebuilds it
	 * from the lists.
	 */
	private String cache;
	/**
	 * Creates an empty builder
	 */
	public QueryBuilder()
	{
		this.selectArgs = new LinkedList<>();
		this.fromArgs = new LinkedList<>();
		this.whereArgs = new LinkedList<>();
		this.groupByArgs = new LinkedList<>();
		this.havingArgs = new LinkedList<>();
		this.orderByArgs = new LinkedList<>();
		this.cache = null;
	}
	/**
	 * Adds a column (or CASE) to the SELECT clause
	 * @param arg sql statement, may not be null
	 * @return the builder
	 */
	public QueryBuilder addSelect(CharSequence arg)
	{
		selectArgs.add(arg);
		cache = null;
		return this;
	}
	/**
	 * Adds a table (or subquery) to the FROM clause
	 * @param arg sql statement, may not be null
	 * @return the builder
	 */
	public QueryBuilder addFrom(CharSequence arg)
	{
		fromArgs.add(arg);
		cache = null;
		return this;
	}
	/**
	 * Adds an argument to the WHERE clause
	 * @param arg sql statement, may not be null
	 * @return the builder
	 */
	public QueryBuilder addWhere(CharSequence arg)
	{
		whereArgs.add(arg);
		cache = null;
		return this;
	}
	/**
	 * Adds a column (or expression) to the GROUP BY clause
	 * @param arg sql statement, may not be null
	 * @return the builder
	 */
	public QueryBuilder addGroupBy(CharSequence arg)
	{
		groupByArgs.add(arg);
		cache = null;
		return this;
	}
	/**
	 * Adds an argument to the HAVING clause
	 * @param arg sql statement, may not be null
	 * @return the builder
	 */
	public QueryBuilder addHaving(CharSequence arg)
	{
		havingArgs.add(arg);
		cache = null;
		return this;
	}
	/**
	 * Adds a column or expression to the ORDER BY clause
	 * @param arg sql statement, may not be null
	 * @return the builder
	 */
	public QueryBuilder addOrderBy(CharSequence arg)
	{
		orderByArgs.add(arg);
		cache = null;
		return this;
	}
	/**
	 * @return if the argument is contextually equal to this builder
	 */
	@Override
	public boolean equals(Object that)
	{
		if (this == that)
		{
			return true;
		}
		else if (that == null || !getClass().equals(that.getClass()))
		{
			return false;
		}
		else
		{
			QueryBuilder otherBuilder = (QueryBuilder) that;
			// Builders are equal when they render the same SQL text. This throws
			// IllegalStateException if either builder has no FROM entry, and so does hashCode.
			return this.toString().equals(otherBuilder.toString());
		}
	}
	/**
	 * Consistent with {@link #equals(Object)}
	 */
	@Override
	public int hashCode()
	{
		return THE_ANSWER + this.toString().hashCode();
	}
	/**
	 * Copies the builder: the new instance shares the references to the argument objects
	 */
	@Override
	public Object clone()
	{
		// Fresh lists, so adding to the copy never changes this builder. Copying the cache is
		// valid because it was rendered from the same entries.
		QueryBuilder dolly = new QueryBuilder();
		dolly.selectArgs.addAll(this.selectArgs);
		dolly.fromArgs.addAll(this.fromArgs);
		dolly.whereArgs.addAll(this.whereArgs);
		dolly.groupByArgs.addAll(this.groupByArgs);
		dolly.havingArgs.addAll(this.havingArgs);
		dolly.orderByArgs.addAll(this.orderByArgs); 
		dolly.cache = this.cache;
		return dolly;
	}
	/**
	 * Prints out the query statement.
	 * @throws IllegalStateException if the builder is in an invalid state (without at least one FROM argument)
	 */
	@Override
	public String toString()
	{
		// Checked before the cache on every call. A builder without FROM never renders, even when
		// its other clauses are set.
		if (fromArgs.isEmpty()) 
		{
			throw new IllegalStateException("Cannot build invalid query!");
		}
		if (cache == null)
		{
			StringBuilder buf = new StringBuilder();
			append(buf, "select", selectArgs, ",");
			append(buf, "from", fromArgs, ",");
			// WHERE and HAVING entries are joined by a single space only, so each entry after the
			// first must carry its own AND/OR. For example, "a = 1" and "and b = 2" give "where a
			// = 1 and b = 2 ".
			append(buf, "where", whereArgs, "");
			append(buf, "group by", groupByArgs, ",");
			append(buf, "having", havingArgs, "");
			append(buf, "order by", orderByArgs, ",");
			cache = buf.toString();
		}
		return cache;
	}
	/**
	 * Helper method, appends a SQL clause to a string builder
	 * @param buf the string builder where the text is appended
	 * @param clause this word is written before the entries of argList
	 * @param argList contains clause ingredients
	 * @param delim entries in argList will be separated with this string (not appended to the last entry) 
	 */
	private static void append(StringBuilder buf, CharSequence clause, List<CharSequence> argList, CharSequence delim)
	{
		if (!argList.isEmpty())
		{
			buf.append(clause).append(" ");
			for (CharSequence arg: argList)
			{
				buf.append(arg).append(delim).append(" ");
			}
			// Each entry was written as entry + delim + " ". This removes the last delimiter and
			// keeps the space. For "x, " of length L: end = L-1 (the space) and start = L-2, so
			// the ',' is removed and "x " remains. Every clause therefore ends with one space.
			if (delim.length() > 0)
			{
				int end = buf.length() - 1;
				int start = end - delim.length();
				buf.delete(start, end);
			}
		}
	}
}
