/*
 * Holds one product's display fields and a separate fee for each payment channel. Fees are keyed
 * by the Type constants, which the channel classes pass to getCurrentFee. Every fee starts at
 * -1.0, and channels treat that value as "not sold through this channel" in isAvailable. setFee is
 * the only way the private fees change.
 */
package com.talvetra.gamesdk.trade;

/**
 * 产品类，保存产品的相关信息。
 */
class Product {

	/**
	 * Channel ids accepted by getCurrentFee and setFee. Any other id has no fee slot.
	 */
	public static final int TypeAliPay = 1;
	public static final int TypeMomoPay = 2;
	public static final int TypeMMPay = 4;
	public static final int TypeUnipay = 8;
	public static final int TypeCtePay = 22;
	public static final int TypeIgamePay = 50;
	public static final int TypeGameBasePay = 100;
	public static final int TypeUniBroadbandPay = 296;
	public static final int TypeUppPay = 598;
	public static final int TypeH5Pay = 1298;
	public static final int TypeYouYiFuPay = 4132;

	public String productName = "";
	public String productDesc = "";
	public String productId = "";
	public String extendNumber = "";
	public String app_id = "";
	public String morePayUrl = "";
	public String moreInfo = null;
	/**
	 * Channels compare this value when the payer's recommended channel is "-". Alipay expects 0,
	 * the two China Mobile channels expect 2, and UPPay expects 5.
	 */
	public int default_channel = 0;
	public int iep_switch = 1;
	public String phone = "";
	public String phoneMsg = "";

	/**
	 * -1.0 is the unset sentinel that the channels' isAvailable checks compare against exactly.
	 */
	private double aliFee = -1.0;
	private double momoFee = -1.0;
	private double mmFee = -1.0;
	private double unipayFee = -1.0;
	private double cteFee = -1.0;
	private double mbaseFee = -1.0;
	private double igameFee = -1.0;
	private double unibroadFee = -1.0;
	private double uppFee = -1.0;
	private double h5Fee = -1.0;
	private double youyifuFee = -1.0;

	public Product(String productId) {
		this.productId = productId;
	}

	/**
	 * @param channelId
	 * @return 渠道对应的money，未知渠道返回 -1.0
	 */
	public double getCurrentFee(int channelId) {
		// For example, getCurrentFee(4) returns mmFee, while getCurrentFee(3) matches no case and
		// returns -1.0.
		switch (channelId) {
		case TypeAliPay:
			return aliFee;
		case TypeMomoPay:
			return momoFee;
		case TypeMMPay:
			return mmFee;
		case TypeUnipay:
			return unipayFee;
		case TypeCtePay:
			return cteFee;
		case TypeGameBasePay:
			return mbaseFee;
		case TypeIgamePay:
			return igameFee;
		case TypeUniBroadbandPay:
			return unibroadFee;
		case TypeUppPay:
			return uppFee;
		case TypeH5Pay:
			return h5Fee;
		case TypeYouYiFuPay:
			return youyifuFee;
		}
		return -1.0;
	}

	/**
	 * 设置渠道对应的money
	 * 
	 * @param money
	 * @param channelId
	 */
	public void setFee(double money, int channelId) {

		// An unknown channel id changes nothing.
		switch (channelId) {
		case TypeAliPay:
			aliFee = money;
			break;
		case TypeMomoPay:
			momoFee = money;
			break;
		case TypeMMPay:
			mmFee = money;
			break;
		case TypeUnipay:
			unipayFee = money;
			break;
		case TypeCtePay:
			cteFee = money;
			break;
		case TypeGameBasePay:
			mbaseFee = money;
			break;
		case TypeIgamePay:
			igameFee = money;
			break;
		case TypeUniBroadbandPay:
			unibroadFee = money;
			break;
		case TypeUppPay:
			uppFee = money;
			break;
		case TypeH5Pay:
			h5Fee = money;
			break;
		case TypeYouYiFuPay:
			// With no break, TypeYouYiFuPay falls into default, which only breaks, so no other fee
			// is touched.
			youyifuFee = money;
		default:
			break;
		}
	}

}
