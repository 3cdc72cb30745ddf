package com.game.modifier.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.modifier.dialog.AppPreferences;
import com.game.modifier.dialog.NoGameDialog;
import com.game.modifier.dialog.StringUtil;
import com.game.modifier.logic.PetStats;
import com.game.modifier.logic.manager.MonitorManager;
import com.game.modifier.logic.manager.RequestManager;
import com.game.modifier.logic.manager.ResponseListener;
import com.game.modifier.net.Response;
import com.game.modifier.paoku.R;
import com.drarivik.common.kinfoc.KInfocHelper;

import java.util.HashMap;

public class MainActivity extends Activity implements ResponseListener, MessageListener {
    private Button startButton;
    private RelativeLayout contentLayout;
    Button reduceDashButton;
    Button increaseDashButton;
    TextView dashTimeText;
    Button reduceGiantButton;
    Button increaseGiantButton;
    TextView giantTimeText;
    Button reduceMagnetButton;
    Button increaseMagnetButton;
    TextView magnetTimeText;
    PetStats petStats;
    private TextView loadingText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        contentLayout = (RelativeLayout)findViewById(R.id.content_layout);
        startButton = (Button)findViewById(R.id.start_game_btn);
        contentLayout.setVisibility(View.INVISIBLE);
        
        TextView tip1 = (TextView)findViewById(R.id.tip1);
        tip1.setText(Html.fromHtml(getResources().getString(R.string.tip1)));  
        
        petStats = new PetStats();
    	
        reduceDashButton = (Button)findViewById(R.id.reduce_btn_1);
        increaseDashButton = (Button)findViewById(R.id.increase_btn_1);
        dashTimeText = (TextView)findViewById(R.id.time1);
        petStats.dashTime = AppPreferences.getDashTime();
        dashTimeText.setText(petStats.dashTime +"秒");
    	bindClickListener(increaseDashButton);
    	bindClickListener(reduceDashButton);
    	
    	reduceGiantButton = (Button)findViewById(R.id.reduce_btn_2);
        increaseGiantButton = (Button)findViewById(R.id.increase_btn_2);
        giantTimeText = (TextView)findViewById(R.id.time2);
        petStats.giantTime = AppPreferences.getGiantTime();
        giantTimeText.setText(petStats.giantTime +"秒");
    	bindClickListener(increaseGiantButton);
    	bindClickListener(reduceGiantButton);
    	
    	reduceMagnetButton = (Button)findViewById(R.id.reduce_btn_3);
        increaseMagnetButton = (Button)findViewById(R.id.increase_btn_3);
        magnetTimeText = (TextView)findViewById(R.id.time3);
        petStats.magnetTime = AppPreferences.getMagnetTime();
        magnetTimeText.setText(petStats.magnetTime +"秒");
    	bindClickListener(increaseMagnetButton);
    	bindClickListener(reduceMagnetButton);
    	
        this.progressBar = (ProgressBar)this.findViewById(R.id.pb);
        this.loadingText = (TextView)this.findViewById(R.id.loading);
        this.progressBar.setVisibility(View.VISIBLE);
        this.loadingText.setVisibility(View.VISIBLE);
        
        if (isTargetInstalled()) {
            if ((this.contentLayout != null) && (this.loadingText != null)
                    && (this.progressBar != null)) {
            	this.loadingText.setVisibility(View.INVISIBLE);
                this.progressBar.setVisibility(View.INVISIBLE);
                this.contentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            KInfocHelper.reportInstall(1, "");
            Dialog dialog = NoGameDialog.create(this);
            if (dialog != null) {
                dialog.show();
            }
        }
        
        startButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				KInfocHelper.reportInstall(2, "com.tencent.pao");
				MonitorManager.getInstance().startMonitorService("com.tencent.pao");
				if(MonitorManager.getInstance().hasPetInfo("com.tencent.pao")){
					launchApp(MainActivity.this, "com.tencent.pao");
					Toast.makeText(MainActivity.this, R.string.speed_success, Toast.LENGTH_LONG).show();
					MonitorManager.getInstance().requestTask("com.tencent.pao",petStats);
				}else{
					MonitorManager.getInstance().registerListener("com.tencent.pao",petStats);
					launchApp(MainActivity.this, "com.tencent.pao");
					Toast.makeText(MainActivity.this, R.string.speed_success, Toast.LENGTH_LONG).show();
				}
			}
        	
        });
    }
    
    private void bindClickListener(Button btn){
    	if(btn != null){
    		btn.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View view) {
					if(view == increaseDashButton){
						if(petStats.setDashTime(petStats.dashTime+1)){
							dashTimeText.setText(petStats.dashTime+"秒");
							AppPreferences.setDashTime(petStats.dashTime);
						}
					}else if(view == increaseGiantButton){
						if(petStats.setGiantTime(petStats.giantTime+1)){
							giantTimeText.setText(petStats.giantTime+"秒");
							AppPreferences.setGiantTime(petStats.giantTime);
						}
					}else if(view == increaseMagnetButton){
						if(petStats.setMagnetTime(petStats.magnetTime+1)){
							magnetTimeText.setText(petStats.magnetTime+"秒");
							AppPreferences.setMagnetTime(petStats.magnetTime);
						}
					}else if(view == reduceDashButton){
						if(petStats.setDashTime(petStats.dashTime-1)){
							dashTimeText.setText(petStats.dashTime+"秒");
							AppPreferences.setDashTime(petStats.dashTime);
						}
					}else if(view == reduceGiantButton){
						if(petStats.setGiantTime(petStats.giantTime-1)){
							giantTimeText.setText(petStats.giantTime+"秒");
							AppPreferences.setGiantTime(petStats.giantTime);
						}
					}else if(view == reduceMagnetButton){
						if(petStats.setMagnetTime(petStats.magnetTime-1)){
							magnetTimeText.setText(petStats.magnetTime+"秒");
							AppPreferences.setMagnetTime(petStats.magnetTime);
						}
					}
    			}
    		});
    	}
    }
    
    private boolean isTargetInstalled() {
        boolean targetInstalled = false;
        PackageManager pm = this.getPackageManager();
        if (pm != null) {
            PackageInfo info = null;
            try {
                info = pm.getPackageInfo("com.tencent.pao", 0);
            } catch (Exception e) {
            }
            targetInstalled = info != null;
        }
        return targetInstalled;
    }

    @Override
    public void onMessage(Message message) {
        switch(message.what){
        case 1:
            String url = this.getResources().getString(R.string.get_downloadurl);
            if ((this.contentLayout != null) && (this.loadingText != null)
                    && (this.progressBar != null)) {
                if (!StringUtil.isBlank(url)) {
                	this.loadingText.setText(url);
                }
                this.loadingText.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
                this.contentLayout.setVisibility(View.INVISIBLE);
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("id", Integer.valueOf(0));
            params.put("pkname", "com.tencent.pao");
            params.put("signaturesha1", "");
            RequestManager.getInstance().enqueue(this, 4, params);
            break;
        }
    }


    @Override
    public void onResponse(int requestCode, Response resp) {
        if (resp.getCode() == Response.ResponseCode.Succeed) {
            if (resp.getData() != null) {
            	if (!openUrl(this,(String) resp.getData())) {
            		Toast.makeText(this, R.string.get_downloadurl_fail, Toast.LENGTH_LONG).show();
            	}
            } else {
            	Toast.makeText(this, R.string.get_downloadurl_fail, Toast.LENGTH_LONG).show();
            }
        }else{
        	Toast.makeText(this, R.string.get_downloadurl_fail, Toast.LENGTH_LONG).show();
        }
        this.finish();
    }

    private static void launchApp(MainActivity activity, String packageName) {
        PackageManager pm;
        try {
            pm = activity.getPackageManager();
            if (pm == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        Intent defaultIntent = pm.getLaunchIntentForPackage(packageName);
        if (defaultIntent != null) {
            Intent launchIntent = new Intent();
            launchIntent.setComponent(defaultIntent.getComponent());
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            activity.startActivity(launchIntent);
        }
    }
    
    private static boolean openUrl(Context context, String url) {
        boolean openSuccess = false;
        if (context != null) {
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    openSuccess = true;
                }
            } catch (Exception e) {
            }
        }
        return openSuccess;
    }
}
