/*
 * Holds what IndexParser reads from an index document: a list of links, one Engine with its file
 * names, and a list of named Architecture entries, each with its own file names. Every field stays
 * null until its setter is called.
 */
package com.bratavio.platform.scan.engine;

import java.util.ArrayList;

public class EngineIndex {

	private ArrayList<String> links;

	private Engine engine;

	private ArrayList<Architecture> architectures;

	public EngineIndex() {
	}


	public ArrayList<String> getLinks() {

		return links;
	}

	public void setLinks(ArrayList<String> links) {

		this.links = links;
	}

	public Engine getEngine() {

		return engine;
	}

	public void setEngine(Engine engine) {

		this.engine = engine;
	}

	public ArrayList<Architecture> getArchitectures() {

		return architectures;
	}

	public void setArchitectures(ArrayList<Architecture> architectures) {

		this.architectures = architectures;
	}

	/**
	 * Architecture and Engine are inner, non-static classes, so each instance must be created
	 * through an EngineIndex object, as in new EngineIndex().new Architecture().
	 */
	public class Architecture {

		private String name;

		private ArrayList<String> files;

		public String getName() {

			return name;
		}

		public void setName(String name) {

			this.name = name;
		}

		public ArrayList<String> getFiles() {

			return files;
		}

		public void setFiles(ArrayList<String> files) {

			this.files = files;
		}
	}

	public class Engine {

		private ArrayList<String> files;

		public ArrayList<String> getFiles() {

			return files;
		}

		public void setFiles(ArrayList<String> files) {

			this.files = files;
		}
	}

}
