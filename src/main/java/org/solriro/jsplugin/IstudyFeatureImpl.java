/*
 * Exposes native features to JavaScript running in a DCloud webview. Each public method takes the
 * calling IWebview and a JSONArray whose arguments are read by position. Methods that return a
 * String answer at once through JSUtil.wrapJsVar; the void methods and upload answer later through
 * JSUtil.execCallback, using a callback id taken from the arguments. The features are request
 * headers, RSA and MD5 helpers, image upload, device info, payment, push registration, and local
 * stores of push and IM messages. Listeners added for push and IM messages live in the shared
 * PushManager and WebviewHandlerRegistry singletons and outlive the call. Each listener drops
 * itself once its webview is gone or its callback id is empty, and addOrUpdateIMMessage feeds the
 * IM handlers.
 */
package org.solriro.jsplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.tencent.android.tpush.XGPushManager;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.solriro.bean.CaptureDevice;
import org.solriro.bean.IMMessage;
import org.solriro.bean.Session;
import org.solriro.bean.XGCustomMessageData;
import org.solriro.device.DeviceInfoProvider;
import org.solriro.pay.AlipayPay;
import org.solriro.pay.PayCallback;
import org.solriro.pay.WechatPay;
import org.solriro.security.HttpRequestBuilder;
import org.solriro.security.Md5Util;
import org.solriro.security.RsaCrypto;
import org.solriro.message.IMMessageDao;
import org.solriro.message.WebviewHandler;
import org.solriro.message.WebviewHandlerRegistry;
import org.solriro.share.ShareHelper;
import org.solriro.share.ShareResultListener;
import org.solriro.share.ShareTypes;
import org.solriro.student.ZuTingApp;
import org.solriro.upload.UploadService;
import org.solriro.upload.UploadTask;
import org.solriro.util.ActivityStack;
import org.solriro.util.BitmapCompressor;
import org.solriro.util.JsonUtils;
import org.solriro.widget.base.BaseActivity;
import org.solriro.xg.MessageCallback;
import org.solriro.xg.PushManager;
import org.solriro.xg.WebviewOperateCallback;
import org.solriro.xg.XGMessageDao;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state beyond the TAG constant, so every call works only on its arguments
 * and on shared singletons.
 */
public class IstudyFeatureImpl extends StandardFeature {

    private static final String TAG = "IstudyFeatureImpl";

    /**
     * Left empty, so no setup happens at start; the singletons used below are reached on demand in
     * each call.
     */
    @Override
    public void onStart(Context activity, Bundle savedInstanceState, String[] pluginNames) {
    }

    /**
     * 生成请求头信息
     *
     * @param array   请求参数：Object(session, path, headers, params)
     * @return JSON格式的请求信息
     */
    public String getHeader(IWebview webview, JSONArray array) {
        // optJSONObject gives null when index 0 is missing or not an object. In that case path
        // stays "" and the session and both maps stay null, and they are passed to
        // HttpRequestBuilder.build as is.
        JSONObject args = array.optJSONObject(0);
        String path = "";
        Session session = null;
        HashMap<String, String> headersMap = null;
        HashMap<String, String> paramsMap = null;
        if(null != args) {
            path = args.optString("path");
            try {
                // optString returns the text of the value, so the session may arrive as a JSON
                // string or as a nested object. If parsing throws, session stays null and the
                // headers are still built.
                session = JsonUtils.fromJson(args.optString("session"), Session.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            headersMap = JsonUtils.toStringMap(args.optJSONObject("headers"));
            paramsMap = JsonUtils.toStringMap(args.optJSONObject("params"));
        }
        // Converts the built request to a JSONObject and returns it synchronously as a JS value,
        // with no callback.
        return JSUtil.wrapJsVar(JsonUtils.toJsonObject(HttpRequestBuilder.build(session, path, headersMap, paramsMap)));
    }

    /**
     * 分享链接
     *
     * @param array   请求参数：String(callback), Object(type, title, content, thumb, link)
     * 回调JSON格式：{"result", "type", "code", "message"}，result!=0失败，必须检测result的值
     */
    public void shareLink(IWebview webview, JSONArray array) {
        // optString returns "" when index 0 is absent, so the callback is then fired with an empty
        // id.
        String callbackId = array.optString(0);
        JSONObject shareParam = array.optJSONObject(1);
        if (null != shareParam){
            ShareTypes.ShareType shareType = ShareTypes.ShareType.UNKNOWN;
            // Maps the numeric type 1 to 6 onto a share type, so 5 becomes WECHAT. A missing type
            // (default 0) or any other number leaves UNKNOWN, and the share is still attempted
            // with it.
            switch (shareParam.optInt("type", 0)){
                case 1:
                    shareType = ShareTypes.ShareType.LINK;
                    break;
                case 2:
                    shareType = ShareTypes.ShareType.QRCODE;
                    break;
                case 3:
                    shareType = ShareTypes.ShareType.QQ;
                    break;
                case 4:
                    shareType = ShareTypes.ShareType.QQZONE;
                    break;
                case 5:
                    shareType = ShareTypes.ShareType.WECHAT;
                    break;
                case 6:
                    shareType = ShareTypes.ShareType.WECIRCLE;
                    break;
            }
            String title = shareParam.optString("title");
            String content = shareParam.optString("content");
            String thumb = shareParam.optString("thumb");
            String link = shareParam.optString("link");
            // The share runs on the activity at the top of ActivityStack, which must be a
            // BaseActivity for the cast to hold. ShareResultListener gets the webview, callback id
            // and type, and reports the outcome back to JS later.
            ShareHelper.share((BaseActivity) ActivityStack.getInstance().topActivity(),
                    shareType, title, content, thumb, link,
                    new ShareResultListener(webview, callbackId, shareType));
        } else {
            // Without a parameter object, the call fails straight away through the callback with
            // result 1 and code 10001, and no share is started.
            JSONObject result = new JSONObject();
            try {
                result.putOpt("result", 1);
                result.putOpt("type", ShareTypes.ShareType.UNKNOWN.getValue());
                result.putOpt("code", 10001);
                result.putOpt("message", "failed, wrong argument");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The final false marks the callback as not kept, so this id gets just this one
            // answer.
            JSUtil.execCallback(webview, callbackId, result, JSUtil.OK, false);
        }
    }

    /**
     * RSA加密
     *
     * @param array   请求参数：String(需要加密的文本)
     * @return 加密后的文本
     */
    public String encrypt(IWebview webview, JSONArray array) {
        // getString throws when index 0 is missing or null. The exception is only printed, and the
        // empty text is then encrypted instead.
        String text = "";
        try {
            text = array.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // verify uses the same key literal, so the two must change together or encrypted text and
        // signatures will no longer match the server.
        String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0ic/H/zy8TnSZaz9Zd95/DgdPhmg9zewRvIhTAUMUhpvaBliuZYZSbo8/dLuzGsZ8/e5L++f/Qf7HQ+HA/dWwd/MWcUU/bY/Up5jTkJMzNKGV4kqDIeYFkMBYdyvX1H4wqrhVMjEHmN++DBC2i2/1IUHbn8xxq71SvzQS8P7tpQIDAQAB";
        // Encrypts the UTF-8 bytes of the text and returns the ciphertext string from RsaCrypto to
        // JS synchronously.
        String encryptText = RsaCrypto.encryptWithPublicKey(text, publicKey, "UTF-8");
        return JSUtil.wrapJsVar(encryptText);
    }

    /**
     * RSA验证签名
     *
     * @param array   请求参数：Object(greeting, serverSign)
     * @return 验证结果
     */
    public String verify(IWebview webview, JSONArray array) {
        // Both values default to "" when the argument object is missing, and verification then
        // runs on empty input.
        String greeting = "", serverSign = "";
        JSONObject greetingAndSign = array.optJSONObject(0);
        if (null != greetingAndSign) {
            greeting = greetingAndSign.optString("greeting");
            serverSign = greetingAndSign.optString("serverSign");
        }
        String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0ic/H/zy8TnSZaz9Zd95/DgdPhmg9zewRvIhTAUMUhpvaBliuZYZSbo8/dLuzGsZ8/e5L++f/Qf7HQ+HA/dWwd/MWcUU/bY/Up5jTkJMzNKGV4kqDIeYFkMBYdyvX1H4wqrhVMjEHmN++DBC2i2/1IUHbn8xxq71SvzQS8P7tpQIDAQAB";
        // Checks serverSign against greeting with the same public key as encrypt; the boolean goes
        // back to JS as is.
        boolean verifyResult = RsaCrypto.verifySignature(greeting, serverSign, publicKey, "UTF-8");
        return JSUtil.wrapJsVar(verifyResult);
    }

    /**
     * MD5加密
     *
     * @param array   请求参数：String(MD5加密文本)
     * @return MD5加密后的文本
     */
    public String generateMd5(IWebview webview, JSONArray array) {
        String str = "";
        try {
            // As in encrypt, a missing argument is only printed, and the digest is taken over the
            // empty text.
            str = array.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes an empty second argument and UTF-8 to Md5Util.sign, and returns its result as a
        // JS string.
        String md5 = Md5Util.sign(str, "", "UTF-8");
        return JSUtil.wrapJsVar(md5);
    }

    /**
     * 上传图片
     *
     * @param array   请求参数：String(callbackId), String(progressCallbackId), Object(token, urlPath, domain, picCfg{maxWidth, maxHeight, maxSize})
     * @return 上传任务id，失败时为-1
     */
    public int upload(IWebview webview, JSONArray array) {
        // Stays -1 unless an upload task is actually started. Every failure path also reports
        // through callbackId, so JS sees both the return value and the callback.
        int taskId = -1;
        JSONObject result = new JSONObject();
        String callbackId, progressCallbackId;
        String token = "", urlPath = "", domain = "";
        // Defaults of 1920 by 1080 pixels and 300 KB are used when picCfg is absent. Each key in
        // picCfg overrides its own default separately.
        int maxWidth = 1920, maxHeight = 1080, maxSize = 300;

        callbackId = array.optString(0);
        progressCallbackId = array.optString(1);
        JSONObject uploadParam = array.optJSONObject(2);
        if (null != uploadParam) {
            token = uploadParam.optString("token");
            urlPath = uploadParam.optString("urlPath");
            domain = uploadParam.optString("domain");
            JSONObject picCfg = uploadParam.optJSONObject("picCfg");
            if (null != picCfg) {
                maxWidth = picCfg.optInt("maxWidth", 1920);
                maxHeight = picCfg.optInt("maxHeight", 1080);
                maxSize = picCfg.optInt("maxSize", 300);
            }
            // The empty-domain fallback applies only when uploadParam exists. Without uploadParam,
            // domain stays "" and urlPath stays "".
            if (TextUtils.isEmpty(domain)) {
                domain = "cdn.example";
            }
        }

        Uri uri = Uri.parse(urlPath);
        File file = new File(uri.getPath());
        if (file.exists()) {
            // maxSize以KB为单位
            byte[] data = BitmapCompressor.compressFile(file.getPath(), maxWidth, maxHeight, maxSize * 1024, Bitmap.CompressFormat.JPEG);
            // A null result means compression failed. That case is reported with the compression
            // message instead of being uploaded.
            if (null != data) {
                // The task carries the webview, both callback ids, token and domain, so
                // UploadService can report progress and the final result later. The id it returns
                // is what this method gives back.
                UploadTask task = new UploadTask(webview, callbackId, progressCallbackId, token, domain);
                taskId = UploadService.getInstance().upload(task, data);
            } else {
                try {
                    // Compression failure uses result 1 and code 1, the same code as a missing
                    // file; the two cases differ only by message.
                    result.putOpt("result", 1); //1：失败
                    result.putOpt("url", "");
                    result.putOpt("code", 1);
                    result.putOpt("message", "压缩图片出错！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(webview, callbackId, result, JSUtil.OK, false);
            }
        } else {
            // A missing file gives the same result and code as a compression failure, with a
            // different message.
            try {
                result.putOpt("result", 1); //1：失败
                result.putOpt("url", "");
                result.putOpt("code", 1);
                result.putOpt("message", "文件不存在！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSUtil.execCallback(webview, callbackId, result, JSUtil.OK, false);
        }

        // Returned synchronously: a task id when the upload was queued, or -1 after a failure
        // callback has already been sent.
        return taskId;
    }

    /**
     * 获取设备信息
     *
     * @param array   请求参数：无
     * @return CaptureDevice的JSON
     */
    public String getDeviceInfo(IWebview webview, JSONArray array) {
        // Starts as an empty object, so a serialization failure below returns {} rather than null.
        JSONObject captureDeviceJSON = new JSONObject();

        // Fills every field from the DeviceInfoProvider singleton, one getter per field.
        CaptureDevice captureDevice = new CaptureDevice();
        captureDevice.setDevId(DeviceInfoProvider.getInstance().getDevId());
        captureDevice.setModel(DeviceInfoProvider.getInstance().getModel());
        captureDevice.setCpu(DeviceInfoProvider.getInstance().getCpu());
        captureDevice.setIp(DeviceInfoProvider.getInstance().getIp());
        captureDevice.setIsp(DeviceInfoProvider.getInstance().getIsp());
        captureDevice.setMac(DeviceInfoProvider.getInstance().getMac());
        captureDevice.setMobile(DeviceInfoProvider.getInstance().getMobile());
        captureDevice.setNetwork(DeviceInfoProvider.getInstance().getNetwork());
        captureDevice.setMem(DeviceInfoProvider.getInstance().getMem());
        captureDevice.setOs(DeviceInfoProvider.getInstance().getOs());
        captureDevice.setVer(DeviceInfoProvider.getInstance().getVer());
        captureDevice.setRes(DeviceInfoProvider.getInstance().getRes());
        captureDevice.setAppVer(DeviceInfoProvider.getInstance().getAppVer());

        try {
            // Serializes the bean with JsonUtils and parses the text back, so that wrapJsVar
            // receives a JSONObject and JS gets an object instead of a string.
            captureDeviceJSON = new JSONObject(JsonUtils.toJson(captureDevice));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JSUtil.wrapJsVar(captureDeviceJSON);
    }

    /**
     * 支付宝支付
     *
     * @param array   请求参数：String(callback), String(payText)
     * 回调JSON格式{"result", "code", "message"}，其中result=0成功，result!=0失败，必须检测result的值
     */
    public void aliPay(IWebview webview, JSONArray array) {
        String callbackId = array.optString(0);
        // The pay text arrives as a string at index 1, unlike wechatPay, which reads an object at
        // the same position.
        String payInfo = array.optString(1);

        // The callback holds the webview and callback id. Its three outcomes map to result 0 with
        // code 0, result 1 with code 10004 for failure, and result 1 with code 10005 for cancel.
        PayCallback payCallback = new PayCallback(webview, callbackId) {
            @Override
            public void onSuccess(String message) {
                JSONObject result = new JSONObject();
                try {
                    result.putOpt("result", 0); //0：成功
                    result.putOpt("code", 0);
                    // Only success prefixes the message with "success, "; failure and cancel pass
                    // the message through unchanged.
                    result.putOpt("message", "success, " + message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Uses the webview and id stored in PayCallback, because this runs later, after
                // aliPay has returned.
                JSUtil.execCallback(getWebview(), getCallbackId(), result, JSUtil.OK, false);
            }

            @Override
            public void onFailure(String message) {
                JSONObject result = new JSONObject();
                try {
                    result.putOpt("result", 1); //1：失败
                    result.putOpt("code", 10004);
                    result.putOpt("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(getWebview(), getCallbackId(), result, JSUtil.OK, false);
            }

            @Override
            public void onCancel(String message) {
                JSONObject result = new JSONObject();
                try {
                    result.putOpt("result", 1); //1：失败
                    result.putOpt("code", 10005);
                    result.putOpt("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(getWebview(), getCallbackId(), result, JSUtil.OK, false);
            }
        };
        // The pay helper owns the callback from here on, and aliPay returns before any outcome is
        // known.
        AlipayPay alipay = new AlipayPay(payCallback);
        alipay.pay(payInfo);
    }

    /**
     * 微信支付
     *
     * @param array   请求参数：String(callback), Object(payInfo)
     * 回调JSON格式{"result", "code", "message"}，其中result=0成功，result!=0失败，必须检测result的值
     */
    public void wechatPay(IWebview webview, JSONArray array) {
        String callbackId = array.optString(0);
        // optJSONObject gives null when index 1 is missing or not an object, and that null is
        // passed to WechatPay.pay.
        JSONObject payInfo = array.optJSONObject(1);

        // Uses the same result and code scheme as aliPay: 0 for success, 10004 for failure and
        // 10005 for cancel. JS can therefore handle both payment routes alike.
        PayCallback payCallback = new PayCallback(webview, callbackId) {
            @Override
            public void onSuccess(String message) {
                JSONObject result = new JSONObject();
                try {
                    result.putOpt("result", 0); //0：成功
                    result.putOpt("code", 0);
                    result.putOpt("message", "success, " + message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(getWebview(), getCallbackId(), result, JSUtil.OK, false);
            }

            @Override
            public void onFailure(String message) {
                JSONObject result = new JSONObject();
                try {
                    result.putOpt("result", 1); //1：失败
                    result.putOpt("code", 10004);
                    result.putOpt("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(getWebview(), getCallbackId(), result, JSUtil.OK, false);
            }

            @Override
            public void onCancel(String message) {
                JSONObject result = new JSONObject();
                try {
                    result.putOpt("result", 1); //1：失败
                    result.putOpt("code", 10005);
                    result.putOpt("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(getWebview(), getCallbackId(), result, JSUtil.OK, false);
            }
        };
        // As with aliPay, the answer arrives only through the callback.
        WechatPay wechatPay = new WechatPay(payCallback);
        wechatPay.pay(payInfo);
    }

    /**
     * 注册信鸽
     *
     * @param array   请求参数：String(callback), String(uuid绑定信鸽)
     * 回调JSON格式{"result", "code", "message"}，其中result=0成功，result!=0失败，必须检测result的值
     */
    public void registerXG(IWebview webview, JSONArray array) {
        String callbackId = array.optString(0);
        // The uuid goes both to registerPush and into the callback object, so it can be stored
        // once registration succeeds.
        String uuid = array.optString(1);

        PushManager.getInstance().registerPush(uuid, new WebviewOperateCallback(webview, uuid, callbackId) {
            @Override
            public void onSuccess(Object data, int flag) {
                JSONObject result = new JSONObject();
                try {
                    result.putOpt("result", 0); //0：成功
                    result.putOpt("code", 0);
                    // On success, data is appended to the message after "token:", so JS reads the
                    // token out of the message text.
                    result.putOpt("message", "token:" + data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The uuid is stored in PushManager only on success, and before JS is called back,
                // so later push handling already sees it.
                PushManager.getInstance().setUuid(getUuid());
                JSUtil.execCallback(getWebview(), getCallbackId(), result, JSUtil.OK, false);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                JSONObject result = new JSONObject();
                try {
                    result.putOpt("result", 1); //1：失败
                    // The push error code is passed through as code, unlike the fixed codes used
                    // by the pay callbacks.
                    result.putOpt("code", errCode);
                    result.putOpt("message", "token:" + data + ", msg:" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(getWebview(), getCallbackId(), result, JSUtil.OK, false);
            }
        });
    }

    /**
     * 注销信鸽
     *
     * @param array   请求参数：无
     * @return true
     */
    public String unregisterXG(IWebview webview, JSONArray array) {
        // Unregisters with the application context and returns true at once, without waiting for
        // the outcome. The uuid stored in PushManager is not cleared here.
        XGPushManager.unregisterPush(ZuTingApp.getInstance().getApplicationContext());
        return JSUtil.wrapJsVar(true);
    }

    /**
     * 添加信鸽消息通知
     *
     * @param array   请求参数：String(messageCallback)
     */
    public void addXGMessageListener(IWebview webview, JSONArray array) {
        String callbackId = array.optString(0);
        // Each call adds a new listener without checking for an existing one. Calling twice for
        // one webview therefore delivers every message twice.
        PushManager.getInstance().addListener(new MessageCallback(webview, callbackId) {
            @Override
            public void onMessage(String message) {
                // A null from obtainWebview means the page is gone. The listener is then dropped
                // only when the next message arrives, not at the moment the page closes.
                if (null != getWebview().obtainWebview() && !getCallbackId().isEmpty()) {
                    // 调用回调，执行js事件
                    JSUtil.execCallback(getWebview(), getCallbackId(), message, JSUtil.OK, false);
                } else {
                    // webview已失效或没有回调，移除当前的listener
                    PushManager.getInstance().removeListener(this);
                }
            }
        });
    }

    /**
     * 清空信鸽消息
     *
     * @param array   请求参数：无
     * @return true:清空成功, false:清空失败
     */
    public String clearXGMessage(IWebview webview, JSONArray array) {
        // A negative count is taken as failure, so any count of zero or more is true, including 0
        // on an empty table.
        int affectedRowsCount = XGMessageDao.getInstance().deleteAll();
        return JSUtil.wrapJsVar(affectedRowsCount >= 0);
    }

    /**
     * 删除指定的信鸽消息
     *
     * @param array   请求参数：Object(fieldsObj:{id:123, ...})
     * @return true:删除成功, false:删除失败
     */
    public String removeXGMessage(IWebview webview, JSONArray array) {
        // The argument object's keys are used as field names for the match, as in {id:123}. The
        // object is not checked for null before conversion.
        JSONObject messageFieldsJsonObj = array.optJSONObject(0);
        HashMap<String, Object> fieldsMap = JsonUtils.toObjectMap(messageFieldsJsonObj);
        // Success is judged the same way as in clearXGMessage, so a match of zero rows still
        // returns true.
        int affectedRowsCount = XGMessageDao.getInstance().deleteByFields(fieldsMap);
        return JSUtil.wrapJsVar(affectedRowsCount >= 0);
    }

    /**
     * 查询信鸽消息
     *
     * @param array   请求参数：Object(fieldsObj:{id:123, ...})
     * @return JSON格式：Array<XGCustomMessageData>
     */
    public String getXGMessage(IWebview webview, JSONArray array) {
        JSONObject messageFieldsJsonObj = array.optJSONObject(0);
        ArrayList<XGCustomMessageData> messageList;
        // Without a filter object every stored push message is returned; otherwise only rows
        // matching all given fields are returned.
        if(null == messageFieldsJsonObj) {
            messageList = XGMessageDao.getInstance().queryAll();
        } else {
            HashMap<String, Object> fieldsMap = JsonUtils.toObjectMap(messageFieldsJsonObj);
            messageList = XGMessageDao.getInstance().queryByFields(fieldsMap);
        }
        // Stays an empty array if serialization fails, so JS always receives an array.
        JSONArray messageJsonObjArray = new JSONArray();
        try {
            // Serializes the list with JsonUtils and parses the text back so the beans reach JS as
            // an array of objects.
            messageJsonObjArray = new JSONArray(JsonUtils.toJson(messageList));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSUtil.wrapJsVar(messageJsonObjArray);
    }

    /**
     * 添加IM消息监听器
     *
     * @param array   请求参数：String(messageCallback)
     */
    public void addIMMessageListener(IWebview webview, JSONArray array) {
        String callbackId = array.optString(0);
        // Registered in the shared registry. The handler receives the objects built in
        // addOrUpdateIMMessage, each holding unreadCount and latestMessage.
        WebviewHandler handler = new WebviewHandler(webview, callbackId) {
            @Override
            public void handle(JSONObject jsonObject) {
                // Uses the same liveness test as the push listener. A dead page or an empty id
                // unregisters the handler on its next delivery.
                if (null != getWebview().obtainWebview() && !getCallbackId().isEmpty()) {
                    JSUtil.execCallback(getWebview(), getCallbackId(), jsonObject, JSUtil.OK, false);
                } else {
                    WebviewHandlerRegistry.getInstance().unregister(this);
                }
            }
        };
        WebviewHandlerRegistry.getInstance().register(handler);
    }

    /**
     * 移除当前webview的IM消息监听器
     *
     * @param array   请求参数：无
     */
    public void removeIMMessageListener(IWebview webview, JSONArray array) {
        // Removes every handler whose webview is this same instance, by identity, so duplicates
        // from repeated add calls are all removed.
        for (WebviewHandler handler : WebviewHandlerRegistry.getInstance().getHandlers()) {
            if (handler.getWebview() == webview) {
                WebviewHandlerRegistry.getInstance().unregister(handler);
            }
        }
    }

    /**
     * 清空IM消息数据
     *
     * @param array   请求参数：无
     * @return true:清空成功, false:清空失败
     */
    public String clearIMMessage(IWebview webview, JSONArray array) {
        // Uses the same success rule as clearXGMessage: any count of zero or more is true.
        int affectedRowsCount = IMMessageDao.getInstance().deleteAll();
        return JSUtil.wrapJsVar(affectedRowsCount >= 0);
    }

    /**
     * 删除IM消息数据
     *
     * @param array   请求参数：Object(fieldsObj:{id:123, ...})
     * @return true:删除成功, false:删除失败
     */
    public String deleteIMMessage(IWebview webview, JSONArray array) {
        JSONObject messageFieldsJsonObj = array.optJSONObject(0);
        HashMap<String, Object> fieldsMap = JsonUtils.toObjectMap(messageFieldsJsonObj);
        // Deletes the rows that match all given fields; zero matched rows still returns true.
        int affectedRowsCount = IMMessageDao.getInstance().deleteByFields(fieldsMap);
        return JSUtil.wrapJsVar(affectedRowsCount >= 0);
    }

    /**
     * 添加或更新IM消息数据，新建时通知所有监听器
     *
     * @param array   请求参数：Object(messageJsonObj:{id:123, ...})
     * @return true:保存成功, false:保存失败
     */
    public String addOrUpdateIMMessage(IWebview webview, JSONArray array) {
        JSONObject messageJsonObj = array.optJSONObject(0);
        if (null != messageJsonObj) {
            try {
                // content is an object kept as its JSON text, or a plain string; it may be absent
                Object contentJsonObj = messageJsonObj.opt("content");
                // content is taken out before mapping, so IMMessage never has to map a nested
                // object. For example, {"content":{"t":1}} is stored with content set to the text
                // {"t":1}.
                messageJsonObj.remove("content");
                IMMessage message = JsonUtils.fromJson(messageJsonObj.toString(), IMMessage.class);
                // A missing content field is stored as null, not as an empty string.
                message.setContent(contentJsonObj == null ? null : contentJsonObj.toString());
                // A null status means the save failed, and that case returns false without
                // notifying anyone.
                Dao.CreateOrUpdateStatus status = IMMessageDao.getInstance().save(message);
                if (status == null) {
                    return JSUtil.wrapJsVar(false);
                }
                // Only a newly created row notifies listeners; an update to an existing message
                // stays silent.
                if (status.isCreated()) {
                    // Counts unread rows, those with readStatus "0", for this message's uuid and
                    // targetId pair. The new message itself is included when it is unread.
                    HashMap<String, Object> fieldsMap = new HashMap<String, Object>();
                    fieldsMap.put("uuid", message.getUuid());
                    fieldsMap.put("targetId", message.getTargetId());
                    fieldsMap.put("readStatus", "0");

                    int unreadCount = IMMessageDao.getInstance().countByFields(fieldsMap);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("unreadCount", unreadCount);
                    // Puts content back as the stored text. Listeners therefore see a string even
                    // when JS sent an object.
                    messageJsonObj.putOpt("content", message.getContent());
                    jsonObject.putOpt("latestMessage", messageJsonObj);
                    // Handlers run synchronously on this call's thread, and a handler may
                    // unregister itself while the loop runs.
                    for (WebviewHandler handler : WebviewHandlerRegistry.getInstance().getHandlers()) {
                        handler.handle(jsonObject);
                    }
                }
                return JSUtil.wrapJsVar(true);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JSUtil.wrapJsVar(false);
    }

    /**
     * 组合式查询IM消息数据
     *
     * @param array   请求参数：Object(fieldsObj:{id:123, ...})
     * @return JSON格式：Array<IMMessage>
     */
    public String getIMMessage(IWebview webview, JSONArray array) {
        JSONObject messageFieldsJsonObj = array.optJSONObject(0);
        ArrayList<IMMessage> messageList;
        // Matches getXGMessage: no filter object returns all rows, otherwise all given fields must
        // match.
        if(null == messageFieldsJsonObj) {
            messageList = IMMessageDao.getInstance().queryAll();
        } else {
            HashMap<String, Object> fieldsMap = JsonUtils.toObjectMap(messageFieldsJsonObj);
            messageList = IMMessageDao.getInstance().queryByFields(fieldsMap);
        }
        // Stays empty if serialization fails, so JS always receives an array.
        JSONArray messageJsonObjArray = new JSONArray();
        try {
            messageJsonObjArray = new JSONArray(JsonUtils.toJson(messageList));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSUtil.wrapJsVar(messageJsonObjArray);
    }

    /**
     * 直接查询IM消息数据，sql为空时查询全部
     *
     * @param array   请求参数：String(sql)
     * @return JSON格式：Array<IMMessage>
     */
    public String getIMMessageRaw(IWebview webview, JSONArray array) {
        String sql = array.optString(0);
        ArrayList<IMMessage> messageList;
        // An empty or missing SQL string returns all rows; anything else is run as given through
        // queryRaw.
        if(TextUtils.isEmpty(sql)) {
            messageList = IMMessageDao.getInstance().queryAll();

        } else {
            messageList = IMMessageDao.getInstance().queryRaw(sql);
        }
        JSONArray messageJsonObjArray = new JSONArray();
        try {
            // Uses the same round-trip through JSON text as getIMMessage to hand back an array of
            // objects.
            messageJsonObjArray = new JSONArray(JsonUtils.toJson(messageList));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSUtil.wrapJsVar(messageJsonObjArray);
    }

    /**
     * 直接修改IM消息数据
     *
     * @param array   请求参数：String(sql)
     * @return true:修改成功, false:修改失败
     */
    public String updateIMMessageRaw(IWebview webview, JSONArray array) {
        String sql = array.optString(0);
        // Empty SQL returns false without touching the store. Otherwise the statement runs as
        // given, and any count of zero or more counts as success.
        if(!TextUtils.isEmpty(sql)) {
            int affectedRowsCount = IMMessageDao.getInstance().updateRaw(sql);
            return JSUtil.wrapJsVar(affectedRowsCount >= 0);
        } else {
            return JSUtil.wrapJsVar(false);
        }
    }

    /**
     * 直接执行IM消息操作语句
     *
     * @param array   请求参数：String(sql)
     * @return true:执行成功, false:执行失败
     */
    public String executeIMMessageRaw(IWebview webview, JSONArray array) {
        String sql = array.optString(0);
        if(!TextUtils.isEmpty(sql)) {
            // Works like updateIMMessageRaw but goes through executeRaw, with the same
            // non-negative success rule.
            int affectedRowsCount = IMMessageDao.getInstance().executeRaw(sql);
            return JSUtil.wrapJsVar(affectedRowsCount >= 0);
        } else {
            return JSUtil.wrapJsVar(false);
        }
    }

}
