// Stand-in for the Facebook SDK 3.x Request: answers "me" with the signed-in local user, whose id
// is the text after "fbtoken-" in the session's access token; any other Graph request gets an error.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    final Callback mCallback;

    /**
     * The parameters bundle is dropped here, while the SDK sends it with the request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(this);
        task.execute();
        return task;
    }

    Response createResponse() {
        String token = mSession.getAccessToken();
        if (token == null) {
            return new Response(null, new FacebookRequestError("The session is not open."));
        }
        // The SDK sends every request to the Graph API. Here only a GET of "me" is answered,
        // locally, and any other path or method gets an error response.
        if (!"me".equals(mGraphPath) || mHttpMethod != HttpMethod.GET) {
            return new Response(null, new FacebookRequestError(mGraphPath + " is not available in the stand-in."));
        }
        String userId = token.substring("fbtoken-".length());
        try {
            JSONObject json = new JSONObject();
            json.put("id", userId);
            json.put("name", "Facebook user " + userId);
            json.put("email", userId + "@facebook.invalid");
            return new Response(new User(json), null);
        } catch (JSONException e) {
            throw new FacebookException();
        }
    }

    private static class User implements GraphUser {
        private final JSONObject mJson;

        User(JSONObject json) {
            mJson = json;
        }

        @Override
        public String getId() {
            return mJson.optString("id");
        }

        @Override
        public String getName() {
            return mJson.optString("name");
        }

        @Override
        public Object getProperty(String propertyName) {
            return mJson.opt(propertyName);
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return mJson;
        }
    }
}
