/* Stand-in for RSE's system type registry. */
package org.eclipse.rse.core;

public interface IRSECoreRegistry {

	IRSESystemType getSystemTypeById(String id);
}
