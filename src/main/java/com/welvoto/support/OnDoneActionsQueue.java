package com.welvoto.support;

import java.util.LinkedList;

/**
 * Runs queued actions one at a time. The next action starts when the running one calls the
 * onDoneAction it was given, or when doneActive finishes it from outside.
 */
public class OnDoneActionsQueue {

	public interface Action {
		void action(Delegate onDoneAction);
	}

	private final LinkedList<Action> actions = new LinkedList<Action>();
	private Action active = null;

	/**
	 * Starts the action at once when nothing is running, otherwise queues it.
	 */
	public void addAction(Action action) {
		synchronized (this) {
			actions.add(action);
		}
		startNext();
	}

	/**
	 * Finishes the running action: any one when expected is null, otherwise only that one.
	 */
	public void doneActive(Action expected) {
		Action current;
		synchronized (this) {
			current = active;
		}
		if (current != null && (expected == null || expected == current)) {
			done(current);
		}
	}

	private void startNext() {
		final Action next;
		synchronized (this) {
			if (active != null || actions.isEmpty()) {
				return;
			}
			next = actions.removeFirst();
			active = next;
		}
		// Called outside the lock, so an action may add actions or finish at once.
		next.action(new Delegate() {
			@Override
			public void execute() {
				done(next);
			}
		});
	}

	private void done(Action action) {
		synchronized (this) {
			// A late or repeated call for an action that is no longer running is ignored.
			if (active != action) {
				return;
			}
			active = null;
		}
		startNext();
	}
}
