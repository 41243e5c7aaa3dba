package com.zenvoto.ecommon.builder.time;

import com.zenvoto.ecommon.builder.Builder;
import com.zenvoto.ecommon.builder.Builders;
import com.zenvoto.ecommon.time.SystemTime;
import com.zenvoto.ecommon.time.Time;

/**
 * A builderen keresztul hozzuk be a rendszeridot a rendszerbe.
 */
public class TimeBuilder implements Builder<Time> {

	public static Time getInstance(){
		// SystemTime is used unless another Time builder was registered before the first call.
		// After that, set throws until reset.
		return Builders.get(Time.class).newInstance();
	}

	/**
	 * Visszater a rendszer aktualis timing singletonjevel (SystemTime).
	 */

	@Override
	public Time newInstance() {
		return SystemTime.getInstance();
	}

}
