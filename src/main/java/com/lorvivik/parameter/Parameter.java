package com.lorvivik.parameter;

import com.lorvivik.configuration.Configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;

/**
 * The parameter lib allow to get/add/update/delete parameter file. The "project"
 * path of search can set into the configuration file with integration folder.
 * <p>
 * <p>
 * Exemple of usage for create parameter :
 * </p>
 * <pre>
 * // create parameter object
 * Parameter param = new Parameter("bookCar");
 * // set the folder of parameters for save or get parameters
 * param.setGeneral("bookCar");
 * // set values
 * param.setValue("delete_travel_after_payment", "true");
 * param.setValue("delete_travel_after_finish", "6");
 * </pre>
 * The integration folder must be set into the configuration
 * and have the directory "resources/parameter/" inside. The values are
 * stored in "resources/parameter/bookCar/bookCar.ini", in the section
 * <p>
 * <pre>
 * [var]
 * delete_travel_after_payment=true
 * delete_travel_after_finish=6
 * </pre>
 * A file containing "locked=true" in the section [config] is read only.
 *
 */
public class Parameter {
	private String name;
	private String project;
	private String path;
	private String generalFolder;
	private String subFolder;

	public enum LogLevel {
		No, All
	};

	private static LogLevel logLevel = LogLevel.No;

	public Parameter(String name) throws Exception {
		this.name = name;
		// get general value from config file
		try {
			// The integration path must end with a separator, because "resources/parameter/" is
			// appended directly: "/opt/app/" gives "/opt/app/resources/parameter/".
			generalFolder = Configuration.getIntegrationPath();

			File folder = new File(generalFolder);
			if (!folder.exists()) {
				throw new FileNotFoundException("Le dossier " + generalFolder
						+ " n'existe pas, merci de v\u00e9rifier la configuration du path dans la section integration du fichier "
						+ Configuration.configurationFile + ".");
			}
			generalFolder += "resources/parameter/";
			folder = new File(generalFolder);
			if (!folder.exists()) {
				throw new FileNotFoundException(
						"Le dossier " + generalFolder + " n'existe pas, il faut cr\u00e9er le ou les dossiers manquants.");
			}
		} catch (IOException e) {
			// FileNotFoundException is an IOException too, so both missing-folder cases are
			// printed here and then rethrown to the caller.
			e.printStackTrace();
			throw e;
		}
		// Empty path and subfolder mean "local": the file name is resolved against the working
		// directory until setGeneral is called.
		subFolder = "";
		path = "";
	}

	/**
	 * Set the subfolder of the parameter file and create it if it doesn't exist.
	 *
	 * @param subfolderName name of the subfolder
	 */
	public void setSubfolder(String subfolderName) {
		subFolder = subfolderName + "/";
		// create subfolder of general name
		File file = new File(path + subFolder);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * Change the name of this parameter file "name".ini.
	 *
	 * @param name string value of name
	 */
	public void changeName(String name) throws Exception {
		this.name = name;
	}

	/**
	 * Change parameter folder to the "project" instead of "local".
	 * <p>
	 * The project folder is created inside the general parameter folder if it
	 * doesn't exist.
	 *
	 * @param project name of the project
	 */
	public void setGeneral(String project) {
		this.project = project;
		// create folder name
		File file = new File(generalFolder + this.project + "/" + subFolder);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Path keeps a trailing "/" so that subFolder and name can be appended without a
		// separator.
		path = this.generalFolder + this.project + "/";
	}

	/**
	 * Change the parameter to local. setLocal can be used when project name is set
	 * to use locally.
	 */
	public void setLocal() {
		path = "";
	}

	/**
	 * getValue allow to get value of key
	 *
	 * @param paramToSearch param to read.
	 * @return String value of key, if file doesn't exists or key doesn't exists null
	 * will be return
	 * @throws InvalidFileFormatException
	 * @throws IOException
	 */
	public String getValue(String paramToSearch) throws InvalidFileFormatException, IOException {
		String valueFinded = null;
		// try to read into file name.ini
		try {
			// Path, subfolder and name are joined each time, so later calls to setGeneral,
			// setLocal or changeName take effect on the next read.
			Ini ini = new Ini(new File(path + subFolder + name + ".ini"));
			// try to read value.
			valueFinded = ini.get("var", paramToSearch);
			if (logLevel == LogLevel.All) {
				System.out.print("Getting ");
				if (path.equals(""))
					System.out.print("local ");
				else
					System.out.print("general " + project + " ");

				System.out.println("value " + name + "." + paramToSearch + "=" + valueFinded);
			}
		} catch (FileNotFoundException e) {
			if (logLevel == LogLevel.All) {
				System.out.print("trying to get ");
				if (path.equals(""))
					System.out.print("local ");
				else
					System.out.print("general " + project + " ");

				System.out.println(
						"value " + name + "." + paramToSearch + " but file " + path + subFolder + name + ".ini doesn't exists");
			}
		}

		return valueFinded;
	}

	/**
	 * getAllIndex allow to get all index available into file
	 *
	 * @return ArrayList of String containing all index available into file.
	 * @throws InvalidFileFormatException
	 * @throws IOException
	 */
	public ArrayList<String> getAllIndex() throws InvalidFileFormatException, IOException {
		ArrayList<String> listIndexFined = new ArrayList<String>();
		// try to read into file name.ini
		try {
			Ini ini = new Ini(new File(path + subFolder + name + ".ini"));

			Iterator<Map.Entry<String, Profile.Section>> itEntrySet = ini.entrySet().iterator();
			// search index "var"
			while (itEntrySet.hasNext()) {
				Map.Entry<String, Profile.Section> entry = itEntrySet.next();
				if (entry.getValue().getName().equals("var")) {
					// list all index into var
					Iterator<String> iteratorKey = entry.getValue().keySet().iterator();
					while (iteratorKey.hasNext())
						listIndexFined.add(iteratorKey.next());
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file gives null, while an existing file without a [var] section gives an
			// empty list.
			return null;
		}

		return listIndexFined;
	}

	/**
	 * setValue allow to set a value into parameter. If the file doesn't exists it
	 * will be create.
	 *
	 * @param nameOfParameter  name of the parameter
	 * @param valueOfParameter value of the parameter
	 * @throws IOException
	 */
	public void setValue(String nameOfParameter, String valueOfParameter) throws IOException {
		// check if the parameter file is locked.
		if (!readOnly()) {
			File file = getIniFile();
			Ini ini = new Ini(file);
			// set parameter
			ini.remove("var", nameOfParameter); // first remove existing
			ini.add("var", nameOfParameter, valueOfParameter);
			ini.store(file); // save file
			if (logLevel == LogLevel.All) {
				System.out.print("Setting ");
				if (path.equals(""))
					System.out.print("local ");
				else
					System.out.print("general " + project + " ");

				System.out.println("value " + name + "." + nameOfParameter + "=" + valueOfParameter);
			}
		} else {
			// The message says "supprimer" even though this branch rejects a write.
			throw new UnsupportedOperationException("Impossible de supprimer un param\u00e8tre en lecture seule.");
		}
	}

	/**
	 * removeValue allow to remove a value into parameter.
	 *
	 * @param nameOfParameter name of the parameter
	 * @throws IOException
	 */
	public void removeValue(String nameOfParameter) throws IOException {
		// check if the parameter file is locked.
		if (!readOnly()) {
			File file = getIniFile();
			Ini ini = new Ini(file);
			// remove parameter
			ini.remove("var", nameOfParameter);
			ini.store(file); // save file
			if (logLevel == LogLevel.All) {
				System.out.print("Remove ");
				if (path.equals(""))
					System.out.print("local ");
				else
					System.out.print("general " + project + " ");

				System.out.println("value " + name + "." + nameOfParameter);
			}
		} else {
			throw new UnsupportedOperationException("Impossible de supprimer un param\u00e8tre en lecture seule.");
		}
	}

	/***
	 * isParameterExists check is parameter.ini exists.
	 *
	 * @return boolean return true if the parameter.ini file exists.
	 */
	public boolean isParameterExists() {
		boolean isParameterExists = false;

		File file = new File(path + subFolder + name + ".ini");
		if (file.exists())
			isParameterExists = true;

		return isParameterExists;
	}

	/***
	 * isValueExists check is key exists.
	 *
	 * @return boolean return true if the key has a value in the parameter file.
	 * @throws IOException
	 */
	public boolean isValueExists(String paramToSearch) throws IOException {
		// False both when the key is absent and when the file does not exist.
		return getValue(paramToSearch) != null;
	}

	/***
	 * readOnly check is the parameter file is locked.
	 *
	 * @return boolean isReadOnly = true if the parameter file is locked.
	 * @throws IOException
	 */
	public boolean readOnly() throws IOException {
		boolean isReadOnly = false;
		try {
			// getIniFile creates the file when it is missing, so asking whether it is locked
			// leaves an empty .ini behind.
			Ini ini = new Ini(getIniFile());
			// setting readonly
			isReadOnly = Boolean.parseBoolean(ini.get("config", "locked"));
		} catch (FileNotFoundException | InvalidFileFormatException e) {
			// by default file is with readOnly to false
		}

		return isReadOnly;
	}

	/***
	 * delete the parameter.
	 *
	 */
	public void delete() {
		try {
			if (readOnly()) {
				// Not an IOException, so it passes through the catch below to the caller.
				throw new UnsupportedOperationException("Impossible de supprimer un param\u00e8tre en lecture seule.");
			}

			File file = getIniFile();
			// Runs even when the file was only just created by the readOnly check.
			file.delete();
			if (logLevel == LogLevel.All) {
				System.out.print("Delete ");
				if (path.equals(""))
					System.out.print("local ");
				else
					System.out.print("general " + project + " ");

				System.out.println("parameters " + name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * return the ini file, created empty if it doesn't exist.
	 *
	 * @return File the ini file.
	 * @throws IOException
	 */
	private File getIniFile() throws IOException {
		File file = new File(path + subFolder + name + ".ini");
		// createNewFile does not create parent folders, so the folder must already exist.
		if (!isParameterExists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * @param level log level used by all parameters
	 */
	public static void setLogLevel(LogLevel level) {
		// Static, so the level applies to every Parameter instance at once.
		logLevel = level;
	}

}
