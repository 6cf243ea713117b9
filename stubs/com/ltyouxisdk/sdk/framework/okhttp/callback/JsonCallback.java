/*
 * Stand-in for the platform SDK's JSON callback: reads the envelope {"code","message","data"}.
 * Code 200 parses data into the type argument; another code gives onError(code, message); an HTTP
 * failure onError(NNN, "request failed , response's code is : NNN"), a transport failure
 * onError(0, reason); JSON that can't be read onError(1, reason).
 */
package com.ltyouxisdk.sdk.framework.okhttp.callback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ltyouxisdk.okhttp3.Call;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class JsonCallback<T> extends Callback {
    private static final int SUCCESS = 200;
    private static final Gson GSON = new Gson();

    public abstract void onResponse(T response);

    public abstract void onError(int code, String msg);

    @Override
    void failed(Call call, int status, Exception e) {
        onError(status, e.getMessage());
    }

    @Override
    void handle(Call call, Response response) throws IOException {
        String body = response.body().string();
        try {
            JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
            int code = envelope.get("code").getAsInt();
            if (code != SUCCESS) {
                JsonElement message = envelope.get("message");
                String text = message == null || message.isJsonNull() ? "" : message.getAsString();
                runOnMain(() -> onError(code, text));
                return;
            }
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            T data = GSON.fromJson(envelope.get("data"), type);
            runOnMain(() -> onResponse(data));
        } catch (RuntimeException e) {
            runOnMain(() -> onError(1, e.getMessage()));
        }
    }
}
