/*
 * Wraps another Robolectric instrumentation configuration and acquires five extra javax package
 * prefixes into the sandbox. Every other question goes to the wrapped configuration, or to its own
 * empty superclass setup when that is null.
 */
package org.robolectric.internal.bytecode;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Robolectric never loads javax.* classes in its sandbox, but the app's own J2ME port layer
 * (javax.microedition.*, javax.wireless.messaging) must load there, beside the app's classes that
 * it calls. This wraps the runner's configuration and acquires those packages too. It lies in
 * Robolectric's package to pass on the package-private shouldIntercept.
 */
public class AcquireJavaxConfiguration extends InstrumentationConfiguration {
	/**
	 * May be null; each override then answers from the superclass.
	 */
	private final InstrumentationConfiguration base;

	public AcquireJavaxConfiguration(InstrumentationConfiguration base) {
		// The superclass gets empty maps and lists; its answers are used only when base is null.
		super(Collections.<String, String>emptyMap(), Collections.<MethodRef>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(), "^$");
		this.base = base;
	}

	@Override public boolean shouldAcquire(String name) {
		// Each prefix ends in a dot, so javax.microedition.lcdui.Canvas is acquired while a class
		// directly in javax.microedition is not and is left to base or the superclass.
		return name.startsWith("javax.microedition.lcdui.") || name.startsWith("javax.microedition.midlet.") || name.startsWith("javax.microedition.rms.") || name.startsWith("javax.microedition.io.") || name.startsWith("javax.wireless.messaging.") || (base == null ? super.shouldAcquire(name) : base.shouldAcquire(name));
	}
	@Override public boolean shouldInstrument(ClassDetails d) { return base == null ? super.shouldInstrument(d) : base.shouldInstrument(d); }
	@Override public boolean shouldAcquireResource(String n) { return base == null ? super.shouldAcquireResource(n) : base.shouldAcquireResource(n); }
	@Override public Set<MethodRef> methodsToIntercept() { return base == null ? super.methodsToIntercept() : base.methodsToIntercept(); }
	@Override public Map<String, String> classNameTranslations() { return base == null ? super.classNameTranslations() : base.classNameTranslations(); }
	@Override boolean shouldIntercept(org.objectweb.asm.tree.MethodInsnNode n) { return base == null ? super.shouldIntercept(n) : base.shouldIntercept(n); }
	@Override public String remapParamType(String s) { return base == null ? super.remapParamType(s) : base.remapParamType(s); }
	@Override public String remapParams(String s) { return base == null ? super.remapParams(s) : base.remapParams(s); }
	@Override public String mappedTypeName(String s) { return base == null ? super.mappedTypeName(s) : base.mappedTypeName(s); }
	/**
	 * Equality follows the wrapped configurations: two wrappers of equal bases are equal.
	 */
	@Override public boolean equals(Object o) { return o instanceof AcquireJavaxConfiguration && base.equals(((AcquireJavaxConfiguration)o).base); }
	/**
	 * Adding 1 keeps the wrapper's hash different from its base's; 0 stands for no base.
	 */
	@Override public int hashCode() { return base == null ? 0 : base.hashCode() + 1; }
}
