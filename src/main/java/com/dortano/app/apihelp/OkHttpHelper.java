/*
 * Sends one blocking HTTP request with OkHttp and returns the response body as a string. Callers
 * set the URL, method name, media type, parameter and header lists and timeouts through the
 * setters, then call execute, which picks a private action by the lowercase method name. Each
 * action builds its own client with the configured timeouts, adds every header, sends the call and
 * returns the body whatever the status code, logging URL, method, code and body when log is set.
 * GET puts the parameters in the query string; post, put and delete send them as multipart form
 * parts; plain-post sends them as plain text or a JSON object. Any failure ends in an empty string
 * rather than an exception.
 */
package com.dortano.app.apihelp;

import android.content.Context;
import android.util.Log;

import com.dortano.app.utilities.Utilities;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpHelper {

  /**
   * plain-post compares mediaType against these three with equals, and only they give it a request
   * body.
   */
  public static final MediaType JSON = MediaType.parse("text/json; charset=utf-8");
  public static final MediaType APPLICATION_JSON = MediaType.parse("application/json; charset=utf-8");
  public static final MediaType PLAIN = MediaType.parse("text/plain; charset=utf-8");
  /**
   * Null until set. Every action except get reads it: post, put and delete pass it to
   * MultipartBody.Builder.setType, which accepts only multipart types such as MultipartBody.FORM,
   * while plain-post needs one of the three constants above.
   */
  MediaType mediaType;
  /**
   * The setters store the caller's list itself, so changes the caller makes to that list
   * afterwards show up in the next execute.
   */
  ArrayList<FormDataModel> lstParams = new ArrayList<>();
  ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
  /**
   * Matched exactly and case-sensitively in execute against get, post, put, delete or plain-post;
   * any other value sends nothing and yields "".
   */
  String method = "get";
  String api_url = "";
  boolean log = true;
  /**
   * Timeouts are in seconds and are applied to each new client; OkHttp treats 0 as no timeout.
   */
  int connection_timeout = 15;
  int write_timeout = 15;
  int read_timeout = 15;
  Context thisContext;

  public OkHttpHelper(Context context) {
    this.thisContext = context;
  }

  public void setLog(boolean log) {
    this.log = log;
  }

  public void setApiUrl(String url) {
    this.api_url = url;
  }

  public void setMediaType(MediaType mediaType) {
    this.mediaType = mediaType;
  }

  public void setParameters(ArrayList<FormDataModel> lstParams) {
    this.lstParams = lstParams;
  }

  public void setHeaders(ArrayList<FormDataModel> lstHeaders) {
    this.lstHeaders = lstHeaders;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public void setConnectionTimeout(int connection_timeout) {
    this.connection_timeout = connection_timeout;
  }

  public void setWriteTimeout(int write_timeout) {
    this.write_timeout = write_timeout;
  }

  public void setReadTimeout(int read_timeout) {
    this.read_timeout = read_timeout;
  }

  /**
   * Blocks until a response arrives or a timeout expires, so callers run it off the main thread.
   * The return inside finally means it never throws: if an action throws, response keeps its
   * initial "" and that is returned, so "" can mean a failure, an unknown method or an empty body.
   */
  public String execute() {

    String response = "";

    try {
      if (method.equals("get")) {
        response = actionGet();
      } else if (method.equals("post")) {
        response = actionPost();
      } else if (method.equals("put")) {
        response = actionPut();
      } else if (method.equals("delete")) {
        response = actionDelete();
      }else if (method.equals("plain-post")) {
        response = actionPlainPost();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      return response;
    }

  }

  /**
   * Sends a GET with the parameters form-encoded into the URL. A malformed URL throws from new URL
   * before the inner try and reaches execute, while failures of the call itself are caught here;
   * both cases end as "".
   */
  private String actionGet() throws Exception {

    OkHttpClient client = new OkHttpClient()
        .newBuilder()
        .connectTimeout(connection_timeout, TimeUnit.SECONDS)
        .writeTimeout(write_timeout, TimeUnit.SECONDS)
        .readTimeout(read_timeout, TimeUnit.SECONDS)
        .build();


    String response = "";
    String parameters = "";
    for (FormDataModel formDataModel : lstParams) {
      parameters += "&" + URLEncoder.encode(formDataModel.key, "UTF-8") + "=" + URLEncoder.encode(formDataModel.value, "UTF-8");
    }
    // For params (a,1),(b,2) the loop builds "&a=1&b=2", and dropping the first "&" gives
    // "a=1&b=2". With no params the URL ends in a bare "?". Keys and values are form-encoded, so
    // "&", "#", "+" and spaces in them reach the server as typed.
    parameters = parameters.replaceFirst("&", "");

    String apiURL = api_url + "?" + parameters;
    Request.Builder request = new Request.Builder();
    request.get();

    //add custom headers
    for (FormDataModel formDataModel : lstHeaders) {
      // addHeader keeps duplicates, so two entries with the same key send that header twice.
      request.addHeader(formDataModel.key, formDataModel.value);
    }
    request.url(new URL(apiURL));


    try {
      if (log) {
        Log.e("OkHttpHelper", "request url: " + apiURL);
        Log.e("OkHttpHelper", "request method: " + method);
      }

      Response httpResponse = client.newCall(request.build()).execute();
      // The body is read whatever the status, so error pages are returned like any other body; the
      // code is only logged.
      response = httpResponse.body().string();

      if (log) {
        Log.e("OkHttpHelper", "response code: " + httpResponse.code());
        Log.e("OkHttpHelper", "response: " + response);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return response;
  }


  /**
   * POSTs the parameters as multipart form parts to api_url unchanged. It needs mediaType set to a
   * multipart type and at least one parameter: setType rejects other types and build throws on
   * zero parts, both before the try, so execute returns "".
   */
  private String actionPost() throws Exception {

    OkHttpClient client = new OkHttpClient()
        .newBuilder()
        .connectTimeout(connection_timeout, TimeUnit.SECONDS)
        .writeTimeout(write_timeout, TimeUnit.SECONDS)
        .readTimeout(read_timeout, TimeUnit.SECONDS)
        .build();

    MultipartBody.Builder requestBody = new MultipartBody.Builder();
    requestBody.setType(mediaType);

    String response = "";
    String parameters = "";

    // Form Fields
    for (FormDataModel formDataModel : lstParams) {
      requestBody.addFormDataPart(formDataModel.key, formDataModel.value);
      // This query-style string is built for the log line only; it is neither encoded nor sent.
      parameters += "&" + formDataModel.key + "=" + formDataModel.value;
    }
    parameters = parameters.replaceFirst("&", "");
    RequestBody formBody = requestBody.build();


    String apiURL = api_url;

    Request.Builder request = new Request.Builder();

    //add custom headers
    for (FormDataModel formDataModel : lstHeaders) {
      request.addHeader(formDataModel.key, formDataModel.value);
    }

    request.post(formBody);
    request.url(new URL(apiURL));

    Request httpRequest = request.build();
    try {
      if (log) {
        Utilities.logE("request url: " + apiURL + "?" + parameters);
        Utilities.logE("request method: " + method);
      }

      Response httpResponse = client.newCall(httpRequest).execute();
      response = httpResponse.body().string();

      if (log) {
        Utilities.logE("response code: " + httpResponse.code());
        Utilities.logE("response: " + response);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return response;
  }


  /**
   * Same as actionPost but as a PUT, with the same multipart body and the same need for a
   * multipart mediaType and at least one parameter.
   */
  private String actionPut() throws Exception {

    OkHttpClient client = new OkHttpClient()
        .newBuilder()
        .connectTimeout(connection_timeout, TimeUnit.SECONDS)
        .writeTimeout(write_timeout, TimeUnit.SECONDS)
        .readTimeout(read_timeout, TimeUnit.SECONDS)
        .build();

    MultipartBody.Builder requestBody = new MultipartBody.Builder();
    requestBody.setType(mediaType);

    String response = "";
    String parameters = "";

    // Form Fields
    for (FormDataModel formDataModel : lstParams) {
      requestBody.addFormDataPart(formDataModel.key, formDataModel.value);
      parameters += "&" + formDataModel.key + "=" + formDataModel.value;
    }
    parameters = parameters.replaceFirst("&", "");
    RequestBody formBody = requestBody.build();


    String apiURL = api_url;

    Request.Builder request = new Request.Builder();

    //add custom headers
    for (FormDataModel formDataModel : lstHeaders) {
      request.addHeader(formDataModel.key, formDataModel.value);
    }

    request.put(formBody);
    request.url(new URL(apiURL));


    try {
      if (log) {
        Utilities.logE("request url: " + apiURL + "?" + parameters);
        Utilities.logE("request method: " + method);
      }

      Response httpResponse = client.newCall(request.build()).execute();
      response = httpResponse.body().string();

      if (log) {
        Utilities.logE("response code: " + httpResponse.code());
        Utilities.logE("response: " + response);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return response;
  }


  /**
   * Same as actionPost but as a DELETE carrying the multipart body, with the same preconditions.
   */
  private String actionDelete() throws Exception {

    OkHttpClient client = new OkHttpClient()
        .newBuilder()
        .connectTimeout(connection_timeout, TimeUnit.SECONDS)
        .writeTimeout(write_timeout, TimeUnit.SECONDS)
        .readTimeout(read_timeout, TimeUnit.SECONDS)
        .build();

    MultipartBody.Builder requestBody = new MultipartBody.Builder();
    requestBody.setType(mediaType);

    String response = "";
    String parameters = "";

    // Form Fields
    for (FormDataModel formDataModel : lstParams) {
      requestBody.addFormDataPart(formDataModel.key, formDataModel.value);
      parameters += "&" + formDataModel.key + "=" + formDataModel.value;
    }
    parameters = parameters.replaceFirst("&", "");
    RequestBody formBody = requestBody.build();


    String apiURL = api_url;

    Request.Builder request = new Request.Builder();

    //add custom headers
    for (FormDataModel formDataModel : lstHeaders) {
      request.addHeader(formDataModel.key, formDataModel.value);
    }

    request.delete(formBody);
    request.url(new URL(apiURL));

    try {
      if (log) {
        Utilities.logE("request url: " + apiURL + "?" + parameters);
        Utilities.logE("request method: " + method);
      }

      Response httpResponse = client.newCall(request.build()).execute();
      response = httpResponse.body().string();

      if (log) {
        Utilities.logE("response code: " + httpResponse.code());
        Utilities.logE("response: " + response);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return response;
  }


  /**
   * POSTs the parameters as one plain or JSON body, chosen by mediaType. With PLAIN the body is
   * the unencoded pairs, e.g. (a,1),(b,2) gives "a=1&b=2"; with JSON or APPLICATION_JSON it is a
   * JSON object such as {"a":"1","b":"2"}. Any other mediaType, including null, fails before the
   * request is sent and yields "".
   */
  private String actionPlainPost() throws Exception {

    OkHttpClient client = new OkHttpClient()
        .newBuilder()
        .connectTimeout(connection_timeout, TimeUnit.SECONDS)
        .writeTimeout(write_timeout, TimeUnit.SECONDS)
        .readTimeout(read_timeout, TimeUnit.SECONDS)
        .build();

    MultipartBody.Builder requestBody = new MultipartBody.Builder();
    Map<String, String> parameterMap = new HashMap<>();

    String response = "";
    String parameters = "";

    // Form Fields
    for (FormDataModel formDataModel : lstParams) {
      requestBody.addFormDataPart(formDataModel.key, formDataModel.value);
      parameters += "&" + formDataModel.key + "=" + formDataModel.value;
      // HashMap keeps one value per key, so for a duplicated key the last value wins in the JSON
      // body, while the plain body keeps every pair.
      parameterMap.put(formDataModel.key, formDataModel.value);
    }

    parameters = parameters.replaceFirst("&", "");
    RequestBody formBody = null;

    // MediaType equality compares the type string, so a type parsed elsewhere from the same text
    // also matches.
    if (mediaType.equals(PLAIN)) {
      formBody = RequestBody.create(mediaType, parameters);
    } else if (mediaType.equals(JSON)) {
      String jsonString = new JSONObject(parameterMap).toString();
      formBody = RequestBody.create(mediaType, jsonString);
    } else if (mediaType.equals(APPLICATION_JSON)) {
      String jsonString = new JSONObject(parameterMap).toString();
      formBody = RequestBody.create(mediaType, jsonString);
    }

    String apiURL = api_url;

    Request.Builder request = new Request.Builder();

    //add custom headers
    for (FormDataModel formDataModel : lstHeaders) {
      request.addHeader(formDataModel.key, formDataModel.value);
    }

    // A null formBody makes post throw here, outside the try.
    request.post(formBody);
    request.url(new URL(apiURL));


    try {
      if (log) {
        Utilities.logE("request url: " + apiURL + "?" + parameters);
        Utilities.logE("request method: " + method);
      }

      Response httpResponse = client.newCall(request.build()).execute();
      response = httpResponse.body().string();

      if (log) {
        Utilities.logE("response code: " + httpResponse.code());
        Utilities.logE("response: " + response);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return response;
  }

}
