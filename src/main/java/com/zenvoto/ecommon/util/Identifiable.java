/*
 * Exposes a Long id; EntityExporter files copies by it and treats null as unsaved.
 */
package com.zenvoto.ecommon.util;

public interface Identifiable {

	Long getId();
	
}
