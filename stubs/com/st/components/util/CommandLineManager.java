/*
 * Stand-in for the host application's class: the typed commands and their dispatch.
 */
package com.st.components.util;

import java.util.HashMap;
import java.util.Map;

public final class CommandLineManager {

	/** A registered command. */
	private static final class Command {
		private final String usage;
		private final int minArgs;
		private final CommandLineListener listener;

		private Command(String usage, int minArgs, CommandLineListener listener) {
			this.usage = usage;
			this.minArgs = minArgs;
			this.listener = listener;
		}
	}

	private static final Map<String, Command> COMMANDS = new HashMap<String, Command>();

	private CommandLineManager() {
	}

	/**
	 * Registers a command, replacing an earlier one of the same name.
	 */
	public static void addCommand(String name, String usage, int minArgs, CommandLineListener listener) {
		COMMANDS.put(name, new Command(usage, minArgs, listener));
	}

	/**
	 * Runs a typed line with the command of the longest name that starts it.
	 * 
	 * @return "OK" or "KO" as the command returns, its usage when arguments are missing, or that
	 *         the command is unknown.
	 */
	public static String execute(String line) {
		String name = null;
		for (String candidate : COMMANDS.keySet()) {
			if ((line.equals(candidate) || line.startsWith(candidate + " "))
				&& (name == null || candidate.length() > name.length())) {
				name = candidate;
			}
		}
		if (name == null) {
			return "Unknown command: " + line;
		}
		Command command = COMMANDS.get(name);
		String rest = line.substring(name.length()).trim();
		String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		if (args.length < command.minArgs) {
			return "Usage: " + command.usage;
		}
		return command.listener.onCommandEntered(args) ? "OK" : "KO";
	}
}
