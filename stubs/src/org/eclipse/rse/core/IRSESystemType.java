/* Stand-in for an RSE system type (connection type). */
package org.eclipse.rse.core;

public interface IRSESystemType {

	String getId();

	boolean isEnabled();
}
