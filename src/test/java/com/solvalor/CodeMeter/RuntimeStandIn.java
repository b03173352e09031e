package com.solvalor.CodeMeter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-in runtime of stubs/ as a process on a free port, and runs the program in a
 * fresh JVM.
 */
public class RuntimeStandIn implements AutoCloseable {

	public final int port;
	private final Process process;

	public RuntimeStandIn() throws IOException {
		process = new ProcessBuilder(java(), "stubs/CodeMeterLin.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
	}

	/**
	 * Points the settings of this JVM at the stand-in; call it before the first command.
	 */
	public RuntimeStandIn useInThisJvm() {
		System.setProperty("CodeMeter.NetworkPort", Integer.toString(port));
		return this;
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	/**
	 * Runs com.solvalor.CodeMeterMain with the JVM options and arguments given, separated by
	 * "--", and returns what it prints.
	 */
	public static String runMain(String... optionsAndArgs) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(Arrays.asList(java(), "-cp", "target/classes"));
		int split = Arrays.asList(optionsAndArgs).indexOf("--");
		command.addAll(Arrays.asList(optionsAndArgs).subList(0, split));
		command.add("com.solvalor.CodeMeterMain");
		command.addAll(Arrays.asList(optionsAndArgs).subList(split + 1, optionsAndArgs.length));
		Process main = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(main.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		main.waitFor();
		return output.trim();
	}

	private static String java() {
		return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	}
}
