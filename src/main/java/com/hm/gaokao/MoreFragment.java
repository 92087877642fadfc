/*
 * Builds the "more" settings screen: its rows open other screens, the area picker and the offer
 * wall, and it shows the countdown text and a point balance kept in static fields of
 * GaoKaoApplication. Point queries go through AppConnect.getPoints, which reports back to
 * getUpdatePoints. That callback posts its UI work to mHandler, closes any progress dialog,
 * refreshes the label and, when mCheckToDeleteAd was set by the remove-ad button, tries to spend
 * mDeleteAdPoint in deleteAd. Coming back from a market review, started with request code 1, can
 * add 51 points.
 */
package com.hm.gaokao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.hm.ageshow.coin.AppConnect;
import com.hm.ageshow.coin.UpdatePointsNotifier;
import com.hm.gaokao.data.GaoKaoDate;

public class MoreFragment extends SherlockFragment implements
		View.OnClickListener,UpdatePointsNotifier {

	
	private TextView mPointTV = null;
	private TextView mAreaTV = null;
	private ProgressDialog mProgressDialog = null;
	private GaoKaoApplication mApp = null;
	//高考时间
	private TextView mGoKaoTV1 = null;
	private TextView mGoKaoTV2 = null;
	//现在是查询积分还是查询去广告
	private boolean mCheckToDeleteAd = false;
	
	private Button mDelAdBtn = null;
	
	/**
	 * Created with the fragment, so it posts to the looper of the thread that built it.
	 * getUpdatePoints routes all its view changes through it instead of assuming which thread the
	 * callback runs on.
	 */
	private Handler mHandler = new Handler();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mApp = GaoKaoApplication.getApplication(getActivity());
		LinearLayout collect_ll = (LinearLayout)getActivity().findViewById(R.id.more_collect_ll);
		collect_ll.setOnClickListener(this);
		
		LinearLayout copyright_ll = (LinearLayout)getActivity().findViewById(R.id.more_copyright_ll);
		copyright_ll.setOnClickListener(this);
		
		LinearLayout about_ll = (LinearLayout)getActivity().findViewById(R.id.more_about_ll);
		about_ll.setOnClickListener(this);
		
		LinearLayout studentarea_ll = (LinearLayout)getActivity().findViewById(R.id.more_studentarea_ll);
		studentarea_ll.setOnClickListener(this);
		
		LinearLayout more_app_ll = (LinearLayout)getActivity().findViewById(R.id.more_app_ll);
		more_app_ll.setOnClickListener(this);
		
		LinearLayout clearpoint_ll = (LinearLayout)getActivity().findViewById(R.id.more_refrush_point_ll);
		clearpoint_ll.setOnClickListener(this);
		
		
		mDelAdBtn = (Button)getActivity().findViewById(R.id.more_delete_ad_btn);
		mDelAdBtn.setOnClickListener(this);
		
		// When the ad config flag is off, the point refresh row and the offer wall row are hidden,
		// so no point queries can start from this screen.
		if (GaoKaoApplication.mIsConfigShowAd){
			clearpoint_ll.setVisibility(View.VISIBLE);
			more_app_ll.setVisibility(View.VISIBLE);
		}else{
			clearpoint_ll.setVisibility(View.GONE);
			more_app_ll.setVisibility(View.GONE);
		}
		
		
		mPointTV = (TextView)getActivity().findViewById(R.id.more_point_textview);
		mAreaTV = (TextView)getActivity().findViewById(R.id.more_studentarea_tv);
		mAreaTV.setText(mApp.getArea());
		mGoKaoTV1 = (TextView)getActivity().findViewById(R.id.more_jiligaokao_tv1);
		mGoKaoTV2 = (TextView)getActivity().findViewById(R.id.more_jiligaokao_tv2);
		// Both helpers need the text views assigned just above. setPointTV also checks for null
		// because the point callback may call it at other times.
		setJuLiDays();
		setPointTV();
		
		// The button follows the static remove-ad flag, so a screen rebuilt after removal shows a
		// disabled button.
		if (GaoKaoApplication.mIsDeleteAd){
			mDelAdBtn.setText("广告已去掉");
			mDelAdBtn.setEnabled(false);
		}else{
			mDelAdBtn.setText("去广告");
			mDelAdBtn.setEnabled(true);
		}
		
	}
	
	/**
	 * A TYPE_IMPORTANT date shows only its hint text. Any other type adds a headline with the
	 * year, e.g. year 2014 gives "距离2014年高考还有：" above the hint.
	 */
	private void setJuLiDays() {
		GaoKaoDate data = GaoKaoApplication.getGaoKaoDate();
		if (data.type == GaoKaoDate.TYPE_IMPORTANT) {
			mGoKaoTV1.setVisibility(View.GONE);
			mGoKaoTV2.setText(data.hinttext);
		} else {
			mGoKaoTV1.setVisibility(View.VISIBLE);
			mGoKaoTV1.setText("距离" + data.year + "年高考还有：");
			mGoKaoTV2.setText(data.hinttext);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.morefragment, container, false);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.more_collect_ll:
			intent = new Intent(getActivity(), CollectActivity.class);
			startActivity(intent);
			break;
		case R.id.more_studentarea_ll:
			intent = new Intent(getActivity(), AreaSettingActivity.class);
			// Request code 0 is matched in onActivityResult to reload the area text after the
			// picker returns OK.
			startActivityForResult(intent, 0);
			break;
		case R.id.more_copyright_ll:
			intent = new Intent(getActivity(), CopyRightActivity.class);
			startActivity(intent);
			break;
		case R.id.more_about_ll:
			showAbout();
			break;
		case R.id.more_app_ll:
			AppConnect.getInstance(getActivity()).showOffers(getActivity());
			break;
		case R.id.more_refrush_point_ll:
			// Plain refresh: with the flag false, the callback only rewrites the point label, and
			// a toast stands in for a dialog.
			mCheckToDeleteAd = false;
			AppConnect.getInstance(getActivity()).getPoints(this);
			Toast.makeText(getActivity(), "积分查询中...", Toast.LENGTH_SHORT).show();
			break;
		case R.id.more_delete_ad_btn:
			// Remove-ad path: with the flag set, the callback closes this modal dialog and then
			// calls deleteAd with the fresh balance.
			mCheckToDeleteAd = true;
			AppConnect.getInstance(getActivity()).getPoints(this);
			mProgressDialog = ProgressDialog.show(getActivity(), "提示", "积分查询中...");
			break;
		default:
			break;
		}
	}
	/**
	 * The message combines the app name, a string resource and the version name. The OK listener
	 * is empty, so the button only closes the dialog.
	 */
	private void showAbout() {
		String str = "\"" + getString(R.string.app_name) + "\"由阿远精心开发\n";
		str = str + getString(R.string.authoremail)+"\n\n";
		str = str + "当前版本：V" + mApp.getVersionName();
		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.ic_small).setTitle("关于")
				.setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The area result counts only when it is RESULT_OK. The market request (code 1) rewards
		// without looking at the result code.
		if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)){
			mAreaTV.setText(mApp.getArea());
		}else if ((requestCode == 1) && !String.valueOf(GaoKaoApplication.mTotalPoint).endsWith("1")){
			GaoKaoApplication.mTotalPoint = GaoKaoApplication.mTotalPoint + 51;
			// The local total is raised at once so the label updates now. The award call gets this
			// fragment as its notifier.
			AppConnect.getInstance(getActivity()).awardPoints(51,this);
			Toast.makeText(getActivity(), "恭喜您获得51积分,谢谢您的支持！", Toast.LENGTH_SHORT).show();
			setPointTV();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void setPointTV(){
		// Null until onActivityCreated has looked up the view, so calls made before then are
		// skipped.
		if (mPointTV != null){
			if (GaoKaoApplication.mIsDeleteAd)
				mPointTV.setText("积分["+GaoKaoApplication.mTotalPoint+"]无广告    刷新");
			else
				mPointTV.setText("积分["+GaoKaoApplication.mTotalPoint+"]    点击刷新");
		}
	}

	@Override
	public void getUpdatePoints(String currencyName, int totalPoints) {
		// The static total is written on the calling thread before posting, so the posted code and
		// other screens read the new value.
		GaoKaoApplication.mTotalPoint = totalPoints;
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				// Only the remove-ad button creates this dialog. On the refresh path it is null or
				// already closed.
				if ((mProgressDialog != null) && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				
				if (mCheckToDeleteAd)
					deleteAd();
				setPointTV();
				
			}
			
		});
		
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		
		
	}
	private void deleteAd(){
		// Clears the flag first so later point callbacks don't spend again. It spends through
		// AppConnect, subtracts locally (balance 120 with cost 100 leaves 20), stores the flag
		// through setIsDeleteAd and disables the button.
		if (GaoKaoApplication.mTotalPoint >= GaoKaoApplication.mDeleteAdPoint){
			mCheckToDeleteAd = false;
			AppConnect.getInstance(getActivity()).spendPoints(GaoKaoApplication.mDeleteAdPoint, this);
			GaoKaoApplication.mTotalPoint = GaoKaoApplication.mTotalPoint - GaoKaoApplication.mDeleteAdPoint;
			GaoKaoApplication.getApplication(getActivity()).setIsDeleteAd(true);
			setPointTV();
			mDelAdBtn.setText("广告已去掉");
			mDelAdBtn.setEnabled(false);
			new AlertDialog.Builder(getActivity())
			.setIcon(R.drawable.ic_small).setTitle("提示")
			.setMessage("亲，广告已经去掉了，重启后将不在显示广告，谢谢支持！")
			.setPositiveButton("确定", null)
			.show();
		}else{
			// Not enough points: the box explains the cost and offers ways to earn.
			showDelAdMessageBox();
		}
	}
	/**
	 * Explains the cost and shows the current balance. The positive label is "去广告" only when the
	 * balance already covers mDeleteAdPoint, otherwise "去赚积分".
	 */
	private void showDelAdMessageBox(){
		String str = "亲：\n";
		str += "如果您觉得广告显示影响了您阅读，建议您花费:" + GaoKaoApplication.mDeleteAdPoint+"积分，可永久去掉广告显示。\n";
		str += "去广告的好处：\n";
		str += "1、节约3G，2G套餐流量\n";
		str += "2、屏幕显示区域更大\n\n";
		str += "当前积分："+GaoKaoApplication.mTotalPoint+"\n";
		str += "应用市场好评将送50积分\n谢谢支持，您的支持是开发者持续更新的动力！";
		String pbtn = "去赚积分";
		if (GaoKaoApplication.mTotalPoint >= GaoKaoApplication.mDeleteAdPoint){
			pbtn = "去广告";
		}
		new AlertDialog.Builder(getActivity())
		.setIcon(R.drawable.ic_small).setTitle("提示")
		.setMessage(str).setPositiveButton(pbtn, new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	 // The balance is checked again at click time, so the button acts on the current
		    	 // total rather than the one used for its label.
		    	 if (GaoKaoApplication.mTotalPoint >= GaoKaoApplication.mDeleteAdPoint){
		    		 deleteAd();
		    	 }else{
		    		 AppConnect.getInstance(getActivity()).showOffers(getActivity());//显示赚积分界面
		    	 }
		     }
		 })
		 .setNeutralButton("去好评", new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 String url = "market://details?id="+getActivity().getPackageName();
				 Intent localIntent = new Intent(Intent.ACTION_VIEW);
				 localIntent.setData(Uri.parse(url));
				 try {
					 // Request code 1 lets onActivityResult grant the review bonus.
					 // ActivityNotFoundException means no installed app handles the market link,
					 // and the user gets a toast instead of a crash.
					 startActivityForResult(localIntent, 1);
				 } catch (ActivityNotFoundException e) {
					 Toast.makeText(getActivity(), "没有找到应用市场！", Toast.LENGTH_SHORT).show();
				 }
			 }
		 }).show();
	}
	

}
