/* Stand-in for IBM's usage reporting: keeps the registered offerings in memory and sends nothing anywhere. */
package com.ibm.etools.zusage.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class UsagePlugin {

	/** An offering registered for usage reporting. */
	public record Offering(String pid, String name, String version) {
	}

	/** The offerings registered for usage reporting, by product id. */
	public static class OfferingRegistry {

		private final Map<String, Offering> offerings = new ConcurrentHashMap<>();

		public Offering findOrRegisterOffering(String pid, String name, String version) {
			return offerings.computeIfAbsent(pid, id -> new Offering(id, name, version));
		}

		public Offering getOffering(String pid) {
			return offerings.get(pid);
		}
	}

	private static final OfferingRegistry REGISTRY = new OfferingRegistry();

	public static OfferingRegistry getOfferingRegistry() {
		return REGISTRY;
	}

	/**
	 * Returns the version of the installed bundle with that symbolic name, or null.
	 */
	public static String getProductVersion(String id) {
		Bundle bundle = Platform.getBundle(id);
		return bundle == null ? null : bundle.getVersion().toString();
	}
}
