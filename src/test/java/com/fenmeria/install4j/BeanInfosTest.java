/*
 * Checks that every BeanInfo class compiled into the main classes folder describes its bean as
 * java.beans introspection sees it, and that the extension manifest registers each bean under
 * exactly the interface keys it implements. A second test runs each BeanInfo's validator through
 * check: a freshly built valid bean must pass, and each fault applied to its own fresh copy must
 * throw BeanValidationException. The expected count of BeanInfo classes is fixed, so adding or
 * removing one means changing that number.
 */
package com.fenmeria.install4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmeria.install4j.autoupdate.AutoUpdateScreen;
import com.fenmeria.install4j.autoupdate.AutoUpdateScreenBeanInfo;
import com.fenmeria.install4j.autoupdate.UpdaterValidationAction;
import com.fenmeria.install4j.autoupdate.UpdaterValidationActionBeanInfo;
import com.fenmeria.install4j.files.CreateSymlinkAction;
import com.fenmeria.install4j.files.CreateSymlinkActionBeanInfo;
import com.fenmeria.install4j.licensing.ImportLicenseScreen;
import com.fenmeria.install4j.licensing.ImportLicenseScreenBeanInfo;
import com.fenmeria.install4j.misc.CheckArchitectureAction;
import com.fenmeria.install4j.misc.CheckArchitectureActionBeanInfo;
import com.fenmeria.install4j.misc.RunningApplicationCheckAction;
import com.fenmeria.install4j.misc.RunningApplicationCheckActionBeanInfo;
import com.fenmeria.install4j.slideshow.AddSlideShowImageAction;
import com.fenmeria.install4j.slideshow.AddSlideShowImageActionBeanInfo;
import com.fenmeria.install4j.workarounds.PatchConfAction;
import com.fenmeria.install4j.workarounds.PatchConfActionBeanInfo;
import com.fenmeria.install4j.workarounds.PublishApplicationInfoAction;
import com.fenmeria.install4j.workarounds.PublishApplicationInfoActionBeanInfo;
import com.fenmeria.install4j.xmx.SetXmxScreen;
import com.fenmeria.install4j.xmx.SetXmxScreenBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.ExternalFile;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.actions.UninstallAction;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.screens.UninstallerScreen;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Job 19: every BeanInfo of the project describes its bean as install4j's IDE reads it, and its
 * validator rejects what it checks.
 */
class BeanInfosTest {

	@Test
	void descriptorsLoad() throws Exception {
		// the main classes' folder
		final Path classes = Path.of(AutoUpdateScreenBeanInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// Class names come from paths relative to the folder, e.g.
		// com/fenmeria/install4j/xmx/SetXmxScreenBeanInfo.class becomes
		// com.fenmeria.install4j.xmx.SetXmxScreenBeanInfo.
		final List<String> names;
		// Files.walk also yields directories and other classes; only names ending in
		// BeanInfo.class are kept, and the stream is closed by try-with-resources.
		try (Stream<Path> files = Files.walk(classes)) {
			names = files.map(file -> classes.relativize(file).toString()).filter(name -> name.endsWith("BeanInfo.class"))
					.map(name -> name.replace(File.separatorChar, '.').replace(".class", "")).collect(Collectors.toList());
		}
		// The exact count guards against a BeanInfo that is added without being tested, or that
		// goes missing from the build output; the list is printed on failure.
		assertEquals(21, names.size(), names.toString());
		// the extension jar's manifest registers each bean under the keys of the interfaces it implements
		final Map<String, Attributes> registered;
		// The manifest is read from the built classes folder, so the test sees what is packaged
		// rather than a source copy.
		try (InputStream in = Files.newInputStream(classes.resolve("META-INF/MANIFEST.MF"))) {
			// getEntries returns the per-entry sections, keyed by names such as
			// com/fenmeria/install4j/xmx/SetXmxScreen.class.
			registered = new Manifest(in).getEntries();
		}
		final Map<String, Class<?>> keys = Map.of("Install-Action", InstallAction.class, "Uninstall-Action", UninstallAction.class,
				"Installer-Screen", InstallerScreen.class, "Uninstaller-Screen", UninstallerScreen.class);
		for (Map.Entry<String, Attributes> entry : registered.entrySet()) {
			// Each section name must be a loadable class, or Class.forName throws and the test
			// fails.
			final Class<?> bean = Class.forName(entry.getKey().replace(".class", "").replace('/', '.'));
			// The check runs both ways for all four keys: a missing attribute counts as false, so
			// a bean implementing InstallAction needs Install-Action: true, and a bean that
			// doesn't must not carry it.
			keys.forEach((key, type) -> assertEquals(type.isAssignableFrom(bean), "true".equals(entry.getValue().getValue(key)), bean + " " + key));
		}
		for (String className : names) {
			// The BeanInfo needs a no-argument constructor that this test can call reflectively.
			final BeanInfo info = (BeanInfo) Class.forName(className).getDeclaredConstructor().newInstance();
			final Class<?> beanClass = info.getBeanDescriptor().getBeanClass();
			assertTrue(registered.containsKey(beanClass.getName().replace('.', '/') + ".class"), beanClass + " not registered");
			// Introspector finds an explicit BeanInfo by appending BeanInfo to the bean's class
			// name, so a BeanInfo named differently would be ignored by introspection.
			assertEquals(className, beanClass.getName() + "BeanInfo");
			// The display names compared below confirm that introspection returns this BeanInfo's
			// descriptors and not generated defaults.
			final BeanInfo introspected = Introspector.getBeanInfo(beanClass);
			assertEquals(info.getBeanDescriptor().getDisplayName(), introspected.getBeanDescriptor().getDisplayName());
			for (PropertyDescriptor property : info.getPropertyDescriptors()) {
				// orElseThrow fails the test if introspection does not report a property that the
				// BeanInfo declares.
				final PropertyDescriptor found = Stream.of(introspected.getPropertyDescriptors())
						.filter(p -> p.getName().equals(property.getName())).findFirst().orElseThrow();
				assertEquals(property.getDisplayName(), found.getDisplayName(), className);
				// Every declared property needs both a getter and a setter; a missing one leaves
				// its method null.
				assertNotNull(found.getReadMethod(), className + " " + property.getName());
				assertNotNull(found.getWriteMethod(), className + " " + property.getName());
			}
		}
	}

	/**
	 * The valid bean passes; each fault applied to a fresh valid bean is rejected.
	 */
	@SafeVarargs
	private static <T extends Bean> void check(final BeanValidator validator, final Supplier<T> valid,
			final Consumer<T>... faults) throws BeanValidationException {
		// The unmodified bean is validated first; if it throws, the exception escapes and the test
		// fails before any fault is tried.
		validator.validateBean(valid.get());
		for (Consumer<T> fault : faults) {
			// A new bean per fault keeps faults from accumulating, so each rejection is caused by
			// that one change alone.
			final T bean = valid.get();
			fault.accept(bean);
			assertThrows(BeanValidationException.class, () -> validator.validateBean(bean), validator.getClass().getSimpleName());
		}
	}

	@Test
	void validatorsRejectWhatTheyCheck() throws Exception {
		// Product and vendor are set because the faults blank them; both default frequencies and
		// the stored values must pass, while 4 and -1 must be rejected.
		check(new AutoUpdateScreenBeanInfo(), () -> {
			final AutoUpdateScreen screen = new AutoUpdateScreen();
			screen.setProduct("Demo");
			screen.setVendor("Fenmeria");
			return screen;
		}, s -> s.setProduct(null), s -> s.setVendor(" "), s -> s.setDefaultScheduleFrequency(4), s -> s.setDefaultScheduleFrequency(-1));
		// The default action must pass as constructed; only an empty minimum version is a fault.
		check(new UpdaterValidationActionBeanInfo(), UpdaterValidationAction::new, a -> a.setMinVersion(""));
		check(new CreateSymlinkActionBeanInfo(), () -> {
			final CreateSymlinkAction action = new CreateSymlinkAction();
			action.setFile(new File("bin/demo"));
			action.setLinkFile(new File("demo"));
			return action;
		}, a -> a.setFile(null), a -> a.setLinkFile(null));
		// The default extension passes; an empty one must be rejected.
		check(new ImportLicenseScreenBeanInfo(), ImportLicenseScreen::new, s -> s.setLicenseFileExtension(""));
		// the empty message is the default: the action shows its generic text
		check(new CheckArchitectureActionBeanInfo(), CheckArchitectureAction::new);
		check(new AddSlideShowImageActionBeanInfo(), () -> {
			final AddSlideShowImageAction action = new AddSlideShowImageAction();
			action.setImageFile(new ExternalFile("slide1.png"));
			return action;
		}, a -> a.setImageFile(null));
		// Both the conf file and the options must be set for the valid bean; nulling either one is
		// a fault.
		check(new PatchConfActionBeanInfo(), () -> {
			final PatchConfAction action = new PatchConfAction();
			action.setConfFile(new File("etc/demo.conf"));
			action.setOptionsToAdd("-J-Dx=1");
			return action;
		}, a -> a.setConfFile(null), a -> a.setOptionsToAdd(null));
		check(new PublishApplicationInfoActionBeanInfo(), PublishApplicationInfoAction::new,
				a -> a.setVersionProviderClass(""), a -> a.setVersionProviderMethod(""));
		// nothing to reject in an int property, but the check must take one
		check(new RunningApplicationCheckActionBeanInfo(), RunningApplicationCheckAction::new);
		// No faults are given, so only the default bean's acceptance is checked.
		check(new SetXmxScreenBeanInfo(), SetXmxScreen::new);
	}
}
