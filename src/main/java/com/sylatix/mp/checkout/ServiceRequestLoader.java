package com.sylatix.mp.checkout;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;

/**
 * The request loader.
 */
class ServiceRequestLoader {

  /** The Constant TAG. */
  static final String TAG = ServiceRequestLoader.class.getSimpleName();

  /** The endpoint. */
  private final ConnectionHelper endpoint;

  /** The client. */
  private final HttpRequestHandler client;

  /** The serializer. */
  final JsonSerializer serializer;

  /**
   * The constructor.
   *
   * @param endpoint the endpoint
   * @param client the client
   * @param serializer the serializer
   */
  ServiceRequestLoader(@NonNull ConnectionHelper endpoint, HttpRequestHandler client,
      JsonSerializer serializer) {
    this.endpoint = endpoint;
    this.client = client;
    this.serializer = serializer;
  }

  /**
   * Loads a {@link HttpRequest}.
   *
   * @param request The HTTP request.
   * @param model The class the response is deserialized into.
   * @param useCache Whether to use and update the cached response, revalidated by its ETag.
   * @param callback A callback to handle the response.
   */
  final <T> void execute(final Class<T> model, final HttpRequest request,
      boolean useCache, final ResultCallback<T> callback) {
    // If useCache is false, this is a plain network load that neither reads nor writes the
    // cache. If it is true and nothing is cached, the response is loaded and stored. If it is true
    // and an entry exists, the entry is revalidated first.
    if (!useCache) {
      loadCached(model, request, callback, false);
    } else {
      if (StringCache.getString(request.url) == null) {
        loadCached(model, request, callback, true);
      } else {
        // revalidate the cached response with a HEAD request
        HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder();
        // The HEAD request reuses the URL, body and headers. Only its response headers are
        // examined.
        httpRequestBuilder.method = "HEAD";
        httpRequestBuilder.url = request.url;
        httpRequestBuilder.body = request.body;
        HttpRequest httpRequest = httpRequestBuilder.setHeaders(request.headers).build();
        client.execute(endpoint, httpRequest, new ResponseCallback() {
          @Override
          public void onSuccess(String response, Map<String, String> headers) {
            // A changed ETag triggers a full reload that rewrites the cache. Otherwise the cached
            // body is served without a GET.
            if (isStale(request, headers)) {
              loadCached(model, request, callback, true);
            } else {
              try {
                T data = serializer.deserialize(model, getCachedBody(request));
                callback.onSuccess(data);
              } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
                callback.onError(new MasterpassError(104, e.getLocalizedMessage()));
              }
            }
          }

          @Override
          public void onErrorResponse(String response) {
            // Any HEAD outcome other than headers with a response falls back to a full load that
            // refreshes the cache.
            loadCached(model, request, callback, true);
            try {
              serializer.deserialize(ErrorResponse.class, response);
            } catch (JSONException e) {
              Log.e(TAG, e.getLocalizedMessage(), e);
            }
          }

          @Override
          public final void onError(MasterpassError error) {
            loadCached(model, request, callback, true);
          }
        });
      }
    }
  }

  /**
   * Loads a {@link HttpRequest} with errors.
   *
   * @param model Deserialization model for valid responses.
   * @param errorModel Deserialization model for error responses.
   * @param request The HTTP request.
   * @param callback A callback to handle the response.
   */
  final <T, E> void loadWithErrors(final Class<T> model, final Class<E> errorModel,
      HttpRequest request,
      final NewServiceCallback<T, E> callback) {
    // The error model is tried first. Any body that errorModel can parse is reported through
    // onErrorResponse and never reaches onResponse. An unparseable body ends as error 104.
    client.execute(endpoint, request, new ResponseCallback() {
      @Override
      public void onSuccess(String response, Map<String, String> headers) {
        try {
          E errorData = serializer.deserialize(errorModel, response);
          callback.onErrorResponse(errorData);
          Log.e(TAG, "Error from server : " + response);
        } catch (JSONException e) {
          try {
            T successData = serializer.deserialize(model, response);
            callback.onResponse(successData);
          } catch (JSONException e1) {
            Log.e(TAG, "onErrorResponse: " + e1.getLocalizedMessage(), e1);
            callback.onFail(new MasterpassError(104, "Unexpected Response From Server"));
          }
        }
      }

      @Override
      public void onErrorResponse(String response) {
        // On this path the body is parsed only as an error, never as a success.
        Log.e(TAG, "Communication error from server : " + response);
        try {
          E errorData = serializer.deserialize(errorModel, response);
          callback.onErrorResponse(errorData);
        } catch (JSONException e1) {
          Log.e(TAG, "onErrorResponse: " + e1.getLocalizedMessage());
          callback.onFail(new MasterpassError(104, "Unexpected Response From Server"));
        }
      }

      @Override
      public final void onError(MasterpassError error) {
        callback.onFail(error);
      }
    });
  }

  /**
   * Executes a request and optionally caches its response.
   *
   * @param model the model
   * @param request the request
   * @param callback the callback
   * @param cache whether to cache the response
   */
  private <T> void loadCached(final Class<T> model, final HttpRequest request,
      final ResultCallback<T> callback,
      final boolean cache) {
    // On success the callback runs before the cache is written. A failure to serialize the entry
    // is only logged, since the caller already has its data.
    client.execute(endpoint, request, new ResponseCallback() {
      @Override
      public final void onSuccess(String response, Map<String, String> headers) {
        try {
          T data = serializer.deserialize(model, response);
          callback.onSuccess(data);
          if (cache) {
            CacheEntry cacheEntry =
                new CacheEntry(request.url, headers.get("ETag"), response);
            try {
              StringCache.putString(request.url, serializer.serialize(cacheEntry));
            } catch (JSONException e) {
              Log.e(TAG, e.getLocalizedMessage(), e);
            }
          }
        } catch (JSONException e) {
          Log.e(TAG, e.getLocalizedMessage(), e);
          callback.onError(new MasterpassError(104, e.getLocalizedMessage()));
        }
      }

      @Override
      public final void onErrorResponse(String response) {
        // Here a body without headers counts as a failure, and the body becomes the error message.
        callback.onError(new MasterpassError(104, response));
      }

      @Override
      public final void onError(MasterpassError error) {
        callback.onError(error);
      }
    });
  }

  /**
   * Determines if a request is stale.
   *
   * @param request the request
   * @param row new headers to compare with cached.
   * @return true if the request is stale, false otherwise
   */
  final boolean isStale(HttpRequest request, Map<String, String> row) {
    // Stale only when the stored ETag is non-null and differs from the new one. Cached "a1"
    // against new "b2" is stale, and cached "a1" against a missing header is stale too. A missing
    // or unparseable entry is reported as fresh.
    String data = StringCache.getString(request.url);
    try {
      CacheEntry cacheEntry = serializer.deserialize(CacheEntry.class, data);
      String etag = cacheEntry.etag;
      if (etag != null && !etag.equals(row.get("ETag"))) {
        return true;
      }
    } catch (JSONException e) {
      Log.e(TAG, e.getLocalizedMessage(), e);
    }
    return false;
  }

  /**
   * Gets the cached body.
   *
   * @param request the request
   * @return the body
   */
  final String getCachedBody(final HttpRequest request) {
    // Returns null when the stored entry cannot be parsed.
    String data = StringCache.getString(request.url);
    try {
      CacheEntry cacheEntry = serializer.deserialize(CacheEntry.class, data);
      return cacheEntry.body;
    } catch (JSONException e) {
      Log.e(TAG, e.getLocalizedMessage(), e);
      return null;
    }
  }
}
