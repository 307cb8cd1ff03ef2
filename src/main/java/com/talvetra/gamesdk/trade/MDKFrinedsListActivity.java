/*
 * Lets the player choose a friend to pay for them. onCreate shows a list and fills it with the
 * friend list. A tap sends a friend-pay request for the product and game trade number taken from
 * the launching Intent. On success the new trade number is reported with result 3 and the screen
 * closes. Any failure goes to the trade callback as CLIENT_FRIEND_TRADE with iep "1", and the
 * screen closes then too.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKAuthType;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend pay: lists the player's friends; tapping one asks that friend to pay. The request's
 * trade reaches the game as "still paying" (TRADE action 3); a failure as CLIENT_FRIEND_TRADE
 * with "iep" 1.
 */
public class MDKFrinedsListActivity extends TradeBaseActivity {
	/**
	 * A tapped row's position indexes into this list, so the adapter has to be filled from it in
	 * the same order.
	 */
	private List<MDKUser> friends = new ArrayList<MDKUser>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				askFriend(friends.get(position));
			}
		});
		setContentView(listView);
		try {
			new MDKInfo().getFriendList(this, new HttpCallBack<List<MDKUser>>() {
				@Override
				public void doSucess(List<MDKUser> list, String... orther) {
					// The field is replaced with the server's list, so a tap at position n reaches
					// the same user the adapter shows at row n.
					friends = list;
					for (MDKUser user : list) {
						adapter.add(user.getDisplayName());
					}
				}

				@Override
				public void doFailure(Exception error, int errorCode) {
					fail(error.getMessage());
				}

				@Override
				public void doCancel() {
				}
			}, MDKAuthType.All);
		} catch (MDKException e) {
			fail(e.getMessage());
		}
	}

	private void askFriend(MDKUser friend) {
		final Intent data = new Intent();
		// The launching Intent uses the keys "productid" and "app_trade_no"; they are copied here
		// under the names the trade result expects.
		data.putExtra("product_id", getIntent().getStringExtra("productid"));
		data.putExtra("trade_extendnumber", getIntent().getStringExtra("app_trade_no"));
		try {
			new PayTaskRunner().runFriendPay(this, new HttpCallBack<Object>() {
				@Override
				public void doSucess(Object tradeNumber, String... orther) {
					// The friend-pay success value is the new trade number, passed as an Object.
					data.putExtra("trade_number", (String) tradeNumber);
					sendTradeResult(data, 3);
					finish();
				}

				@Override
				public void doFailure(Exception error, int errorCode) {
					fail(error.getMessage());
				}

				@Override
				public void doCancel() {
				}
			}, "请求好友代付...", data.getStringExtra("product_id"), data.getStringExtra("trade_extendnumber"), friend.getUserId(),
					(Ploy) getIntent().getSerializableExtra("key_ploy_id"));
		} catch (MDKException e) {
			fail(e.getMessage());
		}
	}

	private void fail(String emsg) {
		Intent data = new Intent();
		data.putExtra("iep", "1");
		data.putExtra("emsg", emsg);
		data.putExtra("product_id", getIntent().getStringExtra("productid"));
		// Every failure path ends here, so a failed friend lookup or request notifies the game and
		// then closes the screen.
		MDKTrade.getInstance().getTradeCallBack().doFail(MDKError.CLIENT_FRIEND_TRADE, data, this);
		finish();
	}
}
