package com.jalrorel.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An ApplicationDemo.act request: its data is handed to the engine's executeCommand as the
 * "key=value, key=value" text that parseParams reads; Runnable values are the buttons of the
 * dialog named by the "id" entry and are registered as its button callbacks.
 */
public class ActCommand implements Command {
	private final int what;
	private final String params;
	private volatile boolean executed = false;
	private volatile Object retValue = null;

	private ActCommand(int what, String params) {
		this.what = what;
		this.params = params;
	}

	public static Command createCommand(int what, Hashtable data) {
		StringBuilder params = new StringBuilder();
		if (data != null) {
			// String.valueOf turns a missing id into the text "null", and the callbacks are
			// registered under it.
			String id = String.valueOf(data.get("id"));
			// Hashtable gives its keys in no fixed order, so the entries of params come in no
			// fixed order either.
			for (Enumeration keys = data.keys(); keys.hasMoreElements();) {
				String key = String.valueOf(keys.nextElement());
				Object value = data.get(key);
				if (value instanceof Runnable) {
					ApplicationDemo.addButtonCallback(id, key, (Runnable) value);
					// The text carries the key in place of the Runnable, so a button reads as, for
					// example, ok=ok.
					value = key;
				}
				if (params.length() > 0) {
					params.append(", ");
				}
				params.append(key).append('=').append(value);
			}
		}
		return new ActCommand(what, params.toString());
	}

	/**
	 * Runs once: the command stays queued until its caller takes the result.
	 */
	@Override
	public void execute() {
		if (!executed) {
			// retValue is written before executed, and both are volatile, so a caller that sees
			// executed also sees the result.
			retValue = Integer.valueOf(ApplicationDemo.executeCommand(what, params));
			executed = true;
		}
	}

	@Override
	public boolean isExecuted() {
		return executed;
	}

	@Override
	public Object getRetValue() {
		return retValue;
	}
}
