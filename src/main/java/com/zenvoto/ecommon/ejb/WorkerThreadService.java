package com.zenvoto.ecommon.ejb;

public interface WorkerThreadService extends EmaService {
	// service interface implemented by WorkerThreadMBean
}
