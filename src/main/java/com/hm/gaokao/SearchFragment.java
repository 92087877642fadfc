/*
 * Hosts seven clickable rows that each open a search or ranking screen, and gates two of them (the
 * gufen and xuekepg rows) behind a one-time points unlock when ads are configured on. A gated
 * click records which feature was asked for in mQueryType, asks AppConnect for the balance and
 * shows a progress dialog. The getUpdatePoints callback stores the balance, posts to mHandler,
 * dismisses the dialog and shows the matching unlock prompt. Confirming either deducts mFuncPoint
 * from the shared GaoKaoApplication balance, marks the feature open and offers to launch it, or
 * opens the offer wall when points are short.
 */
package com.hm.gaokao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.hm.ageshow.coin.AppConnect;
import com.hm.ageshow.coin.UpdatePointsNotifier;
import com.hm.gaokao.ad.AdViewData;

public class SearchFragment extends SherlockFragment implements
		View.OnClickListener, UpdatePointsNotifier {

	/**
	 * Shown while a balance query is pending; getUpdatePoints dismisses it only if it is still
	 * showing.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Values of mQueryType name the feature a pending balance query is for; QUERY (-1) means none,
	 * so getUpdatePoints then only stores the balance.
	 */
	private static final int QUERY_FOR_GUFEN = 0;
	private static final int QUERY_FOR_XUEKEPG = 1;
	private static final int QUERY = -1;
	private int mQueryType = QUERY;
	/**
	 * Created with the fragment and used to run the dialog work from the points callback through
	 * this handler rather than inside the callback itself.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset on every activity creation so a query left pending from an earlier activity does
		// not open a prompt.
		mQueryType = QUERY;
		// Rows are looked up in the activity's hierarchy, which holds this fragment's layout by
		// the time onActivityCreated runs; a missing id would make findViewById return null and
		// the setOnClickListener call throw.
		RelativeLayout yx_tv = (RelativeLayout) getActivity().findViewById(
				R.id.searchf_yx_ll);
		yx_tv.setOnClickListener(this);

		RelativeLayout dq_tv = (RelativeLayout) getActivity().findViewById(
				R.id.searchf_tdx_ll);
		dq_tv.setOnClickListener(this);

		RelativeLayout zy_tv = (RelativeLayout) getActivity().findViewById(
				R.id.searchf_gf_ll);
		zy_tv.setOnClickListener(this);

		RelativeLayout pm_tv = (RelativeLayout) getActivity().findViewById(
				R.id.searchf_pm_ll);
		pm_tv.setOnClickListener(this);

		RelativeLayout areapm_tv = (RelativeLayout) getActivity()
				.findViewById(R.id.searchf_areapm_ll);
		areapm_tv.setOnClickListener(this);

		RelativeLayout xkpm_tv = (RelativeLayout) getActivity().findViewById(
				R.id.searchf_xkpm_ll);
		xkpm_tv.setOnClickListener(this);

		RelativeLayout wxkpm_tv = (RelativeLayout) getActivity().findViewById(
				R.id.searchf_wxkpm_ll);
		wxkpm_tv.setOnClickListener(this);

		AdViewData.addAdView(R.id.searchf_adview, getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.searchfragment, container, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchf_yx_ll:
			startActivity(
					new Intent(getActivity(), SearchCollegeActivity.class));
			break;
		case R.id.searchf_tdx_ll:
			startActivity(
					new Intent(getActivity(), SearchAreaTDXActivity.class));
			break;
		case R.id.searchf_gf_ll:
			// Gate only applies when the server config turned ads on and the feature is still
			// locked; with mIsConfigShowAd false the screen opens directly.
			if (GaoKaoApplication.mIsConfigShowAd
					&& !GaoKaoApplication.mIsOpenGuFen) {
				mQueryType = QUERY_FOR_GUFEN;
				// mQueryType is set before this asynchronous call so the callback already sees
				// which prompt to show.
				AppConnect.getInstance(getActivity()).getPoints(this);
				mProgressDialog = ProgressDialog.show(getActivity(), "提示",
						"积分查询中...");
				Toast.makeText(getActivity(), "积分查询中...", Toast.LENGTH_SHORT)
						.show();
			} else {
				startActivity(
						new Intent(getActivity(), GuFenActivity.class));
			}
			break;
		case R.id.searchf_xkpm_ll:
			if (GaoKaoApplication.mIsConfigShowAd
					&& !GaoKaoApplication.mIsOpenXueKePG) {
				mQueryType = QUERY_FOR_XUEKEPG;
				AppConnect.getInstance(getActivity()).getPoints(this);
				mProgressDialog = ProgressDialog.show(getActivity(), "提示",
						"积分查询中...");
				Toast.makeText(getActivity(), "积分查询中...", Toast.LENGTH_SHORT)
						.show();
			} else {
				startActivity(
						new Intent(getActivity(), XueKePGPMActivity.class));
			}
			break;
		case R.id.searchf_pm_ll:
			startActivity(
					new Intent(getActivity(), CollegePMActivity.class));

			break;
		case R.id.searchf_areapm_ll:
			startActivity(
					new Intent(getActivity(), AreaCollegePMActivity.class));
			break;
		case R.id.searchf_wxkpm_ll:
			startActivity(
					new Intent(getActivity(), XueKePMActivity.class));

			break;
		default:
			break;
		}
	}

	/**
	 * Prompt text combines cost and balance, e.g. cost 100 and balance 80 show both numbers; there
	 * is only a positive button, so dismissing the dialog leaves the feature locked.
	 */
	private void showOpenGuFenDlg() {
		String msg = "\"估分选大学\"" + "需要" + GaoKaoApplication.mFuncPoint
				+ "积分开通" + "\n\n";
		msg += "您的当前积分：" + GaoKaoApplication.mTotalPoint;
		new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_small)
				.setTitle("提示").setMessage(msg)
				.setPositiveButton("开通", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						openGuFen();
					}
				}).show();
	}

	private void openGuFen() {
		// Example: balance 150 and cost 100 leave a local balance of 50 and unlock the feature;
		// balance 80 goes to the offer wall instead.
		if (GaoKaoApplication.mTotalPoint >= GaoKaoApplication.mFuncPoint) {
			// Cleared first so any getUpdatePoints callback that follows, such as one from
			// spendPoints with this notifier, only records the balance.
			mQueryType = QUERY;
			// Deducted locally at once so later checks and prompts see the new balance without
			// waiting for the server.
			GaoKaoApplication.mTotalPoint -= GaoKaoApplication.mFuncPoint;
			AppConnect.getInstance(getActivity()).spendPoints(
					GaoKaoApplication.mFuncPoint, this);
			// Persisted flag makes later clicks on this row skip the gate.
			GaoKaoApplication.getApplication(getActivity()).setIsOpenGufen(true);
			new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_small)
					.setTitle("提示").setMessage("亲，\"估分选大学\"功能已经开通，谢谢支持！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(
									new Intent(getActivity(),
											GuFenActivity.class));
						}
					}).show();
		} else {
			// Not enough points: send the user to the offer wall
			AppConnect.getInstance(getActivity()).showOffers(getActivity());
		}
	}

	/**
	 * Same prompt as showOpenGuFenDlg, for the xuekepg feature.
	 */
	private void showXueKePGDlg() {
		String msg = "\"学科评估\"" + "需要" + GaoKaoApplication.mFuncPoint
				+ "积分开通" + "\n\n";
		msg += "您的当前积分：" + GaoKaoApplication.mTotalPoint;
		new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_small)
				.setTitle("提示").setMessage(msg)
				.setPositiveButton("开通", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						openXueKePG();
					}
				}).show();
	}

	private void openXueKePG() {
		// Same unlock steps as openGuFen, ending in XueKePGPMActivity.
		if (GaoKaoApplication.mTotalPoint >= GaoKaoApplication.mFuncPoint) {
			mQueryType = QUERY;
			GaoKaoApplication.mTotalPoint -= GaoKaoApplication.mFuncPoint;
			AppConnect.getInstance(getActivity()).spendPoints(
					GaoKaoApplication.mFuncPoint, this);
			GaoKaoApplication.getApplication(getActivity()).setIsOpenXueKePG(
					true);
			new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_small)
					.setTitle("提示").setMessage("亲，\"学科评估\"功能已经开通，谢谢支持！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(
									new Intent(getActivity(),
											XueKePGPMActivity.class));

						}
					}).show();
		} else {
			// Not enough points: send the user to the offer wall
			AppConnect.getInstance(getActivity()).showOffers(getActivity());
		}
	}

	// -----UpdatePointsNotifier start------
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Balance is stored even when no click is waiting, so later prompts and open checks use
		// the latest value.
		GaoKaoApplication.mTotalPoint = pointTotal;
		if (mQueryType != QUERY) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// Any pending type other than QUERY_FOR_GUFEN shows the xuekepg prompt.
					if (mQueryType == QUERY_FOR_GUFEN) {
						showOpenGuFenDlg();
					} else {
						showXueKePGDlg();
					}
				}
			});
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {

	}
	// -----UpdatePointsNotifier end------

}
