package com.solvalor.CodeMeter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Starts the stand-in runtime of stubs/ as a process on a free port, and runs the program in a
 * fresh JVM. Registered as an extension (@RegisterExtension) it runs for the tests of a class,
 * with the settings of the JVM pointed at it.
 */
public class RuntimeStandIn implements AutoCloseable, BeforeAllCallback, AfterAllCallback {

	public int port;
	private Process process;

	/**
	 * Starts a stand-in now.
	 */
	public static RuntimeStandIn start() throws IOException {
		RuntimeStandIn runtime = new RuntimeStandIn();
		runtime.launch();
		return runtime;
	}

	private void launch() throws IOException {
		process = new ProcessBuilder(java(), "stubs/CodeMeterLin.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
	}

	@Override
	public void beforeAll(ExtensionContext context) throws IOException {
		launch();
		useInThisJvm();
	}

	@Override
	public void afterAll(ExtensionContext context) throws InterruptedException {
		close();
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
