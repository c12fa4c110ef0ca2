/*
 * Checks, inside a running workbench, what the plug-in does when it starts: which activities it
 * enables, the offering it registers, what it logs, the RSE connection-type and editor preferences
 * it sets, the default perspective it picks and the save participant it adds. The tests run in
 * @Order and share one workbench, so each one inherits the workspace, preferences and log left by
 * the tests before it. install() controls which products look installed by pointing
 * cic.appDataLocation at a fresh installed.xml, and the property is cleared after every test.
 * restartWith() stops and restarts the plug-in's bundle, while earlyStartup() runs Startup
 * directly and then drains the UI queue.
 */
package com.ibm.ftt.initialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.etools.zusage.core.UsagePlugin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.rse.core.IRSECoreRegistry;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.RSEPreferencesManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * What the plug-in does in the workbench that loads it. Ordered: the installed offerings are loaded only once.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class InitializationTest {

	/**
	 * Plug-in preference that the first test waits to become true, together with GENERAL_JDT being
	 * enabled, before it checks the other startup results.
	 */
	private static final String FLAG = "com.ibm.ftt.core.has.initialized.rse.connection.type.preferences";
	private static final String GENERAL_JDT = "generalJDTcomponents.activity";
	private static final String JAVA = "org.eclipse.javaDevelopment";
	private static final String IDZ = "com.ibm.developer.for.zos";
	/**
	 * Read once when the class loads, so the workbench must already be running at that point.
	 */
	private static final IWorkbenchActivitySupport ACTIVITIES = PlatformUI.getWorkbench().getActivitySupport();

	/**
	 * Without this, offerings installed by one test would still look installed in the next.
	 */
	@AfterEach
	void removeInstallationData() {
		System.clearProperty("cic.appDataLocation");
	}

	@Test
	@Order(1)
	void newWorkspaceWithoutInstallationData() throws Exception {
		waitFor(() -> Activator.getDefault().getPreferenceStore().getBoolean(FLAG) && enabled().contains(GENERAL_JDT));
		assertTrue(enabled().containsAll(Set.of("remoteerrorlist.activity", "propertygroups.activity", "remotezosfilesearch.activity")));
		assertFalse(enabled().contains("lpexEnablement.activity"));
		assertFalse(enabled().contains("radJ2CComponents.activity"));
		// No installation data exists at this point, yet this offering must already be registered
		// under this name.
		assertEquals("IBM Developer for z/OS", UsagePlugin.getOfferingRegistry().getOffering("5724T07").name());
		assertTrue(log().contains("No licence was granted"));
	}

	@Test
	@Order(2)
	void installationManagerErrorIsLogged() throws Exception {
		// The new folder has no installed.xml, so reading the installation fails; 4 in the ENTRY
		// line is the error severity the regex expects.
		System.setProperty("cic.appDataLocation", Files.createTempDirectory("im").toString());
		restartWith();
		assertTrue(Pattern.compile("!ENTRY com.ibm.ftt.core 4 .*\\R!MESSAGE \\[CorePlugin#getInstalledOfferings\\]").matcher(log()).find());
	}

	@Test
	@Order(3)
	void installedProductsAndNewWorkspaceActivities() throws Exception {
		// With these two offerings installed, a restart must enable lpexEnablement and
		// radJ2CComponents.
		install(IDZ, "com.ibm.rational.application.developer");
		// With only this project in the workspace, a restart turns off the Java activity enabled
		// beforehand; once project P exists, the activity is kept.
		ResourcesPlugin.getWorkspace().getRoot().getProject("RemoteSystemsTempFiles").create(null);
		Set<String> activities = restartWith(JAVA);
		assertTrue(activities.containsAll(Set.of("lpexEnablement.activity", "radJ2CComponents.activity")));
		assertFalse(activities.contains(JAVA));
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("P");
		project.create(null);
		assertTrue(restartWith(JAVA).contains(JAVA));
		project.delete(true, null);
		// After P is deleted, Java is still kept when remoteerrorlist.activity is enabled as well.
		assertTrue(restartWith(JAVA, "remoteerrorlist.activity").contains(JAVA));
	}

	@Test
	@Order(4)
	void startupSetsRseConnectionTypesOnce() throws Exception {
		IRSECoreRegistry registry = RSECorePlugin.getTheCoreRegistry();
		// Expected defaults after the first start: FTP, Telnet and Windows off, SSH on,
		// new-connection prompt on.
		assertFalse(registry.getSystemTypeById("org.eclipse.rse.systemtype.ftp").isEnabled());
		assertFalse(registry.getSystemTypeById("org.eclipse.rse.systemtype.telnet").isEnabled());
		assertFalse(registry.getSystemTypeById("org.eclipse.rse.systemtype.windows").isEnabled());
		assertTrue(registry.getSystemTypeById("org.eclipse.rse.systemtype.ssh").isEnabled());
		assertTrue(InstanceScope.INSTANCE.getNode("org.eclipse.rse.ui").getBoolean("showNewConnectionPrompt", false));
		// Running startup again must leave a user's change alone, so FTP stays enabled.
		RSEPreferencesManager.setIsSystemTypeEnabled(registry.getSystemTypeById("org.eclipse.rse.systemtype.ftp"), true);
		earlyStartup();
		assertTrue(registry.getSystemTypeById("org.eclipse.rse.systemtype.ftp").isEnabled());
	}

	@Test
	@Order(5)
	void startupSetsEditorsAndDefaultPerspective() throws Exception {
		assertTrue(EditorsPlugin.getDefault().getPreferenceStore().getDefaultBoolean("spacesForTabs"));
		IPerspectiveRegistry perspectives = PlatformUI.getWorkbench().getPerspectiveRegistry();
		// Each install() replaces the previous offerings: IDZ gives the projects-view perspective,
		// WD4E alone gives its own, and no data gives the ZOD one.
		install(IDZ);
		earlyStartup();
		assertEquals("com.ibm.ftt.projects.view.ui.views.perspective", perspectives.getDefaultPerspective());
		install("com.ibm.wd4e");
		earlyStartup();
		assertEquals("com.ibm.wd4e.WD4EPerspectiveFactory.id", perspectives.getDefaultPerspective());
		removeInstallationData();
		earlyStartup();
		assertEquals("com.ibm.zod.ZODPerspectiveFactory.id", perspectives.getDefaultPerspective());
	}

	@Test
	@Order(6)
	void workspaceSavesIncludeTheZosProjectsParticipant() throws Exception {
		ResourcesPlugin.getWorkspace().save(true, null);
		// the workspace's save table names each participant of the save
		Path table = ResourcesPlugin.getPlugin().getStateLocation().toPath().resolve(".safetable/org.eclipse.core.resources");
		// ISO-8859-1 maps every byte to a character, so the binary table decodes without error.
		assertTrue(Files.readString(table, StandardCharsets.ISO_8859_1).contains("com.ibm.ftt.projects.view"));
	}

	private static Set<String> enabled() {
		return ACTIVITIES.getActivityManager().getEnabledActivityIds();
	}

	/** Restarts the plug-in's bundle with these activities enabled and returns those it leaves enabled. */
	private static Set<String> restartWith(String... activityIds) throws Exception {
		// Set before the stop, so the restarted plug-in sees exactly these activities.
		ACTIVITIES.setEnabledActivityIds(Set.of(activityIds));
		Bundle bundle = FrameworkUtil.getBundle(Activator.class);
		bundle.stop();
		// A null default proves the stop really ended the old instance before the new start.
		assertNull(Activator.getDefault());
		bundle.start();
		// Enabling GENERAL_JDT serves as the signal that startup has finished, so every restart
		// must enable it or the wait times out.
		waitFor(() -> enabled().contains(GENERAL_JDT));
		return enabled();
	}

	private static void earlyStartup() {
		new Startup().earlyStartup();
		// readAndDispatch returns false once the queue is empty; this must run on the UI thread,
		// where Display.getCurrent() is not null.
		while (Display.getCurrent().readAndDispatch()) {
			// run what earlyStartup posted to the UI thread
		}
	}

	/** Points cic.appDataLocation at a new folder whose installed.xml holds these offerings. */
	private static void install(String... offerings) throws Exception {
		Path folder = Files.createTempDirectory("im");
		// For example, install(IDZ) writes <location id="test" path="/opt/IBM"><package
		// kind="offering" id="com.ibm.developer.for.zos"/></location>; ids are inserted without
		// escaping.
		StringBuilder xml = new StringBuilder("<location id=\"test\" path=\"/opt/IBM\">");
		for (String id : offerings) {
			xml.append("<package kind=\"offering\" id=\"").append(id).append("\"/>");
		}
		Files.writeString(folder.resolve("installed.xml"), xml.append("</location>"));
		System.setProperty("cic.appDataLocation", folder.toString());
	}

	private static String log() throws Exception {
		// The platform log keeps growing across tests, so a match may come from an earlier test.
		return Files.readString(Platform.getLogFileLocation().toPath());
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls for up to 60 s, running one pending UI event per pass and sleeping 10 ms only when
		// none is waiting; past the deadline the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}
}
