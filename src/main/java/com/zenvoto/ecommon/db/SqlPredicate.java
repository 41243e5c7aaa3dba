package com.zenvoto.ecommon.db;

import com.zenvoto.ecommon.util.Assertions;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Generic representation of a SQL predicate (used in SELECT, UPDATE, DELETE statements and OUTER JOIN conditions).
 */
public class SqlPredicate implements CharSequence
{
	public enum BinaryBooleanOperator {AND, OR}
	/**
	 * @param sqlPredicate sqlPredicate
	 * @return new instance of SqlPredicate
	 */
	public static SqlPredicate getInstance(CharSequence sqlPredicate)
	{
		return new SqlPredicate(sqlPredicate);
	}
	/**
	 * Chains multiple conditions using AND/OR operators
	 * @param op chaining operator
	 * @param predicates predicates to chain (minimum one required)
	 * @return predicate in the form (expr operator expr operator ...)
	 */
	public static SqlPredicate chain(BinaryBooleanOperator op, List<SqlPredicate> predicates)
	{
		// Null or empty input is rejected. A single predicate is returned as is, without
		// parentheses, before the operator is checked, so a null op is accepted there.
		if (predicates == null || predicates.size() <= 0)
		{
			throw new IllegalArgumentException("cannot chain null or empty predicates: " + predicates);
		}
		else if (predicates.size() == 1)
		{
			// One length predicate: operation is meaningless
			return predicates.get(0);
		}
		else if (op == null)
		{
			throw new IllegalArgumentException("cannot chain predicates ( " + predicates + " ) with null operator!");
		}
		else
		{
			Iterator<SqlPredicate> it = predicates.iterator();
			Assertions.assertTrue(it.hasNext());
			// Folds left without inner parentheses and wraps the result once. For [a, b, c] with
			// AND this gives "( a AND b AND c )".
			SqlPredicate chained = it.next();
			while (it.hasNext()) chained = chained.chain(op, it.next());
			return chained.encapsulate();
		}
	}
	/**
	 * Chains multiple conditions using AND/OR operators
	 * @param op chaining operator
	 * @param predicates predicates to chain (minimum one required)
	 * @return predicate in the form (expr OP expr OP ...) (except one length chain which then returns simply predicates[0])
	 */
	public static SqlPredicate chain(BinaryBooleanOperator op, SqlPredicate...predicates)
	{
		return chain(op, Arrays.asList(predicates));
	}
	protected CharSequence sqlPredicate;
	/**
	 * Protected ctor, see {@link #getInstance(CharSequence)} for instantiation
	 * @param sqlPredicate sqlPredicate
	 */
	protected SqlPredicate(CharSequence sqlPredicate)
	{
		// Every instance holds at least one character.
		if (sqlPredicate == null || sqlPredicate.length() == 0)
		{
			throw new IllegalArgumentException("Cannot create query predicate from empty/null SQL!");
		}
		// Stores the given sequence itself. Later changes to a mutable argument such as a
		// StringBuilder show up in this predicate.
		this.sqlPredicate = sqlPredicate;
	}
	/**
	 * Getter to the string form of predicate
	 * @return sq predicate
	 */
	public CharSequence getSql()
	{
		return sqlPredicate;
	}
	/**
	 * Encapsulates this object in parantheses
	 * @return copy of this object as a new instance, but surrounded by parantheses: (expression)
	 */
	public SqlPredicate encapsulate()
	{
		StringBuilder buf = new StringBuilder().append("( ").append(sqlPredicate).append(" )");
		return SqlPredicate.getInstance(buf);
	}
	/**
	 * @return formal negative of this predicate
	 */
	public SqlPredicate negate()
	{
		StringBuilder buf = new StringBuilder().append("not ").append(sqlPredicate);
		// Yields "( not x )", so the negation binds as one unit when chained.
		return SqlPredicate.getInstance(buf).encapsulate();
	}
	/**
	 * Chains two conditions using AND/OR operators
	 * @param op chaining operator
	 * @param that that predicate which is chained
	 * @return predicate in the form this OP that
	 */
	public SqlPredicate chain(BinaryBooleanOperator op, SqlPredicate that)
	{
		if (op == null || that == null)
		{
			throw new IllegalArgumentException("cannot chain " + this + "with operarator (" + op + ") or other predicate (" + that + ") being null!");
		}
		// No parentheses are added. a.chain(OR, b).chain(AND, c) gives "a OR b AND c", which SQL
		// precedence groups as a OR (b AND c). Call encapsulate to group explicitly. The operator
		// prints as its enum name, "AND" or "OR".
		StringBuilder buf = new StringBuilder().append(sqlPredicate).append(' ').append(op).append(' ').append(that.sqlPredicate);
		return SqlPredicate.getInstance(buf);
	}
	/**
	 * @see CharSequence#charAt(int)
	 */
	@Override
	public char charAt(int index)
	{
		return sqlPredicate.charAt(index);
	}
	/**
	 * @see CharSequence#length()
	 */
	@Override
	public int length()
	{
		return sqlPredicate.length();
	}
	/**
	 * @see CharSequence#subSequence(int, int)
	 */
	@Override
	public CharSequence subSequence(int start, int end)
	{
		return sqlPredicate.subSequence(start, end);
	}
	/**
	 * @return true if both instances have the same sql predicate
	 */
	@Override
	public boolean equals(Object that)
	{
		if (this == that)
		{
			return true;
		}
		else if (that == null)
		{
			return false;
		}
		else if (!getClass().equals(that.getClass()))
		{
			return false;
		}
		else
		{
			SqlPredicate thatPredicate = (SqlPredicate) that;
			// Compares by text, regardless of which CharSequence type each side holds.
			return this.sqlPredicate.toString().equals(String.valueOf(thatPredicate.sqlPredicate));
		}
	}
	/**
	 * @return hashcode consistent with {@link #equals(Object)}
	 */
	@Override
	public int hashCode()
	{
		// Derived from the same text as equals, so equal predicates hash alike.
		return 23011 + sqlPredicate.toString().hashCode();
	}
	/**
	 * @return string form (which is the sql statement)
	 */
	@Override
	public String toString()
	{
		return sqlPredicate.toString();
	}
}
