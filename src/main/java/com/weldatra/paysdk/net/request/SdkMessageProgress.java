/*
 * Sends two kinds of SDK message requests to URLs taken from UrlConfig. Each method gathers values
 * from the UserManager and GameConfig singletons into a map and turns it into one string with
 * ParamEncoder. It wraps that string as the raw request body and hands it to a SignedRequest.
 * postSign delivers the result through the caller's Handler, while postArticle builds its
 * SignedRequest with a null Handler.
 */
package com.weldatra.paysdk.net.request;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.UrlConfig;
import com.weldatra.paysdk.core.GameConfig;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.net.client.SignedRequest;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.ParamEncoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/***
 * SDK消息相关请求
 */
public class SdkMessageProgress {

	/**
	 * 提交用户及游戏信息，结果发送到 uiHandler
	 */
	public void postSign(Handler uiHandler) {
		// Without a Handler there is nowhere to deliver the reply, so nothing is built or sent.
		if (null == uiHandler) {
			Logger.error("SdkMessageProgress", "fun#post handler is null");
			return;
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("account", UserManager.getInstance().userModel.getAccount());
		paramMap.put("user_id", UserManager.getInstance().userModel.getUserId());
		paramMap.put("game_id", GameConfig.getInstance().getGameId());
		paramMap.put("promote_id", GameConfig.getInstance().getPromoteId());
		// An empty encoded string means there is no body to send, so the method stops before any
		// network call.
		String params = ParamEncoder.encode(paramMap);
		if (TextUtils.isEmpty(params)) {
			Logger.error("SdkMessageProgress", "fun#post param is null");
			return;
		}
		RequestParams requestParams = new RequestParams();
		Logger.error("SdkMessageProgress", UrlConfig.getInstance()
				.getPostSignUrl());
		Logger.debug("SdkMessageProgress", "fun#post postSign:"
				+ paramMap.toString());
		try {
			StringEntity entity = new StringEntity(params);
			requestParams.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// Setting the params to null records the encoding failure, so the check below skips
			// sending a request with no body.
			requestParams = null;
			Logger.error("SdkMessageProgress", "fun#post UnsupportedEncodingException:" + e);
		}
		if(null != requestParams) {
			SignedRequest signedRequest = new SignedRequest(uiHandler);
			signedRequest.post(UrlConfig.getInstance().getPostSignUrl(), requestParams);
		} else {
			Logger.error("SdkMessageProgress", "fun#post RequestParams is null");
		}
	}

	/**
	 * Reports an article for the current user and game. Unlike postSign it has no Handler check,
	 * because the SignedRequest is built with null and called through send instead of post.
	 */
	public void postArticle(String articleId) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", UserManager.getInstance().userModel.getUserId());
		paramMap.put("article_id", articleId);
		paramMap.put("game_id", GameConfig.getInstance().getGameId());
		String params = ParamEncoder.encode(paramMap);
		if (TextUtils.isEmpty(params)) {
			Logger.error("SdkMessageProgress", UrlConfig.getInstance().getArticleUrl());
			Logger.error("SdkMessageProgress", "fun#post param is null");
			return;
		}
		RequestParams requestParams = new RequestParams();
		Logger.debug("SdkMessageProgress", "fun#post postSign:"
				+ paramMap.toString());
		try {
			StringEntity entity = new StringEntity(params);
			requestParams.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			requestParams = null;
			Logger.error("SdkMessageProgress", "fun#post UnsupportedEncodingException:" + e);
		}
		if(null != requestParams) {
			SignedRequest signedRequest = new SignedRequest(null);
			signedRequest.send(UrlConfig.getInstance().getArticleUrl(), requestParams);
		} else {
			Logger.error("SdkMessageProgress", "fun#post RequestParams is null");
		}
	}
}
