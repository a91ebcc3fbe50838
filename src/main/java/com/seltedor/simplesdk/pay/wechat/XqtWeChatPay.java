/*
 * Runs a two-request payment through an HTTP gateway. pay parses the JSON parameters into the
 * static order and opens WeChatPayActivity; startPay, given that activity, requests a pay URL;
 * queryResult later asks the gateway for the order state. Both requests go through ServerToClient
 * on an AsyncTask, and each onPostExecute cuts one value out of the GBK-decoded reply by fixed
 * start and end markers. All state is static, so pay must run before startPay, startPay must run
 * before queryResult, and a second pay overwrites the state of the first.
 */
package com.seltedor.simplesdk.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.seltedor.simplesdk.pay.PayListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class XqtWeChatPay {
	private static final String TAG = "WeChatPay";
	/**
	 * True from the moment the pay URL is handed to the system until the result query reports
	 * back.
	 */
	public static boolean isPaying = false;
	/**
	 * Filled by pay and read by both requests and their callbacks, so calling startPay or
	 * queryResult before pay dereferences null.
	 */
	private static Order order;
	private static PayListener payListener = null;
	/**
	 * Set by startPay and used afterwards for progress text and for finishing, so queryResult
	 * needs startPay to have run first.
	 */
	private static WeChatPayActivity mActivity = null;

	enum PayResult {
		SUCCESS, FAIL, CANCEL
	}

	public static class Order {
		public String id; // 自定义订单号
		public int amount; // 订单金额
		public String orderName; // 订单名称
		public String orderDetail; // 订单详情
		public String consumerId;
		public String notifyUrl;
		public String sign;
		public String querySign;

		public Order(String id, int amount, String orderName,
				String orderDetail, String consumerId, String notifyUrl,
				String sign, String querySign) {
			super();
			this.id = id;
			// Stored multiplied by 100: an amount of 12 from the JSON is sent as orderAmount=1200.
			this.amount = amount * 100;
			this.orderName = orderName;
			this.consumerId = consumerId;
			this.notifyUrl = notifyUrl;
			this.orderDetail = orderDetail;
			this.sign = sign;
			this.querySign = querySign;
		}

	}

	/**
	 * The activity must be a WeChatPayActivity, or the cast throws ClassCastException. This only
	 * starts the request; the reply is handled in GetPaystrAsyncTask.onPostExecute on the main
	 * thread.
	 */
	static void startPay(Activity activity) {
		mActivity = (WeChatPayActivity)activity;
		String reqUrl = "http://www.zhifuka.net/gateway/weixin/wap-weixinpay.asp?customerid="
				+ order.consumerId
				+ "&sdcustomno="
				+ order.id
				+ "&orderAmount="
				+ order.amount
				+ "&cardno=41"
				+ "&noticeurl="
				+ order.notifyUrl
				+ "&backurl=www.studio.example" + "&mark=APP" + "&remarks="
				+ order.orderName + "&VSystem=2" + "&zftype=2&sign="
				+ order.sign;
		Log.d(TAG, "reqUrl=" + reqUrl);
		GetPaystrAsyncTask task = new GetPaystrAsyncTask();
		task.execute(reqUrl);
	}

	/**
	 * orderid is used only to report a parsing failure; every later callback reports order.id,
	 * taken from the JSON "order" field. Any missing key or wrong type throws JSONException and
	 * returns before the activity is started.
	 */
	public static void pay(Activity activity, String orderid, String payParamsJson, PayListener listener) {
		payListener = listener;
		try {
			JSONObject jsonObj = new JSONObject(payParamsJson);
			String tmpOrderid = jsonObj.getString("order");// 游戏订单
			int amount = jsonObj.getInt("amount");// 充值金额 单位：元 int
			String orderName = jsonObj.getString("orderName");// 充值计费点名称
																// string
			String orderDetail = jsonObj.getString("orderDetail");// 订单详细信息 string
			String sign = jsonObj.getString("sign2");// 用于下单签名
			String notifyUrl = jsonObj.getString("notify_url");// 回调地址
			String consumerId = jsonObj.getString("consumer_id");// 用户ID
			String querySign = jsonObj.getString("query_sign");// 用于查询结果签名
			order = new Order(tmpOrderid, amount, orderName, orderDetail,
					consumerId, notifyUrl, sign, querySign);
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onFail(orderid, "充值参数错误");
			return;
		}
		// The activity is started through runOnUiThread, so pay may be called from a background
		// thread.
		final Intent intent = new Intent(activity, WeChatPayActivity.class);
		intent.putExtra("type", "xqt");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Opens the pay URL with ACTION_VIEW and lets the system pick the app that handles it.
	 * isPaying is set only after startActivity returns, so if startActivity throws, isPaying stays
	 * false.
	 */
	private static void PullWX(String pay_str) {
		Uri uri = Uri.parse(pay_str);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(intent);
		isPaying = true;
		mActivity.setProgressText("启动微信支付...");
	}

	public interface QueryListener {
		public void onFinish();
	}

	/**
	 * Reads order and mActivity, so pay and startPay must have run; the reply is parsed by
	 * QueryResultAsyncTask.
	 */
	public static void queryResult() {
		String reqUrl = "http://www.zhifuka.net/gateway/zx_orderquery.asp?customerid="
				+ order.consumerId
				+ "&sdcustomno="
				+ order.id
				+ "&mark=APP"
				+ "&sign=" + order.querySign;
		QueryResultAsyncTask task = new QueryResultAsyncTask();
		mActivity.setProgressText("查询支付结果...");
		task.execute(reqUrl);
	}

	/**
	 * Returns the body only on HTTP 200; any other status or any exception yields the empty
	 * string, which both callers treat as failure. Blocking network code, so it is only called
	 * from doInBackground.
	 */
	static String ServerToClient(String reqUrl) {
		String responseString = "";
		URL url;
		HttpURLConnection urlConnection;

		try {
			url = new URL(reqUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				responseString = readData(urlConnection.getInputStream(), "GBK");
				urlConnection.disconnect();
				return responseString;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseString;
	}

	/**
	 * 
	 * 读取输入流的全部数据，并按指定编码转为字符串
	 * 
	 */
	static String readData(InputStream inStream, String charsetName)
			throws Exception {
		// Copies the stream in 1024-byte chunks and decodes all bytes at once, so a multi-byte
		// character split across chunks still decodes correctly.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return new String(data, charsetName);
	}

	static class QueryResultAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String reqUrl = params[0];
			return ServerToClient(reqUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("XqtPay", "query result=" + result);
			if (TextUtils.isEmpty(result)) {
				payListener.onFail(order.id, "查询失败");
				isPaying = false;
				mActivity.finish();
				return;
			}
			// Takes the text between the two markers: for a reply containing <item name="state"
			// value="1" /><item name="sd51no, query_result becomes "1". A missing end marker gives
			// index -1, so substring throws and the catch reports failure.
			String index_start = "<item name=\"state\" value=\"";
			String index_end = "\" /><item name=\"sd51no";
			String query_result;
			try {
				query_result = result.substring(
						result.indexOf(index_start) + index_start.length(),
						result.indexOf(index_end));
			} catch (Exception ex) {
				ex.printStackTrace();
				payListener.onFail(order.id, "查询失败");
				isPaying = false;
				mActivity.finish();
				return;
			}
			Log.i("XqtPay", "query_result=" + query_result);
			if (TextUtils.isEmpty(query_result)) {
				payListener.onFail(order.id, "查询失败");
				isPaying = false;
				mActivity.finish();
			} else {
				isPaying = false;
				// Only the exact state "1" counts as paid; any other non-empty state is reported
				// as a payment failure.
				if (query_result.equals("1")) {
					payListener.onSuccess(order.id);
				} else {
					payListener.onFail(order.id, "支付失败");
				}
				mActivity.finish();
			}
		}
	}

	static class GetPaystrAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String reqUrl = params[0];
			return ServerToClient(reqUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("XqtPay", "result=" + result);
			// isPaying is left alone on these failures because it is only set once the URL has
			// been opened.
			if (TextUtils.isEmpty(result)) {
				payListener.onFail(order.id, "下单失败");
				mActivity.finish();
				return;
			}
			// Same marker extraction as the query, here cutting out the pay URL that PullWX opens.
			String index_start = "<item name=\"url\" value=\"";
			String index_end = "\" /></items></fill>";
			String pay_str;
			try {
				pay_str = result.substring(
						result.indexOf(index_start) + index_start.length(),
						result.indexOf(index_end));
			} catch (Exception ex) {
				ex.printStackTrace();
				payListener.onFail(order.id, "下单失败");
				mActivity.finish();
				return;
			}
			Log.i("XqtPay", "pay_str=" + pay_str);
			PullWX(pay_str);
		}
	}
}
