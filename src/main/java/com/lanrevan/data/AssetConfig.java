/*
 * Reads settings from an XML file in the app's assets, or takes them from constructor arguments,
 * and exposes language, product id, promotion id and key through getters. The XML constructor
 * walks every start tag and stores the text of the tags it recognizes; other tags are skipped.
 */
package com.lanrevan.data;

import android.app.Activity;
import android.util.Xml;

import com.lanrevan.base.util.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AssetConfig {
	/**
	 * These defaults stay when the XML lacks a tag: product id -1, language "th", promotion id and
	 * key null.
	 */
	private int productId = -1;
	private String lang = "th";
	private String promotionId = null;
	private String encKey = null;

	public AssetConfig(Activity activity, String fileName)
			throws XmlPullParserException, IOException {
		try {
			InputStream input = activity.getResources()
					.getAssets().open(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "utf-8");
			// If a tag appears more than once, the last occurrence wins, because each match
			// overwrites its field.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
				if (eventType != XmlPullParser.START_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						// Language is trimmed and lowercased, so " TH " becomes "th".
						if (parser.getName().equals("lang"))
							this.lang = new String(parser
									.nextText().trim().toLowerCase());
						else if (parser.getName().equals("ek"))
							this.encKey = parser.nextText();
						else if (parser.getName().equals(
								"productId")) {
							this.productId = DeviceInfo.parseInt(
									parser.nextText(), -1);
						} else if (parser.getName().equals(
								"promotionId")
								|| parser.getName().equals(
										"promotinId")) {
							// Both tag spellings, "promotionId" and "promotinId", fill the same
							// field.
							this.promotionId = parser.nextText();
						}
					}
				}
			input.close();

		} catch (XmlPullParserException ex) {
			throw ex;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * The key stays null here, and a null lang throws NullPointerException from the String copy.
	 */
	public AssetConfig(String lang, int productId, String promotionId) {
		this.lang = new String(lang);
		this.productId = productId;
		this.promotionId = promotionId;
	}

	public int getProductId() {
		return this.productId;
	}

	public String getLang() {
		return this.lang;
	}

	public String getPromotionId() {
		return this.promotionId;
	}

	public String getEncKey() {
		return this.encKey;
	}
}
