/*
 * Changes the user's password. Tapping OK checks the old, new and repeated fields in order, stops
 * at the first problem with a shake animation and toast, and otherwise runs an AsyncTask. The task
 * calls EmployeeService.motifyPassword in the background, then on the main thread dismisses the
 * progress dialog, saves a hash of the new password to the "loginvalue" preferences when the reply
 * reports success, and always shows the reply text.
 */
package com.dortalio.kqtong.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.util.Encrypt;
import com.dortalio.webservice.EmployeeService;

public class OfficeUserPassword extends BaseActivityForOneButton {

    EditText old, newPassword, again;
    ProgressDialog dialog;

    @Override
    public void findView() {
        setContentView(R.layout.office_usermotifypassword);
        old = (EditText) findViewById(R.id.office_usermotifypassword_old);
        newPassword = (EditText) findViewById(R.id.office_usermotifypassword_new);
        again = (EditText) findViewById(R.id.office_usermotifypassword_again);
        super.findView();
    }

    @Override
    public void setListenner() {

        super.setListenner();
    }

    @Override
    public void initData() {
        super.initData();
        title.setText("修改密码");
    }

    @Override
    public void onClick(View v) {

        // The base handler runs first for every click; only the OK button gets extra handling.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.top_one_button__ok:
                Animation shake;
                // Each failed check breaks out of the switch, so only the first failing field is
                // flagged. For example, with old and new both empty, only "old" shakes.
                if (old.getText().toString().equals("")) {
                    shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    old.startAnimation(shake);
                    showToast("请输入旧密码");
                    break;
                }
                if (newPassword.getText().toString().equals("")) {
                    shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    newPassword.startAnimation(shake);
                    showToast("新密码不能为空");
                    break;
                }
                if (again.getText().toString().equals("")) {
                    shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    again.startAnimation(shake);
                    showToast("重复密码不能为空");
                    break;
                }
                // Both fields shake because either one could be the wrong one.
                if (!again.getText().toString().equals(newPassword.getText().toString())) {
                    shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    again.startAnimation(shake);
                    newPassword.startAnimation(shake);
                    showToast("两次密码不一致");
                    break;
                }
                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {

                        // The old password is sent hashed with Encrypt.MD5, and the new one is
                        // sent as typed.
                        String str = EmployeeService.getInstance(opcAplication).motifyPassword(
                                Encrypt.MD5(old.getText().toString()), newPassword.getText().toString());
                        return str;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // Safe to dismiss here because onPreExecute always creates the dialog
                        // before the task runs.
                        dialog.dismiss();
                        // Success is detected by the reply containing "成功"; any other reply is
                        // only shown as a toast.
                        if (result.contains("成功")) {
                            SharedPreferences pre = getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
                            // Stores Encrypt.Md5Encrypt of the new password, not Encrypt.MD5.
                            // commit writes synchronously on the main thread.
                            pre.edit()
                                    .putString("password", Encrypt.Md5Encrypt(newPassword.getText().toString()))
                                    .commit();
                        }

                        showToast(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Created lazily and reused across repeated OK taps.
                        if (dialog == null) {
                            dialog = new ProgressDialog(OfficeUserPassword.this);
                        }
                        dialog.setMessage("请稍等...");
                        dialog.show();
                    }
                };
                task.execute();
                break;
            default:
                break;
        }
    }


}
