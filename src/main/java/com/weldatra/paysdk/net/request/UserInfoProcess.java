/*
 * Builds and sends the personal center info request for one account. Callers must set the login
 * type and account name first, because buildSignedParams reads both fields to pick the user_id and
 * fill the other keys. requestUserInfo then wraps the encoded string as the body of a
 * UserInfoRequest, whose reply goes to the given Handler.
 */
package com.weldatra.paysdk.net.request;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.core.GameConfig;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.net.client.UserInfoRequest;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.ParamEncoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 获取个人中信息处理
 */
public class UserInfoProcess {

	private String loginType;
	private String accountName;

	/**
	 * 拼装请求参数并编码
	 */
	private String buildSignedParams() {
		Map<String, String> paramMap = new HashMap<String, String>();
		String userId = "";
		// Type "0" takes user_id from the logged-in user and "1" uses the account name. Any other
		// type, null included, leaves user_id out of the map, though the type key is still sent.
		if("0".equals(loginType)) {
			userId = UserManager.getInstance().getUserId();
			paramMap.put("user_id", userId);
		} else if("1".equals(loginType)) {
			userId = accountName;
			paramMap.put("user_id", userId);
		}
		paramMap.put("account2", accountName);
		paramMap.put("account", UserManager.getInstance().getAccount());
		paramMap.put("game_id", GameConfig.getInstance().getGameId());
		paramMap.put("type", loginType);
		Logger.debug("UserInfoProcess", "fun#ptb_pay params:"
				+ paramMap.toString());
		return ParamEncoder.encode(paramMap);
	}

	/**
	 * 请求个人中心信息
	 */
	public void requestUserInfo(Handler uiHandler) {
		RequestParams requestParams = new RequestParams();
		String contentData = buildSignedParams();
		try {
			StringEntity entity = new StringEntity(contentData);
			requestParams.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			requestParams = null;
			Logger.error("UserInfoProcess", "fun#ptb_pay UnsupportedEncodingException:" + e);
		}
		// The body is built before this check, so with a null Handler the encoding work is done
		// but nothing is sent.
		if (null != uiHandler) {
			Logger.error("UserInfoProcess", "发送的参数，个人中心信息");
			Logger.debug("UserInfoProcess", "url:" + UrlConfig.getInstance()
					.getUserInfoUrl());
			UserInfoRequest userInfoRequest = new UserInfoRequest(uiHandler);
			userInfoRequest.send(UrlConfig.getInstance().getUserInfoUrl(), requestParams);

		} else {
			Logger.error("UserInfoProcess", "fun#post handler is null or url is null");
		}
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
}
