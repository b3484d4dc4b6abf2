/*
 * Encodes payment parameters into fixed-layout code strings. The constructor captures version 2,
 * the given fields and a nonce taken from the clock. The four build methods then join left-padded
 * pieces in different layouts through padLeft, which throws when a value is wider than its slot.
 * Every builder rejects operator 4.
 */
package com.lanrevan.data;

public class RequestCodeBuilder{

	public static final int FLAG_ONE = 1; 
	private static final int FLAG_TWO = 2; 
	private static final int FLAG_FOUR = 4; 

	private static final String PAD_ZERO = "0";
	private static final String PAD_CHAR = "A";

	private final int version;
	private final int operatorId;
	private final int productId;
	private final int payType;
	private final int price;
	private final String promotionId;
	private final String nonce;

	public RequestCodeBuilder(int operatorId, int productId, int payType,
			int price, String promotionId) {
		version = FLAG_TWO;
		this.operatorId = operatorId;
		this.productId = productId;
		this.payType = payType;
		this.price = price;
		this.promotionId = promotionId;
		// The nonce is the millisecond clock modulo 10000, so it is 0 to 9999 and always fits its
		// four-character slot.
		nonce = String.valueOf((System.currentTimeMillis()) % 10000);
	}

	public String buildMainCode(){
		
		if (operatorId == 4) {
			throw new IllegalArgumentException("not support operator");
		}
		
		// Example: operator 1, product 12, pay type 2, price 30, promotion "1000" and nonce "57"
		// give "2"+"1"+"A12"+"2"+"AAAAAA30"+"1000"+"AA57". That is "21A122AAAAAA301000AA57",
		// always 22 characters.
		String rCode = padLeft(String.valueOf(version),
				FLAG_ONE , PAD_CHAR) + padLeft(String.valueOf(operatorId),
				FLAG_ONE, PAD_CHAR)
				+ padLeft(String.valueOf(productId), 3, PAD_CHAR)
				+ padLeft(String.valueOf(payType), FLAG_ONE, PAD_CHAR)
				+ padLeft(String.valueOf(price), 8, PAD_CHAR)
				+ padLeft(String.valueOf(promotionId), 4, PAD_CHAR)
				+ padLeft(nonce, 4, PAD_CHAR);
		return rCode;
	}

	
	public String buildShortCode(String propsName){
		
		
		if (operatorId == 4) {
			throw new IllegalArgumentException("not support operator");
		}
		
		// The layout is the version digit, then the product id zero-padded to 4, then propsName
		// unchanged. Product 12 gives "20012" followed by propsName.
		String rCode = padLeft(String.valueOf(version),
				FLAG_ONE, PAD_ZERO)
				+ padLeft(String.valueOf(productId), 4, PAD_ZERO)
				+ propsName ;
		return rCode;
	}

	public String buildDetailedCode(String propsName, int smsPrice ,int smsLength){
		
		if (operatorId == 4) {
			throw new IllegalArgumentException("not support operator");
		}
		
		// Price and length get one character each, so values of 10 or more, or negative values,
		// throw.
		String priceDigit = padLeft(String.valueOf(smsPrice), FLAG_ONE, PAD_ZERO);
		String length = padLeft(String.valueOf(smsLength), FLAG_ONE, PAD_ZERO);
		String rCode = padLeft(String.valueOf(FLAG_FOUR), FLAG_ONE, PAD_ZERO) 
				+ priceDigit
				+ length 
				+ padLeft(String.valueOf(productId), 8, PAD_ZERO) 
				+ propsName ;
		return rCode;
	}
	
	public String buildPrefixedCode(String propsName){
		
		
		if (operatorId == 4) {
			throw new IllegalArgumentException("not support operator");
		}
		
		// Starts with a fixed "6", then uses the same product and propsName layout as
		// buildShortCode.
		String rCode = "6" 
				+ padLeft(String.valueOf(productId), 4, PAD_ZERO)
				+ propsName ;
		return rCode;
	}

	private String stripPadding(String str){
		return str.replaceAll(PAD_CHAR, "");
	}

	/**
	 * Prepends pad (width minus length) times, so a value exactly width long is returned
	 * unchanged.
	 */
	private String padLeft(String s, int width, String pad) {
		if (s.length() > width) {
			throw new IllegalArgumentException(s + " length can not be more than " + width);
		}
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < (width - s.length()); i++) {
			sb.append(pad);
		}

		sb.append(s);

		return sb.toString();
	}

	public int getVersion() {
		return version;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public int getProductId() {
		return productId;
	}

	public int getPayType() {
		return payType;
	}

	public int getPrice() {
		return price;
	}

	public String getPromotionId() {
		return promotionId;
	}
}
