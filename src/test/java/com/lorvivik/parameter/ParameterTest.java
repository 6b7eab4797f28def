/*
 * Tests for Parameter, each run against a fresh temporary integration folder. configure writes a
 * configuration.ini pointing at that folder and points the static Configuration.configurationFile
 * at it, so every Parameter built afterwards resolves its files there. general then builds a
 * Parameter for project "proj", whose file lands under resources/parameter/proj. The static log
 * level is reset after each test, and output captures System.out or System.err around a job.
 */
package com.lorvivik.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvivik.configuration.Configuration;
import com.lorvivik.parameter.Parameter.LogLevel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class ParameterTest {
	@TempDir
	Path integration;

	private Path project;

	@BeforeEach
	void configure() throws Exception {
		// Only the path is built here; the proj folder itself is left for setGeneral to create,
		// which the first test checks.
		project = integration.resolve("resources/parameter/proj");
		// Creating resources/parameter is what lets the Parameter constructor succeed; without it
		// the constructor throws FileNotFoundException, as constructorThrowsOnMissingFolders
		// shows.
		Files.createDirectories(project.getParent());
		configure(integration.toString());
	}

	@AfterEach
	void resetLogLevel() {
		// The log level is static and outlives a test, so it is reset to keep one test's setting
		// from printing in another.
		Parameter.setLogLevel(LogLevel.No);
	}

	private void configure(String integrationPath) throws Exception {
		Path configuration = integration.resolve("configuration.ini");
		Files.writeString(configuration, "[integration]\npath=" + integrationPath + "\n");
		// The field is static and global, so it must be set before any Parameter is constructed.
		Configuration.configurationFile = configuration.toString();
	}

	private Parameter general(String name) throws Exception {
		Parameter param = new Parameter(name);
		param.setGeneral("proj");
		return param;
	}

	/**
	 * The stream is restored in the finally block even when the job throws, and the captured text
	 * is returned only on success. The PrintStream flushes automatically, so bytes holds
	 * everything printed.
	 */
	private static String output(Consumer<PrintStream> setter, PrintStream saved, Executable job) throws Throwable {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		setter.accept(new PrintStream(bytes, true));
		try {
			job.execute();
		} finally {
			setter.accept(saved);
		}
		return bytes.toString();
	}

	@Test
	void setGeneralCreatesProjectFolderUnderIntegration() throws Exception {
		Parameter param = general("bookCar");
		assertTrue(Files.isDirectory(project));
		param.setValue("a", "1");
		assertTrue(Files.exists(project.resolve("bookCar.ini")));
	}

	@Test
	void subfolderNameAndLocalChooseTheFile() throws Exception {
		Parameter param = general("p");
		param.setSubfolder("sub");
		param.setValue("a", "1");
		assertTrue(Files.exists(project.resolve("sub/p.ini")));

		param.changeName("other");
		param.setValue("a", "2");
		assertTrue(Files.exists(project.resolve("sub/other.ini")));

		// After setLocal the subfolder resolves against the working directory rather than the
		// integration folder, so the file is deleted by hand afterwards.
		param.setLocal();
		param.setSubfolder("target/local-parameter");
		param.setValue("a", "3");
		Path local = Path.of("target/local-parameter/other.ini");
		assertTrue(Files.exists(local));
		Files.delete(local);

		// The subfolder is set before setGeneral and is still applied, so the file lands in a
		// "new" project beside "proj".
		Parameter late = new Parameter("late");
		late.setSubfolder("target/late-subfolder");
		late.setGeneral("new");
		late.setValue("a", "1");
		assertTrue(Files.exists(project.resolveSibling("new/target/late-subfolder/late.ini")));
	}

	@Test
	void setValueWritesVarSectionAndReplaces() throws Exception {
		Parameter param = general("p");
		assertNull(param.getValue("a"));
		param.setValue("a", "1");
		param.setValue("a", "2");
		assertEquals("2", param.getValue("a"));
		assertNull(param.getValue("b"));
		// A second setValue replaces the key, so the file holds only the var section with one
		// entry written as "a = 2".
		assertEquals("[var]\na = 2", Files.readString(project.resolve("p.ini")).strip());
	}

	@Test
	void getAllIndexListsOnlyVarKeys() throws Exception {
		Parameter param = general("p");
		assertNull(param.getAllIndex());
		// The config section shares the file, but getAllIndex returns keys of the var section
		// only.
		Files.writeString(project.resolve("p.ini"), "[config]\nlocked=false\n[var]\na=1\nb=2\n");
		assertEquals(List.of("a", "b"), param.getAllIndex());
	}

	@Test
	void removeValueKeepsOtherKeys() throws Exception {
		Parameter param = general("p");
		param.setValue("a", "1");
		param.setValue("b", "2");
		param.removeValue("a");
		assertNull(param.getValue("a"));
		assertEquals("2", param.getValue("b"));
	}

	@Test
	void existsChecks() throws Exception {
		Parameter param = general("p");
		assertFalse(param.isParameterExists());
		param.setValue("a", "1");
		assertTrue(param.isParameterExists());
		assertTrue(param.isValueExists("a"));
		assertFalse(param.isValueExists("b"));
	}

	@Test
	void lockedFileIsReadOnly() throws Exception {
		Parameter param = general("p");
		Path file = project.resolve("p.ini");
		String locked = "[config]\nlocked=true\n[var]\na=1\n";
		Files.writeString(file, locked);
		assertTrue(param.readOnly());
		assertThrows(UnsupportedOperationException.class, () -> param.setValue("a", "2"));
		assertThrows(UnsupportedOperationException.class, () -> param.removeValue("a"));
		assertThrows(UnsupportedOperationException.class, param::delete);
		// Each refused write leaves the locked file byte for byte as it was.
		assertEquals(locked, Files.readString(file));
	}

	@Test
	void deleteRemovesTheFile() throws Exception {
		Parameter param = general("p");
		param.setValue("a", "1");
		param.delete();
		assertFalse(Files.exists(project.resolve("p.ini")));
	}

	@Test
	void logLevelAllPrintsEachJobAndNoPrintsNothing() throws Throwable {
		Parameter param = general("p");
		Executable jobs = () -> {
			param.setValue("a", "1");
			param.getValue("a");
			param.removeValue("a");
			param.delete();
		};
		Parameter.setLogLevel(LogLevel.All);
		assertEquals(List.of("Setting general proj value p.a=1", "Getting general proj value p.a=1",
				"Remove general proj value p.a", "Delete general proj parameters p"),
				output(System::setOut, System.out, jobs).lines().toList());
		Parameter.setLogLevel(LogLevel.No);
		// The jobs run a second time, so setValue recreates the file that delete removed in the
		// first run.
		assertEquals("", output(System::setOut, System.out, jobs));
	}

	@Test
	void constructorThrowsOnMissingFolders() throws Exception {
		String missing = integration.resolve("missing").toString();
		configure(missing);
		// The expected path ends with "/" because getIntegrationPath appends one when the
		// configured path lacks it.
		assertTrue(missingFolder().startsWith("Le dossier " + missing + "/ n'existe pas"));

		Path empty = Files.createDirectories(integration.resolve("empty"));
		configure(empty.toString());
		// Here the integration folder exists, but resources/parameter does not.
		assertTrue(missingFolder().startsWith("Le dossier " + empty + "/resources/parameter/ n'existe pas"));
	}

	private static String missingFolder() {
		// Standard error is captured during construction, so anything the constructor prints there
		// stays out of the test log.
		return assertThrows(FileNotFoundException.class,
				() -> output(System::setErr, System.err, () -> new Parameter("p"))).getMessage();
	}
}
