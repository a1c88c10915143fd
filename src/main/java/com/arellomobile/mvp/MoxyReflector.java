package com.arellomobile.mvp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What moxy-compiler writes for an app: Moxy 1.4.6 asks it for view states, presenter binders and
 * strategies. Here the project's checked-in <Presenter>$$ViewStateClassNameProvider and
 * <Container>$$PresentersBinder classes are found by name, as Moxy 1.3 did.
 */
public final class MoxyReflector {
	/**
	 * Both caches keep null results too, so containsKey rather than get decides whether a class
	 * still needs a lookup. Each class is searched at most once.
	 */
	private static final Map<Class<?>, String> sViewStateClassNames = new HashMap<>();
	private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();

	/**
	 * A new view state for a presenter: the one named by the provider of its class or of the
	 * nearest superclass that has one; null when none has.
	 */
	public static Object getViewState(Class<?> presenterClass) {
		if (!sViewStateClassNames.containsKey(presenterClass)) {
			String name = null;
			// Climbs the hierarchy until a provider answers. The loop ends after Object, whose
			// superclass is null.
			for (Class<?> c = presenterClass; c != null && name == null; c = c.getSuperclass()) {
				Object provider = newInstance(c, c.getName() + "$$ViewStateClassNameProvider");
				if (provider != null) {
					name = ((ViewStateClassNameProvider) provider).getViewStateClassName();
				}
			}
			sViewStateClassNames.put(presenterClass, name);
		}
		String viewStateClassName = sViewStateClassNames.get(presenterClass);
		if (viewStateClassName == null) {
			return null;
		}
		// The view state is loaded through the presenter's class loader, even when its name came
		// from a superclass's provider.
		Object viewState = newInstance(presenterClass, viewStateClassName);
		if (viewState == null) {
			throw new IllegalStateException("Can't create view state " + viewStateClassName);
		}
		return viewState;
	}

	/**
	 * The binders of a container whose own class has a binder, followed by those of its
	 * superclasses, as moxy-compiler lists them; null when the class itself has none (MvpProcessor
	 * then asks for its superclass).
	 */
	public static List<Object> getPresenterBinders(Class<?> delegated) {
		if (!sPresenterBinders.containsKey(delegated)) {
			List<Object> binders = new ArrayList<>();
			// Superclasses without a binder are skipped. Only the container class itself must have
			// one.
			for (Class<?> c = delegated; c != null; c = c.getSuperclass()) {
				Object binder = newInstance(c, c.getName() + "$$PresentersBinder");
				if (binder != null) {
					binders.add(binder);
				} else if (c == delegated) {
					// A container with no binder of its own gets nothing, even if a superclass has
					// binders.
					break;
				}
			}
			// An empty result is stored as null, so callers never get an empty list.
			sPresenterBinders.put(delegated, binders.isEmpty() ? null : binders);
		}
		return sPresenterBinders.get(delegated);
	}

	/**
	 * No shared strategies: ViewCommands makes its own when this returns null.
	 */
	public static Object getStrategy(Class<?> strategyClass) {
		return null;
	}

	/**
	 * A missing class gives null. A class that exists but can't be instantiated throws. Loading
	 * also runs its static initializers.
	 */
	private static Object newInstance(Class<?> owner, String className) {
		try {
			return Class.forName(className, true, owner.getClassLoader()).newInstance();
		} catch (ClassNotFoundException e) {
			return null;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException("Can't create " + className, e);
		}
	}
}
