/*
 * Shows the device-management screen for the vehicle held in Currency.myLocationListBean. On open
 * it asks the server for the device's command set on a background thread and loads the saved
 * alarm-push switch. Most order buttons open a sub-screen only when the vehicle's state is 1, and
 * otherwise show a toast. Power cut and power connect need a password the first time: the dialog
 * posts handler message 1, and a passed check sends the command picked by presPos. sendElecOrder
 * then posts message 11 to log the command, while the push toggles post message 0 after DELAY_TIME
 * to close the loading dialog.
 */
package com.sytetor.anbattery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.sytetor.anbattery.entity.CommandResponse;
import com.sytetor.anbattery.entity.K100B;
import com.sytetor.anbattery.entity.PostCommand;
import com.sytetor.anbattery.order.CenterNubActivity;
import com.sytetor.anbattery.order.CrawlActivity;
import com.sytetor.anbattery.order.LowPowerActivity;
import com.sytetor.anbattery.order.MoreSpeedActivity;
import com.sytetor.anbattery.order.MoveActivity;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.NoPowerActivity;
import com.sytetor.anbattery.order.OilContralActivity;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.order.ShkActivity;
import com.sytetor.anbattery.order.SosActivity;
import com.sytetor.anbattery.order.TimeOilActivity;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.DialogHelper;
import com.sytetor.anbattery.util.SharePreferenceHelper;
import com.sytetor.anbattery.util.ToastUtil;
import com.sytetor.anbattery.view.VehicleListFragment;
import com.sytetor.anbattery.warn.WarnListIemiActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ManagementActivity extends BaseActivity {
    /**
     * Mirrors the saved push switch: getState loads it in onCreate, and saveState writes it after
     * every toggle.
     */
    private boolean check = false;//默认 关闭
    public Dialog dialog;
    /**
     * Becomes true once the server accepts the password, so later power presses skip the dialog;
     * onBackFinish clears it, and a new activity instance starts at false.
     */
    private boolean havenEnter = false;
    /**
     * Read when the activity instance is built; openPush and closePush call receiveWarn and
     * cutOffWarn on it.
     */
    FunctionActivity activity = FunctionActivity.instance;
    /**
     * Milliseconds before handler message 0 closes the loading dialog and shows the result toast.
     */
    private long DELAY_TIME = 3000;
    /**
     * Set by the power button before any password dialog, so that the command sent after the later
     * password check matches the button pressed.
     */
    private int presPos = 0;//1 断开电源  0 连接电源
    private EditText dialog_edit_pass;
    private View passwordView;
    private AlertDialog dialog_pass;
    /**
     * Copied from the dialog's EditText when confirm is pressed, and read by handler message 1.
     */
    private String passWord;
    /**
     * Set by sendElec and resetEqupment. Handler message 11 reads it to build the PostCommand record.
     */
    private String commId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management);
        TextView title = (TextView) findViewById(R.id.aabattery_title);
        title.setText(R.string.man_gl);
        ImageView imageView_right = (ImageView) findViewById(R.id.aabattery_right_title);
        imageView_right.setImageResource(R.drawable.tuisong_kaiguan_icon);
        imageView_right.setVisibility(View.GONE);
        ImageView imageView_finish = (ImageView) findViewById(R.id.aabattery_finish);
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManagementActivity.this.onBackFinish();
            }
        });
        //获取设备命令
        if (Currency.myLocationListBean!=null){
            Map<Object,Object> map = new HashMap<>();
            map.put("terminalID",Currency.myLocationListBean.getTerminalID());
            map.put("deviceProtocol",Currency.myLocationListBean.getLocation().getDeviceProtocol());
            // The body is JSON with only terminalID and deviceProtocol, for example
            // {"terminalID":"…","deviceProtocol":"…"}.
            final String obj = new Gson().toJson(map);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    NewHttpUtils.findCommand(obj, ManagementActivity.this, new ResponseCallback() {
                        @Override
                        public void TaskCallBack(Object object) {
                            // The reply text is parsed into K100B and kept in the shared
                            // Currency.myKORDERBEN; a failure leaves that field as it was.
                            Currency.myKORDERBEN = JSONObject.parseObject(object.toString(), K100B.class);
                        }

                        @Override
                        public void FailCallBack(Object object) {

                        }
                    });
                }
            });
            thread.start();
        }


        imageView_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Currency.OIL_WARN = false;
                startActivity(new Intent(ManagementActivity.this,OilContralActivity.class));
            }
        });
        // Needs Currency.myLoginDataBean to be set, because the key is built from its terminal and
        // user id.
        getState();
    }

    //回退监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // onBackFinish runs first, then the key event still goes on to the default handling.
            onBackFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击后退的处理
     */
    private void onBackFinish() {
        // When the screen was opened from the vehicle list, the flag is cleared and the list is
        // started again with a custom transition before this screen finishes.
        if (Currency.COME_FROM_VEH) {
            Currency.COME_FROM_VEH = false;
            startActivity(new Intent(this, VehicleListFragment.class));
            overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
        }
        havenEnter = false;
        finish();
    }

    /**
     * 断电指令
     *
     * @param view
     */
    public void breakOffElecOrder(View view) {
        // Same gate as the other alarm-order buttons: there must be a selected vehicle and its
        // state must be 1, otherwise only the veh_sbfszl toast shows.
        if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
            startActivity(new Intent(this, NoPowerActivity.class));
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
        }
    }

    /**
     * 震动报警
     *
     * @param view
     */
    public void shakWarnOrder(View view) {
        if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
            startActivity(new Intent(this, ShkActivity.class));
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
        }
    }

    /**
     * SOS 报警
     *
     * @param view
     */
    public void sosWarnOrder(View view) {
        if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
            startActivity(new Intent(this, SosActivity.class));
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
        }
    }

    /**
     * 中心号码
     *
     * @param view
     */
    public void centerWarnOrder(View view) {
        if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
            startActivity(new Intent(this, CenterNubActivity.class));
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
        }
    }

    /**
     * 拖动报警
     *
     * @param view
     */
    public void crawWarnOrder(View view) {
        if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
            startActivity(new Intent(this, CrawlActivity.class));
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
        }
    }

    /**
     * 超速报警
     *
     * @param view
     */
    public void moreSpeedWarnOrder(View view) {
        if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
            startActivity(new Intent(this, MoreSpeedActivity.class));
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
        }
    }

    /**
     * 低电报警
     *
     * @param view
     */
    public void lowElecWarnOrder(View view) {
        if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
            startActivity(new Intent(this, LowPowerActivity.class));
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
        }
    }

    /**
     * 位移报警
     *
     * @param view
     */
    public void moveWarnOrder(View view) {
        if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
            startActivity(new Intent(this, MoveActivity.class));
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
        }
    }

    /**
     * 查询当前报警列表
     *
     * @param view
     */
    public void findWarnInfo(View view) {
        // Unlike the order buttons, this one and timeWarnInfo open their screens with no
        // vehicle-state check.
        startActivity(new Intent(this, WarnListIemiActivity.class));
    }

    //定时油电控制
    public void timeWarnInfo(View view) {
        startActivity(new Intent(this, TimeOilActivity.class));
    }

    /**
     * 开启推送
     *
     * @param view
     */
    public void openPush(View view) {
        // When push is already on, only a toast shows and no request is made.
        if (check) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.man_bjydk));
        } else {//打开状态
            // The loading dialog is built on the first toggle; later toggles show the same
            // instance again.
            if (dialog == null) {
                dialog = DialogHelper.createLoadingDialog(ManagementActivity.this, getResources().getString(R.string.man_szz));
            } else {
                dialog.show();
            }
            activity.receiveWarn(Currency.myLoginDataBean.getData().getTerminalID(), Currency.myLoginDataBean.getData().getUser_id());
            // The switch is flipped and saved right away. Message 0 then closes the dialog and
            // shows man_szcg after 3 s, whatever receiveWarn does.
            check = true;
            saveState();
            handler.sendEmptyMessageDelayed(0, DELAY_TIME);
        }
    }

    /**
     * 关闭推送
     *
     * @param view
     */
    public void closePush(View view) {
        if (check) {
            if (dialog == null) {
                dialog = DialogHelper.createLoadingDialog(ManagementActivity.this, getResources().getString(R.string.man_szz));
            } else {
                dialog.show();
            }
            // Mirrors openPush: stop receiving, save false, and close the dialog after the same
            // delay.
            activity.cutOffWarn();
            check = false;
            saveState();
            handler.sendEmptyMessageDelayed(0, DELAY_TIME);
        } else {//关闭状态
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.man_bjygb));
        }
    }

    /**
     * 断开电源
     *
     * @param view
     */
    public void cutOffElec(View view) {
        // presPos must be set before the branch, because the password path reads it only after the
        // server replies.
        presPos = 1;
        if (havenEnter) {
            if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
                sendElec();
            } else {
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
            }
        } else {
            // Not yet verified: the command is sent from handler message 1 once the password check
            // passes.
            showPassDialog();
        }
    }

    /**
     * 发送断开或连接电源命令
     */
    private void sendElec() {
        // Every caller has checked that myLocationListBean is non-null with state 1.
        if (presPos == 1) {
            Map<Object,Object> map = new HashMap<>();
            commId = "BRELAY,1#";//断开电源
            map.put("terminalID",Currency.myLocationListBean.getTerminalID());
            map.put("deviceProtocol",Currency.myLocationListBean.getLocation().getDeviceProtocol());
            map.put("content",commId);
            sendElecOrder(new Gson().toJson(map));
        } else {
            Map<Object,Object> map = new HashMap<>();
            commId = "BRELAY,0#";//连接电源
            map.put("terminalID",Currency.myLocationListBean.getTerminalID());
            map.put("deviceProtocol",Currency.myLocationListBean.getLocation().getDeviceProtocol());
            map.put("content",commId);
            sendElecOrder(new Gson().toJson(map));
        }
    }

    /**
     * 设备复位
     */
    public void resetEqupment(View view) {
        // Reset sets commId too, so the record of message 11 names this command.
        if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
            // Reset needs the online state but no password, unlike cut and connect.
            Map<Object,Object> map = new HashMap<>();
            commId = "RESET#";//复位
            map.put("terminalID",Currency.myLocationListBean.getTerminalID());
            map.put("deviceProtocol",Currency.myLocationListBean.getLocation().getDeviceProtocol());
            map.put("content",commId);
            sendElecOrder(new Gson().toJson(map));
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
        }
    }

    /**
     * 连接电源
     *
     * @param view
     */
    public void connectElec(View view) {
        // Counterpart of cutOffElec, with presPos 0 so that sendElec picks the connect command.
        presPos = 0;
        if (havenEnter) {
            if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
                sendElec();
            } else {
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
            }
        } else {
            showPassDialog();
        }
    }

    public void sendElecOrder(String order) {
        NewHttpUtils.sendOrder(order, this, new ResponseCallback() {
            @Override
            public void TaskCallBack(Object object) {
                // Kept in a field so that handler message 11 can include the device's reply in the
                // log record.
                commandResponse = (CommandResponse) object;
                String data = commandResponse.getContent();
                if (data != null) {
                    // The reply counts as success if it contains any of these substrings, for
                    // example "command will be executed" through "will". A reply such as "Timeout"
                    // with a capital T matches neither list and shows the failure toast.
                    if (data.contains("OK") || data.contains("ok") || data.contains("will") || data.contains("success") || data.contains("Success") || data.contains("successfully") || data.contains("Already")) {
                        Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
                    } else if (data.contains("timeout")) {
                        Toast.makeText(getApplicationContext(), "请求超时", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
                }
                //执行post命令
                Message message = new Message();
                message.what = 11;
                handler.sendMessage(message);
            }
            @Override
            public void FailCallBack(Object object) {
                Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 保存状态
     */
    private void saveState() {
        // The key joins terminal id and user id with a colon, for example terminal 123 and user 7
        // give "123:7", so each device and user pair keeps its own switch.
        SharePreferenceHelper.putBooleanValue(this, Currency.myLoginDataBean.getData().getTerminalID() + ":" + Currency.myLoginDataBean.getData().getUser_id(), check);
    }

    private boolean getState() {
        // Reads the same key as saveState and defaults to false when nothing has been saved.
        check = SharePreferenceHelper.getSharedPreferences(this).getBoolean(Currency.myLoginDataBean.getData().getTerminalID() + ":" + Currency.myLoginDataBean.getData().getUser_id(), false);
        return check;
    }

    private CommandResponse commandResponse;//设置命令
    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the activity. Message 1 checks the password, 11 logs a command, and any other
     * value closes the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (Currency.myLocationListBean == null) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.veh_sbfszl));
                    return;
                }
                NewHttpUtils.checkPassword(passWord, Currency.myLocationListBean.getTerminalID(),
                        ManagementActivity.this.getApplicationContext(), new ResponseCallback() {
                            @Override
                            public void TaskCallBack(Object object) {
                                // The reply is cast to String and counts as a pass if it contains
                                // "true". The dialog is dismissed only then, so a wrong password
                                // leaves it open for another try.
                                if (((String) object).contains("true")) {
                                    havenEnter = true;
                                    ToastUtil.showToast(getApplicationContext(), getString(R.string.man_yzcg));
                                    if (dialog_pass != null) {
                                        if (dialog_pass.isShowing()) {
                                            dialog_pass.dismiss();
                                        }
                                    }
                                    // Sends the command chosen by the presPos value that the
                                    // cutOffElec or connectElec press set, as they do, only to an
                                    // online vehicle.
                                    if (Currency.myLocationListBean != null && Currency.myLocationListBean.getState() == 1) {
                                        sendElec();
                                    } else {
                                        ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.veh_sbfszl));
                                    }
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), getString(R.string.man_mmcw));
                                }
                            }

                            @Override
                            public void FailCallBack(Object object) {
                                ToastUtil.showToast(getApplicationContext(), getString(R.string.man_mmcw));
                            }
                        });
            } else if (msg.what == 11) {
                if (commandResponse != null) {
                    Log.e("commandResponse", commandResponse.toString());
                    // commId holds whatever sendElec or resetEqupment set last; the device's reply
                    // text is added only when a response was stored.
                    PostCommand command = new PostCommand(Currency.myLocationListBean.getTerminalID(), commId,
                            Currency.myLoginDataBean.getData().getUsername(), commandResponse.getContent());
                    NewHttpUtils.postCommand(new Gson().toJson(command), ManagementActivity.this, null);
                } else {
                    Log.e("commandResponse", "no commandResponse");
                    PostCommand command = new PostCommand(Currency.myLocationListBean.getTerminalID(), commId,
                            Currency.myLoginDataBean.getData().getUsername());
                    NewHttpUtils.postCommand(new Gson().toJson(command), ManagementActivity.this, null);
                }
                // Cleared so that a later message 11 without a fresh response does not log stale
                // reply text.
                commandResponse = null;
            } else {
                // Handles message 0 from the push toggles, and any other value not matched above.
                if (dialog != null) {
                    DialogHelper.closeDialog(dialog);
                }
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.man_szcg));
            }
        }
    };

    /**
     * 显示密码dialog
     */
    private void showPassDialog() {
        // Built once and reused, so the EditText keeps the text typed the last time the dialog was
        // shown.
        if (dialog_pass == null) {
            dialog_pass = new AlertDialog.Builder(this).create();
            passwordView = LayoutInflater.from(this).inflate(R.layout.dialog_pass, null);
            dialog_edit_pass = (EditText) passwordView.findViewById(R.id.dialog_edit_pass);
            Button button_pass_cancel = (Button) passwordView.findViewById(R.id.button_pass_cancel);
            Button button_pass_sure = (Button) passwordView.findViewById(R.id.button_pass_sure);
            button_pass_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm does not dismiss the dialog itself; handler message 1 does that only
                    // after a passed check.
                    passWord = dialog_edit_pass.getText().toString();
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });
            button_pass_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_pass.dismiss();
                }
            });
            dialog_pass.setView(passwordView);
            dialog_pass.show();
        } else {
            dialog_pass.show();
        }
    }
}
