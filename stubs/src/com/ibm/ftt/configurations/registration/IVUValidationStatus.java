/* Stand-in for IBM's product registration status. */
package com.ibm.ftt.configurations.registration;

public interface IVUValidationStatus {

	long getExpiry();

	String getHostProductName();
}
