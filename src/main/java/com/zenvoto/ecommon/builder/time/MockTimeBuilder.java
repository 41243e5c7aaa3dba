/*
 * Builder that answers every request for a Time with MockTime.getInstance(), rather than the
 * SystemTime that TimeBuilder returns.
 */
package com.zenvoto.ecommon.builder.time;

import com.zenvoto.ecommon.builder.Builder;
import com.zenvoto.ecommon.time.MockTime;
import com.zenvoto.ecommon.time.Time;

/**
 * Mock idohoz hasznalatos buildelo.
 */

public class MockTimeBuilder implements Builder<Time> {

	@Override
	public Time newInstance() {
		return MockTime.getInstance();
	}

}
