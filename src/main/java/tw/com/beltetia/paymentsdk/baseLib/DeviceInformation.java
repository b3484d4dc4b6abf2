/*
 * Gathers telephony and build details once in the constructor and derives a device identifier: the
 * IMEI when the telephony service reports one, otherwise a 15-character string built from
 * build-property lengths. getSHA1Hash joins an app key, that identifier and a member name with
 * bars and returns the lowercase hex SHA-1, or an empty string if hashing fails. isValidIMEI_15 is
 * a standalone Luhn check.
 */
package tw.com.beltetia.paymentsdk.baseLib;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInformation
{
	private String  IMEI;
	private String  DeviceSoftwareVersion;
	private String  CountryCode;
	private String  NetworkOperator;
	private String  SimSerial;
	private int     BuildVersionSDK;
	private String  Manufacturer;
	private String  Brand;
	private String  Model;
	private String  TabletLogin;
	private Boolean hasIMEI      = false;
	boolean         showComments = false;

	/* default constructor */
	public DeviceInformation(Context context)
	{
		super();

		TelephonyManager mTManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		IMEI = mTManager.getDeviceId();
		// 判斷裝置是否有IMEI
		if (IMEI != null)
		{
			hasIMEI = true;
		}

		DeviceSoftwareVersion = mTManager.getDeviceSoftwareVersion();
		CountryCode = mTManager.getNetworkCountryIso();
		NetworkOperator = mTManager.getNetworkOperator();
		SimSerial = mTManager.getSimSerialNumber();
		BuildVersionSDK = android.os.Build.VERSION.SDK_INT;
		Manufacturer = android.os.Build.MANUFACTURER;
		Brand = android.os.Build.BRAND;
		Model = android.os.Build.MODEL;

		// Concatenation runs left to right from the string "36", so each term appends one digit,
		// the length of a build property mod 10; thirteen digits follow, giving 15 characters like
		// an IMEI. A BOARD 12 characters long contributes the digit 2.
		TabletLogin = "36" + +android.os.Build.BOARD.length() % 10 + android.os.Build.BRAND.length() % 10 + android.os.Build.CPU_ABI.length() % 10 + android.os.Build.DEVICE.length() % 10
				+ android.os.Build.DISPLAY.length() % 10 + android.os.Build.HOST.length() % 10 + android.os.Build.ID.length() % 10 + android.os.Build.MANUFACTURER.length() % 10
				+ android.os.Build.MODEL.length() % 10 + android.os.Build.PRODUCT.length() % 10 + android.os.Build.TAGS.length() % 10 + android.os.Build.TYPE.length() % 10 + android.os.Build.USER.length()
				% 10;

		if (showComments)
		{
			System.out.println("IMEI #: " + IMEI);

			System.out.println("Device Software Version: " + DeviceSoftwareVersion);

			System.out.println("Device Network Country Code: " + CountryCode);

			System.out.println("Get Network Operator #: " + NetworkOperator);

			System.out.println("Get Sim Serial Number: " + SimSerial);

			System.out.println("Build Version SDK: " + BuildVersionSDK);

			System.out.println("Manufacturer: " + Manufacturer);

			System.out.println("Brand: " + Brand);

			System.out.println("Model: " + Model);

			System.out.println("Tablet Login: " + TabletLogin);
		}
	}

	/* SHA1 hashing and static methods */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash = null;
		// ISO-8859-1 encodes each char as one byte, so text.length() equals the byte count passed
		// here.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	private static String convertToHex(byte[] data)
	{
		StringBuilder buf = new StringBuilder();
		for (byte aData : data)
		{
			// The unsigned shift plus mask yields the high nibble even for negative bytes; the
			// do-while runs twice, high nibble first, so byte 0xA3 becomes "a3".
			int halfbyte = (aData >>> 4) & 0x0F;
			int two_halfs = 0;
			do
			{
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = aData & 0x0F;
			}
			while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	public String getDeviceID()
	{
		// 回傳IMEI or TabletLogin
		if (hasIMEI)
			return IMEI;
		else
			return TabletLogin;
	}

	public String getSHA1Hash(String AppKey, String WebMemberName)
	{
		String SHA1Message = AppKey + WebMemberName;
		if (hasIMEI)
			SHA1Message = AppKey + "|" + IMEI + "|" + WebMemberName;
		else
			SHA1Message = AppKey + "|" + TabletLogin + "|" + WebMemberName;
		try
		{
			return SHA1(SHA1Message);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public Boolean isValidIMEI_15(String IMEI15)
	{
		// Luhn 檢查：第15碼為檢查碼，奇數位置的數字乘以2後將各位數相加
		int sum = 0;
		// Needs 15 digits: shorter input makes substring throw and a non-digit makes parseInt
		// throw. Digits at odd indices of the first 14 are doubled and their digits summed; for
		// 490154203237518 the doubled side gives 30 and the rest 22, and 52 plus check digit 8 is
		// 60, so it is valid.
		int checkNum = Integer.parseInt(IMEI15.substring(14, 15));
		int tmp = 0;
		int tensDigit = 0;
		for (int i = 0; i < (IMEI15.length() - 1); i = i + 1)
		{
			tmp = Integer.parseInt(IMEI15.substring(i, i + 1));
			if ((i % 2) != 0)
			{
				tmp = tmp * 2;
				if (tmp >= 10)
				{
					// tmp is at most 18 here, so this adds 1 plus the units digit.
					tensDigit = (tmp / 10) % 10;
					sum += tensDigit + (tmp % 10);
				}
				else
				{
					sum += tmp;
				}
			}
			else
			{
				sum += tmp;
			}
		}

		if (((sum + checkNum) % 10) != 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
