// Stand-in for the Sinch SDK's bundled com.sinch.gson.Gson, written for this app (not that
// library's code): hands on to com.google.gson.Gson.
package com.sinch.gson;

public final class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
