/*
 * Builds the pay options for one pay screen. The constructor walks a fixed list of channel codes,
 * skips codes without a positive fee, creates a channel through create, and drops channels that
 * report themselves unavailable. All channels share the same Product, Payer, Ploy, handler and
 * Context. State one channel changes, such as MomoPay clearing the ploy, is therefore seen by the
 * rest.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels a product can be paid with: one per channel whose fee the product has (fee above 0)
 * and that is available here. The first recommended one is kept apart from the others.
 */
class PaymentProvider {
	private List<PayChannel> payments = new ArrayList<PayChannel>();
	private PayChannel recommended = null;

	public PaymentProvider(Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		// This order sets the order of getPayments and decides which channel wins when several
		// claim the recommendation.
		int[] types = { Product.TypeAliPay, Product.TypeMomoPay, Product.TypeMMPay, Product.TypeUnipay, Product.TypeCtePay,
				Product.TypeIgamePay, Product.TypeGameBasePay, Product.TypeUppPay, Product.TypeYouYiFuPay };
		for (int type : types) {
			// The fee is checked before creation, so channels without a price are never
			// constructed.
			if (product.getCurrentFee(type) <= 0) {
				continue;
			}
			PayChannel channel = create(type, product, payer, ploy, handler, context);
			if (!channel.isAvailable()) {
				continue;
			}
			// Only the first recommended channel is kept apart; later ones that also claim it go
			// into the list.
			if (recommended == null && channel.isRecommand()) {
				recommended = channel;
			} else {
				payments.add(channel);
			}
		}
	}

	private static PayChannel create(int type, Product product, Payer payer, Ploy ploy, Handler handler, Context context) {
		switch (type) {
		case Product.TypeAliPay:
			return new AliPay(product, payer, ploy, handler, context);
		case Product.TypeMomoPay:
			return new MomoPay(product, payer, ploy, handler, context);
		case Product.TypeMMPay:
			return new MMPay(product, payer, ploy, handler, context);
		case Product.TypeUnipay:
			return new WoStorePay(product, payer, ploy, handler, context);
		case Product.TypeCtePay:
			return new Store189Pay(product, payer, ploy, handler, context);
		case Product.TypeIgamePay:
			return new IGamePay(product, payer, ploy, handler, context);
		case Product.TypeGameBasePay:
			return new MMBasePay(product, payer, ploy, handler, context);
		case Product.TypeUppPay:
			return new UPPay(product, payer, ploy, handler, context);
		// TypeYouYiFuPay, and any code not matched above, gets YouyiPayment; only codes from the
		// array reach this switch.
		default:
			return new YouyiPayment(product, payer, ploy, handler, context);
		}
	}

	public List<PayChannel> getPayments() {
		return payments;
	}

	public PayChannel getRecommendedPayment() {
		return recommended;
	}
}
