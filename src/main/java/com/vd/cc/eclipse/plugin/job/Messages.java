/*
 * Binds TargetListWorkerJob_2 and TargetListWorkerJob_11 to the entries of the same name in the
 * job package's messages bundle, through Eclipse NLS.
 */
package com.vd.cc.eclipse.plugin.job;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.vd.cc.eclipse.plugin.job.messages"; //$NON-NLS-1$
	public static String TargetListWorkerJob_2;
	public static String TargetListWorkerJob_11;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
