/*
 * Handles the server's answer about how a phone number should receive its code. Codes 1 and 2
 * re-enable the send button and show the server's message; code 0 with data "mob_sms" and both SDK
 * credentials present switches the activity to SMSSDK and requests the code there, otherwise the
 * backend is asked to send it and the button is disabled. Any other code does nothing, and parse
 * errors are only logged.
 */
package com.rd.login;

import cn.smssdk.SMSSDK;

import com.rd.util.DialogHelper;
import com.rd.http.NameValuePair;
import com.rd.net.ApiClient;
import com.rd.net.MainThreadCallback;
import com.rd.net.JsonResponse;

import org.json.JSONException;

final class SendTypeCallback extends MainThreadCallback {
    /**
     * Captures the activity and the number read at the tap, so the code goes to that number even
     * if the field is edited before the answer arrives.
     */
    final ForgetPwdActivity activity;
    final String phone;

    SendTypeCallback(ForgetPwdActivity activity, String phone)
    {
        super();
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public final void onSuccess(String response)
    {
        try
        {
            JsonResponse jsonResponse = new JsonResponse(response);
            if (1 == jsonResponse.getInt("code"))
            {
                this.activity.sendCodeButton.setEnabled(true);
                DialogHelper.show(this.activity, "", jsonResponse.getString("message"), 1000);
            }
            else if (2 == jsonResponse.getInt("code"))
            {
                this.activity.sendCodeButton.setEnabled(true);
                DialogHelper.show(this.activity, "", jsonResponse.getString("message"), 1000);
            }
            else if (jsonResponse.getInt("code") == 0)
            {
                // "mob_sms" 且短信SDK已配置时，用短信SDK发送验证码
                if (("mob_sms".equals(jsonResponse.getString("data"))) && (ForgetPwdActivity.appKey != null) && (ForgetPwdActivity.appSecret != null))
                {
                    this.activity.useSmsSdk = true;
                }
                else
                {
                    this.activity.useSmsSdk = false;
                }
                if (this.activity.useSmsSdk)
                {
                    SMSSDK.getVerificationCode("86", phone);
                }
                else
                {
                    ApiClient.getWithoutCallback("http://service.example/openapi/user/selectretrieve", new NameValuePair("select", Integer.toString(1)),
                                    new NameValuePair("value", phone));
                    this.activity.sendCodeButton.setEnabled(false);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
