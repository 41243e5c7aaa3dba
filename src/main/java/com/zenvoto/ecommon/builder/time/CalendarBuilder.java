package com.zenvoto.ecommon.builder.time;

import com.zenvoto.ecommon.builder.Builder;
import com.zenvoto.ecommon.builder.Builders;

import java.util.Calendar;

public class CalendarBuilder implements Builder<Calendar> {

	public static Calendar getInstance() {
		// Goes through the registry, so a Calendar builder registered for Calendar.class is used
		// here.
		return Builders.get(Calendar.class).newInstance();
	}

	/**
	 * Returns a new Calendar with time equal to the current value of the
	 * Builders's Time implementation.
	 */
	@Override
	public Calendar newInstance() {
		final Calendar cal = Calendar.getInstance();
		// Overwrites the real clock with the registered Time, so a mock Time sets this calendar's
		// instant.
		cal.setTimeInMillis(TimeBuilder.getInstance().currentTimeMillis());
		return cal;
	}


}
