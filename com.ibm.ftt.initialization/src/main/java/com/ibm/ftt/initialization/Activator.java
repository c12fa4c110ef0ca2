/*
 * Runs the plug-in's start-up work: on start it records the installed offerings, registers the
 * product for licensing, creates a save participant, widens the workbench's enabled activities and
 * registers an offering for usage reporting. PLUGIN is set before any of that and cleared on stop,
 * so getDefault works only while the bundle is active. The enabled-activity ids are copied into a
 * set, changed in enableActivities, and then applied in one call on the UI thread.
 * INSTALLED_OFFERINGS is static and filled at most once per JVM, and the usage offering is picked
 * by three checks tried in turn.
 */
package com.ibm.ftt.initialization;

import com.ibm.cic.install.info.ILocation;
import com.ibm.cic.install.info.IPackage;
import com.ibm.cic.install.info.InstallInfoUtils;
import com.ibm.etools.rdz.license.RDzLicenseRequest;
import com.ibm.etools.zusage.core.UsagePlugin;
import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.registration.IVUValidationStatus;
import com.ibm.ftt.configurations.registration.ProductRegistrationStore;
import com.ibm.ftt.core.CorePlugin;
import com.ibm.ftt.projects.view.PBSaveParticipant;
import com.ibm.idz.system.util.ProductUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07,"
			+ " Copyright IBM Corporation 2010, 2025"
			+ " All rights reserved.  US Government Users Restricted Rights - Use, duplication or"
			+ " disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	public static final String PLUGIN_ID = "com.ibm.ftt.initialization"; //$NON-NLS-1$

	/**
	 * Non-null only between start and stop.
	 */
	private static Activator PLUGIN;
	
	public static final String TRACE_ID = "com.ibm.ftt.projects.core"; //$NON-NLS-1$
	/**
	 * Activity ids that enableActivities adds; the remote error list, property group and remote
	 * file search ids also mark a workspace that has been used before.
	 */
	private static String LPEX_ENABLEMENT= "lpexEnablement.activity"; //$NON-NLS-1$
	private static String REMOTEERRORLIST_ENABLEMENT = "remoteerrorlist.activity"; //$NON-NLS-1$
	private static String PROPERTYGROUPS_ENABLEMENT = "propertygroups.activity"; //$NON-NLS-1$
	private static String REMOTEZOSFILESEARCH_ENABLEMENT = "remotezosfilesearch.activity"; //$NON-NLS-1$
	private static String GENERAL_JDT_COMPONENTS_ENABLEMENT = "generalJDTcomponents.activity"; //$NON-NLS-1$	
	private static String RAD_J2C_ENABLEMENT = "radJ2CComponents.activity"; //$NON-NLS-1$	
	
	/**
	 * Offerings keyed by package id; because it is static, a second start in the same JVM sees a
	 * non-empty map and skips the reload.
	 */
	private static Map<String, IPackage> INSTALLED_OFFERINGS = new HashMap<>();	  

	/**
	 * Id and title pairs handed to the usage registry; the enterprise pair is used only when
	 * isEnterpriseIdz is true.
	 */
	private static final String enterpriseIdzId = "5755AB5"; //$NON-NLS-1$
	private static final String enterpriseIdzTitle = "IBM Developer for z/OS Enterprise Edition"; //$NON-NLS-1$
	private static final String idzId = "5724T07"; //$NON-NLS-1$
	private static final String idzTitle = "IBM Developer for z/OS"; //$NON-NLS-1$
	  
  /**
   * The constructor
   */
  public Activator() {
    super();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // Set before the calls below, so code they reach through getDefault sees this instance.
    PLUGIN = this;
	loadInstalledOfferings();
    RDzLicenseRequest.registerProduct();
    
		// The reference is dropped, so any effect comes from the constructor alone.
		new PBSaveParticipant();
    
    // enable activities disabled by Zeus but needed by IDz/WD4E and looks for new workspaces
		final IWorkbenchActivitySupport activitySupport = PlatformUI.getWorkbench().getActivitySupport();
		final IActivityManager activityManager = activitySupport.getActivityManager();
		// A copy, so enableActivities can add and remove ids freely before the whole set is
		// applied at once.
		final Set<String> enabledActivities = new HashSet<String>(activityManager.getEnabledActivityIds());
		enableActivities(activityManager, enabledActivities);
		
    // apply the enabled activities later on the UI thread
		setEnabledActivities(activitySupport, enabledActivities);
    // Runs after the activity update is queued; it does not wait for that update.
    enableNpsReporting();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext context) throws Exception {
    // Cleared before super.stop, so getDefault returns null while shutdown proceeds.
    PLUGIN = null;
    super.stop(context);
  }

  /**
   * Returns the default plug-in.
   * 
   * @return the default plugin
   */
  public static Activator getDefault() {
    return PLUGIN;
  }
  
	/**
	 * Re-enables the activities needed by IDz/WD4Z, whatever partner code that ran before has done with them.
	 */
  private void enableActivities(final IActivityManager activityManager, final Set<String> enabledActivities) {
		// enable any activities disabled by Zeus but needed by IDz/WD4Z/ISPF
		Trace.trace(CorePlugin.class, Activator.TRACE_ID, 1, "Enabling IDz activities disabled by Zeus"); //$NON-NLS-1$
		// enable LPEX by default
		if ( ProductUtils.containsIDzProduct() || ProductUtils.containsDebugProduct() || ProductUtils.containsOEMProduct()) {
			// LPEX is added only when one of the three product checks passes.
			enabledActivities.add(LPEX_ENABLEMENT);
		}
		// The workspace counts as new only while none of the three marker activities is enabled.
		// For example, if the property group activity is already on, the loop breaks with false
		// and the other two stay as they were.
		boolean isNewWorkspace = true;
		for ( String activityId : new String[] { REMOTEERRORLIST_ENABLEMENT, PROPERTYGROUPS_ENABLEMENT, REMOTEZOSFILESEARCH_ENABLEMENT }) {
			if ( enabledActivities.contains(activityId) ) {
				isNewWorkspace = false;
				break;
			}
		}
		if ( isNewWorkspace ) {
			enabledActivities.add(REMOTEERRORLIST_ENABLEMENT);
			enabledActivities.add(PROPERTYGROUPS_ENABLEMENT);
			enabledActivities.add(REMOTEZOSFILESEARCH_ENABLEMENT);
		}
		// Added on every start, whatever the workspace state.
		enabledActivities.add(GENERAL_JDT_COMPONENTS_ENABLEMENT);
		// enable the RAD J2C container functionality if RAD is detected
		if ( ProductUtils.containsRADProduct() ) {
			enabledActivities.add(RAD_J2C_ENABLEMENT);
		}
		// if this is a new workspace, and zero projects exist, hide the unwanted activities
		if ( isNewWorkspace && !projectsExistInWorkspace() ) {
			// These removals affect only the copied set. They happen only for a new workspace with
			// no counted projects, so a workspace that has real projects keeps these activities.
			enabledActivities.remove("org.eclipse.antDevelopment"); //$NON-NLS-1$
			enabledActivities.remove("org.eclipse.javaDevelopment"); //$NON-NLS-1$
			enabledActivities.remove("org.eclipse.plugInDevelopment"); //$NON-NLS-1$
			enabledActivities.remove("org.eclipse.team.cvs"); //$NON-NLS-1$
			enabledActivities.remove("org.eclipse.jst.j2ee.activity");
			enabledActivities.remove("org.eclipse.wst.jsdt.activity");
		}
  }
  
	/**
	 * Queues the update with asyncExec on the default display. The runnable holds the same set
	 * object, so it applies the set as it stands when the runnable runs.
	 */
	private void setEnabledActivities(final IWorkbenchActivitySupport activitySupport,
			final Set<String> enabledActivities) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				activitySupport.setEnabledActivityIds(enabledActivities);
			}} );
	}
	
	private boolean projectsExistInWorkspace() {
		// Returns true at the first project not named after the two RSE projects. For example,
		// RemoteSystemsTempFiles plus one user project gives true, while an empty workspace or one
		// holding only those two gives false.
		for ( IProject proj : ResourcesPlugin.getWorkspace().getRoot().getProjects() ) {
			// RSE's own projects do not count
			if ( proj.getName().equals("RemoteConfigurationFiles") || proj.getName().equals("RemoteSystemsTempFiles")) { //$NON-NLS-1$
				continue;
			}
			// just one is good enough to be out of the "new workspace" situation defined above
			return true;
		}
		return false;
	}

	  private void loadInstalledOfferings() { 
// Loads only when the cic.appDataLocation system property is set and nothing has been loaded yet.
if( System.getProperty("cic.appDataLocation") != null && INSTALLED_OFFERINGS.isEmpty() ) {   
	    try {  
	      ILocation location = InstallInfoUtils.getCurrentLocation();  
	      Trace.trace(CorePlugin.class, Activator.TRACE_ID, 1, "Location info for the currently running product:"); //$NON-NLS-1$
	      Trace.trace(CorePlugin.class, Activator.TRACE_ID, 1, "     Id: " + location.getId()); //$NON-NLS-1$
	      Trace.trace(CorePlugin.class, Activator.TRACE_ID, 1, "     Path: " + location.getPath()); //$NON-NLS-1$
	    
	      IPackage packages[] = location.getPackages();
	        // Used only to number the trace lines.
	        int offeringCount = 0;
	        for (IPackage pkg : packages ) {
	          // Only packages of kind offering are kept; a later package with the same id replaces
	          // the earlier one in the map.
	          if ("offering".equals(pkg.getKind()) ) { //$NON-NLS-1$
	            INSTALLED_OFFERINGS.put( pkg.getId(), pkg );
	              Trace.trace(CorePlugin.class, Activator.TRACE_ID, 1, "     Package Id " + (++offeringCount) + ": " + pkg.getId()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	              Trace.trace(CorePlugin.class, Activator.TRACE_ID, 1, "             Kind  " + pkg.getKind()); //$NON-NLS-1$
	              Trace.trace(CorePlugin.class, Activator.TRACE_ID, 1, "             Name  " + pkg.getName()); //$NON-NLS-1$
	              Trace.trace(CorePlugin.class, Activator.TRACE_ID, 1, "             Ver   " + pkg.getVersion()); //$NON-NLS-1$
	          }
	        }
	    } catch (CoreException e) {
	      // The error is logged and start continues, so the map keeps whatever was added before
	      // the failure.
	      String msg = "Exception thrown when obtaining Instllation Manager data";  
	      LogUtil.log(IStatus.ERROR, String.format("[CorePlugin#getInstalledOfferings] %s", msg), "com.ibm.ftt.core", e); //$NON-NLS-1$ //$NON-NLS-2$
	    }  
	  }  
	  }
	  
	private void enableNpsReporting() {
		String pid = null;
		String offeringName = null;
		// Checks are tried in order, and each runs only while pid is still null: first the
		// enterprise status, then the perspective check, then the product check. For example, if
		// the enterprise check fails but the perspective is registered, idzId is used.
		String version = getIDzVersion();
		if (pid == null && isEnterpriseIdz()) {
			pid = enterpriseIdzId;
			offeringName = enterpriseIdzTitle; 
		}
		if (pid == null && isNonEnterpriseIdz()) {
			pid = idzId;
			offeringName = idzTitle;
		}
		// fall back to the non-ee offering when neither check above matched
		if ( pid == null && ProductUtils.containsIDzProduct() ) {
			pid = idzId;
			offeringName =  idzTitle;
		}
		// offeringName is non-null only when a pid was chosen; otherwise nothing is registered.
		if ( offeringName != null ) {
			try {
				// Any registration failure is swallowed so that start does not fail.
				UsagePlugin.getOfferingRegistry().findOrRegisterOffering(pid, offeringName, version);
			}	catch( Exception e ) {
				// ignore the exception
			}
		}
	}
	private String getIDzVersion() {
		return UsagePlugin.getProductVersion("com.ibm.developer.for.zos.product"); //$NON-NLS-1$
	}
	private boolean isEnterpriseIdz() {
		// Returns true when a status passes validateVUStatus and the current time is greater than
		// its expiry value. The loop goes on while activeOfferingID is null, so it stops after the
		// first such status that has a non-null host product name.
		boolean idzee = false;		
		String activeOfferingID = null;				
		Map<String, IVUValidationStatus> statuses = ProductRegistrationStore.getVUValidationStatuses();
		// A null or empty status map gives false.
		if (null == statuses || statuses.isEmpty()) {
			idzee = false;
		} else {
			Iterator<String> prodIds = statuses.keySet().iterator();
		
			while (prodIds.hasNext() && null == activeOfferingID) {
				String prodID = prodIds.next();
			    IVUValidationStatus status = statuses.get(prodID);            
			    if(ProductRegistrationStore.validateVUStatus(status)) {
			    	long expiry = status.getExpiry();
			    	if(System.currentTimeMillis() > expiry) {
			    		activeOfferingID = status.getHostProductName();  
			    		idzee = true;
			    	} else {
							status.getHostProductName();
			    	}
			    }
			}
		}
		return idzee;
	}
	private boolean isNonEnterpriseIdz() {
		try {
			// Any failure while reading the registry, including a workbench that is not running,
			// gives false.
			IPerspectiveRegistry perspectiveRegistry= Workbench.getInstance().getPerspectiveRegistry();
			IPerspectiveDescriptor[] plist = perspectiveRegistry.getPerspectives();
			for( int i=0; i <plist.length; i++ ) {
				// True as soon as the projects perspective id is among the registered
				// perspectives.
				if( plist[i].getId().equals("com.ibm.ftt.projects.view.ui.views.perspective")) { //$NON-NLS-1$
					return true;
				}
			}
		} catch( Exception e ) {
			// treat any failure as not found
		}
		return false;
	}
	
}
