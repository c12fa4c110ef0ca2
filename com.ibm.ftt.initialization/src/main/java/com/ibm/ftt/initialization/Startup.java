package com.ibm.ftt.initialization;

import com.ibm.idz.system.util.ProductUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.rse.core.IRSECoreRegistry;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.RSEPreferencesManager;
import org.eclipse.rse.ui.SystemPreferencesManager;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

/**
 * Runs after the workbench has started and does all its work on the UI thread.
 */
public class Startup implements IStartup {

	public static final String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07,"
			+ " Copyright IBM Corporation 2017, 2018"
			+ " All rights reserved.  US Government Users Restricted Rights - Use, duplication or"
			+ " disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	public Startup() {
		
	}

	public void earlyStartup() {
		// Simply set our preferences.
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// earlyStartup is called off the UI thread, while the RSE, editor and perspective calls
		// below are made on it.
		workbench.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				initializeRSEConnectionTypePreferences();
				initializeEclipsePreferenceOverrides();

				// pick the default perspective for the installed product
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				// With no active window the default perspective is left as it is.
				if (window != null){
					String id = "com.ibm.ftt.projects.view.ui.views.perspective"; //$NON-NLS-1$
					// The debug and OEM products take precedence over WD4E and choose the projects
					// perspective; with none of these products the fallback perspective is chosen.
					if (ProductUtils.containsIDzProduct() || 
							ProductUtils.containsDebugProduct() || 
							ProductUtils.containsOEMProduct()){
						id = "com.ibm.ftt.projects.view.ui.views.perspective"; //$NON-NLS-1$
					} else {
						if (ProductUtils.containsWD4EProduct()) {
							id = "com.ibm.wd4e.WD4EPerspectiveFactory.id"; //$NON-NLS-1$
						} else {
							id = "com.ibm.zod.ZODPerspectiveFactory.id"; //$NON-NLS-1$
						}
					}
					setPerspective(id);
				}
			}
		});
	}
	
	/** Disables the FTP, Telnet and Windows connection types, enables SSH and turns
     * on the new connection prompt. This runs only once, so later user changes survive.
     */
	private void initializeRSEConnectionTypePreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// The flag is set only at the end, so if a step before it throws, the whole block runs
		// again at the next start.
		boolean doneThis = store.getBoolean("com.ibm.ftt.core.has.initialized.rse.connection.type.preferences"); //$NON-NLS-1$
		if ( ! doneThis) {
			IRSECoreRegistry registry = RSECorePlugin.getTheCoreRegistry();
			IRSESystemType ftp = registry.getSystemTypeById("org.eclipse.rse.systemtype.ftp");
			if (ftp!=null && ftp.isEnabled()) {
				RSEPreferencesManager.setIsSystemTypeEnabled(ftp,false);
			}
			IRSESystemType lin = registry.getSystemTypeById("org.eclipse.rse.systemtype.linux");
			if (lin!=null && !lin.isEnabled()) {
				RSEPreferencesManager.setIsSystemTypeEnabled(lin,false);
			}
			IRSESystemType ssh = registry.getSystemTypeById("org.eclipse.rse.systemtype.ssh");
			if (ssh!=null && !ssh.isEnabled()) {
				RSEPreferencesManager.setIsSystemTypeEnabled(ssh,true);			
			}
			IRSESystemType telnet = registry.getSystemTypeById("org.eclipse.rse.systemtype.telnet");
			if (telnet!=null && telnet.isEnabled()) {
				RSEPreferencesManager.setIsSystemTypeEnabled(telnet,false);	
			}
			IRSESystemType win  = registry.getSystemTypeById("org.eclipse.rse.systemtype.windows");
			if (win!=null && win.isEnabled()) {
				RSEPreferencesManager.setIsSystemTypeEnabled(win,false);	
			}

			// and while we're at it, let's ensure that the preference to prompt for connection at startup is set to true.
			SystemPreferencesManager.setShowNewConnectionPrompt(true);

			// because the user may go to the preferences to reset these values, we should make sure we set a preference 
			// so that we know we already did this and thus won't do it again.
			store.setValue("com.ibm.ftt.core.has.initialized.rse.connection.type.preferences", true); //$NON-NLS-1$
			// Saved now, so the flag survives a restart and the user's later changes are not
			// overwritten.
			Activator.getDefault().savePluginPreferences();
		} 
	}
	
	/** 
	 * Makes the text editors insert spaces for tabs by default.
	 */
	private void initializeEclipsePreferenceOverrides() {
		IPreferenceStore editorPrefStore = EditorsPlugin.getDefault().getPreferenceStore();
		// Only the default changes, so a value the user has set still wins; it is set again on
		// every start.
		editorPrefStore.setDefault("spacesForTabs",true); //$NON-NLS-1$
	}

	private void setPerspective(String id) {
		IPerspectiveRegistry pRegistry = Activator.getDefault().getWorkbench().getPerspectiveRegistry();
		pRegistry.setDefaultPerspective(id);
	}

}
