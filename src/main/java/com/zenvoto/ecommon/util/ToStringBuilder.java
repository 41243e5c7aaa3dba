package com.zenvoto.ecommon.util;

/** 
 * ToStringBuilder is a StringBuilder variant that uses the ':' (colon) as the standard delimiter.  
 * It allows that the same or only another delimiter or no delimiter at all is used when appending objects.  
 */
public class ToStringBuilder {

	public final static char DELIM = ':';
	
	/**
	 * Starts the text with the simple class name, e.g. "Order". A null o throws
	 * NullPointerException.
	 */
	public final static ToStringBuilder getDefaultInstance(final Object o) {
		return new ToStringBuilder().append(o.getClass().getSimpleName());
	}
	
	/**
	 * Only picks the builder type; o itself is not appended.
	 */
	public final static ToStringBuilder getBestFitInstance(final Object o) {
		if (o instanceof Iterable<?>) {
			return new CollectionToStringBuilder();
		} else {
			return new ToStringBuilder();
		}
	}
	
	protected StringBuilder buf = new StringBuilder();
	protected char delim = DELIM;
	
	public ToStringBuilder() {}
	public ToStringBuilder(final char delim) {
		this.delim = delim;
	}
	
	/** Note! The default delimiter is used */
	public ToStringBuilder append(final Object o) {
		return append(o, delim);
	}

	/** Note! The default delimiter is used */
	public ToStringBuilder append(final Object... objects) {
		for (final Object o : objects) {
			append(o);
		}
		return this;
	}
	
	/** Note! The default delimiter is used */
	public ToStringBuilder appendAll(final Iterable<?> it) {
		for (final Object o : it) {
			append(o);
		}
		return this;
	}

	/** The param delimiter is used */
	public ToStringBuilder append(final Object o, final char delimiter) {
		// A delimiter goes only between items, e.g. append("a").append("b") gives "a:b". Text
		// added with add() also counts, but an empty first item does not.
		if (buf.length() > 0) {
			add(delimiter);
		}
		return add(o);
	}

	/** The param delimiter is used */
	public ToStringBuilder append(final char delimiter, final Object... objects) {
		for (final Object o : objects) {
			append(o, delimiter);
		}
		return this;
	}
	
	/** The param delimiter is used */
	public ToStringBuilder appendAll(final char delimiter, final Iterable<?> it) {
		for (final Object o : it) {
			append(o, delimiter);
		}
		return this;
	}

	/**
	 * Appends with no delimiter. A null becomes "null".
	 */
	public ToStringBuilder add(final Object o) {
		buf.append(o);
		return this;
	}
	
	public ToStringBuilder add(final Object... objects) {
		for (final Object o : objects) {
			add(o);
		}
		return this;
	}
	
	public ToStringBuilder addAll(final Iterable<?> it) {
		for (final Object o : it) {
			add(o);
		}
		return this;
	}

	@Override
	public String toString() {
		return buf.toString();
	}
	
	/** @return the default or standard delimiter */
	public char getDelimiter() {
		return delim;
	}

}
