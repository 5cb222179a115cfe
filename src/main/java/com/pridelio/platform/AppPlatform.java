/*
 * Bridges the game engine to Android services: it shares an image, shows banner and interstitial
 * ads from several ad libraries, opens links and email, checks installed packages and logs
 * analytics events. Ad views and interstitials are kept in static fields, created on first use and
 * reused by later calls. The show and hide pairs share those fields, so a hide call only acts once
 * a matching show has created the view. Both interstitial paths fall back to showWithChartBoostAD
 * when their own ad is not yet loaded, and then request a new ad so that a later call can show it.
 */
package com.pridelio.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * All working members are static; getAppPlatform only creates one instance lazily and keeps it in
 * s_appPlatform.
 */
@SuppressLint("SdCardPath")
public class AppPlatform {
	private static AppPlatform s_appPlatform = null;
	private static AdView adMobBannerView = null;
	public static final int  BANNER_TYPE_TOP = 0;
	public static final int  BANNER_TYPE_BOTTOM = 1;
	private static boolean _needAddAdmobView;
	/**
	 * Created once by showAdMobFullAd and reused, so the ad unit id passed on the first call is
	 * the only one ever set.
	 */
	static InterstitialAd _interstitial;
	
	private static com.qq.e.ads.AdView mGDTBannerAD = null;
	
	static com.qq.e.ads.InterstitialAd mGDTInterstitial = null;
	/**
	 * Set by the interstitial listener when an ad arrives and cleared as soon as that ad is shown,
	 * so each loaded ad is shown at most once.
	 */
	static boolean isGDTInterstitialLoaded = false;
	
	/**
	 * Written only by setChartBoost.
	 */
	public static String ChartBoostID = "";
	public static String ChartBoosSignature = "";
	
	public static AppPlatform getAppPlatform() {
		if (s_appPlatform == null) {
			s_appPlatform = new AppPlatform();
		}
		return s_appPlatform;
	}
	
	// Copies the named image from the app's files dir to external storage, then opens a share chooser.
	public static void shareMsg(String activityTitle, final String msgTitle, final String msgText, final String imgName) {
		// The file copy and the share chooser run on a new thread rather than on the calling
		// thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Defaults to the first listed file, so if no file matches imgName that first file
				// is copied and shared instead.
				File share = AppActivity.getContext().getFilesDir().listFiles()[0];
		    	// Names are compared exactly, and the loop stops at the first match.
		    	for (int i = 0; i < AppActivity.getContext().getFilesDir().listFiles().length; i++) {
		    		File share2 = AppActivity.getContext().getFilesDir().listFiles()[i];
					String fName = share2.getName();
					if(fName.equals(imgName)){
						share = share2;
						break;
					}
				}
		    	InputStream is = null;
				try {
					is = new FileInputStream(share);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
		        // The copy goes to the root of external storage under imgName, which overwrites
		        // any file of that name already there.
		        String path = Environment.getExternalStorageDirectory().getPath();
		        File dir = new File(path);
		        if (!dir.exists())
		        {
			        dir.mkdirs();
		        }
		        path = path+"/"+imgName;
		        System.out.println("==========图片地址~==========" + path);
		        FileOutputStream os = null;
		        try {
					os = new FileOutputStream(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Without the copy there is nothing to share.
					try {
						is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					return;
				}
		        byte[] buffer = new byte[2048];
		        int count = 0;
		        try {
					// Copies in 2048-byte chunks until read returns -1 at the end of the stream.
					while((count = is.read(buffer)) > 0){
					    os.write(buffer, 0, count);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
		        try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		        try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	
	 		   // The share points at the external copy through a file Uri, and the message text is
	 		   // sent both as EXTRA_TEXT and under the extra key "Kdescription".
	 		   Intent intent=new Intent(Intent.ACTION_SEND);
			   String typeOfMedia="image/*";
			   File file=new File(path);
	
			   Uri uri = Uri.fromFile(file);
			   intent.setType(typeOfMedia);
			   intent.putExtra(Intent.EXTRA_STREAM, uri);
			   intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
			   intent.putExtra(Intent.EXTRA_TEXT, msgText);
			   intent.putExtra("Kdescription", msgText);
			   // Android requires this flag when an activity is started from a non-Activity
			   // context.
			   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   AppActivity.getContext().startActivity(Intent.createChooser(intent, activityTitle));
			   System.out.println("==========我要分享了哦~==========");
			}
		}).start();
	}
	
	public static RelativeLayout createRelativeLayout(int showpos, Activity activity)
    {
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		// The activity's content view is a FrameLayout, so the layout is placed by FrameLayout params
		// and their gravity.
		FrameLayout.LayoutParams relativeLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The gravity is set after the view is added, and setLayoutParams below reapplies the
		// params so the new gravity takes effect.
		activity.addContentView(relativeLayout, relativeLayoutParam);
		
		// Only BANNER_TYPE_TOP (0) puts it at the top; any other value, such as 1 or 5, puts it at
		// the bottom.
		if (showpos == BANNER_TYPE_TOP){
			relativeLayoutParam.gravity = Gravity.TOP;
		}else{
			relativeLayoutParam.gravity = Gravity.BOTTOM;
		}
		relativeLayout.setLayoutParams(relativeLayoutParam);
		return relativeLayout;
    }
	
	/**
	 * Runs on the UI thread. If a loaded interstitial is ready it is shown; otherwise the
	 * Chartboost fallback runs. In both cases a new request follows, so the next call can find a
	 * loaded ad.
	 */
	static void showAdMobFullAd(final String admobid) {
		   Activity activity = (Activity) Cocos2dxActivity.getContext ();
	       activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        if(_interstitial == null) {
		           _interstitial = new InterstitialAd(Cocos2dxActivity.getContext());
		           _interstitial.setAdUnitId(admobid);
		           com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
		               public void onAdLoaded() {

		               }
		               public void onAdFailedToLoad(int errorCode) {
		
		               }
		           };
		           _interstitial.setAdListener(adListener);
		       }
		
		       if(_interstitial.isLoaded()){
					_interstitial.show();
		       }else {
		    	   AppPlatform.showWithChartBoostAD();
		       }
		       AdRequest adRequest = new AdRequest.Builder()
		       .build();
		
		       // This also runs right after show(), which preloads the ad for the next call.
		       _interstitial.loadAd(adRequest);
			}
	       });
	}
	
	/**
	 * The view is only hidden, not removed, so showAdMobBannerView can make it visible again and
	 * reuse it.
	 */
	static void hiddenAdmobBannerView() {
		Activity activity = (Activity) Cocos2dxActivity.getContext ();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (adMobBannerView != null) {
					adMobBannerView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * The banner is always placed at the bottom, whatever mBannerType is, and the ad unit id is
	 * fixed when the view is first created. Every call issues a new load request.
	 */
	static void showAdMobBannerView(final String admobid, final int mBannerType){
		final Activity activity = (Activity) Cocos2dxActivity.getContext ();
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {	
				if (adMobBannerView==null)
				{	
					adMobBannerView = new AdView(activity);
					adMobBannerView.setAdUnitId(admobid);
			    	adMobBannerView.setAdSize(AdSize.BANNER);
			    	
			    	RelativeLayout relativeLayout = createRelativeLayout(BANNER_TYPE_BOTTOM, activity);
			    	
			        relativeLayout.addView(adMobBannerView);
				}
		           
				adMobBannerView.setVisibility(View.VISIBLE);
				
				AdRequest adRequest;
				adRequest = new AdRequest.Builder()
			       .build();    	
				adMobBannerView.loadAd(adRequest);
			}
		});	
	}
	
	/**
	 * Unlike the other ad calls, this is not posted to the UI thread. The banner always goes at
	 * the bottom, and bannerType is not read.
	 */
	static void showGDTBannerView(final String appid, final String bannerid, final int bannerType) {
		
		if (mGDTBannerAD == null) {
			Activity activity = (Activity) Cocos2dxActivity.getContext ();
			RelativeLayout relativeLayout = createRelativeLayout(BANNER_TYPE_BOTTOM, activity);
			
			mGDTBannerAD = new com.qq.e.ads.AdView(activity, com.qq.e.ads.AdSize.BANNER, appid, bannerid);
			
			relativeLayout.addView(mGDTBannerAD);
		}
		
		com.qq.e.ads.AdRequest adr= new com.qq.e.ads.AdRequest();
		adr.setTestAd(false);
        adr.setRefresh(31);
        // Each call installs a new listener in place of the previous one.
        mGDTBannerAD.setAdListener(new com.qq.e.ads.AdListener() {
			
			@Override
			public void onNoAd() {
			}
			
			@Override
			public void onAdReceiv() {
			}
			
			@Override
			public void onAdExposure() {
			}
			
			@Override
			public void onBannerClosed() {
			}
		});
        mGDTBannerAD.setVisibility(View.VISIBLE);
        mGDTBannerAD.fetchAd(adr);
	}
	
	static void hiddenGDTBannerView() {
		Activity activity = (Activity) Cocos2dxActivity.getContext ();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mGDTBannerAD != null) {
					mGDTBannerAD.setVisibility(View.GONE);
				}			}
		});
	}
	
	
	/**
	 * On the first call it builds the interstitial and its listener. When an ad has been received
	 * it is shown and the flag is cleared; otherwise a load is started and the Chartboost fallback
	 * runs.
	 */
	static void showGDTInterstitial(final String appid, final String interstitialid) {
		final Activity activity = (Activity) Cocos2dxActivity.getContext ();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mGDTInterstitial==null) {
					mGDTInterstitial = new com.qq.e.ads.InterstitialAd(activity, appid, interstitialid);
					mGDTInterstitial.setAdListener(new com.qq.e.ads.InterstitialAdListener() {
						@Override
						public void onFail() {
							System.out.println("GDT FAIL");
						}
						
						@Override
						public void onBack() {
							// Starts loading the next ad as soon as the shown one is dismissed.
							mGDTInterstitial.loadAd();
						}
						
						@Override
						public void onAdReceive() {
							isGDTInterstitialLoaded = true;
						}
					});
				}
				
				if (isGDTInterstitialLoaded) {
					mGDTInterstitial.show();
					isGDTInterstitialLoaded = false;
				} else {
					mGDTInterstitial.loadAd();
					showWithChartBoostAD();
				}
			}
		});
		
	}
	
	/**
	 * It only shows an ad that is already cached, then caches the next one. When nothing is cached
	 * it starts caching, so the first call usually shows nothing and a later call can.
	 */
	static void showWithChartBoostAD() {
		if (Chartboost.sharedChartboost().hasCachedInterstitial()) {
			  Chartboost.sharedChartboost().showInterstitial();
			  Chartboost.sharedChartboost().cacheInterstitial();
		}
		else {
			Chartboost.sharedChartboost().cacheInterstitial();
		}
	}
	
    static void openUrl(String url) {
    	Uri uri = Uri.parse(url);
    	// ACTION_VIEW lets the system pick the app that handles this Uri scheme, such as a browser
    	// for http links.
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	AppActivity.getContext().startActivity(intent);
    }
    
    static void setChartBoost(String cId, String cSignature) {
    	ChartBoostID = cId;
    	ChartBoosSignature = cSignature;
    }
    
    /**
     * Opens a chooser for an email with one fixed recipient and the given subject and body.
     */
    static void emailUs(String title, String text) {
	 	Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		i.putExtra(Intent.EXTRA_TEXT, text);
		Cocos2dxActivity.getContext().startActivity(Intent.createChooser(i, "Sending email..."));
    }
    
    static boolean isInstallApp(String packageName) {
    	boolean installed = false;
    	  PackageManager packageManager = AppActivity.getContext().getPackageManager();
    	        PackageInfo packageInfo = null;
    	        try {
    	            // getPackageInfo throws NameNotFoundException for an unknown package, which
    	            // leaves packageInfo null and makes the result false.
    	            packageInfo = packageManager.getPackageInfo(packageName, 0);
    	        } catch (NameNotFoundException e) {
    	            e.printStackTrace();
    	        }
    	        if (packageInfo == null) {
    	            System.out.println("app " + packageName + " not installed");
    	            installed = false;
    	        } else {
    	            System.out.println("app " + packageName + " installed");
    	            installed = true;
    	        }
    	        return installed;
    }
    
    static void umengAnalysis(String eventId) {
    	// Forwards the event id unchanged to the analytics library.
    	MobclickAgent.onEvent(AppActivity.getContext(), eventId);
    }
    
    /**
     * Implemented in the app's native code, not in Java.
     */
    public static native void nativeConfig();
}
