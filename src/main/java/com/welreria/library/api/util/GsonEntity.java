/*
 * Serializes any object to JSON with a default Gson and wraps it as a UTF-8 HTTP string entity
 * whose reported content type is always application/json.
 */
package com.welreria.library.api.util;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class GsonEntity extends StringEntity {
  public GsonEntity(Object object) throws UnsupportedEncodingException {
    super(new GsonBuilder().create().toJson(object), "UTF-8");
  }

  @Override
  public Header getContentType() {
    return new BasicHeader("Content-Type", "application/json");
  }
}
