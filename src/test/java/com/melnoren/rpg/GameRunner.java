package com.melnoren.rpg;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.AcquireJavaxConfiguration;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric's runner, loading the app's J2ME port layer in the sandbox with the app. */
public class GameRunner extends RobolectricTestRunner {

	public GameRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new AcquireJavaxConfiguration(super.createClassLoaderConfig(method));
	}
}
