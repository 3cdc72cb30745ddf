package com.game.modifier.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.game.modifier.DaemonApplication;
import com.game.modifier.dialog.AppInfo;
import com.game.modifier.dialog.AppPreferences;
import com.game.modifier.logic.manager.UpgradeListener;
import com.game.modifier.logic.manager.UpgradeManager;
import com.game.modifier.paoku.R;
import com.game.modifier.update.VersionInfo;
import com.drarivik.common.kinfoc.KInfocHelper;

public class UpgradeActivity extends Activity implements MessageListener{
	private static Toast sharedToast = null;
	
    private boolean isResumed = false;
    private UpgradeListener upgradeListener = null;
    private boolean firstCheck = true;
    
    private UpdateCheckPopup upgradeDialog;

    private boolean fromSelfUpdate = false;
    private TextView updateText = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        updateText = (TextView) findViewById(R.id.update_tv);
        if (AppPreferences.getIntValue("fisrt_to_report") == 0) {
            AppPreferences.putIntValue("fisrt_to_report", 1);
            AppPreferences.putLongValue("fisrt_install_day", System.currentTimeMillis());
        }
        KInfocHelper.reportInstall(0, "");
        KInfocHelper.reportLaunch();
        Intent intent = getIntent();
        if (intent != null) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        isResumed = true;
        
        if (UpgradeManager.getInstance().isReadyToInstall()) {
            Message notifyUpdateMsg = Message.obtain();
            notifyUpdateMsg.what = 4;
            MessageDispatcher.getInstance().sendDelayed(notifyUpdateMsg, this);
        } else {
            if (!fromSelfUpdate && firstCheck) {
                firstCheck = false;
                Message message = Message.obtain();
                message.what = 5;
                MessageDispatcher.getInstance().sendDelayed(message, UpgradeActivity.this);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
        unregisterListener();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.setIntent(intent);
        fromSelfUpdate = false;
        handleIntent(intent);
        
    }
    
    private void handleIntent(Intent jumpIntent) {
        String from = null;
        if (jumpIntent != null) {
            from = jumpIntent.getStringExtra("from");
        }
        if (from != null && from.equals("selfUpdNotification")) {
            //更新通知点击！
            Bundle verData = jumpIntent.getBundleExtra("verData");
            fromSelfUpdate = true;
            if (verData != null) {
                VersionInfo data = new VersionInfo(verData);
                Message message = Message.obtain();
                message.obj = data;
                message.what = 1;
                MessageDispatcher.getInstance().sendDelayed(message, UpgradeActivity.this);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
        	case 5:
        		UpgradeManager manager = UpgradeManager.getInstance();
        		if (manager.canUpgrade(1)) {
        			if (upgradeListener == null) {
        				upgradeListener = new UpgradeListener() {
        					@Override
        					public void onUpgradeStateChanged(int state, VersionInfo info) {
        						switch (state) {
        						case 3:
        						case 8:
        							unregisterListener();
        							Message msg = Message.obtain();
        							msg.what = 2;
        							MessageDispatcher.getInstance().send(msg,
        									UpgradeActivity.this);
        							break;
        						
        						case 2:
        							unregisterListener();
        							
        							Message msgEnd = Message.obtain();
        							msgEnd.what = 2;
        							if (info == null) {
        								MessageDispatcher.getInstance().send(msgEnd, UpgradeActivity.this);
        							} else {
        								if (info.getUpdateFlags() == 0) {
        									MessageDispatcher.getInstance().send(msgEnd, UpgradeActivity.this);
        								} else {
        									if (info.getVersionCode() <= AppInfo.getInfo(UpgradeActivity.this).versionCode) {
        										MessageDispatcher.getInstance().send(msgEnd, UpgradeActivity.this);
        									}  else if (AppPreferences.isHomeSelfUpdateToday() && info.getUpForce() != 1) {
        									    MessageDispatcher.getInstance().send(msgEnd, UpgradeActivity.this);
                                            } else {
        										Message message = Message.obtain();
        										message.obj = info;
        										message.what = 1;
        										MessageDispatcher.getInstance().send(message, UpgradeActivity.this);
        									}
        								}
        							}
        							break;
        						}
        					}

        					@Override
        					public int getCurrentState() {
        						return 1;
        					}
        					
        				};
        			}
        			UpgradeManager.setListener(upgradeListener);
        			manager.requestUpgradeInfo(upgradeListener.getCurrentState());
        		} else {
        			returnToMain();
        		}
        		break;
        	
        	case 0:
        		if (isResumed && !isFinishing()) {
                    if (upgradeDialog == null) {
                        upgradeDialog = new UpdateCheckPopup(this);
                    }
                    upgradeDialog.showPopup();
                }
                // fall through
        	case 1:
        		if (updateText != null) {
                    updateText.setText(R.string.updating);
                }
        		VersionInfo data = (VersionInfo) msg.obj;
                if (isResumed && !isFinishing()) {
                    if (upgradeDialog == null) {
                        upgradeDialog = new UpdateCheckPopup(this);
                    }
                    upgradeDialog.showUpdateInfo(data, this);
                    AppPreferences.setHomeSelfUpdateTime(System.currentTimeMillis());
                }
                break;
            case 4:
                if (updateText != null) {
                    updateText.setText(R.string.updating);
                }
                if (isResumed && !isFinishing()) {
                    if (upgradeDialog == null) {
                        upgradeDialog = new UpdateCheckPopup(this);
                    }
                    VersionInfo versionInfo = UpgradeManager.getInstance().getUpgradeInfo();
                    upgradeDialog.showForceDownload(versionInfo, this, true);
                }
                break;
        	case 3:
        		finish();
        		break;
        	case 2:
        		returnToMain();
        		break;
        }
	}
	
	public static void showToast(String msg, int duration) {
		if (sharedToast != null) {
			sharedToast.setText(msg);
			sharedToast.setDuration(duration);
		} else {
			sharedToast = Toast.makeText(DaemonApplication.appContext, msg, duration);
		}
		if (sharedToast != null) {
			sharedToast.show();
		}
		
	}
	
	/**
	 * 显示升级通知的Toast。
	 */
	public static void showUpgradeNotice() {
		if (sharedToast != null) {
			sharedToast.setText(DaemonApplication.appContext.getString(R.string.sjk_upgrade_notify));
			sharedToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			sharedToast = Toast.makeText(DaemonApplication.appContext,
					R.string.sjk_upgrade_notify, Toast.LENGTH_SHORT);
		}
		if (sharedToast != null) {
            sharedToast.show();
        }
		
	}
	
	final void unregisterListener() {
        if (upgradeListener != null) {
            UpgradeManager.removeListener(upgradeListener);
            upgradeListener = null;
        }
    }
    
    private void returnToMain() {
    	Intent intent = new Intent(DaemonApplication.appContext, MainActivity.class);
    	startActivity(intent);
    	finish();
    }
}
