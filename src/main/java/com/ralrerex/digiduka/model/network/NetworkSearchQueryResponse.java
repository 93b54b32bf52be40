/*
 * Response shape with a message and raw Gson JsonObject data.
 */
package com.ralrerex.digiduka.model.network;

import com.google.gson.JsonObject;

public class NetworkSearchQueryResponse {
    public String message;
    public JsonObject data;
}
