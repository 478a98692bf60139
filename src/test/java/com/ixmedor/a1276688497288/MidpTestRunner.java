package com.ixmedor.a1276688497288;

import java.util.HashMap;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the MIDP layer (javax.microedition.*) loaded inside the sandbox, and a
 * new sandbox for each test, as a new process: the game keeps its state in static fields.
 * Robolectric leaves every javax.* class to the system class loader, where the MIDP classes would
 * see other copies of Android and of the framework than the app's own.
 */
public class MidpTestRunner extends RobolectricTestRunner {

	private final Map<FrameworkMethod, InstrumentationConfiguration> configs = new HashMap<>();

	public MidpTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Cached per method, so Robolectric gets the same configuration each time it asks for one
		// test.
		return configs.computeIfAbsent(method, this::newConfig);
	}

	private InstrumentationConfiguration newConfig(FrameworkMethod method) {
		// Starts from Robolectric's default configuration and keeps every rule of it.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
				b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
				b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// MIDP classes are loaded by the sandbox loader, next to the app's classes that
				// they call.
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}

			@Override
			public boolean equals(Object o) {
				// Robolectric shares a sandbox between equal configurations; identity equality
				// gives each test its own, so static state starts fresh.
				return o == this;
			}

			@Override
			public int hashCode() {
				return System.identityHashCode(this);
			}
		};
	}
}
