package com.lanrevan.pay;

/**
 * Result bean handed back to the caller. Fields are package-private, so classes in com.lanrevan.pay
 * can fill them without going through setters.
 */
public class BlueMessage {
	// 返回用户消息bean

	int code; // 业务响应码
	String transactionId; // 合作商订单号
	String propsName; // 道具名称
	/**
	 * Price is kept as text, not as a number.
	 */
	String price; // 道具价格
	String desc;
	String offlinePaymentCode;
	String publisher;

	public BlueMessage() {
	}

	/**
	 * desc and offlinePaymentCode stay null with this constructor and must be set separately.
	 */
	public BlueMessage(int code, String transactionId, String propsName,
			String price, String publisher) {
		super();
		this.code = code;
		this.transactionId = transactionId;
		this.propsName = propsName;
		this.price = price;
		this.publisher = publisher;
	}

	public int getCode() {
		// 获取业务响应码
		return code;
	}

	public void setCode(int code) {
		// 设置业务响应码
		this.code = code;
	}

	public String getTransactionId() {
		// 获取合作商订单号
		return this.transactionId;
	}

	public void setTransactionId(String transactionId) {
		// 设置合作商订单号
		this.transactionId = transactionId;
	}

	public String getPropsName() {
		// 获取道具名称
		return this.propsName;
	}

	public void setPropsName(String propsName) {
		// 设置道具名称
		this.propsName = propsName;
	}

	public String getPrice() {
		// 获取道具价格
		return price;
	}

	public void setPrice(String price) {
		// 设置道具价格
		this.price = price;
	}

	@Deprecated
	public String getDesc() {
		return this.desc;
	}

	public String getOfflinePaymentCode() {
		return offlinePaymentCode;
	}

	public void setOfflinePaymentCode(String offlinePaymentCode) {
		this.offlinePaymentCode = offlinePaymentCode;
	}

	/**
	 * @return the publisher
	 */
	public String getPublisher() {
		return publisher;
	}

	/**
	 * @param publisher the publisher to set
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * @param desc the desc to set
	 */
	@Deprecated
	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		// desc is not part of this text; only the six other fields appear.
		return "BlueMessage [code=" + code + ", transactionId=" + transactionId
				+ ", propsName=" + propsName + ", price=" + price
				+ ", publisher=" + publisher + ", offlinePaymentCode="
				+ offlinePaymentCode + "]";
	}
}
