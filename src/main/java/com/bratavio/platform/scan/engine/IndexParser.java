/*
 * Reads an XML index from a stream with a namespace-aware pull parser and builds an EngineIndex
 * from it. parseIndex walks the document's events and, on a links, engine or architecutre start
 * tag, hands the parser to a helper that advances it to that element's end tag and checks it with
 * require. Those helpers pass each link or file child to parseLink or parseFile, which return the
 * element's text. A require that finds the parser on the wrong event throws XmlPullParserException
 * out of parse.
 */
package com.bratavio.platform.scan.engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;

public class IndexParser {

	public IndexParser() {
	}

	public EngineIndex parse(InputStream in) throws IOException, XmlPullParserException {

		if (LogHelper.enabled) {
			LogHelper.logMessage("ENGINE", 1, "Starting parsing of scan engine index file");
		}

		// A new factory and parser are made on each call, so an IndexParser keeps no parser state
		// between calls; the stream is read here but not closed.
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		XmlPullParser parser = parserFactory.newPullParser();

		// Initialize parser with input stream; the encoding is detected by the parser
		parser.setInput(in, null);

		return parseIndex(parser);
	}

	private EngineIndex parseIndex(XmlPullParser parser) throws IOException, XmlPullParserException {

		EngineIndex engineIndex = new EngineIndex();

		EngineIndex.Engine engine = null;

		// xml elements to store list of links, architectures and their file list.
		ArrayList<String> links = null;
		// Architectures start as an empty list, so the result always has a non-null list, while
		// links and engine stay null if their elements never appear.
		ArrayList<EngineIndex.Architecture> architectures = new ArrayList<>();

		int event = parser.getEventType();

		while (XmlPullParser.END_DOCUMENT != event) {

			if (XmlPullParser.START_TAG == event) {
				String tag = parser.getName();

				if (tag != null) {
					// A later links or engine element replaces the earlier one, while each
					// architecutre element adds another entry.
					if ("downloadengine".equals(tag)) {
						if (LogHelper.enabled) {
							LogHelper.logMessage("ENGINE", 1, "Start Engine tag parse successfully");
						}
					} else if ("links".equals(tag)) {
						// Parses file links
						links = parseLinks(parser);
					} else if ("engine".equals(tag)) {
						//Parses engine files
						engine = parseEngine(parser);
					} else if ("architecutre".equals(tag)) {
						//Parses architectures  with there files.
						EngineIndex.Architecture architecture = parseArchitecture(parser);
						if (architecture != null) {
							architectures.add(architecture);
						}
					}
				}
			} else if (XmlPullParser.END_TAG == event) {
				String tag = parser.getName();

				if (tag != null) {
					if ("downloadengine".equals(tag)) {
						if (LogHelper.enabled) {
							LogHelper.logMessage("ENGINE", 1, "End Engine tag parse successfully");
						}
					}
				}
			}

			// Helpers leave the parser on their element's end tag, so this next() moves past it
			// instead of reading it again.
			event = parser.next();
		}

		//set all parsed information in engine index object
		engineIndex.setLinks(links);
		engineIndex.setEngine(engine);
		engineIndex.setArchitectures(architectures);

		//return parsed Engine Index
		return engineIndex;

	}

	private EngineIndex.Architecture parseArchitecture(XmlPullParser parser) throws IOException, XmlPullParserException {

		if (LogHelper.enabled) {
			LogHelper.logMessage("ENGINE", 1, "Starting parsing of tag : architecutre");
		}

		//ensure parser is currently on correct tag
		parser.require(XmlPullParser.START_TAG, null, "architecutre");

		ArrayList<String> files = new ArrayList<>();
		EngineIndex.Architecture architecture = new EngineIndex().new Architecture();

		String tag = parser.getName();
		// getAttributeValue returns null when the name attribute is absent; the children are read
		// only when StringUtils.isBlank does not flag the name.
		String name = parser.getAttributeValue(null, "name");

		if (tag != null && "architecutre".equals(tag) && !StringUtils.isBlank(name)) {

			architecture.setName(name);

			int event = parser.next();

			// The loop ends at the first end tag it reaches; each file child is consumed through
			// its own end tag by parseFile, so with only file children this is the architecutre
			// end tag checked below. Text between children is skipped.
			while (!"architecutre".equals(parser.getName()) && XmlPullParser.END_TAG != event) {
				if (XmlPullParser.START_TAG == event) {
					String tagName = parser.getName();
					if (tagName != null && "file".equals(tagName)) {
						String fileName = parseFile(parser);
						if (fileName != null) {
							files.add(fileName);
						}
					}
				}
				event = parser.next();
			}
			//files contains list of files for corresponding architecture name
			architecture.setFiles(files);
		}
		// With a null namespace, require checks only the event type and the name, so a namespaced
		// element with this name also passes.
		parser.require(XmlPullParser.END_TAG, null, "architecutre");

		return architecture;
	}

	private EngineIndex.Engine parseEngine(XmlPullParser parser) throws IOException, XmlPullParserException {

		if (LogHelper.enabled) {
			LogHelper.logMessage("ENGINE", 1, "Starting parsing of tag : engine");
		}

		//ensure parser is currently on correct tag
		parser.require(XmlPullParser.START_TAG, null, "engine");

		ArrayList<String> engineFiles = new ArrayList<>();

		int event = parser.next();

		// As in parseArchitecture, the loop stops at the first end tag that parseFile has not
		// consumed, and the require below checks that it closes engine.
		while (!"engine".equals(parser.getName()) && XmlPullParser.END_TAG != event) {
			if (XmlPullParser.START_TAG == event) {
				String tag = parser.getName();
				if (tag != null && "file".equals(tag)) {
					String fileName = parseFile(parser);
					if (fileName != null) {
						engineFiles.add(fileName);
					}
				}
			}
			event = parser.next();
		}

		EngineIndex.Engine engine = new EngineIndex().new Engine();
		//engineFiles contains list of engine files
		engine.setFiles(engineFiles);

		parser.require(XmlPullParser.END_TAG, null, "engine");

		return engine;
	}

	private String parseFile(XmlPullParser parser) throws IOException, XmlPullParserException {

		if (LogHelper.enabled) {
			LogHelper.logMessage("ENGINE", 1, "Starting parsing of tag : file");
		}

		//ensure parser is currently on correct tag
		parser.require(XmlPullParser.START_TAG, null, "file");

		// Starts empty, so an element with no text gives "" rather than null; text is returned
		// untrimmed.
		String fileName = "";
		int event = parser.next();

		while (!"file".equals(parser.getName()) && XmlPullParser.END_TAG != event) {
			if (XmlPullParser.TEXT == event) {
				fileName = readText(parser);
			}
			event = parser.next();
		}
		parser.require(XmlPullParser.END_TAG, null, "file");
		//filename contains file name
		return fileName;
	}

	private ArrayList<String> parseLinks(XmlPullParser parser) throws IOException, XmlPullParserException {

		if (LogHelper.enabled) {
			LogHelper.logMessage("ENGINE", 1, "Starting parsing of tag : links");
		}

		//ensure parser is currently on correct tag
		parser.require(XmlPullParser.START_TAG, null, "links");

		ArrayList<String> links = new ArrayList<>();

		int event = parser.next();

		// Link children go to parseLink, and the loop stops at the first end tag left, which the
		// require below checks is the links end tag.
		while (!"links".equals(parser.getName()) && XmlPullParser.END_TAG != event) {
			if (XmlPullParser.START_TAG == event) {
				String tag = parser.getName();
				if (tag != null && "link".equals(tag)) {
					String link = parseLink(parser);
					if (link != null) {
						links.add(link);
					}
				}
			}
			event = parser.next();
		}
		parser.require(XmlPullParser.END_TAG, null, "links");

		//links contains list of links from index file.
		return links;
	}

	private String parseLink(XmlPullParser parser) throws IOException, XmlPullParserException {

		if (LogHelper.enabled) {
			LogHelper.logMessage("ENGINE", 1, "Starting parsing of tag : link");
		}

		//ensure parser is currently on correct tag
		parser.require(XmlPullParser.START_TAG, null, "link");

		String link = "";
		int event = parser.next();
		// Reads text the same way parseFile does, so an empty link element gives "".
		while (!"link".equals(parser.getName()) && XmlPullParser.END_TAG != event) {
			if (XmlPullParser.TEXT == event) {
				link = readText(parser);
			}
			event = parser.next();
		}
		parser.require(XmlPullParser.END_TAG, null, "link");
		return link;
	}

	//For those tag which does not contain any nested tag like name,files of architecture,engine ,links etc.
	private String readText(XmlPullParser parser) throws XmlPullParserException {

		// Gives "" when the parser is not on a TEXT event; the callers here call it only on TEXT,
		// so they receive getText().
		String result = "";
		if (XmlPullParser.TEXT == parser.getEventType()) {
			result = parser.getText();
		}
		return result;
	}

}
