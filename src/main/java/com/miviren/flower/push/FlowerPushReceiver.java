package com.miviren.flower.push;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.miviren.flower.bean.FlowerPushBean;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.SharedPreferencesUtil;

/**
 * Receives the Baidu push bind result and the pushed flower messages. The bind ids are kept in
 * preferences for ProtocolService.bindPushId, which sends them to the server; each message is a
 * FlowerPushBean in JSON, stored for MineFlowerListActivity and MineFlowerPushAcitivy.
 */
public class FlowerPushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		LOG.d("百度推送绑定结果：errorCode=" + errorCode + " appid=" + appid + " userId=" + userId
				+ " channelId=" + channelId + " requestId=" + requestId);
		if (errorCode == 0) {
			SharedPreferencesUtil.getInstance(context).putString("baidu_appid", appid);
			SharedPreferencesUtil.getInstance(context).putString("baidu_userid", userId);
			SharedPreferencesUtil.getInstance(context).putString("baidu_channelid", channelId);
			ProtocolService.bindPushId(context);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		LOG.d("百度推送消息：" + message + " customContent=" + customContentString);
		FlowerPushBean pushBean = null;
		try {
			pushBean = JSON.parseObject(message, FlowerPushBean.class);
		} catch (JSONException e) {
			LOG.d("推送消息不是花木信息：" + message);
		}
		if (pushBean != null) {
			FlowerDBService.instance(context).addFlowerPush(pushBean);
		}
	}
}
