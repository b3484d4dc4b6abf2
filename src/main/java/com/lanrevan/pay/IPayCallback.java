package com.lanrevan.pay;

import java.io.Serializable;

public abstract class IPayCallback implements Serializable {
	public static final long serialVersionUID = -5761748248140226646L;

	public IPayCallback() {
	}

	public abstract String onPrepared();

	/**
	 * 
	 * @brief The result of BlueManager operation\n The callback function call
	 *        when BlueManager operation finished
	 */
	public abstract void onFinished(BlueMessage message);

}
