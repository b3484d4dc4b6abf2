/*
 * Represents one price-table entry: a price string, a destination number (upNum), a prefix and a
 * currency. getPriceNodeList turns the JSON array stored under a key of a MapResult into a map
 * from price text to node. While doing so it rebuilds shared static state: Client.m_hashPriceList
 * gets each distinct parsed price, BlueManager.chargeArray gets one slot per array element, and
 * PayManager2.counter ends at the lowest price seen.
 */
package com.lanrevan.data;

import com.lanrevan.base.exception.PayException;
import com.lanrevan.base.util.DeviceInfo;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.core.pay.PayManager2;
import com.lanrevan.core.pay.MapResult;
import com.lanrevan.pay.Client;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceNode {
	private String price;		
	private String upNum;
	private String stringPre;
	private String priceCurrency;
	private String priceTipKey;
	private boolean defaultFlag = false;
	
	private PriceNode(){
		price = "500";
		priceCurrency = "";
		priceTipKey = "Tools";
	}
	
	/**
	 * Each argument is copied with new String, so a null argument throws NullPointerException.
	 */
	public PriceNode(String stringPrice,String statingUp,String stringParam,String curr) {
		price=new String(stringPrice);
		upNum=new String(statingUp);
		stringPre=new String(stringParam);
		priceCurrency = new String(curr);
		priceTipKey = "";
	}
	
	public String getPriceTipKey() {
		return priceTipKey;
	}

	private void setPriceTipKey(String param) {
		priceTipKey = param;
	}
	
	public String getPriceCurrency() {
		return priceCurrency;
	}

	private void setPriceCurrency(String param) {
		priceCurrency = param;
	}
	
	public String getPrice()
	{
		return price;
	}
		
	public String getStringPre() 
	{
		return stringPre;
	}

	public void setStringPre(String param) 
	{
		stringPre = param;
	}

	public String getUpNum() 
	{
		return upNum;
	}

	public void setUpNum(String num) 
	{
		upNum = num;
	}

	public boolean isDefault() 
	{
		return defaultFlag;
	}

    public static HashMap<String, PriceNode> getPriceNodeList(MapResult mapResult, String key) throws PayException
    {
    	 String curr = ""; 
     	int KeyPrice = 0;
     	
     	 // The shared list is created on first use and cleared on each call, so it holds only the
     	 // latest parse.
     	 if(Client.m_hashPriceList == null)
      	 {
    		 Client.m_hashPriceList = new ArrayList<Integer>();
     	 }
     	Client.m_hashPriceList.clear();
	     	 
     	 Object values = mapResult.getObject(key);
     	 
		HashMap<String, PriceNode> codeList = new HashMap<String, PriceNode>();;
		
		try {
		JSONArray array = (JSONArray) values;
      		
		// A value that is missing or is not a JSONArray throws here. The catch prints the error
		// and an empty map is returned.
		if(BlueManager.chargeArray != null)
		{
			BlueManager.chargeArray = null;
		}
		// Sized to the JSON array, so each slot matches one array position.
		BlueManager.chargeArray = new int[array.length()];
		
		for (int i = 0; i < array.length(); i++) {
			JSONObject blueObject = array.getJSONObject(i);
				// get value
				if (blueObject.has("price")
						&& blueObject.has("shortcode")) 
				{
					String keyword = "";
					if (blueObject.has("keyword")) {
						keyword = blueObject.getString("keyword");
						// A later entry with the same price text replaces the earlier node in the
						// map.
						codeList.put(blueObject.getString("price"), new PriceNode(blueObject.getString("price"), 
								blueObject.getString("shortcode"), keyword, curr));
					}else {
						codeList.put(blueObject.getString("price"), new PriceNode(blueObject.getString("price"), 
								blueObject.getString("shortcode"), "", curr));
					}
						// An unparseable price becomes 0. For example, prices 1000, 500 and 2000
						// leave counter at 500 and the list as [1000, 500, 2000].
						KeyPrice = DeviceInfo.parseInt(blueObject.getString("price"), 0);
						// While the list is still empty, the first price seeds the minimum.
						if(Client.m_hashPriceList.isEmpty()) {
							PayManager2.counter = KeyPrice;
						}
						if(KeyPrice < PayManager2.counter) {
							PayManager2.counter = KeyPrice;
						}
						if(!(Client.m_hashPriceList.contains(KeyPrice))) {
							Client.m_hashPriceList.add(KeyPrice);
						}
						BlueManager.chargeArray[i]=KeyPrice;
				} else {
					// An entry without price or shortcode still takes a slot, set to 0, but is not
					// added to the map or the list.
					BlueManager.chargeArray[i]=0;
				}
      	 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return codeList;
    }	
}
