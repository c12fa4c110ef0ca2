/* Stand-in for IBM's z/OS core plug-in class, which is only named as a trace argument. */
package com.ibm.ftt.core;

public class CorePlugin {
}
