/*
 * Builds a list of Carrier records from an XML file in the app's assets, each with name, region,
 * MCC, MNC, radio value, locales, sound locales and a default sound locale. parseXML creates a
 * Parser, whose constructor turns the asset into a DOM tree, and then calls parse on that tree.
 * parse first gathers every locale-pack and sound-pack into tables keyed by id and only then
 * builds the carriers, so a carrier may reference packs placed anywhere in the file.
 */
package com.lge.band.protocol.localize;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Carrier {

	private static final String		TAG	= "Carrier";

	private String					mName;
	private Integer					mMCC;
	private Integer					mMNC;
	private Integer					mRadio;
	private String					mRegion;
	/**
	 * The carrier's inline locale entries come first, followed by the contents of each referenced
	 * locale pack in document order.
	 */
	private ArrayList<Locale>		mLocales;
	private ArrayList<Locale>		mSoundLocales;
	/**
	 * Null when the carrier marks no sound as default and references no sound pack.
	 */
	private Locale					mDefaultSoundLocale;

	public Carrier(String name, String region, Integer mcc, Integer mnc, Integer rat, ArrayList<Locale> locales, ArrayList<Locale> soundLocales, Locale defaultSoundLocale) {
		mName = name;
		mRegion = region;
		mMCC = mcc;
		mMNC = mnc;
		mRadio = rat;
		mLocales = locales;
		mSoundLocales = soundLocales;
		mDefaultSoundLocale = defaultSoundLocale;
	}

	public final String getName() {
		return mName;
	}

	public final Integer getMCC() {
		return mMCC;
	}

	public final Integer getMNC() {
		return mMNC;
	}

	public final Integer getRadio() {
		return mRadio;
	}

	public final String getRegion() {
		return mRegion;
	}

	public final ArrayList<Locale> getLocales() {
		return mLocales;
	}

	public final ArrayList<Locale> getSoundLocales() {
		return mSoundLocales;
	}

	public final Locale getDefaultSoundLocale() {
		return mDefaultSoundLocale;
	}

	@Override
	public String toString() {
		final String name = " NAME=" + mName;
		final String region = " REGION=" + mRegion;
		final String mcc = " MCC=" + mMCC;
		final String mnc = " MNC=" + mMNC;
		final String radio = " RADIO=" + mRadio;
		final String locales = " LOCALES=" + mLocales;
		final String sound_locales = " SOUND_LOCALES=" + mSoundLocales;
		final String default_sound_locale = " DEFAULT_SOUND_LOCALE=" + mDefaultSoundLocale;

		return "[Carrier]" + name + region + mcc + mnc + radio + locales + sound_locales + default_sound_locale;
	}

	/**
	 * Each call reads the asset afresh and returns a new list. The path is relative to the assets
	 * folder.
	 */
	public static ArrayList<Carrier> parseXML(Context context, String path) {
		Parser parser = new Parser(context, path);
		return parser.parse();
	}
	
	static class Parser {

		InputStream				mInputStream				= null;
		DocumentBuilderFactory	mFactory					= null;
		DocumentBuilder			mBuilder					= null;
		/**
		 * Stays null when opening or parsing fails, and parse then returns an empty list.
		 */
		Document				mDocument					= null;

		Parser(Context context, String path) {
			try {
				mInputStream = context.getAssets().open(path);

				mFactory = DocumentBuilderFactory.newInstance();
				mBuilder = mFactory.newDocumentBuilder();
				mDocument = mBuilder.parse(mInputStream);
				// Merges adjacent text nodes so that getTagValue finds an element's whole text in
				// its first child.
				mDocument.getDocumentElement().normalize();

			} catch (ParserConfigurationException e) {
				Log.d(TAG, "Parser() ParserConfigurationException :" + e);
				e.printStackTrace();
			} catch (SAXException e) {
				Log.d(TAG, "Parser() SAXException :" + e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.d(TAG, "Parser() IOException :" + e);
				e.printStackTrace();
			} finally {
				try {
					if (mInputStream != null) {
						mInputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		private ArrayList<Carrier> parse() {
			final ArrayList<Carrier> array = new ArrayList<Carrier>();
			final SparseArray<ArrayList<Locale>> language_packs = new SparseArray<ArrayList<Locale>>();
			final SparseArray<ArrayList<Locale>> sound_packs = new SparseArray<ArrayList<Locale>>();

			if (mDocument != null) {
				// Pass one: the pack tables must be filled before any carrier looks them up.
				NodeList list = mDocument.getElementsByTagName("locale-pack");
				for (int i = 0; i < list.getLength(); i++) {
					Element root = (Element) list.item(i);
					// A missing or non-numeric id makes Integer.valueOf throw
					// NumberFormatException, which ends the whole parse.
					Integer id = Integer.valueOf(getAttValue("id", root));
					getAttValue("desc", root);

					NodeList locales = root.getElementsByTagName("locale");
					ArrayList<Locale> array_locale = new ArrayList<Locale>();
					for (int ii = 0; ii < locales.getLength(); ii++) {
						Element locale = (Element) locales.item(ii);
						String language = getAttValue("language", locale);
						String country = getAttValue("country", locale);
						Locale l = new Locale(language, country);
						array_locale.add(l);
					}

					language_packs.append(id, array_locale);
				}

				list = mDocument.getElementsByTagName("sound-pack");
				for (int i = 0; i < list.getLength(); i++) {
					Element root = (Element) list.item(i);
					Integer id = Integer.valueOf(getAttValue("id", root));
					getAttValue("desc", root);

					NodeList sounds = root.getElementsByTagName("sound");
					ArrayList<Locale> array_sound = new ArrayList<Locale>();
					for (int ii = 0; ii < sounds.getLength(); ii++) {
						Element sound = (Element) sounds.item(ii);
						String language = getAttValue("language", sound);
						String country = getAttValue("country", sound);
						Locale l = new Locale(language, country);
						array_sound.add(l);
					}

					sound_packs.append(id, array_sound);
				}

				list = mDocument.getElementsByTagName("carrier");
				for (int i = 0; i < list.getLength(); i++) {
					Element root = (Element) list.item(i);
					// The carrier id is not kept, but it must still parse as an integer.
					Integer.valueOf(getAttValue("id", root));

					// Each of name, region, mcc, mnc and radio must be present with text, and the
					// last three must be integers.
					String name = getTagValue("name", root);
					String region = getTagValue("region", root);
					Integer mcc = Integer.valueOf(getTagValue("mcc", root));
					Integer mnc = Integer.valueOf(getTagValue("mnc", root));
					Integer radio = Integer.valueOf(getTagValue("radio", root));

					NodeList locales = root.getElementsByTagName("locale");
					ArrayList<Locale> array_locale = new ArrayList<Locale>();
					for (int ii = 0; ii < locales.getLength(); ii++) {
						Element locale = (Element) locales.item(ii);
						String language = getAttValue("language", locale);
						String country = getAttValue("country", locale);
						Locale l = new Locale(language, country);
						array_locale.add(l);
					}

					// Pack references follow the inline entries: inline de-DE plus pack 1 holding
					// en-US and fr-FR gives [de_DE, en_US, fr_FR].
					locales = root.getElementsByTagName("locales");
					for (int ii = 0; ii < locales.getLength(); ii++) {
						Element locale = (Element) locales.item(ii);
						Integer pack = Integer.valueOf(getAttValue("pack", locale));
						// pack must name a declared locale-pack; otherwise get returns null and
						// addAll throws NullPointerException.
						array_locale.addAll(language_packs.get(pack));
					}

					NodeList sounds = root.getElementsByTagName("sound");
					Locale sound_default = null;
					ArrayList<Locale> array_sound = new ArrayList<Locale>();
					for (int ii = 0; ii < sounds.getLength(); ii++) {
						Element sound = (Element) sounds.item(ii);
						String language = getAttValue("language", sound);
						String country = getAttValue("country", sound);
						Locale l = new Locale(language, country);
						// Only a default value equal to true, ignoring case, marks the default. An
						// absent attribute reads as false, and the last marked sound wins.
						if (Boolean.parseBoolean(getAttValue("default", sound))) {
							sound_default = l;
						}
						array_sound.add(l);
					}

					sounds = root.getElementsByTagName("sounds");
					for (int ii = 0; ii < sounds.getLength(); ii++) {
						Element sound = (Element) sounds.item(ii);
						Integer pack = Integer.valueOf(getAttValue("pack", sound));
						// Here default is a zero-based index into the pack: pack=2 default=1
						// selects the second locale of sound pack 2.
						Integer d = Integer.valueOf(getAttValue("default", sound));
						array_sound.addAll(sound_packs.get(pack));
						// Overrides any inline default. With several sounds references, the last
						// one decides.
						sound_default = sound_packs.get(pack).get(d);
					}

					array.add(new Carrier(name, region, mcc, mnc, radio, array_locale, array_sound, sound_default));
				}
				return array;
			} 
			return array;
		}

		/**
		 * Returns the value of the first child node of the first matching descendant. A missing or
		 * empty element makes the chained calls throw NullPointerException.
		 */
		private String getTagValue(String sTag, Element eElement) {
			String result = null;
			NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
			Node nValue = (Node) nlList.item(0);
			result = nValue.getNodeValue();

			return result;
		}

		/**
		 * Returns an empty string rather than null when the element has no such attribute.
		 */
		private String getAttValue(String sAtt, Element eElement) {
			String result = "";
			NamedNodeMap map = eElement.getAttributes();
			if (map == null) {
				return result;
			}
			Attr node = (Attr) map.getNamedItem(sAtt);
			if (node == null) {
				return result;
			}
			result = node.getNodeValue();

			return result;
		}
	}

}
