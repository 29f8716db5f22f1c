/*
 * Stand-in for xUtils 2's RequestParams, which no registry serves: it only carries a request's
 * body to the SDK's own HTTP client (com.weldatra.paysdk.net.client).
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {

    private HttpEntity bodyEntity;

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
