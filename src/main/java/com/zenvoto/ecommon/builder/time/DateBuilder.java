package com.zenvoto.ecommon.builder.time;

import com.zenvoto.ecommon.builder.Builder;
import com.zenvoto.ecommon.builder.Builders;

import java.util.Date;

/**
 * A builderen keresztul hozzuk be a rendszeridot a rendszerbe.
 */
public class DateBuilder implements Builder<Date> {

	public static Date getInstance(){
		return Builders.get(Date.class).newInstance();
	}

	/**
	 * Visszater egy datum objektummal, beallitva a jelen idoponttal a
	 * builderen keresztul.
	 */
	@Override
	public Date newInstance() {
		Date d = new Date();
		// The wall-clock time from new Date() is replaced by the registered Time's millis, so a
		// mock Time controls the result.
		d.setTime(TimeBuilder.getInstance().currentTimeMillis());
		return d;
	}
}
