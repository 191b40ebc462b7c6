/*
 * Shows an account diagnosis: a radar view and a rating bar for the scores, a month and a
 * three-month conclusion, and up to five more text lines, all filled from one trade request. The
 * request is sent from onCreateView, from show() once the fragment is added, and from onReload.
 * handleResponse acts only on the reply to the latest request. The views must be bound in
 * onCreateView before the first reply arrives, because the handler writes to them directly.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.network.protocol.TradeResponse;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.RadoView;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.util.Functions;

import java.util.LinkedHashMap;

public class DiagnosisFragment extends DelegateFragment {
	private RadoView radarView;
	private RatingBar ratingBar;
	private TextView monthConclusionView,threeMonthConclusionView;
	private View rootView = null;
	/**
	 * Five slots filled from the second conclusion string; any slot without text is hidden.
	 */
	private TextView[] tdViews = new TextView[5];
	/**
	 * Each requestData call replaces this, so a reply to an older request no longer matches in
	 * handleResponse.
	 */
	private TradePackRequest request = null;
	private void bindViews() {
		radarView = (RadoView) rootView.findViewById(R.id.radio);
		ratingBar = (RatingBar) rootView.findViewById(R.id.rating);
		monthConclusionView = (TextView) rootView
				.findViewById(R.id.tv_month_tc);
		threeMonthConclusionView = (TextView) rootView
				.findViewById(R.id.tv_3month_tc);
		tdViews[0] = (TextView) rootView
				.findViewById(R.id.tv_td1);
		tdViews[1] = (TextView) rootView
				.findViewById(R.id.tv_td2);
		tdViews[2] = (TextView) rootView
				.findViewById(R.id.tv_td3);
		tdViews[3] = (TextView) rootView
				.findViewById(R.id.tv_td4);
		tdViews[4] = (TextView) rootView
				.findViewById(R.id.tv_td5);
	}

	private void initListeners() {

	}

	private void initState() {
	}


	/**
	 * Registers the request before sending it so its reply comes back to handleResponse, where it
	 * is matched against this field.
	 */
	private void requestData() {
		TradePacket out = TradeUtils.create("");
		out.put("", "");
		SecurePacket pack = new SecurePacket(out.toBytes());
		SecurePacket[] tPacks = { pack };
		request = new TradePackRequest(tPacks);
		registRequestListener(request);
		this.sendRequest(request, true);
	}

	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		super.handleResponse(aRequest, aResponse);
		TradeResponse resp = (TradeResponse) aResponse;
		SecurePacket pack = resp.getPack();
		if (SecurePacket.checkConnected(pack, getActivity())) {
			TradePacket in = TradePacket.parse(pack.getPayload());
			if (aRequest == request) {
				if (in != null && in.isSuccess()) {
					// A successful reply with no rows leaves every view as it was.
					if (in.getCount() == 0) {
						return;
					}
					int scoreYlnl = in.getInt(0, "");
					int scoreGxpj = in.getInt(0,"");
					int scoreChzfx = in.getInt(0, "");
					int scoreBdfx = in.getInt(0,"");
					int scoreZbfx = in.getInt(0,"");
					String monthsConclusion = Functions.toText(in.getString(0,""));
					String tdConlusion = Functions.toText(in.getString(0, ""));
					int[] scores = {scoreYlnl, scoreGxpj, scoreChzfx, scoreBdfx, scoreZbfx};
					LinkedHashMap<String, Integer> linkedHashMap = new LinkedHashMap<>();
					linkedHashMap.put("", scoreYlnl);
					linkedHashMap.put("",scoreGxpj);
					linkedHashMap.put("",scoreZbfx);
					linkedHashMap.put("", scoreBdfx);
					linkedHashMap.put("",scoreChzfx);
					radarView.setMap(linkedHashMap);
					// The integer average sets both the radar view's overall score and the rating
					// bar.
					int data = averageScore(scores);
					radarView.setScore(data);
					float singleScore = Functions.parseDecimal(data + "", "", 1).floatValue();
					ratingBar.setRating(singleScore);
					char charAt = (char) 2;
					String[] tConclusions = monthsConclusion.split(charAt + "");
					if (tConclusions != null && tConclusions.length > 0) {
						monthConclusionView.setText(tConclusions[0]);
					}
					if(tConclusions != null && tConclusions.length > 1){
						threeMonthConclusionView.setText(tConclusions[1]);
					}
					String[] tConclusions2 = tdConlusion.split(charAt + "");
					// Each of the five slots shows its part if that part exists and is not empty,
					// and is hidden otherwise; with three parts, slots 3 and 4 are hidden.
					for (int i = 0; i < 5; i++) {
						if (tConclusions2 != null && tConclusions2.length > i && !tConclusions2[i].equals("")) {

							tdViews[i].setText(tConclusions2[i]);
							tdViews[i].setVisibility(View.VISIBLE);
						} else {
							tdViews[i].setVisibility(View.GONE);
						}
					}
				} else {
					showToast(in.getErrorMessage());
				}

			}
		}
	}

	/**
	 * Integer division truncates: scores 80, 75, 90, 60 and 71 sum to 376 and give 75, not 75.2.
	 */
	private int averageScore(int[] scores) {
		return (scores[0] + scores[1] + scores[2] + scores[3] + scores[4]) / 5;
	}

	@Override
	public void handleTimeout(NetRequest aRequest) {
		super.handleTimeout(aRequest);
		showState(1);
	}

	@Override
	public void onReload() {
		// A reload sends the same request again.
		requestData();
	}

	@Override
	public void netException(NetRequest aRequest, Exception e) {
		super.netException(aRequest, e);
	}

	@Override
	public void show() {
		super.show();
		if (!this.isAdded()) {
			return;
		}
		requestData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// rootView must exist before bindViews, which looks up every view inside it.
		rootView = inflater.inflate(R.layout.action_diagosis_fragment, container, false);
		bindViews();
		initState();
		initListeners();
		requestData();
		return rootView;
	}
}
