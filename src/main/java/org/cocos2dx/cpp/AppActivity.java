/*
 * Starts the game's activity: the engine base runs its own onCreate first, then Umeng is set up as
 * a phone with no push secret.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App key and channel come from the manifest's UMENG_APPKEY and UMENG_CHANNEL.
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
	}
}
