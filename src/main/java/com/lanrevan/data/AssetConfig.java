package com.lanrevan.data;

import android.app.Activity;
import android.util.Xml;

import com.lanrevan.base.util.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds settings read from an XML asset. When a tag is missing, productId stays -1, lang stays
 * "th", and promotionId and encKey stay null.
 */
public class AssetConfig {
	private int productId = -1;
	private String lang = "th";
	private String promotionId = null;
	private String encKey = null;

	public AssetConfig(Activity paramActivity, String paramString)
			throws XmlPullParserException, IOException {
		try {
			InputStream localInputStream = paramActivity.getResources()
					.getAssets().open(paramString);
			XmlPullParser localXmlPullParser = Xml.newPullParser();
			localXmlPullParser.setInput(localInputStream, "utf-8");
			// Reads only the start tags lang, ek, productId, promotionId and promotinId. Any other
			// tag is skipped.
			for (int i = localXmlPullParser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = localXmlPullParser.next())
				if (i != XmlPullParser.START_DOCUMENT) {
					String str = null;
					if (i == XmlPullParser.START_TAG) {
						// lang is trimmed and lowercased, so "TH " becomes "th".
						if (localXmlPullParser.getName().equals("lang"))
							this.lang = new String(localXmlPullParser
									.nextText().trim().toLowerCase());
						else if (localXmlPullParser.getName().equals("ek"))
							this.encKey = localXmlPullParser.nextText();
						else if (localXmlPullParser.getName().equals(
								"productId")) {
							// A productId that cannot be parsed falls back to -1.
							this.productId = DeviceInfo.parseInt(
									localXmlPullParser.nextText(), -1);
						} else if (localXmlPullParser.getName().equals(
								"promotionId")
								|| localXmlPullParser.getName().equals(
										"promotinId")) {
							str = localXmlPullParser.nextText();
							this.promotionId = str;
						}
					}
				}
			localInputStream.close();

		} catch (XmlPullParserException ex) {
			throw ex;
		} catch (IOException e) {
			throw e;
		}
	}

	public AssetConfig(String paramString1, int paramInt, String paramString2) {
		// new String throws NullPointerException when lang is null.
		this.lang = new String(paramString1);
		this.productId = paramInt;
		this.promotionId = paramString2;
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
