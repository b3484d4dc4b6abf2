package com.lanrevan.pay;

public interface IQueryCallback {
	/**
	 * 
	 * @brief The result of BlueManager order check operation\n When the order
	 *        check operation finished, callback
	 */
	public void onFinished(BlueMessage message);
}
